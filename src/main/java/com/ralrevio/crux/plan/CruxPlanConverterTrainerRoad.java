/*
 * Wraps a native converter fed with a summary file, a details file, a temporary file and an output
 * file, all fixed at construction. The native object is created in the constructor and freed
 * through onDestroyCppObj, and convertSync returns the native boolean result.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxPlanConverterTrainerRoad extends CruxObject {

    private static final String TAG = "CruxPlanConverterTrainerRoad";

    private final File mSummaryFile;
    private final File mDetailsFile;
    private final File mTmpFile;
    private final File mOutFile;

    public CruxPlanConverterTrainerRoad(File summaryFile,
                                        File detailsFile,
                                        File tmpFile,
                                        File outFile) {
        mSummaryFile = summaryFile;
        mDetailsFile = detailsFile;
        mTmpFile = tmpFile;
        mOutFile = outFile;

        initCppObj(create_cpp_obj());
    }

    /**
     * Unlike the TodaysPlan converter, this passes getPath, so a relative File reaches native code
     * still relative and is resolved against the process working directory.
     */
    public boolean convertSync() {
        return convert(mCppObj, mSummaryFile.getPath(), mDetailsFile.getPath(), mTmpFile.getPath(), mOutFile.getPath());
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

    private native boolean convert(long cppObj,
                                   String summaryFile,
                                   String detailsFile,
                                   String tmpFile,
                                   String outFile);
}
