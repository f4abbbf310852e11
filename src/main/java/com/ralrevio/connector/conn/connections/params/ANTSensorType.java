/*
 * Maps each ANT sensor kind the connector handles to its radio network, its numeric ANT device
 * type id, a sensor name string, a ProductType, a generic SensorType and a fixed set of capability
 * types. Each constant builds its capability set once in the constructor, and every public
 * capability getter hands out a fresh copy, so callers may change what they receive. The static
 * from methods run the other way: they turn network ids, plugin DeviceType values, sensor names
 * and SensorType values back into a constant, and return null when nothing matches. For each of
 * the 28 constants, fromNetworkType(getAntNetworkType(), getAntDeviceTypeId()) returns the
 * constant it started from.
 */
package com.ralrevio.connector.conn.connections.params;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.ralrevio.common.log.Assert;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.stacks.ant.ANTNetworkType;
import com.ralrevio.connector.conn.stacks.ant.CruxAntShimanoDeviceType;
import com.ralrevio.cruxjni.crux.codecs.CruxAntPlusDeviceType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants differ only in the capability array passed to the constructor. Network, id, name,
 * product type and sensor type are all chosen by the switch statements below, so a new constant
 * needs a case in getAntDeviceTypeId, getSensorName and getProductType, or it falls into their
 * Assert.unexpected defaults.
 */
public enum ANTSensorType {

    /**
     * Each array lists the capability types reported for that sensor type. Order and repeats do
     * not matter because the constructor turns the array into a HashSet. Example:
     * ANTPLUS_BIKE_CADENCE yields {CrankRevs, DeviceInfo}, so hasCapability(CrankRevs) is true and
     * hasCapability(WheelRevs) is false.
     */
    ANTPLUS_BIKE_CADENCE(new Capability.CapabilityType[] {
            Capability.CapabilityType.CrankRevs, Capability.CapabilityType.DeviceInfo }),
    ANTPLUS_BIKE_POWER(new Capability.CapabilityType[] { Capability.CapabilityType.BikePower,
            Capability.CapabilityType.DeviceInfo }),
    ANTPLUS_BIKE_SPEED(new Capability.CapabilityType[] { Capability.CapabilityType.WheelRevs,
            Capability.CapabilityType.DeviceInfo }),
    /**
     * The combined speed/cadence type holds both WheelRevs and CrankRevs but, unlike the separate
     * speed and cadence types, no DeviceInfo.
     */
    ANTPLUS_COMBINED_BIKE_SPEED_CADENCE(new Capability.CapabilityType[] {
            Capability.CapabilityType.WheelRevs, Capability.CapabilityType.CrankRevs }),
    ANTPLUS_HEART_RATE(new Capability.CapabilityType[] { Capability.CapabilityType.Heartrate,
            Capability.CapabilityType.DeviceInfo }),
    ANTPLUS_STRIDE(new Capability.CapabilityType[] { Capability.CapabilityType.DeviceInfo,
            Capability.CapabilityType.RunSteps }),

    /**
     * A null array leaves the capabilities field null; the getters turn that into an empty set and
     * every hasCapability variant returns false, so these types report no capabilities at all.
     */
    ANTPLUS_BLOOD_PRESSURE_MONITOR(null),
    ANTPLUS_CONTROLLABLE_DEVICE(null),
    ANTPLUS_ENVIRONMENT(null),
    ANTPLUS_GEOCACHE_NODE(null),
    ANTPLUS_SYNC(null),
    ANTPLUS_WEIGHT_SCALE(new Capability.CapabilityType[] { Capability.CapabilityType.DeviceInfo }),

    ANTPLUS_FITNESS_EQUIPMENT(null),

