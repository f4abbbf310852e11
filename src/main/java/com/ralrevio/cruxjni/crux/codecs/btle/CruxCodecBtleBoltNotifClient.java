/*
 * Wraps a native notification client codec behind a long handle. createWrapper gets the handle
 * from native create and stores the callback, and decode, encodeReq and setMaxPacketSize pass that
 * handle and their arguments to native routines. Native code reports back through
 * onSendWriteFromCrux and onRspOrEventReceivedFromCrux, which pass the values to the registered
 * Callback. destroy frees the handle once and zeroes it, and finalize repeats the call when the
 * wrapper is collected.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifPacketType.CruxCodecBtleBoltNotifPacketTypeEnum;

public class CruxCodecBtleBoltNotifClient implements CruxJniObject {

    /**
     * Native handle from create; it is 0 once destroy has run.
     */
    private long      instance;
    private boolean   instance_is_owned;
    private Callback  callback;

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltNotifClient() {

    }

    /**
     * The constructor is private, so this is the only way to build an instance; a null callback is
     * allowed and turns both native callbacks into no-ops.
     */
    public static CruxCodecBtleBoltNotifClient createWrapper(int instance, Callback callback) {
        CruxCodecBtleBoltNotifClient book = new CruxCodecBtleBoltNotifClient();
        book.instance = book.create(instance);
        book.instance_is_owned = true;
        book.callback = callback;
        return book;
    }

    public void destroy() {
        // Both checks plus the reset to 0 let destroy run any number of times, for example an
        // explicit call and then finalize, with only the first call reaching native destroy.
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

    public void decode(byte[] bytes, int len) {
        decode(instance, bytes, len);
    }

    /**
     * Returns the native result unchanged; the annotation lets lint check packetType against the
     * packet type constants.
     */
    public boolean encodeReq(@CruxCodecBtleBoltNotifPacketTypeEnum int packetType, long reqIdNum) {
        return encode_req(instance, packetType, reqIdNum);
    }

    public void setMaxPacketSize(int maxPacketSize) {
        set_max_packet_size(instance, maxPacketSize);
    }

    /**
     * Called by jni to notify of SendWrite
     */
    @SuppressWarnings("unused")
    public final void onSendWriteFromCrux(byte[] bytes, int len) {
        // len is passed along with the array and is not checked against its length here.
        if (callback != null) {
            callback.onSendWriteFromCrux(bytes, len);
        }
    }

    /**
     * Called by jni to notify of RspOrEventReceived
     */
    @SuppressWarnings("unused")
    public final void onRspOrEventReceivedFromCrux(int attrId, long req_id_num) {
        if (callback != null) {
            callback.onRspOrEventReceivedFromCrux(attrId, req_id_num);
        }
    }

    //
    // INNER CLASSES
    //

    public interface Callback {

        /** BLob written from Crux */
        default void onSendWriteFromCrux(@SuppressWarnings("unused") byte[] data, @SuppressWarnings("unused") int len) {}

        /** Gets called with Event or Rsp */
        default void onRspOrEventReceivedFromCrux(int attr_id, long req_id_num) {}
    }

    //
    // NATIVE API
    //

    private native long create(int instance);
    private native void destroy(long instance);
    private native void decode(long instance, byte[] bytes, int len);
    private native boolean encode_req(long instance, int packetType, long reqIdNum);
    private native void set_max_packet_size(long instance, int packetSz);
    private native long get_borrowed_instance(long instance);
}
