/*
 * Decides once per poll whether a bike counts as moving for auto-pause, from the speed read for
 * its definition. Each fresh speed feeds 5 s and 10 s windows and a 15-slot delay buffer, and
 * speeds leaving the buffer feed 20 s windows of delayed speed and of absolute acceleration
 * between delayed samples. A current speed at or above the upper hysteresis threshold sets moving
 * at once. Below it, a speed picked by moving duration and by the speed-to-acceleration ratio is
 * tested against the lower threshold. The CSV hooks write the decision and the newest buffered
 * speed under columns prefixed with the data type.
 */
package com.ralrevio.support.autopause;

import androidx.annotation.NonNull;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

@SuppressWarnings("unused")
public class StdAutoPauseProcessorBike extends StdAutoPauseProcessor {
    private final String TAG;

    private final CruxDefn mDefn;

    public StdAutoPauseProcessorBike(@NonNull Parent parent, @NonNull CruxDefn defn) {
        super(parent);
        this.mDefn = defn;
        TAG = "StdAutoPauseProcessorBike [" + defn.getCruxDataType() + "]";
    }

    private static class TimeSpeed {
        final long timeS;
        final double speedMps;

        TimeSpeed(long timeS, double speedMps) {
            this.timeS = timeS;
            this.speedMps = speedMps;
        }
    }

    /**
     * Windows are sized 5000 and 10000 because samples are keyed by timeS * 1000, i.e.
     * milliseconds; their max(0) values are candidate speeds for the not-moving test.
     */
    private final MovAvg mMovAvgSpeed05SecMps = new MovAvg(5000);
    private final MovAvg mMovAvgSpeed10SecMps = new MovAvg(10000);

    /**
     * Once full, each poll pops the oldest entry, so the delayed speed at the n-th fresh poll is
     * the one from poll n-14; poll 15 yields poll 1's speed.
     */
    private final CircularBuffer<Double> mSpeedDelayBuffer = new CircularBuffer<>(15);
    private final MovAvg mMovAvgDelayedSpeed20SecMps = new MovAvg(20000);
    private final MovAvg mMovAvgDelayedAbsAccel20SecMps2 = new MovAvg(20000);
    private TimeSpeed mLastTimeSpeed;
    /**
     * Grows by one per poll at or above the upper threshold. Only a not-moving decision resets
     * it, so it counts polls, taken as seconds, since moving began.
     */
    private long mDurationOfLastMovingSec = 0;

    private int mConsecutiveFreshSpeeds = 0; // The number of fresh speeds we've had in a row