    ANTPLUS_MUSCLE_OXYGEN(new Capability.CapabilityType[] { Capability.CapabilityType.SaturatedHemoglobin,
            Capability.CapabilityType.HemoglobinConcentration, Capability.CapabilityType.SessionStateControlPoint,
            Capability.CapabilityType.DeviceInfo }),
    ANTPLUS_SHIFTING(new Capability.CapabilityType[] { Capability.CapabilityType.DeviceInfo,
            Capability.CapabilityType.Battery, Capability.CapabilityType.GearSelection }),
    /**
     * Tyre pressure, like the combined speed/cadence type, lists no DeviceInfo.
     */
    ANTPLUS_TYRE_PRESSURE(new Capability.CapabilityType[] { Capability.CapabilityType.TyrePressure }),
    /**
     * SHIMANO_DI2 has the same capability set as ANTPLUS_SHIFTING but is the only constant on the
     * Shimano network; see getAntNetworkType.
     */
    SHIMANO_DI2(new Capability.CapabilityType[] { Capability.CapabilityType.DeviceInfo,
            Capability.CapabilityType.Battery, Capability.CapabilityType.GearSelection }),

    ANTPLUS_ACTIVITY_MONITOR(null),
    ANTPLUS_CONTINUOUS_GLUCOSE_MONITOR(null),
    ANTPLUS_CONTROL_HUB(null),
    ANTPLUS_LIGHTS(null),
    ANTPLUS_LIGHT_ELECTRIC_VEHICLE(null),
    ANTPLUS_MULTISPORT_SPEED_DISTANCE(null),
    ANTPLUS_PRESSURE_SENSOR_ARRAY(null),
    ANTPLUS_RACQUET(null),
    ANTPLUS_RADAR(null),
    ANTPLUS_SEAT_POST(null),
    ANTPLUS_SUSPENSION(null),

    /**
     * The lone semicolon closes the constant list, so new constants go above it, each followed by
     * a comma.
     */
    ;

    /**
     * Log tag used when fromAntDeviceType meets an id it cannot map.
     */
    @NonNull
    private static final String TAG = ANTSensorType.class.getSimpleName();

    /** All available ANTSensorType values */
    @NonNull
    public static final ANTSensorType[] VALUES = values();

    /** Capabilities supported by this sensor type */
    @Nullable
    private final Set<Capability.CapabilityType> capabilities;

    /**
     * Runs once per constant during enum initialisation. A non-null array is copied into a new
     * HashSet, so duplicate entries collapse to one; null is kept as null rather than becoming an
     * empty set, which is why every reader below checks for null first.
     */
    ANTSensorType(@Nullable Capability.CapabilityType[] capabilities) {
        if (capabilities != null) {
            this.capabilities = new HashSet<>(Arrays.asList(capabilities));
        } else {
            this.capabilities = null;
        }
    }

    /** @return The {@link ANTNetworkType} used for this ANTSensorType */
    @NonNull
    public ANTNetworkType getAntNetworkType() {
        // Only SHIMANO_DI2 runs on the Shimano network; every other constant, including
        // ANTPLUS_SHIFTING, falls to the ANT+ default. This choice also decides which table
        // fromNetworkType uses to map the id back.
        switch (this) {
            case SHIMANO_DI2:
                return ANTNetworkType.SHIMANO;

            default:
                return ANTNetworkType.ANT_PLUS;
        }
    }

