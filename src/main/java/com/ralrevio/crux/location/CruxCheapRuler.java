/*
 * Wraps a native ruler object built for a given latitude: the constructor creates it through JNI
 * and hands the returned handle to the base class, which later passes that handle back to
 * onDestroyCppObj for release.
 */
package com.ralrevio.crux.location;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.CruxObject;

/**
 * Encapsulate a CheapRuler.
 */
public class CruxCheapRuler extends CruxObject {

    @NonNull
    private final static Logger2 log = new Logger2("CruxCheapRuler");

    public CruxCheapRuler(double latitude) {
        initCppObj(create_cpp_obj(latitude));
    }

    @NonNull
    @Override
    protected String TAG() {
        return log.getTag();
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //----------------------------------------------------------------------------
    // JNI
    //----------------------------------------------------------------------------

    private native long create_cpp_obj(double latitude);

    private native void destroy_cpp_obj(long cppObj);
}
