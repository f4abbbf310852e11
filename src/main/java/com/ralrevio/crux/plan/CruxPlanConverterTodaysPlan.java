/*
 * Wraps a native converter that combines a summary file and a details file into one output file.
 * The constructor stores the three files and creates the native object, so convertSync can run any
 * time after construction, and onDestroyCppObj frees that object.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxPlanConverterTodaysPlan extends CruxObject {
    private static final String TAG = "CruxPlanConverterTodaysPlan";

    private final File mSummaryFile;
    private final File mDetailsFile;
    private final File mOutFile;

    public CruxPlanConverterTodaysPlan(File summaryFile,
                                       File detailsFile,
                                       File outFile) {
        mSummaryFile = summaryFile;
        mDetailsFile = detailsFile;
        mOutFile = outFile;

        initCppObj(create_cpp_obj());
    }

    /**
     * Runs on the calling thread with absolute paths, so relative File objects are resolved
     * against the working directory here rather than by native code.
     */
    public boolean convertSync() {
        return convert(mCppObj, mSummaryFile.getAbsolutePath(), mDetailsFile.getAbsolutePath(), mOutFile.getAbsolutePath());
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    private native boolean convert(long cppObj, String summaryFile, String detailsFile,
                                   String outFile);

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);
}
