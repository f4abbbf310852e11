/*
 * Wraps a native vector handle (a long) so Java code can build and query a typed native array,
 * with each instance method passing the stored handle as the first argument to a matching static
 * native method. Wrappers are made only through the static factories, which either allocate a new
 * native vector (owned) or adopt an existing handle as owned or borrowed. Ownership decides
 * cleanup: destroy, and finalize through it, release the vector with destroy_v2 only when the
 * wrapper owns it, then zero the handle so it is not released twice. The element type is chosen at
 * creation from the int codes in CruxVectorType.
 */
package com.ralrevio.cruxjni.crux.utility;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*!
 MT: Not Thread-Safe
 */
public class CruxVector implements CruxJniObject {
    
    /**
     * Native handle of the vector, where 0 means none; destroy sets it to 0 after releasing an
     * owned vector, and after that every forwarding method passes 0 to native code.
     */
    private long instance;
    
    /**
     * True when this wrapper must release the handle; for a borrowed wrapper destroy never calls
     * destroy_v2 and leaves the native vector alive.
     */
    private boolean instance_is_owned;
    
    /**
     * MT: Not Thread-Safe
     */
    @Override
    public long getBorrowedInstance() {
        // Returns the handle without giving up ownership; for an owned wrapper a value obtained
        // here goes stale once destroy runs, and later calls return 0.
        return instance;
    }
    
    public static CruxVector createWrapperFromOwnedInstance(long instance) {
        // Adopts an existing handle as owned, so destroy or finalization of this wrapper passes it
        // to destroy_v2; the same handle must not be adopted by two owned wrappers, since each
        // would call destroy_v2 on it.
        CruxVector c = new CruxVector();
        c.instance = instance;
        c.instance_is_owned = true;
        return c;
    }
    
    public static CruxVector createWrapperFromBorrowedInstance(long instance) {
        // Wraps a handle without ownership: methods still work on it, but destroy and finalize
        // skip the release.
        CruxVector c = new CruxVector();
        c.instance = instance;
        c.instance_is_owned = false;
        return c;
    }
    
    /**
     * Private so that every wrapper comes from a factory that sets both fields together.
     */
    private CruxVector() {}
    
    public static CruxVector createWrapper(int c_type) {
        CruxVector c = new CruxVector();
        // c_type is one of the CruxVectorType codes, e.g. createWrapper(CruxVectorType.INT32)
        // passes 3 to create; the new native vector belongs to this wrapper.
        c.instance = CruxVector.create(c_type);
        c.instance_is_owned = true;
        return c;
    }
    
    public static CruxVector createWrapperPtr() {
        CruxVector c = new CruxVector();
        // create_ptr takes no type code, unlike create; the result is owned, as with the other
        // allocating factories.
        c.instance = CruxVector.create_ptr();
        c.instance_is_owned = true;
        return c;
    }
    
    public static CruxVector createWrapperWithCapacity(int c_type, int capacity) {
        CruxVector c = new CruxVector();
        // capacity is passed through together with the type code, and the wrapper owns the result,
        // as with createWrapper.
        c.instance = CruxVector.create_with_capacity(c_type, capacity);
        c.instance_is_owned = true;
        return c;
    }
    
    /**
     * Idempotent for owned wrappers: the first call releases and zeroes the handle, and a second
     * call sees 0 and does nothing; borrowed wrappers are never released here.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy_v2(instance);
            // Zeroing after release keeps finalize, which calls destroy again, from releasing the
            // same handle a second time.
            instance = 0;
        }
    }
    
    /*
     MT: Not Thread-Safe
     */
    @Override
    protected void finalize() throws Throwable {
        // Runs when the garbage collector finalizes the wrapper, so an owned vector that was never
        // destroyed explicitly is released then; after an explicit destroy this call finds 0 and
        // does nothing.
        super.finalize();
        destroy();
    }
    
    /**
     * Int codes passed as c_type to create and create_with_capacity; POINTER is 0, and the integer
     * widths and FLOAT follow as 1 to 5.
     */
    public static class CruxVectorType {
        public static final int POINTER = 0;
        public static final int INT8 = 1;
        public static final int INT16 = 2;
        public static final int INT32 = 3;
        public static final int INT64 = 4;
        public static final int FLOAT = 5;

        /**
         * SOURCE retention means the compiler drops this annotation, so it exists only in source
         * and leaves no trace in class files or at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxVectorTypeEnum {}
    }
    
    public boolean appendFloat(float value) {
        return append_float(instance, value);
    }
    
    /**
     * Takes a raw native handle as a long, not a CruxVector wrapper, and passes it on as the
     * native vector argument.
     */
    public boolean appendFromVector(long value) {
        return append_from_vector(instance, value);
    }
    
    /**
     * Signed 8- and 16-bit values travel as Java int, which holds their full range.
     */
    public boolean appendInt16(int value) {
        return append_int16(instance, value);
    }
    
    public boolean appendInt32(int value) {
        return append_int32(instance, value);
    }
    
