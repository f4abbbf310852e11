/*
 * Replays the positions in a FIT activity file as mock GPS fixes on its own thread, one record per
 * tick, and stamps each fix with the current time rather than the recorded one. parseNextSync
 * makes CruxFitParser call onRecordMesg for each record it reads. A record with a position updates
 * the last latitude, longitude, altitude, elapsed workout time and distance, then pushes a fix
 * through StdGpsMockLocationProvider. The doWork loop sleeps 1000 / multiplier ms after any tick
 * that pushed a fix, skips ahead without sleeping to a requested workout time or distance, and
 * re-sends the last position on each tick while paused. Other threads steer it through setSpeed,
 * togglePause and the jump setters.
 */
package com.ralrevio.support.location.mock;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;

public class StdGpsMockFitPlayer extends Thread {

    private static final String TAG = "StdGpsMockFitPlayer";

    @NonNull
    private final String mFitPath;

    @NonNull
    private final StdGpsMockLocationProvider mMockLocationProvider;

    /**
     * Set by any push during a tick and cleared at the tick's end; records without a position
     * leave it false, so such records are read without a sleep.
     */
    private boolean mLocationPushed = false;

    private volatile float mSpeedMultiplier = 1f;

    private double mLastLatDeg = 0;
    private double mLastLonDeg = 0;
    private double mLastAltitudeM = 0;
    /**
     * Stays -1 until the first record with a position, whose time becomes the zero point for
     * mLastWorkoutTimeMs.
     */
    private long mWorkoutStartTimeMs = -1;
    private long mLastWorkoutTimeMs = 0;
    private float mLastDistanceM = 0;

    private volatile boolean mForcePause = false;

    /**
     * Guards the pair of jump requests, so setting one clears the other and the loop's
     * clear-if-unchanged check happens atomically.
     */
    private final Object mJumpLock = new Object();

    private volatile Long mJumpToTimeSec = null;

    private volatile Float mJumpToDistanceM = null;

    public StdGpsMockFitPlayer(@NonNull String fitPath,
                               @FloatRange(from = 0.0) float speedMultiplier,
                               @NonNull StdGpsMockLocationProvider mockLocationProvider) {
        super(TAG);
        Log.v(TAG, "MockFitPlayer", fitPath, speedMultiplier);
        mFitPath = fitPath;
        // Only a positive multiplier replaces the default of 1.
        if (speedMultiplier > 0) {
            mSpeedMultiplier = speedMultiplier;
        }
        mMockLocationProvider = mockLocationProvider;
    }

    public void setSpeed(float speedMultiplier) {
        Log.v(TAG, "setSpeed speedMultiplier=", speedMultiplier);
        mSpeedMultiplier = speedMultiplier;
    }

    public void setJumpToWorkoutTimeSecs(long jumpToSecond) {
        Log.v(TAG, "setJumpToWorkoutTimeSecs jumpToSecond=", jumpToSecond);
        synchronized (mJumpLock) {
            mJumpToDistanceM = null;
            mJumpToTimeSec = jumpToSecond;
        }
    }

    public void setJumpToWorkoutDistanceM(float jumpToMeter) {
        Log.v(TAG, "setJumpToWorkoutDistanceM jumpToMeter=", jumpToMeter);
        synchronized (mJumpLock) {
            mJumpToTimeSec = null;
            mJumpToDistanceM = jumpToMeter;
        }
    }

    @Override
    public void run() {
        try {
            doWork();
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the thread without logging.
            return;
        }
    }

    public void togglePause() {
        mForcePause = !mForcePause;
    }

    private void clearJumpToTime(Long expected) {
        synchronized (mJumpLock) {
            // The comparison is by reference, so the request is cleared only if no newer request
            // has replaced it since the loop read it.
            if (mJumpToTimeSec == expected) {
                mJumpToTimeSec = null;
            }
        }
    }

    private void clearJumpToDistance(Float expected) {
        synchronized (mJumpLock) {
            if (mJumpToDistanceM == expected) {
                mJumpToDistanceM = null;
            }
        }
    }

