/*
 * Static bridge between a CruxBoltPrefs wrapper and native code. Every public method takes the
 * wrapper, gets its borrowed native pointer with getBorrowedInstance, and passes that pointer to a
 * private native function. encode and decode move the whole prefs through a byte array. The list
 * getters turn the long[] of native handles returned for plans, POIs, routes, segments, workouts,
 * alerts, profiles, apps, saved locations and zone configs into typed Java wrappers, dropping zero
 * handles. getProfileIds and getSensorIds return the native int[] untouched. The class keeps no
 * state besides the log tag, so its methods can be called in any order.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAlert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSavedLocation;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile;

import java.util.ArrayList;
import java.util.List;

public class CruxBoltPrefsUtils {
    /**
     * Simple class name, used only as the tag for the error logs written when a native handle
     * array contains a zero entry.
     */
    private static final String TAG = CruxBoltPrefsUtils.class.getSimpleName();

    /**
     * Overload resolution picks the private native encode(long) because the argument is the
     * borrowed pointer; the byte array it returns is passed back unchanged, so a null or empty
     * result reaches the caller as is.
     */
    public static byte[] encode(CruxBoltPrefs cruxBoltPrefs) {
        return encode(cruxBoltPrefs.getBorrowedInstance());
    }

    /**
     * Decodes into the object that cruxBoltPrefs wraps rather than returning a new one; the native
     * success flag is returned unchanged and is the caller's only sign of failure.
     */
    public static boolean decode(CruxBoltPrefs cruxBoltPrefs, byte[] data) {
        return decode(cruxBoltPrefs.getBorrowedInstance(), data);
    }

    /**
     * Every list getter below has this shape: ask native code for an array of handles, wrap each
     * nonzero handle with the element type's createWrapperFromOwnedInstance, and return the
     * wrappers in native order. For example, a native result of {h1, 0, h2} yields the two-element
     * list [wrap(h1), wrap(h2)] plus one error log, and an empty native array yields an empty
     * list.
     */
    public static List<CruxBoltPlan> getCruxBoltPlans(CruxBoltPrefs cruxBoltPrefs) {
        // A new list is built on every call, so a caller can modify its result without affecting
        // the result of any other call.
        List<CruxBoltPlan> cruxBoltPlans = new ArrayList<>();

        // Handles are read in the order the native array gives them, and the list keeps that
        // order.
        for (long plan_cptr_owned : get_crux_bolt_plans(cruxBoltPrefs.getBorrowedInstance())) {
            // Zero is treated as no object: such an entry is logged and skipped rather than
            // wrapped, so the list can be shorter than the native array.
            if (plan_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltPlans no plan_cptr_owned");
            } else {
                // Each nonzero handle goes to exactly one wrapper, and this method keeps no other
                // reference to it.
                cruxBoltPlans.add(CruxBoltPlan.createWrapperFromOwnedInstance(plan_cptr_owned));
            }
        }

        // Because zero handles were skipped, the list size equals the number of nonzero entries in
        // the native array.
        return cruxBoltPlans;
    }

    /**
     * Same handle-to-wrapper conversion as getCruxBoltPlans, applied to the POI handles.
     */
    public static List<CruxBoltPoi> getCruxBoltPois(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltPoi> cruxBoltPois = new ArrayList<>();

        for (long poi_cptr_owned : get_crux_bolt_pois(cruxBoltPrefs.getBorrowedInstance())) {
            if (poi_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltPlans no poi_cptr_owned");
            } else {
                cruxBoltPois.add(CruxBoltPoi.createWrapperFromOwnedInstance(poi_cptr_owned));
            }
        }

        return cruxBoltPois;
    }

    /**
     * Route handles go through the same zero-skipping, order-keeping conversion.
     */
    public static List<CruxBoltRoute> getCruxBoltRoutes(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltRoute> cruxBoltRoutes = new ArrayList<>();

        for (long route_cptr_owned : get_crux_bolt_routes(cruxBoltPrefs.getBorrowedInstance())) {
            if (route_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltRoutes no route_cptr_owned");
            } else {
                cruxBoltRoutes.add(CruxBoltRoute.createWrapperFromOwnedInstance(route_cptr_owned));
            }
        }

        return cruxBoltRoutes;
    }

    /**
     * Segment handles use the same conversion, so a zero entry only costs an error log.
     */
    public static List<CruxBoltSegment> getCruxBoltSegments(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltSegment> cruxBoltSegments = new ArrayList<>();

        for (long segment_cptr_owned : get_crux_bolt_segments(cruxBoltPrefs.getBorrowedInstance())) {
            if (segment_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltSegments no segment_cptr_owned");
            } else {
                cruxBoltSegments.add(CruxBoltSegment.createWrapperFromOwnedInstance(segment_cptr_owned));
            }
        }

        return cruxBoltSegments;
    }

    /**
     * Workout handles use the same conversion; the result is a new list on each call.
     */
    public static List<CruxBoltWorkout> getCruxBoltWorkouts(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltWorkout> cruxBoltWorkouts = new ArrayList<>();

        for (long workout_cptr_owned : get_crux_bolt_workouts(cruxBoltPrefs.getBorrowedInstance())) {
            if (workout_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltWorkouts no workout_cptr_owned");
            } else {
                cruxBoltWorkouts.add(CruxBoltWorkout.createWrapperFromOwnedInstance(workout_cptr_owned));
            }
        }

        return cruxBoltWorkouts;
    }

    /**
     * Alert handles use the same conversion as the getters above.
     */
    public static List<CruxBoltAlert> getCruxBoltAlerts(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltAlert> cruxBoltAlerts = new ArrayList<>();

        for (long alert_cptr_owned : get_crux_bolt_alerts(cruxBoltPrefs.getBorrowedInstance())) {
            if (alert_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltAlerts no alert_cptr_owned");
            } else {
                cruxBoltAlerts.add(CruxBoltAlert.createWrapperFromOwnedInstance(alert_cptr_owned));
            }
        }

        return cruxBoltAlerts;
    }

    /**
     * Biking profile handles use the same conversion; an empty native array gives an empty list.
     */
    public static List<CruxBoltBikingProfile> getCruxBoltBikingProfiles(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltBikingProfile> cruxBoltBikingProfiles = new ArrayList<>();

        for (long biking_profile_cptr_owned : get_crux_bolt_biking_profiles(cruxBoltPrefs.getBorrowedInstance())) {
            if (biking_profile_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltBikingProfiles no biking_profile_cptr_owned");
            } else {
                cruxBoltBikingProfiles.add(CruxBoltBikingProfile.createWrapperFromOwnedInstance(biking_profile_cptr_owned));
            }
        }

        return cruxBoltBikingProfiles;
    }

    public static List<CruxBoltFitnessApp> getCruxBoltFitnessApps(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltFitnessApp> cruxBoltFitnessApps = new ArrayList<>();

        for (long fitness_app_cptr_owned : get_crux_bolt_fitness_apps(cruxBoltPrefs.getBorrowedInstance())) {
            if (fitness_app_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltFitnessApps no fitness_app_cptr_owned");
            } else {
                cruxBoltFitnessApps.add(CruxBoltFitnessApp.createWrapperFromOwnedInstance(fitness_app_cptr_owned));
            }
        }

        return cruxBoltFitnessApps;
    }

    public static List<CruxBoltWorkoutProfile> getCruxBoltWorkoutProfiles(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltWorkoutProfile> cruxBoltWorkoutProfiles = new ArrayList<>();

        for (long workout_profile_cptr_owned : get_crux_bolt_workout_profiles(cruxBoltPrefs.getBorrowedInstance())) {
            if (workout_profile_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltWorkoutProfiles no workout_profile_cptr_owned");
            } else {
                cruxBoltWorkoutProfiles.add(CruxBoltWorkoutProfile.createWrapperFromOwnedInstance(workout_profile_cptr_owned));
            }
        }

        return cruxBoltWorkoutProfiles;
    }

    public static List<CruxBoltFitnessProfile> getCruxBoltFitnessProfiles(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltFitnessProfile> cruxBoltFitnessProfiles = new ArrayList<>();

        for (long fitness_profile_cptr_owned : get_crux_bolt_fitness_profiles(cruxBoltPrefs.getBorrowedInstance())) {
            if (fitness_profile_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltFitnessProfiles no fitness_profile_cptr_owned");
            } else {
                cruxBoltFitnessProfiles.add(CruxBoltFitnessProfile.createWrapperFromOwnedInstance(fitness_profile_cptr_owned));
            }
        }

        return cruxBoltFitnessProfiles;
    }

    public static List<CruxBoltSavedLocation> getCruxBoltSavedLocations(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltSavedLocation> cruxBoltSavedLocations = new ArrayList<>();

        for (long saved_location_cptr_owned : get_crux_bolt_saved_locations(cruxBoltPrefs.getBorrowedInstance())) {
            if (saved_location_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltSavedLocations no saved_location_cptr_owned");
            } else {
                cruxBoltSavedLocations.add(CruxBoltSavedLocation.createWrapperFromOwnedInstance(saved_location_cptr_owned));
            }
        }

        return cruxBoltSavedLocations;
    }

    public static List<CruxBoltPowerZoneCfg> getCruxBoltPowerZoneCfgs(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltPowerZoneCfg> cruxBoltPowerZoneCfgs = new ArrayList<>();

        for (long power_zone_cfg_cptr_owned : get_crux_bolt_power_zone_cfgs(cruxBoltPrefs.getBorrowedInstance())) {
            if (power_zone_cfg_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltPowerZoneCfgs no power_zone_cfg_cptr_owned");
            } else {
                cruxBoltPowerZoneCfgs.add(CruxBoltPowerZoneCfg.createWrapperFromOwnedInstance(power_zone_cfg_cptr_owned));
            }
        }

        return cruxBoltPowerZoneCfgs;
    }

    /**
     * Heart-rate zone config handles use the same conversion as the power zone configs above.
     */
    public static List<CruxBoltHeartrateZoneCfg> getCruxBoltHeartrateZoneCfgs(CruxBoltPrefs cruxBoltPrefs) {
        List<CruxBoltHeartrateZoneCfg> cruxBoltHeartrateZoneCfgs = new ArrayList<>();

        for (long heartrate_zone_cfg_cptr_owned : get_crux_bolt_heartrate_zone_cfgs(cruxBoltPrefs.getBorrowedInstance())) {
            if (heartrate_zone_cfg_cptr_owned == 0L) {
                Log.e(TAG, "getCruxBoltHeartrateZoneCfgs no heartrate_zone_cfg_cptr_owned");
            } else {
                cruxBoltHeartrateZoneCfgs.add(CruxBoltHeartrateZoneCfg.createWrapperFromOwnedInstance(heartrate_zone_cfg_cptr_owned));
            }
        }

        return cruxBoltHeartrateZoneCfgs;
    }

    /**
     * Returns the native int[] as is: unlike the handle getters, nothing is filtered or wrapped,
     * so zero entries stay in the result.
     */
    public static int[] getProfileIds(CruxBoltPrefs cruxBoltPrefs) {
        return get_profile_ids(cruxBoltPrefs.getBorrowedInstance());
    }

    /**
     * Same pass-through as getProfileIds, for sensor ids.
     */
    public static int[] getSensorIds(CruxBoltPrefs cruxBoltPrefs) {
        return get_sensor_ids(cruxBoltPrefs.getBorrowedInstance());
    }

    // NATIVE

    private static native byte[]                          encode(long cruxBoltPrefsCptr);
    /**
     * Every native function takes the prefs object's borrowed pointer; the long[] functions return
     * handles that the public getters wrap, and the int[] functions return ids that are passed
     * straight through.
     */
    private static native boolean                         decode(long cruxBoltPrefsCptr, byte[] data);
    private static native long[]                          get_crux_bolt_plans(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_pois(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_routes(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_segments(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_workouts(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_alerts(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_biking_profiles(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_fitness_apps(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_workout_profiles(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_fitness_profiles(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_saved_locations(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_power_zone_cfgs(long cruxBoltPrefsCptr);
    private static native long[]                          get_crux_bolt_heartrate_zone_cfgs(long cruxBoltPrefsCptr);
    private static native int[]                           get_profile_ids(long cruxBoltPrefsCptr);
    private static native int[]                           get_sensor_ids(long cruxBoltPrefsCptr);
}
