/*
 * Wraps a native paired-element object whose handle lives in the inherited mCppObj. Java code can
 * decode bytes into it, encode it back to bytes, and read its advertising name and type. One
 * constructor builds a new native object from a type and a sensor product type. The other builds
 * one from an existing C object handle, which is how CruxBoltPairedElemntCfg turns its element
 * handles into wrappers. The native object is released through onDestroyCppObj.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

/**
 * C->Java wrapper for CruxBoltPairedElemnt object.
 */
public class CruxBoltPairedElemnt extends CruxObject {
    private static final String TAG = "CruxBoltPairedElemnt";

    public CruxBoltPairedElemnt(int type, int sensorProductType) {
        initCppObj(create_cpp_obj(type, sensorProductType));
    }

    public CruxBoltPairedElemnt(long cObj) {
        initCppObj(create_cpp_obj_from_c_obj(cObj));
    }

    public boolean decode(byte[] bytes) {
        // The whole array length is passed, so a null array throws NullPointerException before
        // reaching native code.
        return decode(mCppObj, bytes, bytes.length);
    }

    public byte[] encode() {
        // The native encode returns nothing, so the bytes are read back from response 0 and its
        // array under the empty name; these lookups must come after encode, and a missing response
        // or array yields null.
        encode(mCppObj);
        CruxResponse response = getCruxResponse(0);
        if (response == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }
        CruxResponseArray array = response.getArray("");
        if (array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return array.asByteArray();
    }

    public String getBtleAdvertisingName() {
        String advertisingName = get_btle_advertising_name(mCppObj);
        // A null name from native code becomes "", so toString and the name match in
        // CruxBoltPairedElemntCfg.hasPairedWatch never see null.
        return advertisingName != null ? advertisingName : "";
    }

    public int getCruxBoltType() {
        return get_bolt_type(mCppObj);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cObj) {
        destroy_cpp_obj(cObj);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" [ ").append(getBtleAdvertisingName()).append(" ]");
        return sb.toString();
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    //
    private native long create_cpp_obj(int type, int sensorProductType);  // cObj
    private native long create_cpp_obj_from_c_obj(long cObj);  // cObj
    private native void destroy_cpp_obj(long cObj);

    private native boolean decode(long cObj, byte[] bytes, int length); // bool
    private native void encode(long cObj);

    private native String get_btle_advertising_name(long cObj);
    private native int get_bolt_type(long cObj);
}