    public boolean appendInt64(long value) {
        return append_int64(instance, value);
    }
    
    public boolean appendInt8(int value) {
        return append_int8(instance, value);
    }
    
    public boolean appendInt8s(int value, int count) {
        return append_int8s(instance, value, count);
    }
    
    public boolean appendPtr(long value) {
        return append_ptr(instance, value);
    }
    
    public boolean appendPtrOrDestroyV2(long value) {
        return append_ptr_or_destroy_v2(instance, value);
    }
    
    public boolean appendStrClone(String value) {
        return append_str_clone(instance, value);
    }
    
    public boolean appendUint16(int value) {
        return append_uint16(instance, value);
    }

    /**
     * Unsigned 32-bit values use long because a Java int tops out at 2147483647; for example,
     * 4294967295 fits only in a long, while 8- and 16-bit unsigned values fit in an int.
     */
    public boolean appendUint32(long value) {
        return append_uint32(instance, value);
    }

    public boolean appendUint8(int value) {
        return append_uint8(instance, value);
    }
    
    /**
     * Named clone_ because a no-argument instance method named clone would override Object.clone;
     * the result comes back as a raw handle without a wrapper, so the caller picks the matching
     * createWrapperFrom factory.
     */
    public long clone_() {
        return clone(instance);
    }
    
    public boolean containsStr(String value) {
        return contains_str(instance, value);
    }
    
    public boolean containsUint16(int value) {
        return contains_uint16(instance, value);
    }
    
    public boolean containsUint32(long value) {
        return contains_uint32(instance, value);
    }
    
    public boolean containsUint8(int value) {
        return contains_uint8(instance, value);
    }

    public int findPtr(long value) {
        return find_ptr(instance, value);
    }
    
    public int findUint16(int value) {
        return find_uint16(instance, value);
    }
    
    public int getCapacity() {
        return get_capacity(instance);
    }
    
    /**
     * Each get...Def method passes both the index and a fallback value to native code in one call,
     * and native code decides what to return for an index outside the vector.
     */
    public float getFloatDef(int index, float defValue) {
        return get_float_def(instance, index, defValue);
    }
    
    public int getInt16Def(int index, int defValue) {
        return get_int16_def(instance, index, defValue);
    }
    
    public int getInt32Def(int index, int defValue) {
        return get_int32_def(instance, index, defValue);
    }
    
    public int getInt8Def(int index, int defValue) {
        return get_int8_def(instance, index, defValue);
    }
    
    public int getLength() {
        return get_length(instance);
    }
    
    public long getPtr(int index) {
        return get_ptr(instance, index);
    }
    
    public long getPtrQuiet(int index) {
        return get_ptr_quiet(instance, index);
    }
    
    public int getUint16Def(int index, int defValue) {
        return get_uint16_def(instance, index, defValue);
    }
    
    /**
     * Returns long for the same reason appendUint32 takes one: an unsigned 32-bit value can exceed
     * the int range.
     */
    public long getUint32Def(int index, long defValue) {
        return get_uint32_def(instance, index, defValue);
    }
    
    public int getUint8Def(int index, int defValue) {
        return get_uint8_def(instance, index, defValue);
    }
    
    public boolean insertFloat(int index, float value) {
        return insert_float(instance, index, value);
    }
    
    public boolean insertInt16(int index, int value) {
        return insert_int16(instance, index, value);
    }
    
    public boolean insertInt32(int index, int value) {
        return insert_int32(instance, index, value);
    }
    
    public boolean insertInt64(int index, long value) {
        return insert_int64(instance, index, value);
    }
    
    public boolean insertInt8(int index, int value) {
        return insert_int8(instance, index, value);
    }
    
    public boolean insertPtr(int index, long value) {
        return insert_ptr(instance, index, value);
    }
    
    public boolean insertUint16(int index, int value) {
        return insert_uint16(instance, index, value);
    }
    
    public boolean insertUint8(int index, int value) {
        return insert_uint8(instance, index, value);
    }
    
    /**
     * remove(instance, index) resolves by its (long, int) signature to the static native overload,
     * not back to this method.
     */
    public boolean remove(int index) {
        return remove(instance, index);
    }
    
    public long removePtr(int index) {
        return remove_ptr(instance, index);
    }
    
    public boolean setFloat(int index, float value) {
        return set_float(instance, index, value);
    }
    
    public boolean setInt16(int index, int value) {
        return set_int16(instance, index, value);
    }
    
    public boolean setInt32(int index, int value) {
        return set_int32(instance, index, value);
    }
    
    public boolean setInt64(int index, long value) {
        return set_int64(instance, index, value);
    }
    
    public boolean setInt8(int index, int value) {
        return set_int8(instance, index, value);
    }
    
    public boolean setPtr(int index, long value) {
        return set_ptr(instance, index, value);
    }
    
    public boolean setUint16(int index, int value) {
        return set_uint16(instance, index, value);
    }
    
