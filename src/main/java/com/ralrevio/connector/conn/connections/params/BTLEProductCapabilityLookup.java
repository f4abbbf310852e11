/*
 * Maps each ProductType to the set of CapabilityType values a device of that product is treated as
 * supporting, and remembers each answer per product type. Callers use the public static getter. On
 * the first request for a type it builds a HashSet from the array the private switch returns and
 * stores it in a shared static map; later requests get that same stored set. The map is the only
 * state, and both reading and filling it happen under the class lock. Product types with no case
 * in the switch fall through to a logging call and get an empty set, which is cached like any
 * other result.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Only static members, so callers use the class methods directly and no instance is needed.
 */
public class BTLEProductCapabilityLookup {

    /**
     * Keyed by product type and filled lazily, with one entry per distinct type ever requested.
     * Entries are only added, never removed or replaced, so the table grows to at most the number
     * of product types.
     */
    private static final Map<ProductType, Collection<CapabilityType>> sCachedLookup = new HashMap<>();

    /**
     * Synchronized on the class so that two threads asking for the same uncached type cannot both
     * build and store a set, and so the HashMap is never read while another thread is writing it.
     * The returned collection is the cached set itself, not a copy, so any change a caller makes
     * to it would show up in every later result for that product type.
     */
    public static synchronized Collection<CapabilityType> getCapabilities(ProductType productType) {
        // A null result here means the set has not been built yet. Stored values are never null
        // because the switch always returns an array, so even a type with no capabilities is
        // cached as an empty set and not rebuilt. A null productType passes this get, since
        // HashMap allows a null key, but then makes the switch below throw NullPointerException.
        Collection<CapabilityType> result = sCachedLookup.get(productType);
        if (result == null) {
            // Wrapping the array in a HashSet drops its order and any duplicate entries, so the
            // listing order in the switch has no effect on what callers see. For example,
            // WAHOO_TICKR_RUN lists 11 distinct values and yields a set of size 11.
            result = new HashSet<>(Arrays.asList(getCapabilityTypes(productType)));
            sCachedLookup.put(productType, result);
        }
        return result;
    }

