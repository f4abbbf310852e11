/*
 * Wraps a native codec object for the file-transfer client. createWrapper builds it with a packet
 * size limit and a Callback, encodeReq passes it an opcode and packet handle to send, and decode
 * feeds it received bytes. Output returns through the two public final methods, which forward
 * decoded responses or events, and outgoing write bytes, to the Callback. destroy releases the
 * handle in instance once, whether called directly or from finalize.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.NonNull;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltFileClient implements CruxJniObject {

    public interface Callback {
        default void onRspOrEventReceivedFromCrux(int opcode, long msg) {}
        default void onSendWriteFromCrux(@NonNull byte[] bytes, int size) {}
    }

    private long instance;
    private boolean instance_is_owned;
    private Callback callback;

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltFileClient(){}

    public static CruxCodecBtleBoltFileClient createWrapper(int maxPacketSize, Callback callback) {
        CruxCodecBtleBoltFileClient retval = new CruxCodecBtleBoltFileClient();
        retval.instance = retval.create(maxPacketSize);
        retval.instance_is_owned = true;
        retval.callback = callback;
        return retval;
    }

    /**
     * Safe to call twice: instance is zeroed after the native free, so the later call from
     * finalize does nothing. Any method used after this passes a zero handle to native code.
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

    /**
     * Returns nothing, so this call alone does not tell a caller whether the bytes were accepted.
     */
    public void decode(@NonNull byte[] bytes, int size) {
        decode(instance, bytes, size);
    }

    /**
     * Returns the native result as is; the packet handle stays owned by the caller.
     */
    public boolean encodeReq(int opcode, long packet) {
        return encode_req(instance, opcode, packet);
    }

    public int getMaxPacketSize(){
        return get_max_packet_size(instance);
    }

    public void setMaxPacketSize(int maxPacketSize){
        set_max_packet_size(instance, maxPacketSize);
    }

    private native long get_borrowed_instance(long instance);
    private native long create(int maxPacketSize);

    private native boolean encode_req(long instance, int opcode, long packet_instance);
    private native void decode(long instance, @NonNull byte[] bytes, int size);

    private native void destroy(long instance);

    private native int get_max_packet_size(long instance);
    private native void set_max_packet_size(long instance, int maxPacketSize);

    @SuppressWarnings("unused")
    public final void onRspOrEventReceivedFromCrux(int opcode, long msg) {
        if (callback != null) callback.onRspOrEventReceivedFromCrux(opcode, msg);
    }

    @SuppressWarnings("unused")
    public final void onSendWriteFromCrux(@NonNull byte[] bytes, int size) {
        // A null Callback, which createWrapper allows, silently drops the outgoing bytes.
        if (callback != null) callback.onSendWriteFromCrux(bytes, size);
    }
}
