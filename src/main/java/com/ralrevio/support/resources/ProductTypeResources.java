/*
 * Maps each ProductType enum constant to what the app shows for it: icon drawable ids, string
 * resource ids for maker and model names, hard-coded label strings, instruction-page URLs and
 * pedal-monitor titles. Every member is static and the class has no fields, so lookups share no
 * state and need no call order. Each lookup is a switch over the enum. The Context-taking methods
 * only resolve the int id returned by their id-returning counterpart through Context.getString.
 * Types with no case are passed to Log.assert_ and then get a generic fallback. Only
 * getPedalMonitorModeName accepts null; everywhere else a null type makes the switch throw
 * NullPointerException.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.R;

/**
 * Pure lookup tables keyed by ProductType. When a constant is added to the enum, the switches in
 * getIcon, getManufacturerId, getNameId and getTtsName each need a case, or the value takes their
 * Log.assert_ fallback path. The instruction-URL and pedal-monitor switches fall back silently
 * instead.
 */
public class ProductTypeResources {

    /**
     * Passes isDualModel as false, so WAHOO_POWER_PEDALS_LEFT gets the single-pedal drawable.
     * Every other type gets the same drawable as from the two-argument form.
     */
    public static int getIcon(ProductType productType) {
        return getIcon(productType, false);
    }

