package com.ralrevio.connector;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

/**
 * A class which specifies a set of enums used by the {@link HardwareConnector}
 */
public class HardwareConnectorEnums {

    public enum HardwareConnectorState {
        HARDWARE_READY(0x00),
        HARDWARE_NOT_SUPPORTED(0x01),
        HARDWARE_NOT_ENABLED(0x02);

        /**
         * Cached because values() builds a new array on each call; callers should not write into
         * it.
         */
        public static final HardwareConnectorState[] VALUES = values();

        private final byte code;

        HardwareConnectorState(int code) {
            // Narrowed to byte. fromCode compares the sign-extended byte with an int, so a code
            // above 0x7F, such as 0x80, would read back as -128 and never match.
            this.code = (byte) code;
        }

        public boolean ready() {
            return (this == HARDWARE_READY);
        }

        public byte getCode() {
            return code;
        }

        public boolean isSupported() {
            return (this != HARDWARE_NOT_SUPPORTED);
        }

        /**
         * Linear scan; returns null for an unlisted code.
         */
        public static HardwareConnectorState fromCode(int code) {
            for (HardwareConnectorState e : HardwareConnectorState.VALUES) {
                if (e.code == code) return e;
            }

            return null;
        }
    }

    public enum SensorConnectionState {
        DISCONNECTED(0x00),
        CONNECTING(0x01),
        CONNECTED(0x02),
        DISCONNECTING(0x03);

        public static final SensorConnectionState[] VALUES = values();

        private static final SparseArray<SensorConnectionState> CODE_LOOKUP;

        static {
            CODE_LOOKUP = new SparseArray<>();

            for (SensorConnectionState e : VALUES) {
                // A duplicate code is only logged, not thrown. The later constant then replaces
                // the earlier one in the lookup.
                if (CODE_LOOKUP.indexOfKey(e.code) >= 0) {
                    Log.assert_("Non unique code " + e.code);
                }
                CODE_LOOKUP.put(e.code, e);
            }
        }

        private final int code;

        SensorConnectionState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static SensorConnectionState fromCode(int code) {
            // SparseArray.get gives null for an unlisted code; there is no fallback constant.
            return CODE_LOOKUP.get(code);
        }

        public boolean isDisconnected() {
            return (this == DISCONNECTED);
        }

        public boolean isConnected() {
            return (this == CONNECTED);
        }

        public boolean isConnecting() {
            return (this == CONNECTING);
        }

        public boolean isDisconnecting() {
            return (this == DISCONNECTING);
        }
    }

    /**
     * No explicit codes, so ordinal() follows declaration order. Inserting or reordering constants
     * shifts the ordinals of those after them; appending at the end keeps them.
     */
    public enum SensorConnectionError {
        BTLE_CONFIGURE_CHARACTERISTICS_ERROR,
        // An error occurred when trying to configure characteristics

        BTLE_READ_CHARACTERISTICS_ERROR,

        BTLE_WRITE_DESCRIPTOR_ERROR,
        BTLE_DISCOVER_SERVICES_FAILURE,
        BTLE_CONNECT_GATT_TIMEOUT,
        BTLE_DISCOVER_SERVICES_TIMEOUT,
        BTLE_CONNECTION_LOST,    // The connection was lost
        BTLE_CONNECT_GATT_FAILURE,
        BTLE_CONNECT_GATT_EXCEPTION,

        BTLE_UNEXPECTED_DISCONNECT,             // Disconnected when not quite sure
        BTLE_CONNECT_GATT_ENCRYPTED_NO_MITM, // An error occurred when trying to establish a secure connection
        BTLE_CONNECT_GATT_UNKNOWN_ERROR, // An error occurred that we could not handle
        BTLE_DISABLED, // BT not allowed to continue
        BTLE_DESCRIPTOR_SET_VALUE_ERROR, // An error occurred when trying to set descriptor
        BTLE_SET_CHARACTERISTIC_NOTIFICATION_ERROR, // An error occurred when trying to set notifications for a characteristic
        BTLE_CHARACTERISTIC_SET_VALUE_ERROR, // An error occurred when trying to set value for a characteristic
        BTLE_INTERUPTED, // An interruption occurred when connecting
        BTLE_UNEXPECTED_DFU_DEVICE, // An unexpected DFU device requested to connect

        BTLE_WRITE_CHARACTERISTICS_ERROR,

        BTLE_REQUEST_MTU_TIMEOUT,

        TNP_CONNECTION_REFUSED
    }

}
