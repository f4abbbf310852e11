/*
 * Wraps a native breadcrumb buffer that stores timestamped latitude/longitude points, each tagged
 * with a recording flag. The constructor creates the native object and registers its handle
 * through initCppObj. Later calls pass that handle (mCppObj) to the native add, size and per-index
 * getters. Every public accessor first calls checkLoadCrux; when it fails, the accessor returns a
 * neutral value instead of calling native code: ACTIVE for the type, 0 for the numbers.
 * onDestroyCppObj frees the handle it is given.
 */
package com.ralrevio.crux.location;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCheapBreadcrumb extends CruxObject {
    private static final String TAG = "CruxCheapBreadcrumb";

    /**
     * Codes 0 to 3 that getActiveType returns for a stored point. The source-retention annotation
     * only marks int parameters and returns for tooling and does no runtime check.
     */
    public static class CruxCheapBreadcrumbActiveType {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCheapBreadcrumbActiveTypeEnum {}

        public static final int ACTIVE = 0;
        public static final int ACTIVE_TO_PAUSED = 1;
        public static final int PAUSED = 2;
        public static final int PAUSED_TO_ACTIVE = 3;
    }

    public CruxCheapBreadcrumb() {
        // If the native library is not loaded, initCppObj is never called, so the later accessors
        // fall back to their defaults.
        if (!checkLoadCrux()) return;
        initCppObj(create_cpp_obj());
    }

    public void add(long timeMS, boolean activeRecording, double lat, double lng) {
        if (!checkLoadCrux()) return;
        // The native signature puts the recording flag before the timestamp, so the arguments are
        // reordered here.
        add(mCppObj, activeRecording, timeMS, lat, lng);
    }

    public @CruxCheapBreadcrumbActiveType.CruxCheapBreadcrumbActiveTypeEnum
    int getActiveType(int idx) {
        if (!checkLoadCrux()) return CruxCheapBreadcrumbActiveType.ACTIVE;
        return get_active_type(mCppObj, idx);
    }

    public double getLat(int idx) {
        if (!checkLoadCrux()) return 0;
        return get_lat(mCppObj, idx);
    }

    public double getLon(int idx) {
        if (!checkLoadCrux()) return 0;
        return get_lon(mCppObj, idx);
    }

    public int getTotalAdds() {
        if (!checkLoadCrux()) return 0;
        return get_total_adds(mCppObj);
    }

    public int size() {
        if (!checkLoadCrux()) return 0;
        return size(mCppObj);
    }

    @Override
    public String toString() {
        int size = size();
        int total = getTotalAdds();
        // Integer percentage of added points still held, with a zero-total guard against division
        // by zero; for example, size 25 and total 200 give 2500 / 200 = 12 percent.
        int sizePercent = total > 0 ? (size * 100) / total : 0;
        return "CruxCheapBreadcrumb [size=" + size + " total=" + total + " " + sizePercent + "%]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux()) return;
        destroy_cpp_obj(cppObj);
    }

    private native long create_cpp_obj();
    private native void destroy_cpp_obj(long cppObj);

    private native void add(long cppObj, boolean activeRecording, long timeMS, double lat, double lng);

    private native int get_active_type(long cppObj, int idx);

    private native double get_lat(long cppObj, int idx);

    private native double get_lon(long cppObj, int idx);

    private native int get_total_adds(long cppObj);

    private native int size(long cppObj);
}
