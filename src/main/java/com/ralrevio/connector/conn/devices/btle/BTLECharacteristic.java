/*
 * Wraps an Android GATT characteristic that fromGatt has matched to a known Type. It pairs it with
 * a Decoder over a copy of the value held at that moment, and with the descriptors BTLEDescriptor
 * recognizes. The nested Type enum turns the four hex digits at characters 4 to 8 of a UUID into a
 * constant, and builds a Bluetooth base UUID and a vendor-base UUID for each constant. Every value
 * getter reads the one decoder built at construction, and getDecoder and getIntValue rewind it
 * first. Equality and hashing rest on the characteristic UUID alone.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A BTLE Characteristic.
 */
public class BTLECharacteristic {
    
    @NonNull
    private final TaggedLogger log = new TaggedLogger("BTLECharacteristic");
    
    /**
     * Each constant is keyed by a 16-bit code. Constants declared with a full UUID string take
     * their code from that UUID, so NORDIC_DFU_CONTROL_POINT's
     * 00001531-1212-efde-1523-785feabcd123 gives 0x1531.
     */
    public enum Type {
        
        GENERAL_APPEARANCE(0x2A01), 
        GENERAL_PERIPHERAL_PRIVACY_FLAG(0x2A02), 
        GENERAL_DEVICE_NAME(0x2A00), 
        GENERAL_RECONNECTION_ADDRESS(0x2A03), 
        GENERAL_PERIPHERAL_PREF_CONN_PARAMS(0x2A04), 
        GENERIC_SERVICE_CHANGED(0x2A05), 
        
        DEVICE_MODEL_NUMBER(0x2A24),
        DEVICE_SYSTEM_ID(0x2A23), 
        DEVICE_FIRMWARE_REV(0x2A26), 
        DEVICE_SERIAL_NUMBER(0x2A25), 
        DEVICE_HARDWARE_REV(0x2A27),
        DEVICE_SOFTWARE_REV(0x2A28), 
        DEVICE_MANUFACTURER_NAME(0x2A29), 
        DEVICE_REGULATORY_CERT_DATA_LIST(0x2A2A), 
        DEVICE_PNP_ID(0x2A50),
        
        BATTERY_LEVEL(0x2A19), 
        BATTERY_POWER_STATE(0x2A1A), 
        BATTERY_LEVEL_STATE(0x2A1B), 
        
        HEARTRATE_MEASUREMENT(0x2A37),
        HEARTRATE_BODY_SENSOR_LOCATION(0x2A38),
        
        LINKLOSS_ALERT_LEVEL(0x2A06), 
        TX_POWER_LEVEL(0x2A07), 
        
        THERMOMETER_MEASUREMENT(0x2A1C),
        THERMOMETER_TYPE(0x2A1D),
        THERMOMETER_INTERMEDIATE_TEMP(0x2A1E),
        THERMOMETER_MEASUREMENT_INTERVAL(0x2A21),
        
        BLOOD_PRESSURE_MEASUREMENT(0x2A35),
        BLOOD_PRESSURE_FEATURE(0x2A49),
        BLOOD_PRESSURE_INTERMEDIATE_CUFF_PRESSURE(0x2A36),
        
        BLOOD_GLUCOSE_MEASUREMENT(0x2A18),
        BLOOD_GLUCOSE_MEASUREMENT_CONTEXT(0x2A34),
        BLOOD_GLUCOSE_FEATURE(0x2A51),
        BLOOD_GLUCOSE_RECORD_ACCESS_CONTROL_POINT(0x2A52),
        
        CYC_SPEED_CADENCE_MEASUREMENT(0x2A5B),
        CYC_SPEED_CADENCE_FEATURE(0x2A5C),
        CYC_SPEED_CADENCE_CONTROL_POINT(0x2A55), 
        CYC_SPEED_CADENCE_WAHOO_CONTROL_POINT(0xEB8B),
        SENSOR_LOCATION(0x2A5D),
        
        CYC_POWER_METER_MEASUREMENT_DEPRECATED(0x2B00), 
        CYC_POWER_METER_MEASUREMENT(0x2A63),
        
