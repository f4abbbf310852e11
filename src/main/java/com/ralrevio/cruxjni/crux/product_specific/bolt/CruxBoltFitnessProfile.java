/*
 * Wraps a natively allocated fitness-profile record through a long handle, following the same
 * ownership scheme as the other crux wrappers. Owned wrappers free the record in destroy or
 * finalize, and borrowed ones never free it. Beyond the shared encode, decode, clone and update
 * calls, it exposes cloud identifiers, a CRC value, a deleted flag and a token. The token can be
 * read through two separate natives, clone_token_as_bytes and get_token_as_bytes, and both are
 * decoded as UTF-8 with "" on null or failure.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltFitnessProfile implements CruxJniObject {

    /**
     * Raw native handle, zeroed by destroy once released.
     */
    private long    instance;
    /**
     * Decides whether destroy may free the handle.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * The wrapper becomes responsible for freeing the given handle.
     */
    public static CruxBoltFitnessProfile createWrapperFromOwnedInstance(long instance) {
        CruxBoltFitnessProfile wrapper = new CruxBoltFitnessProfile();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * The wrapper never frees this handle, so its owner must outlive the wrapper.
     */
    public static CruxBoltFitnessProfile createWrapperFromBorrowedInstance(long instance) {
        CruxBoltFitnessProfile wrapper = new CruxBoltFitnessProfile();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltFitnessProfile() {
    }

    public static CruxBoltFitnessProfile createWrapper() {
        CruxBoltFitnessProfile wrapper = new CruxBoltFitnessProfile();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * decoder is a native decoder handle. The resulting record is owned.
     */
    public static CruxBoltFitnessProfile createWrapperFromDecoder(long decoder) {
        CruxBoltFitnessProfile wrapper = new CruxBoltFitnessProfile();
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxBoltFitnessProfile createWrapperFromJson(String jsonString) {
        CruxBoltFitnessProfile wrapper = new CruxBoltFitnessProfile();
        wrapper.instance = create_from_json(jsonString);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        // Skips release for zero handles and for borrowed ones. This makes repeated calls safe and
        // leaves borrowed records alone.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            // Zeroing prevents a second release when finalize runs later.
            instance = 0;
        }
    }

    /**
     * Fallback release at garbage collection for owned wrappers that were never destroyed
     * explicitly.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Returns an unwrapped handle. Wrap it with createWrapperFromOwnedInstance to have it released
     * by destroy.
     */
    public long clone_() {
        return clone(instance);
    }

    public String cloneJson() {
        return clone_json(instance);
    }

    /**
     * null bytes or a decode exception produce "", and the exception is only printed.
     */
    public static String clone_json(long instance) {
        try {
            byte[] b_ = clone_json_as_bytes(instance);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses clone_token_as_bytes, a separate native from getToken's get_token_as_bytes, with the
     * same decoding rule.
     */
    public String cloneToken() {
        return clone_token(instance);
    }

    public static String clone_token(long instance) {
        try {
            byte[] b_ = clone_token_as_bytes(instance);
            return b_ != null ? new String(b_, "UTF-8") : "";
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

    public long getCloudId() {
        return get_cloud_id(instance);
    }

    public long getCloudUserId() {
        return get_cloud_user_id(instance);
    }

    /**
     * The native value comes back as a long.
     */
    public long getCrc() {
        return get_crc(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public String getToken() {
        return get_token(instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public boolean isDeleted() {
        return is_deleted(instance);
    }

    /**
     * Returns the native result; the Java side keeps no copy of the flag.
     */
    public boolean setDeleted(boolean deleted) {
        return set_deleted(instance, deleted);
    }

    /**
     * othe is a raw handle of another record, passed through unchanged.
     */
    public boolean updateFrom(long othe) {
        return update_from(instance, othe);
    }

    @Override
    public String toString() {
        // Runs with whatever handle is held, including zero after destroy.
        return CruxToString.cruxBoltFitnessProfile(instance);
    }

    /**
     * The natives are static and handle-based, so callers holding only a handle can use them
     * directly.
     */
    public static native byte[] clone_json_as_bytes(long instance);

    public static native byte[] clone_token_as_bytes(long instance);

    public static native long get_cloud_id(long instance);

    public static native boolean decode(long instance, long decoder);

    public static native long clone(long instance);

    public static native long create_from_decoder(long decoder);

    public static native void encode(long instance, long encoder_);

    public static native long create();

    public static native void destroy(long instance);

    public static native long create_from_json(String jsonString);

    public static native long get_cloud_user_id(long instance);

    public static native long get_crc(long instance);

    public static native int get_encode_len(long instance);

    public static native byte[] get_token_as_bytes(long instance);

    public static native long get_update_abs_time_ms(long instance);

    public static native boolean is_deleted(long instance);

    public static native boolean set_deleted(long instance, boolean deleted);

    public static native boolean update_from(long instance, long other);

    /**
     * The UTF-8 decoding wrapper for the token bytes. It gives "" when the native returns null or
     * decoding fails.
     */
    public static String get_token(long instance) {
        try {
            byte[] b_ = get_token_as_bytes(instance);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
