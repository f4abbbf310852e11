package com.ralrevio.connector.conn.stacks.ant;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;

import java.util.EnumSet;
import java.util.Set;

// Crux ANT sensor types are plain ints (names as in getKey); 65535 means invalid.
public class CruxAntSensorTypeUtils {

    private static final String TAG = "CruxAntSensorTypeUtils";

    /**
     * @see CruxAntSensorType
     */
    public static int fromAntPlusDeviceType(int antPlusDeviceType) {
        switch (antPlusDeviceType) {

        case 120:
            return 4;

        case 11:
            return 1;

        case 124:
            return 5;

        case 121:
            return 3;

        case 123:
            return 2;

        case 122:
            return 0;

        case 17:
            return 6;

        case 31:
            return 7;

        case 34:
            return 8;

        case 48:
            return 9;

        case 127:
            return 15;

        case 40:
            return 13;

        case 20:
            return 14;

        case 35:
            return 17;

        case 0xfb:
            return 16;
            
        default:
            Log.w(TAG, "fromAntPlusDeviceType unexpected", antPlusDeviceType);
            return 65535;
        }
    }
    
    /**
     * Only DI2 maps. UNKNOWN and unlisted values both give 65535; only the log text differs.
     */
    public static int fromAntShimanoDeviceType(int cruxAntShimanoDeviceType) {
        switch (cruxAntShimanoDeviceType) {

        case CruxAntShimanoDeviceType.DI2:
            return 10;
            
        case CruxAntShimanoDeviceType.UNKNOWN:
            Log.w(TAG, "fromAntShimanoDeviceType unknown", CruxAntShimanoDeviceType.toString(cruxAntShimanoDeviceType));
            return 65535;
            
        default:
            Log.w(TAG, "fromAntShimanoDeviceType invalid", CruxAntShimanoDeviceType.toString(cruxAntShimanoDeviceType));
            return 65535;
        }
    }
    
    /**
     * PM_L maps to 11 and PM_R to 12. getAntDeviceType maps them back to the same constants (0x41
     * and 0x40).
     */
    public static int fromAntPioneerDeviceType(int cruxAntPioneerDeviceType) {
        switch (cruxAntPioneerDeviceType) {

        case CruxAntPioneerDeviceType.PIONEER_PM_L:
            return 11;
            
        case CruxAntPioneerDeviceType.PIONEER_PM_R:
            return 12;
            
        case CruxAntPioneerDeviceType.UNKNOWN:
            Log.w(TAG, "fromAntPioneerDeviceType unknown", CruxAntPioneerDeviceType.toString(cruxAntPioneerDeviceType));
            return 65535;
            
        default:
            Log.w(TAG, "fromAntPioneerDeviceType invalid", CruxAntPioneerDeviceType.toString(cruxAntPioneerDeviceType));
            return 65535;
        }
    }
    
    /**
     * Network 0 is ANT+, 1 is Shimano, 2 is Pioneer, the same numbering getCruxAntNetworkType
     * returns. An unknown network asserts and gives 65535.
     */
    public static int fromDeviceType(int cruxAntNetworkType, int deviceType) {

        switch (cruxAntNetworkType) {
        
        case 0:
            return fromAntPlusDeviceType(deviceType);
            
        case 1:
            return fromAntShimanoDeviceType(deviceType);
            
        case 2:
            return fromAntPioneerDeviceType(deviceType);
            
        default:
            Log.assert_(cruxAntNetworkType);
            return 65535;
        }
    }

    /**
     * @see CruxAntSensorType
     */
    public static int fromKey(String cruxAntSensorTypeKey) {

        // Linear scan matching getKey. A null or unmatched key gives 65535, because
        // String.equals(null) is false.
        for (int cruxAntSensorType : CruxAntSensorType.VALUES) {
            if (getKey(cruxAntSensorType).equals(cruxAntSensorTypeKey)) {
                return cruxAntSensorType;
            }
        }

        return 65535;
    }

