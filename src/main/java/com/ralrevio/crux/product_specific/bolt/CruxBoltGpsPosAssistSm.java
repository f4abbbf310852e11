/*
 * Drives a native state machine that gets GPS positioning-assistance files onto a device by
 * fetching a file and then pushing it. Java sends events such as polls, version changes and
 * connection changes into the native machine, each stamped with TimePeriod.upTimeMs. The native
 * side calls back through the putCruxResponse overrides using fixed request ids. Those overrides
 * route each id to an abstract hook the subclass must supply, such as fetch, push, cancel or
 * completion, and return the hook's boolean as 1 or 0. A push request comes in parts. Its integer
 * and string values go to the CruxObject base methods, and the void callback then reads smType,
 * localPath and remotePath back with getCruxResponse before calling onPushFile.
 */
package com.ralrevio.crux.product_specific.bolt;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class CruxBoltGpsPosAssistSm extends CruxObject {

    private static final String TAG = "CruxBoltGpsPosAssistSm";

    protected abstract boolean isNetworkAvailable();
    protected abstract boolean onFetch(int smType);
    protected abstract boolean onFetchCancel();
    protected abstract boolean onPushFile(int smType, String localPath, String remotePath);
    protected abstract boolean onPushFileCancel();
    protected abstract boolean onComplete(Boolean complete);

    /**
     * The putCruxResponse overrides switch on these ids. An id with no case in a given override is
     * logged and answered with 0.
     */
    static final int FETCH_FILE_REQUEST_ID = 1;
    static final int FETCH_FILE_CANCEL_REQUEST_ID = 2;
    static final int PUSH_FILE_REQUEST_ID = 3;
    static final int PUSH_FILE_CANCEL_REQUEST_ID = 4;
    static final int UP_TO_DATE_REQUEST_ID = 5;

    public CruxBoltGpsPosAssistSm(int smType, int wifiPower) {
        // The starting uptime is passed in so the native machine's clock has the same base as the
        // times handed in with later events.
        initCppObj(create_cpp_obj(getUpTimeMs(), smType, wifiPower));
    }

    public String getState() {
        // A state code outside READY to RECOVERY gives an empty string.
        return CruxBoltGpsPosAssistSmState.getStateStr(get_state(mCppObj));
    }

    public boolean handleEvent(int eventType) {
        return handle_event(mCppObj, getUpTimeMs(), eventType);
    }

    public void handleEventPushPosAssOk() {
        // Unlike the other events, this one carries a value in wall-clock seconds rather than
        // uptime. For example, nowMs 5999 is sent as 5.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.PUSH_OK, getTimeSec());
    }

    public boolean handleEventWithInt(int eventType, int value) {

        return handle_event_with_int(mCppObj, getUpTimeMs(), eventType, value);
    }

    public boolean handleEventWithString(int eventType, String value) {

        return handle_event_with_string(mCppObj, getUpTimeMs(), eventType, value);
    }

    public void onPoll() {
        // Sends ON_POLL with no value; how often it runs is up to the caller.
        handleEvent(CruxBoltGpsPosAssistSmEvent.ON_POLL);
    }

    @Override
    public int putCruxResponseVoid(int requestId, String tag) {

        // Each branch returns 1 only when the hook reports success, and the native side sees 0 for
        // failures and for unhandled ids alike.
        switch (requestId) {
            case FETCH_FILE_CANCEL_REQUEST_ID:
                return onFetchCancel() ? 1 : 0;

            case PUSH_FILE_CANCEL_REQUEST_ID:
                return onPushFileCancel() ? 1 : 0;

            case PUSH_FILE_REQUEST_ID:
                // Reads the response built up under this id by the earlier integer and string
                // callbacks for PUSH_FILE_REQUEST_ID.
                final CruxResponse cruxResponse = getCruxResponse(requestId);
                if (cruxResponse == null) {
                    Log.e(TAG, "putCruxResponseVoid unexpected missing PUSH_FILE_REQUEST_ID response");
                    return 0;
                }

                // A missing smType defaults to 0. A missing path makes the method return 0 without
                // calling onPushFile.
                final int smType = cruxResponse.getInteger("smType", 0);
                final String local_path = cruxResponse.getString("localPath");
                final String remote_path = cruxResponse.getString("remotePath");
                if (local_path == null || remote_path == null) {
                    Log.e(TAG, "putCruxResponseVoid unexpected missing PUSH_FILE_REQUEST_ID info", local_path, remote_path);
                    return 0;
                }
                return onPushFile(smType, local_path, remote_path) ? 1 : 0;

            default:
                Log.e(TAG, "putCruxResponseVoid unhandled requestId", requestId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseInteger(int requestId, String tag, int value) {

        switch (requestId) {
            case FETCH_FILE_REQUEST_ID:
                // For a fetch, the integer value is the smType handed to onFetch.
                return onFetch(value) ? 1 : 0;

            case PUSH_FILE_REQUEST_ID:
                // The base result is discarded and 0 is returned for this part of a push.
                super.putCruxResponseInteger(requestId, tag, value);
                return 0;

            default:
                Log.e(TAG, "putCruxResponseInteger unhandled requestId", requestId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseString(int requestId, String tag, String stringValue) {

        switch (requestId) {
            case PUSH_FILE_REQUEST_ID:
                // String parts of a push go to the base method, and its result is returned as is.
                return super.putCruxResponseString(requestId, tag, stringValue);

            default:
                Log.e(TAG, "putCruxResponseString unhandled requestId", requestId);
                return 0;
        }
    }

    @Override
    public int putCruxResponseBoolean(int requestId, String tag, boolean booleanValue) {

        switch (requestId) {
            case UP_TO_DATE_REQUEST_ID:
                // The boolean is boxed to Boolean for onComplete.
                return onComplete(booleanValue) ? 1 : 0;

            default:
                Log.e(TAG, "putCruxResponseBoolean unhandled requestId", requestId);
                return 0;
        }
    }

    @Override
    public String toString() {
        return "CruxBoltGpsPosAssistSm []";
    }

    public static String getLleFilename(int smType) {
        // Static native lookups keyed only by smType, so they can be called without an instance.
        return get_lle_filename(smType);
    }

    public static int getFetchPushTimeoutSec(int smType) {
        return get_fetch_push_timeout_sec(smType);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        Log.v(TAG, "setNetworkAvailable", networkAvailable);
        // Each boolean setter sends 1 for true and 0 for false as the event value.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.NETWORK_AVAILABILITY_CHANGED, networkAvailable ? 1 : 0);
    }


    public void setGpsPositioningAssistanceRequested(boolean gpsPositioningAssistDesired) {
        Log.v(TAG, "setGpsPositioningAssistanceRequested", gpsPositioningAssistDesired);
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_GPS_POS_ASSIST_DATA_REQ_CHANGED, gpsPositioningAssistDesired ? 1 : 0);
    }


    public void setHwVersion(int hwVersion) {
        Log.v(TAG, "setHwVersion", hwVersion);
        // Version numbers are passed to the native machine unchanged as the event value.
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_HW_VERSION_CHANGED, hwVersion);
    }

    public void setSwVersion(int swVersion) {
        Log.v(TAG, "setSwVersion", swVersion);
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_SW_VERSION_CHANGED, swVersion);
    }

    public void setSensorConnected(boolean isConnected) {
        Log.v(TAG, "setSensorConnected", isConnected);
        handleEventWithInt(CruxBoltGpsPosAssistSmEvent.ON_CONNECTION_STATE_CHANGED, isConnected ? 1 : 0);
    }

    @Override
    protected void onDestroyCppObj(long cppObjPtr) {
        destroy_cpp_obj(cppObjPtr);
    }



    /////////////////////// native interface ///////////////////////
    private native long create_cpp_obj(long ms, int smType, int wifiPower);

    private native void destroy_cpp_obj(long cppObjPtr);

    private native int get_state(long cppObjPtr);

    private native boolean handle_event(long cppObjPtr, long ms, int eventType);

    private native boolean handle_event_with_int(long cppObjPtr, long ms, int eventType, int eventValue);

    private native boolean handle_event_with_string(long cppObjPtr, long ms, int eventType, String eventValue);

    private native static String get_lle_filename(int smType);

    private native static int get_fetch_push_timeout_sec(int smType);

    /////////////////////// END native interface ///////////////////////


    private static int getTimeSec() {
        // Integer division truncates to whole seconds before the narrowing cast to int.
        return (int) (TimeInstant.nowMs() / 1000);
    }

    private static long getUpTimeMs() {
        return TimePeriod.upTimeMs();
    }

    /**
     * Event codes run from 0 to 12 with no gaps and are passed as eventType to the handleEvent
     * methods.
     */
    public static class CruxBoltGpsPosAssistSmEvent {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmEventEnum {
        }

        public static final int ON_ENTRY = 0;
        public static final int ON_POLL = 1;
        public static final int NETWORK_AVAILABILITY_CHANGED = 2;
        public static final int ON_CONNECTION_STATE_CHANGED = 3;
        public static final int FETCH_FILE_OK = 4;
        public static final int FETCH_FILE_FAIL = 5;
        public static final int PUSH_OK = 6;
        public static final int PUSH_FAIL = 7;
        public static final int START_NOW = 8;
        public static final int ON_FILE_TRANSFER_PROGRESS = 9;
        public static final int ON_GPS_POS_ASSIST_DATA_REQ_CHANGED = 10;
        public static final int ON_HW_VERSION_CHANGED = 11;
        public static final int ON_SW_VERSION_CHANGED = 12;
    }

    /**
     * State codes run from 0 to 3 and match the values get_state returns, which getState converts
     * to names.
     */
    public static class CruxBoltGpsPosAssistSmState {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmStateEnum {
        }

        public static final int READY = 0;
        public static final int FETCH_FILE = 1;
        public static final int PUSH_FILE = 2;
        public static final int RECOVERY = 3;

        public static String getStateStr(@CruxBoltGpsPosAssistSmStateEnum int state) {

            switch (state) {
                case READY:
                    return "READY";
                case FETCH_FILE:
                    return "FETCH_FILE";
                case PUSH_FILE:
                    return "PUSH_FILE";
                case RECOVERY:
                    return "RECOVERY";
                default:
                    return "";
            }
        }
    }
}
