/*
 * Drives a native decoder over a segment file and turns the stream of single values it reports
 * back into whole point, point-effort and effort records for caller callbacks. A loop* method
 * first stores the chosen callbacks in fields and then hands the file's absolute path to a native
 * decode call. Values come in through the putCruxResponse* overrides, which all feed processValue.
 * That method parks each value in a field until a *_RETURN code arrives, then checks that the
 * required fields are set, calls the matching callback and clears the fields. The object owns a
 * native handle that is created in the constructor and freed through onDestroyCppObj.
 */
package com.ralrevio.crux.share;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.crux.CruxObject;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CruxStravaLiveSegment extends CruxObject {

    private static final String TAG = "CruxStravaLiveSegment";

    /**
     * Counts live instances: incremented in the constructor and decremented in finalize.
     */
    private static LogCounter sAllocCounter = new LogCounter(TAG, 1);

    /**
     * Point fields that gather values between POINT_RETURN codes; null means the value has not
     * arrived since the last reset.
     */
    Integer mIndex = null;
    Double mLat = null;
    Double mLon = null;
    Double mElevM = null;

    /**
     * Effort fields are shared by POINT_EFFORT_RETURN and EFFORT_RETURN, and either one clears
     * them all. mEffortName starts as "" and is only ever overwritten by non-null strings, so
     * onEffort never receives null.
     */
    Integer mEffortType = null;
    Integer mEffortIndex = null;
    Integer mEffortTimeS = null;
    String mEffortName = "";

    /**
     * Only one record kind can be delivered per callback field. A null field makes the matching
     * return code log an error and drop the record.
     */
    CruxStravaLiveSegmentLoopEffortsCallback mEffortsCallback;
    CruxStravaLiveSegmentLoopPointEffortsCallback mPointEffortsCallback;
    CruxStravaLiveSegmentLoopPointsCallback mPointsCallback;

    /**
     * The native object must exist before any decode, so the handle from create_cpp_obj is
     * registered with the base class first.
     */
    public CruxStravaLiveSegment() {
        initCppObj(create_cpp_obj());
        sAllocCounter.increment();
    }

    /**
     * All three callbacks are stored before any check runs, so even a false return replaces those
     * left by an earlier call. The boolean result comes straight from the native decode.
     */
    public boolean loop(final File file,
                        CruxStravaLiveSegmentLoopEffortsCallback effortsCallback,
                        CruxStravaLiveSegmentLoopPointEffortsCallback pointEffortsCallback,
                        CruxStravaLiveSegmentLoopPointsCallback pointsCallback) {
        this.mPointsCallback = pointsCallback;
        this.mPointEffortsCallback = pointEffortsCallback;
        this.mEffortsCallback = effortsCallback;

        // If the file does not exist, this returns false without any native call.
        if (!file.exists()) {
            Log.e(TAG, "file is empty");
            return false;
        }

        final String filepath = file.getAbsolutePath();
        if (filepath == null || filepath.isEmpty()) {
            Log.e(TAG, "file path is null or empty");
            return false;
        }

        return decode(mCppObj, filepath);
    }

    /**
     * The other two callbacks are nulled, so any point or point-effort record reported here is
     * logged and dropped.
     */
    public boolean loopEfforts(final File file,
                               CruxStravaLiveSegmentLoopEffortsCallback effortsCallback) {
        this.mEffortsCallback = effortsCallback;
        this.mPointEffortsCallback = null;
        this.mPointsCallback = null;

        if (!file.exists()) {
            Log.e(TAG, "file is empty");
            return false;
        }

        final String filepath = file.getAbsolutePath();
        if (filepath == null || filepath.isEmpty()) {
            Log.e(TAG, "file path is null or empty");
            return false;
        }

        return decodeEfforts(mCppObj, filepath);
    }

    /**
     * Keeps only the point-effort callback; effort and point records are logged and dropped.
     */
    public boolean loopPointEfforts(final File file,
                                    CruxStravaLiveSegmentLoopPointEffortsCallback pointEffortsCallback) {
        this.mEffortsCallback = null;
        this.mPointEffortsCallback = pointEffortsCallback;
        this.mPointsCallback = null;

        if (!file.exists()) {
            Log.e(TAG, "file is empty");
            return false;
        }

        final String filepath = file.getAbsolutePath();
        if (filepath == null || filepath.isEmpty()) {
            Log.e(TAG, "file path is null or empty");
            return false;
        }

        return decodePointEfforts(mCppObj, filepath);
    }

    /**
     * Only mPointsCallback is assigned, so the effort and point-effort fields keep whatever an
     * earlier call stored.
     */
    public boolean loopPoints(final File file,
                              CruxStravaLiveSegmentLoopPointsCallback pointsCallback) {
        this.mPointsCallback = pointsCallback;

        if (!file.exists()) {
            Log.e(TAG, "file is empty");
            return false;
        }

        final String filepath = file.getAbsolutePath();
        if (filepath == null || filepath.isEmpty()) {
            Log.e(TAG, "file path is null or empty");
            return false;
        }

        return decodePoints(mCppObj, filepath);
    }

    /**
     * Frees the native object for the handle that the base class passes in.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    /**
     * Balances the constructor's increment once the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sAllocCounter.decrement();
    }

    /**
     * All four overrides forward to processValue and echo back the response code.
     */
    @Override
    public int putCruxResponseDouble(int what, String name, double v) {
        processValue(what, v);
        return what;
    }

    @Override
    public int putCruxResponseString(int what, String name, String v) {
        processValue(what, v);
        return what;
    }

    @Override
    public int putCruxResponseInteger(int what, String name, int v) {
        processValue(what, v);
        return what;
    }

    /**
     * Passes null as the value, so value codes ignore it and only the *_RETURN codes act.
     */
    @Override
    public int putCruxResponseVoid(int what, String name) {
        processValue(what, null);
        return what;
    }

    /**
     * Each cast must match the overload that delivered the value. For example, POINT_LAT delivered
     * as an Integer would throw ClassCastException on the double cast. Codes outside the switch
     * are silently ignored.
     */
    public void processValue(int what, Object v) {
        switch (what) {
            case CruxStravaLiveSegmentResponseType.POINT_LAT:
                if (v != null) mLat = (double) v;
                break;
            case CruxStravaLiveSegmentResponseType.POINT_LON:
                if (v != null) mLon = (double) v;
                break;
            case CruxStravaLiveSegmentResponseType.POINT_ELEV:
                if (v != null) mElevM = (double) v;
                break;
            case CruxStravaLiveSegmentResponseType.POINT_INDEX:
                if (v != null) mIndex = (int) v;
                break;
            case CruxStravaLiveSegmentResponseType.EFFORT_TYPE:
                if (v != null) mEffortType = (int) v;
                break;
            case CruxStravaLiveSegmentResponseType.EFFORT_TIME:
                if (v != null) mEffortTimeS = (int) v;
                break;
            case CruxStravaLiveSegmentResponseType.EFFORT_INDEX:
                if (v != null) mEffortIndex = (int) v;
                break;
            case CruxStravaLiveSegmentResponseType.EFFORT_NAME:
                if (v != null) mEffortName = (String) v;
                break;
            // Index, lat and lon are required, and elevation is passed through even when null. If
            // a required value is missing, the break skips the reset, so the partial values carry
            // into the next point. A null callback still resets the fields.
            case CruxStravaLiveSegmentResponseType.POINT_RETURN:
                if (mPointsCallback != null) {
                    if (mIndex != null && mLat != null && mLon != null) {
                        mPointsCallback.onPoint(
                                mIndex,
                                mLat,
                                mLon,
                                mElevM);
                    } else {
                        Log.e(TAG, "processValue", what,
                                " a needed point value is null" + mIndex + mLat + mLon);
                        break;
                    }
                } else {
                    Log.e(TAG, "processValue mPointsCallback is null");
                }
                resetPointValues();
                break;
            // Needs index, type and time, and ignores the name. On success or a null callback it
            // clears all effort fields, including the name.
            case CruxStravaLiveSegmentResponseType.POINT_EFFORT_RETURN:
                if (mPointEffortsCallback != null) {
                    if (mEffortIndex != null && mEffortType != null && mEffortTimeS != null) {
                        mPointEffortsCallback.onPointEffort(
                                mEffortIndex,
                                mEffortType,
                                mEffortTimeS);
                    } else {
                        Log.e(TAG, "processValue", what,
                                " a needed point effort value is null"
                                        + mEffortIndex + mEffortType + mEffortTimeS);
                        break;
                    }
                } else {
                    Log.e(TAG, "processValue mPointEffortsCallback is null");
                }
                resetEffortValues();
                break;
            // Needs only type and time; the index is not checked. If no name arrived, the callback
            // receives "".
            case CruxStravaLiveSegmentResponseType.EFFORT_RETURN:
                if (mEffortsCallback != null) {
                    if (mEffortType != null && mEffortTimeS != null) {
                        mEffortsCallback.onEffort(
                                mEffortName,
                                mEffortType,
                                mEffortTimeS);
                    } else {
                        Log.e(TAG, "processValue", what,
                                " a needed effort value is null"
                                        + mEffortType + mEffortTimeS + mEffortName);
                        break;
                    }
                } else {
                    Log.e(TAG, "processValue mEffortsCallback is null");
                }
                resetEffortValues();
                break;
        }
    }

    public void resetPointValues() {
        mIndex = null;
        mLat = null;
        mLon = null;
        mElevM = null;
    }

    public void resetEffortValues() {
        mEffortIndex = null;
        mEffortTimeS = null;
        mEffortType = null;
        mEffortName = "";
    }


    public interface CruxStravaLiveSegmentLoopEffortsCallback {
        void onEffort(String name, int effortType, int timeS);
    }

    public interface CruxStravaLiveSegmentLoopPointEffortsCallback {
        void onPointEffort(int index, int effortType, int timeS);
    }

    public interface CruxStravaLiveSegmentLoopPointsCallback {
        /**
         * Elevation is boxed because the decoder may not report it for a point.
         */
        void onPoint(int index, double latitudeD, double longitude, Double elevationM);
    }

    /**
     * The VALUES arrays list every constant in declaration order. The source-retained annotations
     * carry no runtime meaning.
     */
    public static class CruxStravaLiveSegmentFieldType {
        public static final int TIME = 0;
        public static final int LOCATIONS = 1;
        public static final int DISTANCE = 2;
        public static final int ELEVATION = 3;

        public static final int[] VALUES =
                {TIME, LOCATIONS, DISTANCE, ELEVATION};

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStravaLiveSegmentFieldTypeEnum {
        }
    }

    /**
     * Codes run from 5 to 14 with gaps (there is no 10), so VALUES, not a numeric range, lists the
     * valid ones.
     */
    public static class CruxStravaLiveSegmentEffortType {
        public static final int KOM = 5;
        public static final int QOM = 6;
        public static final int PR = 7;
        public static final int GOAL = 8;
        public static final int CARROT = 9;
        public static final int WOLF = 11;
        public static final int LAST = 12;
        public static final int RECENT_BEST = 13;
        public static final int CR = 14;

        public static final int[] VALUES = {KOM, QOM, PR, GOAL, CARROT, WOLF, LAST, RECENT_BEST, CR};

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStravaLiveSegmentEffortTypeEnum {
        }
    }

    /**
     * These are the codes that processValue switches on. In VALUES, POINT_EFFORT_RETURN (10) comes
     * before EFFORT_RETURN (11), which is numeric order but not declaration order.
     */
    public static class CruxStravaLiveSegmentResponseType {
        public static final int POINT_LAT = 1;
        public static final int POINT_LON = 2;
        public static final int POINT_ELEV = 3;
        public static final int POINT_INDEX = 4;
        public static final int EFFORT_TYPE = 5;
        public static final int EFFORT_TIME = 6;
        public static final int EFFORT_INDEX = 7;
        public static final int EFFORT_NAME = 8;
        public static final int POINT_RETURN = 9;
        public static final int EFFORT_RETURN = 11;
        public static final int POINT_EFFORT_RETURN = 10;

        public static final int[] VALUES = {
                POINT_LAT,
                POINT_LON,
                POINT_ELEV,
                POINT_INDEX,
                EFFORT_TYPE,
                EFFORT_TIME,
                EFFORT_INDEX,
                EFFORT_NAME,
                POINT_RETURN,
                POINT_EFFORT_RETURN,
                EFFORT_RETURN
        };

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxStravaLiveSegmentResponseTypeEnum {
        }
    }

    /**
     * Each native method takes the handle explicitly. The decode variants return the boolean that
     * the matching loop* method hands back to its caller.
     */
    private native long create_cpp_obj();

    private native boolean decode(long cppObj, String pathname);

    private native boolean decodeEfforts(long cppObj, String pathname);

    private native boolean decodePointEfforts(long cppObj, String pathname);

    private native boolean decodePoints(long cppObj, String pathname);

    private native void destroy_cpp_obj(long cppObj);
}
