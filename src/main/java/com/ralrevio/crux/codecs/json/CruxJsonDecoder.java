/*
 * Holds a native JSON decoder object whose lifetime follows CruxObject. The constructor creates
 * it, and onDestroyCppObj releases it. No Java methods here feed it input or read results.
 */
package com.ralrevio.crux.codecs.json;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

/**
 * Java class for a JSON decoder.
 */
public class CruxJsonDecoder extends CruxObject {

    private static final @NonNull String TAG = "CruxJsonDecoder";

    @Override
    protected @NonNull String TAG() {
        return TAG;
    }

    public CruxJsonDecoder() {
        // The native object is created at construction and kept by CruxObject.
        initCppObj(create_cpp_obj());
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    // ========================================================================================
    // Native
    // ========================================================================================

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);
}
