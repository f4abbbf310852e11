package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Workout or alert profile.
 * <p>
 * See supported value types in CruxBoltWorkoutProfileValueType.
 */
public class CruxBoltWorkoutProfile implements CruxJniObject {
    /**
     * Allocates a new native profile and returns its raw handle. Nothing frees this handle unless
     * it is passed to destroy(long) or wrapped with createWrapperFromOwnedInstance.
     */
    public static native long create();

    /**
     * Returns the raw handle and keeps ownership. The handle is only usable while this wrapper is
     * reachable and not destroyed, and the receiver must not free it. After destroy() on an owned
     * wrapper this returns 0.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Create a wrapper that owns the provided instance
     *
     * @param instance native instance
     * @return wrapper
     */
    public static CruxBoltWorkoutProfile createWrapperFromOwnedInstance(long instance) {
        // The wrapper takes over freeing: destroy() or finalize() will release this handle. Do not
        // free it elsewhere or wrap it as owned a second time, or it is released twice.
        CruxBoltWorkoutProfile wrapper = new CruxBoltWorkoutProfile();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Create a wrapper that borrows the provided instance
     *
     * @param instance native instance
     * @return wrapper
     */
    public static CruxBoltWorkoutProfile createWrapperFromBorrowedInstance(long instance) {
        // A borrowed wrapper never frees the handle. Its real owner must keep it alive for as long
        // as this wrapper is in use.
        CruxBoltWorkoutProfile wrapper = new CruxBoltWorkoutProfile();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Native handle. 0 means there is none, or an owned handle was already released by destroy().
     */
    private long instance;
    /**
     * Only owned wrappers release native memory in destroy().
     */
    private boolean instance_is_owned;

    /**
     * Private, so every wrapper comes from a factory that sets the handle and its ownership
     * together.
     */
    private CruxBoltWorkoutProfile() {
    }

    public static CruxBoltWorkoutProfile createWrapper() {
        CruxBoltWorkoutProfile wrapper = new CruxBoltWorkoutProfile();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The wrapper owns the profile built from the decoder's data. If native creation yields 0,
     * destroy() simply does nothing.
     */
    public static CruxBoltWorkoutProfile createWrapperFromDecoder(long decoder) {
        CruxBoltWorkoutProfile wrapper = new CruxBoltWorkoutProfile();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * path is a JSON file read by native code. The result is owned like the other factories.
     */
    public static CruxBoltWorkoutProfile createWrapperFromJson(java.lang.String path) {
        CruxBoltWorkoutProfile wrapper = new CruxBoltWorkoutProfile();
        wrapper.instance = create_from_json(path);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Safe to call repeatedly: the handle is zeroed after the first release, so a later call or
     * finalize() does not free it twice. Borrowed wrappers keep their handle and free nothing.
     * After release, the other methods still pass 0 to native code.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback for owned wrappers that were never destroyed. It runs on the finalizer thread at an
     * unspecified time, so call destroy() for timely release.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Returns a separate native handle that this wrapper never frees. Wrap it with
     * createWrapperFromOwnedInstance or pass it to destroy(long).
     */
    public long clone_() {
        return clone(instance);
    }

    /**
     * Never null. Missing bytes or a decoding failure give "".
     */
    public java.lang.String cloneJson() {
        return clone_json(instance);
    }

    /**
     * Decodes into this existing profile. The native result reports success.
     */
    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    /**
     * Unlike decode, this gives no result. getEncodeLen is the separate size query.
     */
    public void encode(long encoder) {
        encode(instance, encoder);
    }

    /**
     * valueType is a CruxBoltWorkoutProfileValueType. Pick the getter whose kind
     * get_value_data_type reports for it, here BOOL.
     */
    public boolean getBool(int valueType) {
        return get_bool(instance, valueType);
    }

    public long getCloudUserId() {
        return get_cloud_user_id(instance);
    }

    public long getCrc() {
        return get_crc(instance);
    }

    public long getDisplayCfg() {
        return get_display_cfg(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public float getFloat(int valueType) {
        return get_float(instance, valueType);
    }

    public java.lang.String getString(int valueType) {
        return get_string(instance, valueType);
    }

    public java.lang.String getToken() {
        return get_token(instance);
    }

    /**
     * Returned as long because Java int is signed. A uint32 reaches 4294967295, which only fits
     * the wider type. setUint32 takes a long for the same reason.
     */
    public long getUint32(int valueType) {
        return get_uint32(instance, valueType);
    }

    /**
     * A uint8 is carried in an int so 128..255 stay positive, which a Java byte would not allow.
     */
    public int getUint8(int valueType) {
        return get_uint8(instance, valueType);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public boolean isDeleted() {
        return is_deleted(instance);
    }

    /**
     * path names the file that native code writes.
     */
    public void saveToJson(java.lang.String path) {
        save_to_json(instance, path);
    }

    /**
     * Each setter returns the native result. A caller that ignores false cannot tell whether the
     * value was stored.
     */
    public boolean setBool(int valueType, boolean value) {
        return set_bool(instance, valueType, value);
    }

    public boolean setDeleted(boolean deleted) {
        return set_deleted(instance, deleted);
    }

    public boolean setDisplayCfg(long value) {
        return set_display_cfg(instance, value);
    }

    public boolean setFloat(int valueType, float value) {
        return set_float(instance, valueType, value);
    }

    public boolean setString(int valueType, java.lang.String value) {
        return set_string(instance, valueType, value);
    }

    public boolean setUint32(int valueType, long value) {
        return set_uint32(instance, valueType, value);
    }

    public boolean setUint8(int valueType, int value) {
        return set_uint8(instance, valueType, value);
    }

    public boolean setUpdateAbsTimeMs(long ms) {
        return set_update_abs_time_ms(instance, ms);
    }

    /**
     * other is the raw handle of another profile, such as its wrapper's getBorrowedInstance().
     * This wrapper takes no ownership of it.
     */
    public boolean updateFrom(long other) {
        return update_from(instance, other);
    }

    public java.lang.String toString()
    {
        // Passes the raw handle, which is 0 after destroy() on an owned wrapper.
        return CruxToString.cruxBoltWorkoutProfile(instance);
    }

    /**
     * The static natives take the handle explicitly. The instance methods above only forward this
     * wrapper's instance.
     */
    public static native long clone(long obj);

    /**
     * Returns the profile as JSON, decoded from the native UTF-8 bytes; empty on failure
     */
    public static java.lang.String clone_json(long obj) {
        // The String(byte[], String) constructor declares UnsupportedEncodingException. This catch
        // turns it, and any runtime failure, into "" so callers never get null.
        try {
            byte[] bytes = clone_json_as_bytes(obj);
            // A null byte array from native code is mapped to "", so callers need no null check.
            if (bytes == null) {
                return "";
            }
            return new java.lang.String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native void destroy(long obj);

    public static native boolean decode(long obj, long decoder);

    public static native void encode(long obj, long encoder);

    public static native boolean get_bool(long obj, int valueType);

    public static native long get_cloud_user_id(long obj);

    public static native long get_crc(long obj);

    public static native long get_display_cfg(long obj);

    public static native int get_encode_len(long obj);

    public static native float get_float(long obj, int valueType);

    /**
     * Returns the string value, decoded from the native UTF-8 bytes; empty on failure
     */
    public static java.lang.String get_string(long obj, int valueType) {
        // Same null and failure handling as clone_json.
        try {
            byte[] bytes = get_string_as_bytes(obj, valueType);
            if (bytes == null) {
                return "";
            }
            return new java.lang.String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the token, decoded from the native UTF-8 bytes; empty on failure
     */
    public static java.lang.String get_token(long obj) {
        // Same null and failure handling as clone_json.
        try {
            byte[] bytes = get_token_as_bytes(obj);
            if (bytes == null) {
                return "";
            }
            return new java.lang.String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native long get_uint32(long obj, int valueType);

    public static native int get_uint8(long obj, int valueType);

    public static native long get_update_abs_time_ms(long obj);

    /**
     * Returns the name of the value type, decoded from the native UTF-8 bytes; empty on failure
     */
    public static java.lang.String get_value_type_string(int valueType) {
        // Same null and failure handling as clone_json.
        try {
            byte[] bytes = get_value_type_string_as_bytes(valueType);
            if (bytes == null) {
                return "";
            }
            return new java.lang.String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a CruxBoltWorkoutProfileDataType code saying which getter and setter pair fits the
     * value type.
     */
    public static native int get_value_data_type(int valueType);

    public static native boolean is_deleted(long obj);

    public static native void save_to_json(long obj, java.lang.String path);

    public static native boolean set_bool(long obj, int valueType, boolean value);

    public static native boolean set_deleted(long obj, boolean deleted);

    public static native boolean set_display_cfg(long obj, long value);

    public static native boolean set_float(long obj, int valueType, float value);

    public static native boolean set_string(long obj, int valueType, java.lang.String value);

    public static native boolean set_uint32(long obj, int valueType, long value);

    public static native boolean set_uint8(long obj, int valueType, int value);

    public static native boolean set_update_abs_time_ms(long obj, long ms);

    public static native boolean update_from(long obj, long other);

    public static native long create_from_decoder(long decoder);

    public static native long create_from_json(java.lang.String path);

    /**
     * Raw UTF-8 bytes for clone_json. They may be null, and the String wrappers turn null into "".
     */
    public static native byte[] clone_json_as_bytes(long obj);

    public static native byte[] get_string_as_bytes(long obj, int valueType);

    public static native byte[] get_token_as_bytes(long obj);

    public static native byte[] get_value_type_string_as_bytes(int valueType);

    /**
     * Crux Bolt workout profile value types
     */
    @SuppressWarnings("unused")
    public static class CruxBoltWorkoutProfileValueType {

        /**
         * Bolt (alerts) - TRUE if climbs feature is enabled
         */
        public final static int ALERTS_CLIMBS = 0;

        /**
         * Bolt (alerts) - TRUE if custom alerts are enabled
         */
        public final static int ALERTS_CUSTOM_ALERTS = 1;

        /**
         * Bolt (alerts) - TRUE if training plan alerts are enabled
         */
        public final static int ALERTS_PLANS = 2;

        /**
         * Bolt (alerts) - TRUE if training plan alerts are displayed as notifications on the paired phone
         */
        public final static int ALERTS_PLANS_APP = 3;

        /**
         * Bolt (alerts) - TRUE if training plan alerts should use verbal announcements instead of local sounds
         */
        public final static int ALERTS_PLANS_USE_VOICE = 4;

        /**
         * Bolt (alerts) - TRUE if route alerts are enabled
         */
        public final static int ALERTS_ROUTES = 5;

        /**
         * Bolt (alerts) - TRUE if route alerts should use verbal announcements instead of local sounds
         */
        public final static int ALERTS_ROUTES_USE_VOICE = 6;

        /**
         * Bolt (alerts) - TRUE if segment alerts are enabled
         */
        public final static int ALERTS_SEGMENTS = 7;

        /**
         * Bolt (alerts) - TRUE if workout alerts are enabled
         */
        public final static int ALERTS_WORKOUTS = 8;

        /**
         * Bolt (alerts) - TRUE if workout alerts are displayed as notifications on the paired phone
         */
        public final static int ALERTS_WORKOUTS_APP = 9;

        /**
         * Bolt (workout) - TRUE if Auto Pause is enabled
         */
        public final static int AUTO_PAUSE = 10;

        /**
         * Bolt (alerts) - TRUE if climbs alerts should be shown on other data pages
         */
        public final static int CLIMBS_ALERTS_ON_OTHER_PAGES = 11;

        /**
         * Bolt (alerts) - TRUE if climbs should automatically change page
         */
        public final static int CLIMBS_AUTO_PAGE_CHANGE = 12;

        /**
         * Bolt (alerts) - TRUE if climbs notifications are enabled during plans
         */
        public final static int CLIMBS_DURING_PLAN = 13;

        /**
         * Bolt (alerts) - TRUE if climbs are enabled
         */
        public final static int CLIMBS_ENABLED = 14;

        /**
         * Bolt (alerts) - TRUE if climbs notifications are enabled for routes only
         */
        public final static int CLIMBS_ROUTES_ONLY = 15;

        /**
         * Bolt (alerts) - climbs sensitivity
         */
        public final static int CLIMBS_SENSITIVITY = 16;

        /**
         * Custom profile
         */
        public final static int CUSTOM = 17;

        /**
         * Custom alerts during plans
         */
        public final static int CUSTOM_ALERT_DURING_PLAN = 18;

        /**
         * Deletion state
         */
        public final static int DELETED = 19;

        /**
         * GPS enabled
         */
        public final static int ENABLE_GPS = 20;

        /**
         * Auto lap
         */
        public final static int AUTO_LAP = 36;

        /**
         * Auto lap unit
         */
        public final static int AUTO_LAP_UNIT = 37;

        /**
         * Auto lap unit type
         */
        public final static int AUTO_LAP_UNIT_TYPE = 38;

        /**
         * Bolt (alerts) - TRUE if general audio announcements are enabled
         */
        public final static int GENERAL_AUDIO_ANNOUNCEMENTS = 21;

        /**
         * Bolt (workout) - TRUE if zero values are included for cadence
         */
        public final static int INCLUDE_ZERO_IN_AVG_CADENCE = 22;

        /**
         * Bolt (workout) - TRUE if zero values are included for power
         */
        public final static int INCLUDE_ZERO_IN_AVG_POWER = 23;

        /**
         * Defines what state persists after reset (Permanent == ON_RESET_CFG, Temporary == ON_RESET_NONE).
         */
        public final static int PERMANENT = 24;

        /**
         * Bolt (alerts) - TRUE if training plan alerts should be shown on other data pages
         */
        public final static int PLANS_ALERTS_ON_OTHER_PAGES = 25;

        /**
         * Bolt (workout) - TRUE if auto lap is enabled during a training plan interval
         */
        public final static int PLANS_AUTO_LAP_ON_INTERVAL = 26;

        /**
         * Bolt (alerts) - TRUE if training plan alerts should commandeer the LEDs during plans
         */
        public final static int PLANS_COMMANDEER_LEDS = 27;

        /**
         * Bolt (workout) - TRUE if power smoothing is enabled
         */
        public final static int POWER_SMOOTHING = 28;

        /**
         * Bolt (alerts) - TRUE if segment alerts are shown on other data pages
         */
        public final static int SEGMENTS_ALERTS_ON_OTHER_PAGES = 29;

        /**
         * Bolt (alerts) - TRUE if segment alert should trigger auto page change
         */
        public final static int SEGMENTS_AUTO_PAGE_CHANGE = 30;

        /**
         * Bolt (alerts) - TRUE if segment alerts should commandeer the LEDs
         */
        public final static int SEGMENTS_COMMANDEER_LEDS = 31;

        /**
         * Bolt (alerts) - TRUE if segment alerts are enabled during plans
         */
        public final static int SEGMENTS_DURING_PLAN = 32;

        /**
         * Bolt (alerts) - TRUE if segment alerts are enabled
         */
        public final static int SEGMENTS_ENABLED = 33;

        /**
         * The interval that auto lap (auto split) is triggered at.
         */
        public final static int AUTO_LAP_INTERVAL = 34;

        /**
         * user defined name
         */
        public final static int NAME = 35;

        /**
         * Bolt (workout) - Delay before workout starts after pressing start workout
         */
        public final static int COUNTDOWN = 39;

        /**
         * Bolt (workout) - LEDs mode
         */
        public final static int LEDS_MODE = 40;

        /**
         * Bolt (workout) - Location type
         */
        public final static int WORKOUT_LOCATION_TYPE = 41;

        /**
         * Bolt (workout) - Activity type
         */
        public final static int WORKOUT_TYPE = 42;

        /**
         * Bolt (workout) - Activity type group
         */
        public final static int WORKOUT_TYPE_GROUP = 43;

        /**
         * ID of linked item
         */
        public final static int CLID = 44;

        /**
         * ID of linked fitness app
         */
        public final static int CLID_FITNESS_APP = 45;

        /**
         * ID of linked HR zone
         */
        public final static int CLID_HEARTRATE_ZONE = 46;

        /**
         * ID of linked power zone
         */
        public final static int CLID_POWER_ZONE = 48;

        /**
         * ID of linked speed zone
         */
        public final static int CLID_SPEED_ZONE = 47;

        /**
         * ID of linked user
         */
        public final static int CLID_USER = 49;

        /**
         * IDs of alerts to allow
         */
        public final static int WORKOUT_ALERT_IDS = 56;

        /**
         * Next value type
         */
        public final static int NEXT = 57;

        /**
         * Not in numeric order: CLIMBS_SENSITIVITY (16) appears after AUTO_LAP_UNIT_TYPE (38).
         * There are no entries for 50..55, and NEXT (57) is the last element. An entry's position
         * is not its value, so never index this array by value type. Its 52 entries are the full
         * set to iterate.
         */
        public static final int[] VALUES = new int[]
                {
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_CLIMBS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_CUSTOM_ALERTS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_PLANS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_PLANS_APP,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_PLANS_USE_VOICE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_ROUTES,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_ROUTES_USE_VOICE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_SEGMENTS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_WORKOUTS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ALERTS_WORKOUTS_APP,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.AUTO_PAUSE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLIMBS_ALERTS_ON_OTHER_PAGES,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLIMBS_AUTO_PAGE_CHANGE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLIMBS_DURING_PLAN,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLIMBS_ENABLED,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLIMBS_ROUTES_ONLY,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CUSTOM,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CUSTOM_ALERT_DURING_PLAN,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.DELETED,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.ENABLE_GPS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.GENERAL_AUDIO_ANNOUNCEMENTS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.INCLUDE_ZERO_IN_AVG_CADENCE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.INCLUDE_ZERO_IN_AVG_POWER,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.PERMANENT,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.PLANS_ALERTS_ON_OTHER_PAGES,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.PLANS_AUTO_LAP_ON_INTERVAL,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.PLANS_COMMANDEER_LEDS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.POWER_SMOOTHING,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.SEGMENTS_ALERTS_ON_OTHER_PAGES,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.SEGMENTS_AUTO_PAGE_CHANGE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.SEGMENTS_COMMANDEER_LEDS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.SEGMENTS_DURING_PLAN,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.SEGMENTS_ENABLED,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.AUTO_LAP_INTERVAL,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.NAME,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.AUTO_LAP,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.AUTO_LAP_UNIT,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.AUTO_LAP_UNIT_TYPE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLIMBS_SENSITIVITY,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.COUNTDOWN,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.LEDS_MODE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.WORKOUT_LOCATION_TYPE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.WORKOUT_TYPE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.WORKOUT_TYPE_GROUP,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLID,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLID_FITNESS_APP,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLID_HEARTRATE_ZONE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLID_SPEED_ZONE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLID_POWER_ZONE,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.CLID_USER,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.WORKOUT_ALERT_IDS,
                        CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.NEXT
                };

        /**
         * The name comes from native code. get_value_type_string returns "" rather than null when
         * no name exists.
         */
        public static String toString(int value) {
            final String s = CruxBoltWorkoutProfile.get_value_type_string(value);
            return (s == null) ? "NULL" : s;
        }

        /**
         * Source-retained marker, dropped at compile time. Nothing checks at runtime that an int
         * is a listed value type.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWorkoutProfileValueTypeEnum {
        }
    }

    /**
     * Crux Bolt workout profile value data types
     */
    @SuppressWarnings("unused")
    public static class CruxBoltWorkoutProfileDataType {
        /**
         * Codes from get_value_data_type. Each one selects the accessor pair, for example UINT32
         * goes with getUint32/setUint32 using long.
         */
        public final static int BOOL = 0;
        public final static int UINT8 = 1;
        public final static int UINT32 = 2;
        public final static int FLOAT = 3;
        public final static int STRING = 4;
        /**
         * 255 sits apart from 0..4, so a switch over data types needs a branch or default for it.
         */
        public final static int UNKNOWN = 255;

        /**
         * Source-only marker. Data types remain plain ints with no runtime check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWorkoutProfileDataTypeEnum {
        }
    }

    /**
     * Crux Bolt workout profile auto lap unit type
     */
    @SuppressWarnings("unused")
    public static class CruxBoltWorkoutProfileAutoLapUnitType {
        /**
         * Values for the AUTO_LAP_UNIT_TYPE value type. KM_MI and M_YD each name a metric and an
         * imperial distance unit, while SEC and MIN are time units.
         */
        public final static int KM_MI = 0;
        public final static int M_YD = 1;
        public final static int SEC = 2;
        public final static int MIN = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWorkoutProfileAutoLapUnitTypeEnum {
        }
    }

    /**
     * Crux Bolt workout profile auto lap unit
     */
    @SuppressWarnings("unused")
    public static class CruxBoltWorkoutProfileAutoLapUnit {
        /**
         * Values for the AUTO_LAP_UNIT value type.
         */
        public final static int DYNAMIC = 0;
        public final static int METRIC = 1;
        public final static int IMPERIAL = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltWorkoutProfileAutoLapUnitEnum {
        }
    }
}
