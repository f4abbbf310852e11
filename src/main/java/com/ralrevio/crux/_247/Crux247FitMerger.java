/*
 * Drives a native merger. It is created with a swim-filter mode, given FIT files through
 * registerFitFile, and combines them in merge. Results are read per data type and day code, as
 * totals, or copied out as a standalone Crux247DaySummary. Unlike Crux247DaySummary, none of these
 * methods calls checkLoadCrux before its native call. Every operation goes to the single native
 * object held in mCppObj.
 */
package com.ralrevio.crux._247;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class Crux247FitMerger extends CruxObject {

    private static final String TAG = "Crux247FitMerger";

    /**
     * The count is passed straight through as the native mode described on create_cpp_obj.
     */
    public Crux247FitMerger(int swimSessionsToBeFiltered) {
        initCppObj(create_cpp_obj(swimSessionsToBeFiltered));
    }
    
    /**
     * @param isAbsoluteCount True if activity count/calories, False otherwise: 0 -> False, 1 -> True 
     */
    public boolean registerFitFile(File fitFile, boolean isAbsoluteCount) {
        // Passes the absolute path, so the native side does not depend on the process working
        // directory.
        String fitFilePath = fitFile.getAbsolutePath();
        return register_fit_path(mCppObj, fitFilePath, isAbsoluteCount);
    }
    
    public boolean merge() {
        return merger_merge(mCppObj);
    }
    
    /**
     * The second argument is a day code, whereas Crux247DaySummary.getValue takes an index.
     */
    public float getValue(@Crux247DataType.Crux247DataTypeEnum int dataType, int dayCode) {
        return get_value(mCppObj, dataType, dayCode);
    }
    
    public float getTotalValue(@Crux247DataType.Crux247DataTypeEnum int dataType) {
        return get_total_value(mCppObj, dataType);
    }
    
    public Crux247DaySummary cloneDaySummary() {
        // The clone is a separate native handle owned by the returned summary, so it is freed
        // independently of this merger.
        return new Crux247DaySummary(clone_day_summary(mCppObj));
    }
    
    /** Usually set to start of day, e.g. midnight. */
    public void setMinDaySec(int minDaySec) {
        set_min_day_sec(mCppObj, minDaySec);
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //
    // NATIVE
    //

    /** mode 0 == only swim lap splits filtered, mode 1 == all swim subsessions filtered */
    private static native long create_cpp_obj(int mode);
    private static native void destroy_cpp_obj(long cppObj);
    private static native boolean register_fit_path(long cppObj, String path, boolean absolute_count);
    private static native boolean merger_merge(long cppObj);
    private static native float get_value(long cppObj, int dataType, int dayCode);
    private static native float get_total_value(long cppObj, int dataType);
    private static native long clone_day_summary(long cppObj);
    private static native void set_min_day_sec(long cppObj, int minDaySec);
}
