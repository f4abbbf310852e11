/*
 * Maps numeric ANT device type codes to enum constants, and maps the connector's SensorType values
 * onto the matching ANT device type. A SparseArray index is built once at class load from the
 * cached values() array. If two constants share a code, the AssertionError stops the enum's class
 * initialisation, so a mistyped code fails at first use rather than silently shadowing another
 * entry. fromCode reads that index and falls back to UNKNOWN. fromSensorType is a fixed switch
 * that needs no index.
 */
package com.ralrevio.connector.conn.stacks.ant;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

public enum ANTDeviceTypeAnt {

    ANTFS(1),
    BIKE_POWER(11),
    ENVIRONMENT_SENSOR_LEGACY(12),
    MULTI_SPORT_SPEED_DISTANCE(15),
    CONTROL(16),
    FITNESS_EQUIPMENT(17),
    BLOOD_PRESSURE(18),
    GEOCACHE_NODE(19),
    LIGHT_ELECTRIC_VEHICLE(20),
    ACTIVITY_MONITOR(21),
    CONTINUOUS_GLUCOSE_MONITOR(23),
    ENV_SENSOR(25),
    RACQUET(26),
    CONTROL_SHARED_CHANNEL(27),
    PRESSURE_SENSOR_ARRAY(28),
    MUSCLE_OXYGEN(31),
    SHIFTING(34),
    BIKE_LIGHTS(35),
    BIKE_RADAR(40),
    DROPPER_SEATPOST(115),
    SUSPENSION(116),
    WEIGHT_SCALE(119),
    HEART_RATE(120),
    BIKE_SPEED_CADENCE(121),
    BIKE_CADENCE(122),
    BIKE_SPEED(123),
    STRIDE_SPEED_DISTANCE(124),
    
    /**
     * Code 65535 is put in the index like any other, so fromCode(65535) returns UNKNOWN by a real
     * match rather than by fallback.
     */
    UNKNOWN(65535);

    public final static @NonNull
    ANTDeviceTypeAnt[] types = values();

    private static @NonNull
    SparseArray<ANTDeviceTypeAnt> byCode = new SparseArray<>();

    static {
        for (ANTDeviceTypeAnt type : types) {
            // indexOfKey is negative when the key is absent; without this check a repeated code
            // would make put replace the earlier constant.
            if (byCode.indexOfKey(type.code) >= 0) {
                throw new AssertionError("Non unique code " + type.code);
            } else {
                byCode.put(type.code, type);
            }
        }
    }

    private final int code;

    private ANTDeviceTypeAnt(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the matching ANTDeviceTypeAnt or ANTDeviceTypeAnt.UNKNOWN
     */
    public static @NonNull ANTDeviceTypeAnt fromCode(int code) {
        ANTDeviceTypeAnt type = byCode.get(code);
        // SparseArray.get returns null for an absent key, e.g. fromCode(120) gives HEART_RATE
        // while fromCode(13) finds nothing and gives UNKNOWN.
        return (type == null) ? ANTDeviceTypeAnt.UNKNOWN : type;
    }

    /**
     * @return the matching ANTDeviceTypeAnt or ANTDeviceTypeAnt.UNKNOWN
     */
    public static @NonNull ANTDeviceTypeAnt fromSensorType(@NonNull SensorType sensorType) {
        final ANTDeviceTypeAnt ANTDeviceTypeAnt;

        switch (sensorType) {
            case BIKE_POWER:
                ANTDeviceTypeAnt = BIKE_POWER;
                break;
            case BIKE_SPEED:
                ANTDeviceTypeAnt = BIKE_SPEED;
                break;
            case BIKE_CADENCE:
                ANTDeviceTypeAnt = BIKE_CADENCE;
                break;
            case BIKE_SPEED_CADENCE:
                ANTDeviceTypeAnt = BIKE_SPEED_CADENCE;
                break;
            case HEARTRATE:
                ANTDeviceTypeAnt = HEART_RATE;
                break;
            case FOOTPOD:
                // FOOTPOD has no same-named constant and maps to STRIDE_SPEED_DISTANCE, code 124.
                ANTDeviceTypeAnt = STRIDE_SPEED_DISTANCE;
                break;
            case MUSCLE_OXYGEN:
                ANTDeviceTypeAnt = MUSCLE_OXYGEN;
                break;
            case GEAR_SELECTION:
                ANTDeviceTypeAnt = SHIFTING;
                break;
            // These sensor types get no ANT device type here and quietly return UNKNOWN, unlike
            // the default branch below.
            case GPS:
            case FITNESS_EQUIP:
            case DISPLAY:
            case DFU:
            case BAROM:
            case TEMP:
            case ELEMNT:
            case ACCEL:
            case ANCS:
                ANTDeviceTypeAnt = UNKNOWN;
                break;
            // Any SensorType not listed in a case is logged through reportUnexpected and still
            // returns UNKNOWN, so callers never receive null.
            default:
                TaggedLogger.reportUnexpected(sensorType.toString());
                ANTDeviceTypeAnt = UNKNOWN;
                break;
        }

        return ANTDeviceTypeAnt;
    }
}
