/*
 * Wraps a native connection info object behind a long handle, reading and writing its interval in
 * milliseconds and its packets per interval through static native calls. Factories choose
 * ownership. Wrappers made by create, from a decoder or from an owned handle free the native
 * object on destroy or finalize, while a borrowed wrapper leaves that to the handle's owner.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.CallSuper;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltConnectionInfo implements CruxJniObject {

    private long instance;
    /**
     * True for every factory except createWrapperFromBorrowedInstance, and only when it is true
     * does destroy release the handle.
     */
    private boolean instance_is_owned;

    @CallSuper
    @Override
    public long getBorrowedInstance() { return instance; }

    public static CruxBoltConnectionInfo createWrapperFromOwnedInstance(long instance)
    {
        CruxBoltConnectionInfo obj = new CruxBoltConnectionInfo();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    public static CruxBoltConnectionInfo createWrapperFromBorrowedInstance(long instance)
    {
        CruxBoltConnectionInfo obj = new CruxBoltConnectionInfo();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    private CruxBoltConnectionInfo() {}

    public static CruxBoltConnectionInfo createWrapper()
    {
        CruxBoltConnectionInfo obj = new CruxBoltConnectionInfo();
        obj.instance = create();
        obj.instance_is_owned = true;
        return obj;
    }

    public static CruxBoltConnectionInfo createWrapperFromDecoder(long decoder)
    {
        CruxBoltConnectionInfo obj = new CruxBoltConnectionInfo();
        obj.instance = create_from_decoder(decoder);
        obj.instance_is_owned = true;
        return obj;
    }

    /**
     * Guarded by both the handle check and the ownership check, so borrowed wrappers and already
     * freed wrappers are left untouched.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Backs up explicit destroy calls; because destroy zeroes the handle, an object already
     * destroyed is not freed twice.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * decode and encode hand both handles to native code, and the boolean from decode is the
     * native result passed through unchanged.
     */
    public boolean decode(long decoder) { return decode(instance, decoder); }
    public void encode(long encoder) { encode(instance, encoder); }
    public int getEncodeLen() { return get_encode_len(instance); }
    public int getIntervalMs() { return get_interval_ms(instance); }
    public int getPacketsPerInterval() { return get_packets_per_interval(instance); }
    public void setIntervalMs(int intervalMs) { set_interval_ms(instance, intervalMs); }
    public void setPacketsPerInterval(int packetsPerInterval) { set_packets_per_interval(instance, packetsPerInterval); }

    public static native long create();
    public static native long create_from_decoder(long decoder);
    public static native void destroy(long instance);
    public static native boolean decode(long instance, long decoder);
    public static native void encode(long instance, long encoder);
    public static native int get_interval_ms(long instance);
    public static native int get_packets_per_interval(long instance);
    public static native int get_encode_len(long instance);
    public static native void set_interval_ms(long instance, int value);
    public static native void set_packets_per_interval(long instance, int value);
}
