/*
 * Wraps a native codec object for the configuration server. createWrapper builds it with a packet
 * size limit and a Callback, decode feeds it incoming bytes, and sendNotify hands it an opcode
 * with a packet handle. Results come back through the two public final methods, which relay them
 * to the Callback. The native handle lives in instance, and destroy releases it once, whether
 * called directly or from finalize.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltCfgServer implements CruxJniObject {

    public interface Callback {
        default void onReqReceivedFromCrux(int opcode, long msg) {}
        default void onNotifyFromCrux(@NonNull byte[] bytes, int size) {}
    }

    private long instance;
    /**
     * Only owned handles are freed by destroy; createWrapper always sets this to true.
     */
    private boolean instance_is_owned;
    private Callback callback;

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltCfgServer(){}

    public static CruxCodecBtleBoltCfgServer createWrapper(int maxPacketSize, Callback callback) {
        CruxCodecBtleBoltCfgServer retval = new CruxCodecBtleBoltCfgServer();
        retval.instance = retval.create(maxPacketSize);
        retval.instance_is_owned = true;
        retval.callback = callback;
        return retval;
    }

    /**
     * Zeroing instance makes repeat calls, including the one from finalize, do nothing; any method
     * called afterwards passes a zero handle to native code.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public boolean decode(@NonNull byte[] bytes, int size) {
        return decode(instance, bytes, size);
    }

    public void sendNotify(int opcode, long packet) {
        send_notify(instance, opcode, packet);
    }

    public void setMaxPacketSize(int maxPacketSize){
        set_max_packet_size(instance, maxPacketSize);
    }

    private native long get_borrowed_instance(long instance);

    private native long create(int maxPacketSize);

    private native void send_notify(long instance, int opcode, long packet_instance);

    private native boolean decode(long instance, @NonNull byte[] bytes, int size);

    private native void destroy(long instance);

    private native void set_max_packet_size(long instance, int maxPacketSize);

    @SuppressWarnings("unused")
    public final void onReqReceivedFromCrux(int opcode, long msg) {
        // With no Callback the request is dropped without notice.
        if (callback != null) callback.onReqReceivedFromCrux(opcode, msg);
    }
    @SuppressWarnings("unused")
    public final void onNotifyFromCrux(@NonNull byte[] bytes, int size) {
        if (callback != null) callback.onNotifyFromCrux(bytes, size);
    }

}