        CYC_POWER_METER_CONTROL_POINT(0x2A66),
        CYC_POWER_METER_FEATURE(0x2A65),
        CYC_POWER_METER_WAHOO_CONTROL_POINT(0xE005),
        
        WAHOO_ADVANCED_TRAINER_CONTROL_POINT(0xE037),

        ENVIRONMENTAL_PRESSURE(0x1902),
        ENVIRONMENTAL_TEMPERATURE(0x1903),

        RUN_SPEED_CADENCE_MEASUREMENT(0x2A53),
        RUN_SPEED_CADENCE_FEATURE(0x2A54),
        RUN_SPEED_CADENCE_WAHOO_TREADMILL_CONTROL_POINT(0xE008),

        FIRMWARE_CONTROL_POINT(0xe002),
        FIRMWARE_DEBUG(0xe004),
        
        WAHOO_CONNECTION_CONTROL_POINT(0xe009),
        
        DISPLAY_CONTROL_POINT(0xe006),        
        DISPLAY_WAHOO_SERIAL_TRANSFER_CONTROL_POINT(0xE00A),
        DISPLAY_WAHOO_ENVIRONMENTAL(0xE00B),
        
        DATA_TRANSFER_CONTROL_POINT(0xE007),
        
        SCALE_MEASUREMENT(0x2B01),
        SCALE_CONTROL_POINT(0xE003),
        
        TICKRX_CONTROL_POINT_LEGACY(0xE00C),
        TICKRX_CONTROL_POINT(0xE011),
        TICKRX_MOTION_ANALYSIS(0xE00D),
        TICKRX_MOTION_ANALYSIS_CUMULATIVE(0xE00E),
        MOTION_ANALYSIS_MEASUREMENT(0xE010),

        NORDIC_DFU_CONTROL_POINT("00001531-1212-efde-1523-785feabcd123"),
        NORDIC_DFU_PACKET("00001532-1212-efde-1523-785feabcd123"),

        WAHOO_DFU_CONTROL_POINT(0xE030),
        WAHOO_DFU_PACKET(0xE02F),
        WAHOO_DFU_STATUS_REPORT(0xE031),
        WAHOO_DFU_REVISION(0xE032),
        
        SUPPORTED_NEW_ALERT_CATEGORY(0x2A47),
        SUPPORTED_UNREAD_ALERT_CATEGORY(0x2A48),
        NEW_ALERT(0x2A46),
        ALERT_NOTIFICATION_CONTROL_POINT(0x2A44),
        
        CURRENT_TIME(0x2A2B),
        LOCAL_TIME_INFORMATION(0x2A0F),
                        
        BOLT_WIFI(0xE018),
        BOLT_CFG(0xE019),
        BOLT_SHARE(0xE01A),
        BOLT_WORKOUT(0xE01C),
        BOLT_NOTIF(0xE022),
        BOLT_SENSOR(0xE023),
        BOLT_FIT(0xE027),
        BOLT_FILE(0xE036),
        
        GYMCONN_FE_SENSOR_MEASUREMENT_INPUT(0xe016),
        GYMCONN_FE_PROGRAM_NAME(0xe01b),
        GYMCONN_FE_MEASUREMENT(0xe01d),
        GYMCONN_FE_STATE(0xe01e),
        GYMCONN_FE_TYPE(0xe01f),
        GYMCONN_FE_STATE_NAME(0xe020),
        GYMCONN_FE_USER_DATA_CONTROL_POINT(0xe024),
        GYMCONN_FE_CONTROL_CONTROL_POINT(0xe028),
        
        ANCS_DATA("22eac6e9-24d6-4bb5-be44-b36ace7c7bfb"),
        ANCS_HEADER("9fbf120d-6301-42d9-8c58-25e699a21dbd"),
        ANCS_CP("69d1d8f3-45e1-49a8-9821-9bbdfdaad9d9")
        
        ;
        
        /**
         * Code-to-constant table, filled once in the static block; a later put under an existing
         * code would replace the earlier constant.
         */
        @NonNull
        private static final SparseArray<Type> BY_ID;
        
        @NonNull
        private static final Map<Type, UUID> STANDARD_UUIDS;
        
        @NonNull
        private static final Map<Type, UUID> WAHOO_UUIDS;
        
