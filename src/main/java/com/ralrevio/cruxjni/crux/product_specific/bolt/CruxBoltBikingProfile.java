/*
 * Wraps a native object handle in a Java object. The static natives take the raw long handle as
 * their first argument, and each instance method forwards the wrapper's stored handle to the
 * matching native. Wrappers come only from the static factories, which record the handle and
 * whether this wrapper owns it. Only owned wrappers pass their handle to native destroy, either
 * from an explicit destroy() call or from finalize(). The string readers turn native UTF-8 byte
 * arrays into Java strings and fall back to an empty string on null or on any exception.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Implements CruxJniObject so other code can get the raw handle through getBorrowedInstance.
 */
public class CruxBoltBikingProfile implements CruxJniObject {

    /**
     * Returns a new native handle, which createWrapper stores as owned.
     */
    public static native long create();

    /**
     * Called by destroy() only when this wrapper owns the handle and the handle is non-zero.
     */
    public static native void destroy(long instance);

    /**
     * Returns another handle built from from_instance; clone_ returns it unwrapped, so the caller
     * chooses how to wrap it.
     */
    public static native long clone(long from_instance);

    /**
     * Byte form of the JSON text; clone_json decodes it as UTF-8 and turns null into an empty
     * string.
     */
    public static native byte[] clone_json_as_bytes(long instance);

    public static native byte[] clone_token_as_bytes(long instance);

    /**
     * Its result goes into createWrapperFromJson without a zero check, so a zero handle gives a
     * wrapper whose destroy() does nothing.
     */
    public static native long create_from_json(String json);

    public static native long create_from_decoder(long decoder);

    /**
     * Fills an existing instance from a decoder handle and returns the native success flag, which
     * decode(long) passes back unchanged.
     */
    public static native boolean decode(long instance, long decoder);

    public static native void encode(long instance, long encoder);

    public static native int get_4dp_power_1m(long instance);

    public static native int get_4dp_power_20m(long instance);

    public static native int get_4dp_power_5m(long instance);

    public static native int get_4dp_power_5s(long instance);

    public static native long get_cloud_id(long instance);

    public static native long get_cloud_user_id(long instance);

    public static native int get_encode_len(long instance);

    public static native int get_scope_location_type(long instance);

    /**
     * Takes no instance and has no wrapper method, so callers use it statically.
     */
    public static native long get_size();

    public static native byte[] get_token_as_bytes(long instance);

    public static native long get_update_abs_time_ms(long instance);

    public static native boolean is_deleted(long instance);

    /**
     * Each setter returns a boolean from native code, and the instance setters pass it back
     * without checking it.
     */
    public static native boolean set_4dp_power_1m(long instance, int param);

    public static native boolean set_4dp_power_20m(long instance, int param);

    public static native boolean set_4dp_power_5m(long instance, int param);

    public static native boolean set_4dp_power_5s(long instance, int param);

    public static native boolean set_cloud_id(long instance, long cloud_id);

    public static native boolean set_cloud_user_id(long instance, long cloud_user_id);

    public static native boolean set_deleted(long instance, boolean val);

    public static native boolean set_scope_location_type(long instance, int val);

    public static native boolean set_token(long instance, String token);

    public static native boolean set_update_abs_time_ms(long instance, long val);

    public static native boolean update_from(long instance, long from_instance);

    //
    // CruxJniObject
    //

    private long instance;

    /**
     * True when this wrapper must destroy the handle; false for wrappers from
     * createWrapperFromBorrowedInstance, whose destroy() never reaches native destroy.
     */
    private boolean instance_is_owned;

    /**
     * Returns the handle without giving up ownership: an owned wrapper may still destroy it later,
     * and after that this method returns 0.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Wrapping the same handle as owned in two wrappers would send it to native destroy twice,
     * once from each wrapper.
     */
    public static CruxBoltBikingProfile createWrapperFromOwnedInstance(long instance) {
        CruxBoltBikingProfile retval = new CruxBoltBikingProfile();
        retval.instance = instance;
        retval.instance_is_owned = true;
        return retval;
    }

    /**
     * This wrapper never destroys the handle, and its destroy() leaves the field unchanged.
     */
    public static CruxBoltBikingProfile createWrapperFromBorrowedInstance(long instance) {
        CruxBoltBikingProfile retval = new CruxBoltBikingProfile();
        retval.instance = instance;
        retval.instance_is_owned = false;
        return retval;
    }

    /**
     * Private, so wrappers come only from the factories, and each factory sets both fields.
     */
    private CruxBoltBikingProfile() {
        // Disallow construction
    }

