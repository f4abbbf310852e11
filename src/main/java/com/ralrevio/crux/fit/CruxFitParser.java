/*
 * Parses the FIT file at a given path with a native parser and turns each reported message into a
 * typed Java wrapper handed to an overridable hook. The constructor creates the native parser, and
 * parseSync, parseNextSync or parseAsync then drive it. putCruxResponseLong takes a message number
 * and handle, clones the native message, wraps the clone and dispatches by number. Record messages
 * also feed notifyLocation, and event messages also feed notifyEventMesgs. Every hook is empty, so
 * a subclass overrides the ones it needs, and parseAsync allows only one pending task per parser.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.CruxObject;

public class CruxFitParser extends CruxObject {

    private static final String TAG = "CruxFitParser";

    /**
     * Callbacks for parseAsync: doInBackground runs in the background step just before parsing,
     * and onComplete receives the result, with false standing in for a missing one.
     */
    public interface CruxFitParserCallback {

        void doInBackground();

        void onComplete(boolean success);

    }

    private final String mPath;

    /**
     * Non-null only while an asynchronous parse is pending; it stops parseAsync from starting a
     * second task and is cleared in onComplete.
     */
    private AsyncTask<Void, Void, Boolean> mTask;

    /**
     * The native parser is created here, so the path reaches native code at construction time,
     * before any parse call.
     */
    public CruxFitParser(@NonNull String path) {
        Log.v(TAG, "CruxFitParser", path);
        mPath = path;
        initCppObj(create_cpp_obj(mPath));
    }

    @NonNull
    public String getPath() {
        return mPath;
    }

    public void parseAsync(@NonNull final CruxFitParserCallback callback) {
        // A call made while a task is pending is logged and dropped, and its callback is never
        // invoked.
        if (mTask != null) {
            Log.e(TAG, "parseAsync busy");
            return;
        }

        mTask = new AsyncTask<Void, Void, Boolean>(TAG, "parseAsync") {

            @Override
            protected Boolean onBackground(Void[] params) {
                callback.doInBackground();
                return parseSync();
            }

            @Override
            protected void onComplete(Boolean result, boolean wasCancelled) {
                // A null result is reported to the callback as false, so callers always get a
                // definite boolean.
                if (result == null) {
                    result = false;
                }
                // mTask is cleared before the callback runs, so the callback can start another
                // parseAsync on this same parser.
                mTask = null;
                callback.onComplete(result);
            }
        }.start();
    }

    /**
     * Runs the whole file through parse_all in the calling thread, measures uptime before and
     * after, and logs the outcome with the elapsed milliseconds.
     */
    public boolean parseSync() {
        final long t0 = TimePeriod.upTimeMs();
        final boolean ok = parse_all(mCppObj);
        Log.de(TAG, ok, "parseSync", ToString.ok(ok), "took", TimePeriod.upTimeElapsedMs(t0) + " ms");
        return ok;
    }

    /**
     * Advances the native parser with a single parse_next call, without the timing and logging
     * that parseSync does.
     */
    public boolean parseNextSync() {
        return parse_next(mCppObj);
    }

    // ************************************************************************
    // NATIVE
    // ************************************************************************

    private native long create_cpp_obj(String path);

    private native void destroy_cpp_obj(long cppObj);

    private native boolean parse_all(long cppObj);

    private native boolean parse_next(long cppObj);

    // ************************************************************************
    // CruxObject
    // ************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Releases the native parser from create_cpp_obj with destroy_cpp_obj, not with crux_free as
     * the message wrappers do.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    /**
     * value is passed to clone_mesg with the message number, and the clone it returns is either
     * handed to a wrapper, which then owns it, or freed at once with crux_free. Every path returns
     * 0.
     */
    @Override
    public int putCruxResponseLong(@CruxFitMesgNum.CruxFitMesgNumEnum int fitMesgNum, @Nullable String crux_key, long value) {
        long mesgCppObj = clone_mesg(fitMesgNum, value);
        // A zero handle means clone_mesg failed; in that case nothing is wrapped or freed, and no
        // hook runs.
        if (mesgCppObj == 0L) {
            Log.e(TAG, "putCruxResponseLong clone_mesg FAILED", fitMesgNum);
            return 0;
        }

        switch (fitMesgNum) {
            case CruxFitMesgNum.ACTIVITY:
                onActivityMesg(new CruxFitActivityMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.DEVICE_INFO:
                onDeviceInfoMesg(new CruxFitDeviceInfoMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.EVENT:
                // The generic onEventMesg hook runs first, then notifyEventMesgs may call a more
                // specific hook for the same wrapper.
                ICruxFitEventMesg eventMesg = new CruxFitEventMesg(mesgCppObj);
                onEventMesg(eventMesg);
                notifyEventMesgs(eventMesg.getEventCode(), eventMesg);
                break;

            case CruxFitMesgNum.FILE_ID:
                onFileIdMesg(new CruxFitFileIdMesg(mesgCppObj));
                break;

            // HRV, field description, developer data ID, workout step and unknown numbers get no
            // wrapper, so their clones are freed straight away so that no native memory is left
            // unreleased.
            case CruxFitMesgNum.HRV:
                crux_free(mesgCppObj);
                break;

            case CruxFitMesgNum.SPEED_ZONE:
                onSpeedZoneMesg(new CruxFitSpeedZoneMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.HR_ZONE:
                onHrZoneMesg(new CruxFitHrZoneMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.POWER_ZONE:
                onPowerZoneMesg(new CruxFitPowerZoneMesg(mesgCppObj));
                break;

            // Both record kinds share one wrapper class; the boolean argument is true for RECORD
            // and false for PAUSED_RECORD.
            case CruxFitMesgNum.RECORD:
            case CruxFitMesgNum.PAUSED_RECORD:
                CruxFitRecordMesg recordMesg = new CruxFitRecordMesg(mesgCppObj, fitMesgNum == CruxFitMesgNum.RECORD);
                // notifyLocation runs first, so when a record has a position its onLocation call
                // comes before its onRecordMesg call.
                notifyLocation(recordMesg);
                onRecordMesg(recordMesg);
                break;

            case CruxFitMesgNum.LAP:
                onLapMesg(new CruxFitLapMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.LENGTH:
                onLengthMesg(new CruxFitLengthMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.SESSION:
                onSessionMesg(new CruxFitSessionMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.SPORT:
                onSportMesg(new CruxFitSportMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.SEGMENT_LAP:
                onSegmentLapMesg(new CruxFitSegmentLapMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WAHOO_ID:
                onWahooIdMesg(new CruxFitWahooIdMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WAHOO_CUSTOM_NUM:
                onWahooCustomNumMesg(new CruxFitWahooCustomNumMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WAHOO_CLM:
                onWahooClmMesg(new CruxFitWahooClmMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WAHOO_SEGMENT_LEADERBOARD_ENTRY:
                onWahooSegmentLeaderboardEntryMesg(new CruxFitWahooSegmentLeaderboardEntryMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WAHOO_PEDAL_MONITOR_V2:
                onWahooPedalMonitorMesg(new CruxFitWahooPedalMonitorMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.ANT_RX:
                onAntRxMesg(new CruxFitAntRxMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.ANT_TX:
                onAntTxMesg(new CruxFitAntTxMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.FIELD_DESCRIPTION:
            case CruxFitMesgNum.DEVELOPER_DATA_ID:
                crux_free(mesgCppObj);
                break;

            case CruxFitMesgNum.COURSE:
                onCourseMesg(new CruxFitCourseMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.COURSE_POINT:
                onCoursePointMesg(new CruxFitCoursePointMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WORKOUT:
                onWorkoutMesg(new CruxFitWorkoutMesg(mesgCppObj));
                break;

            case CruxFitMesgNum.WORKOUT_STEP:
                crux_free(mesgCppObj);
                break;

            default:
                Log.e(TAG, "putCruxResponseLong unexpected fitMesgNum", fitMesgNum);
                crux_free(mesgCppObj);
                break;
        }

        return 0;
    }

    /**
     * Static native that copies the message named by fitMesgNum and cppObj and returns a new
     * handle; putCruxResponseLong treats 0 as failure.
     */
    private static native long clone_mesg(long fitMesgNum, long cppObj);

    /**
     * Event code 0 splits by type code (0 start, 1 stop, 4 stop all, anything else ignored), 42
     * and 43 become a gear change with index 0 and 1, and other codes trigger nothing more. For
     * example, code 43 calls onEventMesgGearChange(1, eventMesg).
     */
    private void notifyEventMesgs(int eventCode, @NonNull ICruxFitEventMesg eventMesg) {
        switch (eventCode) {
            case 0: // timer
                int eventType = eventMesg.getEventTypeCode();
                switch (eventType) {
                    case 0:
                        onEventMesgTimerStart(eventMesg);
                        break;
                    case 1:
                        onEventMesgTimerStop(eventMesg);
                        break;
                    case 4:
                        onEventMesgTimerStopAll(eventMesg);
                        break;
                    default:
                        break;
                }
                break;

            case 42:
                onEventMesgGearChange(0, eventMesg);
                break;

            case 43:
                onEventMesgGearChange(1, eventMesg);
                break;

            default:
                break;
        }
    }

    /**
     * onLocation fires only when both coordinates are present; a record with latitude but no
     * longitude is skipped without a log entry.
     */
    private void notifyLocation(@NonNull ICruxFitRecordMesg record) {
        Integer _lat = record.getPositionLat();
        Integer _lng = record.getPositionLong();
        boolean active = record.isActive();
        if ((_lat != null) && (_lng != null)) {
            final double lat = Angle.semi_to_deg(_lat);
            final double lng = Angle.semi_to_deg(_lng);
            // Only latitude is range-checked, and strictly, so a value converting to exactly 90 or
            // -90 is logged and dropped, while longitude is not checked at all.
            if ((lat < 90) && (lat > -90)) {  // Just in case lat/lng is invalid
                onLocation(record.getTimeMs(), active, lat, lng);
            } else {
                Log.e(TAG, "CruxFitParser junk lat", lat, lng);
            }
        }

    }

    /**
     * Every default hook does nothing; a subclass overrides the ones it needs and receives the
     * wrapper that putCruxResponseLong built.
     */
    protected void onActivityMesg(@NonNull ICruxFitActivityMesg mesg) {
    }

    protected void onAntRxMesg(@NonNull ICruxFitAntRxMesg mesg) {
    }

    protected void onAntTxMesg(@NonNull ICruxFitAntTxMesg mesg) {
    }

    protected void onCourseMesg(@NonNull ICruxFitCourseMesg mesg) {
    }

    protected void onCoursePointMesg(@NonNull ICruxFitCoursePointMesg mesg) {
    }

    protected void onDeviceInfoMesg(@NonNull ICruxFitDeviceInfoMesg mesg) {
    }

    protected void onEventMesg(@NonNull ICruxFitEventMesg mesg) {
    }

    /**
     * gear is 0 for event code 42 and 1 for event code 43, as set in notifyEventMesgs.
     */
    protected void onEventMesgGearChange(int gear, @NonNull ICruxFitEventMesg eventMesg) {
    }

    protected void onEventMesgTimerStart(@NonNull ICruxFitEventMesg eventMesg) {
    }

    protected void onEventMesgTimerStop(@NonNull ICruxFitEventMesg eventMesg) {
    }

    protected void onEventMesgTimerStopAll(@NonNull ICruxFitEventMesg eventMesg) {
    }

    protected void onFileIdMesg(@NonNull ICruxFitFileIdMesg mesg) {
    }

    protected void onHrZoneMesg(@NonNull ICruxFitHrZoneMesg mesg) {
    }

    protected void onLapMesg(@NonNull ICruxFitLapMesg mesg) {
    }

    protected void onLengthMesg(@NonNull ICruxFitLengthMesg mesg) {
    }

    /**
     * lat and lng are degrees from Angle.semi_to_deg, with lat already inside the open range -90
     * to 90; timeMs and active come from the same record.
     */
    protected void onLocation(final long timeMs, final boolean active, final double lat, final double lng) {
    }

    protected void onPowerZoneMesg(@NonNull ICruxFitPowerZoneMesg mesg) {
    }

    protected void onProgressPercent(int percent) {
    }

    protected void onRecordMesg(@NonNull ICruxFitRecordMesg mesg) {
    }

    protected void onSegmentLapMesg(@NonNull ICruxFitSegmentLapMesg mesg) {
    }

    protected void onSessionMesg(@NonNull ICruxFitSessionMesg mesg) {
    }

    protected void onSpeedZoneMesg(@NonNull ICruxFitSpeedZoneMesg mesg) {
    }

    protected void onSportMesg(@NonNull ICruxFitSportMesg mesg) {
    }

    protected void onWorkoutMesg(@NonNull ICruxFitWorkoutMesg mesg) {
    }

    protected void onWahooClmMesg(@NonNull ICruxFitWahooClmMesg mesg) {
    }

    protected void onWahooCustomNumMesg(@NonNull ICruxFitWahooCustomNumMesg mesg) {
    }

    protected void onWahooIdMesg(@NonNull ICruxFitWahooIdMesg mesg) {
    }

    protected void onWahooPedalMonitorMesg(@NonNull ICruxFitWahooPedalMonitorMesg mesg) {
    }

    protected void onWahooSegmentLeaderboardEntryMesg(@NonNull ICruxFitWahooSegmentLeaderboardEntryMesg mesg) {
    }

}