    /**
     * Returns a drawable resource id, not a Drawable, so the caller still has to load it.
     * isDualModel is read only in the WAHOO_POWER_PEDALS_LEFT branch. WAHOO_POWER_PEDALS_RIGHT
     * ignores the flag and always gets the right-side single drawable. Many types share one
     * drawable through stacked case labels, so changing a shared return changes the icon of every
     * type stacked on it.
     */
    public static int getIcon(ProductType productType, boolean isDualModel) {
        
        // Switching on a null enum reference throws NullPointerException before any case is
        // tested, so callers must pass a non-null type.
        switch (productType) {
            case WAHOO_KICKR:
            case WAHOO_KICKR_MOVE:
            case GENERIC_FITNESS_EQUIPMENT:
                // GENERIC_FITNESS_EQUIPMENT shares the KICKR trainer drawable with WAHOO_KICKR and
                // WAHOO_KICKR_MOVE.
                return R.drawable.ic_sensor_kickr;
            case WAHOO_KICKR_SNAP:
                return R.drawable.ic_sensor_kickr_snap;
            case WAHOO_KICKR_CORE:
                return R.drawable.ic_sensor_kickr_core;
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_SHIFT:
                // WAHOO_KICKR_BIKE_SHIFT uses the plain KICKR BIKE drawable, although getNameId
                // gives it a name of its own.
                return R.drawable.ic_sensor_kickr_bike;
            case WAHOO_KICKR_ROLLR:
                return R.drawable.ic_sensor_kickr_rollr;
            case WAHOO_KICKR_CLIMB:
                return R.drawable.ic_kickr_climb;
            case WAHOO_HEADWIND:
                return R.drawable.ic_sensor_headwind;
            case WAHOO_DIRCON_ETHERNET:
                return R.drawable.ic_sensor_dircon;
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
            case WAHOO_TREAD_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
                // All six Wi-Fi ESP variants, whatever device they come from, get the one Wi-Fi
                // drawable rather than a per-model image.
                return R.drawable.ic_wifi;
            case WAHOO_TREADMILL:
                return R.drawable.ic_sensor_kickr_run;
            case WAHOO_BLUESC:
                return R.drawable.ic_sensor_bluesc;
            case WAHOO_BLUEHR:
            case WAHOO_TICKR:
            case WAHOO_TICKR_RUN:
                return R.drawable.ic_sensor_tickr;
            case WAHOO_TICKR_X:
                return R.drawable.ic_sensor_tickr_x;
            case WAHOO_TICKR_FIT:
                return R.drawable.ic_sensor_tickr_fit;
            case WAHOO_POWER_PEDALS_LEFT:
                // Worked example: getIcon(WAHOO_POWER_PEDALS_LEFT) goes through the one-argument
                // overload with false and returns ic_sensor_powerpedals_single, while
                // getIcon(WAHOO_POWER_PEDALS_LEFT, true) returns ic_sensor_powerpedals_dual.
                return isDualModel ? R.drawable.ic_sensor_powerpedals_dual : R.drawable.ic_sensor_powerpedals_single;
            case WAHOO_POWER_PEDALS_RIGHT:
                return R.drawable.ic_sensor_powerpedals_single_right;
            case WAHOO_BALANCE:
                return R.drawable.ic_sensor_scale;
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
            case GENERIC_BIKE_CADENCE:
                return R.drawable.ic_sensor_cadence;
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
            case GENERIC_BIKE_SPEED:
                return R.drawable.ic_sensor_speed;
            case WAHOO_TRACKR_HR:
                return R.drawable.ic_sensor_trackr_hr;
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_ACE:
                return R.drawable.ic_sensor_rflkt;
            case WAHOO_ELEMNT_RIVAL:
            case CASIO_STB1000:
            case MAGELLAN_BOISE:
            case MAGELLAN_ECHO:
            case TIMEX_M054:
                // WAHOO_ELEMNT_RIVAL is grouped here with the third-party watch types, not with
                // the ELEMNT units in the group above that use the rflkt drawable.
                return R.drawable.ic_sensor_generic_watch;
            case VIIIIVA_4IIII_HRM:
                return R.drawable.ic_sensor_generic_hrm;
            case SPREE_FITNESS_MONITOR:
            case CATEYE_HR:
            case MIO_GLOBAL_ALPHA:
            case BEETS_BLU:
            case MI_COACH_HRM:
            case SLEEP_RATE_HR:
            case SMART_EASE_HR:
            case PEAR_HRM:
            case SCOSCHE_HRM:
            case GENERIC_HEARTRATE:
            case GARMIN_HRM_PRO:
            case FOURTH_FRONTIER:
            case GARMIN_HRM_DUAL:
                // Heart-rate straps from several makers, plus GENERIC_HEARTRATE, share one
                // drawable. VIIIIVA_4IIII_HRM, the Wahoo straps and WAHOO_TRACKR_HR have separate
                // cases above.
                return R.drawable.ic_sensor_heartrate;
            case POWER_BEAM_PRO_BT:
            case KINETIC_IN_RIDE:
            case GENERIC_BIKE_POWER:
            case TACX_SATORI:
            case _2INPOWER:
            case POWER2MAX_NG:
            case FITIF_PM:
            case PIONEER_PM:
            case SHIMANO_9200:
            case GENERIC_FORCE_VECTOR:
            case STAGES_POWER:
            case VIIIIVA_4IIII_PRECISION_PM:
                // Crank, spider and trainer power sources, plus GENERIC_FORCE_VECTOR, share the
                // crankset drawable.
                return R.drawable.ic_sensor_powercrankset;    
            case CYCLEOPS_POWERCAL:
            case CYCLEOPS_POWERTAP:
                return R.drawable.ic_sensor_powerhub;      
            case POLAR_LOOK_KEO:
            case POWERTAP_P1_LEFT:
            case POWERTAP_P1_RIGHT:
            case POWERTAP_P1S:
            case ASSIOMA_PM_UNO:
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
            case GARMIN_VECTOR_3:
            case GARMIN_RALLY:
                // Third-party power pedals use this drawable. The Wahoo pedals have their own
                // left, right and dual images above.
                return R.drawable.ic_sensor_powerpedal;
            case CATEYE_CSC:
            case SCOSCHE_SPEED_CADENCE:
            case GENERIC_BIKE_SPEED_CADENCE:
                return R.drawable.ic_sensor_generic_sc;
            case POLAR_RUN:
            case GENERIC_FOOTPOD:
            case STRYD:
                return R.drawable.ic_sensor_footpod;
            case INTERNAL_GPS:
                return R.drawable.ic_sensor_gps;
            case INTERNAL_BAROMETER:
            case INTERNAL_TEMPERATURE:
            case INTERNAL_ACCELEROMETER:
            case INTERNAL_PPG:
            case INTERNAL_ENERGY_ESTIMATOR:
            case ANCS:
            case SHIMANO_DI2:
            case GENERIC_GEAR_SELECTION:
                // The internal sensors other than GPS, along with ANCS, SHIMANO_DI2 and
                // GENERIC_GEAR_SELECTION, all share the shifting drawable.
                return R.drawable.ic_sensor_shifting;
            case GENERIC_TYRE_PRESSURE:
            case SCHWALBE_AIRMAX:
                return R.drawable.ic_sensor_tyre_pressure;
            case WAHOO_TRACKR_RADAR:
            case GENERIC_BIKE_RADAR:
                 return R.drawable.ic_radar;
            case GENERIC_LEV:
                return R.drawable.ic_e_bike;
            case GOPRO:
                return R.drawable.ic_sensor_gopro;
            case GENERIC_BIKE_LIGHT:
                return R.drawable.ic_sensor_bike_light;
            case GENERIC_CORE_TEMP:
                return R.drawable.ic_core_temp_gen3;
            case WAHOO_DFU:
            case ANGI:
            case GENERIC_MUSCLE_OXYGEN:
            case NORDIC_DFU_MODE:
            case ELITE_DIRETO:
            case TACX_NEO:
            case UNKNOWN:
                // These types are listed on purpose, so they reach the generic drawable without
                // taking the default branch and its Log.assert_ call.
                return R.drawable.ic_sensor_generic;
            // Only enum constants with no case in this switch get here. They leave the switch and
            // take the fallback below.
            default:
                break;
        }

        // The type is handed to Log.assert_ before the fallback runs. Explicitly listed generic
        // types and missing cases both end with ic_sensor_generic, but only missing cases reach
        // this call.
        Log.assert_(productType);
        return R.drawable.ic_sensor_generic;
    }

    // ----------------------------------------------------------------------------------------

    public static String getManufacturer(Context ctx, ProductType productType) {
        // Resolves the id from getManufacturerId against this Context, so the text follows that
        // Context's resource configuration, such as its locale. A null type throws inside
        // getManufacturerId before ctx is used.
        return ctx.getString(getManufacturerId(productType));
    }

