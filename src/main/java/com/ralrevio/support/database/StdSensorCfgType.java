package com.ralrevio.support.database;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;

import java.util.Arrays;

/**
 * Each constant carries a numeric code that must be unique. Declaration order does not follow code
 * order, so look types up with fromCode, not by ordinal.
 */
public enum StdSensorCfgType {

    /**
     * User configured display name
     */
    DISPLAY_NAME(1, BoltCfg.BSensorCfg.DISPLAY_NAME),

    /**
     * User configured wheel circumference
     */
    WHEEL_CIRC_MM(0, BoltCfg.BSensorCfg.WHEEL_CIRC_MM),

    /**
     * Auto wheel calibration
     */
    WHEEL_CIRC_AUTO_CAL(2, BoltCfg.BSensorCfg.WHEEL_CIRC_AUTO_CAL),

    /**
     * Front gear config
     */
    FRONT_GEAR_CFG(3, BoltCfg.BSensorCfg.FRONT_GEAR_CFG),

    /**
     * Rear gear config
     */
    REAR_GEAR_CFG(4, BoltCfg.BSensorCfg.REAR_GEAR_CFG),

    /**
     * User configured crank arm length in meters
     */
    CRANK_LENGTH_M(5, BoltCfg.BSensorCfg.CRANK_LENGTH_M),

    /**
     * User configured sensor location
     */
    SENSOR_LOCATION(6, BoltCfg.BSensorCfg.SENSOR_LOCATION),

    /**
     * User configured CTF calibration data
     */
    CTF_OFFSET_HZ(7, BoltCfg.BSensorCfg.CTF_OFFSET_HZ),

    /**
     * Enabled calculated metrics
     */
    ENABLED_CLM_TYPES(8, null),

    /**
     * Sensor odometer offset in meters
     */
    ODOMETER_M(9, BoltCfg.BSensorCfg.ODOMETER_M),

    /**
     * Saved charge cycles
     */
    CHARGE_COUNT(10, BoltCfg.BSensorCfg.CHARGE_COUNT),

    CLOUD_DEVICE_ID(11, null),

    HAS_CLIMB(12, null),

    HAS_DIRCON(13, null),

    /**
     * User configured ctf calibration data
     */
    CTF_SLOPE_NM_HZ(14, null),


    /**
     * Last connected to date
     */
    LAST_CONNECTED_DATE(15, null),

    /**
     * Last set light mode
     */
    LAST_LIGHT_MODE(17, null),

    /**
     * GoPro model type
     */
    GOPRO_MODEL_TYPE(18, null),

    /**
     * Codes are checked for uniqueness when the class loads.
     */
    ;

    public static final StdSensorCfgType[] VALUES = StdSensorCfgType.values();

    private static final SparseArray<StdSensorCfgType> CODE_LOOKUP = new SparseArray<>();

    static {
        // A repeated code throws AssertionError and stops class initialisation, rather than
        // silently replacing the earlier entry.
        for (StdSensorCfgType cfgType : VALUES) {
            if (CODE_LOOKUP.indexOfKey(cfgType.getCode()) >= 0) {
                throw new AssertionError("Non unique code " + cfgType.getCode());
            }
            CODE_LOOKUP.put(cfgType.getCode(), cfgType);
        }
    }

    private final int mCode;

    @Nullable
    private final BoltCfg.BSensorCfg mSensorCfg;

    StdSensorCfgType(int code) {
        mCode = code;
        mSensorCfg = null;
    }

    StdSensorCfgType(int code, @Nullable BoltCfg.BSensorCfg sensorCfg) {
        mCode = code;
        mSensorCfg = sensorCfg;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * The code and ordinal are joined by a dash. For example, code 1 with ordinal 3 gives "1-3".
     * Changing a code changes every key derived from it.
     */
    public String getKey(int ordinal) {
        return mCode + "-" + ordinal;
    }

    /**
     * The code is followed by the sensor ids in Arrays.toString form. For example, code 5 with ids
     * 2 and 7 gives "5-[2, 7]".
     */
    public String getKey(@NonNull CruxBoltSensorId sensorId) {
        return mCode + "-" + Arrays.toString(sensorId.getSensorIds().toArray());
    }

    /**
     * @return corresponding B-SensorCfg if it exists
     */
    @Nullable
    public BoltCfg.BSensorCfg getBSensorCfg() {
        return mSensorCfg;
    }

    public String getUpdateTimeKey(int ordinal) {
        // Appending "-updateTime" keeps the timestamp key distinct from the value key, for example
        // "1-3-updateTime".
        return getKey(ordinal) + "-" + "updateTime";
    }

    public String getUpdateTimeKey(@NonNull CruxBoltSensorId sensorId) {
        return getKey(sensorId) + "-" + "updateTime";
    }

    @Nullable
    public static StdSensorCfgType fromCode(int code) {
        // Returns null for a code that has no constant.
        return CODE_LOOKUP.get(code);
    }
}
