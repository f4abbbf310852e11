/*
 * Wraps a native saved-location object behind a long handle. Factories either allocate a new
 * native object, empty or from a decoder or JSON, and mark it owned, or wrap an existing handle as
 * owned or borrowed; the private constructor forces all construction through them. Instance
 * methods pass the cached handle to the static natives below, and the string accessors decode
 * UTF-8 bytes and fall back to "" on null or an exception. destroy frees only an owned, nonzero
 * handle and then zeroes it, so later calls do nothing.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltSavedLocation implements CruxJniObject {

    /**
     * Cached pointer to the Crux C++ CruxBoltSavedLocation.
     */
    private long instance;

    /**
     * Decides whether destroy frees the native object; a borrowed wrapper never frees it, so its
     * handle must stay valid for as long as the wrapper is used.
     */
    private boolean instance_is_owned;

    /**
     * Hands out the raw handle without giving up ownership, so an owned wrapper will still free
     * it; the result is 0 after destroy.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    @NonNull
    public static CruxBoltSavedLocation createWrapperFromOwnedInstance(long instance) {
        CruxBoltSavedLocation cruxBoltSavedLocation = new CruxBoltSavedLocation();
        cruxBoltSavedLocation.instance = instance;
        cruxBoltSavedLocation.instance_is_owned = true;
        return cruxBoltSavedLocation;
    }

    /**
     * The wrapper never frees this handle, so destroy and finalize leave the native object
     * untouched.
     */
    @NonNull
    public static CruxBoltSavedLocation createWrapperFromBorrowedInstance(long instance) {
        CruxBoltSavedLocation cruxBoltSavedLocation = new CruxBoltSavedLocation();
        cruxBoltSavedLocation.instance = instance;
        cruxBoltSavedLocation.instance_is_owned = false;
        return cruxBoltSavedLocation;
    }

    private CruxBoltSavedLocation() {}

    @NonNull
    public static CruxBoltSavedLocation createWrapper() {
        CruxBoltSavedLocation retval = new CruxBoltSavedLocation();
        retval.instance = create();
        retval.instance_is_owned = true;
        return retval;
    }

    @NonNull
    public static CruxBoltSavedLocation createWrapperFromDecoder(long decoder) {
        CruxBoltSavedLocation retval = new CruxBoltSavedLocation();
        retval.instance = create_from_decoder(decoder);
        retval.instance_is_owned = true;
        return retval;
    }

    @NonNull
    public static CruxBoltSavedLocation createWrapperFromJson(@NonNull String json) {
        CruxBoltSavedLocation retval = new CruxBoltSavedLocation();
        retval.instance = create_from_json(json);
        retval.instance_is_owned = true;
        return retval;
    }

    /**
     * Zeroing the handle makes a repeated call, such as finalize after an explicit destroy, a
     * no-op, and a create that returned 0 is never passed to the native destroy. Accessors called
     * after this pass 0 to native code, so the wrapper must not be used afterwards.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Safety net for owned wrappers that were never destroyed explicitly; freeing happens only
     * when the garbage collector finalizes the object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Returns a bare handle rather than a wrapper, so nothing on the Java side frees it; wrap it
     * or pass it to the static destroy.
     */
    public long clone_() {
        return CruxBoltSavedLocation.clone(instance);
    }

    public String cloneJson() {
        return CruxBoltSavedLocation.clone_json(instance);
    }
    public static String clone_json(long instance) {
        try {
            byte[] jsonAsBytes = clone_json_as_bytes(instance);
            return jsonAsBytes != null ? new String(jsonAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String cloneToken() {
        return CruxBoltSavedLocation.clone_token(instance);
    }
    public static String clone_token(long instance) {
        try {
            byte[] tokenAsBytes = clone_token_as_bytes(instance);
            return tokenAsBytes != null ? new String(tokenAsBytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the native success flag and works on this wrapper's existing handle, whereas
     * createWrapperFromDecoder allocates a new one.
     */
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

    public long getCrc() {
        return get_crc(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    @NonNull
    public String getToken() {
        return CruxBoltSavedLocation.get_token(instance);
    }
    public static String get_token(long instance) {
        try {
            byte[] tokenAsBytes = get_token_as_bytes(instance);
            return tokenAsBytes != null ? new String(tokenAsBytes, "UTF-8") : "";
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

    public boolean setDeleted(boolean deleted) {
        return set_deleted(instance, deleted);
    }

    /**
     * Takes a raw handle, not a wrapper, so pass another wrapper's getBorrowedInstance() result.
     */
    public boolean updateFrom(long update_from) {
        return update_from(instance, update_from);
    }

    @Override
    @NonNull
    public String toString() {
        return CruxToString.cruxBoltSavedLocation(instance);
    }


    /**
     * Each native takes the handle as its first argument, except the create functions, which
     * return a new handle.
     */
    public static native long create();
    public static native long create_from_decoder(long decoder);
    public static native long create_from_json(@NonNull String json);
    public static native void destroy(long instance);

    public static native long clone(long instance);
    public static native byte[] clone_json_as_bytes(long instance);

    public static native boolean decode(long instance, long decoder);
    public static native void encode(long instance, long encoder);

    public static native long get_cloud_id(long instance);
    public static native long get_cloud_user_id(long instance);
    public static native long get_crc(long instance);
    public static native int get_encode_len(long instance);
    public static native byte[] get_token_as_bytes(long instance);
    public static native long get_update_abs_time_ms(long instance);

    public static native boolean is_deleted(long instance);
    public static native boolean set_deleted(long instance, boolean is_deleted);

    public static native byte[] clone_token_as_bytes(long instance);
    public static native boolean update_from(long instance, long instance_update_from);

}