    /** @return The ant device type id associated with this ANTSensorType. */
    public int getAntDeviceTypeId() {
        // Every constant has a case here, so the default fires only for a constant added without
        // one; if Assert.unexpected returns, the caller then gets 0. The id belongs to the table
        // of the network chosen by getAntNetworkType, so DI2 comes from the Shimano table and the
        // rest from the ANT+ table.
        switch (this) {
            case SHIMANO_DI2:
                return CruxAntShimanoDeviceType.DI2;
            case ANTPLUS_BIKE_CADENCE:
                return CruxAntPlusDeviceType.BIKE_CADENCE;
            case ANTPLUS_BIKE_POWER:
                return CruxAntPlusDeviceType.BIKE_POWER;
            case ANTPLUS_BIKE_SPEED:
                return CruxAntPlusDeviceType.BIKE_SPEED;
            case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE:
                return CruxAntPlusDeviceType.BIKE_SPEED_CADENCE;
            case ANTPLUS_ENVIRONMENT:
                return CruxAntPlusDeviceType.ENV_SENSOR;
            case ANTPLUS_HEART_RATE:
                return CruxAntPlusDeviceType.HEART_RATE;
            case ANTPLUS_STRIDE:
                return CruxAntPlusDeviceType.STRIDE_SPEED_DISTANCE;
            case ANTPLUS_WEIGHT_SCALE:
                return CruxAntPlusDeviceType.WEIGHT_SCALE;
            case ANTPLUS_MUSCLE_OXYGEN:
                return CruxAntPlusDeviceType.MUSCLE_OXYGEN;
            case ANTPLUS_FITNESS_EQUIPMENT:
                return CruxAntPlusDeviceType.FITNESS_EQUIPMENT;
            case ANTPLUS_CONTROLLABLE_DEVICE:
                return CruxAntPlusDeviceType.CONTROL;
            case ANTPLUS_GEOCACHE_NODE:
                return CruxAntPlusDeviceType.GEOCACHE_NODE;
            case ANTPLUS_TYRE_PRESSURE:
                return CruxAntPlusDeviceType.TYRE_PRESSURE;
            case ANTPLUS_SYNC:
                // Written as a literal rather than a CruxAntPlusDeviceType constant;
                // fromAntDeviceType matches the same literal 1, which keeps the round trip working
                // for ANTPLUS_SYNC.
                return 0x01; // 1
            case ANTPLUS_BLOOD_PRESSURE_MONITOR:
                return CruxAntPlusDeviceType.BLOOD_PRESSURE;
            case ANTPLUS_SHIFTING:
                return CruxAntPlusDeviceType.SHIFTING;
            case ANTPLUS_ACTIVITY_MONITOR:
                return CruxAntPlusDeviceType.ACTIVITY_MONITOR;
            case ANTPLUS_CONTINUOUS_GLUCOSE_MONITOR:
                return CruxAntPlusDeviceType.CONTINUOUS_GLUCOSE_MONITOR;
            case ANTPLUS_CONTROL_HUB:
                // Also a literal, matched by case 27 in fromAntDeviceType, so ANTPLUS_CONTROL_HUB
                // maps back to itself.
                return 0x1B; // 27
            case ANTPLUS_LIGHTS:
                return CruxAntPlusDeviceType.BIKE_LIGHTS;
            case ANTPLUS_LIGHT_ELECTRIC_VEHICLE:
                return CruxAntPlusDeviceType.LIGHT_ELECTRIC_VEHICLE;
            case ANTPLUS_MULTISPORT_SPEED_DISTANCE:
                return CruxAntPlusDeviceType.MULTI_SPORT_SPEED_DISTANCE;
            case ANTPLUS_PRESSURE_SENSOR_ARRAY:
                return CruxAntPlusDeviceType.PRESSURE_SENSOR_ARRAY;
            case ANTPLUS_RACQUET:
                return CruxAntPlusDeviceType.RACQUET;
            case ANTPLUS_RADAR:
                return CruxAntPlusDeviceType.BIKE_RADAR;
            case ANTPLUS_SEAT_POST:
                return CruxAntPlusDeviceType.DROPPER_SEATPOST;
            case ANTPLUS_SUSPENSION:
                return CruxAntPlusDeviceType.SUSPENSION;

            default:
                Assert.unexpected(this);
                return 0;
        }
    }

    /** @return Set of capabilities for this {@link ANTSensorType} */
    @NonNull
    public Set<Capability.CapabilityType> getCapabilities() {
        // Returns a new HashSet on each call, so a caller may add or remove entries without
        // touching the set shared by every user of this constant. A constant built with null
        // capabilities gives an empty set rather than null, matching the @NonNull contract.
        if (capabilities != null)
            return new HashSet<>(capabilities);
        else
            return new HashSet<>();
    }