    /**
     * Builds a fresh array on each call, which is why the caller caches the result. Several cases
     * share one return by falling through, and each return ends the method, so no group leaks into
     * the next.
     */
    private static CapabilityType[] getCapabilityTypes(ProductType productType) {
        switch (productType) {
            case GENERIC_HEARTRATE:
            case CATEYE_HR:
            case BEETS_BLU:
            case SCOSCHE_HRM:
            case VIIIIVA_4IIII_HRM:
            case MI_COACH_HRM:
            case POLAR_RUN:
            case SMART_EASE_HR:
            case FOURTH_FRONTIER:
                // Heart-rate-only straps get heart rate alone, with no firmware or battery
                // entries.
                return new CapabilityType[]{ CapabilityType.Heartrate };

            // Same single-entry result as the group above, kept as a separate return.
            case GARMIN_HRM_PRO:
            case GARMIN_HRM_DUAL:
                return new CapabilityType[]{CapabilityType.Heartrate};


            case SLEEP_RATE_HR:
                return new CapabilityType[]{
                        CapabilityType.Heartrate
                };

            // Adds firmware version reading but, unlike the TICKR group below, no firmware
            // upgrade.
            case WAHOO_BLUEHR:
                return new CapabilityType[]{
                        CapabilityType.Heartrate,
                        CapabilityType.FirmwareVersion,
                };

            // Heart rate plus both firmware upgrade and firmware version.
            case WAHOO_TICKR:
            case WAHOO_TRACKR_HR:
                return new CapabilityType[]{
                        CapabilityType.Heartrate,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                };
            // The TICKR set plus Battery.
            case WAHOO_TICKR_FIT:
                return new CapabilityType[]{
                        CapabilityType.Heartrate,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Battery
                };
            // Largest strap set: heart rate and firmware support plus running dynamics, tap
            // detection, battery, debug and device info.
            case WAHOO_TICKR_RUN:
                return new CapabilityType[]{
                        CapabilityType.Heartrate,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.RunMotion,
                        CapabilityType.RunSmoothness,
                        CapabilityType.RunSpeed,
                        CapabilityType.RunCadence,
                        CapabilityType.DeviceTap,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.DeviceInfo,
                };
            // Differs from TICKR_RUN by adding BikeCadence and by lacking Battery, FirmwareDebug
            // and DeviceInfo.
            case WAHOO_TICKR_X:
                return new CapabilityType[]{
                        CapabilityType.Heartrate,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.RunMotion,
                        CapabilityType.RunSmoothness,
                        CapabilityType.RunSpeed,
                        CapabilityType.RunCadence,
                        CapabilityType.BikeCadence,
                        CapabilityType.DeviceTap,
                };

            // Firmware-update mode types report no capabilities at all.
            case NORDIC_DFU_MODE:
            case WAHOO_DFU:
                return new CapabilityType[]{};

            // Each of these types, including UNKNOWN, gets an empty set from this table.
            case CYCLEOPS_POWERTAP:
            case CYCLEOPS_POWERCAL:
            case MAGELLAN_BOISE:
            case MAGELLAN_ECHO:
            case WAHOO_BALANCE:
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
            case CASIO_STB1000:
            case MIO_GLOBAL_ALPHA:
            case SHIMANO_9200:
            case PEAR_HRM:
            case POWER_BEAM_PRO_BT:
            case SPREE_FITNESS_MONITOR:
            case STRYD:
            case UNKNOWN:
                return new CapabilityType[]{};

            case CATEYE_CSC:
                return new CapabilityType[]{};

            // Same as KICKR_MOVE plus SensorManagedFwu.
            case WAHOO_KICKR:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Kickr,
                        CapabilityType.SpinDown,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                        CapabilityType.KickrCfg,
                        CapabilityType.SensorManagedFwu,
                };

            // The common trainer set: speed, power, firmware upgrade and version, Kickr control,
            // spin-down, device info, battery, debug, calibration status and KickrCfg.
            case WAHOO_KICKR_MOVE:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Kickr,
                        CapabilityType.SpinDown,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                        CapabilityType.KickrCfg,
                };