    /**
     * @see CruxAntSensorType
     */
    public static int fromProductType(ProductType productType) {

        // DI2 needs its own case. Its SensorType is GEAR_SELECTION, which fromSensorType maps to
        // 8, not 10.
        switch (productType) {

        case SHIMANO_DI2:
            return 10;

        default: {
            SensorType sensorType = productType.getSensorType();

            return fromSensorType(sensorType);
        }
        }
    }

    /**
     * @see CruxAntSensorType
     */
    public static int fromSensorType(SensorType sensorType) {
        // Sensor types with no ANT counterpart are listed so they return 65535 silently. Only a
        // SensorType in neither list asserts, so a new SensorType belongs in one of the lists. 11,
        // 12 and 16 are never produced here: BIKE_POWER gives 1 and FOOTPOD gives 5.
        switch (sensorType) {
        case BIKE_POWER:
            return 1;
        case BIKE_CADENCE:
            return 0;
        case BIKE_SPEED:
            return 2;
        case BIKE_SPEED_CADENCE:
            return 3;
        case FOOTPOD:
            return 5;
        case HEARTRATE:
            return 4;
        case MUSCLE_OXYGEN:
            return 7;
        case GEAR_SELECTION:
            return 8;
        case FITNESS_EQUIP:
            return 6;
        case TYRE_PRESSURE:
            return 9;
        case BIKE_RADAR:
            return 13;
        case LEV:
            return 14;
        case BODY_TEMP:
            return 15;
        case BIKE_LIGHT:
            return 17;
            
        case RHR:
        case HRV:
        case PPG:
        case TEMP:
        case GPS:
        case GOPRO:
        case DFU:
        case ACCEL:
        case GLUCOSE:
        case COMPASS:
        case PEDOMETER:
        case BAROM:
        case HEADWIND:
        case GYROSCOPE:
        case SLEEP_PHILLIPS_PROPRIETARY:
        case ANCS:
        case ELEMNT:
        case ENERGY_ESTIMATOR:
        case UNKNOWN:
            break;
        default:
            Log.assert_(sensorType);
            break;
        }

        return 65535;
    }

    /**
     * Returns the device type within the network from getCruxAntNetworkType. For example, 10 gives
     * 1 on the Shimano network, and 11/12 give the Pioneer constants 0x41/0x40. Unknown values
     * assert and return 0.
     */
    public static int getAntDeviceType(int sensorType) {

        switch (sensorType) {

        case 1:
            return 11;

        case 4:
            return 120;

        case 5:
            return 124;

        case 3:
            return 121;

        case 2:
            return 123;

        case 0:
            return 122;

        case 6:
            return 17;

        case 7:
            return 31;

        case 8:
            return 34;

        case 9:
            return 48;

        case 10:
            return 1;

        case 12:
            return 64;

        case 11:
            return 65;

        case 13:
            return 40;
            
        case 14:
            return 20;
            
        case 15:
            return 127;
            
        case 17:
            return 35;
            
        case 16:
            return 251;
            
        default:
            Log.assert_(sensorType);
            return 0;
        }
    }

    /**
     * Unknown sensor types assert and return 255 here, not 65535.
     */
    public static int getCruxAntNetworkType(int sensorType) {

        switch (sensorType) {

        case 1:
        case 4:
        case 5:
        case 3:
        case 2:
        case 0:
        case 6:
        case 7:
        case 8:
        case 9:
        case 13:
        case 14:
        case 15:
        case 17:
        case 16:
            return 0;

        case 10:
            return 1;

        case 11:
        case 12:
            return 2;
            
        default:
            Log.assert_(sensorType);
            return 255;
        }
    }
    
