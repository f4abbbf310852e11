/*
 * Converts a plan file into another file by handing both absolute paths to one static native call
 * and mapping the returned integer code to a CruxPlanFitConversionResult.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxPlanConverterFit extends CruxObject {

    private static final String TAG = "CruxPlanConverterFit";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // No C++ object is created for this converter
    }

    /**
     * No instance is needed; FILE_ERROR is passed to fromCode as the fallback result.
     */
    public static CruxPlanFitConversionResult convertToPlan(File in,
                                                            File out) {
        return CruxPlanFitConversionResult.fromCode(convert_to_plan(in.getAbsolutePath(), out.getAbsolutePath()),
                CruxPlanFitConversionResult.FILE_ERROR);
    }

    private static native int convert_to_plan(String in, String out);
}
