/*
 * Drives a native state machine for fetching, pushing and deleting EPO files. Each numbered event
 * sent to it is stamped with the current uptime. Replies arrive through the putCruxResponse*
 * overrides, each carrying a request id. Each id is routed to an abstract hook that a subclass
 * implements, and the hook's boolean goes back as 1 or 0, where 0 means the machine should fail.
 * Connect and push-success events also carry wall-clock seconds as an integer argument, and the
 * current state number serves as the log prefix.
 */
package com.ralrevio.crux.product_specific.rnnr;

import android.support.annotation.NonNull;

import com.ralrevio.common.time.DateTime;
import com.ralrevio.common.time.TimeUtil;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CruxRnnrEpoSm
        extends CruxObject
        implements Logger2.NamedLoggable {

    /**
     * Event codes passed unchanged to handleEvent and its variants.
     */
    public static class CruxRnnrEpoSmEvent {
        public static final int ON_ENTRY = 0;
        public static final int ON_POLL = 1;
        public static final int NETWORK_AVAILABLE = 2;
        public static final int ON_CONNECT = 3;
        public static final int ON_CONNECT_LOST = 4;
        public static final int FILE_INFO_OK = 5;
        public static final int FILE_INFO_FAIL = 6;
        public static final int FETCH_FILE_OK = 7;
        public static final int FETCH_FILE_FAIL = 8;
        public static final int PUSH_EPO_OK = 9;
        public static final int PUSH_EPO_FAIL = 10;
        public static final int START_NOW = 11;
        public static final int DAILY_ALARM = 12;
        public static final int DELETE_EXPIRED_OK = 13;
        public static final int DELETE_EXPIRED_FAIL = 14;
        public static final int ON_FILE_PROGRESS = 15;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrEpoSmEventEnum {
        }
    }

    //-------------------------------------------------------------------------
    // java wrapper
    //-------------------------------------------------------------------------

    public CruxRnnrEpoSm(@NonNull String identifier) {
        // Every native call receives the current uptime in milliseconds, starting with creation.
        initCppObj(create_cpp_obj(getUpTimeMs(), identifier));
    }

    public boolean handleEvent(int event) {
        // Returns the native machine's boolean result for the event as is.
        return handle_event(mCppObj, getUpTimeMs(), event);
    }

    public boolean handleEventWithInt(int event, int arg1) {
        return handle_event_with_int(mCppObj, getUpTimeMs(), event, arg1);
    }

    public boolean handleEventWithString(int event, @NonNull String arg1) {
        return handle_event_with_string(mCppObj, getUpTimeMs(), event, arg1);
    }

    @NonNull
    @Override
    public String getLogPrefix() {
        // String concatenation turns the state number into its decimal text, e.g. state 3 gives
        // "3".
        return "" + get_state(mCppObj);
    }

    @Override
    public int putCruxResponseVoid(int cruxResponseCode,
                                   @NonNull String str) {
        // Void replies cover the network check and the four cancel requests. An unknown id is
        // logged and answered with 0.
        switch (cruxResponseCode) {
            case NETWORK_CHECK_REQUEST_ID:
                return onNetworkCheck() ? 1 : 0; // return false if SM should fail
            case FILE_INFO_CANCEL_REQUEST_ID:
                return onFileInfoCancel() ? 1 : 0; // return false if SM should fail
            case FETCH_EPO_CANCEL_REQUEST_ID:
                return onFetchEpoCancel() ? 1 : 0; // return false if SM should fail
            case PUSH_FILE_CANCEL_REQUEST_ID:
                return onPushFileCancel() ? 1 : 0; // return false if SM should fail
            case DELETE_EXPIRED_CANCEL_REQUEST_ID:
                return onDeleteExpiredCancel() ? 1 : 0; // return false if SM should fail
            default:
                Log.e(TAG, "putCruxResponseVoid unhandled requestId", cruxResponseCode);
                break;
        }
        return 0; // return false if SM should fail
    }

    @Override
    public int putCruxResponseString(int cruxResponseCode,
                                     @NonNull String str,
                                     @NonNull String json) {
        // The json argument is handed to the hook as its uri or path. The str argument is not used
        // here.
        switch (cruxResponseCode) {
            case FILE_INFO_REQUEST_ID:
                return onFileInfo(json) ? 1 : 0; // return false if SM should fail
            case FETCH_EPO_REQUEST_ID:
                return onFetchEpo(json) ? 1 : 0; // return false if SM should fail
            case PUSH_FILE_REQUEST_ID:
                return onPushFile(json) ? 1 : 0; // return false if SM should fail
            case DELETE_EXPIRED_REQUEST_ID:
                return onDeleteExpired(json) ? 1 : 0; // return false if SM should fail
            default:
                Log.e(TAG, "putCruxResponseString unhandled requestId", cruxResponseCode);
                break;
        }
        return 0; // return false if SM should fail
    }

    @Override
    public int putCruxResponseDouble2(int cruxResponseCode,
                                      @NonNull String name,
                                      double val1,
                                      double val2) {

        switch (cruxResponseCode) {
            case UP_TO_DATE_REQUEST_ID:
                // Both values are cast to int, which drops fractions toward zero, e.g. 1234.9
                // becomes 1234. They are then boxed for onUpToDate.
                return onUpToDate((int) val1, (int) val2) ? 1 : 0; // return false if SM should fail
            default:
                Log.e(TAG, "putCruxResponseDouble2 unhandled requestId", cruxResponseCode);
                break;
        }
        return 0; // return false if SM should fail
    }

    public void handleOnConnect() {
        // The argument is wall-clock seconds from getTimeSec, separate from the uptime stamp that
        // handleEventWithInt adds.
        handleEventWithInt(CruxRnnrEpoSmEvent.ON_CONNECT, getTimeSec());
    }

    public void handleOnConnectionLost() {
        // A lost connection carries no argument, so the plain event path is used.
        handleEvent(CruxRnnrEpoSmEvent.ON_CONNECT_LOST);
    }

    public void handleEventPushEpoOk() {
        handleEventWithInt(CruxRnnrEpoSmEvent.PUSH_EPO_OK, getTimeSec());
    }

    //-------------------------------------------------------------------------
    // private
    //-------------------------------------------------------------------------

    @NonNull
    private final static String TAG = "CruxRnnrEpoSm";

    /**
     * Request ids that pick a hook in the putCruxResponse* methods. The even ids up to 8 go
     * through the void path, the odd ids up to 7 through the string path, and 9 through the double
     * path, so each id is matched by exactly one method.
     */
    static final int NETWORK_CHECK_REQUEST_ID = 0;
    static final int FILE_INFO_REQUEST_ID = 1;
    static final int FILE_INFO_CANCEL_REQUEST_ID = 2;
    static final int FETCH_EPO_REQUEST_ID = 3;
    static final int FETCH_EPO_CANCEL_REQUEST_ID = 4;
    static final int PUSH_FILE_REQUEST_ID = 5;
    static final int PUSH_FILE_CANCEL_REQUEST_ID = 6;
    static final int DELETE_EXPIRED_REQUEST_ID = 7;
    static final int DELETE_EXPIRED_CANCEL_REQUEST_ID = 8;
    static final int UP_TO_DATE_REQUEST_ID = 9;

    private static int getTimeSec() {
        // Integer division drops the milliseconds before the value is narrowed to int, e.g.
        // 12,345,678 ms gives 12,345 s.
        return (int) (DateTime.nowMs() / 1000L);
    }

    private static long getUpTimeMs() {
        return TimeUtil.upTimeMs();
    }

    /**
     * Each hook returns false to make the machine fail, and that false reaches it as 0.
     */
    protected abstract boolean onNetworkCheck(); // return false if SM should fail

    protected abstract boolean onFileInfo(@NonNull String uri); // return false if SM should fail

    protected abstract boolean onFileInfoCancel(); // return false if SM should fail

    protected abstract boolean onFetchEpo(@NonNull String path); // return false if SM should fail

    protected abstract boolean onFetchEpoCancel(); // return false if SM should fail

    protected abstract boolean onPushFile(@NonNull String path); // return false if SM should fail

    protected abstract boolean onPushFileCancel(); // return false if SM should fail

    protected abstract boolean onDeleteExpired(@NonNull String path); // return false if SM should fail

    protected abstract boolean onDeleteExpiredCancel(); // return false if SM should fail

    protected abstract boolean onUpToDate(@NonNull Integer nextFetchEpochSec, @NonNull Integer currentTimeEpochSec); // return false if SM should fail

    @NonNull
    @Override
    protected Logger2 getLog() {
        // A new Logger2 is created on each call, tagged with the class name constant.
        return new Logger2(TAG);
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //----------------------------------------------------------------------------
    // JNI
    //----------------------------------------------------------------------------

    private native long create_cpp_obj(long currentUpTimeMs, @NonNull String identifier);

    private native int get_state(long cppObj);

    private native boolean handle_event(long cppObj, long currentUpTimeMs, int event);

    private native boolean handle_event_with_int(long cppObj, long currentUpTimeMs, int event, int arg1);

    private native boolean handle_event_with_string(long cppObj, long currentUpTimeMs, int event, @NonNull String arg1);

    private native void destroy_cpp_obj(long cppObj);

    //----------------------------------------------------------------------------
    // Object
    //----------------------------------------------------------------------------

    @Override
    public String toString() {
        return "CruxRnnrEpoSm []";
    }

}
