/*
 * Wraps a native Crux247DaySummary object by holding its address as a long. Each instance method
 * passes that address as the first argument to a static native function. Instances come only from
 * the static factories. Four factories ask native code to build a new object and make the wrapper
 * its owner, while the two createWrapperFrom…Instance factories adopt an address the caller
 * already holds. Ownership decides cleanup: destroy() frees the native object only for an owned
 * wrapper and then zeroes the address, and finalize() calls destroy() again as a fallback during
 * garbage collection.
 */
package com.ralrevio.cruxjni.crux._247;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Crux247DaySummary implements CruxJniObject {

    private long    instance;                   // pointer (in 64 bit long) of the C++ instance 
    /**
     * True only when this wrapper must free the native object. For a borrowed wrapper, freeing is
     * left to whoever owns the address, so destroy() does nothing.
     */
    private boolean instance_is_owned = false;

    //--------------------------------
    // Constructors
    //--------------------------------

    public static Crux247DaySummary createWrapperFromOwnedInstance(long instance) {
        // Adopts the address and takes on the job of freeing it. The native object must not also
        // be freed elsewhere, or it would be freed twice.
        Crux247DaySummary jniObj = new Crux247DaySummary();
        jniObj.instance = instance;
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static Crux247DaySummary createWrapperFromBorrowedInstance(long instance) {
        // Wraps without ownership, so the native object must stay alive as long as this wrapper is
        // used. destroy() never frees it and never clears the address.
        Crux247DaySummary jniObj = new Crux247DaySummary();
        jniObj.instance = instance;
        jniObj.instance_is_owned = false;
        return jniObj;
    }

    /**
     * Private, so every wrapper goes through a factory that sets both instance and
     * instance_is_owned.
     */
    private Crux247DaySummary() {
    }

    public static Crux247DaySummary createWrapper(int source) {
        Crux247DaySummary jniObj = new Crux247DaySummary();
        // The native result is stored without a check. If it is 0, the wrapper holds 0 and
        // destroy() skips the native free.
        jniObj.instance = create(source);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static Crux247DaySummary createWrapperFromData(byte[] data, int len) {
        Crux247DaySummary jniObj = new Crux247DaySummary();
        jniObj.instance = create_from_data(data, len);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static Crux247DaySummary createWrapperFromDecoder(long decoder) {
        Crux247DaySummary jniObj = new Crux247DaySummary();
        // decoder is a raw native address, not a wrapper, so the object it points to must still be
        // alive when this runs.
        jniObj.instance = create_from_decoder(decoder);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static Crux247DaySummary createWrapperV2(int day_code, int source) {
        Crux247DaySummary jniObj = new Crux247DaySummary();
        jniObj.instance = create_v2(day_code, source);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    //--------------------------------
    // Borrowed Instance
    //--------------------------------

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    //--------------------------------
    // Destructor
    //--------------------------------

    public void destroy() {
        // The instance != 0 guard lets destroy() run more than once safely. The first call on an
        // owned wrapper frees the object and zeroes the address, so a later call, including the
        // one from finalize(), does nothing.
        if (instance != 0 && instance_is_owned) {
            destroy(this.instance);
            instance = 0;
        }
    }

    //--------------------------------
    // Finalize
    //--------------------------------

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector reclaims this wrapper, at no fixed time. Code that
        // needs the native memory back promptly should call destroy() itself.
        super.finalize();
        destroy();
    }

    //--------------------------------
    // Instance Methods
    //--------------------------------

    public void addSummary(long other_summary) {
        // Every instance method forwards the stored address without checking it, so call them only
        // before destroy() sets it to 0. other_summary is also a raw address and must point to a
        // live native object.
        add_summary(instance, other_summary);
    }

    public void addValue(int field_id, int value_type, float value) {
        add_value(instance, field_id, value_type, value);
    }

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public boolean encode(long buffer) {
        return encode(instance, buffer);
    }
    
    public int getDayCode() {
        return get_day_code(instance);
    }

    public long getDaySec() {
        return get_day_sec(instance);
    }

    public int getEncodeLen() {
        return get_encode_len(instance);
    }

    public int getSource() {
        return get_source(instance);
    }

    public float getTotalValue(int field_id) {
        return get_total_value(instance, field_id);
    }

    public float getValue(int field_id, int value_type) {
        return get_value(instance, field_id, value_type);
    }

    public void setDaySec(long day_sec) {
        set_day_sec(instance, day_sec);
    }

    public void setSource(int source) {
        set_source(instance, source);
    }

    public void setValue(int field_id, int value_type, float value) {
        set_value(instance, field_id, value_type, value);
    }

    public static class Crux247DaySummarySource {
        /**
         * Plain int constants, shown in hex beside each. The source parameters accept any int, so
         * nothing at run time limits them to these values.
         */
        public static final int    CLOUD             =       0; //     0x00
        public static final int    APP               =       1; //     0x01
        public static final int    ELEMNT            =       2; //     0x02
        public static final int    UNKNOWN           =     255; //     0xFF
        /**
         * With SOURCE retention the compiler drops this annotation, so it only marks ints meant to
         * hold the codes above and has no effect at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247DaySummarySourceEnum {}
    }

    //---------------------------------------------------------------------------
    // NATIVE Static
    //---------------------------------------------------------------------------

    public static native long create(int source);

    /**
     * Each native function is bound from the loaded native library when first called. If that
     * library is not loaded, the call throws UnsatisfiedLinkError.
     */
    public static native long create_from_data(byte[] data, int len);

    public static native long create_from_decoder(long decoder);

    /**
     * clone and get_size have no Java wrapper method, so callers pass an address directly, for
     * example one from getBorrowedInstance().
     */
    public static native long clone(long this_instance);

    public static native long create_v2(int day_code, int source);

    public static native int get_size();

    //---------------------------------------------------------------------------
    // NATIVE Instance
    //---------------------------------------------------------------------------

    public static native void add_summary(long instance, long other_summary);
    
    public static native void add_value(long instance, int field_id, int value_type, float value);
    
    public static native boolean decode(long instance, long decoder);

    public static native boolean encode(long instance, long buffer);

    public static native void destroy(long instance);

    public static native int get_day_code(long instance);

    public static native long get_day_sec(long instance);

    public static native int get_encode_len(long instance);

    public static native int get_source(long instance);

    public static native float get_total_value(long instance, int field_id);

    public static native float get_value(long instance, int field_id, int value_type);

    public static native void set_day_sec(long instance, long day_sec);

    public static native void set_source(long instance, int source);

    public static native void set_value(long instance, int field_id, int value_type, float value);

}
