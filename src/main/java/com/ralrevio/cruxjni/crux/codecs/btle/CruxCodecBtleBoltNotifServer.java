/*
 * Wraps a native notification server codec behind a long handle. createWrapper gets the handle
 * from native create and stores the callback, and decode, sendNotify and setMaxPacketSize pass
 * that handle and their arguments to native routines. Native code calls onSendNotifyFromCrux and
 * onReqReceivedFromCrux, which forward to the registered Callback. destroy frees the handle once
 * and zeroes it, and finalize repeats the call when the wrapper is collected.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltNotifServer implements CruxJniObject {

    /**
     * Native handle from create; it is 0 after destroy, and the forwarding methods pass it on
     * without checking.
     */
    private long      instance;
    /**
     * Always set to true by createWrapper, the only shown place that sets it.
     */
    private boolean   instance_is_owned;
    private Callback  callback;

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltNotifServer() {

    }

    /**
     * The constructor is private, so this is the only way to get a server; a null callback is
     * allowed and makes both native callbacks no-ops.
     */
    public static CruxCodecBtleBoltNotifServer createWrapper(int instance, Callback callback) {
        CruxCodecBtleBoltNotifServer book = new CruxCodecBtleBoltNotifServer();
        book.instance = book.create(instance);
        book.instance_is_owned = true;
        book.callback = callback;
        return book;
    }

    public void destroy() {
        // Resetting to 0 after the release means later calls, including the one from finalize, do
        // not call native destroy again.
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
     * packetTypeNum is a plain int without the IntDef that NotifClient.encodeReq uses; it reaches
     * native code as packetNum, and reqIdNum reaches it as transIdNum.
     */
    public void sendNotify(int packetTypeNum, long reqIdNum) {
        send_notify(instance, packetTypeNum, reqIdNum);
    }

    public void setMaxPacketSize(int maxPacketSize) {
        set_max_packet_size(instance, maxPacketSize);
    }

    /**
     * Called by jni to notify of SendNotif
     */
    @SuppressWarnings("unused")
    public final void onSendNotifyFromCrux(byte[] bytes, int len) {
        // len travels with the array and is not checked against its length here.
        if (callback != null) {
            callback.onSendNotifyFromCrux(bytes, len);
        }
    }

    /**
     * Called by jni to notify of Req
     */
    @SuppressWarnings("unused")
    public final void onReqReceivedFromCrux(int packetType, long req_id_num) {
        if (callback != null) {
            callback.onReqReceivedFromCrux(packetType, req_id_num);
        }
    }

    //
    // INNER CLASSES
    //

    public interface Callback {

        /** BLOB written from Crux */
        default void onSendNotifyFromCrux(@SuppressWarnings("unused") byte[] data, @SuppressWarnings("unused") int len) {}

        /** Notify that a request was received */
        default void onReqReceivedFromCrux(int type, long id) {}
    }

    //
    // NATIVE API
    //

    private native long create(int instance);
    private native void destroy(long instance);
    private native void decode(long instance, byte[] bytes, int len);
    private native void send_notify(long instance, int packetNum, long transIdNum);
    private native void set_max_packet_size(long instance, int packetSz);
    private native long get_borrowed_instance(long instance);
}