        static {
            // Every short-code type gets a Bluetooth base-UUID form and a Wahoo form. For example, 0x2A37
            // gives 00002A37-0000-1000-8000-00805f9b34fb and A0262A37-0A7D-4AB3-97FA-F1500F9FEB8B.
            BY_ID = new SparseArray<Type>();
            STANDARD_UUIDS = new HashMap<Type, UUID>();
            WAHOO_UUIDS = new HashMap<Type, UUID>();
            
            for (Type type : Type.values()) {
                int code = type.getCode();
                BY_ID.put(code, type);
                
                // Four upper-case hex digits, zero-padded: code 0x1902 gives "1902" and 0xe002
                // gives "E002".
                String hex = String.format("%04x", code).toUpperCase(Locale.US);
                // Both maps get an entry for every constant, so getStandardUuid and getWahooUuid
                // return non-null for any Type. Full-UUID types map to the UUID they were
                // declared with.
                UUID declared = type.fullUuid;
                STANDARD_UUIDS.put(type, declared != null ? declared : UUID.fromString("0000" + hex + "-0000-1000-8000-00805f9b34fb"));
                WAHOO_UUIDS.put(type, declared != null ? declared : UUID.fromString("A026" + hex + "-0A7D-4AB3-97FA-F1500F9FEB8B"));
            }
        }

        private final int code;
        
        /**
         * Null for constants declared by short code; set only by the String constructor.
         */
        @Nullable
        private final UUID fullUuid;
        
        private Type(int code) {
            this.code = code;
            this.fullUuid = null;
        }
        
        /**
         * Constructor for characteristics given by a full UUID string; the code is taken from its short UUID part.
         */
        private Type(@NonNull String anyUuidString) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, which would
            // fail initialization of the whole enum.
            this.fullUuid = UUID.fromString(anyUuidString);
            this.code = parseCodeFromUuid(this.fullUuid);
        }
        
        public int getCode() {
            return code;
        }
        
        /**
         * Returns null for a code that no constant has.
         */
        @Nullable
        public static Type fromCode(int code) {
            return BY_ID.get(code);
        }
        
        /**
         * Only the four digits at characters 4 to 8 are examined. Both UUID forms the static block
         * builds for a code therefore resolve back to that constant, and so does any other UUID
         * carrying the same digits there.
         */
        @Nullable
        public static Type fromUuid(@NonNull UUID uuid) {
            return fromCode(parseCodeFromUuid(uuid));
        }
        
        /**
         * UUID.toString always yields lower-case hex in 8-4-4-4-12 groups, so this substring is
         * always four hex digits and parseInt cannot fail.
         */
        private static int parseCodeFromUuid(@NonNull UUID uuid) {
            return Integer.parseInt(uuid.toString().substring(4, 8), 16);
        }
        
        
        @Nullable
        public UUID getWahooUuid() {
            return WAHOO_UUIDS.get(this);
        }
        
        @Nullable
        public UUID getStandardUuid() {
            return STANDARD_UUIDS.get(this);
        }
        
        /**
         * True only for the standard and vendor cycling-power control points.
         */
        public boolean isCyclingPowerControl() {
            boolean isCyclingPowerControl;
            switch (this) {
            case CYC_POWER_METER_WAHOO_CONTROL_POINT:
            case CYC_POWER_METER_CONTROL_POINT:
                isCyclingPowerControl = true;
                break;
            default:
                isCyclingPowerControl = false;
                break;
            }
            return isCyclingPowerControl;
        }
        
