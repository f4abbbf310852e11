/*
 * Holds three separate integer numberings for bike components and the calls that move between
 * them. CruxSensorComponentType is the general scheme and can name its values in Java, while the
 * two ANT schemes use their own values, so the same name can map to different numbers. The native
 * from_* functions convert ANT values, in one case together with a sensor type, into the general
 * scheme, and get_debug_string asks native code for a text form.
 */
package com.ralrevio.cruxjni.crux.sensor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorComponentType_ {
    /**
     * General scheme: 0 is UNKNOWN and real components run 1 to 15, each shifting part one higher
     * than its ANT shifting value, e.g. FRONT_DERAILLEUR is 2 here and 1 there.
     */
    public static class CruxSensorComponentType {
        public static final int UNKNOWN = 0;
        public static final int SYSTEM = 1;
        public static final int FRONT_DERAILLEUR = 2;
        public static final int REAR_DERAILLEUR = 3;
        public static final int LEFT_SHIFTER = 4;
        public static final int RIGHT_SHIFTER = 5;
        public static final int EXTENSION_SHIFTER_ONE = 6;
        public static final int LEFT_EXTENSION_SHIFTER_ONE = 7;
        public static final int RIGHT_EXTENSION_SHIFTER_ONE = 8;
        public static final int EXTENSION_SHIFTER_TWO = 9;
        public static final int LEFT_EXTENSION_SHIFTER_TWO = 10;
        public static final int RIGHT_EXTENSION_SHIFTER_TWO = 11;
        public static final int RIGHT_PEDAL = 12;
        public static final int LEFT_PEDAL = 13;
        public static final int LEV_BATTERY_0 = 14;
        public static final int LEV_BATTERY_1 = 15;

        /**
         * Pure Java lookup that needs no native call, unlike get_debug_string below.
         */
        public static String toString(int componentType) {
            switch (componentType) {
                case UNKNOWN:
                    return "UNKNOWN";
                case SYSTEM:
                    return "SYSTEM";
                case FRONT_DERAILLEUR:
                    return "FRONT_DERAILLEUR";
                case REAR_DERAILLEUR:
                    return "REAR_DERAILLEUR";
                case LEFT_SHIFTER:
                    return "LEFT_SHIFTER";
                case RIGHT_SHIFTER:
                    return "RIGHT_SHIFTER";
                case EXTENSION_SHIFTER_ONE:
                    return "EXTENSION_SHIFTER_ONE";
                case LEFT_EXTENSION_SHIFTER_ONE:
                    return "LEFT_EXTENSION_SHIFTER_ONE";
                case RIGHT_EXTENSION_SHIFTER_ONE:
                    return "RIGHT_EXTENSION_SHIFTER_ONE";
                case EXTENSION_SHIFTER_TWO:
                    return "EXTENSION_SHIFTER_TWO";
                case LEFT_EXTENSION_SHIFTER_TWO:
                    return "LEFT_EXTENSION_SHIFTER_TWO";
                case RIGHT_EXTENSION_SHIFTER_TWO:
                    return "RIGHT_EXTENSION_SHIFTER_TWO";
                case RIGHT_PEDAL:
                    return "RIGHT_PEDAL";
                case LEFT_PEDAL:
                    return "LEFT_PEDAL";
                case LEV_BATTERY_0:
                    return "LEV_BATTERY_0";
                case LEV_BATTERY_1:
                    return "LEV_BATTERY_1";
                // Values outside 0 to 15 keep their number in the text, so 20 becomes UNKNOWN_20
                // rather than being shown as UNKNOWN.
                default:
                    return "UNKNOWN_" + componentType;
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorComponentTypeEnum{}
    }

    /**
     * ANT shifting scheme: SYSTEM starts at 0 and UNKNOWN is 15, so zero here is a real component,
     * unlike in the general scheme.
     */
    public static class CruxAntShiftingComponentType {
        public static final int SYSTEM = 0;
        public static final int FRONT_DERAILLEUR = 1;
        public static final int REAR_DERAILLEUR = 2;
        public static final int LEFT_SHIFTER = 3;
        public static final int RIGHT_SHIFTER = 4;
        public static final int EXTENSION_SHIFTER_ONE = 5;
        public static final int LEFT_EXTENSION_SHIFTER_ONE = 6;
        public static final int RIGHT_EXTENSION_SHIFTER_ONE = 7;
        public static final int EXTENSION_SHIFTER_TWO = 8;
        public static final int LEFT_EXTENSION_SHIFTER_TWO = 9;
        public static final int RIGHT_EXTENSION_SHIFTER_TWO = 10;
        public static final int UNKNOWN = 15;
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAntShiftingComponentTypeEnum{}
    }

    /**
     * ANT bike power scheme: RIGHT_PEDAL is 0 here but 12 in the general scheme, LEFT_PEDAL is 1
     * against 13, and 15 marks an unused slot.
     */
    public static class CruxAntBikePowerComponentType {
        public static final int RIGHT_PEDAL = 0;
        public static final int LEFT_PEDAL = 1;
        public static final int NOT_USED = 15;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxAntBikePowerComponentTypeEnum{}
    }


    /**
     * Decodes the native UTF-8 text for a general component type; a null array or any exception
     * gives an empty string, with the exception's stack trace printed.
     */
    public static String get_debug_string(
        @CruxSensorComponentType.CruxSensorComponentTypeEnum int sensor_component_type_){
        try {
            byte[] bytes = get_debug_string_as_bytes(
                sensor_component_type_
            );
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    //CruxSensorComponentType_
    public native static int from_sensor_type_ant_component(int sensor_type, int ant_component_type);
    public native static int from_ant_bike_power_type(int ant_component_type);
    public native static int from_ant_shifting_type(int ant_component_type);
    public native static byte[] get_debug_string_as_bytes(int sensor_component_type_);

}
