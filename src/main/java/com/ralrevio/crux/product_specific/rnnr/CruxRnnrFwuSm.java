/*
 * Wraps a native object and lets Java subclasses act for it. The constructor creates the object
 * from an uptime stamp, mtuInt, a serial number and versionInt, and hands the returned handle to
 * initCppObj; every instance method then passes mCppObj to its native call. Callers drive the
 * object with CruxRnnrFwuSmEvent codes, each stamped with the current uptime, and can read back an
 * int state. The native side asks for work by calling the putCruxResponse* overrides with a
 * request ID, which routes it to an abstract on* hook whose boolean goes back as 1 or 0. Two
 * requests arrive in parts: their values are put first and handed to the superclass, then a void
 * call for the same ID reads them back and fires the hook.
 */
package com.ralrevio.crux.product_specific.rnnr;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Subclasses supply all fifteen on* hooks; this class never calls a hook directly from Java, only
 * from the putCruxResponse* dispatchers below.
 */
public abstract class CruxRnnrFwuSm extends CruxObject {

    private static final String TAG = "CruxRnnrFwuSm";

    public CruxRnnrFwuSm(int mtuInt, String serialNumber, int versionInt) {
        // The handle from create_cpp_obj reaches initCppObj before any call that passes mCppObj,
        // and the creation time is read once from getUpTimeMs.
        initCppObj(create_cpp_obj(getUpTimeMs(), mtuInt, serialNumber, versionInt));
    }

    public static String getBoltServerVersionAppUrl(int hwRevision, int hwVersion, String swVersion) {
        // Static, so it needs no instance and no native handle; the URL is built on the native
        // side from the three arguments alone.
        return get_version_url(hwRevision, hwVersion, swVersion);
    }

    public int getUpgradeState() {
        // Returns the native object's current int state as is; this class maps it to no named
        // values.
        return get_upgrade_state(mCppObj);
    }

    public boolean handleEvent(int cruxRnnrFwuSmEvent) {
        // Each handleEvent overload reads the uptime at the moment of the call and sends it with
        // the event; the native boolean is returned unchanged.
        return handle_event(mCppObj, getUpTimeMs(), cruxRnnrFwuSmEvent);
    }

    public boolean handleEvent(int cruxRnnrFwuSmEvent, int value) {
        // Same as the plain overload, with one int payload sent alongside the event.
        return handle_event_with_integer(mCppObj, getUpTimeMs(), cruxRnnrFwuSmEvent, value);
    }

