/*
 * Wraps a native bike gear configuration, one front or rear set of cogs with a tooth count per
 * cog, held through the handle mCppObj. Every public operation first calls checkLoadCrux and, when
 * that fails, logs and returns an empty array, null, false or 0 instead of touching native code.
 * Instances come either from a raw C object handle or from a front flag plus tooth count. encode
 * and decode convert the configuration to and from bytes, and decode builds its result through the
 * C-handle constructor.
 */
package com.ralrevio.crux.data_types;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBikeGearCfg extends CruxObject implements CruxJniObject {
    private static final String TAG = "CruxBikeGearCfg";

    //  API

    public CruxBikeGearCfg(long cObj) {
        // If the native library is unavailable, the constructor returns before initCppObj, leaving
        // the object without a native counterpart.
        if (!checkLoadCrux()) {
            Log.e(TAG, "CruxBikeGearCfg CRUX_NOT_OK");
            return;
        }

        initCppObj(create_cpp_obj_from_c_obj(cObj));
    }

    public CruxBikeGearCfg(boolean front, int toothCount0) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "CruxBikeGearCfg CRUX_NOT_OK");
            return;
        }

        initCppObj(create_cpp_obj(front, toothCount0));
    }

    public byte[] encode() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "encode CRUX_NOT_OK");
            return new byte[0];
        }

        encode(mCppObj);

        // The native encode call leaves its output in response slot 0 rather than returning it, so
        // encode must run before this lookup; the bytes sit in the array stored under the empty
        // key.
        final CruxResponse response = getCruxResponse(0);
        if (response == null) {
            Log.e(TAG, "encode no CruxResponse");
            return new byte[0];
        }

        final CruxResponseArray array = response.getArray("");
        if (array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return new byte[0];
        }

        return array.asByteArray();
    }

    public static CruxBikeGearCfg decode(byte[] bytes, boolean expectFront) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "decode CRUX_NOT_OK");
            return null;
        }

        // The byte count is passed beside the array, and a zero return is the native signal that
        // decoding failed.
        final long obj = decode(bytes, bytes.length, expectFront);
        if (obj == 0) {
            Log.e(TAG, "decode FAILED");
            return null;
        }
        // The returned C handle is wrapped through the long constructor, which builds the native
        // object from it.
        return new CruxBikeGearCfg(obj);
    }

    public boolean addCog() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "addCog CRUX_NOT_OK");
            return false;
        }

        return add_cog(mCppObj);
    }

    @Override
    public long getBorrowedInstance() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "getCObj CRUX_NOT_OK");
            return 0;
        }

        // Returns the C object derived from mCppObj, or 0 when the library is not loaded.
        return get_c_obj(mCppObj);
    }

    public int getCogCount() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "getCogCount CRUX_NOT_OK");
            return 0;
        }

        return get_cog_count(mCppObj);
    }

    public boolean isFront() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "isFront CRUX_NOT_OK");
            return false;
        }

        return is_front(mCppObj);
    }

    public int getCogToothCount(int cogIndex) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "getCogToothCount CRUX_NOT_OK");
            return 0;
        }

        return get_cog_tooth_count(mCppObj, cogIndex);
    }

    public boolean removeCog() {
        if (!checkLoadCrux()) {
            Log.e(TAG, "removeCog CRUX_NOT_OK");
            return false;
        }

        return remove_cog(mCppObj);
    }

    public boolean setCogToothCount(int cogIndex, int cogToothCount) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "setCogToothCount CRUX_NOT_OK");
            return false;
        }

        return set_cog_tooth_count(mCppObj, cogIndex, cogToothCount);
    }

    //	STRING

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public String toString() {
        // Each field triggers a guarded native call, so without the library this prints
        // isFront=false cogCount=0.
        return "CruxBikeGearCfg"
                + " [isFront=" + isFront()
                + " cogCount=" + getCogCount()
                + "]";
    }

    //	CPP OBJ LIFECYCLE

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "onDestroyCppObj CRUX_NOT_OK");
            return;
        }

        // Releases the native object for the given handle; this is skipped when the library is not
        // loaded.
        destroy_cpp_obj(cppObj);
    }

    //  JNI

    private native long create_cpp_obj(boolean front, int cogCount);

    private native void destroy_cpp_obj(long cppObj);

    private native long create_cpp_obj_from_c_obj(long cObj);

    private native void encode(long cppObj);

    private static native long decode(byte[] bytes, int byteCount, boolean expectFront);

    private native boolean add_cog(long cppObj);

    private native long get_c_obj(long cppObj);

    private native int get_cog_count(long cppObj);

    private native boolean is_front(long cppObj);

    private native int get_cog_tooth_count(long cppObj, int cogIndex);

    private native boolean remove_cog(long cppObj);

    private native boolean set_cog_tooth_count(long cppObj, int cogIndex, int cogToothCount);

}