    /**
     * Returns a string resource id, not text. Stacked labels map a whole product family to one
     * maker string. The generic types and UNKNOWN have explicit cases returning
     * product_type_unknown, which keeps them off the Log.assert_ path at the end.
     */
    public static int getManufacturerId(ProductType productType) {
        switch (productType) {
            case WAHOO_KICKR:
            case WAHOO_KICKR_MOVE:
            case WAHOO_KICKR_SNAP:
            case WAHOO_KICKR_CORE:
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_SHIFT:
            case WAHOO_KICKR_ROLLR:     
            case WAHOO_KICKR_CLIMB:
            case WAHOO_HEADWIND:
            case WAHOO_DIRCON_ETHERNET:
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
            case WAHOO_TREAD_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
            case WAHOO_TREADMILL:
            case WAHOO_BLUESC:
            case WAHOO_BLUEHR:
            case WAHOO_TICKR:
            case WAHOO_TICKR_RUN:
            case WAHOO_TICKR_X:
            case WAHOO_TICKR_FIT:
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
            case WAHOO_BALANCE:
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
            case WAHOO_TRACKR_HR:
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_MINI:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_ACE:
            case WAHOO_ELEMNT_RIVAL:   
            case WAHOO_TRACKR_RADAR:  
            case WAHOO_DFU:
                // Each WAHOO_ constant listed in this switch, WAHOO_DFU included, returns the same
                // maker string.
                return R.string.product_type_wahoo_fitness;
            case GENERIC_FITNESS_EQUIPMENT:
            case GENERIC_BIKE_CADENCE:
            case GENERIC_BIKE_SPEED:
            case GENERIC_HEARTRATE:
            case GENERIC_BIKE_POWER:
            case GENERIC_FORCE_VECTOR:
            case GENERIC_BIKE_SPEED_CADENCE:
            case GENERIC_FOOTPOD:
            case GENERIC_GEAR_SELECTION:
            case GENERIC_TYRE_PRESSURE:
            case GENERIC_BIKE_RADAR: 
            case GENERIC_LEV:
            case GENERIC_BIKE_LIGHT:
            case GENERIC_CORE_TEMP:
            case GENERIC_MUSCLE_OXYGEN:
            case UNKNOWN:
                // A generic profile names no maker, so these types return the same unknown id as
                // the default path. A caller cannot tell the two apart from the id alone.
                return R.string.product_type_unknown;
            case CASIO_STB1000:
                return R.string.product_type_casio;
            case MAGELLAN_BOISE:
            case MAGELLAN_ECHO:
                return R.string.product_type_magellan;
            case TIMEX_M054:
                return R.string.product_type_timex;
            case VIIIIVA_4IIII_HRM:
            case VIIIIVA_4IIII_PRECISION_PM:
                // Both VIIIIVA_4IIII types return the same maker id, although getIcon draws one as
                // a heart-rate monitor and the other as a crankset.
                return R.string.product_type__4iiii_innovations;
            case SPREE_FITNESS_MONITOR:
                return R.string.product_type_spree;
            case CATEYE_HR:
            case CATEYE_CSC:
                return R.string.product_type_cateye;
            case MIO_GLOBAL_ALPHA:
                return R.string.product_type_mio_global;
            case BEETS_BLU:
                return R.string.product_type_beets_blu;
            case MI_COACH_HRM:
                return R.string.product_type_adidas;
            case SLEEP_RATE_HR:
                return R.string.product_type_sleeprate;
            case SMART_EASE_HR:
                return R.string.product_type_smart_ease;
            case PEAR_HRM:
                return R.string.product_type_pear;
            case SCOSCHE_HRM:
            case SCOSCHE_SPEED_CADENCE:
                return R.string.product_type_scosche;
            case GARMIN_HRM_PRO:
            case GARMIN_HRM_DUAL:
            case GARMIN_VECTOR_3:
            case GARMIN_RALLY:
                // The Garmin straps, pedals and Rally share one maker string even though getIcon
                // splits them between heart-rate and pedal drawables.
                return R.string.product_type_garmin;
            case FOURTH_FRONTIER:
                return R.string.product_type_fourth_frontier;
            case POWER_BEAM_PRO_BT:
                return R.string.product_type_power_beam;
            case KINETIC_IN_RIDE:
                return R.string.product_type_kinetic;
            case TACX_SATORI:
            case TACX_NEO:
                return R.string.product_type_tacx;
            case _2INPOWER:
                return R.string.product_type_rotor;
            case POWER2MAX_NG:
                return R.string.product_type_power2max;
            case FITIF_PM:
                return R.string.product_type_capitan_nugget;
            case PIONEER_PM:
                return R.string.product_type_pioneer;
            case SHIMANO_9200:
            case SHIMANO_DI2:
                return R.string.product_type_shimano;
            case STAGES_POWER:
                return R.string.product_type_stages_cycling;
            case CYCLEOPS_POWERCAL:
            case CYCLEOPS_POWERTAP:
            case POWERTAP_P1_LEFT:
            case POWERTAP_P1_RIGHT:
            case POWERTAP_P1S:
                // The POWERTAP_P1 pedal types share the CycleOps maker string with the CYCLEOPS
                // hub and PowerCal types.
                return R.string.product_type_cycleops;
            case POLAR_LOOK_KEO:
            case POLAR_RUN:
                return R.string.product_type_polar;
            case ASSIOMA_PM_UNO:
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
                return R.string.product_type_favero;
            case STRYD:
                return R.string.product_type_stryd;  
            case INTERNAL_GPS:
            case INTERNAL_BAROMETER:
            case INTERNAL_TEMPERATURE:
            case INTERNAL_ACCELEROMETER:
            case INTERNAL_PPG:
            case INTERNAL_ENERGY_ESTIMATOR:
                // Internal sensors return the built-in label in place of a maker name. getNameId
                // still gives most of them a sensor name.
                return R.string.product_type_built_in;
            case ANCS:
                return R.string.product_type_apple;
            case SCHWALBE_AIRMAX:
                return R.string.product_type_schwalbe;
            case GOPRO:
                return R.string.product_type_gopro;
            case ANGI:
                // ANGI returns the resource named ANGi, which is also what getNameId returns for
                // it, so its maker and name strings show the same text.
                return R.string.ANGi;
            case ELITE_DIRETO:
                return R.string.product_type_elite;
            case NORDIC_DFU_MODE:
                // NORDIC_DFU_MODE gets the n_a string, while WAHOO_DFU is grouped with the Wahoo
                // maker string above.
                return R.string.product_type_n_a;
            default:
                break;
        }
        
        // Same fallback pattern as getIcon: unlisted types go to Log.assert_, then the unknown id
        // is returned.
        Log.assert_(productType);
        return R.string.product_type_unknown;
    }
    
