/*
 * Bridges a native log-sync state machine to subclasses that do the listing, pulling and deleting.
 * Events are plain ints from the CRUX_LOG_SYNC_SM_EVENT constants, optionally carrying an Integer
 * or String. The request id decides the return path: pull and delete requests arrive with the file
 * path as a string, and cancels arrive as void requests with no data. Info, progress and
 * sync-complete requests read their fields from the stored response. The current native state
 * number serves as the log prefix.
 */
package com.ralrevio.crux.product_specific.rnnr;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Java side of the native log-sync state machine. Events go in through the handleEvent methods
 * with an uptime timestamp. Native requests come back through putCruxResponseString and
 * putCruxResponseVoid to the abstract callbacks.
 */
public abstract class CruxLogSyncSm extends CruxObject implements Logger.Provider {

    /**
     * Source-only marker for ints that hold one of the CRUX_LOG_SYNC_SM_EVENT values below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxLogSyncEvent {}

    public static final int CRUX_LOG_SYNC_SM_EVENT_ON_ENTRY = 0;
    public static final int CRUX_LOG_SYNC_SM_EVENT_ON_POLL = 1;
    public static final int CRUX_LOG_SYNC_SM_EVENT_ON_CONNECT = 2;
    public static final int CRUX_LOG_SYNC_SM_EVENT_ON_CONNECT_LOST = 3;

    public static final int CRUX_LOG_SYNC_SM_EVENT_FILE_INFO_OK = 4;
    public static final int CRUX_LOG_SYNC_SM_EVENT_FILE_INFO_FAIL = 5;
    public static final int CRUX_LOG_SYNC_SM_EVENT_PULL_FILES_OK = 6;
    public static final int CRUX_LOG_SYNC_SM_EVENT_PULL_FILES_FAIL = 7;
    public static final int CRUX_LOG_SYNC_SM_EVENT_DELETE_FILES_OK = 8;
    public static final int CRUX_LOG_SYNC_SM_EVENT_DELETE_FILES_FAIL = 9;

    public static final int CRUX_LOG_SYNC_SM_EVENT_PULL_FILES_PROGRESS = 10;

    public static final int CRUX_LOG_SYNC_SM_EVENT_START_SYNC = 11;
    public static final int CRUX_LOG_SYNC_SM_EVENT_ON_INTERACTION = 12;
    public static final int CRUX_LOG_SYNC_SM_EVENT_START_TIME_ALARM = 13;

    public static final int CRUX_LOG_SYNC_SM_EVENT_WORKOUT_NOT_ACTIVE = 14;
    public static final int CRUX_LOG_SYNC_SM_EVENT_WORKOUT_ACTIVE = 15;


    /**
     * Request ids matched in putCruxResponseString and putCruxResponseVoid. This numbering is
     * separate from Crux247FileSyncSm's, where sync complete is 4 rather than 6.
     */
    static final int FILE_INFO_REQUEST_ID = 0;
    static final int FILE_INFO_CANCEL_REQUEST_ID = 1;
    static final int PULL_FILE_REQUEST_ID = 2;
    static final int PULL_FILE_CANCEL_REQUEST_ID = 3;
    static final int DELETE_FILE_REQUEST_ID = 4;
    static final int DELETE_FILE_CANCEL_REQUEST_ID = 5;
    static final int SYNC_COMPLETE_REQUEST_ID = 6;
    static final int PROGRESS_REQUEST_ID = 7;


    private static final String TAG = "CruxLogSyncSm";


    public CruxLogSyncSm(String dir, String last) {
        // Creation is timed with uptime, as in the handleEvent methods.
        long cppObj = create_cpp_obj(getUpTimeMs(), dir, last);
        initCppObj(cppObj);
    }

    // Logger.Provider

    @Override
    public String getLogPrefix() {
        // Asks native code for the current state on every call and turns the int into text. For
        // example, state 3 gives the prefix "3".
        return "" + get_state(mCppObj);
    }

    //
    // Input Events
    //

    public boolean handleEvent(@CruxLogSyncEvent int event) {
        // Every event except poll and pull-progress is logged at debug level. Those two still
        // reach native code, just unlogged.
        if ((event != CruxLogSyncSm.CRUX_LOG_SYNC_SM_EVENT_ON_POLL) && (event != CruxLogSyncSm.CRUX_LOG_SYNC_SM_EVENT_PULL_FILES_PROGRESS)) {
            Log.d(TAG, "handleEvent", event);
        }
        return handle_event(mCppObj, getUpTimeMs(), event);
    }

    /**
     * value is unboxed to int for the native call, so a null value throws NullPointerException
     * after the log line is written.
     */
    public boolean handleEventWithInteger(@CruxLogSyncEvent int event, Integer value) {
        Log.v(TAG, "handleEventWithInteger", event, value);
        return handle_event_with_integer(mCppObj, getUpTimeMs(), event, value);
    }

    public boolean handleEventWithString(@CruxLogSyncEvent int event, String value) {
        Log.v(TAG, "handleEventWithString", event, value);
        return handle_event_with_string(mCppObj, getUpTimeMs(), event, value);
    }

