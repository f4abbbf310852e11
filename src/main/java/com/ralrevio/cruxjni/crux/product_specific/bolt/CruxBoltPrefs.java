/*
 * Wraps a native preferences store behind a long handle and forwards each Java call to a static
 * native method, passing the handle first and returning native results unchanged. Entries of
 * several kinds are cloned, put, registered or removed by string id, workout type or table id, and
 * several void queries hand a caller-supplied native list handle to native code. Ownership follows
 * the owned and borrowed rules of the factories: only owned, non-zero handles are freed, by
 * destroy or finalize. Native code reports changes through onEventFromCrux, which relays them to
 * an optional Callback.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"UnusedDeclaration", "squid:S1172", "squid:S00100", "squid:S1118"})
public class CruxBoltPrefs implements CruxJniObject {
    
    // Codes for the eventType argument of onEventFromCrux; the values run from 0 to 20 with no
    // gaps.
    public static class CruxBoltPrefsEventType {

        public static final int USER_REGISTERED = 0;
        public static final int APP_PROFILE_REGISTERED = 1;
        public static final int APP_PROFILE_REMOVED = 2;
        public static final int SENSOR_REGISTERED = 3;
        public static final int USER_CFG_CHANGED = 4;
        public static final int APP_CFG_CHANGED = 5;
        public static final int SENSOR_CFG_CHANGED = 6;
        public static final int LOAD_FAILED = 7;

        public static final int PLAN_CHANGED = 8;
        public static final int POWER_ZONE_CFG_CHANGED = 9;
        public static final int ROUTE_CHANGED = 10;
        public static final int BIKING_PROFILE_CHANGED = 11;
        public static final int POI_CHANGED = 12;
        public static final int FITNESS_APP_CHANGED = 13;
        public static final int WORKOUT_PROFILE_CHANGED = 14;
        public static final int HEARTRATE_ZONE_CFG_CHANGED = 15;
        public static final int SEGMENT_CHANGED = 16;
        public static final int WORKOUT_CHANGED = 17;
        public static final int ALERT_CHANGED = 18;
        public static final int FITNESS_PROFILE_CHANGED = 19;
        public static final int SAVED_LOCATION_CHANGED = 20;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPrefsEventTypeEnum {}
    }
    // Codes for the subtype argument of onEventFromCrux, as its annotation marks.
    public static class CruxBoltPrefsPutResult {
        
        /** Operation changed the prefs */
        public static final int CHANGED = 0;
        
        /** Operation did not change the prefs */
        public static final int NOT_CHANGED = 1;
        
        /** Operation failed */
        public static final int FAILED = 2;

        /**
         * Source-only marker; like the event-type marker it is removed at compile time and
         * restricts no values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPrefsPutResultEnum {}
    }

    // Its only method has a default body, so the interface has no abstract method and cannot be
    // implemented by a lambda; implement it with a class and override the method to react.
    public interface Callback {
        default void onEventFromCrux(@CruxBoltPrefsEventType.CruxBoltPrefsEventTypeEnum int eventType, @CruxBoltPrefsPutResult.CruxBoltPrefsPutResultEnum  int subtype, long id) {}
    }
    
    // Null until setCallback is called; while null, events from native code are dropped.
    private Callback callback;

    // Replaces any previous listener; passing null stops delivery.
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    // Native handle of the preferences store; 0 once an owned wrapper has been destroyed.
    private long instance;
    // Controls whether destroy frees the handle; only createWrapperFromBorrowedInstance sets it to
    // false.
    private boolean instance_is_owned;
    // Hands out the handle without changing ownership.
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    // This wrapper takes over freeing the handle, so it must not be freed elsewhere or adopted by
    // a second owned wrapper.
    public static CruxBoltPrefs createWrapperFromOwnedInstance(long owned_instance) {
        CruxBoltPrefs wrapper = new CruxBoltPrefs();
        wrapper.instance = owned_instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }
    // This wrapper never frees the handle, so its owner must outlive every use of the wrapper.
    public  static CruxBoltPrefs createWrapperFromBorrowedInstance(long other_instance) {
        CruxBoltPrefs wrapper = new CruxBoltPrefs();
        wrapper.instance = other_instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }
    private CruxBoltPrefs() {}
    
    /** @return a wrapper around a new instance */
    public static CruxBoltPrefs createWrapper() {
        CruxBoltPrefs  wrapper = new CruxBoltPrefs ();
        // create takes no arguments; the new handle is owned by this wrapper.
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    //---------------------------------------------------------------------------------
    // LifeCycle

    public void destroy() {
        // Frees only an owned, non-zero handle and zeroes it, so repeated calls and the later
        // finalize do nothing.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0L;
        }
    }

    // Catches wrappers that were never destroyed explicitly by running the same guarded destroy.
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }
    
    //---------------------------------------------------------------------------------
    // Implementation

    public int addPmsCfgFromType(int workoutType) {
        return add_pms_cfg_from_type(
            instance,
            workoutType
        );
    }
    public void checkFallbackCurrentProfile() {
        check_fallback_current_profile(
            instance
        );
    }
    
    public void clearTrackCalibs() {
        clear_track_calibs(
            instance
        );
    }
    
    // Clone methods return a raw handle from native code, not a wrapper; this store's handle is
    // unchanged.
    public long cloneAppProfile(int type) {
        return clone_app_profile(
            instance,
            type
        );
    }
    
    // Looks up by string id; the String is passed to native code as is.
    public long cloneBikingProfile(String profileId) {
        return clone_biking_profile(
            instance,
            profileId
        );
    }
    
    
    // Selects by workout type instead of id, in the same way as clonePowerZoneCfgForWorkoutType.
    public long cloneBikingProfileForWorkoutType(int workoutType) {
        return clone_biking_profile_for_workout_type(
            instance,
            workoutType
        );
    }
    
    
    public long clonePlan(String planId) {
        return clone_plan(
            instance,
            planId
        );
    }
    
    public long clonePoi(String poiId) {
        return clone_poi(
            instance,
            poiId
        );
    }
    
    public long clonePowerZoneCfg(String cfgId) {
        return clone_power_zone_cfg(
            instance,
            cfgId
        );
    }
    
    
    public long clonePowerZoneCfgForWorkoutType(int workoutType) {
        return clone_power_zone_cfg_for_workout_type(
            instance,
            workoutType
        );
    }
    
    
    public long cloneRoute(String profileId) {
        return clone_route(
            instance,
            profileId
        );
    }
    
    public long cloneSegment(String profileId) {
        return clone_segment(
            instance,
            profileId
        );
    }
    
    // Takes a table id as well as a row id, so one method covers rows from different tables,
    // matching putTableRow and getTableRowsUpdatedSince.
    public long cloneTableRow(int tableId, String rowId) {
        return clone_table_row(
            instance,
            tableId,
            rowId
        );
    }
    
    // Both the array and a separate length are forwarded; the length is not checked against
    // encoded.length in Java.
    public boolean decode(byte[] encoded, int encodedLen) {
        return decode(
            instance,
            encoded,
            encodedLen
        );
    }
    
    // Writes the store into a native encoder handle and returns the native success flag.
    public boolean encodeBackup(long encoder) {
        return encode_backup(
            instance,
            encoder
        );
    }
    
    public long getAppPrefs(int type) {
        return get_app_prefs(
            instance,
            type
        );
    }
    
    
    // Returns nothing to Java: the caller supplies a native list handle as the last argument, the
    // pattern shared by the other void query methods below.
    public void getBikingProfilesUpdatedSince(long absTimeS, long list) {
        get_biking_profiles_updated_since(
            instance,
            absTimeS,
            list
        );
    }
    
    
    public long getCloudUserId() {
        return get_cloud_user_id(
            instance);
    }
    
    
    public long getCurrentAppPrefs() {
        return get_current_app_prefs(
            instance
        );
    }
    
    
    public int getCurrentWorkoutType() {
        return get_current_workout_type(
            instance
        );
    }
    
    
    public void getPlansUpdatedSince(long timeSLong, long list) {
        get_plans_updated_since(
            instance,
            timeSLong,
            list
        );
    }
    
    
    public void getPlansWithWorkoutTypeGroup(int group, long list) {
        get_plans_with_workout_type_group(
            instance,
            group,
            list
        );
    }
    
    
    // Both bounds pass through as given, with no check in Java that startSLong is not after
    // timeSLong.
    public void getPlansWithWorkoutTypeScheduledBetween(int workoutType, long startSLong, long timeSLong, long list) {
        get_plans_with_workout_type_scheduled_between(
            instance,
            workoutType,
            startSLong,
            timeSLong,
            list
        );
    }
    
    
    // The current time and the UTC offset in seconds are separate arguments and the JVM default
    // time zone is never consulted, so the caller must pass the offset for the day it means.
    public void getPlansWithWorkoutTypeScheduledToday(int workoutType, long nowSLong, int utcOffsetSecs, long list) {
        get_plans_with_workout_type_scheduled_today(
            instance,
            workoutType,
            nowSLong,
            utcOffsetSecs,
            list
        );
    }
    
    
    public int getPmsSessionIndex() {
        return get_pms_session_index(
            instance
        );
    }
    
    public void getPoiUpdatedSince(long updatedSinceSLong, long list) {
        get_poi_updated_since(
            instance,
            updatedSinceSLong,
            list
        );
    }
    
    
    public void getPowerZoneCfgsUpdatedSince(long updatedSinceSLong, long list) {
        get_power_zone_cfgs_updated_since(
            instance,
            updatedSinceSLong,
            list
        );
    }
    
    
    public void getProfileIds(long list) {
        get_profile_ids(
            instance,
            list
        );
    }
    
    // The request id lives only in the native store; the wrapper keeps no copy, and setReqId
    // writes the same value.
    public int getReqId() {
        return get_req_id(
            instance
        );
    }
    
    public void getRoutesUpdatedSince(long updatedSinceSLong, long list) {
        get_routes_updated_since(
            instance,
            updatedSinceSLong,
            list
        );
    }
    
    
    public long getSelectedAppPrefs() {
        return get_selected_app_prefs(
            instance
        );
    }
    
    
    public void getSensorIds(long list) {
        get_sensor_ids(
            instance,
            list
        );
    }
    
    
    public long getSensorPrefs(int type) {
        return get_sensor_prefs(
            instance,
            type
        );
    }
    
    
    public void getTableRowsUpdatedSince(int id, long timeSLong, long list) {
        get_table_rows_updated_since(
            instance,
            id,
            timeSLong,
            list
        );
    }
    
    
    public void getTrackCalibs(long list) {
        get_track_calibs(
            instance,
            list
        );
    }
    
    
    public long getUserPrefs() {
        return get_user_prefs(
            instance
        );
    }
    
    
    public void hardDeletePlans() {
        hard_delete_plans(
            instance
        );
    }
    
    
    // Reads the store from fsetPath and returns the native success flag; save is the writing
    // counterpart.
    public boolean load(String fsetPath) {
        return load(
            instance,
            fsetPath
        );
    }
    
    
    public int nextProfileId(boolean isApp) {
        return next_profile_id(
            instance,
            isApp
        );
    }
    
    // Put methods return the native int result unchanged, unlike putTrackCalib, which returns a
    // boolean.
    public int putBikingProfile(long profile) {
        return put_biking_profile(
            instance,
            profile
        );
    }
    
    public int putPlan(long plan) {
        return put_plan(
            instance,
            plan
        );
    }
    
    public int putPoi(long poi) {
        return put_poi(
            instance,
            poi
        );
    }
    
    public int putPowerZoneCfg(long cfg) {
        return put_power_zone_cfg(
            instance,
            cfg
        );
    }
    
    
    public int putRoute(long route) {
        return put_route(
            instance,
            route
        );
    }
    
    
    public int putTableRow(int tableId, long tableRow) {
        return put_table_row(
            instance,
            tableId,
            tableRow
        );
    }
    
    // Same as putTableRow plus a force flag, forwarded to put_table_row_v2.
    @SuppressWarnings("unused")
    public int putTableRowV2(int tableId, long tableRow, boolean force) {
        return put_table_row_v2(
            instance,
            tableId,
            tableRow,
            force
        );
    }
    

    public boolean putTrackCalib(long calib) {
        return put_track_calib(
            instance,
            calib
        );
    }
    
    
    // Returns a raw handle from register_app_prefs; the wrapper records nothing about it.
    public long registerAppPrefs(int type) {
        return register_app_prefs(
            instance,
            type
        );
    }

    
    public long registerAppProfile(int type) {
        return register_app_profile(
            instance,
            type
        );
    }
        
    public void registerAppProfileTransition() {
        register_app_profile_transition(
            instance
        );
    }
    
    public long registerAppProfileWithWorkoutType(int type) {
        return register_app_profile_with_workout_type(
            instance,
            type
        );
    }
    
    public long registerSensorPrefs(int type) {
        return register_sensor_prefs(
            instance,
            type
        );
    }
    
    public long registerUserPrefs() {
        return register_user_prefs(
            instance
        );
    }
    
    // Returns the native success flag; removeAppProfile does the same for profiles of the given
    // type.
    public boolean removeAppPrefs(int type) {
        return remove_app_prefs(
            instance,
            type
        );
    }
    
    public boolean removeAppProfile(int type) {
        return remove_app_profile(
            instance,
            type
        );
    }
    
    // Writes the store to fsetPath and returns the native success flag.
    public boolean save(String fsetPath) {
        return save(
            instance,
            fsetPath
        );
    }
    
    
    public boolean selectAppProfile(int type) {
        return select_app_profile(
            instance,
            type
        );
    }
    
    // Returns the native result for the new index, while getPmsSessionIndex reads the current one.
    public boolean setPmsSessionIndex(int index) {
        return set_pms_session_index(
            instance,
            index
        );
    }
    
    public void setReqId(int reqId) {
        set_req_id(
            instance,
            reqId
        );
    }
    
    public void updateCachedProfiles() {
        update_cached_profiles(
            instance
        );
    }
    
    //---------------------------------------------------------------------------------
    // Callback from Jni
    
    public final void onEventFromCrux(int eventType, int subtype, long id) {
        // Events that arrive before any listener is set, or after it is cleared, are dropped here;
        // the three values are passed on unchanged.
        if (callback != null) {
            callback.onEventFromCrux(eventType, subtype, id);
        }
    }
    
    //---------------------------------------------------------------------------------
    // Overrides
    
    @Override
    public String toString() {
        // Delegates formatting to CruxToString with the raw handle, which is 0 after an owned
        // wrapper is destroyed.
        return CruxToString.cruxBoltPrefs(instance);
    }
    
    //---------------------------------------------------------------------------------
    // JNI Abstraction
    
    public static native long create();
    // Frees a handle with no checks of its own; the instance destroy adds the ownership and zero
    // checks and clears the field.
    public static native void destroy(long instance);
    
    // The natives below take the store handle first; the instance methods above fill it from the
    // wrapper's field.
    public static native int add_pms_cfg_from_type(long instance, int workoutType);
    public static native void check_fallback_current_profile(long instance);
    public static native void clear_track_calibs(long instance);
    public static native long clone_app_profile(long instance, int type);
    public static native long clone_biking_profile(long instance, String profileId);
    public static native long clone_biking_profile_for_workout_type(long instance, int workoutType);
    public static native long clone_plan(long instance, String planId);
    public static native long clone_poi(long instance, String poiId);
    public static native long clone_power_zone_cfg(long instance, String cfgId);
    public static native long clone_power_zone_cfg_for_workout_type(long instance, int workoutType);
    public static native long clone_route(long instance, String profileId);
    public static native long clone_segment(long instance, String profileId);
    public static native long clone_table_row(long instance, int tableId, String rowId);
    // Takes a Java byte array and an explicit length rather than a native decoder handle.
    public static native boolean decode(long instance, byte[] encoded, int encodedLen);
    public static native boolean encode_backup(long instance, long encoder);
    public static native long get_app_prefs(long instance, int type);
    public static native void get_biking_profiles_updated_since(long instance, long absTimeS, long list);
    public static native long get_cloud_user_id(long instance);
    public static native long get_current_app_prefs(long instance);
    public static native int get_current_workout_type(long instance);
    public static native void get_plans_updated_since(long instance, long timeSLong, long list);
    public static native void get_plans_with_workout_type_group(long instance, int group, long list);
    public static native void get_plans_with_workout_type_scheduled_between(long instance, int workoutType, long startSLong, long timeSLong, long list);
    public static native void get_plans_with_workout_type_scheduled_today(long instance, int workoutType, long nowSLong, int utcOffsetSecs, long list);
    public static native int get_pms_session_index(long instance);
    public static native void get_poi_updated_since(long instance, long updatedSinceSLong, long list);
    public static native void get_power_zone_cfgs_updated_since(long instance, long updatedSinceSLong, long list);
    public static native void get_profile_ids(long instance, long list);
    public static native int get_req_id(long instance);
    public static native void get_routes_updated_since(long instance, long updatedSinceSLong, long list);
    public static native long get_selected_app_prefs(long instance);
    public static native void get_sensor_ids(long instance, long list);
    public static native long get_sensor_prefs(long instance, int type);
    public static native void get_table_rows_updated_since(long instance, int id, long timeSLong, long list);
    public static native void get_track_calibs(long instance, long list);
    public static native long get_user_prefs(long instance);
    public static native void hard_delete_plans(long instance);
    public static native boolean load(long instance, String fsetPath);
    public static native int next_profile_id(long instance, boolean isApp);
    public static native int put_biking_profile(long instance, long profile);
    public static native int put_plan(long instance, long plan);
    public static native int put_poi(long instance, long poi);
    public static native int put_power_zone_cfg(long instance, long cfg);
    public static native int put_route(long instance, long route);
    public static native int put_table_row(long instance, int tableId, long tableRow);
    public static native int put_table_row_v2(long instance, int tableId, long tableRow, boolean force);
    public static native boolean put_track_calib(long instance, long calib);
    public static native long register_app_prefs(long instance, int type);
    public static native long register_app_profile(long instance, int type);
    public static native void register_app_profile_transition(long instance);
    public static native long register_app_profile_with_workout_type(long instance, int type);
    public static native long register_sensor_prefs(long instance, int type);
    public static native long register_user_prefs(long instance);
    public static native boolean remove_app_prefs(long instance, int type);
    public static native boolean remove_app_profile(long instance, int type);
    public static native boolean save(long instance, String fsetPath);
    public static native boolean select_app_profile(long instance, int type);
    public static native boolean set_pms_session_index(long instance, int index);
    public static native void set_req_id(long instance, int reqId);
    public static native void update_cached_profiles(long instance);
	
}