    // ----------------------------------------------------------------------------------------

    public static String getName(Context ctx, ProductType productType) {
        // Same pattern as getManufacturer: the id from getNameId is resolved through the Context,
        // so a null type throws before ctx is used.
        return ctx.getString(getNameId(productType));
    }
    
    /**
     * Maps each type to a model-name string resource. Stacked labels share one name, so the three
     * ASSIOMA_PM variants, and the two Wahoo pedal sides, cannot be told apart by name. UNKNOWN
     * has its own case here, but it returns the same product_type_unknown id as the fallback.
     */
    public static int getNameId(ProductType productType) {
        switch (productType) {
            case WAHOO_KICKR:
                return R.string.product_type_kickr;
            case WAHOO_KICKR_MOVE:
                return R.string.product_type_kickr_move;
            case GENERIC_FITNESS_EQUIPMENT:
                return R.string.product_type_fitnessequip;
            case WAHOO_KICKR_SNAP:
                return R.string.product_type_kickr_snap;
            case WAHOO_KICKR_CORE:
                return R.string.product_type_kickr_core;
            case WAHOO_KICKR_BIKE:
                return R.string.product_type_kickr_bike;
            case WAHOO_KICKR_BIKE_SHIFT:
                return R.string.product_type_kickr_bike_shift;
            case WAHOO_KICKR_ROLLR:
                return R.string.product_type_kickr_rollr;
            case WAHOO_KICKR_CLIMB:
                return R.string.product_type_kickr_climb;
            case WAHOO_HEADWIND:
                return R.string.product_type_headwind;
            case WAHOO_DIRCON_ETHERNET:
                return R.string.product_type_kickr_dircon;
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_MOVE_ESP:
            case WAHOO_TREAD_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
                // The Wi-Fi ESP variants return the unknown name, although getIcon gives them a
                // Wi-Fi drawable and getTtsName gives them labels of their own.
                return R.string.product_type_unknown;
            case WAHOO_TREADMILL:
                return R.string.product_type_kickr_run;
            case WAHOO_BLUESC:
                return R.string.product_type_bluesc;
            case WAHOO_BLUEHR:
                return R.string.product_type_bluehr;
            case WAHOO_TICKR:
                return R.string.product_type_tickr;
            case WAHOO_TICKR_RUN:
                return R.string.product_type_tickr_run;
            case WAHOO_TICKR_X:
                return R.string.product_type_tickr_x;
            case WAHOO_TICKR_FIT:
                return R.string.product_type_tickr_fit;
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
                // Left and right pedals share one name; only getIcon distinguishes the sides.
                return R.string.product_type_power_pedals;
            case WAHOO_BALANCE:
                return R.string.product_type_balance_smartphone_scale_;
            case WAHOO_RPM:
                return R.string.product_type_rpm;
            case WAHOO_TRACKR_CADENCE:
                return R.string.product_type_trackr_cadence;
            case GENERIC_BIKE_CADENCE: 
                return R.string.product_type_bike_cadence;
            case WAHOO_RPM_SPEED:
                return R.string.product_type_rpm_speed;
            case WAHOO_TRACKR_SPEED:
                return R.string.product_type_trackr_speed;
            case GENERIC_BIKE_SPEED:
                return R.string.product_type_bike_speed;
            case WAHOO_TRACKR_HR:
                return R.string.product_type_trackr_hr;
            case WAHOO_RFLKT:
                return R.string.product_type_rflkt;
            case WAHOO_RFLKT_PLUS:
                return R.string.product_type_rflkt_plus;
            case WAHOO_ELEMNT:
                return R.string.product_type_elemnt;
            case WAHOO_ELEMNT_MINI:
                return R.string.product_type_mini;
            case WAHOO_ELEMNT_BOLT:
                return R.string.product_type_bolt;
            case WAHOO_ELEMNT_ROAM:
                return R.string.product_type_roam;
            case WAHOO_ELEMNT_ACE:
                return R.string.product_type_ace;
            case WAHOO_ELEMNT_RIVAL:
                return R.string.product_type_rival;
            case CASIO_STB1000:
                return R.string.product_type_stb_1000;
            case MAGELLAN_BOISE:
                return R.string.product_type_echo_fit;
            case MAGELLAN_ECHO:
                return R.string.product_type_echo;
            case TIMEX_M054:
                return R.string.product_type_run_x50;
            case VIIIIVA_4IIII_HRM:
                return R.string.product_type__4iiii;
            case SPREE_FITNESS_MONITOR:
                return R.string.product_type_spree_fitness_monitor;
            case CATEYE_HR:
                return R.string.product_type_cateye_heartrate;
            case MIO_GLOBAL_ALPHA:
                return R.string.product_type_mio_alpha;
            case BEETS_BLU:
                return R.string.product_type_beets_blu_hrm;
            case MI_COACH_HRM:
                return R.string.product_type_micoach_hrm;
            case SLEEP_RATE_HR:
                return R.string.product_type_sleep_rate_hrm;
            case SMART_EASE_HR:
                return R.string.product_type_smart_ease_hrm;
            case PEAR_HRM:
                return R.string.product_type_pear_hr;
            case SCOSCHE_HRM:
                return R.string.product_type_scosche_hrm;
            case GENERIC_HEARTRATE:
            case GARMIN_HRM_PRO:
            case FOURTH_FRONTIER:
            case GARMIN_HRM_DUAL:
                // GARMIN_HRM_PRO, GARMIN_HRM_DUAL and FOURTH_FRONTIER get the generic
                // heart-rate-monitor name, but their makers still differ. For example,
                // GARMIN_HRM_PRO pairs this name with the garmin maker string from
                // getManufacturerId.
                return R.string.product_type_heartrate_monitor;
            case POWER_BEAM_PRO_BT:
                return R.string.product_type_powerbeam_pro;
            case KINETIC_IN_RIDE:
                return R.string.product_type_kinetic_inride;
            case GENERIC_BIKE_POWER:
                return R.string.product_type_bike_power;
            case TACX_SATORI:
                return R.string.product_type_tacx_satori;
            case _2INPOWER:
                return R.string.product_type_2inpower;
            case POWER2MAX_NG:
                return R.string.product_type_power2max_ng;
            case FITIF_PM:
                return R.string.product_type_fitif_pm;
            case PIONEER_PM:
                return R.string.product_type_pioneer_power;
            case SHIMANO_9200:
                return R.string.product_type_shimano_power;
            case GENERIC_FORCE_VECTOR:
                return R.string.product_type_force_vector;
            case STAGES_POWER:
                return R.string.product_type_stages_power;
            case VIIIIVA_4IIII_PRECISION_PM:
                return R.string.product_type__4iiii_PRECISION;
            case CYCLEOPS_POWERCAL:
                return R.string.product_type_powercal;
            case CYCLEOPS_POWERTAP:
                return R.string.product_type_powertap;
            case POLAR_LOOK_KEO:
                return R.string.product_type_polar_look_keo;
            case POWERTAP_P1_LEFT:
                return R.string.product_type_powertap_p1_left;
            case POWERTAP_P1_RIGHT:
                return R.string.product_type_powertap_p1_right;
            case POWERTAP_P1S:
                return R.string.product_type_powertap_p1s;
            case ASSIOMA_PM_UNO:
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
                return R.string.product_type_assioma;
            case GARMIN_VECTOR_3:
                return R.string.product_type_vector_3;
            case GARMIN_RALLY:
                return R.string.product_type_Rally;
            case CATEYE_CSC:
                return R.string.product_type_cateye_speed_cadence;
            case SCOSCHE_SPEED_CADENCE:
                return R.string.product_type_scosche_speed_cadence;
            case GENERIC_BIKE_SPEED_CADENCE:
                return R.string.product_type_bike_speed_cadence;
            case POLAR_RUN:
                return R.string.product_type_polar_run;
            case GENERIC_FOOTPOD:
                return R.string.product_type_footpod;
            case STRYD:
                return R.string.product_type_stryd;
            case INTERNAL_GPS:
                return R.string.product_type_gps;
            case INTERNAL_BAROMETER:
                return R.string.product_type_barometer;
            case INTERNAL_TEMPERATURE:
                return R.string.product_type_temperature_sensor;
            case INTERNAL_ACCELEROMETER:
                return R.string.product_type_accelerometer;
            case INTERNAL_PPG:
            case INTERNAL_ENERGY_ESTIMATOR:
                // INTERNAL_PPG and INTERNAL_ENERGY_ESTIMATOR have no name resource and show the
                // unknown text. getTtsName gives them the literals "ppg" and "energy estimator".
                return R.string.product_type_unknown;
            case ANCS:
                return R.string.product_type_ancs;
            case SHIMANO_DI2:
                return R.string.product_type_shimano_di2;
            case GENERIC_GEAR_SELECTION:
                return R.string.product_type_gear_selection;
            case GENERIC_TYRE_PRESSURE:
                return R.string.product_type_tyre_pressure;
            case SCHWALBE_AIRMAX:
                return R.string.product_type_airmax;
            case WAHOO_TRACKR_RADAR:
                 return R.string.product_type_trackr_radar;
            case GENERIC_BIKE_RADAR:
                return R.string.product_type_radar;
            case GENERIC_LEV:
                return R.string.product_type_LEV;
            case GOPRO:
                return R.string.product_type_gopro;
            case GENERIC_BIKE_LIGHT:
                return R.string.product_type_light;
            case GENERIC_CORE_TEMP:
                return R.string.product_type_body_temperature;
            case ANGI:
                return R.string.ANGi;
            case GENERIC_MUSCLE_OXYGEN:
                return R.string.product_type_muscle_oxygen;
            case NORDIC_DFU_MODE:
            case WAHOO_DFU:
                // Both DFU types share one name, although getManufacturerId gives them different
                // maker strings.
                return R.string.product_type_wahoo_dfu;
            case ELITE_DIRETO:
                return R.string.product_type_elite_direto;
            case TACX_NEO:
                return R.string.product_type_tacx_neo;
            case UNKNOWN:
                return R.string.product_type_unknown;
            default:
                break;
        }
        
        // Fallback for constants with no case: Log.assert_, then the unknown id, the same id
        // UNKNOWN returns above.
        Log.assert_(productType);
        return R.string.product_type_unknown;
    }

