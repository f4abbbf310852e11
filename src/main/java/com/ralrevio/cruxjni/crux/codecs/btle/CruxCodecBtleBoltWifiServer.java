/*
 * Wraps one native server codec in a Java object. createWrapper builds the native instance and
 * stores a Callback, the public methods pass that instance to the natives, and onNotifyFromCrux
 * and onReqReceivedFromCrux relay their arguments into the Callback. The native instance lives
 * until destroy runs, either called directly or from finalize.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxCodecBtleBoltWifiServer implements CruxJniObject {

    /**
     * Both methods have empty defaults, so an implementer overrides only the events it needs.
     */
    public interface Callback {

        public default void onNotifyFromCrux(byte[] bytes, int length) {}

        public default void onReqReceivedFromCrux(int packet, long packet_instance) {}
    }

    // Construction
    
    private native long create(int err);
    private native long get_borrowed_instance(long instance);

    private long instance;
    /**
     * This flag gates destroy, so only an owned instance is freed natively. getBorrowedInstance
     * leaves it unchanged.
     */
    private boolean instance_is_owned;
    
    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    private Callback callback;
    
    private CruxCodecBtleBoltWifiServer() {}
    
    /**
     * The private constructor makes this the only way to build a wrapper, so each one starts out
     * owning its instance. err goes straight to the native create.
     */
    public static CruxCodecBtleBoltWifiServer createWrapper(int err, Callback cb) {
        CruxCodecBtleBoltWifiServer codec = new CruxCodecBtleBoltWifiServer();
        codec.instance = codec.create(err);
        codec.instance_is_owned = true;
        codec.callback = cb;
        return codec;
    }
    
    private native void destroy(long instance);

    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            // Zeroing the field makes a second destroy, such as the one from finalize, do nothing.
            // Later method calls then pass 0 to the natives.
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    // Methods

    private native void set_max_packet_size(long instance, int value);
	private native void send_notify(long instance, int packet, long packet_instance);
	private native void decode(long instance, byte[] data, int length);

    public void setMaxPacketSize(int value) {
        set_max_packet_size(instance, value);
    }

	public void sendNotify(int packet, long packet_instance) {
	    send_notify(instance, packet, packet_instance);
    }

	public void decode(byte[] data, int length) {
	    decode(instance, data, length);
    }

	// Callbacks

    public final void onNotifyFromCrux(byte[] data, int length) {
        // With no callback registered, the event is dropped silently.
        if (callback != null) {
            callback.onNotifyFromCrux(data, length);
        }
    }

    public final void onReqReceivedFromCrux(int packet, long packet_instance) {
        if (callback != null) {
            callback.onReqReceivedFromCrux(packet, packet_instance);
        }
    }

}
