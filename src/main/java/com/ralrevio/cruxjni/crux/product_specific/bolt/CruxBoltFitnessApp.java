/*
 * Wraps a natively allocated fitness-app record that is held as a raw long handle. Its accessors,
 * mutators, encode/decode and clone calls forward to static native functions that take that handle
 * as their first argument. Factories either adopt an existing handle, owned or borrowed, or get a
 * new owned one from native create, decoder or JSON construction. The ownership flag decides
 * whether destroy frees the native memory. Strings come back as byte arrays and are decoded here
 * as UTF-8.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltFitnessApp implements CruxJniObject {

    /**
     * Native handle. destroy sets it to zero after release and skips release when it is already
     * zero, so after destroy every forwarding call passes zero.
     */
    private long                  instance;
    /**
     * True when this wrapper must free the handle. Borrowed wrappers leave release to the owner.
     */
    private boolean               instance_is_owned;

    // Required by CruxJniObject ///////////////////////////////////////////////

    @Override
    public long getBorrowedInstance() {
        // Hands out the raw field without transferring ownership. It is zero after an owning
        // wrapper's destroy.
        return instance;
    }

    /**
     * Takes over a handle that the caller gives up. This wrapper's destroy or finalization frees
     * it, so the caller must not free it as well.
     */
    public static CruxBoltFitnessApp createWrapperFromOwnedInstance(long instance) {
        CruxBoltFitnessApp instance_wrapper = new CruxBoltFitnessApp();
        instance_wrapper.instance = instance;
        instance_wrapper.instance_is_owned = true;
        return instance_wrapper;
    }

    /**
     * Wraps a handle owned elsewhere. destroy does nothing for it, so the owner must keep the
     * record alive while this wrapper is used.
     */
    public static CruxBoltFitnessApp createWrapperFromBorrowedInstance(long instance) {
        CruxBoltFitnessApp instance_wrapper = new CruxBoltFitnessApp();
        instance_wrapper.instance = instance;
        instance_wrapper.instance_is_owned = false;
        return instance_wrapper;
    }

    /**
     * Private so wrappers come only from the static factories, each of which sets both fields.
     */
    private CruxBoltFitnessApp() {
    }

    public static CruxBoltFitnessApp createWrapper() {
        CruxBoltFitnessApp instance_wrapper = new CruxBoltFitnessApp();
        instance_wrapper.instance = create();
        instance_wrapper.instance_is_owned = true;
        return instance_wrapper;
    }

    /**
     * dec is a native decoder handle. The decoded record belongs to the new wrapper.
     */
    public static CruxBoltFitnessApp createWrapperFromDecoder(long dec) {
        CruxBoltFitnessApp instance_wrapper = new CruxBoltFitnessApp();
        instance_wrapper.instance = create_from_decoder(dec);
        instance_wrapper.instance_is_owned = true;
        return instance_wrapper;
    }

    public static CruxBoltFitnessApp createWrapperFromJson(String jsonString) {
        CruxBoltFitnessApp instance_wrapper = new CruxBoltFitnessApp();
        instance_wrapper.instance = create_from_json(jsonString);
        instance_wrapper.instance_is_owned = true;
        return instance_wrapper;
    }

    public void destroy() {
        // The zero check makes repeated destroy calls harmless, and the ownership check keeps
        // borrowed records alive.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            // Zeroing the handle stops a later finalize from freeing the same record again.
            instance = 0;
        }
    }

    /**
     * Frees an owned record at garbage collection if destroy was never called. After an explicit
     * destroy the handle is zero, so nothing is freed twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Returns a raw handle, not a wrapper. Passing it to createWrapperFromOwnedInstance ties its
     * release to that wrapper's destroy.
     */
    public long clone_() {
        return clone(instance);
    }

    public String cloneJson() {
        return clone_json(instance);
    }

    /**
     * A null byte array and any decoding exception both yield "", so callers cannot tell an empty
     * result from a failure.
     */
    public static String clone_json(long instance_) {
        try {
            byte[] b_ = clone_json_as_bytes(instance_);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean decode(long dec) {
        return decode(instance, dec);
    }

    public void encode(long enc) {
        encode(instance, enc);
    }

    public long getCloudId() {
        return get_cloud_id(instance);
    }

    public String getDisplayName() {
        return get_display_name(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public String getIconUrl() {
        return get_icon_url(instance);
    }

    public String getToken() {
        return get_token(instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public boolean setCloudId(long val) {
        return set_cloud_id(instance, val);
    }

    public boolean setDisplayName(String val) {
        return set_display_name(instance, val);
    }

    public boolean setIconUrl(String val) {
        return set_icon_url(instance, val);
    }

    public boolean setUpdateAbsTimeMs(long val) {
        return set_update_abs_time_ms(instance, val);
    }

    /**
     * other is a raw handle, for example another wrapper's getBorrowedInstance(). Only the handle
     * crosses the boundary.
     */
    public boolean updateFrom(long other) {
        return update_from(instance, other);
    }

    @Override
    public String toString() {
        // Formatting is delegated with the raw handle, so it still runs with zero after destroy.
        return CruxToString.cruxBoltFitnessApp(instance);
    }

    /**
     * The natives are static and take the handle explicitly, so they can be called on a handle
     * without building a wrapper.
     */
    public static native boolean decode(long _this, long dec);

    public static native long clone(long _this);

    public static native void encode(long _this, long enc);

    public static native long create();

    public static native void destroy(long _this);

    public static native long create_from_decoder(long dec);

    public static native long create_from_json(String jsonString);

    public static native int get_encode_len(long _this);

    public static native long get_cloud_id(long _this);

    /**
     * Strings return as bytes; the Java-side helpers below decode them.
     */
    public static native byte[] get_display_name_as_bytes(long _this);

    public static native byte[] get_icon_url_as_bytes(long _this);

    public static native byte[] get_token_as_bytes(long _this);

    public static native long get_update_abs_time_ms(long _this);

    public static native boolean set_cloud_id(long _this, long val);

    public static native boolean set_display_name(long _this, String val);

    public static native boolean set_icon_url(long _this, String val);

    public static native boolean set_update_abs_time_ms(long _this, long val);

    public static native boolean update_from(long _this, long other_);

    public static native byte[] clone_json_as_bytes(long _this);

    /**
     * Same decoding rule as clone_json: null or failure becomes "".
     */
    public static String get_display_name(long _this) {
        try {
            byte[] b_ = get_display_name_as_bytes(_this);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_icon_url(long _this) {
        try {
            byte[] b_ = get_icon_url_as_bytes(_this);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_token(long _this) {
        try {
            byte[] b_ = get_token_as_bytes(_this);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