    /**
     * Returns a hard-coded English literal rather than a string resource, so no Context is needed
     * and the text does not follow the device locale. The literals spell names by sound, such as
     * "Kicker" for WAHOO_KICKR, "Four eyes" for VIIIIVA_4IIII_HRM and "Scosh" for SCOSCHE_HRM, and
     * they differ from the display names from getNameId. Casing varies between entries and is
     * returned exactly as written.
     */
    public static String getTtsName(ProductType productType) {
        switch (productType) {
            case WAHOO_KICKR:
                return "Kicker";
            case WAHOO_KICKR_MOVE:
                return "Kicker Move";
            case GENERIC_FITNESS_EQUIPMENT:
                return "fitness equipment";
            case WAHOO_KICKR_SNAP:
                return "Kicker snap";
            case WAHOO_KICKR_CORE:
                return "Kicker core";
            case WAHOO_KICKR_BIKE:
            case WAHOO_KICKR_BIKE_SHIFT:
                // WAHOO_KICKR_BIKE_SHIFT is read the same as the plain bike, matching its icon but
                // not its name resource.
                return "Kicker bike";
            case WAHOO_KICKR_ROLLR:
                return "Kicker roller";
            case WAHOO_KICKR_CLIMB:
                return "Kicker climb";
            case WAHOO_HEADWIND:
                return "Head wind";
            case WAHOO_DIRCON_ETHERNET:
                return "direct connect";
            case WAHOO_KICKR_WIFI_ESP:
            case WAHOO_KICKR_BIKE_WIFI_ESP:
            case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
            case WAHOO_KICKR_CORE_WIFI_ESP:
                // Four of the six Wi-Fi ESP variants share this label. The MOVE and TREAD variants
                // have their own literals below.
                return "kicker wi-fi";
            case WAHOO_KICKR_MOVE_ESP:
                return "wahoo move wi-fi";
            case WAHOO_TREAD_WIFI_ESP:
                return "tread wi-fi";
            case WAHOO_TREADMILL:
                return "wahoo tread";
            case WAHOO_BLUESC:
                return "Blue SC";
            case WAHOO_BLUEHR:
                return "Blue HR";
            case WAHOO_TICKR:
            case WAHOO_TICKR_FIT: 
                // WAHOO_TICKR_FIT shares the plain "Ticker" label, while getIcon and getNameId
                // give it separate resources.
                return "Ticker";
            case WAHOO_TICKR_RUN:
                return "Ticker run";
            case WAHOO_TICKR_X:
                return "Ticker X";
            case WAHOO_POWER_PEDALS_LEFT: 
            case WAHOO_POWER_PEDALS_RIGHT:
                return "power pedals";
            case WAHOO_BALANCE:
                return "Balance";
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
                return "Wahoo CADENCE";
            case GENERIC_BIKE_CADENCE:
                return "Bike cadence";
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
                return "Wahoo SPEED";
            case GENERIC_BIKE_SPEED:
                return "Bike speed";
            case WAHOO_TRACKR_HR:
                return "trackr hr";
            case WAHOO_RFLKT:
                return "Reflect";
            case WAHOO_RFLKT_PLUS:
                return "Reflect plus";
            case WAHOO_ELEMNT:
                return "element"; 
            case WAHOO_ELEMNT_MINI:
                return "element mini";
            case WAHOO_ELEMNT_BOLT:
                return "element bolt";
            case WAHOO_ELEMNT_ROAM:
                return "element roam";
            case WAHOO_ELEMNT_ACE:
                return "element ace";
            case WAHOO_ELEMNT_RIVAL:
                return "element rival";
            case CASIO_STB1000:
                return "Casio";
            case MAGELLAN_BOISE:
                return "Echo fit";
            case MAGELLAN_ECHO:
                return "Echo";
            case TIMEX_M054:
                return "Timex";
            case VIIIIVA_4IIII_HRM:
                return "Four eyes";
            case SPREE_FITNESS_MONITOR:
                return "Spree";
            case CATEYE_HR:
                return "Cat eye heart rate";
            case MIO_GLOBAL_ALPHA:
                return "Mio global";
            case BEETS_BLU:
                return "Beets BLU";
            case MI_COACH_HRM:
                return "My coach";
            case SLEEP_RATE_HR: 
                 return "Sleep rate heart rate";
            case SMART_EASE_HR:
                return "Smart ease heart rate";
            case PEAR_HRM:
                return "Pear heart rate";
            case SCOSCHE_HRM: 
                 return "Scosh heart rate";
            case GENERIC_HEARTRATE:
                return "Heart rate";
            case GARMIN_HRM_PRO: 
                return "hrm pro";
            case FOURTH_FRONTIER:    
                return "fourth frontier";
             case GARMIN_HRM_DUAL: 
                return "hrm dual";
            case POWER_BEAM_PRO_BT:
                return "Power beam";
            case KINETIC_IN_RIDE:
                return "Kinetic in ride";
            case GENERIC_BIKE_POWER:
                return "Bike power";
            case TACX_SATORI:
                return "Tacks";
            case _2INPOWER:
                return "2 in power";
            case POWER2MAX_NG:
                return "power to max";
            case FITIF_PM:
                return "fit if power";
            case PIONEER_PM: 
                return "pioneer";
             case SHIMANO_9200: 
                return "shimano";
             case GENERIC_FORCE_VECTOR:
                return "force vector";
             case STAGES_POWER:
                return "Stages power";
             case VIIIIVA_4IIII_PRECISION_PM:
                return "Precision";
            case CYCLEOPS_POWERCAL: 
            case CYCLEOPS_POWERTAP:
                // The two CYCLEOPS types share one label. The POWERTAP_P1 types below get a left,
                // right or p1s label of their own.
                return "Cyclops power";
           case POLAR_LOOK_KEO:
                return "keo power";
            case POWERTAP_P1_LEFT:
                return "left power tap";
            case POWERTAP_P1_RIGHT:
                return "right power tap";
            case POWERTAP_P1S:
                return "power tap p1s";
            case ASSIOMA_PM_UNO:  
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT: 
                // All three ASSIOMA_PM variants, including left and right, share one label.
                return "assioma";
            case GARMIN_VECTOR_3:
                return "vector 3";
            case GARMIN_RALLY:
                return "rally";
            case CATEYE_CSC:
                return "Cat eye speed and cadence";
            case SCOSCHE_SPEED_CADENCE:
                return "Scosh speed and cadence"; 	
            case GENERIC_BIKE_SPEED_CADENCE:
                return "Bike speed and cadence";
            case POLAR_RUN:
                return "Polar run";
            case GENERIC_FOOTPOD:
                return "Footpod";
            case STRYD:
                return "stryd";
            case INTERNAL_GPS:
                return "GPS";
            case INTERNAL_BAROMETER:
                return "barometer";
            case INTERNAL_TEMPERATURE:
                return "temperature sensor";
            case INTERNAL_ACCELEROMETER:
                return "accelerometer";	
            case INTERNAL_PPG:
                return "ppg";
            case INTERNAL_ENERGY_ESTIMATOR:
                return "energy estimator";
            case ANCS:
                return "apple";
            case SHIMANO_DI2:
                return "DI2";
            case GENERIC_GEAR_SELECTION:
                return "gear device";
            case GENERIC_TYRE_PRESSURE:
                return "tyre pressure sensor";
            case SCHWALBE_AIRMAX:
                return "air max";
            case WAHOO_TRACKR_RADAR:
                return "trackr radar";
            case GENERIC_BIKE_RADAR:
                return "radar";
            case GENERIC_LEV:
                return "lev";
            case GOPRO:
                return "go pro";
            case GENERIC_BIKE_LIGHT:
                return "bike light";
            case GENERIC_CORE_TEMP:
                return "core temperature";
            case ANGI:
                return "angie";
            case GENERIC_MUSCLE_OXYGEN:
                return "Muscle oxygen";
            case ELITE_DIRETO:
                return "elite direto";
            case TACX_NEO:
                return "neo";                
            case UNKNOWN:
                // UNKNOWN is treated as a known value: it skips Log.assert_ and reaches the
                // "device" return below.
                break;
            // Every constant without a case lands here. That includes WAHOO_DFU and
            // NORDIC_DFU_MODE, which this switch does not list, so they pass through Log.assert_
            // and come back as "device".
            default:
                Log.assert_(productType);
                break;
        }

        // Shared result for UNKNOWN and the default branch. A null type never gets here, because
        // the switch throws first.
        return "device";
    }