        /**
         * Returns whether this characteristic is supported for the given product type.
         */
        public boolean isSupportedBy(ProductType productType) {
            // Every grouped case falls through to true whatever the product. productType is
            // consulted only for WAHOO_CONNECTION_CONTROL_POINT, which needs one specific
            // ProductType constant. FIRMWARE_CONTROL_POINT instead needs an Android API level
            // above 19. Unlisted types such as BATTERY_LEVEL or CURRENT_TIME are unsupported. A
            // null productType throws nothing, since it is only compared with ==.
            boolean isSupported;
            switch (this) {
            case DATA_TRANSFER_CONTROL_POINT:
                
            case NORDIC_DFU_CONTROL_POINT:
            case NORDIC_DFU_PACKET:
                
            case WAHOO_DFU_CONTROL_POINT:
            case WAHOO_DFU_PACKET:
            case WAHOO_DFU_REVISION:
            case WAHOO_DFU_STATUS_REPORT:
                
            case HEARTRATE_MEASUREMENT:
            
            case DISPLAY_CONTROL_POINT:
            
            case CYC_POWER_METER_MEASUREMENT:
            case CYC_POWER_METER_MEASUREMENT_DEPRECATED:
            case CYC_SPEED_CADENCE_MEASUREMENT:
            
            case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
            case TICKRX_CONTROL_POINT:
            
            case RUN_SPEED_CADENCE_MEASUREMENT:
            
            case MOTION_ANALYSIS_MEASUREMENT:
            
            case DISPLAY_WAHOO_ENVIRONMENTAL:

            case BOLT_WIFI:
            case BOLT_SENSOR:
            case BOLT_CFG:
            case BOLT_SHARE:
            case BOLT_WORKOUT:
            case BOLT_FIT:
            case BOLT_FILE:
            case BOLT_NOTIF:
            	
            case GYMCONN_FE_MEASUREMENT:
            case GYMCONN_FE_TYPE:
            case GYMCONN_FE_STATE:
            case GYMCONN_FE_STATE_NAME:
            case GYMCONN_FE_PROGRAM_NAME:
            case GYMCONN_FE_USER_DATA_CONTROL_POINT:
            	
                isSupported = true;
                break;

            case FIRMWARE_CONTROL_POINT:
                isSupported = Build.VERSION.SDK_INT > 19;
                break;

            case WAHOO_CONNECTION_CONTROL_POINT:
                isSupported = productType == ProductType.TIMEX_M054;
                break;

            default:
                isSupported = false;
                break;
            }
            return isSupported;
        }
    }
    
    @NonNull
    private final BluetoothGattCharacteristic	gattCharacteristic;
    
    @NonNull
    private final Type							type;
    
    /**
     * Built once from a copy of the GATT value at construction, so values the characteristic
     * receives later are not seen here. A null or empty value gives a decoder over zero bytes.
     */
    @NonNull
    private final Decoder						decoder;

    private final Collection<BTLEDescriptor>	descriptors;

    /**
     * Private; fromGatt is the only way in, and it has already resolved type from the UUID.
     */
    private BTLECharacteristic(@NonNull BluetoothGattCharacteristic gattCharacteristic, @NonNull Type type) {
        this.gattCharacteristic = gattCharacteristic;
        this.type = type;
        final byte[] clone = gattCharacteristic.getValue();
        if (clone != null && clone.length > 0)
            this.decoder = new Decoder(Arrays.copyOf(clone, clone.length));
        else
            this.decoder = new Decoder(new byte[0]);

        final Collection<BTLEDescriptor> descriptors = new ArrayList<BTLEDescriptor>();
        // Descriptors that BTLEDescriptor.fromDescriptor does not recognize are logged and dropped.
        // getDescriptors therefore holds only recognized ones, in an unmodifiable collection.
        for (int i = 0; i < this.gattCharacteristic.getDescriptors().size(); ++i) {
            BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptors().get(i);

            BTLEDescriptor descriptor     = BTLEDescriptor.fromDescriptor(gattDescriptor);
            if (descriptor != null) {
                descriptors.add(descriptor);
            }
            else
                log.warn("construct", type, "unsupported descriptor " + gattDescriptor.getUuid());
        }

        this.descriptors = Collections.unmodifiableCollection(descriptors);
        log.setPrefix(type.name());
    }

    /**
     * True when at least one descriptor of that type was kept at construction.
     */
    public boolean hasDescriptor(BTLEDescriptor.Type type) {
        return getDescriptor(type) != null;
    }

    @Override
    public boolean equals(Object obj) {
        // Depends only on the characteristic UUID, not on the Type, value or descriptors. Two
        // wrappers over characteristics with the same UUID but different values are therefore
        // equal, and hashCode uses the same single field.
        boolean equal = true;
        if (this == obj)
            equal = true;
        else if (obj == null) {
            equal = false;
        }
        else if (getClass() != obj.getClass()) {
            equal = false;
        }
        else {
            final BTLECharacteristic other = (BTLECharacteristic) obj;

            if (getUuid() == null) {
                if (other.getUuid() != null) {
                    equal = false;
                }
            }
            else if (!getUuid().equals(other.getUuid())) {
                equal = false;
            }
        }
        return equal;
    }

    @Deprecated
    public byte[] getValue() {
        return decoder.data();
    }

    /**
     * Linear scan in the order the GATT characteristic listed its descriptors; returns the first
     * of that type, or null when none matches.
     */
    public BTLEDescriptor getDescriptor(BTLEDescriptor.Type type) {
        BTLEDescriptor desc = null;
        for (BTLEDescriptor descriptor : descriptors) {
            if (descriptor.isType(type)) {
                desc = descriptor;
                break;
            }
        }
        return desc;
    }

    public Collection<BTLEDescriptor> getDescriptors() {
        return descriptors;
    }

    @Deprecated
    public byte getByteValue() {
        return decoder.first();
    }

    @NonNull
    public BluetoothGattCharacteristic getGattCharacteristic() {
        return gattCharacteristic;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @NonNull
    public UUID getUuid() {
        return gattCharacteristic.getUuid();
    }

    /**
     * Tests only the read property bit; write and notify bits play no part.
     */
    public boolean isReadable() {
        return (gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0;
    }

    /**
     * Returns the decoder for the value of this characteristic, rewound before it is returned.
     */
    public Decoder getDecoder() {
        // Each caller starts from the first byte, but every caller gets this same instance. A
        // later getDecoder or getIntValue call rewinds a decoder that an earlier caller may still
        // be reading.
        decoder.reset();
        return decoder;
    }

    @Deprecated
    @Nullable
    public byte[] getBytes() {
        return decoder.data();
    }

    public String getHexValue() {
        return Convert.bytesToHexString(decoder.data());
    }

    @Deprecated
    public String getStringValue() {
        return decoder.utf8();
    }

    @Deprecated
    public int getIntValue() {
        // Rewinds first, so the int comes from the first byte whatever earlier reads did to the
        // shared decoder.
        decoder.reset();
        return decoder.sint32();
    }

    @Deprecated
    public int getAltIntValue() {
        // ByteBuffer reads big-endian by default and takes the first four bytes, so 01 00 00 00
        // gives 16777216. Fewer than four bytes throws BufferUnderflowException.
        return java.nio.ByteBuffer.wrap(decoder.data()).getInt();
    }

    @Override
    public int hashCode() {
        // Works out to 31 + uuid.hashCode(), in line with equals, which also compares only the
        // UUID.
        final int prime  = 31;
        int       result = 1;
        result = prime * result + ((getUuid() == null) ? 0 : getUuid().hashCode());
        return result;
    }

    /**
     * Unlike the other overload, this checks the characteristic's own Type, not its descriptors.
     * It is true only when type equals getType() and false for null.
     */
    public boolean hasDescriptor(Type type) {
        return getType().equals(type);
    }

    /**
     * @return true if this characteristic has a {@link BTLEDescriptor.Type#CLIENT_CHARACTERISTIC_CONFIGURATION} descriptor
     */
    public boolean hasClientConfiguration() {
        return getDescriptor(BTLEDescriptor.Type.CLIENT_CHARACTERISTIC_CONFIGURATION) != null;
    }

    @Override
    public String toString() {
        // Prints the Type constant's name, such as HEARTRATE_MEASUREMENT, not the UUID.
        return type.toString();
    }

    @Nullable
    public static BTLECharacteristic fromGatt(BluetoothGattCharacteristic gattCharacteristic) {
        BTLECharacteristic btleCharacteristic;
        try {
            // Returns null both when the UUID's code matches no Type and when anything throws,
            // including a null argument or a failure inside the constructor. Callers must check
            // for null.
            Type type = Type.fromUuid(gattCharacteristic.getUuid());
            if (type != null)
                btleCharacteristic = new BTLECharacteristic(gattCharacteristic, type);
            else
                btleCharacteristic = null;
        }
        catch (Exception e) {
            e.printStackTrace();
            btleCharacteristic = null;
        }
        return btleCharacteristic;
    }

}
