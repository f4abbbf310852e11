/*
 * Wraps a native splitter created from a CSV path and a FIT path, together with an optional Java
 * callback. parseAll and parseNext hand parsing to native code and return its results unchanged.
 * onFileCreatedFromCrux takes a file name as bytes, decodes it and passes it to the callback. The
 * native methods here are instance methods, so the native side receives this Java object along
 * with the handle.
 */
package com.ralrevio.cruxjni.crux.fit;

import com.ralrevio.cruxjni.CruxJniObject;

import java.nio.charset.StandardCharsets;

public class CruxFitSessionSplitter implements CruxJniObject {

    public interface Callback {
        /**
         * Because the only method has a default body, the interface has no abstract method and
         * cannot be a lambda; an implementation must override this method to receive names.
         */
        default void onFileCreatedFromCrux(String file_name) {}
    }

    /**
     * When null, notifications reaching onFileCreatedFromCrux are dropped silently.
     */
    private Callback callback = null;

    //--------------------------------------------------------------
    // Member Variables
    //--------------------------------------------------------------

    private long instance = 0;
    private boolean instance_is_owned;

    //--------------------------------------------------------------
    // Method - Construction
    //--------------------------------------------------------------

    public long getBorrowedInstance() {
        // Unlike the other wrappers, the borrowed value comes from a native call on the stored
        // handle rather than from the field itself.
        return get_borrowed_instance(instance);
    }

    private CruxFitSessionSplitter() {
    }

    public static CruxFitSessionSplitter createWrapper(String csv_path, String fit_path, Callback callback) {
        CruxFitSessionSplitter wrapped = new CruxFitSessionSplitter();
        // The callback is assigned only after create returns, so a notification raised during
        // create would find it null and be ignored.
        wrapped.instance = wrapped.create(csv_path, fit_path);
        wrapped.instance_is_owned = true;
        wrapped.callback = callback;
        return wrapped;
    }

    public void destroy() {
        // createWrapper is the only factory and always marks the handle as owned, so this frees it
        // once and then zeroes the field.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //--------------------------------------------------------------
    // Method - Building
    //--------------------------------------------------------------

    public boolean parseAll() {
        return parse_all(instance);
    }

    public int parseNext() {
        return parse_next(instance);
    }

    /**
     * Final so subclasses cannot change the bridge. Null bytes become a null name passed on to the
     * callback. This String constructor replaces malformed UTF-8 instead of throwing, so no
     * exception handling is needed.
     */
    public final void onFileCreatedFromCrux(byte[] file_name_as_bytes) {
        String file_name = file_name_as_bytes != null ? new String(file_name_as_bytes, StandardCharsets.UTF_8) : null;
        if (callback != null) {
            callback.onFileCreatedFromCrux(file_name);
        }
    }

    //--------------------------------------------------------------
    // Method - JNI
    //--------------------------------------------------------------

    private native long get_borrowed_instance(long instance);
    private native long create(String csv_path, String fit_path);
    private native void destroy(long instance);
    private native boolean parse_all(long instance);
    private native int parse_next(long instance);
}