    /**
     * DeviceInfo is always present. 6 and unlisted values get only DeviceInfo, and unlisted values
     * do not assert. 13 expects BikeLight as well as BikeRadar.
     */
    public static Set<CapabilityType> getExpectedCapabilities(int sensorType) {

        final Set<CapabilityType> expectedCapabilities = EnumSet.noneOf(CapabilityType.class);

        expectedCapabilities.add(CapabilityType.DeviceInfo);

        switch (sensorType) {

        case 1:
            expectedCapabilities.add(CapabilityType.BikePower);
            break;

        case 4:
            expectedCapabilities.add(CapabilityType.Heartrate);
            break;

        case 5:
            expectedCapabilities.add(CapabilityType.RunCadence);
            break;

        case 3:
            expectedCapabilities.add(CapabilityType.BikeSpeed);
            expectedCapabilities.add(CapabilityType.BikeCadence);
            break;

        case 2:
            expectedCapabilities.add(CapabilityType.BikeSpeed);
            break;

        case 0:
            expectedCapabilities.add(CapabilityType.BikeCadence);
            break;

        case 6:
            break;

        case 7:
            expectedCapabilities.add(CapabilityType.Moxy);
            break;

        case 8:
        case 10:
            expectedCapabilities.add(CapabilityType.Battery);
            expectedCapabilities.add(CapabilityType.GearSelection);
            break;

        case 9:
            expectedCapabilities.add(CapabilityType.TyrePressure);
            break;

        case 12:
        case 11:
            expectedCapabilities.add(CapabilityType.PioneerPedalMonitor);
            break;
            
        case 13:
            expectedCapabilities.add(CapabilityType.BikeRadar);
            expectedCapabilities.add(CapabilityType.BikeLight);
            break;

        case 14:
            expectedCapabilities.add(CapabilityType.Lev);
            break;

        case 15:
            expectedCapabilities.add(CapabilityType.BodyTemperature);
            break;

        case 17:
            expectedCapabilities.add(CapabilityType.BikeLight);
            break;

        case 16:
            expectedCapabilities.add(CapabilityType.RunCadence);
            break;
        }

        return expectedCapabilities;
    }
    
    /**
     * fromKey matches these strings, so each must stay unique and unchanged.
     */
    public static String getKey(int sensorType) {

        switch (sensorType) {

        case 1:
            return "ANTPLUS_BIKE_POWER_SENSOR";

        case 4:
            return "ANTPLUS_HEART_RATE_SENSOR";

        case 5:
            return "ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR";

        case 3:
            return "ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR";

        case 2:
            return "ANTPLUS_BIKE_SPEED_SENSOR";

        case 0:
            return "ANTPLUS_BIKE_CADENCE_SENSOR";

        case 6:
            return "ANTPLUS_FITNESS_EQUIPMENT";

        case 7:
            return "ANTPLUS_MUSCLE_OXYGEN_SENSOR";

        case 8:
            return "ANTPLUS_SHIFTING_SENSOR";

        case 9:
            return "ANTPLUS_TYRE_PRESSURE";

        case 10:
            return "SHIMANO_DI2_SENSOR";

        case 11:
            return "ANT_PIONEER_PM_L";

        case 12:
            return "ANT_PIONEER_PM_R";
            
        case 13:
            return "ANTPLUS_BIKE_RADAR";
            
        case 14:
            return "ANTPLUS_LEV";
            
        case 15:
            return "ANTPLUS_CORE_TEMP";
            
        case 17:
            return "ANTPLUS_BIKE_LIGHT";
            
        case 16:
            return "ANTPLUS_STRYD";
            
        default:
            Log.assert_(sensorType);
            return "";
        }
    }
    
    public static NetworkType getNetworkType(int sensorType) {
        
        return NetworkType.fromCruxAntNetworkType(sensorType);
    }
    
