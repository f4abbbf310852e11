/*
 * Wraps a native converter that reads a summary file and a details file and writes an output file;
 * the constructor creates the native object, convertSync runs it on the calling thread and
 * onDestroyCppObj frees it.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxPlanConverterTrainingPeaks extends CruxObject {

    private static final String TAG = "CruxPlanConverterTrainingPeaks";

    private final File mSummaryFile;
    private final File mDetailsFile;
    private final File mOutFile;

    public CruxPlanConverterTrainingPeaks(File summaryFile, File detailsFile, File outFile) {
        mSummaryFile = summaryFile;
        mDetailsFile = detailsFile;
        mOutFile = outFile;

        initCppObj(create_cpp_obj());
    }

    public boolean convertSync() {
        // Paths go through getPath, so relative files stay relative when handed to native code.
        return convert(mCppObj, mSummaryFile.getPath(), mDetailsFile.getPath(), mOutFile.getPath());
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native boolean convert(long cppObj, String summaryFile, String detailsFile, String outFile);
}
