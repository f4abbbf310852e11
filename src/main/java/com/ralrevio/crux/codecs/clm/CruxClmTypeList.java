/*
 * Wraps a native list of integer type codes, which can be built empty, adopted from an existing
 * handle, or filled from a Java list. Every method first checks that the library is loaded and
 * returns false, null or 0 when it is not; otherwise it calls the native function with mCppObj.
 * onDestroyCppObj frees the handle with crux_free, including a handle adopted through the long
 * constructor.
 */
package com.ralrevio.crux.codecs.clm;

import com.ralrevio.crux.CruxObject;

import java.util.List;

public class CruxClmTypeList extends CruxObject {

    public CruxClmTypeList() {
        if (checkLoadCrux())
            initCppObj(create_c_obj());
    }

    /**
     * Adopts cObj as it is, so this object frees that handle when it is destroyed.
     */
    public CruxClmTypeList(long cObj) {
        if (checkLoadCrux())
            initCppObj(cObj);
    }

    /**
     * The results of add are ignored, so a failed add leaves the list shorter than types. A null
     * element throws NullPointerException when it is unboxed.
     */
    public CruxClmTypeList(List<Integer> types) {
        if (checkLoadCrux()) {
            initCppObj(create_c_obj());
            for (Integer type : types) {
                add(type);
            }
        }
    }

    /**
     * Adds type to the list. Returns true iff successful.
     */
    public boolean add(int type) {
        if (!checkLoadCrux())
            return false;
        return add(getCObj(), type);
    }

    /**
     * Return true iff type is in the list.
     */
    public boolean contains(int type) {
        if (!checkLoadCrux())
            return false;
        return contains(getCObj(), type);
    }

    /**
     * Decodes the given bytes into the list. Returns true iff successful.
     */
    public boolean decode(byte[] bytes) {
        if (!checkLoadCrux())
            return false;
        // A null array throws NullPointerException at bytes.length, before native code is reached.
        return decode(getCObj(), bytes, bytes.length);
    }

    public byte[] encode() {
        if (!checkLoadCrux())
            return null;
        return encode(getCObj());
    }

    public int getLength() {
        if (!checkLoadCrux())
            return 0;
        return get_length(getCObj());
    }

    // CruxObject

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (checkLoadCrux())
            crux_free(getCObj());
    }

    private long getCObj() {
        return mCppObj;
    }

    private native static long create_c_obj();

    private native static boolean add(long cObj, int type);

    private native static boolean contains(long cObj, int type);

    private static native boolean decode(long cObj, byte[] bytes, int len);

    private static native byte[] encode(long cObj);

    private static native int get_length(long cObj);

    private static final String TAG = "CruxClmTypeList";
}
