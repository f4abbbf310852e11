/*
 * Static helpers that read and write per-sensor settings through the StdCfgManager singleton, each
 * keyed by an address, a sensor id (or a CruxBoltSensorId) and a StdSensorCfgType. Getters cast
 * the Object returned by getValue to the expected type, so what a setter stores for a key must box
 * to the type its getter casts to, or the cast throws. Some getters check the stored value and
 * write a replacement back before returning it. Setters pass a null source to setValue, except
 * setWheelCircM, which forwards its caller's source. The class keeps no state beyond its log tag.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;

import java.util.List;

public class StdCfgSensor {
    private static final String TAG = "StdCfgSensor";

    // ///////////////////////////////////////////////////////////////////////
    // GETTERS
    // ///////////////////////////////////////////////////////////////////////

    public static int getChargeCount(String addr, int sensorId) {
        // Unboxing cast: the stored value must be an Integer, and a null would throw
        // NullPointerException.
        return (int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.CHARGE_COUNT);
    }

    public static int getCloudDeviceId(String addr, CruxBoltSensorId boltSensorId) {
        return (int) StdCfgManager.get().getValue(addr, boltSensorId, StdSensorCfgType.CLOUD_DEVICE_ID);
    }

    public static int getCloudDeviceId(String addr, int sensorId) {
        return (int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.CLOUD_DEVICE_ID);
    }

    public static Distance getCrankLength(String addr, int sensorId) {
        // Reads the float metre value and wraps it, so it matches setCrankLength, which stores the
        // same key as a float.
        return Distance.fromM(getCrankLengthM(addr, sensorId));
    }

    public static float getCrankLengthM(String addr, int sensorId) {
        return (float) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.CRANK_LENGTH_M);
    }

    public static CruxBikeGearCfg getCruxBikeGearCfg(String addr, int sensorId, int gearPosition) {
        CruxBikeGearCfg cfg;

        // 0 = front, 1 = rear
        switch (gearPosition) {
            case 0:
                cfg = (CruxBikeGearCfg) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.FRONT_GEAR_CFG);
                break;

            case 1:
                cfg = (CruxBikeGearCfg) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.REAR_GEAR_CFG);
                break;

            default:
                cfg = null;
                break;
        }

        // Null covers three cases: a position other than 0 or 1, nothing stored, or a stored
        // config with zero cogs. Callers therefore never receive an empty gear config.
        return cfg == null || cfg.getCogCount() == 0 ? null : cfg;
    }

    public static double getCtfOffsetHz(String addr, int sensorId) {
        // The value is stored as an int but returned widened to double.
        int ctfOffsetHz = (int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.CTF_OFFSET_HZ);

        // A negative stored offset is treated as invalid. It is overwritten with 0 so later reads
        // take the first branch. For example, a stored -5 writes 0 and returns 0.0.
        if (ctfOffsetHz >= 0) {
            return ctfOffsetHz;
        } else {
            setCtfOffsetHz(addr, sensorId, 0);
            return 0;
        }
    }

    public static double getCtfSlopeNmHz(String addr, int sensorId) {
        float ctfSlopeNmHz = (float) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.CTF_SLOPE_NM_HZ);

        // Same repair as the offset: a negative slope is persisted as 0.0f and 0.0 is returned.
        // Zero itself counts as valid.
        if (ctfSlopeNmHz >= 0.0f) {
            return ctfSlopeNmHz;
        } else {
            setCtfSlopeNmHz(addr, sensorId, 0.0f);
            return 0.0;
        }
    }

    public static String getDisplayName(String addr, int sensorId) {
        return (String) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.DISPLAY_NAME);
    }

    public static List<Integer> getEnabledClmTypes(String addr, int sensorId) {
        // Unchecked cast. The element type is not verified, so a list holding non-Integer values
        // fails only when an element is read.
        return (List<Integer>) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.ENABLED_CLM_TYPES);
    }

    public static String getLastConnectedDate(String addr, int sensorId) {
        return (String) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.LAST_CONNECTED_DATE);
    }

    public static int getLastLightMode(String addr, int sensorId) {
        return (int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.LAST_LIGHT_MODE);
    }

    public static int getGoproModelType(String addr, int sensorId) {
        return (int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.GOPRO_MODEL_TYPE);
    }

    public static int getLocation(String sensorAddr, int cfgSensorId) {
        return (int) StdCfgManager.get().getValue(sensorAddr, cfgSensorId, StdSensorCfgType.SENSOR_LOCATION);
    }

    public static long getOdometerM(String addr, int sensorId) {
        return (long) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.ODOMETER_M);
    }

    public static double getWheelCircM(String addr, int sensorId, ProductType productType) {
        // The stored key is whole millimetres, and the getter converts to metres. Any non-positive
        // stored value takes the default path below.
        double wheelCircM = Distance.mm_to_m((int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.WHEEL_CIRC_MM));

        if (wheelCircM > 0) {
            return wheelCircM;

        } else {
            // No stored value: store and return a default for the product type

            switch (productType) {
                case GENERIC_LEV:
                    wheelCircM = 0.0;
                    break;

                case WAHOO_KICKR_SNAP:
                    wheelCircM = 2.075;
                    break;

                default:
                    wheelCircM = 2.07;
                    break;
            }

            // Persists the default with a null source, so the next call returns it from the first
            // branch.
            setWheelCircM(addr, sensorId, wheelCircM, null);

            return wheelCircM;
        }
    }

    public static boolean hasClimb(String sensorAddr, int cfgSensorId) {
        return (boolean) StdCfgManager.get().getValue(sensorAddr, cfgSensorId, StdSensorCfgType.HAS_CLIMB);
    }

    public static boolean hasDircon(String sensorAddr, int cfgSensorId) {
        return (boolean) StdCfgManager.get().getValue(sensorAddr, cfgSensorId, StdSensorCfgType.HAS_DIRCON);
    }

    public static boolean hasWheelCirc(String addr, int sensorId) {
        // Uses the same > 0 test as getWheelCircM but writes nothing, so it can report false where
        // getWheelCircM would return a stored default.
        final int wheelCircMm = (int) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.WHEEL_CIRC_MM);
        return wheelCircMm > 0;
    }

    public static boolean isSupportsChargingCount(String sensorAddr, int cfgSensorId) {
        // A stored charge count equal to 0xFFFF (65535) is reported as unsupported; any other
        // value, including 0, counts as supported.
        return getChargeCount(sensorAddr, cfgSensorId) != 0xFFFF;
    }

    public static boolean isSupportsOdometer(String sensorAddr, int cfgSensorId) {
        // Compares the long odometer to 0xFFFFFFFFL (4294967295); only that exact value makes this
        // false.
        return getOdometerM(sensorAddr, cfgSensorId) != 0xFFFFFFFFL;
    }

    public static boolean isWheelAutoCalibration(String addr, int sensorId) {
        return (boolean) StdCfgManager.get().getValue(addr, sensorId, StdSensorCfgType.WHEEL_CIRC_AUTO_CAL);
    }

    // ///////////////////////////////////////////////////////////////////////
    // SETTERS
    // ///////////////////////////////////////////////////////////////////////

    public static void setChargeCount(String addr, int sensorId, int value) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.CHARGE_COUNT, value, null);
    }

    public static void setCloudDeviceId(String addr, int sensorId, int value) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.CLOUD_DEVICE_ID, value, null);
    }

    public static void setCloudDeviceId(String addr, CruxBoltSensorId boltSensorId, int value) {
        StdCfgManager.get().setValue(addr, boltSensorId, StdSensorCfgType.CLOUD_DEVICE_ID, value, null);
    }

    public static void setCrankLength(String addr, int sensorId, Distance crankLength) {
        // Narrows the metre value from asM() to float, because the key is stored and read back as
        // a float.
        setCrankLengthM(addr, sensorId, (float) crankLength.asM());
    }

    public static void setCrankLengthM(String addr, int sensorId, float crankLengthM) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.CRANK_LENGTH_M, Float.valueOf(crankLengthM), null);
    }

    public static void setCruxBikeGearCfg(String addr, int sensorId, int gearPosition, CruxBikeGearCfg gearCfg) {
        // 0 = front, 1 = rear
        switch (gearPosition) {
            case 0:
                StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.FRONT_GEAR_CFG, gearCfg, null);
                break;

            case 1:
                StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.REAR_GEAR_CFG, gearCfg, null);
                break;
        }
    }

    public static void setCtfOffsetHz(String addr, int sensorId, int ctfOffsetHz) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.CTF_OFFSET_HZ, ctfOffsetHz, null);
    }

    public static void setCtfSlopeNmHz(String addr, int sensorId, float ctfSlopeNmHz) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.CTF_SLOPE_NM_HZ, ctfSlopeNmHz, null);
    }

    public static void setDisplayName(String addr, int sensorId, String displayName) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.DISPLAY_NAME, displayName, null);
    }

    public static void setEnabledClmTypes(String addr, int sensorId, List<Integer> clmTypes) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.ENABLED_CLM_TYPES, clmTypes, null);
    }

    public static void setHasClimb(String sensorAddr, int cfgSensorId, ProductType productType) {
        // Only Kickr product types may set this flag. Any other type is logged as an error and
        // returns without writing.
        if (!productType.isKickr(false)) {
            Log.e(TAG, "setHasClimb for non-Kickr", sensorAddr, cfgSensorId, productType);
            return;
        }

        // Only ever stores true; this class offers no way to clear the flag.
        StdCfgManager.get().setValue(sensorAddr, cfgSensorId, StdSensorCfgType.HAS_CLIMB, Boolean.valueOf(true), null);
    }

    public static void setHasDircon(String sensorAddr, int cfgSensorId, ProductType productType) {
        // Same Kickr-only guard as setHasClimb. A rejected call leaves any existing stored value
        // unchanged.
        if (!productType.isKickr(false)) {
            Log.e(TAG, "setHasDircon for non-Kickr", sensorAddr, cfgSensorId, productType);
            return;
        }

        StdCfgManager.get().setValue(sensorAddr, cfgSensorId, StdSensorCfgType.HAS_DIRCON, Boolean.valueOf(true), null);
    }

    public static void setLastConnectedDate(String addr, int sensorId, String lastConnectedDate) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.LAST_CONNECTED_DATE, lastConnectedDate, null);
    }

    public static void setLastLightMode(String addr, int sensorId, int lightMode) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.LAST_LIGHT_MODE, lightMode, null);
    }

    public static void setGoproModelType(String addr, int sensorId, int goproModelType) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.GOPRO_MODEL_TYPE, goproModelType, null);
    }

    public static void setLocation(String addr, int sensorId, int location) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.SENSOR_LOCATION, location, null);
    }

    public static void setOdometerM(String addr, int sensorId, long odometerM) {
        // Passing 0xFFFFFFFFL here makes isSupportsOdometer report false for this sensor.
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.ODOMETER_M, odometerM, null);
    }

    public static void setWheelAutoCalibration(String addr, int sensorId, boolean wheelAutoCalibration) {
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.WHEEL_CIRC_AUTO_CAL, Boolean.valueOf(wheelAutoCalibration), null);
    }

    public static void setWheelCircM(String addr, int sensorId, double wheelCircM, String source) {
        // The (int) cast truncates toward zero, so any fraction of a millimetre is dropped. A
        // value under 1 mm stores 0, which getWheelCircM later treats as missing and replaces with
        // a default.
        int wheelCircMm = (int) Distance.m_to_mm(wheelCircM);
        // Unlike the other setters, this passes the caller's source through; getWheelCircM passes
        // null when it stores a default.
        StdCfgManager.get().setValue(addr, sensorId, StdSensorCfgType.WHEEL_CIRC_MM, wheelCircMm, source);
    }

}
