/*
 * Splits a FIT file into an output file through a native object built from the two file names.
 * splitFile runs the native parse synchronously. splitFileAsync runs the same call on a background
 * AsyncTask and reports the result through a callback, and the mTask field allows only one such
 * task at a time.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

public class CruxFitSessionSplitter extends CruxObject {
    private static final String TAG = "CruxFitSessionSplitter";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Unlike the message wrappers, this releases the object through the class's own native
        // destroy routine.
        destroy_cpp_obj(cppObj);
    }

    /**
     * Non-null while an async split is running; splitFileAsync checks it as the busy flag.
     */
    private AsyncTask<Void, Void, Boolean> mTask;

    public CruxFitSessionSplitter(String inputFilename, String outputFilename) {
        initCppObj(create_cpp_obj(inputFilename, outputFilename));
    }

    public boolean splitFile() {
        return parse_all(mCppObj);
    }

    public void splitFileAsync(final CruxFitSessionSplitterCallback callback) {
        // A second call while a split is running is logged and dropped, and its callback is never
        // invoked.
        if (mTask != null) {
            Log.e(TAG, "splitFileAsync busy");
            return;
        }

        mTask = new AsyncTask<Void, Void, Boolean>(TAG, "splitFileAsync") {
            @Override protected Boolean onBackground(Void[] params) {
                return splitFile();
            }

            @Override protected void onComplete(Boolean success, boolean cancelled) {
                 // A null result is reported as false, so the callback always receives a boolean.
                 if (success == null) success = false;
                // Cleared before the callback runs, so the callback can start another split
                // without hitting the busy check.
                mTask = null;
                callback.onComplete(success);
            }
        }.start();
    }

    /**
     * Called once the split has completed.
     */
    public interface CruxFitSessionSplitterCallback {
        void onComplete(boolean success);
    }

    private native long create_cpp_obj(String inputFilename, String outputFilename);
    private native void destroy_cpp_obj(long cppObj);
    private native boolean parse_all(long cppObj);
}