            // Same as KICKR_MOVE plus SpinDownAdvanced.
            case WAHOO_KICKR_SNAP:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Kickr,
                        CapabilityType.SpinDown,
                        CapabilityType.SpinDownAdvanced,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                        CapabilityType.KickrCfg,
                };

            // Same members as KICKR_MOVE in a different order, so after conversion to a set the
            // two results are equal.
            case WAHOO_KICKR_CORE:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.BikePower,
                        CapabilityType.Kickr,
                        CapabilityType.SpinDown,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                        CapabilityType.KickrCfg,
                };


            // Adds KickrBike but has no KickrCfg, unlike the other trainer sets. The SHIFT variant
            // below has identical members.
            case WAHOO_KICKR_BIKE:
                return new CapabilityType[]{
                        CapabilityType.KickrBike,
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Kickr,
                        CapabilityType.SpinDown,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                };

            case WAHOO_KICKR_BIKE_SHIFT:
                return new CapabilityType[]{
                        CapabilityType.KickrBike,
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Kickr,
                        CapabilityType.SpinDown,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                };

            // The common trainer set without SpinDown.
            case WAHOO_KICKR_ROLLR:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Kickr,
                        CapabilityType.DeviceInfo,
                        CapabilityType.Battery,
                        CapabilityType.FirmwareDebug,
                        CapabilityType.CalibrationStatus,
                        CapabilityType.KickrCfg,
                };

            // Only device info and firmware entries, with no speed, power or trainer control.
            case WAHOO_KICKR_CLIMB:
                return new CapabilityType[]{
                        CapabilityType.DeviceInfo,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                };


            // Treadmill control and HID together with firmware entries and SensorManagedFwu, with
            // no bike or heart-rate measurements.
            case WAHOO_TREADMILL:
                return new CapabilityType[]{
                        CapabilityType.DeviceInfo,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.Treadmill,
                        CapabilityType.HID,
                        CapabilityType.SensorManagedFwu,
                };

            // Cadence-only and speed-only sensors each get their one measurement plus firmware
            // upgrade and version.
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
                return new CapabilityType[]{
                        CapabilityType.BikeCadence,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                };

            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                };

            // Combined speed and cadence sensors get both measurements but no firmware entries.
            case SCOSCHE_SPEED_CADENCE:
            case WAHOO_BLUESC:
                return new CapabilityType[]{
                        CapabilityType.BikeCadence,
                        CapabilityType.BikeSpeed,
                };

            case STAGES_POWER:
                return new CapabilityType[]{
                        CapabilityType.BikeCadence,
                        CapabilityType.BikePower,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                };

            case FITIF_PM:
            case GENERIC_BIKE_POWER:
                return new CapabilityType[]{
                        CapabilityType.BikePower,
                };
            case GENERIC_BIKE_SPEED_CADENCE:
                return new CapabilityType[]{
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikeCadence,
                };

            // These return empty arrays, even though GENERIC_BIKE_SPEED_CADENCE above gets speed
            // and cadence.
            case GENERIC_BIKE_CADENCE:
            case GENERIC_BIKE_SPEED:
                return new CapabilityType[]{
                };

            case POLAR_LOOK_KEO:
                return new CapabilityType[]{
                        CapabilityType.BikePower,
                        CapabilityType.BikeCadence,
                };
            case POWERTAP_P1S:
            case POWERTAP_P1_RIGHT:
            case POWERTAP_P1_LEFT:
                return new CapabilityType[]{
CapabilityType.BikePower,
CapabilityType.BikeCadence,
                };
            // Power and cadence as in the group above, plus ManualZeroCalibration.
            case _2INPOWER:
            case POWER2MAX_NG:
                return new CapabilityType[]{
CapabilityType.BikePower,
CapabilityType.BikeCadence,
CapabilityType.ManualZeroCalibration,
                };
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
            case ASSIOMA_PM_UNO:
                return new CapabilityType[]{
                        CapabilityType.BikePower,
                };
            case GENERIC_TYRE_PRESSURE:
                return new CapabilityType[]{
                        CapabilityType.TyrePressure,
                };
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_RIVAL:
                return new CapabilityType[]{
                };
            case GOPRO:
                return new CapabilityType[]{
CapabilityType.GoPro,
                };

            // Lists two radar capabilities, BikeRadar and MageneRadar, alongside device info,
            // firmware and battery.
            case WAHOO_TRACKR_RADAR:
                return new CapabilityType[]{
                        CapabilityType.BikeRadar,
                        CapabilityType.MageneRadar,
                        CapabilityType.DeviceInfo,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.Battery,
                };
                
            case TIMEX_M054:
                return new CapabilityType[]{
                        CapabilityType.Rflkt,
                        CapabilityType.ConfirmConnection,
                };
                
            // Speed, cadence, power and SpinDown, but no firmware, battery or calibration entries.
            case KINETIC_IN_RIDE:
                return new CapabilityType[]{
                        CapabilityType.BikeCadence,
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.SpinDown,
                };
            case SCHWALBE_AIRMAX:
                return new CapabilityType[]{
                        CapabilityType.TyrePressure,
                };

            // Besides the FE-prefixed entries, this set also includes Heartrate.
            case GENERIC_FITNESS_EQUIPMENT:
                return new CapabilityType[]{
  CapabilityType.FirmwareUpgrade,
  CapabilityType.FirmwareVersion,
  CapabilityType.FESensorInput,
  CapabilityType.DeviceInfo,
  CapabilityType.FEType,
  CapabilityType.FEState,
  CapabilityType.FEStateName,
  CapabilityType.FEProgramName,
  CapabilityType.FEMeasurement,
  CapabilityType.Heartrate,
  CapabilityType.FEUserDataControlPoint,
                };
            // Internal sensor types get no capabilities from this table.
            case INTERNAL_PPG:
            case INTERNAL_TEMPERATURE:
            case INTERNAL_ACCELEROMETER:
            case INTERNAL_BAROMETER:
            case INTERNAL_GPS:
                return new CapabilityType[] {
                };

            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_ACE:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT:
                return new CapabilityType[] {
                };
            case WAHOO_DIRCON_ETHERNET:
                return new CapabilityType[]{ };
            // The ESP-suffixed variants get an empty set, while the similarly named trainer types
            // above get full trainer sets.
            case WAHOO_TREAD_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_WIFI_ESP:
                return new CapabilityType[] { };
            case ANCS:
                return new CapabilityType[] { };
            case INTERNAL_ENERGY_ESTIMATOR:
                return new CapabilityType[]{
                };
            // Only the left pedal carries BikePower and Powrlink. The right pedal below has only
            // device info and firmware entries.
            case WAHOO_POWER_PEDALS_LEFT:
                return new CapabilityType[] {
                    CapabilityType.DeviceInfo,
                    CapabilityType.FirmwareVersion,
                    CapabilityType.FirmwareUpgrade,
                    CapabilityType.BikePower,
                    CapabilityType.Powrlink
                };
            case WAHOO_POWER_PEDALS_RIGHT:
                return new CapabilityType[] {
                    CapabilityType.DeviceInfo,
                    CapabilityType.FirmwareUpgrade,
                    CapabilityType.FirmwareVersion,
                };
            case SHIMANO_DI2:
            case GENERIC_GEAR_SELECTION:
                return new CapabilityType[] {
                        CapabilityType.GearSelection,
                };
            case GENERIC_MUSCLE_OXYGEN:
                return new CapabilityType[] {
                        CapabilityType.Moxy,
                };
            case GENERIC_BIKE_LIGHT:
                return new CapabilityType[] {
                };
            case GENERIC_BIKE_RADAR:
                return new CapabilityType[] {
                        CapabilityType.BikeRadar,
                };
            case GENERIC_FORCE_VECTOR:
                return new CapabilityType[] {
                };
            case GENERIC_FOOTPOD:
                return new CapabilityType[] {
                        CapabilityType.RunSpeed,
                        CapabilityType.RunCadence,
                };

            case GENERIC_LEV:
                return new CapabilityType[] {
                        CapabilityType.Lev,
                };
                
            // Only speed and cadence, with no BikePower.
            case ELITE_DIRETO:
            case TACX_NEO:
                return new CapabilityType[] {
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikeCadence,
                };

            // Speed, power, cadence, battery and device info, with no firmware or calibration
            // entries.
            case TACX_SATORI:
                return new CapabilityType[] {
                        CapabilityType.BikeSpeed,
                        CapabilityType.BikePower,
                        CapabilityType.Battery,
                        CapabilityType.BikeCadence,
                        CapabilityType.DeviceInfo,
                };

            case PIONEER_PM:
                return new CapabilityType[] {
                        CapabilityType.PioneerPedalMonitor,
                        CapabilityType.BikePower,
                };
            case GENERIC_CORE_TEMP:
                return new CapabilityType[] {
                        CapabilityType.BodyTemperature,
                };
            case VIIIIVA_4IIII_PRECISION_PM:
                return new CapabilityType[] {
                        CapabilityType.BikePower,
                        CapabilityType.ManualZeroCalibration,
                        CapabilityType.BikeCadence,
                };
            // Power, ManualZeroCalibration and Battery, without BikeCadence.
            case GARMIN_RALLY:
            case GARMIN_VECTOR_3:
                return new CapabilityType[] {
                        CapabilityType.BikePower,
                        CapabilityType.ManualZeroCalibration,
                        CapabilityType.Battery,
                };
            case ANGI:
                return new CapabilityType[] {
                };
            case WAHOO_HEADWIND:
                return new CapabilityType[] {
                        CapabilityType.DeviceInfo,
                        CapabilityType.FirmwareVersion,
                        CapabilityType.FirmwareUpgrade,
                        CapabilityType.Headwind
                };
        }

        // Any product type not listed above is unexpected
        Log.assert_(productType);
        // Reached only when productType matched no case above, for example an enum constant that
        // has no case. The empty array becomes an empty cached set.
        return new CapabilityType[]{};
    }
}