    //
    // CruxBoltBikingProfile methods - Create
    //

    public static CruxBoltBikingProfile createWrapper() {
        CruxBoltBikingProfile retval = new CruxBoltBikingProfile();
        retval.instance = create();
        retval.instance_is_owned = true;
        return retval;
    }

    public static CruxBoltBikingProfile createWrapperFromDecoder(long decoder) {
        CruxBoltBikingProfile retval = new CruxBoltBikingProfile();
        retval.instance = create_from_decoder(decoder);
        retval.instance_is_owned = true;
        return retval;
    }

    public static CruxBoltBikingProfile createWrapperFromJson(String json) {
        CruxBoltBikingProfile retval = new CruxBoltBikingProfile();
        retval.instance = create_from_json(json);
        retval.instance_is_owned = true;
        return retval;
    }

    //
    // CruxBoltBikingProfile methods - Destroy
    //

    public void destroy() {
        // Runs at most once per owned handle: zeroing the field makes later calls, including the
        // one from finalize(), skip native destroy. Methods called after this forward 0.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Destroys an owned handle when the wrapper is collected, if destroy() was not called first;
     * the zero check stops a second destroy.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //
    // CruxBoltBikingProfile methods
    //

    public long clone_() {
        // Returns a raw handle, not a wrapper; pass it to a factory to manage it through this
        // class.
        return clone(instance);
    }

    public String cloneJson() {
        return clone_json(instance);
    }

    /**
     * Decodes the native bytes as UTF-8. A null array, or any exception (after its stack trace is
     * printed), gives an empty string, so an empty result can mean either an empty value or a
     * failure.
     */
    public static String clone_json(long instance) {
        try {
            byte[] bytes = clone_json_as_bytes(instance);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String cloneToken() {
        return clone_token(instance);
    }

    /**
     * Same null and exception handling as clone_json, applied to the token bytes.
     */
    public static String clone_token(long instance) {
        try {
            byte[] bytes = clone_token_as_bytes(instance);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public void encode(long encoder) {
        encode(instance, encoder);
    }

    public int get4dpPower1m() {
        return get_4dp_power_1m(instance);
    }

    public int get4dpPower20m() {
        return get_4dp_power_20m(instance);
    }

    public int get4dpPower5m() {
        return get_4dp_power_5m(instance);
    }

    public int get4dpPower5s() {
        return get_4dp_power_5s(instance);
    }

    public long getCloudId() {
        return get_cloud_id(instance);
    }

    public long getCloudUserId() {
        return get_cloud_user_id(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public int getScopeLocationType() {
        return get_scope_location_type(instance);
    }

    public String getToken() {
        return get_token(instance);
    }

    /**
     * Same conversion as clone_json, applied to the bytes from get_token_as_bytes.
     */
    public static String get_token(long instance) {
        try {
            byte[] bytes = get_token_as_bytes(instance);
            if (bytes == null) {
                return "";
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public boolean isDeleted() {
        return is_deleted(instance);
    }

    public boolean set4dpPower1m(int param) {
        return set_4dp_power_1m(instance, param);
    }

    public boolean set4dpPower20m(int param) {
        return set_4dp_power_20m(instance, param);
    }

    public boolean set4dpPower5m(int param) {
        return set_4dp_power_5m(instance, param);
    }

    public boolean set4dpPower5s(int param) {
        return set_4dp_power_5s(instance, param);
    }

    public boolean setCloudId(long cloud_id) {
        return set_cloud_id(instance, cloud_id);
    }

    public boolean setCloudUserId(long cloud_user_id) {
        return set_cloud_user_id(instance, cloud_user_id);
    }

    public boolean setDeleted(boolean val) {
        return set_deleted(instance, val);
    }

    public boolean setScopeLocationType(int val) {
        return set_scope_location_type(instance, val);
    }

    /**
     * The Java string goes to native code as it is; this method does no UTF-8 conversion, unlike
     * the byte-based readers.
     */
    public boolean setToken(String token) {
        return set_token(instance, token);
    }

    public boolean setUpdateAbsTimeMs(long val) {
        return set_update_abs_time_ms(instance, val);
    }

    /**
     * Takes a raw handle rather than a wrapper; getBorrowedInstance gives one from another
     * wrapper.
     */
    public boolean updateFrom(long from_instance) {
        return update_from(instance, from_instance);
    }

    //
    // Object
    //

    @Override
    public String toString() {
        // CruxToString formats from the raw handle, so after destroy() it receives 0.
        return CruxToString.cruxBoltBikingProfile(instance);
    }

}
