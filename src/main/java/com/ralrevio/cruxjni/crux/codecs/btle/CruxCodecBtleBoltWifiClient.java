/*
 * Owns one native Wi-Fi codec instance and connects it to Java. Incoming bytes go in through
 * decode and outgoing requests are built through encodeReq, while native code calls the two final
 * methods, which forward to the Callback given at creation. The private constructor makes
 * createWrapper the only way to build an object. The native handle lives in instance, and destroy
 * or finalize releases it once.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltWifiClient implements CruxJniObject {

    // Instance Variables

    private long instance;
    private boolean instance_is_owned; // true if we need to destroy instance
    
    private Callback callback;

    @Override public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private CruxCodecBtleBoltWifiClient() {
    	
    }

    /**
     * Sets the native handle before ownership and callback. The callback is stored unchecked, so
     * null is allowed, and the forwarding methods then do nothing.
     */
    public static CruxCodecBtleBoltWifiClient createWrapper(int maxPacketSize, Callback callback) {
        CruxCodecBtleBoltWifiClient obj = new CruxCodecBtleBoltWifiClient();
        obj.instance = obj.create(maxPacketSize);
        obj.instance_is_owned = true;
        obj.callback = callback;
        return obj;
    }

    /**
     * Zeroing instance after the native destroy makes later calls skip the native release,
     * including the one from finalize after an explicit destroy; methods called afterwards pass 0
     * as the handle.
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
     * rxPacketLen is passed separately from the array, which lets a reused buffer carry a shorter
     * packet.
     */
    public void decode(byte [] rxPacket, int rxPacketLen) {
        decode(instance, rxPacket, rxPacketLen);
    }

    /**
     * The boolean from native code is returned unchanged, and userData is passed through as given.
     */
    public boolean encodeReq(int packetType, long userData) {
        return encode_req(instance, packetType, userData);
    }

    public void setMaxPacketSize(int maxPacketSize) {
        set_max_packet_size(instance, maxPacketSize);
    }

    /**
     * Both methods have empty default bodies, so an implementation overrides only the events it
     * needs.
     */
    public interface Callback {
        default void onRspOrEventReceivedFromCrux(int packetType, long userData) {
            // Optionally implemented by subclass
        }
        default void onSendWriteFromCrux(byte [] packet, int packetLen) {
            // Optionally implemented by subclass
        }
    }

    // Called by JNI
    public final void onRspOrEventReceivedFromCrux(int packetType, long userData) {
        // With a null callback the event is dropped silently.
        if (callback != null) {
            callback.onRspOrEventReceivedFromCrux(packetType, userData);
        }
    }
    /**
     * Final, so a subclass cannot bypass the null check; packetLen is forwarded unchanged
     * alongside the array.
     */
    public final void onSendWriteFromCrux(byte [] packet, int packetLen) {
        if (callback != null) {
            callback.onSendWriteFromCrux(packet, packetLen);
        }
    }

    private native long create(int maxPacketSize);
    private native void destroy(long instance);
    private native long get_borrowed_instance(long instance);

    private native void set_max_packet_size(long instance, int maxPacketSize);

    private native void decode(long instance, byte[] rxPacket, int rxPacketLen);
    private native boolean encode_req(long instance, int packetType, long userData);

}
