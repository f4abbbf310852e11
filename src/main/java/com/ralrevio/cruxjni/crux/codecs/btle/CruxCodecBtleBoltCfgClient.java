/*
 * Wraps a native Bolt configuration codec client created with a maximum packet length and a Java
 * Callback. Incoming bytes go in through decode and outgoing requests through encodeReq. The
 * public final onSendWriteFromCrux and onRspOrEventReceivedFromCrux methods are the path by which
 * outgoing data and received packets reach the callback.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltCfgClient implements CruxJniObject {

    /**
     * Both methods have empty defaults, so a caller implements only the ones it needs.
     */
    public interface Callback {
        public default void onSendWriteFromCrux( byte[] data, int len) {}
        public default void onRspOrEventReceivedFromCrux( int packet_type, long packet) {}
    }

    //=============================================================================
    // CruxJniObject
    //=============================================================================

    private long    instance;
    private boolean instance_is_owned;
    private Callback callback;

    /**
     * Unlike the other wrappers, asks native code for the handle instead of returning the field.
     */
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltCfgClient() {
    }

    //=============================================================================
    // CruxCodecBtleBoltCfgClient
    //=============================================================================

    public static CruxCodecBtleBoltCfgClient createWrapper( int crux_core_max_packet_len, Callback callback) {
        CruxCodecBtleBoltCfgClient instance = new CruxCodecBtleBoltCfgClient();
        // create is an instance native, so it is called on the new object before its handle field
        // is set.
        instance.instance = instance.create( crux_core_max_packet_len);
        instance.instance_is_owned = true;
        instance.callback = callback;
        return instance;
    }

    public void destroy( ) {
        // Frees the owned handle once and zeroes it, so finalize after an explicit destroy does
        // nothing.
        if ((instance != 0l) && instance_is_owned) {
            destroy(instance);
            instance = 0l;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public void decode( byte[] data, int data_len) {
        decode(instance, data, data_len);
    }

    public boolean encodeReq( int request_type, long request) {
        return encode_req(instance, request_type, request);
    }

    public void setMaxPacketSize( int max_packet_size) {
        set_max_packet_size(instance, max_packet_size);
    }

    private native long  create( int max_packet_len);
    private native long  get_borrowed_instance(long instance);

    private native void  destroy( long instance);
    private native void  set_max_packet_size( long instance,  int max_packet_size);

    // Receive this data from Bolt
    private native void  decode( long instance, byte[] data, int data_len);

    // Send this data to Bolt
    private native boolean encode_req( long instance,  int request_type, long request);

    public final void  onSendWriteFromCrux( byte[] data, int data_len) {
        // Reads the field once into a local, so the null check and the call use the same callback;
        // with no callback the data is dropped.
        Callback callback = this.callback;
        if (callback != null) {
            callback.onSendWriteFromCrux(data, data_len);
        }
    }

    public final void  onRspOrEventReceivedFromCrux( int packet_type, long packet) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onRspOrEventReceivedFromCrux(packet_type, packet);
        }
    }
}