    //
    // Output Events
    //

    protected abstract boolean onFileInfo(String path, Integer depth);

    protected abstract boolean onFileInfoCancel();

    protected abstract boolean onPullFile(String path);

    protected abstract boolean onPullFileCancel();

    protected abstract boolean onDeleteFile(String path);

    protected abstract boolean onDeleteFileCancel();

    protected abstract boolean onProgress(String title, int percent, int currentStep, int totalSteps, boolean timeIsUnknown);

    protected abstract boolean onSyncComplete(int numFiles, String localPath, int result);

    // --------------------------------------------------------------------------------------------
    // JNI implementation
    // --------------------------------------------------------------------------------------------


    @Override
    public int putCruxResponseString(int requestId, String key, String file) {
        // key is not used. Pull and delete requests hand the file string straight to their
        // callbacks. The other three known ids defer to the superclass and invert its result: 0
        // from super gives 1, and any other value gives 0.
        switch (requestId) {
            case PULL_FILE_REQUEST_ID:
                return (onPullFile(file) ? 1 : 0);
            case DELETE_FILE_REQUEST_ID:
                return (onDeleteFile(file) ? 1 : 0);
            case FILE_INFO_REQUEST_ID:
            case SYNC_COMPLETE_REQUEST_ID:
            case PROGRESS_REQUEST_ID:
                return (super.putCruxResponseString(requestId, key, file) == 0 ? 1 : 0);
            // Unknown ids, the cancel ids included, are logged as errors and answered with 0.
            default:
                Log.e(TAG, "putCruxResponseString unhandled requestId", requestId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseVoid(int requestId, String file) {

        CruxResponse response;

        // Cancel ids need no data and call their callbacks directly. The other three look up the
        // stored response and return 0 without a callback when it is null.
        switch (requestId) {
            case FILE_INFO_CANCEL_REQUEST_ID:
                return onFileInfoCancel() ? 1 : 0;
            case PULL_FILE_CANCEL_REQUEST_ID:
                return onPullFileCancel() ? 1 : 0;
            case DELETE_FILE_CANCEL_REQUEST_ID:
                return onDeleteFileCancel() ? 1 : 0;
            case FILE_INFO_REQUEST_ID:
                response = getCruxResponse(FILE_INFO_REQUEST_ID);
                if (response != null) {
                    String path = response.getString("remote_path");
                    Integer depth = response.getInteger("max_depth");
                    return onFileInfo(path, depth) ? 1 : 0;
                }
                return 0;
            case SYNC_COMPLETE_REQUEST_ID:
                response = getCruxResponse(SYNC_COMPLETE_REQUEST_ID);
                if (response != null) {
                    // numFiles is read from the sync_type entry. numFiles and result are unboxed
                    // into onSyncComplete's int parameters, so null in either throws
                    // NullPointerException.
                    Integer numFiles = response.getInteger("sync_type");
                    Integer result = response.getInteger("result");
                    String path = response.getString("local_path");
                    return onSyncComplete(numFiles, path, result) ? 1 : 0;
                }
                return 0;
            case PROGRESS_REQUEST_ID:
                response = getCruxResponse(PROGRESS_REQUEST_ID);
                if (response != null) {
                    String title = response.getString("message");
                    Integer percent = response.getInteger("percent");
                    Integer currentStep = response.getInteger("current_step");
                    Integer totalSteps = response.getInteger("total_steps");
                    // percent, currentStep, totalSteps and timeIsUnknown are unboxed into
                    // onProgress's primitive parameters, so a null one throws
                    // NullPointerException.
                    Boolean timeIsUnknown = response.getBoolean("indefinite_wait");
                    return onProgress(title, percent, currentStep, totalSteps, timeIsUnknown) ? 1 : 0;
                }
                return 0;
            // Unlike putCruxResponseString, unknown ids never reach the superclass here; they are
            // logged and answered with 0.
            default:
                Log.e(TAG, "putCruxResponseVoid unhandled requestId", requestId);
                return 0;
        }
    }

    private native long create_cpp_obj(long timeMs, String path, String last);

    private native void destroy_cpp_obj(long nativePtr);

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object through destroy_cpp_obj when the base class hands over its
        // handle.
        destroy_cpp_obj(cppObj);
    }

    /**
     * The constructor and every handleEvent method use this, so the native object runs on uptime.
     */
    private static long getUpTimeMs() {
        // No offset is applied, so timestamps are raw TimePeriod.upTimeMs() and cannot be shifted
        // from Java.
        return TimePeriod.upTimeMs();
    }

    private native boolean handle_event(long nativePtr, long timeMs, int event);

    private native boolean handle_event_with_integer(long nativePtr, long timeMs, int event, int val);

    private native boolean handle_event_with_string(long nativePtr, long timeMs, int event, String val);

    private native int get_state(long nativePtr);

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public String toString() {
        // Fixed text that carries no state, unlike getLogPrefix.
        return "CruxLogSyncSm []";
    }
}
