/*
 * Wraps a native CLM type list in a Java object holding its handle and an ownership flag.
 * Factories create the native list, build it from a decoder, or adopt an existing handle as owned
 * or borrowed, and instance methods forward that handle to the static native calls. Only owned,
 * non-zero handles are passed to native destroy, by destroy or finalize.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Class for interacting with the underlying CruxClmTypeList C++ class
 */
public class CruxClmTypeList implements CruxJniObject {
    public static native long create();
    public static native boolean add_clm_type(long instance, int clm_type);
    public static native boolean contains_clm_type(long instance, int clm_type);
    public static native int get_clm_type_at_index(long instance, int index);
    public static native int get_length(long instance);
    public static native int get_encode_length(long instance);
    /**
     * Takes only a native address and no length; getEncodeLength is the size query this class
     * offers alongside it.
     */
    public static native boolean encode(long instance, long encode_bytes);
    public static native boolean remove_clm_type(long instance, int clm_type);
    public static native void destroy(long instance);
    public static native long create_from_decoder(long decoder);
    public static native boolean decode(long instance, long decoder);

    // We can either own or borrow the underlying C++ instance
    private long instance;
    /**
     * When instance_is_owned is false, destroy and finalize leave the handle untouched and never
     * pass it to native destroy.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxClmTypeList createWrapperFromOwnedInstance(long instance) {
        CruxClmTypeList wrapper = new CruxClmTypeList();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public static CruxClmTypeList createWrapperFromBorrowedInstance(long instance) {
        CruxClmTypeList wrapper = new CruxClmTypeList();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Private so every wrapper comes from a factory; until a factory sets them, instance is 0 and
     * instance_is_owned is false.
     */
    private CruxClmTypeList() {
        // managed through static methods
    }

    /**
     * Instantiate and initialize wrapper
     *
     * @return CruxClmTypeList
     */
    public static CruxClmTypeList createWrapper() {
        CruxClmTypeList wrapper = new CruxClmTypeList();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Instantiate and initialize wrapper and decode the provided decoder
     *
     * @param decoder encoded
     * @return CruxClmTypeList
     */
    public static CruxClmTypeList createWrapperFromDecoder(long decoder) {
        CruxClmTypeList wrapper = new CruxClmTypeList();
        // The handle from create_from_decoder is marked owned as is; if it is 0, the non-zero
        // check in destroy skips the native call.
        wrapper.instance = create_from_decoder(decoder);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            // Zeroing the handle makes repeat calls and the later finalize no-ops; afterward the
            // instance methods pass 0 to the native calls.
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public boolean addClmType(int clm_type) {
        return add_clm_type(instance, clm_type);
    }

    public boolean containsClmType(int clm_type) {
        return contains_clm_type(instance, clm_type);
    }

    public int getClmTypeAtIndex(int index) {
        return get_clm_type_at_index(instance, index);
    }

    public int getLength() {
        return get_length(instance);
    }

    public int getEncodeLength() {
        return get_encode_length(instance);
    }

    public boolean encode(long encode_bytes) {
        return encode(instance, encode_bytes);
    }

    public boolean removeClmType(int clm_type) {
        return remove_clm_type(instance, clm_type);
    }

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }
}
