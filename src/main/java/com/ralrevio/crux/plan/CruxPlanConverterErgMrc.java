/*
 * Static wrappers around native code that detect a file format and convert such a file to a plan
 * file. convertToPlan passes both absolute paths to the native converter and maps its int result
 * through CruxPlanErgMrcConversionResult.fromCode, which is also given FILE_ERROR. No native
 * object is created here, so onDestroyCppObj has nothing to free.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxPlanConverterErgMrc extends CruxObject {
    private static final String TAG = "CruxPlanConverterErgMrc";

    public static CruxPlanErgMrcConversionResult convertToPlan(File ergFile, File planFile) {
        return CruxPlanErgMrcConversionResult.fromCode(convert_to_plan(ergFile.getAbsolutePath(),
                planFile.getAbsolutePath()), CruxPlanErgMrcConversionResult.FILE_ERROR);
    }

    public static boolean isFormat(File ergFile) {
        return is_format(ergFile.getAbsolutePath());
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {

    }

    private static native boolean is_format(String ergPath);

    private static native int convert_to_plan(String ergPath, String jsonPath);
}
