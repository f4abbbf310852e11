/*
 * Wraps an Android GATT descriptor together with a Type recognised from the 16-bit short code in
 * its UUID. At class load Type builds each code's full UUID on the Bluetooth base UUID, and it
 * decodes a UUID back by reading the four hex characters that follow the first four.
 * fromDescriptor is the only way to create an instance and returns null when the UUID does not
 * decode to a known Type. Equality and hashing use the characteristic UUID, the descriptor UUID
 * and the type, not the Android objects themselves.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BTLEDescriptor
{
    /**
     * Each constant holds a 16-bit short code; fromCode returns null for a code with no constant,
     * while NONE is itself a constant with code 0x0000.
     */
    public enum Type 
    {
        HRS                                             (0x180D),

        NONE                                            (0x0000), // Unknown
        
        CHARACTERISTIC_EXTENDED_PROPERTIES              (0x2900), // 0x2900 org.bluetooth.descriptor.gatt.characteristic_extended_properties
        CHARACTERISTIC_USER_DESCRIPTION                 (0x2901), // 0x2901 org.bluetooth.descriptor.gatt.characteristic_user_description
        
        CLIENT_CHARACTERISTIC_CONFIGURATION             (0x2902), // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration
        SERVER_CHARACTERISTIC_CONFIGURATION             (0x2903), // 0x2903 org.bluetooth.descriptor.gatt.server_characteristic_configuration
        
        CHARACTERISTIC_PRESENTATION_FORMAT              (0x2904), // 0x2904 org.bluetooth.descriptor.gatt.characteristic_presentation_format
        CHARACTERISTIC_AGGREGATE_FORMAT                 (0x2905), // 0x2905 org.bluetooth.descriptor.gatt.characteristic_aggregate_format
        VALID_RANGE                                     (0x2906), // 0x2906 org.bluetooth.descriptor.valid_range
        EXTERNAL_REPORT_REFERENCE                       (0x2907), // 0x2907 org.bluetooth.descriptor.external_report_reference
        REPORT_REFERENCE                                (0x2908), // 0x2908 org.bluetooth.descriptor.report_reference
        NUMBER_OF_DIGITS                                (0x2909), // 0x2909 org.bluetooth.descriptor.number_of_digits
        TRIGGER_SETTING                                 (0x290A), // 0x290A org.bluetooth.descriptor.trigger_setting

        ;

        private final int code;
        
        private static final Map<BTLEDescriptor.Type, UUID> UUIDS_BY_TYPE;
        private static final SparseArray<BTLEDescriptor.Type> BY_CODE;
        
        /**
         * Builds both indexes in one pass at class load; a repeated code would not fail here, and
         * the later put would simply replace the earlier constant in BY_CODE.
         */
        static
        {
            UUIDS_BY_TYPE = new HashMap<>();
            BY_CODE = new SparseArray<>();
            
            for (Type type : Type.values())
            {
                int code = type.getCode();
                
                BY_CODE.put(code, type);
                
                // Example: 0x2902 formats as "2902" and yields
                // 00002902-0000-1000-8000-00805f9b34fb, while 0x290A formats as "290a" and is
                // uppercased, which UUID.fromString reads as the same value.
                UUID uuid = UUID.fromString("0000" + String.format("%04x", code).toUpperCase(Locale.US) + "-0000-1000-8000-00805f9b34fb");
                UUIDS_BY_TYPE.put(type, uuid);
            }
        }
        
        private Type(int code)
        {
            this.code = code;
        }
        
        /**
         * Returns the UUID built at class load, so repeated calls for one constant give the same
         * instance.
         */
        public UUID toUuid()
        {
            return UUIDS_BY_TYPE.get(this);
        }
        
        public int getCode()
        {
            return code;
        }
        
        public static BTLEDescriptor.Type fromCode(int code)
        {
            return BY_CODE.get(code);
        }
        
        /**
         * UUID.toString gives lowercase hex with the short code at characters 4 to 7, so
         * 00002902-0000-1000-8000-00805f9b34fb parses to 0x2902 and returns
         * CLIENT_CHARACTERISTIC_CONFIGURATION; the other characters are not checked, so any UUID
         * with those four characters maps to the same type.
         */
        public static BTLEDescriptor.Type fromUuid(UUID uuid)
        {
            String strUuid = uuid.toString();
            int serviceCode = Integer.parseInt(strUuid.substring(4, 8), 16);
            return fromCode(serviceCode);
        }
        
        /**
         * True only when the short code decodes to 0x2902; if the short code has no constant,
         * fromUuid returns null and the result is false.
         */
        public static boolean isClientConfig(UUID uuid)
        {
            return fromUuid(uuid) == CLIENT_CHARACTERISTIC_CONFIGURATION;
        }
    }
    
    @NonNull
    private final BluetoothGattDescriptor descriptor;
    
    @NonNull
    private final BluetoothGattCharacteristic characteristic;
    
    @NonNull
    private final Type type;
    
    /**
     * Exceptions from the lookup, such as calling getUuid on a null descriptor, are printed and
     * turned into a null return, the same result as an unrecognised UUID, so callers must check
     * for null.
     */
    public static BTLEDescriptor fromDescriptor(BluetoothGattDescriptor gattDescriptor)
    {
        try
        {
            Type communicationDescriptor = Type.fromUuid(gattDescriptor.getUuid());
            
            if (communicationDescriptor != null)
            {
                return new BTLEDescriptor(gattDescriptor, communicationDescriptor);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private BTLEDescriptor(@NonNull BluetoothGattDescriptor descriptor, @NonNull Type type)
    {
        this.descriptor = descriptor;
        // Keeps the owning characteristic so that equals and hashCode can compare its UUID.
        this.characteristic = descriptor.getCharacteristic(); 
        this.type = type;
    }

    /**
     * Two wrappers around distinct Android objects compare equal when the characteristic UUID, the
     * descriptor UUID and the type all match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        BTLEDescriptor other = (BTLEDescriptor) obj;
        if (characteristic == null)
        {
            if (other.characteristic != null)
            {
                return false;
            }
        }
        else if (!characteristic.getUuid().equals(other.characteristic.getUuid()))
        {
            return false;
        }
        if (descriptor == null)
        {
            if (other.descriptor != null)
            {
                return false;
            }
        }
        else if (!descriptor.getUuid().equals(other.descriptor.getUuid()))
        {
            return false;
        }
        return type == other.type;
    }
    
    @NonNull
    public BluetoothGattDescriptor getDescriptor()
    {
        return descriptor;
    }

    @NonNull
    public BTLEDescriptor.Type getType()
    {
        return type;
    }
    
    @NonNull
    public UUID getUuid()
    {
        return descriptor.getUuid();
    }

    /**
     * Hashes the same three values that equals compares, so equal wrappers share a hash code and
     * can serve as HashMap or HashSet keys.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((characteristic == null) ? 0 : characteristic.getUuid().hashCode());
        result = prime * result + ((descriptor == null) ? 0 : descriptor.getUuid().hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /**
     * Enum equals is identity, so a null argument gives false.
     */
    public boolean isType(BTLEDescriptor.Type type)
    {
        return this.type.equals(type);
    }
    
    /**
     * Unlike equals, compares only the descriptor UUIDs, so a descriptor with the same UUID under
     * another characteristic also matches.
     */
    public boolean matchesDescriptor(BluetoothGattDescriptor gattDescriptor)
    {
        return descriptor.getUuid().equals(gattDescriptor.getUuid());
    }

    @Override
    public String toString()
    {
        return type.name();
    }
}
