/*
 * Wraps a native encoder handle, stored as a long, behind a Java object whose methods hand values
 * to the encoder and read back its data. One of three static factories creates the handle through
 * a native instance method, using plain, blob-without-id or blob-with-id parameters. The factory
 * then marks the handle owned and stores the Callback. Each public encode or query method forwards
 * to a private native counterpart with the stored handle, and packet bytes come back through
 * onPacketCallbackFromCrux to that Callback. destroy releases the handle once and zeroes it, and
 * finalize calls destroy as a fallback.
 */
package com.ralrevio.cruxjni.crux.codecs;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Java interface to crux_encoder_handle.
 */
public class CruxEncoder implements CruxJniObject {

    /**
     * Native handle for the encoder. It is 0 after destroy, and every forwarding method passes it
     * unchanged to native code.
     */
    private long   instance;
    /**
     * Set to true by every factory; destroy releases the handle only when this is true.
     */
    private boolean instance_is_owned;
    /**
     * Receiver for packet data. It may be null, in which case forwarded packets are dropped.
     */
    private Callback callback;

    @Override
    public long getBorrowedInstance() {
        // Returns what native code derives from the stored handle, as the CruxJniObject method,
        // instead of exposing the private field itself.
        return get_borrowed_instance(instance);
    }

    /**
     * Private so that wrappers exist only through the factories, which set the handle, ownership
     * flag and callback together.
     */
    private CruxEncoder() {
    }

    // ================================================================================
    // Callback -- Override to receive crux_packet_callback_f calls
    // ================================================================================

    public interface Callback {
        /**
         * The default ignores the packet, so a Callback that does not override this silently
         * discards encoder output.
         */
        default void onPacketCallbackFromCrux(byte[] data, int length) {
        }
    }

    public static CruxEncoder createWrapper(int packet_len, Callback callback) {
        CruxEncoder wrapper = new CruxEncoder();
        // create is a non-static native, so the native code receives this wrapper as its object
        // argument. The callback is assigned only afterwards, so a packet forwarded before then
        // finds callback null and is dropped.
        wrapper.instance = wrapper.create(packet_len);
        wrapper.instance_is_owned = true;
        wrapper.callback = callback;
        return wrapper;
    }

    public static CruxEncoder createWrapperBlobNoId(int blob_len, int op_code, int op_code_last, Callback callback) {
        CruxEncoder wrapper = new CruxEncoder();
        // Same construction order as createWrapper, but the handle is built from a blob length and
        // two opcode values.
        wrapper.instance = wrapper.create_blob_no_id(blob_len, op_code, op_code_last);
        wrapper.instance_is_owned = true;
        wrapper.callback = callback;
        return wrapper;
    }

    public static CruxEncoder createWrapperBlobWithId(int id_packet_len, int blob_len, int op_code, int op_code_last, Callback callback) {
        CruxEncoder wrapper = new CruxEncoder();
        // Like createWrapperBlobNoId, with id_packet_len passed as an extra first argument.
        wrapper.instance = wrapper.create_blob_with_id(id_packet_len, blob_len, op_code, op_code_last);
        wrapper.instance_is_owned = true;
        wrapper.callback = callback;
        return wrapper;
    }

