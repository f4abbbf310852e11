/*
 * Abstract base for serializers backed by a native encoder. Callers append typed fields through
 * the write methods, each of which returns the native success flag, and then call finish. Output
 * reaches subclasses in two ways: getData reads the native buffer directly, and
 * putCruxResponseBytes, the inherited CruxObject hook, is made final and forwards each chunk to
 * onPacket. No method here calls checkLoadCrux.
 */
package com.ralrevio.crux.codecs;

import com.ralrevio.crux.CruxObject;

public abstract class CruxEncoder extends CruxObject {
    
    private static final String TAG = "CruxEncoder";
    
    /**
     * Endianness is passed through as an int. The three constructors differ only in the buffer,
     * segment-count and segment-length limits they pass to native code, and whatever values the
     * shorter forms use are set there.
     */
    public CruxEncoder(int endianness) {
        initCppObj(create_cpp_obj(endianness));
    }

    public CruxEncoder(int endianness, int bufSize, int maxSegments) {
        initCppObj(create_cpp_obj(endianness, bufSize, maxSegments));
    }

    public CruxEncoder(int endianness, int bufSize, int maxSegments, int maxSegmentLength) {
        initCppObj(create_cpp_obj(endianness, bufSize, maxSegments, maxSegmentLength));
    }

    public boolean bool(boolean bool) {
        return bool(mCppObj, bool);
    }

    public boolean bytesWithLen(byte[] bytes) {
        // The length is taken from the array itself, so a null array throws here before reaching
        // native code.
        return bytes_with_len(mCppObj, bytes, bytes.length);
    }

    public boolean double8(double val) {
        return double8(mCppObj, val);
    }

    public boolean finish() {
        return finish(mCppObj);
    }

    /**
     * Writes eight booleans, bit0 through bit7, as a single flags8 field.
     */
    public boolean flags8(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7) {
        return flags8(mCppObj, bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7);
    }

    public boolean float4(float val) {
        return float4(mCppObj, val);
    }

    public byte[] getData() {
        return get_data(mCppObj);
    }

    public void reset() {
        reset(mCppObj);
    }

    public boolean stringWithLen(String str) {
        return string_with_len(mCppObj, str);
    }

    /**
     * uint8, uint16 and uint24 take int because their unsigned ranges fit in it. For example,
     * uint16's maximum is 65535.
     */
    public boolean uint8(int val) {
        return uint8(mCppObj, val);
    }

    public boolean uint16(int val) {
        return uint16(mCppObj, val);
    }

    public boolean uint24(int val) {
        return uint24(mCppObj, val);
    }

    /**
     * Takes a long because unsigned 32-bit values reach 4294967295, which is beyond Java's int
     * maximum of 2147483647.
     */
    public boolean uint32(long val) {
        return uint32(mCppObj, val);
    }

    public boolean sint8(int val) {
        return sint8(mCppObj, val);
    }

    public boolean sint16(int val) {
        return sint16(mCppObj, val);
    }

    public boolean sint32(long val) {
        return sint32(mCppObj, val);
    }
    
    /**
     * Receives each chunk of data that arrives through putCruxResponseBytes, without its response
     * code or key.
     */
    protected abstract void onPacket(byte[] data);
    
    // ---------------------------------------------------------------------------------------
    
    @Override // CruxObject
    protected String TAG() {
        return TAG;
    }

    @Override // CruxObject
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    @Override // CruxObject
    public final int putCruxResponseBytes(int respCode, String key, byte[] data) {
        onPacket(data);
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    
    private native long create_cpp_obj(int endianness);
    private native long create_cpp_obj(int endianness, int bufSize, int maxSegments);
    private native long create_cpp_obj(int endianness, int bufSize, int maxSegments, int maxSegmentLength);
    private native void destroy_cpp_obj(long cppObj);

    private native boolean bool(long cppObj, boolean bool);
    private native boolean bytes_with_len(long cppObj, byte[] bytes, int len);
    private native boolean double8(long cppObj, double val);
    private native boolean finish(long cppObj);
    private native boolean flags8(long cppObj, boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7);
    private native boolean float4(long cppObj, float val);
    private native byte[] get_data(long cppObj);
    private native void reset(long cppObj);
    private native boolean string_with_len(long cppObj, String str);
    private native boolean uint8(long cppObj, int val);
    private native boolean uint16(long cppObj, int val);
    private native boolean uint24(long cppObj, int val);
    private native boolean uint32(long cppObj, long val);
    private native boolean sint8(long cppObj, int val);
    private native boolean sint16(long cppObj, int val);
    private native boolean sint32(long cppObj, long val);
}