    /** @return A ProductType for use by the device info capability. */
    @NonNull
    public ProductType getProductType() {
        // Only the first group of types has a ProductType. The types in the long case list after
        // it, and any constant added later, are reported through Assert.unexpected. If that
        // returns, they get GENERIC_HEARTRATE as a non-null fallback, so a GENERIC_HEARTRATE
        // result alone does not mean the type is ANTPLUS_HEART_RATE.
        switch (this) {

            case SHIMANO_DI2:
                return ProductType.SHIMANO_DI2;

            case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE:
                return ProductType.GENERIC_BIKE_SPEED_CADENCE;
            case ANTPLUS_BIKE_POWER:
                return ProductType.GENERIC_BIKE_POWER;
            case ANTPLUS_BIKE_SPEED:
                return ProductType.GENERIC_BIKE_SPEED;
            case ANTPLUS_BIKE_CADENCE:
                return ProductType.GENERIC_BIKE_CADENCE;
            case ANTPLUS_STRIDE:
                return ProductType.GENERIC_FOOTPOD;
            case ANTPLUS_TYRE_PRESSURE:
            case ANTPLUS_ENVIRONMENT:
                return ProductType.GENERIC_TYRE_PRESSURE;
            case ANTPLUS_HEART_RATE:
                return ProductType.GENERIC_HEARTRATE;
            case ANTPLUS_MUSCLE_OXYGEN:
                return ProductType.GENERIC_MUSCLE_OXYGEN;
            case ANTPLUS_SHIFTING:
                return ProductType.GENERIC_GEAR_SELECTION;
            case ANTPLUS_FITNESS_EQUIPMENT:
                return ProductType.GENERIC_FITNESS_EQUIPMENT;

            case ANTPLUS_WEIGHT_SCALE:
            case ANTPLUS_CONTROLLABLE_DEVICE:
            case ANTPLUS_GEOCACHE_NODE:
            case ANTPLUS_SYNC:
            case ANTPLUS_BLOOD_PRESSURE_MONITOR:
            case ANTPLUS_ACTIVITY_MONITOR:
            case ANTPLUS_CONTINUOUS_GLUCOSE_MONITOR:
            case ANTPLUS_CONTROL_HUB:
            case ANTPLUS_LIGHTS:
            case ANTPLUS_LIGHT_ELECTRIC_VEHICLE:
            case ANTPLUS_MULTISPORT_SPEED_DISTANCE:
            case ANTPLUS_PRESSURE_SENSOR_ARRAY:
            case ANTPLUS_RACQUET:
            case ANTPLUS_RADAR:
            case ANTPLUS_SEAT_POST:
            case ANTPLUS_SUSPENSION:
                Assert.unexpected(this);
                return ProductType.GENERIC_HEARTRATE;

            default:
                Assert.unexpected(this);
                return ProductType.GENERIC_HEARTRATE;
        }
    }

    /** @return The corresponding sensor name */
    @NonNull
    public String getSensorName() {
        // Names are distinct across all constants, which fromSensorName relies on when it returns
        // the first constant whose name equals its argument. Most names are the constant name,
        // unchanged or with "_SENSOR" appended, but ANTPLUS_STRIDE becomes
        // "ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR", so names cannot be derived from name().
        // Changing a returned string changes which input fromSensorName accepts for that constant.
        switch (this) {
            case SHIMANO_DI2:
                return "SHIMANO_DI2_SENSOR";

            case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE:
                return "ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR";
            case ANTPLUS_BIKE_POWER:
                return "ANTPLUS_BIKE_POWER_SENSOR";
            case ANTPLUS_BIKE_SPEED:
                return "ANTPLUS_BIKE_SPEED_SENSOR";
            case ANTPLUS_BIKE_CADENCE:
                return "ANTPLUS_BIKE_CADENCE_SENSOR";

            case ANTPLUS_STRIDE:
                return "ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR";

            case ANTPLUS_WEIGHT_SCALE:
                return "ANTPLUS_WEIGHT_SCALE";

            case ANTPLUS_MUSCLE_OXYGEN:
                return "ANTPLUS_MUSCLE_OXYGEN_SENSOR";

            case ANTPLUS_FITNESS_EQUIPMENT:
                return "ANTPLUS_FITNESS_EQUIPMENT";

            case ANTPLUS_SHIFTING:
                return "ANTPLUS_SHIFTING_SENSOR";

            case ANTPLUS_ENVIRONMENT:
                return "ANTPLUS_ENVIRONMENT_SENSOR";

            case ANTPLUS_HEART_RATE:
                return "ANTPLUS_HEART_RATE_SENSOR";

            case ANTPLUS_SYNC:
                return "ANTPLUS_SYNC";

            case ANTPLUS_TYRE_PRESSURE:
                return "ANTPLUS_TYRE_PRESSURE";

            case ANTPLUS_GEOCACHE_NODE:
                return "ANTPLUS_GEOCACHE_NODE";

            case ANTPLUS_CONTROLLABLE_DEVICE:
                return "ANTPLUS_CONTROLLABLE_DEVICE";

            case ANTPLUS_BLOOD_PRESSURE_MONITOR:
                return "ANTPLUS_BLOOD_PRESSURE_MONITOR";

            case ANTPLUS_ACTIVITY_MONITOR:
                return "ANTPLUS_ACTIVITY_MONITOR";

            case ANTPLUS_CONTINUOUS_GLUCOSE_MONITOR:
                return "ANTPLUS_CONTINUOUS_GLUCOSE_MONITOR";

            case ANTPLUS_CONTROL_HUB:
                return "ANTPLUS_CONTROL_HUB";

            case ANTPLUS_LIGHTS:
                return "ANTPLUS_LIGHTS";

            case ANTPLUS_LIGHT_ELECTRIC_VEHICLE:
                return "ANTPLUS_LIGHT_ELECTRIC_VEHICLE";

            case ANTPLUS_MULTISPORT_SPEED_DISTANCE:
                return "ANTPLUS_MULTISPORT_SPEED_DISTANCE";

            case ANTPLUS_PRESSURE_SENSOR_ARRAY:
                return "ANTPLUS_PRESSURE_SENSOR_ARRAY";

            case ANTPLUS_RACQUET:
                return "ANTPLUS_RACQUET";

            case ANTPLUS_RADAR:
                return "ANTPLUS_RADAR";

            case ANTPLUS_SEAT_POST:
                return "ANTPLUS_SEAT_POST";

            case ANTPLUS_SUSPENSION:
                return "ANTPLUS_SUSPENSION";

            default:
                Assert.unexpected(this); // Created a new ANTSensorType without assigning a SensorName
                return "";
        }
    }

