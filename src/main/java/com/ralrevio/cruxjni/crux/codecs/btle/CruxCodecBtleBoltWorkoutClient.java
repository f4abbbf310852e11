/*
 * Wraps one native workout client codec. createWrapper builds the native instance with err and
 * stores a Callback, encodeReq and decode pass that instance to the native side, and the two
 * public final relay methods hand their arguments to the Callback. The instance stays valid until
 * destroy runs, directly or through finalize, after which it is zero.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltWorkoutClient implements CruxJniObject {

    /**
     * Both defaults are empty, so an implementer overrides only the events it handles.
     */
    public interface Callback {

        public default void onRspOrEventReceivedFromCrux(int opcode, long rsp) {}

        public default void onSendWriteFromCrux(byte[] bytes, int length) {}

    }

    private long instance;
    private boolean instance_is_owned;

    private Callback callback;

    private CruxCodecBtleBoltWorkoutClient() {}

    public static CruxCodecBtleBoltWorkoutClient createWrapper(int err, Callback cb) {
        CruxCodecBtleBoltWorkoutClient codec = new CruxCodecBtleBoltWorkoutClient();
        codec.instance = codec.create(err);
        codec.instance_is_owned = true;
        codec.callback = cb;
        return codec;
    }

    private native long create(int err);
    private native long get_borrowed_instance(long instance);
    private native void destroy(long instance);
    private native void set_max_packet_size(long instance, int max_packet_size);
    private native boolean encode_req(long instance, int opcode, long req);
    private native void decode(long instance, byte[] data, int len);

    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            // Zeroing the field makes repeated calls, including the one from finalize, do nothing.
            instance = 0;
        }
    }

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void setMaxPacketSize(int max_packet_size) {
        set_max_packet_size(instance, max_packet_size);
    }

    /**
     * The opcode annotation is source-only and unchecked. The boolean is whatever the native
     * encoder returns.
     */
    public boolean encodeReq(@CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutOpcode.CruxCodecBtleBoltWorkoutOpcodeEnum int opcode, long req) {
        return encode_req(instance, opcode, req);
    }

    /**
     * len is passed separately from data, so it need not equal data.length.
     */
    public void decode(byte[] data, int len) {
        decode(instance, data, len);
    }

    // Callbacks

    public final void onRspOrEventReceivedFromCrux(int opcode, long rsp) {
        // With no callback registered, the response is dropped.
        if (callback != null) callback.onRspOrEventReceivedFromCrux(opcode, rsp);
    }

    public final void onSendWriteFromCrux(byte[] data, int len) {
        if (callback != null) callback.onSendWriteFromCrux(data, len);
    }

}
