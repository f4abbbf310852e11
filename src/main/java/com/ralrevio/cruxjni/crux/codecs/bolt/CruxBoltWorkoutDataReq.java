/*
 * Wraps a native workout data request behind a long handle, with an ownership flag deciding
 * whether this wrapper frees it. Factories either adopt an existing handle as owned or borrowed,
 * or own a fresh handle from native create, clone or decoder calls. Each instance method passes
 * the handle to a static native, so reads, edits, encode and decode act on native state, not on
 * Java fields; destroy releases an owned handle and finalize calls it as a backstop.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltWorkoutDataReq implements CruxJniObject {

    //=============================================================================
    // CruxJniObject
    //=============================================================================

    private long instance;
    /**
     * True when this wrapper must free the native object; borrowed wrappers leave freeing to
     * whoever owns the handle.
     */
    private boolean instance_is_owned;

    /**
     * Returns the raw handle without handing over ownership, so it is only usable while the owner
     * has not destroyed it; after destroy on an owned wrapper it reads 0.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Adopts a handle that this wrapper will free on destroy or finalize, so the caller must not
     * free it as well.
     */
    public static CruxBoltWorkoutDataReq createWrapperFromOwnedInstance(long instance) {
        CruxBoltWorkoutDataReq request = new CruxBoltWorkoutDataReq();
        request.instance = instance;
        request.instance_is_owned = true;
        return request;
    }

    /**
     * Wraps a handle owned elsewhere; destroy and finalize leave it untouched, so the owner must
     * outlive this wrapper.
     */
    public static CruxBoltWorkoutDataReq createWrapperFromBorrowedInstance(long instance) {
        CruxBoltWorkoutDataReq request = new CruxBoltWorkoutDataReq();
        request.instance = instance;
        request.instance_is_owned = false;
        return request;
    }

    /**
     * Private so that wrappers come only from the static factories, which always set both the
     * handle and the ownership flag.
     */
    private CruxBoltWorkoutDataReq() {
    }

    //=============================================================================
    // CruxBoltWorkoutDataReq
    //=============================================================================

    public static CruxBoltWorkoutDataReq createWrapper( int req_id, boolean encode_appended_defns,  int workout_num,  int periodic_mode_interval_sec,  int periodic_mode_repeat_count) {
        CruxBoltWorkoutDataReq request = new CruxBoltWorkoutDataReq();
        request.instance = create( req_id, encode_appended_defns, workout_num, periodic_mode_interval_sec, periodic_mode_repeat_count);
        request.instance_is_owned = true;
        return request;
    }

    public static CruxBoltWorkoutDataReq createWrapperClone(long other) {
        CruxBoltWorkoutDataReq request = new CruxBoltWorkoutDataReq();
        // Owns whatever create_clone returns for the other handle; the other handle keeps its own
        // owner.
        request.instance = create_clone(other);
        request.instance_is_owned = true;
        return request;
    }

    public static CruxBoltWorkoutDataReq createWrapperFromDecoder(long decoder) {
        CruxBoltWorkoutDataReq packet = new CruxBoltWorkoutDataReq();
        // Lets native code build the request from the decoder handle and takes ownership of the
        // returned handle.
        packet.instance = create_from_decoder(decoder);
        packet.instance_is_owned = true;
        return packet;
    }

    public void destroy() {
        // Frees only an owned, non-zero handle; zeroing it afterwards turns a second call, such as
        // finalize after an explicit destroy, into a no-op instead of a double free.
        if ((instance != 0l) && instance_is_owned) {
            destroy(instance);
            instance = 0l;
        }
    }

    /**
     * Runs destroy when the garbage collector reclaims the wrapper, so an owned handle the caller
     * forgot is still freed, at an unpredictable time.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void addDefn(long val) {
        add_defn(instance, val);
    }

    public void addDefn32(long val) {
        add_defn32(instance, val);
    }

    public void clearDefns() {
        clear_defns(instance);
    }

    public boolean containsDefn32(long val) {
        return contains_defn32(instance, val);
    }

    /**
     * Fills this existing request from the decoder and returns the native result, unlike
     * createWrapperFromDecoder, which makes a new object.
     */
    public boolean decode( long decoder) {
        return decode(instance, decoder);
    }

    public void encode( long encoder) {
        encode(instance, encoder);
    }

    /**
     * Like encode, but takes an encode_appended_defns flag per call; create also takes such a
     * flag.
     */
    public void encodeV2( long encoder, boolean encode_appended_defns) {
        encode_v2(instance, encoder, encode_appended_defns);
    }

    public long getDefn32(int idx) {
        return get_defn32(instance, idx);
    }

    public int getDefnCount() {
        return get_defn_count(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public int getPeriodicModeIntervalSec() {
        return get_periodic_mode_interval_sec(instance);
    }

    public int getPeriodicModeRepeatCount() {
        return get_periodic_mode_repeat_count(instance);
    }

    /**
     * Periodic-mode request id and interval have only getters here; the repeat count alone has a
     * setter.
     */
    public int getPeriodicModeRequestId() {
        return get_periodic_mode_request_id(instance);
    }

    public int getReqId() {
        return get_req_id(instance);
    }

    public int getWorkoutNum() {
        return get_workout_num(instance);
    }

    public boolean isIncludeTimeStamps() {
        return is_include_time_stamps(instance);
    }

    public void setIncludeTimeStamps( boolean include_time_stamps) {
        set_include_time_stamps(instance, include_time_stamps);
    }

    public void setPeriodicModeRepeatCount( int periodic_mode_repeat_count) {
        set_periodic_mode_repeat_count(instance, periodic_mode_repeat_count);
    }

    public void setReqId( int req_id) {
        set_req_id(instance, req_id);
    }

    public void setWorkoutNum( int workout_num) {
        set_workout_num(instance, workout_num);
    }

    @Override
    public String toString() {
        // Passes the raw handle to the shared CruxToString helper, which therefore sees 0 after
        // destroy.
        return CruxToString.cruxBoltWorkoutDataReq(instance);
    }

    public static native long create( int req_id, boolean encode_appended_defns,  int workout_num,  int periodic_mode_interval_sec,  int periodic_mode_repeat_count);
    public static native long create_clone(long instance);
    public static native long create_from_decoder( long decoder);
    public static native void destroy(long instance);
    public static native boolean is_include_time_stamps( long instance);
    public static native void set_include_time_stamps( long instance,  boolean include_time_stamps);
    public static native void add_defn( long instance,  long defn);
    public static native void add_defn32( long instance,  long defn32);
    public static native long get_defn32( long instance,  int idx);
    public static native int get_defn_count( long instance);
    public static native void clear_defns( long instance);
    public static native int get_encode_len( long instance);
    public static native void encode( long instance, long encoder);
    public static native void encode_v2( long instance, long encoder, boolean encode_appended_defns);
    public static native boolean decode( long instance, long decoder);

    public static native  int get_req_id(long instance);
    public static native  int get_workout_num(long instance);

    public static native  boolean contains_defn32( long instance,  long defn32);

    public static native  void set_req_id(  long instance,  int req_id);
    public static native  void set_workout_num(  long instance,  int workout_num);

    public static native  int get_periodic_mode_request_id(  long instance);
    public static native  int get_periodic_mode_interval_sec(  long instance);
    public static native  int get_periodic_mode_repeat_count(  long instance);
    public static native  void set_periodic_mode_repeat_count(  long instance,  int periodic_mode_repeat_count);

}
