/*
 * Exposes a sensor's device information strings keyed by Type, together with its manufacturer code
 * and product type. Listener.onDeviceInfo receives each Type paired with its string value.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.connector.conn.connections.params.ProductType;

/**
 * Provides use access to the data produced by a {@link DeviceInfo}
 */
public interface DeviceInfo extends Capability {

    enum Type {
        FIRMWARE_REVISION,
        HARDWARE_REVISION,
        MANUFACTURER_NAME,
        MODEL_NUMBER,
        SOFTWARE_REVISION,
        SYSTEM_ID,
        DEVICE_NAME,
        SERIAL_NUMBER;

        public static final Type[] VALUES = values();

        /**
         * Gives a short label for each Type. All eight constants have a case, so "?" is returned
         * only if a constant is added without a matching case.
         */
        public String getShortString() {
            switch (this) {
                case FIRMWARE_REVISION:
                    return "FW";
                case HARDWARE_REVISION:
                    return "HW";
                case MANUFACTURER_NAME:
                    return "MAN";
                case MODEL_NUMBER:
                    return "MOD";
                case SOFTWARE_REVISION:
                    return "SW";
                case SYSTEM_ID:
                    return "ID";
                case DEVICE_NAME:
                    return "NAME";
                case SERIAL_NUMBER:
                    return "SN";
                default:
                    return "?";
            }
        }
    }

    interface Listener {
        void onDeviceInfo(Type type, String value);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getManufacturer();

    boolean sendReadDeviceInfo(Type type);

    String getDeviceInfo(Type type);

    ProductType getProductType();
}
