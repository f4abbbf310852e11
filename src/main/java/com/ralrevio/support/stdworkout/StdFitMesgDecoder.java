/*
 * Decodes a FIT file from disk and passes each message it reads to a protected hook that
 * subclasses override. A call to decode or start opens the file if needed and registers one
 * listener per message type on a fresh broadcaster. It then has the shared counting decoder read
 * the stream, and each listener forwards the message to its hook and then reports progress. The
 * decoder's byte offset is shared state: it drives percent progress, lets start choose between a
 * fresh decode and a resume, and lets a failure two bytes before the end (the FIT trailing CRC)
 * count as success. In stream mode the input stream stays open after reading, and completion is
 * signalled only when close is called.
 */
package com.ralrevio.support.stdworkout;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.AntRxMesg;
import com.garmin.fit.AntRxMesgListener;
import com.garmin.fit.AntTxMesg;
import com.garmin.fit.AntTxMesgListener;
import com.garmin.fit.CruxFitMesgBroadcaster;
import com.garmin.fit.CruxFitMesgs;
import com.garmin.fit.CourseMesg;
import com.garmin.fit.CourseMesgListener;
import com.garmin.fit.CoursePointMesg;
import com.garmin.fit.CoursePointMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.DeviceInfoMesgListener;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventMesgListener;
import com.garmin.fit.EventType;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FileIdMesgListener;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.HrZoneMesgListener;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.LengthMesg;
import com.garmin.fit.LengthMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MonitoringMesg;
import com.garmin.fit.MonitoringMesgListener;
import com.garmin.fit.PausedRecordMesg;
import com.garmin.fit.PausedRecordMesgListener;
import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.PowerZoneMesgListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SegmentLapMesg;
import com.garmin.fit.SegmentLapMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.garmin.fit.SpeedZoneMesg;
import com.garmin.fit.SpeedZoneMesgListener;
import com.garmin.fit.SportMesg;
import com.garmin.fit.SportMesgListener;
import com.garmin.fit.SrmBikeProfileMesg;
import com.garmin.fit.SrmBikeProfileMesgListener;
import com.garmin.fit.UserProfileMesg;
import com.garmin.fit.UserProfileMesgListener;
import com.garmin.fit.WahooClmMesg;
import com.garmin.fit.WahooClmMesgListener;
import com.garmin.fit.WahooCustomNumMesgListener;
import com.garmin.fit.WahooIdMesg;
import com.garmin.fit.WahooIdMesgListener;
import com.garmin.fit.WahooPedalMonitorMesg;
import com.garmin.fit.WahooPedalMonitorMesgListener;
import com.garmin.fit.WahooSegmentLeaderboardEntryMesg;
import com.garmin.fit.WahooSegmentLeaderboardEntryMesgListener;
import com.garmin.fit.WorkoutMesg;
import com.garmin.fit.WorkoutMesgListener;
import com.garmin.fit.WorkoutStepMesg;
import com.garmin.fit.WorkoutStepMesgListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitCourseMesg;
import com.ralrevio.crux.fit.ICruxFitCoursePointMesg;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitFileIdMesg;
import com.ralrevio.crux.fit.ICruxFitHrZoneMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitLengthMesg;
import com.ralrevio.crux.fit.ICruxFitPowerZoneMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSpeedZoneMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWahooCustomNumMesg;
import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;
import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StdFitMesgDecoder {

    /**
     * Log tag used by every log call in this class.
     */
    private final static String TAG = "StdFitMesgDecoder";

    /**
     * One decoder for the whole object, so its current offset carries across decode and resume
     * calls; updateProgress, start and both CRC checks read that offset.
     */
    private final CruxFitMesgs.CountingDecode mDecode = new CruxFitMesgs.CountingDecode();

    /**
     * Source file; decodeNoThreadCheck opens it when no stream is open yet.
     */
    private final File mFile;

    /**
     * Length taken once at construction and used as the progress denominator; if the file grows
     * later, progress is clamped to 100 rather than recomputed.
     */
    private final long mFileLength;

    /**
     * Highest percent already reported, starting at 0, so a 0% value is never sent to
     * onProgressPercent and each later value must be strictly higher.
     */
    private int mLastProgressPercent;

    /**
     * When true, decoding never closes the stream itself and onDecodeComplete fires only from
     * close; when false, a successful decode fires it and then closes the stream.
     */
    private final boolean mIsStreamMode;

    /**
     * Null means no stream is open; close sets it back to null, and the next decode then opens the
     * file again.
     */
    private InputStream mInputStream;

    /**
     * Only the file's length is read here; the file is not opened until decode runs.
     */
    public StdFitMesgDecoder(File file, boolean isStreamMode) {
        mIsStreamMode = isStreamMode;
        mFile = file;
        mFileLength = file.length();
        mDecode.incompleteStream(); // Allow decoding of incomplete streams
        // Configures the shared decoder before any read, so every later decode and resume uses
        // these settings.
        mDecode.setInvalidFileDataSize(true);
    }

    /**
     * Closes the current InputStream - automatically called at the end of {@link #decode()} if
     * {@link #StdFitMesgDecoder(File, boolean)}'s isStreamMode is false. In stream mode, {@link #onDecodeComplete()} is
     * called once the stream is closed.
     */
    public synchronized void close() {
        // A second close only logs, so onDecodeComplete cannot fire twice in stream mode.
        if (mInputStream == null) {
            Log.d(TAG, "close already closed");
            return;
        } else {
            Log.d(TAG, "close");
        }
        try {
            mInputStream.close();
        } catch (IOException e) {
            // Ignore, the stream is dropped anyway
        } finally {
            // Cleared in finally so that even when close throws, the object counts as closed and a
            // later decode opens a fresh stream.
            mInputStream = null;
            if (mIsStreamMode) {
                onDecodeComplete();
            }
        }
    }

    /**
     * Runs the full decode, but first asserts that the caller is on a worker thread; use
     * decodeNoThreadCheck to skip that check.
     */
    public synchronized boolean decode() {
        ThreadChecker.assertWorker();
        return decodeNoThreadCheck();
    }

    /**
     * Returns true when reading ended normally or failed exactly at the trailing CRC, and false
     * when the file cannot be opened or any other error occurs. Every hook below runs on the
     * calling thread while this object's monitor is held, because the method is synchronized.
     */
    public synchronized boolean decodeNoThreadCheck() {

        // A new broadcaster is built on each call and the listeners are added again, so repeated
        // decodes do not register duplicate listeners.
        CruxFitMesgBroadcaster broadcaster = new CruxFitMesgBroadcaster(mDecode);

        // An already open stream (one left open in stream mode) is reused rather than reopened, so
        // reading continues from where that stream stands.
        if (mInputStream == null) {
            if (mFile == null) {
                Log.assert_("No stream or file");
                return false;
            } else {
                try {
                    // If the file is missing, the method returns false before the try block, so
                    // neither onDecodeComplete nor close runs.
                    mInputStream = new FileInputStream(mFile);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "openInputStream FileNotFoundException", e);
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Each listener below follows one pattern: skip null messages, often wrap the SDK message
        // in a CruxFitMesgs adapter, call the matching hook, then update progress, so progress is
        // reported only after the hook returns.
        FileIdMesgListener fileIdMesgListener = new FileIdMesgListener() {
            @Override
            public void onMesg(FileIdMesg sdkMesg) {
                // The adapter is built only for a non-null SDK message, so the null check below
                // also covers a null SDK input.
                final CruxFitMesgs.FileId mesg = sdkMesg != null ? new CruxFitMesgs.FileId(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onFileIdMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(fileIdMesgListener);

        // This listener and several others (user profile, monitoring, segment leaderboard entry,
        // bike profile, pedal monitor, custom number, ANT rx/tx, CLM, workout step) pass the SDK
        // message to their hook without wrapping it.
        WahooIdMesgListener wahooIdMesgListener = new WahooIdMesgListener() {
            @Override
            public void onMesg(WahooIdMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWahooIdMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(wahooIdMesgListener);

        UserProfileMesgListener userProfileMesgListener = new UserProfileMesgListener() {
            @Override
            public void onMesg(UserProfileMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onUserProfileMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(userProfileMesgListener);

        DeviceInfoMesgListener deviceInfoMesgListener = new DeviceInfoMesgListener() {
            @Override
            public void onMesg(DeviceInfoMesg sdkMesg) {
                final CruxFitMesgs.DeviceInfo mesg = sdkMesg != null ? new CruxFitMesgs.DeviceInfo(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onDeviceInfoMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(deviceInfoMesgListener);

        MonitoringMesgListener monitoringMesgListener = new MonitoringMesgListener() {
            @Override
            public void onMesg(MonitoringMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onMonitoringMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(monitoringMesgListener);

        ActivityMesgListener activityMesgListener = new ActivityMesgListener() {
            @Override
            public void onMesg(ActivityMesg sdkMesg) {
                final CruxFitMesgs.Activity mesg = sdkMesg != null ? new CruxFitMesgs.Activity(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onActivityMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(activityMesgListener);

        SegmentLapMesgListener segmentLapMesgListener = new SegmentLapMesgListener() {
            @Override
            public void onMesg(SegmentLapMesg sdkMesg) {
                final CruxFitMesgs.SegmentLap mesg = sdkMesg != null ? new CruxFitMesgs.SegmentLap(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onSegmentLapMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(segmentLapMesgListener);

        WahooSegmentLeaderboardEntryMesgListener wahooSegmentLeaderboardEntryMesgListener = new WahooSegmentLeaderboardEntryMesgListener() {
            @Override
            public void onMesg(WahooSegmentLeaderboardEntryMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWahooSegmentLeaderboardEntryMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(wahooSegmentLeaderboardEntryMesgListener);

        SrmBikeProfileMesgListener srmBikeProfileMesgListener = new SrmBikeProfileMesgListener() {
            @Override
            public void onMesg(SrmBikeProfileMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onSrmBikeProfileMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(srmBikeProfileMesgListener);

        WahooPedalMonitorMesgListener wahooPedalMonitorMesgListener = new WahooPedalMonitorMesgListener() {
            @Override
            public void onMesg(WahooPedalMonitorMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWahooPedalMonitorMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(wahooPedalMonitorMesgListener);

        // This listener's callback already receives the ICruxFitWahooCustomNumMesg interface type,
        // so no adapter is built.
        WahooCustomNumMesgListener wahooCustomNumMesgListener = new WahooCustomNumMesgListener() {
            @Override
            public void onMesg(ICruxFitWahooCustomNumMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWahooCustomNumMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(wahooCustomNumMesgListener);

        SessionMesgListener sessionMesgListener = new SessionMesgListener() {
            @Override
            public void onMesg(SessionMesg sdkMesg) {
                final CruxFitMesgs.Session mesg = sdkMesg != null ? new CruxFitMesgs.Session(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onSessionMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(sessionMesgListener);

        LapMesgListener lapMesgListener = new LapMesgListener() {
            @Override
            public void onMesg(LapMesg sdkMesg) {
                final CruxFitMesgs.Lap mesg = sdkMesg != null ? new CruxFitMesgs.Lap(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onLapMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(lapMesgListener);

        LengthMesgListener lengthMesgListener = new LengthMesgListener() {
            @Override
            public void onMesg(LengthMesg sdkMesg) {
                final CruxFitMesgs.Length mesg = sdkMesg != null ? new CruxFitMesgs.Length(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onLengthMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(lengthMesgListener);

        HrZoneMesgListener hrZoneMesgListener = new HrZoneMesgListener() {
            @Override
            public void onMesg(HrZoneMesg sdkMesg) {
                final CruxFitMesgs.HrZone mesg = sdkMesg != null ? new CruxFitMesgs.HrZone(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onHrZoneMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(hrZoneMesgListener);

        PowerZoneMesgListener powerZoneMesgListener = new PowerZoneMesgListener() {
            @Override
            public void onMesg(PowerZoneMesg sdkMesg) {
                final CruxFitMesgs.PowerZone mesg = sdkMesg != null ? new CruxFitMesgs.PowerZone(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onPowerZoneMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(powerZoneMesgListener);

        SpeedZoneMesgListener speedZoneMesgListener = new SpeedZoneMesgListener() {
            @Override
            public void onMesg(SpeedZoneMesg sdkMesg) {
                final CruxFitMesgs.SpeedZone mesg = sdkMesg != null ? new CruxFitMesgs.SpeedZone(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onSpeedZoneMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(speedZoneMesgListener);

        SportMesgListener sportMesgListener = new SportMesgListener() {
            @Override
            public void onMesg(SportMesg sdkMesg) {
                final CruxFitMesgs.Sport mesg = sdkMesg != null ? new CruxFitMesgs.Sport(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onSportMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(sportMesgListener);

        WorkoutMesgListener workoutMesgListener = new WorkoutMesgListener() {
            @Override
            public void onMesg(WorkoutMesg sdkMesg) {
                final CruxFitMesgs.Workout mesg = sdkMesg != null ? new CruxFitMesgs.Workout(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWorkoutMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(workoutMesgListener);

        // Unlike the other listeners, this one calls onEventMesg for every non-null event but
        // updates progress only on the special branches below; for example, a timer event with
        // type 2 reaches onEventMesg but triggers no progress update.
        EventMesgListener eventMesgListener = new EventMesgListener() {
            @Override
            public void onMesg(EventMesg sdkMesg) {
                final CruxFitMesgs.Event mesg = sdkMesg != null ? new CruxFitMesgs.Event(sdkMesg) : null;
                if (mesg == null) {
                    return;
                }

                // Both codes are read as ints, so the switches below match raw numeric values
                // rather than enum constants.
                int event = mesg.getEventCode();
                int eventType = mesg.getEventTypeCode();
                // The generic hook runs before any specific hook, so a subclass sees onEventMesg
                // first, followed by at most one more specific timer, gear or assist-level
                // callback for the same message.
                StdFitMesgDecoder.this.onEventMesg(mesg);

                // Special events...
                switch (event) {
                    case 0: { // timer
                        switch (eventType) {
                            case 0: // start
                                StdFitMesgDecoder.this.onEventMesgTimerStart(mesg);
                                updateProgress();
                                break;
                            case 4: // stop all
                                StdFitMesgDecoder.this.onEventMesgTimerStopAll(mesg);
                                updateProgress();
                                break;
                            case 1: // stop
                                StdFitMesgDecoder.this.onEventMesgTimerStop(mesg);
                                updateProgress();
                                break;
                        }
                        break;
                    }
                    // Event codes 42 and 43 share one hook; the first argument is 0 for code 42
                    // and 1 for code 43.
                    case 42:
                        StdFitMesgDecoder.this.onEventMesgGearChange(0, mesg);
                        updateProgress();
                        break;
                    case 43:
                        StdFitMesgDecoder.this.onEventMesgGearChange(1, mesg);
                        updateProgress();
                        break;
                    // For code 32 the switch uses the enum type; a null type skips both the hook
                    // and the progress update.
                    case 32: {
                        EventType type = mesg.getEventType();
                        if (type != null) {
                            switch (type) {
                                case MARKER: {
                                    // A result of -1 marks a timestamp that could not be
                                    // converted, and the check below drops the event in that case.
                                    long timeMs = StdFitUtils.getTimeMs(mesg.getTimestamp());

                                    // The level comes from a developer field on the event; when
                                    // that field is absent it is null and no hook fires.
                                    Integer levTravelAssistLevel = StdFitDevFields.StdFitDevFieldsEventMesg.LevTravelAssistLevelData.getLevTravelAssistLevel(mesg);
                                    if ((timeMs != -1L) && (levTravelAssistLevel != null)) {
                                        StdFitMesgDecoder.this.onEventLevTravelAssistLevelChange(levTravelAssistLevel, mesg);
                                    }
                                    break;
                                }
                                default:
                                    // Any type other than MARKER raises an assertion, but
                                    // execution continues to the progress update below.
                                    Log.assert_(type);
                            }
                            updateProgress();
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        };
        broadcaster.addListener(eventMesgListener);

        RecordMesgListener recordMesgListener = new RecordMesgListener() {
            @Override
            public void onMesg(RecordMesg sdkMesg) {
                // The second constructor argument and the hook's flag are true for normal records;
                // paused records below pass false, so one hook handles both and tells them apart
                // by that flag.
                final CruxFitMesgs.Record mesg = sdkMesg != null ? new CruxFitMesgs.Record(sdkMesg, true) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onRecordMesg(mesg, true);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(recordMesgListener);

        PausedRecordMesgListener pausedRecordMesgListener = new PausedRecordMesgListener() {
            @Override
            public void onMesg(PausedRecordMesg sdkMesg) {
                final CruxFitMesgs.Record mesg = sdkMesg != null ? new CruxFitMesgs.Record(sdkMesg, false) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onRecordMesg(mesg, false);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(pausedRecordMesgListener);

        CourseMesgListener courseMesgListener = new CourseMesgListener() {
            @Override
            public void onMesg(CourseMesg sdkMesg) {
                final CruxFitMesgs.Course mesg = sdkMesg != null ? new CruxFitMesgs.Course(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onCourseMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(courseMesgListener);

        CoursePointMesgListener coursePointMesgListener = new CoursePointMesgListener() {
            @Override
            public void onMesg(CoursePointMesg sdkMesg) {
                final CruxFitMesgs.CoursePoint mesg = sdkMesg != null ? new CruxFitMesgs.CoursePoint(sdkMesg) : null;
                if (mesg != null) {
                    StdFitMesgDecoder.this.onCoursePointMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(coursePointMesgListener);

        AntRxMesgListener antRxMesgListener = new AntRxMesgListener() {
            @Override
            public void onMesg(AntRxMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onAntRxMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(antRxMesgListener);

        AntTxMesgListener antTxMesgListener = new AntTxMesgListener() {
            @Override
            public void onMesg(AntTxMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onAntTxMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(antTxMesgListener);

        WahooClmMesgListener clmListener = new WahooClmMesgListener() {
            @Override
            public void onMesg(WahooClmMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWahooClmMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(clmListener);

        WorkoutStepMesgListener workoutStepMesgListener = new WorkoutStepMesgListener() {
            @Override
            public void onMesg(WorkoutStepMesg mesg) {
                if (mesg != null) {
                    StdFitMesgDecoder.this.onWorkoutStepMesg(mesg);
                    updateProgress();
                }
            }
        };
        broadcaster.addListener(workoutStepMesgListener);

        // Stays false unless reading finishes normally or fails only at the CRC.
        boolean decodeResult = false;

        try {
            // The broadcaster is passed as both listener arguments of read. Because the decoder
            // was set up for incomplete streams, this call can return before the end of the data;
            // resume continues from there.
            Log.d(TAG, "decode read complete=" + mDecode.read(mInputStream, broadcaster, broadcaster));
            // In stream mode completion is deferred to close, so onDecodeComplete still fires
            // exactly once per opened stream.
            if (mIsStreamMode) {
                Log.d(TAG, "decode stream mode, stay open");
            } else {
                onDecodeComplete();
            }
            decodeResult = true;
        } catch (FitRuntimeException e) {
            // The offset where decoding stopped, compared with the file length to detect a failure
            // on the 2-byte CRC at the end of the file.
            int fileOffset = mDecode.getCurrentOffset();
            // Without a file the length is taken as 0, so the comparison only matches an offset of
            // -2.
            long fileLength = (mFile != null) ? mFile.length() : 0;

            // For example, in a 1000-byte file a failure at offset 998 is treated as a successful
            // decode that only failed to verify the CRC; a failure at offset 500 is logged as an
            // error and returns false.
            if (fileOffset == (fileLength - 2)) {
                Log.d(TAG, "decode decoding error at CRC, ignore. fileOffset=" + fileOffset,
                        "fileLength=" + fileLength);
                if (mIsStreamMode) {
                    Log.d(TAG, "decode stream mode, stay open");
                } else {
                    onDecodeComplete();
                }
                decodeResult = true;
            } else {
                Log.e(TAG, "decode FitRuntimeException at fileOffset=" + fileOffset, "fileLength=" + fileLength, e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
        } finally {
            // Runs on success and on every caught error alike, so outside stream mode the stream
            // is always closed, even though onDecodeComplete fired only on success.
            if (mIsStreamMode) {
                // Don't close stream if we're in stream mode
                Log.d(TAG, "decode stream mode, stay open");
            } else {
                close();
            }
        }

        return decodeResult;
    }

    /**
     * Resumes a paused {@link #decode()} - does not close the stream once complete
     */
    public synchronized void resume() {
        // Continues reading through the existing decoder state and stream, and neither calls
        // onDecodeComplete nor closes anything. Errors are logged and not rethrown, so the caller
        // gets no failure signal.
        Log.d(TAG, "resume");
        ThreadChecker.assertWorker();
        try {
            mDecode.resume();
        } catch (Exception e) {
            int fileOffset = mDecode.getCurrentOffset();
            long fileLength = (mFile != null) ? mFile.length() : 0;
            // Uses the same CRC rule as decodeNoThreadCheck: a failure exactly two bytes before
            // the end is logged at debug level only.
            if (fileOffset == (fileLength - 2)) {
                Log.d(TAG, "resume decoding error at CRC, ignore. fileOffset=" + fileOffset, "fileLength=" + fileLength);
            } else {
                Log.e(TAG, "resume Exception", e);
            }
        }
    }

    /**
     * Will either call {@link #decode()} or {@link #resume()} depending on whether the decoder has already read any
     * data.
     * 
     * @return the result of {@link #decode()}, or true when resuming
     */
    public boolean start() {
        // An offset of 0 means nothing has been read yet, so a full decode is needed to open the
        // stream and register listeners. Any other offset means a decode already ran, and resuming
        // continues it. This method is not synchronized itself, but both paths take the object's
        // monitor.
        if (mDecode.getCurrentOffset() == 0) {
            Log.v(TAG, "start decoding");
            return decode();
        } else {
            Log.v(TAG, "start resuming");
            resume();
            return true;
        }
    }

    /**
     * Called after a message's hook returns, so reported progress trails that hook's work.
     */
    private void updateProgress() {
        // An empty file would give division by zero, so progress is never reported for it.
        if (mFileLength == 0) {
            return;
        }
        // Percent is truncated toward zero; for example, offset 512 of 2048 bytes gives 25, and
        // offset 2047 gives 99, not 100.
        int progressPercent = (int) (mDecode.getCurrentOffset() * 100.0 / mFileLength);
        // The clamp keeps the value in 0..100, for example when a file being appended in stream
        // mode grows past the length captured at construction.
        progressPercent = Math.max(progressPercent, 0);
        progressPercent = Math.min(progressPercent, 100);
        // Only strict increases are reported, so many messages within the same percent produce a
        // single callback.
        if (progressPercent > mLastProgressPercent) {
            mLastProgressPercent = progressPercent;
            onProgressPercent(progressPercent);
        }
    }

    /**
     * Called with values in 1..100, each strictly higher than the last, while decoding holds this
     * object's monitor; the default ignores them.
     */
    protected void onProgressPercent(int progressPercent) {
    }

    /**
     * Called outside stream mode only after a successful decode (including the CRC case), and in
     * stream mode from close whether or not decoding succeeded.
     */
    protected void onDecodeComplete() {
    }

    /**
     * Receives each file-id message wrapped in its adapter; the default does nothing.
     */
    protected void onFileIdMesg(ICruxFitFileIdMesg fileIdMesg) {
    }

    protected void onWahooIdMesg(ICruxFitWahooIdMesg wahooIdMesgX) {
    }

    /**
     * Receives the SDK user profile message without wrapping.
     */
    protected void onUserProfileMesg(UserProfileMesg userProfileMesg) {
    }

    protected void onDeviceInfoMesg(ICruxFitDeviceInfoMesg deviceInfoMesg) {
    }

    /**
     * Receives the SDK monitoring message without wrapping.
     */
    protected void onMonitoringMesg(MonitoringMesg monitoringMesg) {
    }

    protected void onActivityMesg(ICruxFitActivityMesg activityMesg) {
    }

    protected void onSegmentLapMesg(ICruxFitSegmentLapMesg segmentLapMesg) {
    }

    protected void onWahooSegmentLeaderboardEntryMesg(ICruxFitWahooSegmentLeaderboardEntryMesg mesg) {
    }

    protected void onSrmBikeProfileMesg(SrmBikeProfileMesg mesg) {
    }

    protected void onWahooPedalMonitorMesg(WahooPedalMonitorMesg mesg) {
    }

    protected void onWahooCustomNumMesg(ICruxFitWahooCustomNumMesg mesg) {
    }

    /**
     * Receives each session message after wrapping; progress is updated once this returns.
     */
    protected void onSessionMesg(ICruxFitSessionMesg sessionMesg) {
    }

    protected void onLapMesg(ICruxFitLapMesg lapMesg) {
    }

    protected void onLengthMesg(ICruxFitLengthMesg lengthMesg) {
    }

    protected void onHrZoneMesg(ICruxFitHrZoneMesg hrZoneMesg) {
    }

    protected void onPowerZoneMesg(ICruxFitPowerZoneMesg powerZoneMesg) {
    }

    protected void onSpeedZoneMesg(ICruxFitSpeedZoneMesg speedZoneMesg) {
    }

    protected void onSportMesg(ICruxFitSportMesg sportMesg) {
    }

    protected void onWorkoutMesg(ICruxFitWorkoutMesg workoutMesg) {
    }

    /**
     * The isRecording flag is true for normal record messages and false for paused-record
     * messages.
     */
    protected void onRecordMesg(ICruxFitRecordMesg recordMesg, boolean isRecording) {
    }

    /**
     * Called for every non-null event, before any of the more specific event hooks below.
     */
    protected void onEventMesg(ICruxFitEventMesg eventMesg) {
    }

    /**
     * Called for timer events (code 0) with type 0.
     */
    protected void onEventMesgTimerStart(ICruxFitEventMesg eventMesg) {
    }

    /**
     * Called for timer events with type 1.
     */
    protected void onEventMesgTimerStop(ICruxFitEventMesg eventMesg) {
    }

    /**
     * Called for timer events with type 4.
     */
    protected void onEventMesgTimerStopAll(ICruxFitEventMesg eventMesg) {
    }

    /**
     * rearOrFront is 0 for event code 42 and 1 for event code 43.
     */
    protected void onEventMesgGearChange(int rearOrFront, ICruxFitEventMesg eventMesg) {
    }

    /**
     * Called only for code-32 MARKER events that have both a convertible timestamp and a non-null
     * assist level; the level is unboxed from the Integer read in the listener.
     */
    protected void onEventLevTravelAssistLevelChange(int levTravelAssistLevel, ICruxFitEventMesg eventMesg) {
    }

    /**
     * Receives each course message after wrapping; the default does nothing.
     */
    protected void onCourseMesg(ICruxFitCourseMesg courseMesg) {
    }

    protected void onCoursePointMesg(ICruxFitCoursePointMesg coursePointMesg) {
    }

    /**
     * Receives the SDK received-ANT message without wrapping.
     */
    protected void onAntRxMesg(AntRxMesg antRxMesg) {
    }

    /**
     * Receives the SDK transmitted-ANT message without wrapping.
     */
    protected void onAntTxMesg(AntTxMesg antTxMesg) {
    }

    /**
     * Receives the SDK CLM message without wrapping.
     */
    protected void onWahooClmMesg(WahooClmMesg clmMesg) {
    }

    /**
     * Receives the SDK workout step message without wrapping, unlike the workout message, which is
     * wrapped.
     */
    protected void onWorkoutStepMesg(WorkoutStepMesg workoutStepMesg) {
    }

}
