/*
 * Wraps a native handle to a list of float points, each with x and y and optionally z, using the
 * same owned/borrowed handle model as CruxVector. Factories either allocate with create or
 * create_xyz or adopt a given handle. destroy releases an owned handle through the native
 * destroy(long) and zeroes it, so the later call from finalize does nothing. Every other method
 * passes the handle to its static native counterpart.
 */
package com.ralrevio.cruxjni.crux.utility;

import com.ralrevio.cruxjni.CruxJniObject;

/*!
 MT: Not Thread-Safe
 */
public class CruxVectorXy implements CruxJniObject {

    /**
     * Native handle; it becomes 0 once an owned handle has been released by destroy.
     */
    private long instance;
    
    private boolean instance_is_owned;
    
    /**
     * MT: Not Thread-Safe
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }
    
    public static CruxVectorXy createWrapperFromOwnedInstance(long instance) {
        CruxVectorXy c = new CruxVectorXy();
        c.instance = instance;
        c.instance_is_owned = true;
        return c;
    }
    
    public static CruxVectorXy createWrapperFromBorrowedInstance(long instance) {
        CruxVectorXy c = new CruxVectorXy();
        c.instance = instance;
        c.instance_is_owned = false;
        return c;
    }
    
    private CruxVectorXy() {}

    public static CruxVectorXy createWrapper() {
        CruxVectorXy c = new CruxVectorXy();
        c.instance = create();
        c.instance_is_owned = true;
        return c;
    }
    
    /**
     * Uses create_xyz instead of create; the wrapper owns the result either way.
     */
    public static CruxVectorXy createWrapperXyz() {
        CruxVectorXy c = new CruxVectorXy();
        c.instance = create_xyz();
        c.instance_is_owned = true;
        return c;
    }
    
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            // Overload resolution picks the static native destroy(long) here, not this no-argument
            // method, so there is no recursion.
            destroy(instance);
            instance = 0;
        }
    }
    
    /*
     MT: Not Thread-Safe
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }
    
    public void add(float x, float y) {
        add(instance, x, y);
    }
    
    /**
     * w is a raw long passed unchanged to native code alongside the point.
     */
    public void addWithContext(float x, float y, long w) {
        add_with_context(instance, x, y, w);
    }
    
    public void addXyz(float x, float y, float z) {
        add_xyz(instance, x, y, z);
    }
    
    public void clear() {
        clear(instance);
    }
    
    public int getLength() {
        return get_length(instance);
    }
    
    /**
     * getX, getY and getZ each take the point index i and read one coordinate from native code.
     */
    public float getX(int i) {
        return get_x(instance, i);
    }
    
    public float getY(int i) {
        return get_y(instance, i);
    }
    
    public float getZ(int i) {
        return get_z(instance, i);
    }
    
    /**
     * Inserts at position i rather than appending, and leaves handling of the index to native
     * code.
     */
    public void insert(int i, float x, float y) {
        insert(instance, i, x, y);
    }
    
    public void insertWithContext(int i, float x, float y, long w) {
        insert_with_context(instance, i, x, y, w);
    }
    
    // <editor-fold defaultstate="collapsed" desc="-- CruxVectorXyNative --">

    // begin: CruxVectorXy
    
    public static native void add(long instance, float x, float y);

    public static native void add_with_context(long instance, float x, float y, long w);

    public static native void add_xyz(long instance, float x, float y, float z);

    public static native void clear(long instance);

    public static native long create();

    public static native long create_xyz();

    public static native void destroy(long instance);

    public static native int get_length(long instance);

    public static native float get_x(long instance, int i);

    public static native float get_y(long instance, int i);

    public static native float get_z(long instance, int i);

    public static native void insert(long instance, int i, float x, float y);

    public static native void insert_with_context(long instance, int i, float x, float y, long w);

    // end: CruxVectorXy
    
    // </editor-fold>
    
}
