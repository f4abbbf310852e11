/*
 * Wraps a native file-server codec object behind a long handle and passes calls and events between
 * Java and native code. createWrapper gets the handle from native create and stores the callback.
 * decode, executeGetFileInfosReq, sendNotify and setMaxPacketSize each pass that handle and their
 * arguments to a native routine. Native code calls onSendNotifyFromCrux and onReqReceivedFromCrux,
 * which hand their values to the registered Callback. destroy releases the handle once and zeroes
 * it, and finalize calls destroy again when the wrapper is collected.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltFileServer implements CruxJniObject {

    /**
     * Native handle returned by create; it becomes 0 after destroy, and the forwarding methods
     * pass it on as it is.
     */
    private long      instance;
    /**
     * Lets destroy release only an owned handle; createWrapper is the only shown path that sets
     * it, and it always sets it to true.
     */
    private boolean   instance_is_owned;
    private Callback  callback;

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltFileServer() {

    }

    /**
     * The constructor is private, so this is the only way to get a wrapper; the int goes only to
     * native create, and a null callback is allowed.
     */
    public static CruxCodecBtleBoltFileServer createWrapper(int instance, Callback callback) {
        CruxCodecBtleBoltFileServer book = new CruxCodecBtleBoltFileServer();
        book.instance = book.create(instance);
        book.instance_is_owned = true;
        book.callback = callback;
        return book;
    }

    public void destroy() {
        // Zeroing the handle after release makes a second destroy skip the native call, so an
        // explicit destroy followed by finalize frees the handle only once.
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

    public void executeGetFileInfosReq(long reqIdNum) {
        execute_get_file_infos_req(instance, reqIdNum);
    }

    /**
     * reqIdNum reaches native send_notify as its transIdNum parameter.
     */
    public void sendNotify(int attrIdNum, long reqIdNum) {
        send_notify(instance, attrIdNum, reqIdNum);
    }

    public void setMaxPacketSize(int maxPacketSize) {
        set_max_packet_size(instance, maxPacketSize);
    }

    /**
     * Called by jni to notify of SendFileNotif
     */
    @SuppressWarnings("unused")
    public final void onSendNotifyFromCrux(int cmdSz, byte[] bytes, int len) {
        // With no callback the event is dropped; cmdSz, the array and len go through unchanged,
        // and len is not checked against the array length here.
        if (callback != null) {
            callback.onSendNotifyFromCrux(cmdSz, bytes, len);
        }
    }

    /**
     * Called by jni to notify of ReqReceived
     */
    @SuppressWarnings("unused")
    public final void onReqReceivedFromCrux(int attrId, long req_id_num) {
        if (callback != null) {
            callback.onReqReceivedFromCrux(attrId, req_id_num);
        }
    }

    //
    // INNER CLASSES
    //

    public interface Callback {

        /** Blob written from Crux */
        default void onSendNotifyFromCrux(int cmdSz, @SuppressWarnings("unused") byte[] data, @SuppressWarnings("unused") int len) {}

        /** Notify that a request was received */
        default void onReqReceivedFromCrux(int attr_id, long req_id_num) {}
    }

    //
    // NATIVE API
    //

    private native long create(int instance);
    private native void destroy(long instance);
    private native void decode(long instance, byte[] bytes, int len);
    private native void execute_get_file_infos_req(long instance, long reqIdNum);
    private native void send_notify(long instance, int attrIdNum, long transIdNum);
    private native void set_max_packet_size(long instance, int packetSz);
    private native long get_borrowed_instance(long instance);
}