    /** @return The {@link NetworkType} used for this {@link ANTSensorType} */
    @NonNull
    public NetworkType getNetworkType() {
        // Derives the network type from getAntNetworkType, so SHIMANO_DI2 and the ANT+ constants
        // differ here exactly as they do there.
        return getAntNetworkType().toNetworkType();
    }

    /**
     * Ignores the constant's capabilities and always returns a new, empty, mutable set.
     */
    public Set<CapabilityType> getNoCapabilities() {
        return new HashSet<>();
    }

    /**
     * Gives the same result as getCapabilities: a fresh copy, or a fresh empty set when the
     * constant was built with null.
     */
    public Set<CapabilityType> getCapabilityCopy() {
        if (capabilities != null)
            return new HashSet<>(capabilities); // Return a copy of the capabilities
        else
            return new HashSet<>();
    }

    /** @return Set of capabilities implemented by this {@link ANTSensorType} */
    @NonNull
    public Set<CapabilityType> getCapabilitySet() {
        // Also equivalent to getCapabilities. Each of the three getters allocates its own HashSet,
        // so results from different calls are never the same object.
        if (capabilities != null)
            return new HashSet<>(capabilities);
        else
            return new HashSet<>();
    }

    /** @return The appropriate {@link SensorType} for the specified {@link ANTSensorType} */
    @Nullable
    public SensorType getSensorType() {
        // Returns null for every type not listed, such as ANTPLUS_SYNC or ANTPLUS_LIGHTS.
        // SHIMANO_DI2 and ANTPLUS_SHIFTING both map to GEAR_SELECTION, while
        // fromSensorType(GEAR_SELECTION) returns ANTPLUS_SHIFTING. So SHIMANO_DI2 does not survive
        // a trip through SensorType: SHIMANO_DI2 gives GEAR_SELECTION, which gives
        // ANTPLUS_SHIFTING.
        switch (this) {

            case SHIMANO_DI2:
                return SensorType.GEAR_SELECTION;

            case ANTPLUS_COMBINED_BIKE_SPEED_CADENCE:
                return SensorType.BIKE_SPEED_CADENCE;
            case ANTPLUS_BIKE_POWER:
                return SensorType.BIKE_POWER;
            case ANTPLUS_BIKE_SPEED:
                return SensorType.BIKE_SPEED;
            case ANTPLUS_BIKE_CADENCE:
                return SensorType.BIKE_CADENCE;
            case ANTPLUS_STRIDE:
                return SensorType.FOOTPOD;
            case ANTPLUS_HEART_RATE:
                return SensorType.HEARTRATE;
            case ANTPLUS_MUSCLE_OXYGEN:
                return SensorType.MUSCLE_OXYGEN;
            case ANTPLUS_SHIFTING:
                return SensorType.GEAR_SELECTION;
            case ANTPLUS_TYRE_PRESSURE:
                return SensorType.TYRE_PRESSURE;
            case ANTPLUS_FITNESS_EQUIPMENT:
                return SensorType.FITNESS_EQUIP;

            default:
                return null;
        }
    }

