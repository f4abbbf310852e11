/*
 * Pairs a Java object with a native object: the constructor creates the native side and registers
 * its handle, and the destroy hook releases that same handle through native code.
 */
package com.ralrevio.crux;

import androidx.annotation.NonNull;

public class CruxObjectTemplate extends CruxObject {

    @NonNull
    private static final String TAG = "CruxObjectTemplate";

    public CruxObjectTemplate() {
        initCppObj(create_cpp_obj());
    }

    //
    // PROTECTED
    //
    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //
    // IMPL
    //
    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

}