    public boolean handleEvent(int cruxRnnrFwuSmEvent, String value) {
        // Same as the plain overload, with one String payload sent alongside the event.
        return handle_event_with_string(mCppObj, getUpTimeMs(), cruxRnnrFwuSmEvent, value);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // onXxx
    // ////////////////////////////////////////////////////////////////////////////////////////////

    protected abstract boolean onFetchVersion(String url);

    /**
     * Reached only through putCruxResponseVoid with FETCH_VERSION_CANCEL_REQUEST_ID, so it takes
     * no payload.
     */
    protected abstract boolean onFetchVersionCancel();

    protected abstract boolean onFetchPackage(String url);

    protected abstract boolean onFetchPackageCancel();

    /**
     * Called only after putCruxResponseVoid has found both a non-null "path" string and a
     * "verificationType" integer in the stored FETCH_FILE_INFOS_REQUEST_ID response.
     */
    protected abstract boolean onFetchFileInfos(String fileNames, int verificationType);

    protected abstract boolean onFetchFileInfosCancel();

    protected abstract boolean onPushPackage(String filename);

    protected abstract boolean onPushPackageCancel();

    /**
     * Receives the int value of a SEND_UPGRADE_ACTION_REQUEST_ID integer put, unchanged.
     */
    protected abstract boolean onSendUpgradeAction(int action);

    protected abstract boolean onSendVersionQuery();

    /**
     * Receives the int value of a COMPLETE_REQUEST_ID integer put, unchanged.
     */
    protected abstract boolean onComplete(int mtuDfuType);

    protected abstract boolean onNetworkCheck();

    /**
     * stage and progress are the "state" and "percent" integers stored for PROGRESS_REQUEST_ID,
     * read only when the void call for that ID arrives.
     */
    protected abstract boolean onProgress(int stage, int progress);

    protected abstract boolean onRecommendedVersion(String version);

    protected abstract boolean onDeleteFiles(String fileNames);

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // requests
    // ////////////////////////////////////////////////////////////////////////////////////////////

    private static class CruxRnnrFwuSmJniRequestId {

        /**
         * Has no members and SOURCE retention, so the compiler discards it and it restricts no
         * values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrFwuSmJniTypeEnum {
        }

        /**
         * Each ID is compared with the cruxRequestId the native side passes to putCruxResponse*,
         * so changing a number changes which hook a request reaches. Most IDs are handled by one
         * put type only; FETCH_FILE_INFOS and PROGRESS have their values put first through the
         * string or integer dispatcher and are consumed by the void one.
         */
        private static final int FETCH_VERSION_REQUEST_ID = 0;
        private static final int FETCH_VERSION_CANCEL_REQUEST_ID = 1;
        private static final int FETCH_PACKAGE_REQUEST_ID = 2;
        private static final int FETCH_PACKAGE_CANCEL_REQUEST_ID = 3;
        private static final int FETCH_FILE_INFOS_REQUEST_ID = 4;
        private static final int FETCH_FILE_INFOS_CANCEL_REQUEST_ID = 5;
        private static final int PUSH_PACKAGE_REQUEST_ID = 6;
        private static final int PUSH_PACKAGE_CANCEL_REQUEST_ID = 7;
        private static final int SEND_UPGRADE_ACTION_REQUEST_ID = 8;
        private static final int SEND_VERSION_QUERY_REQUEST_ID = 9;
        private static final int COMPLETE_REQUEST_ID = 10;
        private static final int NETWORK_CHECK_REQUEST_ID = 11;
        private static final int RECOMMENDED_VERSION_REQUEST_ID = 12;
        private static final int DELETE_FILES_REQUEST_ID = 13;
        private static final int PROGRESS_REQUEST_ID = 14;

    }

    /**
     * For most string requests the value itself is the hook argument and the key is ignored. For
     * FETCH_FILE_INFOS_REQUEST_ID the pair goes to the superclass instead, and the later void call
     * reads it back under "path". Any other ID is logged and answered with 0.
     */
    @Override
    public int putCruxResponseString(int cruxRequestId, String key, String value) {
        switch (cruxRequestId) {
            case CruxRnnrFwuSmJniRequestId.FETCH_VERSION_REQUEST_ID:
                return onFetchVersion(value) ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.FETCH_PACKAGE_REQUEST_ID:
                return onFetchPackage(value) ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.FETCH_FILE_INFOS_REQUEST_ID:
                return super.putCruxResponseString(cruxRequestId, key, value);
            case CruxRnnrFwuSmJniRequestId.PUSH_PACKAGE_REQUEST_ID:
                return onPushPackage(value) ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.RECOMMENDED_VERSION_REQUEST_ID:
                return onRecommendedVersion(value) ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.DELETE_FILES_REQUEST_ID:
                return onDeleteFiles(value) ? 1 : 0;
            default:
                Log.e(TAG, "putCruxResponseString unhandled requestId", cruxRequestId);
                return 0;
        }
    }

    /**
     * Void requests carry no value. Most simply fire their hook; PROGRESS_REQUEST_ID and
     * FETCH_FILE_INFOS_REQUEST_ID instead trigger a read of the values put earlier for that ID.
     */
    @Override
    public int putCruxResponseVoid(int cruxRequestId, String key) {
        switch (cruxRequestId) {
            case CruxRnnrFwuSmJniRequestId.FETCH_VERSION_CANCEL_REQUEST_ID:
                return onFetchVersionCancel() ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.FETCH_PACKAGE_CANCEL_REQUEST_ID:
                return onFetchPackageCancel() ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.FETCH_FILE_INFOS_CANCEL_REQUEST_ID:
                return onFetchFileInfosCancel() ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.PUSH_PACKAGE_CANCEL_REQUEST_ID:
                return onPushPackageCancel() ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.SEND_VERSION_QUERY_REQUEST_ID:
                return onSendVersionQuery() ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.NETWORK_CHECK_REQUEST_ID:
                return onNetworkCheck() ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.PROGRESS_REQUEST_ID: {
                // Needs the integer puts for this ID to have come first. A null response, or a
                // missing "state" or "percent" key, gives a log and 0 and skips the hook; e.g.
                // state 2 and percent 40 put earlier lead to onProgress(2, 40).
                CruxResponse response = getCruxResponse(cruxRequestId);
                if (response == null) {
                    Log.e(TAG, "putCruxResponseVoid unexpected missing PROGRESS_REQUEST_ID response");
                    return 0;
                } else {
                    Integer stage = response.getInteger("state");
                    Integer progress = response.getInteger("percent");
                    if (stage != null && progress != null) {
                        return onProgress(stage, progress) ? 1 : 0;
                    } else {
                        Log.e(TAG, "putCruxResponseVoid unexpected missing PROGRESS_REQUEST_ID info", stage, progress);
                        return 0;
                    }
                }
            }
            case CruxRnnrFwuSmJniRequestId.FETCH_FILE_INFOS_REQUEST_ID: {
                // Same pattern as progress: a "path" string and a "verificationType" integer must
                // have been put earlier for this ID, and if either is missing onFetchFileInfos is
                // skipped and 0 is returned.
                CruxResponse response = getCruxResponse(CruxRnnrFwuSmJniRequestId.FETCH_FILE_INFOS_REQUEST_ID);
                if (response == null) {
                    Log.e(TAG, "putCruxResponseVoid unexpected missing FETCH_FILE_INFOS_REQUEST_ID response");
                    return 0;
                } else {
                    String fileNames = response.getString("path");
                    Integer verificationType = response.getInteger("verificationType");
                    if (fileNames == null || verificationType == null) {
                        Log.e(TAG, "putCruxResponseVoid unexpected missing FETCH_FILE_INFOS_REQUEST_ID info", fileNames, verificationType);
                        return 0;
                    } else {
                        return onFetchFileInfos(fileNames, verificationType) ? 1 : 0;
                    }
                }
            }
            default:
                Log.e(TAG, "putCruxResponseVoid unhandled requestId", cruxRequestId);
                return 0;
        }
    }

    /**
     * SEND_UPGRADE_ACTION and COMPLETE pass the value straight to their hooks. PROGRESS and
     * FETCH_FILE_INFOS values go to the superclass for the later void call, which looks them up by
     * key, so the native side must use the keys "state", "percent" and "verificationType".
     */
    @Override
    public int putCruxResponseInteger(int cruxRequestId, String key, int value) {
        switch (cruxRequestId) {
            case CruxRnnrFwuSmJniRequestId.SEND_UPGRADE_ACTION_REQUEST_ID:
                return onSendUpgradeAction(value) ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.COMPLETE_REQUEST_ID:
                return onComplete(value) ? 1 : 0;
            case CruxRnnrFwuSmJniRequestId.PROGRESS_REQUEST_ID:
            case CruxRnnrFwuSmJniRequestId.FETCH_FILE_INFOS_REQUEST_ID:
                return super.putCruxResponseInteger(cruxRequestId, key, value);
            default:
                Log.e(TAG, "putCruxResponseInteger unhandled requestId", cruxRequestId);
                return 0;
        }
    }

    @Override
    public String toString() {
        // Fixed text; it shows none of the native object's state.
        return "CruxRnnrFwuSm []";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Native Methods
    //////////////////////////////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj(long upTimeMs, int mtuInt, String serialNumber, int versionInt);

    private native void destroy_cpp_obj(long cppObj);

    private native boolean handle_event(long cppObj, long upTimeMs, int cruxRnnrFwuSmEvent);

    private native boolean handle_event_with_integer(long cppObj, long upTimeMs, int cruxRnnrFwuSmEvent, int value);

    private native boolean handle_event_with_string(long cppObj, long upTimeMs, int cruxRnnrFwuSmEvent, String value);

    private native int get_upgrade_state(long cppObj);

    private static native String get_version_url(int hwRevision, int hwVersion, String swVersion);

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Releases the native object for the handle it is given through destroy_cpp_obj; this class
     * never calls it itself.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Date/Time
    //////////////////////////////////////////////////////////////////////////////////////////////

    private static long getUpTimeMs() {
        // One time source for construction and every handleEvent call, so all stamps sent to the
        // native side come from the same clock.
        return TimePeriod.upTimeMs();
    }

    /**
     * Codes passed as the int argument of handleEvent. The numbering is not contiguous, and each
     * value goes to the native side unchanged, so renumbering one changes what the native side
     * receives.
     */
    public static class CruxRnnrFwuSmEvent {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrFwuSmEventEnum {
        }

        public static final int ON_CONNECT = 1;
        public static final int ON_CONNECTION_LOST = 2;
        public static final int ON_NW_AVAILABLE = 3;
        public static final int ON_FETCH_VERSION_OK = 4;
        public static final int ON_FETCH_VERSION_FAIL = 5;
        public static final int ON_FETCH_PACKAGES_OK = 6;
        public static final int ON_FETCH_PACKAGES_FAIL = 7;
        public static final int ON_FETCH_FILE_INFOS_OK = 8;
        public static final int ON_FETCH_FILE_INFOS_FAIL = 9;
        public static final int ON_PUSH_PACKAGES_OK = 10;
        public static final int ON_PUSH_PACKAGES_FAIL = 11;
        public static final int ON_POLL = 12;
        public static final int ON_PACKAGE_USER_UPDATE = 15;
        public static final int ON_SW_VERSION = 18;
        public static final int ON_DELETE_FILES_OK = 19;
        public static final int ON_DELETE_FILES_FAIL = 20;
        public static final int ON_FILE_PROGRESS = 21;
        public static final int ON_HW_VERSION = 22;

        public static final int START = 23;
        public static final int ON_APP_PROFILE = 24;
        public static final int ON_RELEASE_CHANNEL = 25;
        public static final int ON_INTERACTION = 26;
        public static final int ON_UPGRADE_STATE = 27;
        public static final int ON_WORKOUT_STOPPED = 28;
        public static final int ON_WORKOUT_STARTED = 29;
        public static final int ON_FETCH_PACKAGES_PROGRESS = 30;
        public static final int ON_PRE_START_DELAY_TIMEOUT = 31;
        public static final int ON_PRE_FETCH_FILE_INFOS_DELAY_TIMEOUT = 32;
    }

    /**
     * Named int values 0 to 2 with an empty SOURCE-retained marker annotation; nothing in this
     * class reads them.
     */
    public static class CruxRnnrFwuFileInfoVerificationType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrFwuFileInfoVerificationTypeEnum {
        }

        public static final int NONE = 0;
        public static final int MD5 = 1;
        public static final int CRC32 = 2;
    }

}