    public boolean isSpeedOrCadence() {
        // Delegates to the static check, so the instance and static forms always agree.
        return isSpeedOrCadenceType(this);
    }

    // ***************************************************************************************
    // Capabilities
    // ***************************************************************************************

    public boolean hasCapability(@NonNull CapabilityType capabilityType) {
        // Tests membership in the set built by the constructor; a constant built with null
        // capabilities answers false for any argument.
        return capabilities != null && capabilities.contains(capabilityType);
    }

    /**
     * Same test as hasCapability. A null argument also gives false, since none of the capability
     * arrays above contains null.
     */
    public boolean hasCapabilityType(CapabilityType capabilityType) {
        return capabilities != null && capabilities.contains(capabilityType);
    }

    public boolean hasCapabilityFor(@NonNull CapabilityType capabilityType) {
        return capabilities != null && capabilities.contains(capabilityType);
    }

    public boolean hasCapabilities() {
        // True only when the constant was built with a non-null array. Every non-null array above
        // has at least one entry, so this is false exactly for the constants that pass null.
        return (capabilities != null) && !capabilities.isEmpty();
    }

    public boolean supports(@NonNull CapabilityType cap) {
        return false;
    }

    // ***************************************************************************************
    // Static methods
    // ***************************************************************************************

    /**
     * @return The appropriate {@link ANTSensorType} for the supplied ant device type
     */
    @Nullable
    public static ANTSensorType fromAntDeviceType(int antDeviceType) {
        // Unknown ids are logged with Logger.e and give null, whereas 0xFFFF gives null without a
        // log entry. Every id that getAntDeviceTypeId returns for an ANT+ constant has a case
        // here, so for those constants fromAntDeviceType(getAntDeviceTypeId()) returns the
        // original. Shimano ids are not handled here; use fromNetworkType when the network is
        // known.
        switch (antDeviceType) {
            case CruxAntPlusDeviceType.BIKE_CADENCE:
                return ANTPLUS_BIKE_CADENCE;
            case CruxAntPlusDeviceType.BIKE_POWER:
                return ANTPLUS_BIKE_POWER;
            case CruxAntPlusDeviceType.BIKE_SPEED:
                return ANTPLUS_BIKE_SPEED;
            case CruxAntPlusDeviceType.BIKE_SPEED_CADENCE:
                return ANTPLUS_COMBINED_BIKE_SPEED_CADENCE;
            case CruxAntPlusDeviceType.MULTI_SPORT_SPEED_DISTANCE:
                return ANTPLUS_MULTISPORT_SPEED_DISTANCE;
            case CruxAntPlusDeviceType.HEART_RATE:
                return ANTPLUS_HEART_RATE;
            case CruxAntPlusDeviceType.STRIDE_SPEED_DISTANCE:
                return ANTPLUS_STRIDE;
            case CruxAntPlusDeviceType.CONTROL:
                return ANTPLUS_CONTROLLABLE_DEVICE;
            case CruxAntPlusDeviceType.FITNESS_EQUIPMENT:
                return ANTPLUS_FITNESS_EQUIPMENT;
            case CruxAntPlusDeviceType.BIKE_LIGHTS:
                return ANTPLUS_LIGHTS;
            case CruxAntPlusDeviceType.ENV_SENSOR:
                return ANTPLUS_ENVIRONMENT;
            case CruxAntPlusDeviceType.MUSCLE_OXYGEN:
                return ANTPLUS_MUSCLE_OXYGEN;
            case CruxAntPlusDeviceType.TYRE_PRESSURE:
                return ANTPLUS_TYRE_PRESSURE;
            case CruxAntPlusDeviceType.BLOOD_PRESSURE:
                return ANTPLUS_BLOOD_PRESSURE_MONITOR;
            case CruxAntPlusDeviceType.WEIGHT_SCALE:
                return ANTPLUS_WEIGHT_SCALE;
            case 1:
                return ANTPLUS_SYNC;
            case CruxAntPlusDeviceType.GEOCACHE_NODE:
                return ANTPLUS_GEOCACHE_NODE;
            case CruxAntPlusDeviceType.SHIFTING:
                return ANTPLUS_SHIFTING;
            case CruxAntPlusDeviceType.ACTIVITY_MONITOR:
                return ANTPLUS_ACTIVITY_MONITOR;
            case CruxAntPlusDeviceType.CONTINUOUS_GLUCOSE_MONITOR:
                return ANTPLUS_CONTINUOUS_GLUCOSE_MONITOR;
            case 27:
                return ANTPLUS_CONTROL_HUB;
            case CruxAntPlusDeviceType.LIGHT_ELECTRIC_VEHICLE:
                return ANTPLUS_LIGHT_ELECTRIC_VEHICLE;
            case CruxAntPlusDeviceType.PRESSURE_SENSOR_ARRAY:
                return ANTPLUS_PRESSURE_SENSOR_ARRAY;
            case CruxAntPlusDeviceType.RACQUET:
                return ANTPLUS_RACQUET;
            case CruxAntPlusDeviceType.BIKE_RADAR:
                return ANTPLUS_RADAR;
            case CruxAntPlusDeviceType.DROPPER_SEATPOST:
                return ANTPLUS_SEAT_POST;
            case CruxAntPlusDeviceType.SUSPENSION:
                return ANTPLUS_SUSPENSION;
            case 0xFFFF: // ANY_DEVICE_TYPE
                return null;

            default:
                Logger.e(TAG, "fromANTDeviceTypeAnt unknown", antDeviceType);
                return null;
        }
    }

