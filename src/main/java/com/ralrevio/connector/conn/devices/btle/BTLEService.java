/*
 * Recognises GATT services by the 16-bit short code in their UUID and wraps each recognised
 * service with the characteristics that BTLECharacteristic can model. fromGattService decodes the
 * code, looks it up in Type and builds the wrapper. The wrapper's constructor converts the
 * service's characteristics once into a read-only collection, and an unrecognised service gives
 * null.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.SparseArray;

import com.ralrevio.common.log.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

public class BTLEService
{
    /**
     * Each constant holds a 16-bit short code, and fromCode returns null for any code not listed.
     */
    public enum Type
    {
        GENERAL           (0x1800),
        GENERIC           (0x1801),
        DEVICE            (0x180A),
        BATTERY           (0x180F),
        HEARTRATE         (0x180D),
        LINK_LOSS         (0x1803),
        TX_POWER          (0x1804),
        
        THERMOMETER       (0x1809),
        BLOOD_PRESSURE    (0x1810),
        BLOOD_GLUCOSE     (0x1808),
        CYC_SPEED_CADENCE (0x1816),
        CYC_POWER_METER   (0x1818),
        RUN_SPEED_CADENCE (0x1814),
        
        FIRMWARE          (0xEE01),  // UUID: a026EE01-0A7D-4AB3-97FA-F1500F9FEB8B 
        DISPLAY           (0xEE02),  // UUID: a026EE02-0A7D-4AB3-97FA-F1500F9FEB8B 
        DATA_TRANSFER     (0xEE03),  // UUID: a026EE03-0A7D-4AB3-97FA-F1500F9FEB8B 
        
        ADV_FITNESS_MACHINE (0xEE0B),  
        
        SCALE(0xFA01),

        IMMEDIATE_ALERT   (0x1802),
        NORDIC_DFU        (0x1530),
        WAHOO_DFU         (0xEE0A),
        
        BOLT (0xEE06),
        GYMCONNECT (0xEE07),
        ;
        
        private final static SparseArray<Type> BY_CODE = new SparseArray<>();
        
        /**
         * Code 0 is skipped when indexing; no listed constant uses it, so every constant is
         * indexed, and a repeated code would overwrite the earlier entry without error.
         */
        static
        {
            for (Type type : values())
            {
                if (type.code != 0)
                {
                    BY_CODE.put(type.code, type);
                }
            }
        }

        private final int code; // BLE Service Short Code
        
        private Type(int code)
        {
            this.code = code;
        }
        
        public int getCode()
        {
            return code;
        }
        
        public static Type fromCode(int code)
        {
            return BY_CODE.get(code);
        }
        
        /**
         * Builds the UUID of the form A026xxxx-0A7D-4AB3-97FA-F1500F9FEB8B from the short code.
         * @return the derived UUID
         */
        public UUID toUuid()
        {
            // a026xxxx-0A7D-4AB3-97FA-F1500F9FEB8B
            return UUID.fromString("A026" + String.format("%04x", code).toUpperCase(Locale.US) + "-0A7D-4AB3-97FA-F1500F9FEB8B");
        }
    }
    
    /**
     * Example: the UUID 0000180f-0000-1000-8000-00805f9b34fb has "180f" at characters 4 to 7,
     * which parses to 0x180F and gives BATTERY. Only those four characters are read, so the rest
     * of the UUID is ignored. Errors such as a null service are printed and turned into null, the
     * same result as an unknown code.
     */
    public static BTLEService fromGattService(BluetoothGattService gattService)
    {
        try
        {
            String strUuid = gattService.getUuid().toString();
            int serviceCode = Integer.parseInt(strUuid.substring(4, 8), 16);
            BTLEService.Type serviceType = BTLEService.Type.fromCode(serviceCode);
            if (serviceType != null)
            {
                return new BTLEService(gattService, serviceType);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private final Logger2 logger;
    
    private final BluetoothGattService service;
    
    private final Collection<BTLECharacteristic> characteristics;
    
    private final Type type;
    
    private BTLEService(BluetoothGattService service, Type type)
    {
        this.service = service;
        this.type = type;
        
        // The logger tag includes the service type, so each wrapper's log lines show which service
        // they came from.
        logger = new Logger2("BTLEService " + type);
        logger.debug("alloc-construct");
        
        Collection<BTLECharacteristic> characteristics = new ArrayList<>();
        
        // Characteristics that fromGatt does not recognise are logged and dropped.
        // getCharacteristics may therefore hold fewer entries than the GATT service.
        for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics())
        {
            BTLECharacteristic characteristic = BTLECharacteristic.fromGatt(gattCharacteristic);
            if (characteristic != null)
            {
                characteristics.add(characteristic);
            }
            else
            {
                logger.warn("Unsupported characteristic " + gattCharacteristic.getUuid());
            }
        }
        
        // Wrapped read-only so that getCharacteristics can hand the collection out without callers
        // altering it; it is built once here and does not follow later changes to the GATT
        // service.
        this.characteristics = Collections.unmodifiableCollection(characteristics);
    }

    public Collection<BTLECharacteristic> getCharacteristics()
    {
        return characteristics;
    }
    
    public Type getType()
    {
        return type;
    }
    
    /**
     * Returns the UUID the wrapped GATT service reports, not one rebuilt from Type, so it keeps
     * whatever base UUID the device used.
     */
    public UUID getUuid()
    {
        return service.getUuid();
    }
    
    public BluetoothGattService getGattService()
    {
        return service;
    }

    @Override
    public String toString()
    {
        return type.toString();
    }
}
