/*
 * Defines the numeric codes for sensor kinds and for the radio networks they connect over, with
 * lookups from a code back to its constant. Each enum fills a SparseArray keyed by code in its
 * static initializer, so fromCode is a single lookup that returns null for an unmapped code.
 * NetworkType also converts to and from the integer ANT network types of the Crux layer, and gives
 * two string forms, getKey and toString.
 */
package com.ralrevio.connector;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;

/**
 * A class which specifies a set of types used by the {@link HardwareConnector}
 */
public class HardwareConnectorTypes {

    /**
     * Codes do not follow declaration order: BODY_TEMP (0x19) is declared before ENERGY_ESTIMATOR
     * (0x18), and DISPLAY (0x07) comes last. ordinal() and the order of VALUES therefore cannot be
     * used in place of getCode.
     */
    public enum SensorType {
        BIKE_POWER(0x01),
        BIKE_SPEED(0x02),
        BIKE_CADENCE(0x03),
        BIKE_SPEED_CADENCE(0x04),
        FOOTPOD(0x05),
        HEARTRATE(0x06),
        GPS(0x08),
        ELEMNT(0x09),

        BAROM            (0x0A),
        TEMP(0x0B),
        ACCEL(0x0C),
        ANCS(0x0D),         // Apple Notification Center Service

        FITNESS_EQUIP(0x0E),
        MUSCLE_OXYGEN(0x0F),
        GEAR_SELECTION(0x10),
        DFU(0x11),
        TYRE_PRESSURE(0x12),
        HEADWIND(0x13),
        BIKE_RADAR(0x14),
        LEV(0x15),
        PPG(0x16),
        PEDOMETER(0x17),
        BODY_TEMP(0x19),
        ENERGY_ESTIMATOR(0x18),
        GLUCOSE(0x1A),
        SLEEP_PHILLIPS_PROPRIETARY(0x1B), // Sleep meter Record Data
        RHR(0x1C),
        HRV(0x1D),
        COMPASS(0x1E),
        GYROSCOPE(0x1F),
        BIKE_LIGHT(0x20),
        GOPRO(0x22),
        UNKNOWN(0xFFFF),
        /** A display such as an RFLKT or ELEMNT. */
        DISPLAY(0x07);

        /**
         * Cached once because values() returns a fresh array on every call.
         */
        public static final SensorType[] VALUES = values();

        private static final SparseArray<SensorType> CODE_LOOKUP;

        static {
            CODE_LOOKUP = new SparseArray<>();

            // A duplicate code throws while the enum is initialising, so the class fails to load
            // instead of a later constant silently replacing an earlier one in the lookup.
            for (SensorType e : VALUES) {
                if (CODE_LOOKUP.indexOfKey(e.code) >= 0) {
                    throw new AssertionError("Non unique code " + e.code);
                }
                CODE_LOOKUP.put(e.code, e);
            }
        }

        private final int code;

        SensorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns null for any code not listed, for example 0x21 or a negative value. A caller
         * that wants a fallback must map null to UNKNOWN itself.
         */
        public static SensorType fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }
    }

    public enum NetworkType {
        BTLE(0x00),
        ANT(0x01),
        GPS(0x02),
        SIM(0x03),        // Simulator
        INTERNAL(0x04), // For non-sensor capabilities
        ANT_SHIMANO(0x05), // ANT protocol for Shimano
        ANT_PIONEER(0x06), // ANT protocol for Pioneer
        TNP(0x07);

        public static final NetworkType[] VALUES = values();

        private static final SparseArray<NetworkType> CODE_LOOKUP;

        static {
            CODE_LOOKUP = new SparseArray<>();

            // Same uniqueness check as SensorType, but the message does not include the duplicated
            // code.
            for (NetworkType e : VALUES) {
                if (CODE_LOOKUP.indexOfKey(e.code) >= 0) {
                    throw new AssertionError("Non unique code");
                }
                CODE_LOOKUP.put(e.code, e);
            }
        }

        private final int code;

        NetworkType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Differs from toString for two constants. ANT gives "ANT" here but "ANT_PLUS" from
         * toString, and ANT_PIONEER gives "PIONEER" here but "ANT_PIONEER" there. Code that
         * matches these strings must use the same method that produced them.
         */
        public String getKey() {
            switch (this) {
                case BTLE:          return "BTLE";
                case ANT:       return "ANT";
                case GPS:           return "GPS";
                case SIM:       return "SIM";
                case INTERNAL:      return "INTERNAL";
                case ANT_SHIMANO:   return "ANT_SHIMANO";
                case ANT_PIONEER: return "PIONEER";
                case TNP:       return "TNP";
            }
            Log.assert_(this);
            return "UNKNOWN_" + this;
        }

        /**
         * True for all three ANT variants, whereas isAntPlus is true only for ANT. A Shimano or
         * Pioneer network passes isAnt but fails isAntPlus.
         */
        public boolean isAnt() {
            return (this == ANT || this == ANT_SHIMANO || this == ANT_PIONEER);
        }

        public boolean isAntPlus() {
            return (this == ANT);
        }

        public boolean isAntShimano() {
            return (this == ANT_SHIMANO);
        }

        public boolean isBtle() {
            return (this == BTLE);
        }

        public boolean isGps() {
            return (this == GPS);
        }

        public boolean isInternal() {
            return (this == INTERNAL);
        }

        public boolean isSim() {
            return (this == SIM);
        }

        public boolean isTnp() {
            return (this == TNP);
        }

        @Override
        public String toString() {
            switch (this) {
                case BTLE:          return "BTLE";
                case ANT:           return "ANT_PLUS";
                case GPS:           return "GPS";
                case SIM:           return "SIM";
                case INTERNAL:      return "INTERNAL";
                case ANT_SHIMANO:   return "ANT_SHIMANO";
                case ANT_PIONEER:   return "ANT_PIONEER";
                case TNP:           return "TNP";
            }
            return "UNKNOWN_" + this;
        }

        /**
         * Like SensorType.fromCode, this returns null for an unmapped code such as 0x08.
         */
        public static NetworkType fromCode(int code) {
            return CODE_LOOKUP.get(code);
        }

        /**
         * Maps the three Crux ANT types. Any other value is logged as an assertion and treated as
         * ANT rather than returning null, so callers always get a non-null type.
         */
        public static NetworkType fromCruxAntNetworkType(int crux_type) {
            switch (crux_type) {
                case CruxAntNetworkType.ANT_PLUS:
                    return ANT;
                case CruxAntNetworkType.SHIMANO:
                    return ANT_SHIMANO;
                case CruxAntNetworkType.PIONEER:
                    return ANT_PIONEER;
                default:
                    Log.assert_(crux_type);
                    return ANT;
            }
        }

        public int toCruxAntNetworkType() {
            switch (this) {
                case ANT:
                    return CruxAntNetworkType.ANT_PLUS;
                case ANT_SHIMANO:
                    return CruxAntNetworkType.SHIMANO;
                case ANT_PIONEER:
                    return CruxAntNetworkType.PIONEER;
            }

            // Every non-ANT type gives CruxAntNetworkType.UNKNOWN. Passing UNKNOWN back to
            // fromCruxAntNetworkType logs and yields ANT, so only the three ANT types round-trip.
            return CruxAntNetworkType.UNKNOWN;
        }
    }

}