    // ----------------------------------------------------------------------------------------

    public static String getWebsiteInstructionsUrl(Context ctx, ProductType productType, Integer anchor) {
        // The base URL is read before the product lookup so that it can be returned on its own
        // when the type has no page.
        String baseUrl = ctx.getString(R.string.URL_instructions);

        // 0 is never a valid Android resource id, so the helper uses it to mean that the type has
        // no instructions page.
        int productId = getWebsiteInstructionsUrlProductId(productType);
        // With no product page, the anchor is ignored as well. A caller asking for an anchor on
        // such a type gets the bare base URL.
        if (productId == 0) return baseUrl;

        // The product string is appended directly with no separator, so any slash or joining
        // character must already be part of the base or product resource strings.
        String url = baseUrl + ctx.getString(productId);
        // anchor is a string resource id, not text, and null means no fragment. A non-null value
        // is unboxed for getString. For a KICKR with an anchor this gives base + KICKR path + "#"
        // + anchor text. The anchor text is inserted as written, with no URL encoding.
        if (anchor != null) url += "#" + ctx.getString(anchor);

        return url;
    }

    /**
     * Has no default branch. Types without a case fall out of the switch to the 0 return,
     * including every non-Wahoo product and several Wahoo ones such as WAHOO_TICKR_RUN and
     * WAHOO_KICKR_BIKE_SHIFT. A null type still throws NullPointerException from the switch.
     */
    private static int getWebsiteInstructionsUrlProductId(ProductType productType) {
        switch (productType) {
            case WAHOO_KICKR:
            case WAHOO_KICKR_MOVE:
                // WAHOO_KICKR_MOVE opens the KICKR page. The RPM and TRACKR cadence and speed
                // sensors also share pages in pairs below.
                return R.string.URL_instructions_KICKR;
            case WAHOO_KICKR_SNAP:
                return R.string.URL_instructions_KICKR_SNAP;
            case WAHOO_KICKR_CORE:
                return R.string.URL_instructions_KICKR_CORE;
            case WAHOO_KICKR_BIKE:
                return R.string.URL_instructions_KICKR_BIKE;
            case WAHOO_BLUESC:
                return R.string.URL_instructions_BLUE_SC;
            case WAHOO_TICKR:
                return R.string.URL_instructions_TICKR;
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
                return R.string.URL_instructions_RPM;
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
                return R.string.URL_instructions_RPM_SPEED;
            case WAHOO_KICKR_CLIMB:
                return R.string.URL_instructions_KICKR_CLIMB;
            case WAHOO_TICKR_X:
                return R.string.URL_instructions_TICKR_X;
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
                // Left and right pedals both resolve to the POWRLINK page.
                return R.string.URL_instructions_POWRLINK;
            case WAHOO_TICKR_FIT:
                return R.string.URL_instructions_TICKR_FIT;
            case WAHOO_ELEMNT:
                return R.string.URL_instructions_ELEMNT;
            case WAHOO_ELEMNT_MINI:
                return R.string.URL_instructions_ELEMNT_MINI;
            case WAHOO_ELEMNT_BOLT:
                return R.string.URL_instructions_ELEMNT_BOLT;
            case WAHOO_ELEMNT_ROAM:
                return R.string.URL_instructions_ELEMNT_ROAM;
            case WAHOO_ELEMNT_ACE:
                return R.string.URL_instructions_ELEMNT_ROAM;
            case WAHOO_ELEMNT_RIVAL:
                return R.string.URL_instructions_ELEMNT_RIVAL;
            case WAHOO_HEADWIND:
                return R.string.URL_instructions_KICKR_HEADWIND;
            case WAHOO_DIRCON_ETHERNET:
                return R.string.URL_instructions_KICKR_DIRCON;
        }

        // Sentinel for "no page". getWebsiteInstructionsUrl tests for it and then returns only the
        // base URL.
        return 0;
    }