    @Override
    public void onPoll(long timeS) {
        final float autoPauseSpeedMps = getParent().getAutoPauseSpeedMps();
        // A limit of zero or below, or an unknown speed, sets the decision to null and returns
        // before any window or the buffer is fed, so such polls leave gaps in the averages.
        if (autoPauseSpeedMps <= 0) {
            setMoving(null, "auto-pause disabled in settings");
            return;
        }

        final double speedMps = getCurrentSpeedMps();
        if (speedMps < 0) {
            setMoving(null, "speed unknown");
            return;
        }

        final long timeMs = timeS * 1000;

        mMovAvgSpeed05SecMps.add(timeMs, speedMps);
        mMovAvgSpeed10SecMps.add(timeMs, speedMps);

        mSpeedDelayBuffer.add(speedMps);
        if (mSpeedDelayBuffer.isFull()) {
            Double delayedSpeedMps = mSpeedDelayBuffer.popFirst();

            // The first speed out of the buffer only seeds the previous sample; with nothing to
            // differ against, the poll returns before the thresholds and makes no decision.
            if (mLastTimeSpeed == null) {
                mLastTimeSpeed = new TimeSpeed(timeS, delayedSpeedMps);
                return;
            }

            final double ΔtimeS = timeS - mLastTimeSpeed.timeS;
            final double ΔspeedMps = delayedSpeedMps - mLastTimeSpeed.speedMps;
            final double delayedAbsAccel = Math.abs(ΔspeedMps / ΔtimeS);

            mMovAvgDelayedSpeed20SecMps.add(timeMs, delayedSpeedMps);
            mMovAvgDelayedAbsAccel20SecMps2.add(timeMs, delayedAbsAccel);

            mLastTimeSpeed = new TimeSpeed(timeS, delayedSpeedMps);
        }

        final double avgSpeed05Mps = mMovAvgSpeed05SecMps.max(0);
        final double avgSpeed10Mps = mMovAvgSpeed10SecMps.max(0);

        // Average delayed speed over average absolute acceleration: steady riding gives a large
        // ratio, stop-and-go a small one. A negative value skips both ratio branches below.
        final double speedAccelRatio = mMovAvgDelayedSpeed20SecMps.avg(-1)
                / mMovAvgDelayedAbsAccel20SecMps2.avg(-1);

        // Example: a limit of 5.0 m/s gives hysteresis 0.5, so a current speed of 5.5 or more sets
        // moving, a chosen speed of 4.5 or less sets not-moving, and anything between keeps the
        // last decision.
        final float hysteresisMps = 0.1f * autoPauseSpeedMps;
        final float movingThresholdMps = autoPauseSpeedMps - hysteresisMps;
        final float notMovingThresholdMps = autoPauseSpeedMps + hysteresisMps;

        if (speedMps >= notMovingThresholdMps) {
            setMoving(true, kphStr(speedMps) + " faster than " + kphStr(notMovingThresholdMps) + "MOVING");
            mDurationOfLastMovingSec += 1;
        } else {
            if (isDefinitelyMoving(false)) {
                double speedToUse;
                // Picked in order: under 35 moving polls the 5 s value, ratio in [0,10) the 10 s
                // value, ratio in [0,15) the 5 s value, else the raw current speed. Example: 40
                // moving polls with ratio 12 use the 5 s value.
                if (mDurationOfLastMovingSec < 35) {
                    speedToUse = avgSpeed05Mps;
                    Log.v(TAG, "onPoll duration of last moving", mDurationOfLastMovingSec, "less than 35sec - use 5SEC MAX SPEED");

                } else if (speedAccelRatio >= 0 && speedAccelRatio < 10) {
                    speedToUse = avgSpeed10Mps;
                    Log.v(TAG, "onPoll speedAccelRatio:", speedAccelRatio, "less than 10 - use 10SEC MAX SPEED");

                } else if (speedAccelRatio >= 0 && speedAccelRatio < 15) {
                    speedToUse = avgSpeed05Mps;
                    Log.v(TAG, "onPoll speedAccelRatio:", speedAccelRatio, "less than 15 - use 5SEC MAX SPEED");

                } else {
                    speedToUse = speedMps;
                    Log.v(TAG, "onPoll speedAccelRation:", speedAccelRatio, "above 15 and moving for >35s - use CURRENT SPEED");
                }

                // A chosen speed above the lower threshold sets nothing, so the previous decision
                // and the moving-poll count both stay.
                if (speedToUse <= movingThresholdMps) {
                    setMoving(false, kphStr(speedToUse) + " slower than " + kphStr(movingThresholdMps) + " NOT-MOVING");
                    mDurationOfLastMovingSec = 0;
                }
            } else {
                setMoving(false, "NOT-MOVING");
                mDurationOfLastMovingSec = 0;
            }
        }
    }

    @Override
    public void populateCsvData(CsvLogger csvLogger) {
        final CruxDataType cruxDataType = mDefn.getCruxDataType();

        final Boolean isMoving = isMoving();
        csvLogger.setCell(cruxDataType + "-IsMoving", isMoving == null ? "" : (isMoving ? "Y" : "N"));
        csvLogger.setCell(cruxDataType + "-SpdMps", mSpeedDelayBuffer.array.getLast());
    }

    @Override
    public void populateCsvHeader(CsvLogger.Builder csvHeaderBuilder) {
        final CruxDataType cruxDataType = mDefn.getCruxDataType();

        csvHeaderBuilder.addColumn(cruxDataType + "-IsMoving");
        csvHeaderBuilder.addColumn(cruxDataType + "-SpdMps");
    }

    private double getCurrentSpeedMps() {
        // A null from asKnown(true) breaks the run; the first fresh speed after a break still
        // returns -1, so readings null, 3.0, 3.2 give -1, -1, 3.2.
        StdValue.Known knownSpeed = StdApp.getValue(mDefn).asKnown(true);
        if (knownSpeed != null) {
            mConsecutiveFreshSpeeds += 1;

            if (mConsecutiveFreshSpeeds >= 2) { // throw away the first good speed we get
                return knownSpeed.getValue();
            } else {
                Log.v(TAG, "getCurrentSpeedMps ignoring first good speed");
            }
        } else {
            mConsecutiveFreshSpeeds = 0;
        }

        return -1;
    }

    /**
     * Bounded FIFO queue: add refuses elements once size equals maxSize, so the caller must
     * popFirst to make room, as onPoll does right after each fill.
     */
    private static class CircularBuffer<T> {

        private final int maxSize;
        private final Array<T> array = new Array<>();

        public CircularBuffer(int maxSize) {
            this.maxSize = maxSize;
        }

        public boolean add(T element) {
            if (isFull()) {
                return false;
            }
            array.add(element);
            return true;
        }

        public boolean isEmpty() {
            return array.isEmpty();
        }

        public boolean isFull() {
            return array.size() == maxSize;
        }

        public T popFirst() {
            return array.popFirst();
        }

        public int size() {
            return array.size();
        }
    }
}
