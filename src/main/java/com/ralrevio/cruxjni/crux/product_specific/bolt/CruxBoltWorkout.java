/*
 * Wraps a native workout record, held as a raw long handle, in a Java object that records whether
 * it owns that handle. The static factories either adopt a handle or get a new one from a native
 * constructor (empty, decoder or JSON), and only owned wrappers free it. Each accessor passes the
 * stored handle to a static native function. Token and JSON text come back as UTF-8 bytes, which
 * the helpers at the end decode. Unlike the segment wrapper, this one has no file fields, but it
 * can set its update time.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltWorkout implements CruxJniObject {

    // Natively wrapped object ...
    private boolean instance_is_owned;
    /**
     * Zero after destroy(), or when no native object was given; the native calls still receive
     * this value as is.
     */
    private long instance;

    @Override
    public long getBorrowedInstance() {
        return this.instance;
    }

    //******************************************************************************************
    // createWrapper* and destroy methods
    //******************************************************************************************

    public static CruxBoltWorkout createWrapperFromOwnedInstance(long instance) {
        // The wrapper takes ownership, so the same handle must not be freed elsewhere or adopted
        // by a second owned wrapper.
        CruxBoltWorkout cruxObject = new CruxBoltWorkout();
        cruxObject.instance = instance;
        cruxObject.instance_is_owned = true;

        return cruxObject;
    }

    public static CruxBoltWorkout createWrapperFromBorrowedInstance(long instance) {
        // Marked not owned, so destroy() and finalize() leave the native object alone; whoever
        // owns it must keep it alive while this wrapper is used.
        CruxBoltWorkout cruxObject = new CruxBoltWorkout();
        cruxObject.instance = instance;
        cruxObject.instance_is_owned = false;

        return cruxObject;
    }

    /**
     * Private so instances come only from the factories, each of which sets both fields.
     */
    private CruxBoltWorkout() {
    }

    public static CruxBoltWorkout createWrapper() {
        CruxBoltWorkout cruxObject = new CruxBoltWorkout();
        // The empty native workout from create() belongs to this wrapper.
        cruxObject.instance = create();
        cruxObject.instance_is_owned = true;
        return cruxObject;
    }

    public static CruxBoltWorkout createWrapperFromDecoder(long decoder) {
        CruxBoltWorkout cruxObject = new CruxBoltWorkout();
        // The decoder handle is passed through to the native side; the workout it yields is owned
        // here.
        cruxObject.instance = create_from_decoder(decoder);
        cruxObject.instance_is_owned = true;
        return cruxObject;
    }

    public static CruxBoltWorkout createWrapperFromJson(String json) {
        CruxBoltWorkout cruxObject = new CruxBoltWorkout();
        // The JSON string goes to the native side unchanged; the new handle is owned.
        cruxObject.instance = create_from_json(json);
        cruxObject.instance_is_owned = true;
        return cruxObject;
    }

    public void destroy() {
        // Both checks matter: a zero handle skips the native call, and borrowed handles are never
        // freed. Resetting to 0 makes any later call, including the one from finalize(), a no-op.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //******************************************************************************************
    // CruxObject methods
    //******************************************************************************************

    public long clone_() {
        // The copy is a raw native handle. Nothing frees it unless it is wrapped as owned or
        // passed to the static destroy.
        return clone(instance);
    }

    public String cloneJson() {
        return clone_json(instance);
    }

    public void encode(long cruxBuffer) {
        // Writes the workout into the native buffer identified by cruxBuffer.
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

    public String getToken() {
        return get_token(instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public boolean isDeleted() {
        return is_deleted(instance);
    }

    public boolean setDeleted(boolean deleted) {
        // Passes the flag through and returns whatever boolean the native setter reports.
        return set_deleted(instance, deleted);
    }

    public boolean setUpdateAbsTimeMs(long update_abs_time_ms) {
        // Sets the stored update time in milliseconds, which getUpdateAbsTimeMs reads back, and
        // returns the native result.
        return set_update_abs_time_ms(instance, update_abs_time_ms);
    }

    public boolean updateFrom(long update) {
        // update is a native handle to another workout whose data the native side applies to this
        // one.
        return update_from(instance, update);
    }

    @Override
    public String toString() {
        // CruxToString gets the raw handle, which is 0 after destroy().
        return CruxToString.cruxBoltWorkout(instance);
    }

    //******************************************************************************************
    // Native methods
    //******************************************************************************************

    public static native long clone(long src); // CruxBoltWorkout
    /**
     * Every native takes the handle as its first argument and is static and public, so unwrapped
     * handles can use these calls directly.
     */
    public static native byte[] clone_json_as_bytes(long src); // String
    public static native void destroy(long irc); // void
    public static native void encode(long irc, long encode_buffer); // void
    public static native long get_cloud_user_id(long irc); // long
    public static native long get_crc(long irc); // long
    public static native int get_encode_len(long irc); // int
    public static native byte[] get_token_as_bytes(long irc); // String
    public static native long get_update_abs_time_ms(long irc); // long
    public static native boolean is_deleted(long irc); // boolean
    public static native boolean set_deleted(long irc, boolean is_deleted); // boolean
    public static native boolean set_update_abs_time_ms(long irc, long update_abs_time_ms); // boolean
    public static native boolean update_from(long irc, long update); // boolean

    /**
     * Each constructor returns a new handle, which the factories above mark as owned.
     */
    public static native long create_from_json(String json); // CruxBoltWorkout
    public static native long create(); // CruxBoltWorkout
    public static native long create_from_decoder(long decoder); // CruxBoltWorkout

    //******************************************************************************************
    // String wrappers for byte[] natives
    //******************************************************************************************

    public static String clone_json(long src) {
        try {
            // A null result and any exception both end as "", with the stack trace printed first.
            byte[] clone_json = clone_json_as_bytes(src);
            if (clone_json == null)
                return "";
            // Decoded as UTF-8 regardless of the platform default charset.
            return new String(clone_json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_token(long irc) {
        // Same fallback as clone_json: a missing token and a failure both read as "".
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