    private void doWork() throws InterruptedException {
        CruxFitParser parser = new CruxFitParser(mFitPath) {

            @Override
            protected void onRecordMesg(@NonNull ICruxFitRecordMesg mesg) {
                super.onRecordMesg(mesg);
                Integer semiLat = mesg.getPositionLat();
                Integer semiLon = mesg.getPositionLong();
                if (semiLon != null && semiLat != null) {
                    // FIT positions are stored in semicircles and are converted to degrees here.
                    mLastLatDeg = Angle.semi_to_deg(semiLat);
                    mLastLonDeg = Angle.semi_to_deg(semiLon);

                    // A missing altitude or distance keeps the previous value, so the fix still
                    // goes out with the last known altitude.
                    Float altitudeM = mesg.getAltitude();
                    if (altitudeM != null) {
                        mLastAltitudeM = altitudeM;
                    }

                    if (mWorkoutStartTimeMs == -1) {
                        mWorkoutStartTimeMs = mesg.getTimeMs();
                    }
                    // Example: a first positioned record at 1,000,000 ms and a later one at
                    // 1,030,000 ms give 30,000, which is compared with jump targets in seconds
                    // times 1000.
                    mLastWorkoutTimeMs = mesg.getTimeMs() - mWorkoutStartTimeMs;

                    Float distanceM = mesg.getDistance();
                    if (distanceM != null) {
                        mLastDistanceM = distanceM;
                    }

                    mMockLocationProvider.setMockLocation(TimeInstant.nowMs(), mLastLatDeg, mLastLonDeg, mLastAltitudeM);
                    mLocationPushed = true;
                }
            }
        };

        boolean gotoNext = true;

        while (gotoNext) {

            // A time jump is read once per pass. While the replay is at or before the target,
            // records are parsed back to back through continue, which skips both the sleep and the
            // pause check. With a target of 60 s, parsing goes on until a record lies past 60,000
            // ms, and then the request is cleared.
            Long jumpToTimeSec = mJumpToTimeSec;
            if (jumpToTimeSec != null) {
                if (mLastWorkoutTimeMs <= jumpToTimeSec * 1000) {
                    gotoNext = parser.parseNextSync();
                    if (!gotoNext) {
                        clearJumpToTime(jumpToTimeSec);
                        Log.v(TAG, "doWork ROUTE FINISHED");
                    }
                    continue;
                } else {
                    clearJumpToTime(jumpToTimeSec);
                }
            }

            // A distance jump works the same way against mLastDistanceM. A pending time jump is
            // served first, because its branch continues before this one is reached.
            Float jumpToDistanceM = mJumpToDistanceM;
            if (jumpToDistanceM != null) {
                if (mLastDistanceM <= jumpToDistanceM) {
                    gotoNext = parser.parseNextSync();
                    if (!gotoNext) {
                        clearJumpToDistance(jumpToDistanceM);
                        Log.v(TAG, "doWork ROUTE FINISHED");
                    }
                    continue;
                } else {
                    clearJumpToDistance(jumpToDistanceM);
                }
            }

            // While paused, no record is read; the last position is re-sent with a fresh
            // timestamp, so the mock stream keeps producing fixes in place.
            if (mForcePause) {
                mMockLocationProvider.setMockLocation(TimeInstant.nowMs(), mLastLatDeg, mLastLonDeg, mLastAltitudeM);
                mLocationPushed = true;
            } else {
                gotoNext = parser.parseNextSync();
                if (!gotoNext) {
                    Log.v(TAG, "doWork ROUTE FINISHED");
                }
            }

            if (mLocationPushed) {
                // The multiplier is read once per tick; for example, 4 gives a 250 ms sleep after
                // each tick that pushed a fix.
                float speedMultiplier = mSpeedMultiplier;
                synchronized (this) {
                    sleep((long) (1000 / speedMultiplier));
                }
            }
            mLocationPushed = false;
        }
    }

}