    public void destroy() {
        // Zeroing the field after release makes repeated calls, including the one from finalize,
        // skip the native destroy instead of releasing the same handle twice.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback release at garbage collection for wrappers the caller never destroyed.
     * super.finalize runs first, then destroy, whose zero check makes it a no-op after an explicit
     * destroy.
     */
    @Override protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Each method below passes the stored handle to its native counterpart and returns that result
     * unchanged; after destroy they pass 0.
     */
    public boolean bool(boolean value)                                                   {return bool(instance, value);}
    public boolean bytes(byte[] data, int count)                                         {return bytes(instance, data, count);}
    public boolean bytesWithLength(byte[] data, int count)                               {return bytes_with_length(instance, data, count);}
    /**
     * Named with an underscore because double and float are reserved words in Java and cannot be
     * method names.
     */
    public boolean _Double(double value)                                                    {return _double(instance, value);}
    public boolean finish()                                                              {return finish(instance);}
    public boolean flags8(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7) {return flags8(instance, b0, b1, b2, b3, b4, b5, b6, b7);}
    public boolean _Float(float value)                                                      {return _float(instance, value);}
    public int     getByte(int idx)                                                      {return get_byte(instance, idx);}
    public byte[]  getData()                                                             {return get_data(instance);}
    public int     getLength()                                                           {return get_length(instance);}
    public boolean isBlob()                                                              {return is_blob(instance);}
    public boolean isBlobWithId()                                                        {return is_blob_with_id(instance);}
    public void    reset()                                                               {reset(instance);}
    public boolean sint16(int value)                                                     {return sint16(instance, value);}
    public boolean sint32(int value)                                                     {return sint32(instance, value);}
    public boolean sint8(int value)                                                      {return sint8(instance, value);}
    public boolean string(String str)                                                    {return string(instance, str);}
    public boolean stringWithLength(String str)                                          {return string_with_length(instance, str);}
    public boolean uint16(int value)                                                     {return uint16(instance, value);}
    /**
     * uint24, uint32 and uint48 take a long because unsigned values above 2^31-1 do not fit in an
     * int; for example, 4294967295 for uint32 needs a long.
     */
    public boolean uint24(long value)                                                    {return uint24(instance, value);}
    public boolean uint32(long value)                                                    {return uint32(instance, value);}
    public boolean uint48(long value)                                                    {return uint48(instance, value);}
    public boolean uint4s(int high4, int low4)                                           {return uint4s(instance, high4, low4);}
    /**
     * A Java long carries the same 64 bits as an unsigned 64-bit value, so arguments above 2^63-1
     * are passed as negative longs; for example, 2^64-1 is -1L.
     */
    public boolean uint64(long value)                                                    {return uint64(instance, value);}
    public boolean uint8(int value)                                                      {return uint8(instance, value);}

    /**
     * Public final forwarding point that hands data and count_of_bytes to the stored Callback, or
     * does nothing when the wrapper has none.
     */
    public final void onPacketCallbackFromCrux(byte[] data, int count_of_bytes) {
        if (callback != null) {
            callback.onPacketCallbackFromCrux(data, count_of_bytes);
        }
    }

    /**
     * Declare JNI methods based on crux_encoder_handle_functions (except where redundant per java language).
     */
    // ================================================================================
    // crux_encoder_handle_functions
    // ================================================================================
    private native long create(int packet_len);
    private native long create_blob_no_id(int blob_len, int op_code, int op_code_last);
    private native long create_blob_with_id(int id_packet_len, int blob_len, int op_code, int op_code_last);
    private native void destroy(long instance);
    private native long get_borrowed_instance(long instance);
    /**
     * These public static natives take a raw handle instead of using the stored field, so they act
     * on whatever handle value the caller supplies.
     */
    public static native    int get_data_len(long instance);
    public static native    int get_data_position(long instance);
    private native   int get_length(long instance);
    public static native     boolean get_is_malloc_mode(long instance);
    public static native     boolean get_is_blob_with_id(long instance);
    public static native     int get_blob_id(long instance);
    public static native     int get_blob_op_code(long instance);
    public static native     int get_blob_sequence(long instance);
    public static native     int get_blob_op_code_last(long instance);
    private native  boolean _double(long instance, double value);
    private native  boolean _float(long instance, float value);
    private native boolean bytes(long instance, byte[] data, int count);
    private native boolean bytes_with_length(long instance, byte[] data, int count);
    private native boolean flags8(long instance, boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7);
    private native boolean bool(long instance, boolean value);
    private native boolean finish(long instance);
    private native boolean sint16(long instance, int value);
    private native boolean sint32(long instance, int value);
    private native boolean sint8(long instance, int value);
    private native boolean string(long instance, String cpp_string);
    private native boolean string_with_length(long instance, String cpp_string);
    private native boolean uint16(long instance, int cpp_uint16_t);
    private native boolean uint24(long instance, long cpp_uint64_t);
    private native boolean uint32(long instance, long cpp_uint64_t);
    private native boolean uint48(long instance, long cpp_uint64_t);
    private native boolean uint4s(long instance, int cpp_uint8_t_high, int cpp_uint8_t_low);
    private native boolean uint64(long instance, long cpp_uint64_t);
    private native boolean uint8(long instance, int cpp_uint8_t);
    private native boolean is_blob(long instance);
    private native boolean is_blob_with_id(long instance);
    private native     int  get_byte(long instance, int idx);
    public static native    void set_data_len(long instance, int value);
    public static native    void set_data_position(long instance, int value);
    public static native     void set_is_malloc_mode(long instance, boolean value);
    public static native     void set_is_blob_with_id(long instance, boolean value);
    public static native     void set_blob_id(long instance, int value);
    public static native     void set_blob_op_code(long instance, int value);
    public static native     void set_blob_sequence(long instance, int value);
    public static native     void set_blob_op_code_last(long instance, int value);
    public static native long pack_float(float value);
    public static native long pack_double(double value);
    public static native int set_flags8(boolean b0, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7);
    private native void reset(long instance);

    // ================================================================================
    // crux_encoder_handle_attributes
    // ================================================================================
    public native byte[] get_data(long instance);

}
