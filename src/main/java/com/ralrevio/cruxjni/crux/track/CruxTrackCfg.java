/*
 * Wraps a native track configuration object, held as a long handle, whose settings are addressed
 * by a category number and a type number. Each setting is read or written through static native
 * calls that take the handle explicitly, and instance methods forward the stored handle to them.
 * Numeric values travel as float and text as String, while the _ptr calls pass a pair of longs.
 * String results come back as UTF-8 bytes and are decoded here, with null or failure mapped to "".
 * The nested classes hold the category and type numbers and a name lookup for type numbers.
 */
package com.ralrevio.cruxjni.crux.track;

import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.fit.CruxFitStrings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxTrackCfg implements CruxJniObject {

    /**
     * Native handle, set to 0 once an owned wrapper is destroyed. The instance methods below pass
     * it on without checking, so calling them after destroy hands 0 to the native side.
     */
    private long instance;
    /**
     * Decides whether destroy frees the native object. Borrowed wrappers never do.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return this.instance;
    }

    /**
     * This wrapper's destroy or finalize will free the handle. Wrapping the same handle as owned
     * in two wrappers makes each of them call the native destroy on it.
     */
    public static CruxTrackCfg createWrapperFromOwnedInstance(long instance) {
        CruxTrackCfg object;
        object = new CruxTrackCfg();
        object.instance = instance;
        object.instance_is_owned = true;
        return object;
    }

    /**
     * The borrowed wrapper never frees the handle, so whoever owns it must keep it alive for as
     * long as this wrapper is used.
     */
    public static CruxTrackCfg createWrapperFromBorrowedInstance(long instance) {
        CruxTrackCfg object;
        object = new CruxTrackCfg();
        object.instance = instance;
        object.instance_is_owned = false;
        return object;
    }

    private CruxTrackCfg() {
    }

    public static native void clear_all_app_profile_values(long instance);

    public static native void clear_value(long instance, int category, int type);

    public static native byte[] clone_app_token_with_fallback_as_bytes(long instance, long boundle);

    /**
     * The native bytes are read as UTF-8. A null array or any exception gives "", and the
     * exception is only printed, so an empty result cannot be told apart from a failure.
     */
    public static String clone_app_token_with_fallback(long instance, long boundle) {
        try {
            byte[] bytes = clone_app_token_with_fallback_as_bytes(instance, boundle);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * This and the other clone_* string helpers below decode in the same way, mapping a null
     * result or a failure to "".
     */
    public static native byte[] clone_pending_plan_select_path_as_bytes(long instance);

    public static String clone_pending_plan_select_path(long instance) {
        try {
            byte[] bytes = clone_pending_plan_select_path_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] clone_pending_route_select_path_as_bytes(long instance);

    public static String clone_pending_route_select_path(long instance) {
        try {
            byte[] bytes = clone_pending_route_select_path_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] clone_sensor_manager_folder_path_as_bytes(long instance, String ucid);

    public static String clone_sensor_manager_folder_path(long instance, String ucid) {
        try {
            byte[] bytes = clone_sensor_manager_folder_path_as_bytes(instance, ucid);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a bare long rather than a wrapper, and nothing in this class records who releases
     * what it refers to.
     */
    public static native long clone_value_ptr_v3(long instance, int category, int type);

    public static native byte[] clone_value_str_as_bytes(long instance, int category, int type);

    public static String clone_value_str(long instance, int category, int type) {
        try {
            byte[] bytes = clone_value_str_as_bytes(instance, category, type);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native long create();

    /**
     * The handle from create() is marked owned, so destroy or finalize releases it.
     */
    public static CruxTrackCfg createWrapper() {
        CruxTrackCfg object;
        object = new CruxTrackCfg();
        object.instance = create();
        object.instance_is_owned = true;
        return object;

    }

    public static native void destroy(long instance);

    /**
     * Freeing only a nonzero owned handle and then zeroing it makes a second call, including the
     * one from finalize, a no-op rather than a second free.
     */
    public void destroy() {
        if (this.instance != 0 && this.instance_is_owned) {
            destroy(this.instance);
            this.instance = 0;
        }
    }

    public static native void destroy_ptr(int category, long ptr);

    /**
     * Runs destroy when the garbage collector finalizes the wrapper. An owned handle that was
     * never destroyed explicitly is still freed, but at a time the collector chooses.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.destroy();
    }

    public static native float get_value_num(long instance, int category, int type);

    public static native boolean has_pms_cfg(long instance);

    public static native boolean is_user_male(long instance);

    public static native void set_all_unknown(long instance);

    public static native boolean set_pending_select_plan(long instance, int src,
            String path, long tag);

    public static native boolean set_pending_select_route(long instance, int src,
            String path, long tag, boolean do_launch);

    public static native boolean set_pending_select_route_to_location(long instance, double lat,
            double lng);

    /**
     * Numbers cross as 32-bit float in both directions, so whole numbers above 16777216 (2^24)
     * cannot all be held exactly. For example, an int 16777217 passed here arrives as 16777216.
     */
    public static native void set_value_num(long instance, int category, int type,
            float value);

    /**
     * Java only forwards the two longs, with no range or null check on this side.
     */
    public static native void set_value_ptr(long instance, int category, int type,
            long value, long size);

    public static native void set_value_str(long instance, int category, int type, String value);

    public static native int type_get_category(int type);

    // ---------------------------------------------------------------------------------------------

    public void clearAllAppProfileValues() {
        clear_all_app_profile_values(instance);
    }

    /**
     * The instance methods from here on forward the stored handle unchanged to the static call of
     * the same name. They therefore behave the same for owned and borrowed wrappers.
     */
    public void clearValue(int category, int type) {
        clear_value(instance, category, type);
    }

    /**
     * boundle is forwarded unchanged as a long, and this class never interprets it.
     */
    public String cloneAppTokenWithFallback(long boundle) {
        return clone_app_token_with_fallback(instance, boundle);
    }

    public String clonePendingPlanSelectPath() {
        return clone_pending_plan_select_path(instance);
    }

    public String clonePendingRouteSelectPath() {
        return clone_pending_route_select_path(instance);
    }

    public String cloneSensorManagerFolderPath(String ucid) {
        return clone_sensor_manager_folder_path(instance, ucid);
    }

    public long cloneValuePtrV3(int category, int type) {
        return clone_value_ptr_v3(instance, category, type);
    }

    public String cloneValueStr(int category, int type) {
        return clone_value_str(instance, category, type);
    }

    public float getValueNum(int category, int type) {
        return get_value_num(instance, category, type);
    }

    public boolean hasPmsCfg() {
        return has_pms_cfg(instance);
    }

    public boolean isUserMale() {
        return is_user_male(instance);
    }

    public void setAllUnknown() {
        set_all_unknown(instance);
    }

    public boolean setPendingSelectPlan(int src, String path, long tag) {
        return set_pending_select_plan(instance, src, path, tag);
    }

    public boolean setPendingSelectRoute(int src, String path, long tag, boolean do_launch) {
        return set_pending_select_route(instance, src, path, tag, do_launch);
    }

    public boolean setPendingSelectRouteToLocation(double lat, double lng) {
        return set_pending_select_route_to_location(instance, lat, lng);
    }

    public void setValueNum(int category, int type, float value) {
        set_value_num(instance, category, type, value);
    }

    public void setValuePtr(int category, int type, long value, long size) {
        set_value_ptr(instance, category, type, value, size);
    }

    public void setValueStr(int category, int type, String value) {
        set_value_str(instance, category, type, value);
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * CruxTrackCfgCategory
     */
    public static class CruxTrackCfgCategory {
        /**
         * Category numbers for the category parameters. USER through SENSOR run from 0 to 3, while
         * NONE sits apart at 255.
         */
        public static final int USER = 0;
        public static final int APP_PROFILE = 1;
        public static final int APP_MASTER = 2;
        public static final int SENSOR = 3;
        public static final int NONE = 255;

        /**
         * Source retention drops this marker at compile time. It records which ints are meant, but
         * nothing checks them at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxTrackCfgCategoryEnum {
        }
    }

    /**
     * <pre>
     * CruxTrackCfgType
     *
     * {@link CruxTrackCfgCategory#USER}=0
     * {@link CruxTrackCfgCategory#APP_PROFILE}=1
     * {@link CruxTrackCfgCategory#APP_MASTER}=2
     * {@link CruxTrackCfgCategory#SENSOR}=3
     * {@link CruxTrackCfgCategory#NONE}=255
     * </pre>
     */
    public static class CruxTrackCfgType {
        /**
         * Type numbers are neither declared in numeric order nor contiguous. FTP is 0 and
         * WEIGHT_KG is 1, but nothing is declared for 2 to 9, and RUN_CRITICAL_POWER (71) is
         * listed before HR_MAX_BPM (11).
         */
        public static final int FTP = 0;
        public static final int WEIGHT_KG = 1;
        public static final int RUN_CRITICAL_POWER = 71;
        public static final int HR_MAX_BPM = 11;
        public static final int HR_ZONE_1_CEIL_BPM = 14;
        public static final int HR_ZONE_2_CEIL_BPM = 15;
        public static final int HR_ZONE_3_CEIL_BPM = 16;
        public static final int HR_ZONE_4_CEIL_BPM = 17;
        public static final int GENDER = 55;
        public static final int AGE_YRS = 19;
        public static final int HEIGHT_M = 20;
        public static final int METRIC_SPEED_DISTANCE = 39;
        public static final int FIRST_DAY_OF_WEEK = 50;
        public static final int TIMEZONE_INDEX = 81;
        public static final int USER_CLID = 88;
        public static final int CLOUD_SERVER_TYPE = 89;
        public static final int CALIB_RUN = 37;
        public static final int _247_WEEK_SUMMARY = 52;
        public static final int LOCATION = 57;
        public static final int WAHOO_PRODUCT_TYPE = 21;
        public static final int POOL_LENGTH_M = 24;
        public static final int INCLUDE_ZERO_CADENCE = 25;
        public static final int INCLUDE_ZERO_POWER = 26;
        public static final int FITNESS_APP_ID = 27;
        public static final int UTC_OFFSET_SEC = 30;
        public static final int SW_VERSION_CODE = 33;
        public static final int PMS_SESSION_INDEX = 45;
        public static final int HW_VERSION_CODE = 46;
        public static final int FW_VERSION_CODE = 83;
        public static final int BATTERY_LEVEL = 53;
        public static final int BATTERY_CHARGE_STATE = 87;
        public static final int WORK_REST_AUTO_LAP_ON_INTERVAL = 64;
        public static final int ENABLED_NETWORK_TYPES = 69;
        public static final int MANUFACTURER = 72;
        public static final int WORKOUT_ALLOW_INDOOR_ELEVATIONS = 77;
        public static final int WORKOUT_ALLOW_TEMPERATURES = 78;
        public static final int APP_TOKEN = 28;
        public static final int FIT_FOLDER_PATH = 35;
        public static final int FIT_FOLDER_PATH_247 = 51;
        public static final int SUMMARY_FOLDER_PATH = 36;
        public static final int CONFIG_FOLDER_PATH = 56;
        public static final int SENSOR_MANAGER_FOLDER_PATH = 67;
        public static final int SERIAL_NUMBER_STR = 65;
        public static final int PRODUCT_NAME = 79;
        public static final int TRACK_CALIBRATION = 58;
        public static final int AUTO_LAP_MODE = 10;
        public static final int WORKOUT_TYPE = 22;
        public static final int AUTO_LAP_DISTANCE_M = 31;
        public static final int AUTO_INTERVAL_ENABLED = 43;
        public static final int AUTO_LAP_DURATION_SEC = 32;
        public static final int AUTO_PAUSE_ENABLED = 29;
        public static final int OPTICAL_HR_ENABLED = 59;
        public static final int PLAN_AUTO_LAP_ON_INTERVAL = 62;
        public static final int WORKOUT_NAME = 47;
        public static final int PROFILE_NAME = 90;
        public static final int PMS_CFG = 44;
        public static final int WORK_REST_CFG = 63;
        public static final int RACE_RUNNING_CFG = 68;
        public static final int POWER_ZONES = 73;
        public static final int SPEED_ZONES = 91;
        public static final int BIKING_PROFILE = 84;
        public static final int WHEEL_CIRC_M = 12;
        public static final int CRANK_LENGTH_M = 38;
        public static final int WHEEL_CIRC_AUTO = 13;
        public static final int CTF_OFFSET_HZ = 40;
        public static final int ODOMETER_M = 41;
        public static final int CHARGE_COUNT = 42;
        public static final int SENSOR_LOCATION = 54;
        public static final int CTF_SLOPE_NM_HZ = 61;
        public static final int PREFER_WFTNP_OVER_BTLE = 76;
        public static final int FRONT_BIKE_GEAR_CFG = 48;
        public static final int REAR_BIKE_GEAR_CFG = 49;
        public static final int FEATURE_TRACK_RUN_DDP = 60;
        public static final int FEATURE_EXTERNAL_SENSOR_FEED_DDP_PMS_AT = 70;
        public static final int FEATURE_EXTERNAL_SENSOR_MOVEMENT_ELEV = 74;
        public static final int FEATURE_BAROMETER_DIAGNOSTICS = 75;
        public static final int FEATURE_SENSOR_FWU_CHECKER_V2 = 80;
        public static final int FEATURE_AUTO_PAUSE_PROCESSOR_GRADE = 82;
        public static final int FEATURE_ENABLE_VIRTUAL_SPEED = 86;
        public static final int FEATURE_ENABLE_BOLT_PROCESSORS_ON_RIVAL = 92;
        /**
         * NEXT is one above the largest declared type (92), so it bounds the range. Because of the
         * gaps, however, counting from 0 to NEXT also visits undeclared numbers.
         */
        public static final int NEXT = 93;
        /**
         * Lists every constant above in declaration order, NEXT included. Iterating it visits only
         * declared numbers, in that order rather than ascending.
         */
        public static final int[] VALUES = {
                FTP,
                WEIGHT_KG,
                RUN_CRITICAL_POWER,
                HR_MAX_BPM,
                HR_ZONE_1_CEIL_BPM,
                HR_ZONE_2_CEIL_BPM,
                HR_ZONE_3_CEIL_BPM,
                HR_ZONE_4_CEIL_BPM,
                GENDER,
                AGE_YRS,
                HEIGHT_M,
                METRIC_SPEED_DISTANCE,
                FIRST_DAY_OF_WEEK,
                TIMEZONE_INDEX,
                USER_CLID,
                CLOUD_SERVER_TYPE,
                CALIB_RUN,
                _247_WEEK_SUMMARY,
                LOCATION,
                WAHOO_PRODUCT_TYPE,
                POOL_LENGTH_M,
                INCLUDE_ZERO_CADENCE,
                INCLUDE_ZERO_POWER,
                FITNESS_APP_ID,
                UTC_OFFSET_SEC,
                SW_VERSION_CODE,
                PMS_SESSION_INDEX,
                HW_VERSION_CODE,
                FW_VERSION_CODE,
                BATTERY_LEVEL,
                BATTERY_CHARGE_STATE,
                WORK_REST_AUTO_LAP_ON_INTERVAL,
                ENABLED_NETWORK_TYPES,
                MANUFACTURER,
                WORKOUT_ALLOW_INDOOR_ELEVATIONS,
                WORKOUT_ALLOW_TEMPERATURES,
                APP_TOKEN,
                FIT_FOLDER_PATH,
                FIT_FOLDER_PATH_247,
                SUMMARY_FOLDER_PATH,
                CONFIG_FOLDER_PATH,
                SENSOR_MANAGER_FOLDER_PATH,
                SERIAL_NUMBER_STR,
                PRODUCT_NAME,
                TRACK_CALIBRATION,
                AUTO_LAP_MODE,
                WORKOUT_TYPE,
                AUTO_LAP_DISTANCE_M,
                AUTO_INTERVAL_ENABLED,
                AUTO_LAP_DURATION_SEC,
                AUTO_PAUSE_ENABLED,
                OPTICAL_HR_ENABLED,
                PLAN_AUTO_LAP_ON_INTERVAL,
                WORKOUT_NAME,
                PROFILE_NAME,
                PMS_CFG,
                WORK_REST_CFG,
                RACE_RUNNING_CFG,
                POWER_ZONES,
                SPEED_ZONES,
                BIKING_PROFILE,
                WHEEL_CIRC_M,
                CRANK_LENGTH_M,
                WHEEL_CIRC_AUTO,
                CTF_OFFSET_HZ,
                ODOMETER_M,
                CHARGE_COUNT,
                SENSOR_LOCATION,
                CTF_SLOPE_NM_HZ,
                PREFER_WFTNP_OVER_BTLE,
                FRONT_BIKE_GEAR_CFG,
                REAR_BIKE_GEAR_CFG,
                FEATURE_TRACK_RUN_DDP,
                FEATURE_EXTERNAL_SENSOR_FEED_DDP_PMS_AT,
                FEATURE_EXTERNAL_SENSOR_MOVEMENT_ELEV,
                FEATURE_BAROMETER_DIAGNOSTICS,
                FEATURE_SENSOR_FWU_CHECKER_V2,
                FEATURE_AUTO_PAUSE_PROCESSOR_GRADE,
                FEATURE_ENABLE_VIRTUAL_SPEED,
                FEATURE_ENABLE_BOLT_PROCESSORS_ON_RIVAL,
                NEXT,
        };

        /**
         * Looks the name up in CruxFitStrings and turns a null result into the literal "NULL", so
         * this never returns null. The annotation does not stop undeclared numbers from being
         * passed.
         */
        public static String toString(@CruxTrackCfgTypeEnum int type) {
            String str = CruxFitStrings.get_track_cfg_type(type);
            return str == null ? "NULL" : str;
        }

        /**
         * Like the category marker, it only annotates parameters such as toString's and is
         * discarded by the compiler.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxTrackCfgTypeEnum {
        }
    }

}