    /**
     * @return The appropriate {@link ANTSensorType} for the supplied shimano type
     */
    @Nullable
    public static ANTSensorType fromShimanoType(int shimanoType) {
        // Only one Shimano type is mapped. 0xFFFF yields null quietly. Any other value is reported
        // through Assert.unexpected and then, if that returns, yields null, unlike the ANT+
        // lookup, which only logs.
        switch (shimanoType) {
            case 0xFFFF: // ANY_DEVICE_TYPE
                return null;

            case CruxAntShimanoDeviceType.DI2:
                return SHIMANO_DI2;

            default:
                Assert.unexpected(shimanoType);
                return null;
        }
    }

    /**
     * @return The corresponding {@link ANTSensorType} for the specified {@link DeviceType}
     */
    @Nullable
    public static ANTSensorType fromDeviceType(@NonNull DeviceType deviceType) {
        // Maps the ANT+ plugin DeviceType enum onto twelve of the constants. UNKNOWN returns null
        // silently. Any DeviceType value not listed is reported through Assert.unexpected and
        // then, if that returns, yields null.
        switch (deviceType) {
            case BIKE_CADENCE:
                return ANTPLUS_BIKE_CADENCE;
            case BIKE_POWER:
                return ANTPLUS_BIKE_POWER;
            case BIKE_SPD:
                return ANTPLUS_BIKE_SPEED;
            case BIKE_SPDCAD:
                return ANTPLUS_COMBINED_BIKE_SPEED_CADENCE;
            case HEARTRATE:
                return ANTPLUS_HEART_RATE;
            case STRIDE_SDM:
                return ANTPLUS_STRIDE;
            case BLOOD_PRESSURE:
                return ANTPLUS_BLOOD_PRESSURE_MONITOR;
            case ENVIRONMENT:
                return ANTPLUS_ENVIRONMENT;
            case WEIGHT_SCALE:
                return ANTPLUS_WEIGHT_SCALE;
            case GEOCACHE:
                return ANTPLUS_GEOCACHE_NODE;
            case CONTROLLABLE_DEVICE:
                return ANTPLUS_CONTROLLABLE_DEVICE;
            case FITNESS_EQUIPMENT:
                return ANTPLUS_FITNESS_EQUIPMENT;

            case UNKNOWN:
                return null;

            default:
                Assert.unexpected(deviceType);
                return null;
        }
    }