    /**
     * 11 and 12 share GENERIC_FORCE_VECTOR. Unlisted values assert and return ProductType.UNKNOWN.
     */
    public static ProductType getProductType(int sensorType) {

        switch (sensorType) {

        case 1:
            return ProductType.GENERIC_BIKE_POWER;

        case 4:
            return ProductType.GENERIC_HEARTRATE;

        case 5:
            return ProductType.GENERIC_FOOTPOD;

        case 3:
            return ProductType.GENERIC_BIKE_SPEED_CADENCE;

        case 0:
            return ProductType.GENERIC_BIKE_CADENCE;

        case 2:
            return ProductType.GENERIC_BIKE_SPEED;

        case 6:
            return ProductType.GENERIC_FITNESS_EQUIPMENT;

        case 7:
            return ProductType.GENERIC_MUSCLE_OXYGEN;

        case 8:
            return ProductType.GENERIC_GEAR_SELECTION;

        case 10:
            return ProductType.SHIMANO_DI2;

        case 9:
            return ProductType.GENERIC_TYRE_PRESSURE;

        case 12:
        case 11:
            return ProductType.GENERIC_FORCE_VECTOR;
            
        case 13:
            return ProductType.GENERIC_BIKE_RADAR;
            
        case 14:
            return ProductType.GENERIC_LEV;
            
        case 15:
            return ProductType.GENERIC_CORE_TEMP;
            
        case 17:
            return ProductType.GENERIC_BIKE_LIGHT;
            
        case 16:
            return ProductType.STRYD;
        }
        
        Log.assert_(sensorType);
        return ProductType.UNKNOWN;
    }

    /**
     * Not reversible: 8 and 10 both give GEAR_SELECTION, 5 and 16 give FOOTPOD, and 11 and 12 give
     * BIKE_POWER. Unlisted values assert and fall back to HEARTRATE.
     */
    public static SensorType getSensorType(int sensorType) {

        switch (sensorType) {

        case 1:
            return SensorType.BIKE_POWER;
            
        case 4:
            return SensorType.HEARTRATE;
            
        case 5:
            return SensorType.FOOTPOD;
            
        case 3:
            return SensorType.BIKE_SPEED_CADENCE;
            
        case 0:
            return SensorType.BIKE_CADENCE;
            
        case 2:
            return SensorType.BIKE_SPEED;
            
        case 6:
            return SensorType.FITNESS_EQUIP;
            
        case 7:
            return SensorType.MUSCLE_OXYGEN;
            
        case 8:
            return SensorType.GEAR_SELECTION;
            
        case 10:
            return SensorType.GEAR_SELECTION;
            
        case 9:
            return SensorType.TYRE_PRESSURE;
            
        case 13:
            return SensorType.BIKE_RADAR;
            
        case 14:
            return SensorType.LEV;
            
        case 15:
            return SensorType.BODY_TEMP;
            
        case 16:
            return SensorType.FOOTPOD;
            
        case 12:
        case 11:
            return SensorType.BIKE_POWER;
            
        case 17:
            return SensorType.BIKE_LIGHT;
        }
        
        Log.assert_(sensorType);
        return SensorType.HEARTRATE;
    }
    
    /**
     * Asserts on unlisted values and returns "ERR". toShortString below never asserts and uses
     * different labels for 5, 11 and 12.
     */
    public static String getShortName(int sensorType) {
        switch (sensorType) {

        case 1:
            return "PM";
            
        case 4:
            return "HRM";
            
        case 5:
            return "FOOT";
            
        case 3:
            return "SPD_CAD";
            
        case 0:
            return "CAD";
            
        case 2:
            return "SPD";
            
        case 6:
            return "FE";
            
        case 7:
            return "MOXY";
            
        case 8:
            return "SHIFT";
            
        case 10:
            return "DI2";
            
        case 9:
            return "TYRE";
            
        case 13:
            return "RADAR";
            
        case 14:
            return "LEV";
            
        case 15:
            return "CORE-TEMP";
            
        case 16:
            return "STRYD";
            
        case 12:
            return "PIONEER-R";

        case 11:
            return "PIONEER-L";
            
        case 17:
            return "LIGHT";
        }
        
        Log.assert_(sensorType);
        return "ERR";
    }

