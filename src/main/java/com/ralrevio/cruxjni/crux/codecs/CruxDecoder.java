/*
 * Wraps a native decoder object by address and exposes its reads as instance methods that forward
 * to static natives. A decoder is built from a copied byte array, from a file name, or as a
 * subdecoder of another decoder's address, and each of those factories owns the new native object.
 * The two createWrapperFrom…Instance factories adopt an existing address as owned or borrowed.
 * Readers return only a value, with no status, while separate natives report failure and
 * completion. destroy() frees owned objects, and finalize() repeats that during collection.
 */
package com.ralrevio.cruxjni.crux.codecs;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxDecoder implements CruxJniObject {

    private long    instance;                   // pointer (in 64 bit long) of the C++ instance
    /**
     * Set by the factory. destroy() frees the native decoder only when this is true.
     */
    private boolean instance_is_owned = false;

    //----------------------------------------------------------------------------
    // constructors
    //----------------------------------------------------------------------------

    public static CruxDecoder createWrapperFromOwnedInstance(long instance) {
        // Adopts an address that this wrapper will free, so it must not also be freed elsewhere.
        CruxDecoder jniObj = new CruxDecoder();
        jniObj.instance = instance;
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static CruxDecoder createWrapperFromBorrowedInstance(long instance) {
        // Borrowed: the native object must outlive this wrapper, and destroy() leaves it and the
        // stored address alone.
        CruxDecoder jniObj = new CruxDecoder();
        jniObj.instance = instance;
        jniObj.instance_is_owned = false;
        return jniObj;
    }

    /**
     * Private, so every wrapper goes through a factory that sets both fields.
     */
    private CruxDecoder() { }

    public static CruxDecoder createWrapperFromClonedBuffer(byte[] buf, long buf_len) {
        CruxDecoder jniObj = new CruxDecoder();
        // buf_len is passed as a separate long next to the array. The native result is stored
        // unchecked, so a 0 address leaves a wrapper that destroy() will not try to free.
        jniObj.instance = create_from_cloned_buffer(buf, buf_len);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static CruxDecoder createWrapperFromFile(String filename) {
        CruxDecoder jniObj = new CruxDecoder();
        jniObj.instance = create_from_file(filename);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    public static CruxDecoder createWrapperSubdecoder(long parent, long sublen) {
        CruxDecoder jniObj = new CruxDecoder();
        // parent is a raw address, for example another decoder's getBorrowedInstance(). The new
        // subdecoder is owned by this wrapper and is destroyed separately from its parent.
        jniObj.instance = create_subdecoder(parent, sublen);
        jniObj.instance_is_owned = true;
        return jniObj;
    }

    //----------------------------------------------------------------------------
    // borrowed
    //----------------------------------------------------------------------------

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    //----------------------------------------------------------------------------
    // destructor...
    //----------------------------------------------------------------------------

    public  void destroy() {
        // The first call on an owned wrapper frees the object and zeroes the address, so a second
        // call, such as the one from finalize(), does nothing.
        if (instance != 0 && instance_is_owned) {
            destroy(this.instance);
            instance = 0;
        }
    }

    //----------------------------------------------------------------------------
    // finalize() -- is only called at GC, not immediately upon delete...
    //----------------------------------------------------------------------------

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //----------------------------------------------------------------------------
    // Native Static
    //----------------------------------------------------------------------------

    public static native long  create_subdecoder(long parent, long sublen);

    public static native long  create_from_cloned_buffer(byte[] buf, long buf_len);

    public static native long  create_from_file(String filename);

    /**
     * Static helpers that need no decoder. field and bit are plain ints passed to native code
     * without range checks.
     */
    public static native boolean is_bit_set16(int field, int bit);

    public static native boolean is_bit_set8(int field, int bit);

    //----------------------------------------------------------------------------
    // Instance (Read Only)...
    //----------------------------------------------------------------------------

    public static native long get_data_len(long instance);

    /**
     * This group has no Java wrapper method, so callers pass the address themselves, for example
     * from getBorrowedInstance().
     */
    public static native long get_data_position(long instance);

    public static native long get_file(long instance);

    //----------------------------------------------------------------------------
    // Instance Boolean Getters
    //----------------------------------------------------------------------------

    public static native boolean get_failed(long instance);

    public static native boolean get_is_malloc_mode(long instance);
    
    public static native boolean get_is_subdecoder(long instance);

    //----------------------------------------------------------------------------
    // Other Instance Stuff
    //----------------------------------------------------------------------------

    public static native long   get_position(long instance);

    public static native long   get_remaining(long instance);

    public static native boolean has_not_failed(long instance);

    /**
     * init_no_malloc and reset_from_buffer take a Java array plus an explicit long length instead
     * of using buffer.length.
     */
    public static native void   init_no_malloc(long instance, byte [] buffer, long len);

    public static native boolean is_complete(long instance);

    public static native boolean is_failed(long instance);

    public static native boolean reset_from_buffer(long instance, byte [] buffer, long len);

    public static native boolean seek_position(long instance, long position);

    public static native void    set_data_len(long instance, long data_len);

    public static native void    set_data_position(long instance, long data_position);

    public static native void    set_failed(long instance, boolean failed);

    public static native void    set_is_malloc_mode(long instance, boolean is_malloc_mode);
    
    public static native void    set_is_subdecoder(long instance, boolean is_subdecoder);

    //----------------------------------------------------------------------------
    // Native Instance Readers
    //----------------------------------------------------------------------------

    public static native boolean advance(long instance, long count);
    
    public static native boolean bool(long instance);

    public static native int     bytes_length(long instance);

    public static native double  _double(long instance);

    public static native void    destroy(long instance);

    public static native float   _float(long instance);

    public static native int     sint16(long instance);

    public static native int     sint32(long instance);

    public static native int     sint8(long instance);

    public static native byte []      string_with_length_as_bytes(long instance);

    public static native int     uint16(long instance);

    public static native int     uint16_big_endian(long instance);

    public static native long    uint24(long instance);

    /**
     * The unsigned readers wider than 16 bits return long, so values above Integer.MAX_VALUE fit.
     * For example, a 32-bit value of 4294967295 fits in a long but would overflow an int.
     */
    public static native long    uint32(long instance);

    public static native long    uint32_big_endian(long instance);

    public static native long    uint48(long instance);

    /**
     * The result is a signed Java long, so a value of 2^63 or more appears negative.
     * Long.toUnsignedString and Long.compareUnsigned treat it as unsigned.
     */
    public static native long    uint64(long instance);

    public static native double  unpack_double(long instance);

    public static native float   unpack_float(long instance);

    public static native int     uint8(long instance);

    //----------------------------------------------------------------------------
    // Java Instance Methods...
    //----------------------------------------------------------------------------

    public boolean advance(long size) {
        // Like every instance method below, this forwards the stored address without a check, so
        // it must not be called after destroy() has zeroed it.
        return advance(instance, size);
    }

    public boolean bool() {
        return bool(instance);
    }

    public int bytesLength() {
        return bytes_length(instance);
    }

    public double  _Double() {
        return _double(instance);
    }

    public float _Float() {
        return _float(instance);
    }

    public long getPosition() {
        return get_position(instance);
    }

    public long getRemaining() {
        return get_remaining(instance);
    }

    public boolean hasNotFailed() {
        return has_not_failed(instance);
    }

    public void initNoMalloc(byte[] buffer, long len) {
        init_no_malloc(instance, buffer, len);
    }

    public boolean isComplete() {
        return is_complete(instance);
    }

    public boolean isFailed() {
        return is_failed(instance);
    }

    public boolean resetFromBuffer(byte[] buffer, long len) {
        return reset_from_buffer(instance, buffer, len);
    }

    public boolean seekPosition(long position) {
        return seek_position(instance, position);
    }

    public int         sint16() {
        return sint16(instance);
    }

    public int         sint32() {
        return sint32(instance);
    }

    public int         sint8() {
        return sint8(instance);
    }

    public String stringWithLength() {
        // Delegates to the static string_with_length, so the same conversion is available to
        // callers that hold only an address.
        return string_with_length(instance);
    }

    public static String string_with_length(long instance) {
        try {
            // A null array becomes "", and any Exception while decoding UTF-8 is printed and also
            // yields "", so the result is never null. Errors from the native call are not caught.
            byte[] b = string_with_length_as_bytes(instance);
            return b == null ? "" : new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public int         uint16() {
        // Returned as int because Java's short is signed and cannot hold unsigned 16-bit values up
        // to 65535.
        return uint16(instance);
    }

    public int         uint16BigEndian() {
        return uint16_big_endian(instance);
    }

    public long        uint24() {
        return uint24(instance);
    }

    public long        uint32() {
        return uint32(instance);
    }

    public long        uint32BigEndian() {
        return uint32_big_endian(instance);
    }

    public long        uint48() {
        return uint48(instance);
    }

    public long        uint64() {
        return uint64(instance);
    }

    public int         uint8() {
        // Returned as int because Java's byte is signed and cannot hold unsigned values up to 255.
        return uint8(instance);
    }

}