    /**
     * @return The appropriate {@link ANTSensorType} for the specified network type and id
     */
    @Nullable
    public static ANTSensorType fromNetworkType(@NonNull ANTNetworkType networkType, int deviceTypeId) {
        // Chooses the id table by network: ANT+ ids go to fromAntDeviceType and Shimano ids to
        // fromShimanoType. Example: fromNetworkType(SHIMANO, CruxAntShimanoDeviceType.DI2) returns
        // SHIMANO_DI2. Any other network value is reported through Assert.unexpected and yields
        // null.
        switch (networkType) {
            case ANT_PLUS:
                return fromAntDeviceType(deviceTypeId);

            case SHIMANO:
                return fromShimanoType(deviceTypeId);

            default:
                Assert.unexpected(networkType);
                return null;
        }
    }

    /**
     * Compares the getSensorName result of each constant with equals, so the match is exact and
     * case-sensitive. A name produced by getSensorName maps back to its constant, and an unknown
     * name returns null.
     */
    @Nullable
    public static ANTSensorType fromSensorName(@NonNull String sensorName) {
        // Iterates the cached VALUES array instead of calling values(), which would allocate a new
        // array on every lookup.
        for (ANTSensorType antSensorType : VALUES) {
            if (antSensorType.getSensorName().equals(sensorName)) {
                return antSensorType;
            }
        }
        return null;
    }

    /** @return The corresponding {@link ANTSensorType} for the given {@link SensorType} */
    @Nullable
    public static ANTSensorType fromSensorType(@NonNull SensorType sensorType) {
        // Inverse of getSensorType for the ten mapped sensor types; GEAR_SELECTION resolves to
        // ANTPLUS_SHIFTING, never to SHIMANO_DI2. The second case group returns null quietly. Any
        // other SensorType value is reported by name through Assert.unexpected and then yields
        // null.
        switch (sensorType) {
            case BIKE_POWER:
                return ANTPLUS_BIKE_POWER;
            case BIKE_SPEED:
                return ANTPLUS_BIKE_SPEED;
            case BIKE_CADENCE:
                return ANTPLUS_BIKE_CADENCE;
            case BIKE_SPEED_CADENCE:
                return ANTPLUS_COMBINED_BIKE_SPEED_CADENCE;
            case FOOTPOD:
                return ANTPLUS_STRIDE;
            case HEARTRATE:
                return ANTPLUS_HEART_RATE;
            case MUSCLE_OXYGEN:
                return ANTPLUS_MUSCLE_OXYGEN;
            case GEAR_SELECTION:
                return ANTPLUS_SHIFTING;
            case FITNESS_EQUIP:
                return ANTPLUS_FITNESS_EQUIPMENT;
            case TYRE_PRESSURE:
                return ANTPLUS_TYRE_PRESSURE;

            case DISPLAY:
            case GPS:
            case BOLT:
            case BAROM:
            case TEMP:
            case ACCEL:
            case ANCS:
            case DFU:
            case HEADWIND:
                return null;

            default:
                Assert.unexpected(sensorType.name());
                return null;
        }
    }

    /**
     * True for exactly ANTPLUS_BIKE_SPEED, ANTPLUS_BIKE_CADENCE and
     * ANTPLUS_COMBINED_BIKE_SPEED_CADENCE, the three constants whose capability sets hold
     * WheelRevs or CrankRevs. A null argument is accepted and gives false.
     */
    public static boolean isSpeedOrCadenceType(ANTSensorType antSensorType) {
        if (antSensorType == null) {
            return false;
        }

        if (antSensorType == ANTPLUS_BIKE_SPEED) {
            return true;
        }
        if (antSensorType == ANTPLUS_BIKE_CADENCE) {
            return true;
        }
        if (antSensorType == ANTPLUS_COMBINED_BIKE_SPEED_CADENCE) {
            return true;
        }
        return false;
    }

}
