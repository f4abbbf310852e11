/*
 * Wraps a native segment record, held as a raw long handle, in a Java object with an ownership
 * flag. Instances come only from the static createWrapper* factories. The owned ones either adopt
 * a handle or get a new one from a native constructor (empty, decoder or JSON), while the borrowed
 * ones only point at a handle that something else frees. Each instance method passes the stored
 * handle to a static native function. Natives that produce text return UTF-8 bytes, which the
 * helpers at the end decode, falling back to an empty string. An owned handle is released once, by
 * destroy() or else by finalize().
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltSegment implements CruxJniObject {

    /**
     * Plain int constants act as an enum of segment providers. VALUES lists both of them in
     * numeric order, 0 then 1, so callers can iterate or range-check without hardcoding them.
     */
    public static class CruxBoltSegmentProviderType {

        public static final int WAHOO = 0;
        public static final int FITNESS_APP_ID = 1;

        public static final int[] VALUES = new int[]{
                WAHOO,
                FITNESS_APP_ID,
        };

        /**
         * With SOURCE retention the compiler drops this annotation. It only marks int parameters
         * and returns that should hold one of the constants above, and it has no effect at run
         * time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSegmentProviderTypeEnum {
        }
    }
    // Natively wrapped object ...
    private boolean instance_is_owned;
    /**
     * Zero means there is no native object: either none was set or destroy() has already released
     * it. instance_is_owned decides whether this wrapper may free it.
     */
    private long instance;

    /**
     * Hands out the raw handle without giving up ownership. The caller must not free it and must
     * stop using it once the owning wrapper is destroyed; after that this returns 0.
     */
    @Override
    public long getBorrowedInstance() {
        return this.instance;
    }

    //******************************************************************************************
    // createWrapper* and destroy methods
    //******************************************************************************************

    public static CruxBoltSegment createWrapperFromOwnedInstance(long instance) {
        // Adopts the handle: this wrapper frees it on destroy() or finalization, so the caller
        // must not free it too or wrap it as owned a second time.
        CruxBoltSegment cruxObject = new CruxBoltSegment();
        cruxObject.instance = instance;
        cruxObject.instance_is_owned = true;

        return cruxObject;
    }

    public static CruxBoltSegment createWrapperFromBorrowedInstance(long instance) {
        // Borrowed wrappers never free the handle, because destroy() checks instance_is_owned. The
        // native object must outlive this wrapper.
        CruxBoltSegment cruxObject = new CruxBoltSegment();
        cruxObject.instance = instance;
        cruxObject.instance_is_owned = false;

        return cruxObject;
    }

    /**
     * Private, so the factories are the only way to build a wrapper, and instance and
     * instance_is_owned are always set together.
     */
    private CruxBoltSegment() {
    }

    public static CruxBoltSegment createWrapper() {
        CruxBoltSegment cruxObject = new CruxBoltSegment();
        cruxObject.instance = create();
        cruxObject.instance_is_owned = true;
        return cruxObject;
    }

    public static CruxBoltSegment createWrapperFromDecoder(long decoder) {
        CruxBoltSegment cruxObject = new CruxBoltSegment();
        // decoder is a native handle that is passed straight to the native constructor; the
        // segment it produces is owned by this wrapper.
        cruxObject.instance = create_from_decoder(decoder);
        cruxObject.instance_is_owned = true;
        return cruxObject;
    }

    public static CruxBoltSegment createWrapperFromJson(String json) {
        CruxBoltSegment cruxObject = new CruxBoltSegment();
        // The JSON text goes to the native side unchanged, and the resulting handle is owned here.
        cruxObject.instance = create_from_json(json);
        cruxObject.instance_is_owned = true;
        return cruxObject;
    }

    public void destroy() {
        // Frees only when a handle exists and is owned, then zeroes it. Calling destroy() twice,
        // or letting finalize() run after an explicit destroy(), therefore never frees the same
        // native object twice. Borrowed wrappers do nothing here.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Releases owned wrappers that were never destroyed explicitly. Because destroy() zeroes the
     * handle, this does nothing after an explicit release.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //******************************************************************************************
    // CruxObject methods
    //******************************************************************************************

    public long clone_() {
        // Returns the copy as a raw handle with no wrapper, so nothing in this class frees it
        // until it is passed to something like createWrapperFromOwnedInstance.
        return clone(instance);
    }

    public String cloneFilePath(String sub_dir) {
        // Decoded by clone_file_path below, so a native failure shows up as "".
        return clone_file_path(instance, sub_dir);
    }

    public String cloneJson() {
        return clone_json(instance);
    }

    public void encode(long cruxBuffer) {
        // cruxBuffer is a native buffer handle, not a Java object; the encoded bytes go there and
        // nothing comes back.
        encode(instance, cruxBuffer);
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

    public long getFileCrc() {
        return get_file_crc(instance);
    }

    public String getName() {
        return get_name(instance);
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

    public boolean isFileOk() {
        return is_file_ok(instance);
    }

    public boolean setDeleted(boolean is_deleted) {
        // Each setter returns the native boolean result unchanged.
        return set_deleted(instance, is_deleted);
    }

    public boolean setFileCrc(long file_crc) {
        return set_file_crc(instance, file_crc);
    }

    public boolean setFileOk(boolean is_file_ok) {
        return set_file_ok(instance, is_file_ok);
    }

    public boolean updateFrom(long update) {
        // update is another native handle whose contents the native side merges into this segment;
        // the boolean comes straight from native code.
        return update_from(instance, update);
    }

    @Override
    public String toString() {
        // Receives the raw handle, so a destroyed wrapper passes 0.
        return CruxToString.cruxBoltSegment(instance);
    }

    //******************************************************************************************
    // Native methods
    //******************************************************************************************

    public static native byte[] alloc_file_path_as_bytes(String sub_dir, long cloud_user_id); // String
    /**
     * Each native takes the handle as an explicit first argument and is public and static, so it
     * can also be called on handles that have no wrapper. The trailing comments name the type each
     * value stands for.
     */
    public static native long clone(long src); // CruxBoltSegment
    public static native byte[] clone_file_path_as_bytes(long cls, String sub_dir); // String
    public static native byte[] clone_json_as_bytes(long src); // String
    public static native void destroy(long irc); // void
    public static native void encode(long irc, long encode_buffer); // void
    public static native long get_cloud_user_id(long irc); // long
    public static native long get_crc(long irc); // long
    public static native int get_encode_len(long irc); // int
    public static native long get_file_crc(long irc); // long
    public static native byte[] get_name_as_bytes(long irc); // String
    public static native byte[] get_token_as_bytes(long irc); // String
    public static native long get_update_abs_time_ms(long irc); // long
    public static native boolean is_deleted(long irc); // boolean
    public static native boolean is_file_ok(long irc); // boolean
    public static native boolean set_deleted(long irc, boolean is_deleted); // boolean
    public static native boolean set_file_crc(long irc, long file_crc); // boolean
    public static native boolean set_file_ok(long irc, boolean is_file_ok); // boolean
    public static native boolean update_from(long irc, long update); // boolean

    /**
     * Each constructor returns a new native handle, which the createWrapper* factories mark as
     * owned.
     */
    public static native long create_from_json(String json); // CruxBoltSegment
    public static native long create(); // CruxBoltSegment
    public static native long create_from_decoder(long decoder); // CruxBoltSegment

    //******************************************************************************************
    // String wrappers for byte[] natives
    //******************************************************************************************

    public static String alloc_file_path(String sub_dir, long cloud_user_id) {
        // Static, so no segment is needed: the path is built natively from sub_dir and the cloud
        // user id. A null array and any exception, including a decoding error, both give "" after
        // the stack trace is printed, so callers cannot tell a failure from an empty path.
        try {
            byte[] alloc_file_path = alloc_file_path_as_bytes(sub_dir, cloud_user_id);
            if (alloc_file_path == null)
                return "";
            // Decodes explicitly as UTF-8 rather than with the platform default charset.
            return new String(alloc_file_path, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String clone_file_path(long cls, String sub_dir) {
        // Same null-to-empty and exception-to-empty handling as alloc_file_path, here for the
        // segment handle cls.
        try {
            byte[] clone_file_path = clone_file_path_as_bytes(cls, sub_dir);
            if (clone_file_path == null)
                return "";
            return new String(clone_file_path, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String clone_json(long src) {
        // Serialises the native segment to JSON, with the same fallback to "".
        try {
            byte[] clone_json = clone_json_as_bytes(src);
            if (clone_json == null)
                return "";
            return new String(clone_json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_name(long irc) {
        // Same decoding and fallback; the name and token getters below share it.
        try {
            byte[] get_name = get_name_as_bytes(irc);
            if (get_name == null)
                return "";
            return new String(get_name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_token(long irc) {
        try {
            byte[] get_token = get_token_as_bytes(irc);
            if (get_token == null)
                return "";
            return new String(get_token, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