    /**
     * Only the two Pioneer sensor types send pedal monitor data messages.
     */
    public static boolean isPedalMonitorDataMesgsSupported(int sensorType) {
        switch (sensorType) {
        case 12:
        case 11:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Covers the Pioneer types plus generic ANT+ power (1).
     */
    public static boolean isPedalMonitorSetModeCmdPossible(int sensorType) {
        switch (sensorType) {
        case 1:
        case 12:
        case 11:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Three-way result; null means "can't tell", so callers must check for null before unboxing.
     * The checks run in order: data-message sensors give true, sensors that cannot take the
     * command give false, and then deviceType decides. For example, (1, 41, 810) gives true, (1,
     * 41, -1) gives null, and (1, 65535, any) gives null.
     */
    public static Boolean isPedalMonitorSetModeCmdSupported(int fullDeviceType, int deviceType, int modelNumber) {

        if (isPedalMonitorDataMesgsSupported(fullDeviceType)) {
            return true; // Supported if the sensor sends PedalMonitor Data Messages
        } else {
            if (!isPedalMonitorSetModeCmdPossible(fullDeviceType)) {
                return false; // Generic sensors do not understand the PedalMonitor Set Mode Command
            } else {
                switch (deviceType) {
                case 48:
                    return true;
                case 41:
                    if (fullDeviceType != 1) {
                        return false;
                    }
                    switch (modelNumber) {
                    case -1:
                        return null;  // model number not known
                    case 810:
                    case 907:
                        return true;
                    default:
                        return false;
                    }
                case 65535:
                    return null; // Can't tell, but at least the Mode Cmd is possible
                default:
                    return false;
                }
            }
        }
    }

    /**
     * Never asserts. 65535 gives "?" and other unlisted values give "?" plus the number, e.g.
     * "?18".
     */
    public static String toShortString(int antSensorType) {
        switch (antSensorType) {
        case 65535:
            return "?";
        case 1:
            return "PM";
        case 4:
            return "HRM";
        case 5:
            return "STRIDE";
        case 3:
            return "SPD_CAD";
        case 0:
            return "CAD";
        case 2:
            return "SPD";
        case 6:
            return "FE";
        case 7:
            return "MOXY";
        case 8:
            return "SHIFT";
        case 9:
            return "TYRE";
        case 10:
            return "DI2";
        case 11:
            return "SHIMANO_L";
        case 12:
            return "SHIMANO_R";
        case 13:
            return "RADAR";
        case 14:
            return "LEV";
        case 15:
            return "CORE_TEMP";
        case 16:
            return "STRYD";
        case 17:
            return "LIGHT";
        default:
            return "?" + antSensorType;
        }
    }

    /**
     * Never asserts. 65535 gives "UNKNOWN" and other unlisted values give "UNKNOWN_" plus the
     * number.
     */
    public static String toString(int antSensorType) {
        switch (antSensorType) {
        case 65535:
            return "UNKNOWN";
        case 1:
            return "PLUS_BIKE_POWER";
        case 4:
            return "PLUS_HEART_RATE";
        case 5:
            return "PLUS_STRIDE";
        case 3:
            return "PLUS_BIKE_SPEED_CADENCE";
        case 0:
            return "PLUS_BIKE_CADENCE";
        case 2:
            return "PLUS_BIKE_SPEED";
        case 6:
            return "PLUS_FITNESS_EQUIPMENT";
        case 7:
            return "PLUS_MUSCLE_OXYGEN";
        case 8:
            return "PLUS_SHIFTING";
        case 9:
            return "PLUS_TYRE_PRESSURE";
        case 10:
            return "SHIMANO_DI2";
        case 11:
            return "PIONEER_PM_L";
        case 12:
            return "PIONEER_PM_R";
        case 13:
            return "PLUS_BIKE_RADAR";
        case 14:
            return "PLUS_LEV";
        case 15:
            return "PLUS_CORE_TEMP";
        case 16:
            return "PLUS_STRYD";
        case 17:
            return "PLUS_BIKE_LIGHT";
        default:
            return "UNKNOWN_" + antSensorType;
        }
    }
}
