/*
 * Converts Crux ANT sensor type ints to and from the other forms the connector uses: per-network
 * device type numbers, the SensorType and ProductType enums, string keys, display labels and
 * expected capability sets, plus checks for the pedal monitor mode command. fromDeviceType picks
 * the ANT+, Shimano or Pioneer table by network type, while getCruxAntNetworkType and
 * getAntDeviceType give that pair back; every sensor type those two list maps back to itself
 * through fromDeviceType. fromKey inverts getKey by scanning CruxAntSensorType.VALUES. Most
 * lookups log through Log.w or Log.assert_ on an unlisted value and then return a fallback such as
 * UNKNOWN, 0 or "ERR". All methods are static and keep no state.
 */
package com.ralrevio.connector.conn.stacks.ant;

import com.garmin.fit.Manufacturer;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntNetworkType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntPlusDeviceType;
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
        // The number must be an ANT+ device type, because Shimano and Pioneer numbers are read
        // against their own tables and fromDeviceType picks which one applies. An unlisted number
        // only logs a warning and returns UNKNOWN; it never reaches Log.assert_.
        switch (antPlusDeviceType) {

        case CruxAntPlusDeviceType.HEART_RATE:
            return CruxAntSensorType.PLUS_HEART_RATE;

        case CruxAntPlusDeviceType.BIKE_POWER:
            return CruxAntSensorType.PLUS_BIKE_POWER;

        case CruxAntPlusDeviceType.STRIDE_SPEED_DISTANCE:
            return CruxAntSensorType.PLUS_STRIDE;

        case CruxAntPlusDeviceType.BIKE_SPEED_CADENCE:
            return CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE;

        case CruxAntPlusDeviceType.BIKE_SPEED:
            return CruxAntSensorType.PLUS_BIKE_SPEED;

        case CruxAntPlusDeviceType.BIKE_CADENCE:
            return CruxAntSensorType.PLUS_BIKE_CADENCE;

        case CruxAntPlusDeviceType.FITNESS_EQUIPMENT:
            return CruxAntSensorType.PLUS_FITNESS_EQUIPMENT;

        case CruxAntPlusDeviceType.MUSCLE_OXYGEN:
            return CruxAntSensorType.PLUS_MUSCLE_OXYGEN;

        case CruxAntPlusDeviceType.SHIFTING:
            return CruxAntSensorType.PLUS_SHIFTING;

        case CruxAntPlusDeviceType.TYRE_PRESSURE:
            return CruxAntSensorType.PLUS_TYRE_PRESSURE;

        case CruxAntPlusDeviceType.CORE_TEMP:
            return CruxAntSensorType.PLUS_CORE_TEMP;

        case CruxAntPlusDeviceType.BIKE_RADAR:
            return CruxAntSensorType.PLUS_BIKE_RADAR;

        case CruxAntPlusDeviceType.LIGHT_ELECTRIC_VEHICLE:
            return CruxAntSensorType.PLUS_LEV;

        case CruxAntPlusDeviceType.BIKE_LIGHTS:
            return CruxAntSensorType.PLUS_BIKE_LIGHT;

        case CruxAntPlusDeviceType.STRYD:
            return CruxAntSensorType.PLUS_STRYD;
            
        default:
            Log.w(TAG, "fromAntPlusDeviceType unexpected", antPlusDeviceType);
            return CruxAntSensorType.UNKNOWN;
        }
    }
    
    /**
     * Both the explicit UNKNOWN value (0xff) and any other unlisted number return UNKNOWN, but the
     * log tag tells them apart ("unknown" versus "invalid"). For example, 2 logs "invalid" with
     * the name "UNKNOWN_2".
     */
    public static int fromAntShimanoDeviceType(int cruxAntShimanoDeviceType) {
        switch (cruxAntShimanoDeviceType) {

        case CruxAntShimanoDeviceType.DI2:
            return CruxAntSensorType.SHIMANO_DI2;
            
        case CruxAntShimanoDeviceType.UNKNOWN:
            Log.w(TAG, "fromAntShimanoDeviceType unknown", CruxAntShimanoDeviceType.toString(cruxAntShimanoDeviceType));
            return CruxAntSensorType.UNKNOWN;
            
        default:
            Log.w(TAG, "fromAntShimanoDeviceType invalid", CruxAntShimanoDeviceType.toString(cruxAntShimanoDeviceType));
            return CruxAntSensorType.UNKNOWN;
        }
    }
    
    /**
     * Handled the same way as the Shimano mapper: 0x40 gives PIONEER_PM_R, 0x41 gives
     * PIONEER_PM_L, 0xff logs "unknown", and any other value, e.g. 0x42, logs "invalid" with
     * "UNKNOWN_66". Every case other than the two pedal types returns UNKNOWN.
     */
    public static int fromAntPioneerDeviceType(int cruxAntPioneerDeviceType) {
        switch (cruxAntPioneerDeviceType) {

        case CruxAntPioneerDeviceType.PIONEER_PM_L:
            return CruxAntSensorType.PIONEER_PM_L;
            
        case CruxAntPioneerDeviceType.PIONEER_PM_R:
            return CruxAntSensorType.PIONEER_PM_R;
            
        case CruxAntPioneerDeviceType.UNKNOWN:
            Log.w(TAG, "fromAntPioneerDeviceType unknown", CruxAntPioneerDeviceType.toString(cruxAntPioneerDeviceType));
            return CruxAntSensorType.UNKNOWN;
            
        default:
            Log.w(TAG, "fromAntPioneerDeviceType invalid", CruxAntPioneerDeviceType.toString(cruxAntPioneerDeviceType));
            return CruxAntSensorType.UNKNOWN;
        }
    }
    
    /**
     * The same device type number means different things on different networks, so the network
     * decides which table reads it. For example, 1 under SHIMANO gives SHIMANO_DI2, while 1 under
     * ANT_PLUS is looked up in the ANT+ table instead. An unlisted network asserts and gives
     * UNKNOWN without looking at deviceType.
     */
    public static int fromDeviceType(int cruxAntNetworkType, int deviceType) {

        switch (cruxAntNetworkType) {
        
        case CruxAntNetworkType.ANT_PLUS:
            return fromAntPlusDeviceType(deviceType);
            
        case CruxAntNetworkType.SHIMANO:
            return fromAntShimanoDeviceType(deviceType);
            
        case CruxAntNetworkType.PIONEER:
            return fromAntPioneerDeviceType(deviceType);
            
        default:
            Log.assert_(cruxAntNetworkType);
            return CruxAntSensorType.UNKNOWN;
        }
    }

    /**
     * @see CruxAntSensorType
     */
    public static int fromKey(String cruxAntSensorTypeKey) {

        // The match is exact and case-sensitive against getKey's strings, so renaming a key in
        // getKey changes which input strings are accepted here. A null key matches nothing,
        // because String.equals(null) is false, and falls through to UNKNOWN.
        for (int cruxAntSensorType : CruxAntSensorType.VALUES) {
            if (getKey(cruxAntSensorType).equals(cruxAntSensorTypeKey)) {
                return cruxAntSensorType;
            }
        }

        return CruxAntSensorType.UNKNOWN;
    }

    /**
     * @see CruxAntSensorType
     */
    public static int fromProductType(ProductType productType) {

        // SHIMANO_DI2 is matched before the SensorType route, so it yields SHIMANO_DI2 whatever
        // its sensor type would map to. Every other product goes through fromSensorType: a product
        // whose sensor type is BIKE_POWER gives PLUS_BIKE_POWER. A null productType throws
        // NullPointerException at the switch.
        switch (productType) {

        case SHIMANO_DI2:
            return CruxAntSensorType.SHIMANO_DI2;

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
        // Sensor types with no ANT counterpart are listed so they return UNKNOWN silently. Only a
        // SensorType in neither list asserts, so a new SensorType belongs in one of the lists.
        // PIONEER_PM_L, PIONEER_PM_R and PLUS_STRYD are never produced here: BIKE_POWER gives
        // PLUS_BIKE_POWER and FOOTPOD gives PLUS_STRIDE.
        switch (sensorType) {
        case BIKE_POWER:
            return CruxAntSensorType.PLUS_BIKE_POWER;
        case BIKE_CADENCE:
            return CruxAntSensorType.PLUS_BIKE_CADENCE;
        case BIKE_SPEED:
            return CruxAntSensorType.PLUS_BIKE_SPEED;
        case BIKE_SPEED_CADENCE:
            return CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE;
        case FOOTPOD:
            return CruxAntSensorType.PLUS_STRIDE;
        case HEARTRATE:
            return CruxAntSensorType.PLUS_HEART_RATE;
        case MUSCLE_OXYGEN:
            return CruxAntSensorType.PLUS_MUSCLE_OXYGEN;
        case GEAR_SELECTION:
            return CruxAntSensorType.PLUS_SHIFTING;
        case FITNESS_EQUIP:
            return CruxAntSensorType.PLUS_FITNESS_EQUIPMENT;
        case TYRE_PRESSURE:
            return CruxAntSensorType.PLUS_TYRE_PRESSURE;
        case BIKE_RADAR:
            return CruxAntSensorType.PLUS_BIKE_RADAR;
        case LEV:
            return CruxAntSensorType.PLUS_LEV;
        case BODY_TEMP:
            return CruxAntSensorType.PLUS_CORE_TEMP;
        case BIKE_LIGHT:
            return CruxAntSensorType.PLUS_BIKE_LIGHT;
            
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

        return CruxAntSensorType.UNKNOWN;
    }

    /**
     * The result is a device type number within the sensor's own network (ANT+, Shimano or
     * Pioneer), so it only has meaning paired with getCruxAntNetworkType for the same sensor type.
     * For example, SHIMANO_DI2 gives 1 and PIONEER_PM_R gives 0x40. UNKNOWN and any other unlisted
     * value assert and give 0.
     */
    public static int getAntDeviceType(int sensorType) {

        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
            return CruxAntPlusDeviceType.BIKE_POWER;

        case CruxAntSensorType.PLUS_HEART_RATE:
            return CruxAntPlusDeviceType.HEART_RATE;

        case CruxAntSensorType.PLUS_STRIDE:
            return CruxAntPlusDeviceType.STRIDE_SPEED_DISTANCE;

        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return CruxAntPlusDeviceType.BIKE_SPEED_CADENCE;

        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return CruxAntPlusDeviceType.BIKE_SPEED;

        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return CruxAntPlusDeviceType.BIKE_CADENCE;

        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return CruxAntPlusDeviceType.FITNESS_EQUIPMENT;

        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return CruxAntPlusDeviceType.MUSCLE_OXYGEN;

        case CruxAntSensorType.PLUS_SHIFTING:
            return CruxAntPlusDeviceType.SHIFTING;

        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return CruxAntPlusDeviceType.TYRE_PRESSURE;

        case CruxAntSensorType.SHIMANO_DI2:
            return CruxAntShimanoDeviceType.DI2;

        case CruxAntSensorType.PIONEER_PM_R:
            return CruxAntPioneerDeviceType.PIONEER_PM_R;

        case CruxAntSensorType.PIONEER_PM_L:
            return CruxAntPioneerDeviceType.PIONEER_PM_L;

        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return CruxAntPlusDeviceType.BIKE_RADAR;
            
        case CruxAntSensorType.PLUS_LEV:
            return CruxAntPlusDeviceType.LIGHT_ELECTRIC_VEHICLE;
            
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return CruxAntPlusDeviceType.CORE_TEMP;
            
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return CruxAntPlusDeviceType.BIKE_LIGHTS;
            
        case CruxAntSensorType.PLUS_STRYD:
            return CruxAntPlusDeviceType.STRYD;
            
        default:
            Log.assert_(sensorType);
            return 0;
        }
    }

    /**
     * This lists the same eighteen sensor types as getAntDeviceType, so the two always agree on
     * which inputs they accept; a sensor type added to one belongs in the other and in
     * fromDeviceType's tables as well.
     */
    public static int getCruxAntNetworkType(int sensorType) {

        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
        case CruxAntSensorType.PLUS_HEART_RATE:
        case CruxAntSensorType.PLUS_STRIDE:
        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
        case CruxAntSensorType.PLUS_BIKE_SPEED:
        case CruxAntSensorType.PLUS_BIKE_CADENCE:
        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
        case CruxAntSensorType.PLUS_SHIFTING:
        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
        case CruxAntSensorType.PLUS_BIKE_RADAR:
        case CruxAntSensorType.PLUS_LEV:
        case CruxAntSensorType.PLUS_CORE_TEMP:
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
        case CruxAntSensorType.PLUS_STRYD:
            return CruxAntNetworkType.ANT_PLUS;

        case CruxAntSensorType.SHIMANO_DI2:
            return CruxAntNetworkType.SHIMANO;

        case CruxAntSensorType.PIONEER_PM_L:
        case CruxAntSensorType.PIONEER_PM_R:
            return CruxAntNetworkType.PIONEER;
            
        default:
            Log.assert_(sensorType);
            return CruxAntNetworkType.UNKNOWN;
        }
    }
    
    /**
     * Returns a new EnumSet on every call, so a caller may change it freely. DeviceInfo is always
     * present; the switch has no default, so UNKNOWN or any unlisted value returns just
     * {DeviceInfo} without asserting. For example, PLUS_BIKE_SPEED_CADENCE gives {DeviceInfo,
     * BikeSpeed, BikeCadence}, and PLUS_FITNESS_EQUIPMENT adds nothing beyond DeviceInfo.
     */
    public static Set<CapabilityType> getExpectedCapabilities(int sensorType) {

        final Set<CapabilityType> expectedCapabilities = EnumSet.noneOf(CapabilityType.class);

        expectedCapabilities.add(CapabilityType.DeviceInfo);

        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
            expectedCapabilities.add(CapabilityType.BikePower);
            break;

        case CruxAntSensorType.PLUS_HEART_RATE:
            expectedCapabilities.add(CapabilityType.Heartrate);
            break;

        case CruxAntSensorType.PLUS_STRIDE:
            expectedCapabilities.add(CapabilityType.RunCadence);
            break;

        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            expectedCapabilities.add(CapabilityType.BikeSpeed);
            expectedCapabilities.add(CapabilityType.BikeCadence);
            break;

        case CruxAntSensorType.PLUS_BIKE_SPEED:
            expectedCapabilities.add(CapabilityType.BikeSpeed);
            break;

        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            expectedCapabilities.add(CapabilityType.BikeCadence);
            break;

        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            break;

        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            expectedCapabilities.add(CapabilityType.Moxy);
            break;

        case CruxAntSensorType.PLUS_SHIFTING:
        case CruxAntSensorType.SHIMANO_DI2:
            expectedCapabilities.add(CapabilityType.Battery);
            expectedCapabilities.add(CapabilityType.GearSelection);
            break;

        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            expectedCapabilities.add(CapabilityType.TyrePressure);
            break;

        case CruxAntSensorType.PIONEER_PM_R:
        case CruxAntSensorType.PIONEER_PM_L:
            expectedCapabilities.add(CapabilityType.PioneerPedalMonitor);
            break;
            
        // A radar sensor is expected to report bike light data as well as radar data.
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            expectedCapabilities.add(CapabilityType.BikeRadar);
            expectedCapabilities.add(CapabilityType.BikeLight);
            break;

        case CruxAntSensorType.PLUS_LEV:
            expectedCapabilities.add(CapabilityType.Lev);
            break;

        case CruxAntSensorType.PLUS_CORE_TEMP:
            expectedCapabilities.add(CapabilityType.BodyTemperature);
            break;

        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            expectedCapabilities.add(CapabilityType.BikeLight);
            break;

        case CruxAntSensorType.PLUS_STRYD:
            expectedCapabilities.add(CapabilityType.RunCadence);
            break;
        }

        return expectedCapabilities;
    }
    
    /**
     * fromKey compares against these strings, so each key has to stay distinct from every other
     * one for fromKey to return the right sensor type.
     */
    public static String getKey(int sensorType) {

        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
            return "ANTPLUS_BIKE_POWER_SENSOR";

        case CruxAntSensorType.PLUS_HEART_RATE:
            return "ANTPLUS_HEART_RATE_SENSOR";

        case CruxAntSensorType.PLUS_STRIDE:
            return "ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR";

        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return "ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR";

        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return "ANTPLUS_BIKE_SPEED_SENSOR";

        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return "ANTPLUS_BIKE_CADENCE_SENSOR";

        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return "ANTPLUS_FITNESS_EQUIPMENT";

        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return "ANTPLUS_MUSCLE_OXYGEN_SENSOR";

        case CruxAntSensorType.PLUS_SHIFTING:
            return "ANTPLUS_SHIFTING_SENSOR";

        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return "ANTPLUS_TYRE_PRESSURE";

        case CruxAntSensorType.SHIMANO_DI2:
            return "SHIMANO_DI2_SENSOR";

        case CruxAntSensorType.PIONEER_PM_L:
            return "ANT_PIONEER_PM_L";

        case CruxAntSensorType.PIONEER_PM_R:
            return "ANT_PIONEER_PM_R";
            
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return "ANTPLUS_BIKE_RADAR";
            
        case CruxAntSensorType.PLUS_LEV:
            return "ANTPLUS_LEV";
            
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return "ANTPLUS_CORE_TEMP";
            
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return "ANTPLUS_BIKE_LIGHT";
            
        case CruxAntSensorType.PLUS_STRYD:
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
     * Both Pioneer sides collapse into one product type, GENERIC_FORCE_VECTOR, and PLUS_STRYD gets
     * its own STRYD product instead of the generic footpod. An unlisted value leaves the switch,
     * asserts, and returns UNKNOWN.
     */
    public static ProductType getProductType(int sensorType) {

        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
            return ProductType.GENERIC_BIKE_POWER;

        case CruxAntSensorType.PLUS_HEART_RATE:
            return ProductType.GENERIC_HEARTRATE;

        case CruxAntSensorType.PLUS_STRIDE:
            return ProductType.GENERIC_FOOTPOD;

        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return ProductType.GENERIC_BIKE_SPEED_CADENCE;

        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return ProductType.GENERIC_BIKE_CADENCE;

        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return ProductType.GENERIC_BIKE_SPEED;

        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return ProductType.GENERIC_FITNESS_EQUIPMENT;

        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return ProductType.GENERIC_MUSCLE_OXYGEN;

        case CruxAntSensorType.PLUS_SHIFTING:
            return ProductType.GENERIC_GEAR_SELECTION;

        case CruxAntSensorType.SHIMANO_DI2:
            return ProductType.SHIMANO_DI2;

        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return ProductType.GENERIC_TYRE_PRESSURE;

        case CruxAntSensorType.PIONEER_PM_R:
        case CruxAntSensorType.PIONEER_PM_L:
            return ProductType.GENERIC_FORCE_VECTOR;
            
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return ProductType.GENERIC_BIKE_RADAR;
            
        case CruxAntSensorType.PLUS_LEV:
            return ProductType.GENERIC_LEV;
            
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return ProductType.GENERIC_CORE_TEMP;
            
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return ProductType.GENERIC_BIKE_LIGHT;
            
        case CruxAntSensorType.PLUS_STRYD:
            return ProductType.STRYD;
        }
        
        Log.assert_(sensorType);
        return ProductType.UNKNOWN;
    }

    /**
     * Several sensor types share one SensorType: PLUS_SHIFTING and SHIMANO_DI2 both give
     * GEAR_SELECTION, PLUS_STRIDE and PLUS_STRYD give FOOTPOD, and both Pioneer sides give
     * BIKE_POWER. Going back through fromSensorType therefore does not always return the input;
     * SHIMANO_DI2 comes back as PLUS_SHIFTING. An unlisted value asserts and gives HEARTRATE.
     */
    public static SensorType getSensorType(int sensorType) {

        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
            return SensorType.BIKE_POWER;
            
        case CruxAntSensorType.PLUS_HEART_RATE:
            return SensorType.HEARTRATE;
            
        case CruxAntSensorType.PLUS_STRIDE:
            return SensorType.FOOTPOD;
            
        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return SensorType.BIKE_SPEED_CADENCE;
            
        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return SensorType.BIKE_CADENCE;
            
        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return SensorType.BIKE_SPEED;
            
        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return SensorType.FITNESS_EQUIP;
            
        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return SensorType.MUSCLE_OXYGEN;
            
        case CruxAntSensorType.PLUS_SHIFTING:
            return SensorType.GEAR_SELECTION;
            
        case CruxAntSensorType.SHIMANO_DI2:
            return SensorType.GEAR_SELECTION;
            
        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return SensorType.TYRE_PRESSURE;
            
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return SensorType.BIKE_RADAR;
            
        case CruxAntSensorType.PLUS_LEV:
            return SensorType.LEV;
            
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return SensorType.BODY_TEMP;
            
        case CruxAntSensorType.PLUS_STRYD:
            return SensorType.FOOTPOD;
            
        case CruxAntSensorType.PIONEER_PM_R:
        case CruxAntSensorType.PIONEER_PM_L:
            return SensorType.BIKE_POWER;
            
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return SensorType.BIKE_LIGHT;
        }
        
        Log.assert_(sensorType);
        return SensorType.HEARTRATE;
    }
    
    /**
     * These labels differ from toShortString's labels for some types (e.g. "FOOT" versus "STRIDE",
     * "CORE-TEMP" versus "CORE_TEMP"), so the two cannot be swapped for each other. UNKNOWN is not
     * listed, so it asserts and returns "ERR".
     */
    public static String getShortName(int sensorType) {
        switch (sensorType) {

        case CruxAntSensorType.PLUS_BIKE_POWER:
            return "PM";
            
        case CruxAntSensorType.PLUS_HEART_RATE:
            return "HRM";
            
        case CruxAntSensorType.PLUS_STRIDE:
            return "FOOT";
            
        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return "SPD_CAD";
            
        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return "CAD";
            
        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return "SPD";
            
        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return "FE";
            
        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return "MOXY";
            
        case CruxAntSensorType.PLUS_SHIFTING:
            return "SHIFT";
            
        case CruxAntSensorType.SHIMANO_DI2:
            return "DI2";
            
        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return "TYRE";
            
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return "RADAR";
            
        case CruxAntSensorType.PLUS_LEV:
            return "LEV";
            
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return "CORE-TEMP";
            
        case CruxAntSensorType.PLUS_STRYD:
            return "STRYD";
            
        case CruxAntSensorType.PIONEER_PM_R:
            return "PIONEER-R";

        case CruxAntSensorType.PIONEER_PM_L:
            return "PIONEER-L";
            
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return "LIGHT";
        }
        
        Log.assert_(sensorType);
        return "ERR";
    }

    /**
     * Only the two Pioneer pedal types qualify; this set lies inside the one accepted by
     * isPedalMonitorSetModeCmdPossible, which is what lets isPedalMonitorSetModeCmdSupported test
     * this method first.
     */
    public static boolean isPedalMonitorDataMesgsSupported(int sensorType) {
        switch (sensorType) {
        case CruxAntSensorType.PIONEER_PM_R:
        case CruxAntSensorType.PIONEER_PM_L:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Adds PLUS_BIKE_POWER to the Pioneer types: a generic ANT+ power meter may accept the
     * command, but whether it does depends on manufacturer and model.
     */
    public static boolean isPedalMonitorSetModeCmdPossible(int sensorType) {
        switch (sensorType) {
        case CruxAntSensorType.PLUS_BIKE_POWER:
        case CruxAntSensorType.PIONEER_PM_R:
        case CruxAntSensorType.PIONEER_PM_L:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Three-way result; null means "can't tell", so callers must check for null before unboxing.
     * The checks run in order: data-message sensors give true, sensors that cannot take the
     * command give false, and then manufacturer decides. For example, (1, 41, 810) gives true, (1,
     * 41, -1) gives null, and (1, 65535, any) gives null.
     */
    public static Boolean isPedalMonitorSetModeCmdSupported(int antSensorType, int manufacturer, int modelNumber) {

        // Pioneer sensor types return true here before manufacturer or model are looked at, so a
        // Pioneer pedal is reported as supported even with manufacturer 65535.
        if (isPedalMonitorDataMesgsSupported(antSensorType)) {
            return true; // Supported if the sensor sends PedalMonitor Data Messages
        } else {
            if (!isPedalMonitorSetModeCmdPossible(antSensorType)) {
                return false; // Generic sensors do not understand the PedalMonitor Set Mode Command
            } else {
                // Reaching this switch means the sensor can take the command but does not send
                // pedal monitor data messages. Any manufacturer not listed, and any Shimano model
                // besides 810 and 907, gives false, not null.
                switch (manufacturer) {
                case Manufacturer.PIONEER:
                    return true;
                case Manufacturer.SHIMANO:
                    if (antSensorType != CruxAntSensorType.PLUS_BIKE_POWER) {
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
     * Never asserts: UNKNOWN gives "?", and any other unlisted value v gives "?" followed by v, so
     * this can label any int.
     */
    public static String toShortString(int antSensorType) {
        switch (antSensorType) {
        case CruxAntSensorType.UNKNOWN:
            return "?";
        case CruxAntSensorType.PLUS_BIKE_POWER:
            return "PM";
        case CruxAntSensorType.PLUS_HEART_RATE:
            return "HRM";
        case CruxAntSensorType.PLUS_STRIDE:
            return "STRIDE";
        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return "SPD_CAD";
        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return "CAD";
        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return "SPD";
        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return "FE";
        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return "MOXY";
        case CruxAntSensorType.PLUS_SHIFTING:
            return "SHIFT";
        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return "TYRE";
        case CruxAntSensorType.SHIMANO_DI2:
            return "DI2";
        case CruxAntSensorType.PIONEER_PM_L:
            return "SHIMANO_L";
        case CruxAntSensorType.PIONEER_PM_R:
            return "SHIMANO_R";
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return "RADAR";
        case CruxAntSensorType.PLUS_LEV:
            return "LEV";
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return "CORE_TEMP";
        case CruxAntSensorType.PLUS_STRYD:
            return "STRYD";
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return "LIGHT";
        default:
            return "?" + antSensorType;
        }
    }

    /**
     * Gives the constant's name, or "UNKNOWN_" plus the value for anything unlisted; like
     * toShortString it never calls Log.assert_, so it can be used in logs for invalid values.
     */
    public static String toString(int antSensorType) {
        switch (antSensorType) {
        case CruxAntSensorType.UNKNOWN:
            return "UNKNOWN";
        case CruxAntSensorType.PLUS_BIKE_POWER:
            return "PLUS_BIKE_POWER";
        case CruxAntSensorType.PLUS_HEART_RATE:
            return "PLUS_HEART_RATE";
        case CruxAntSensorType.PLUS_STRIDE:
            return "PLUS_STRIDE";
        case CruxAntSensorType.PLUS_BIKE_SPEED_CADENCE:
            return "PLUS_BIKE_SPEED_CADENCE";
        case CruxAntSensorType.PLUS_BIKE_CADENCE:
            return "PLUS_BIKE_CADENCE";
        case CruxAntSensorType.PLUS_BIKE_SPEED:
            return "PLUS_BIKE_SPEED";
        case CruxAntSensorType.PLUS_FITNESS_EQUIPMENT:
            return "PLUS_FITNESS_EQUIPMENT";
        case CruxAntSensorType.PLUS_MUSCLE_OXYGEN:
            return "PLUS_MUSCLE_OXYGEN";
        case CruxAntSensorType.PLUS_SHIFTING:
            return "PLUS_SHIFTING";
        case CruxAntSensorType.PLUS_TYRE_PRESSURE:
            return "PLUS_TYRE_PRESSURE";
        case CruxAntSensorType.SHIMANO_DI2:
            return "SHIMANO_DI2";
        case CruxAntSensorType.PIONEER_PM_L:
            return "PIONEER_PM_L";
        case CruxAntSensorType.PIONEER_PM_R:
            return "PIONEER_PM_R";
        case CruxAntSensorType.PLUS_BIKE_RADAR:
            return "PLUS_BIKE_RADAR";
        case CruxAntSensorType.PLUS_LEV:
            return "PLUS_LEV";
        case CruxAntSensorType.PLUS_CORE_TEMP:
            return "PLUS_CORE_TEMP";
        case CruxAntSensorType.PLUS_STRYD:
            return "PLUS_STRYD";
        case CruxAntSensorType.PLUS_BIKE_LIGHT:
            return "PLUS_BIKE_LIGHT";
        default:
            return "UNKNOWN_" + antSensorType;
        }
    }
}
