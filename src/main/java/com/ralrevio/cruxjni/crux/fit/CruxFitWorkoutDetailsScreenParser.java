/*
 * Wraps a native workout-file parser, held as a long handle, behind Java methods that each forward
 * that handle and their arguments to a matching native function. createWrapper builds the native
 * object from a file path and stores an optional Callback. parseAll and parseNext forward to
 * native parsing entry points, and the many getters and clone methods read values back through the
 * same handle. Native text arrives as byte arrays that are decoded here as UTF-8, with an empty
 * string returned when there are no bytes or decoding fails. destroy, called directly or from
 * finalize, frees the handle once, and onFitMesgFromCrux relays message notifications to the
 * Callback.
 */
package com.ralrevio.cruxjni.crux.fit;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxFitWorkoutDetailsScreenParser implements CruxJniObject {

    /**
     * Plain int constants rather than an enum, so they pass straight to the int parameter of
     * get_plot; the nested annotation lets lint flag other ints at getPlot call sites.
     */
    public static class CruxFitWorkoutDetailsScreenParserPlotType {
        public static final int HEARTRATE = 0;
        public static final int SPEED = 1;
        public static final int ELEVATION = 2;
        public static final int DISTANCE = 3;
        public static final int POWER = 4;
        public static final int CADENCE = 5;

        /**
         * SOURCE retention drops the annotation at compile time, so it only feeds lint checks and
         * adds no runtime validation; getPlot still forwards any int it is given.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({HEARTRATE, SPEED, ELEVATION, DISTANCE, POWER, CADENCE})
        public @interface CruxFitWorkoutDetailsScreenParserPlotTypeEnum {
        }
    }

    //-----------------------------------------------------------------------------------------
    // CruxJniObject

    @Override
    public long getBorrowedInstance() { return get_borrowed_instance(instance); }

    //-----------------------------------------------------------------------------------------
    // Wrapper

    private long instance;
    /**
     * Set to true by createWrapper, the only factory in this class, so every wrapper here frees
     * its handle in destroy.
     */
    private boolean instance_is_owned;

    /**
     * Private so that instances come only from createWrapper, which fills in the handle and the
     * callback.
     */
    private CruxFitWorkoutDetailsScreenParser() {}

    public static CruxFitWorkoutDetailsScreenParser createWrapper(@NonNull String filePath,
                                                                  @Nullable Callback callback) {

        CruxFitWorkoutDetailsScreenParser java = new CruxFitWorkoutDetailsScreenParser();
        // create is an instance native method, so it runs on the new wrapper object; the callback
        // is assigned only afterwards, so any onFitMesgFromCrux call made during create finds a
        // null callback and is dropped.
        java.instance = java.create(filePath);
        java.instance_is_owned = true;
        java.callback = callback;
        return java;
    }
    
    /**
     * Frees the native object at most once: zeroing instance afterwards makes a second call, such
     * as the one from finalize after an explicit destroy, skip the native free. After destroy,
     * every other method passes 0 as the handle to native code.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback cleanup when the wrapper is garbage collected without an explicit destroy;
     * finalizers run at an unspecified time on another thread, so call destroy directly to release
     * native memory promptly.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    @Nullable
    private native byte[] clone_app_token_as_bytes(long instance);
    @Nullable
    private String clone_app_token(long instance) {
        // Native text is returned as raw bytes and decoded here as UTF-8; a null array becomes an
        // empty string, and any exception from the native call or the decoding is printed and also
        // yields an empty string.
        try {
            byte[] b = clone_app_token_as_bytes(instance);
            return (b == null) ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @Nullable
    public String cloneAppToken() {
        return clone_app_token(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    @Nullable
    private native byte[] clone_device_product_name_as_bytes(long instance, int fit_device);
    @Nullable
    private String clone_device_product_name(long instance, int fit_device) {
        // Same decoding as clone_app_token: null bytes or a thrown exception both give an empty
        // string.
        try {
            byte[] b = clone_device_product_name_as_bytes(instance, fit_device);
            return (b == null) ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * fit_device is passed through unchecked to select the device on the native side; the result
     * is decoded as in clone_app_token.
     */
    @Nullable
    public String cloneDeviceProductName(int fit_device) {
        return clone_device_product_name(instance, fit_device);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    @Nullable
    private native byte[] clone_workout_name_as_bytes(long instance);
    @Nullable
    private String clone_workout_name(long instance) {
        // Same null-to-empty and exception-to-empty handling as the other clone helpers.
        try {
            byte[] b = clone_workout_name_as_bytes(instance);
            return (b == null) ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @Nullable
    public String cloneWorkoutName() {
        return clone_workout_name(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_battery_charge(long instance, int battery, boolean percent);
    /**
     * Both arguments go to native code unchecked, and the int result is returned as is, with no
     * range check or error mapping in Java.
     */
    public int getBatteryCharge(int battery, boolean percent) {
        return get_battery_charge(instance, battery, percent);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_ftp(long instance);
    public int getFtp() {
        return get_ftp(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_gear_change_count(long instance, boolean front);
    public int getGearChangeCount(boolean front) {
        return get_gear_change_count(instance, front);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_hr_zone_ceiling_bpm(long instance, int index);
    public int getHrZoneCeilingBpm(int index) {
        return get_hr_zone_ceiling_bpm(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_hr_zone_ceilings_len(long instance);
    public int getHrZoneCeilingsLen() {
        return get_hr_zone_ceilings_len(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_lap(long instance, int index);
    /**
     * The long result is handed back unchanged; nothing in this class wraps it or tracks its
     * lifetime, and the other long-returning getters such as getSession, getPeriod and getPlot
     * follow the same pattern.
     */
    public long getLap(int index) {
        return get_lap(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_lap_count(long instance);
    /**
     * Java passes indices to getLap and the other indexed getters without checking them against
     * counts such as this one.
     */
    public int getLapCount() {
        return get_lap_count(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_length(long instance, int index);
    public long getLength(int index) {
        return get_length(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_length_count(long instance);
    public int getLengthCount() {
        return get_length_count(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_out_of_order_fit_mesg_count(long instance);
    public int getOutOfOrderFitMesgCount() {
        return get_out_of_order_fit_mesg_count(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_period(long instance, int start_time, int end_time);
    /**
     * start_time and end_time are plain ints forwarded as given; no ordering between them is
     * enforced here.
     */
    public long getPeriod(int start_time, int end_time) {
        return get_period(instance, start_time, end_time);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_plot(long instance, int type);
    /**
     * The annotation constrains callers only at lint time; the int itself reaches get_plot without
     * validation.
     */
    public long getPlot(@CruxFitWorkoutDetailsScreenParserPlotType.CruxFitWorkoutDetailsScreenParserPlotTypeEnum int type) {
        return get_plot(instance, type);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native float get_pool_length_m(long instance);
    public float getPoolLengthM() {
        return get_pool_length_m(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_pool_length_type(long instance);
    public int getPoolLengthType() {
        return get_pool_length_type(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_pwr_zone_ceiling_watts(long instance, int index);
    public int getPwrZoneCeilingWatts(int index) {
        return get_pwr_zone_ceiling_watts(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_pwr_zone_ceilings_len(long instance);
    public int getPwrZoneCeilingsLen() {
        return get_pwr_zone_ceilings_len(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_serial_number(long instance, int fit_device);
    public long getSerialNumber(int fit_device) {
        return get_serial_number(instance, fit_device);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_session(long instance, int index);
    public long getSession(int index) {
        return get_session(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_session_breadcrumb(long instance, int index);
    public long getSessionBreadcrumb(int index) {
        return get_session_breadcrumb(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_session_count(long instance);
    public int getSessionCount() {
        return get_session_count(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_spd_zone_ceiling_mps(long instance, int index);
    public int getSpdZoneCeilingMps(int index) {
        return get_spd_zone_ceiling_mps(instance, index);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_spd_zone_ceilings_len(long instance);
    public int getSpdZoneCeilingsLen() {
        return get_spd_zone_ceilings_len(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_sw_version(long instance, int fit_device);
    public int getSwVersion(int fit_device) {
        return get_sw_version(instance, fit_device);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native float get_track_cfg_num_def(long instance, int num, float def);
    /**
     * def is only passed through with num; Java neither checks num nor applies def itself.
     */
    public float getTrackCfgNumDef(int num, float def) {
        return get_track_cfg_num_def(instance, num, def);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int get_utc_offset_sec(long instance);
    public int getUtcOffsetSec() {
        return get_utc_offset_sec(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_workout(long instance);
    public long getWorkout() {
        return get_workout(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long get_workout_num(long instance);
    public long getWorkoutNum() {
        return get_workout_num(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native boolean is_fit_crc_valid(long instance);
    public boolean isFitCrcValid() {
        return is_fit_crc_valid(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int parse_all(long instance);
    /**
     * parseAll and parseNext both return the native int status unchanged, leaving its
     * interpretation to the caller.
     */
    public int parseAll() {
        return parse_all(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native int parse_next(long instance);
    public int parseNext() {
        return parse_next(instance);
    }

    //-----------------------------------------------------------------------------------------
    // Native Methods

    private native long create(@NonNull String filePath);
    /**
     * Overload of the public no-argument destroy; only that method calls it, and only for an
     * owned, nonzero handle.
     */
    private native void destroy(long instance);
    /**
     * Backs getBorrowedInstance, so the value callers receive comes from this native call rather
     * than being the stored field read directly.
     */
    private native long get_borrowed_instance(long instance);

    //-----------------------------------------------------------------------------------------
    // Native Callbacks

    public interface Callback {
        /**
         * @param mesg_num FIT mesg num
         * @param position Start position of actual FIT mesg
         * @param length Length of the actual FIT mesg
         */
        default void onFitMesgFromCrux(int mesg_num, long position, long length) {
        }
    }

    /**
     * Set only by createWrapper; it may be null, in which case notifications are ignored.
     */
    private Callback callback;

    /**
     * Reads the field into a local once, so the null check and the call use the same reference;
     * with no callback the notification is silently dropped.
     */
    public final void onFitMesgFromCrux(int mesg_num, long position, long length) {
        Callback callback = this.callback;
        if (callback != null) callback.onFitMesgFromCrux(mesg_num, position, length);
    }
}