    // ----------------------------------------------------------------------------------------

    public static int getPedalMonitorModeName(ProductType productType) {
        // The only method here that accepts null. Null returns FORCE_VECTOR, the same id any
        // non-Pioneer type gets.
        if (productType==null) return R.string.FORCE_VECTOR;
        switch (productType) {
            case PIONEER_PM:
                return R.string.PEDAL_MONITOR;
            // SHIMANO_9200 and GENERIC_FORCE_VECTOR are stacked on default and share its return,
            // so every type except PIONEER_PM gets FORCE_VECTOR.
            case SHIMANO_9200:
            case GENERIC_FORCE_VECTOR:
            default:
                return R.string.FORCE_VECTOR;
        }
    }

    /**
     * Unlike getPedalMonitorModeName, this method has no null check, so null throws
     * NullPointerException from the switch. PIONEER_PM gets the pedaling-monitor metrics title.
     * SHIMANO_9200 and GENERIC_FORCE_VECTOR get the force-vector metrics title.
     */
    public static int getPedalMonitorModeGraphName(ProductType productType) {
        switch (productType) {
            case PIONEER_PM:
                return R.string.PEDALING_MONITOR_METRICS;
            case SHIMANO_9200:
            case GENERIC_FORCE_VECTOR:
                return R.string.FORCE_VECTOR_METRICS;
            default:
                // Any other type gets the plain FORCE_VECTOR id. For example, STAGES_POWER returns
                // FORCE_VECTOR here, not FORCE_VECTOR_METRICS, the same id getPedalMonitorModeName
                // gives it.
                return R.string.FORCE_VECTOR;
        }
    }
    
}
