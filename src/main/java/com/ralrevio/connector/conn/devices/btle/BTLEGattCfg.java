package com.ralrevio.connector.conn.devices.btle;

public interface BTLEGattCfg {

    /**
     * @return the delay in ms between BTLE connection events
     */
    int getBtleConnectionEventDelayMs();

    BTLEGattCfgGattRefreshMode getBtleGattRefreshMode();

    /**
     * Codes are not contiguous (0, 3, 4), so lookups go by code and never by ordinal.
     */
    enum BTLEGattCfgGattRefreshMode {
        /**
         * Never refresh the GATT
         */
        NEVER(0),
        /**
         * Refresh the GATT on connect when a firmware update is imminent
         */
        REFRESH_ON_DFU_IMMINENT_CONNECT(3),
        /**
         * Refresh the GATT after each BLE connection
         */
        REFRESH_EVERY_CONNECT(4);

        /**
         * Cached, because values() returns a new array on every call.
         */
        public final static BTLEGattCfgGattRefreshMode[] VALUES = BTLEGattCfgGattRefreshMode.values();

        private final int code;

        private BTLEGattCfgGattRefreshMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Unknown codes give dflt. The single-argument form returns null instead.
         */
        public static BTLEGattCfgGattRefreshMode fromCode(int code, BTLEGattCfgGattRefreshMode dflt) {
            BTLEGattCfgGattRefreshMode refreshMode = fromCode(code);
            return refreshMode != null ? refreshMode : dflt;
        }

        public static BTLEGattCfgGattRefreshMode fromCode(int code) {
            for (BTLEGattCfgGattRefreshMode test : VALUES) {
                if (test.code == code) {
                    return test;
                }
            }
            return null;
        }
    }
}
