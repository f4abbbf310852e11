/*
 * Wraps a native converter object that is held only as a long handle, and forwards every operation
 * to a static native method that takes that handle plus an output path. A wrapper comes from one
 * of three factories: createWrapper makes a new native object from a FIT path and owns it, and the
 * other two wrap an existing handle as owned or borrowed. The ownership flag decides whether
 * destroy, or the finalizer as a late backstop, frees the native object. After an owned handle is
 * freed the field is reset to 0, so releasing twice does nothing further.
 */
package com.ralrevio.cruxjni.crux.fit;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxFitConverter implements CruxJniObject {
    //--------------------------------------------------------------
    // Member Variables
    //--------------------------------------------------------------

    private long instance = 0;
    /**
     * Decides whether this wrapper frees the native object; a borrowed wrapper leaves freeing to
     * whoever owns the handle. Every factory sets it explicitly.
     */
    private boolean instance_is_owned;

    //--------------------------------------------------------------
    // Method - Construction
    //--------------------------------------------------------------

    public long getBorrowedInstance() {
        // Hands out the raw handle without transferring ownership, so the value stops being usable
        // once this wrapper destroys an owned instance.
        return instance;
    }

    /**
     * The wrapper takes over the handle: destroy or finalization will free it, so the caller must
     * not free it elsewhere.
     */
    public static CruxFitConverter createWrapperFromOwnedInstance(long instance) {
        CruxFitConverter wrapped = new CruxFitConverter();
        wrapped.instance = instance;
        wrapped.instance_is_owned = true;
        return wrapped;
    }

    /**
     * Without ownership destroy does nothing, so the native object must stay alive for as long as
     * this wrapper is used.
     */
    public static CruxFitConverter createWrapperFromBorrowedInstance(long instance) {
        CruxFitConverter wrapped = new CruxFitConverter();
        wrapped.instance = instance;
        wrapped.instance_is_owned = false;
        return wrapped;
    }

    /**
     * Private so objects come only from the factories, which set both fields before returning.
     */
    private CruxFitConverter() {
    }

    /**
     * The handle returned by native create is stored as owned without a check; if it is 0, destroy
     * later skips the free because of its non-zero test.
     */
    public static CruxFitConverter createWrapper(String fit_path) {
        CruxFitConverter wrapped = new CruxFitConverter();
        wrapped.instance = create(fit_path);
        wrapped.instance_is_owned = true;
        return wrapped;
    }

    public void destroy() {
        // Both conditions are required: a zero handle has nothing to free, and a borrowed one
        // belongs to someone else. Zeroing afterwards makes a later call a no-op, for example an
        // explicit destroy followed by the finalizer.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Runs only when the garbage collector gets to this object, at an unpredictable time, so
     * calling destroy explicitly frees native memory sooner.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //--------------------------------------------------------------
    // Method - Building
    //--------------------------------------------------------------

    public void setLowAccuracy() {
        // Forwards the current handle to native code; no Java-side state records that it was
        // called.
        set_low_accuracy(instance);
    }

    /**
     * Every write method follows this pattern: it passes the handle and a destination path and
     * returns nothing, so failures are not reported through a return value. The field is forwarded
     * as it stands, so these must be called while the handle is still live.
     */
    public void writeCsv(String csv_path) {
        write_csv(instance, csv_path);
    }

    public void writeCsvAntMesgs(String csv_path) {
        write_csv_ant_mesgs(instance, csv_path);
    }

    public void writeCsvCoursePoints(String csv_path) {
        write_csv_course_points(instance, csv_path);
    }

    public void writeCsvDeviceInfos(String csv_path) {
        write_csv_device_infos(instance, csv_path);
    }

    public void writeCsvEvents(String csv_path) {
        write_csv_events(instance, csv_path);
    }

    public void writeCsvLaps(String csv_path) {
        write_csv_laps(instance, csv_path);
    }

    public void writeCsvLengths(String csv_path) {
        write_csv_lengths(instance, csv_path);
    }

    public void writeCsvRecords(String csv_path) {
        write_csv_records(instance, csv_path);
    }

    public void writeCsvSegmentLaps(String csv_path) {
        write_csv_segment_laps(instance, csv_path);
    }

    public void writeCsvSessions(String csv_path) {
        write_csv_sessions(instance, csv_path);
    }

    public void writeCsvWahooPedalMonitor(String csv_path) {
        write_csv_wahoo_pedal_monitor(instance, csv_path);
    }

    public void writeCsvWahooCustomNums(String csv_path) {
        write_csv_wahoo_custom_nums(instance, csv_path);
    }

    public void writeCsvSrmBikeProfiles(String csv_path) {
        write_csv_srm_bike_profiles(instance, csv_path);
    }

    public void writeCsvWorkoutSteps(String csv_path) {
        write_csv_workout_steps(instance, csv_path);
    }

    public void writeCsvWahooClms(String csv_path) {
        write_csv_wahoo_clms(instance, csv_path);
    }

    public void writeCsvWahooSegmentLeaderboardEntries(String csv_path) {
        write_csv_wahoo_segment_leaderboard_entries(instance, csv_path);
    }

    public void writeJson(String json_path) {
        write_json(instance, json_path);
    }

    public void writeWahooCloudWorkoutSummaryJson(String json_path) {
        write_wahoo_cloud_workout_summary_json(instance, json_path);
    }

    public void writeWahooCloudWorkoutJson(String json_path) {
        write_wahoo_cloud_workout_json(instance, json_path);
    }

    //--------------------------------------------------------------
    // Method - JNI
    //--------------------------------------------------------------

    public static native long create(String fit_path);
    /**
     * Being public and static, this can be called with any handle directly, outside the ownership
     * check in the instance destroy().
     */
    public static native void destroy(long instance);
    public static native void set_low_accuracy(long instance);
    public static native void write_csv(long instance, String csv_path);
    public static native void write_csv_ant_mesgs(long instance, String csv_path);
    public static native void write_csv_course_points(long instance, String csv_path);
    public static native void write_csv_device_infos(long instance, String csv_path);
    public static native void write_csv_events(long instance, String csv_path);
    public static native void write_csv_laps(long instance, String csv_path);
    public static native void write_csv_lengths(long instance, String csv_path);
    public static native void write_csv_records(long instance, String csv_path);
    public static native void write_csv_segment_laps(long instance, String csv_path);
    public static native void write_csv_sessions(long instance, String csv_path);
    public static native void write_csv_wahoo_pedal_monitor(long instance, String csv_path);
    public static native void write_csv_wahoo_custom_nums(long instance, String csv_path);
    public static native void write_csv_srm_bike_profiles(long instance, String csv_path);
    public static native void write_csv_workout_steps(long instance, String csv_path);
    public static native void write_csv_wahoo_clms(long instance, String csv_path);
    public static native void write_csv_wahoo_segment_leaderboard_entries(long instance, String csv_path);
    public static native void write_json(long instance, String json_path);
    public static native void write_wahoo_cloud_workout_summary_json(long instance, String json_path);
    public static native void write_wahoo_cloud_workout_json(long instance, String json_path);
}
