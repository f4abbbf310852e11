/*
 * Declares battery reporting for a sensor. Listeners receive Data entries carrying a component
 * type, percent, voltage and a coarse BatteryLevel, and getBatteryData returns a collection, so a
 * sensor may report more than one entry. BatteryLevel maps raw codes to levels and ranks them for
 * comparison.
 */
package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

import java.util.Collection;

/**
 * Provides access to a {@link Battery}
 */
public interface Battery extends Capability {

    interface Listener {
        void onBatteryData(Battery.Data data);
    }

    /**
     * The type of data produced by a {@link Battery}
     */
    interface Data extends Capability.Data {
        int getComponentType();

        int getPercent();

        float getVoltage();

        BatteryLevel getLevel();
    }

    void addListener(Battery.Listener listener);

    void removeListener(Battery.Listener listener);

    boolean sendReadBatteryData();

    Collection<Battery.Data> getBatteryData();

    int getBatteryPercent();


    enum BatteryLevel {
        CRITICAL(0x00), // Charge ASAP
        LOW(0x01),      // Charge soon
        GOOD(0x02),     // Battery is ok
        UNKNOWN(0xFF);  // Battery level not known

        public static final BatteryLevel[] VALUES = values();

        private static final SparseArray<BatteryLevel> CODE_LOOKUP;

        static {
            CODE_LOOKUP = new SparseArray<>();

            // Unlike SensorType, a duplicate code here is only logged, and the later constant
            // replaces the earlier one in the lookup.
            for (BatteryLevel e : VALUES) {
                if (CODE_LOOKUP.indexOfKey(e.code) >= 0) {
                    Log.assert_("Non unique code " + e.code);
                }
                CODE_LOOKUP.put(e.code, e);
            }
        }

        private final int code;

        BatteryLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isLow() {
            return (this == LOW || this == CRITICAL);
        }

        /**
         * True when other ranks below this in the order CRITICAL < LOW < GOOD, so
         * GOOD.isLowerLevel(LOW) is true and LOW.isLowerLevel(LOW) is false. A CRITICAL receiver
         * always gives false, an UNKNOWN receiver gives true for every other, and a known receiver
         * gives false when other is UNKNOWN.
         */
        public boolean isLowerLevel(BatteryLevel other) {
            switch (this) {
                case CRITICAL:
                    break;
                case LOW:
                    if (other == CRITICAL) return true;
                    break;
                case GOOD:
                    switch (other) {
                        case CRITICAL:
                        case LOW:
                            return true;
                    }
                    break;
                case UNKNOWN:
                    return true;
            }

            return false;
        }

        /**
         * Never returns null: an unmapped code such as 0x03 falls back to UNKNOWN, unlike the null
         * returned by the HardwareConnectorTypes lookups.
         */
        public static BatteryLevel fromCode(int code) {
            BatteryLevel result = CODE_LOOKUP.get(code);
            return (result != null) ? result : UNKNOWN;
        }
    }
}