    public boolean setUint32(int index, int value) {
        return set_uint32(instance, index, value);
    }
    
    public boolean setUint64(int index, long value) {
        return set_uint64(instance, index, value);
    }
    
    public boolean setUint8(int index, int value) {
        return set_uint8(instance, index, value);
    }
    
    // <editor-fold defaultstate="collapsed" desc="-- CruxVectorXxx native --">
    
    // begin: CruxVector

    public static native boolean append_float(long instance, float valueFloat);
    
    /**
     * All natives are static and take the handle first, so they can be called directly with any
     * handle, bypassing the wrapper's ownership flag; several, such as get_element_count,
     * set_element_size and get_vector_type, are reachable only that way.
     */
    public static native boolean append_from_vector(long instance, long vector);
    
    public static native boolean append_int16(long instance, int valueInt16);
    
    public static native boolean append_int32(long instance, int valueInt32);
    
    public static native boolean append_int64(long instance, long valueInt64);
    
    public static native boolean append_int8(long instance, int valueInt8);
    
    public static native boolean append_int8s(long instance, int valueInt8, int count);
    
    public static native boolean append_ptr(long instance, long valuePtr);
    
    public static native boolean append_ptr_or_destroy_v2(long instance, long valuePtr);
    
    public static native boolean append_str_clone(long instance, String valueStr);
    
    public static native boolean append_uint16(long instance, int valueInt16u);
    
    public static native boolean append_uint32(long instance, long valueInt32u);
    
    public static native boolean append_uint8(long instance, int valueInt8u);
    
    public static native long clone(long instance);
    
    public static native boolean contains_str(long instance, String value);
    
    public static native boolean contains_uint16(long instance, int searchValueInt16u);
    
    public static native boolean contains_uint32(long instance, long searchValueInt32u);
    
    public static native boolean contains_uint8(long instance, int searchValueInt8u);
    
    /**
     * create, create_ptr and create_with_capacity return the new handle that the allocating
     * factories store.
     */
    public static native long create(int c_type);

    public static native long create_ptr();

    public static native long create_with_capacity(int c_type, int capacity);

    /**
     * Within this class it is called only from destroy, and only for an owned, nonzero handle.
     */
    public static native void destroy_v2(long instance);

    public static native int find_ptr(long instance, long searchValue);

    public static native int find_uint16(long instance, int searchValueInt16u);

    public static native int get_capacity(long instance);

    public static native int get_element_count(long instance);

    public static native int get_element_count_allocated(long instance);

    public static native int get_element_count_initial(long instance);

    public static native int get_element_size(long instance);

    public static native float get_float_def(long instance, int i, float defFloat);

    public static native int get_int16_def(long instance, int i, int defInt16);

    public static native int get_int32_def(long instance, int i, int defInt32);

    public static native int get_int8_def(long instance, int i, int defInt8);

    public static native boolean get_is_malloc_mode(long instance);

    public static native int get_length(long instance);

    public static native long get_ptr(long instance, int i);

    public static native long get_ptr_quiet(long instance, int i);

    /**
     * Takes a type code rather than a handle, so it works without any vector.
     */
    public static native int get_size_of_vector_type(int c_type);

    public static native int get_uint16_def(long instance, int i, int defInt16);

    public static native long get_uint32_def(long instance, int i, long defInt32);

    public static native int get_uint8_def(long instance, int i, int defInt8);

    public static native int get_vector_type(long instance);

    public static native boolean insert_float(long instance, int i, float f);

    public static native boolean insert_int16(long instance, int i, int i16);

    public static native boolean insert_int32(long instance, int i, int i32);

    public static native boolean insert_int64(long instance, int i, long i64);

    public static native boolean insert_int8(long instance, int i, int i8);

    public static native boolean insert_ptr(long instance, int i, long p);

    public static native boolean insert_uint16(long instance, int i, int i16u);

    public static native boolean insert_uint8(long instance, int i, int i8u);

    public static native boolean remove(long instance, int i);

    public static native long remove_ptr(long instance, int i);

    public static native void set_element_count(long instance, int value);

    public static native void set_element_count_allocated(long instance, int value);

    public static native void set_element_count_initial(long instance, int value);

    public static native void set_element_size(long instance, int value);

    public static native boolean set_float(long instance, int i, float f);

    public static native boolean set_int16(long instance, int i, int i16);

    public static native boolean set_int32(long instance, int i, int i32);

    public static native boolean set_int64(long instance, int i, long i64);

    public static native boolean set_int8(long instance, int i, int i8);

    public static native void set_is_malloc_mode(long instance, boolean value);

    public static native boolean set_ptr(long instance, int i, long p);

    public static native boolean set_uint16(long instance, int i, int i16u);

    public static native boolean set_uint32(long instance, int i, int i32u);

    public static native boolean set_uint64(long instance, int i, long i64u);

    public static native boolean set_uint8(long instance, int i, int i8u);

    public static native void set_vector_type(long instance, int value);

    // end: CruxVector
    
    // </editor-fold>
    
}
