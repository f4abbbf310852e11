/*
 * Drives mock GPS fixes along a StdRoute on its own thread at a settable speed, playing the crumbs
 * forwards and then backwards until interrupted. Each leg between consecutive crumbs gets a
 * duration from its distance and the current speed. Positions interpolated along the leg are
 * pushed through StdGpsMockLocationProvider every FIX_PERIOD_MS until the leg's end time. Pause
 * and speed live in ML, and setPaused and setSpeed also notify this object so the thread wakes
 * from its waits.
 */
package com.ralrevio.support.location.mock;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.routes.model.StdRoute;

public class StdGpsMockRoutePlayer extends Thread {

    private static final String TAG = "StdGpsMockRoutePlayer";

    /**
     * Time between interpolated fixes on a leg; the last fix of a leg is stamped at the leg's end
     * time even when that comes sooner.
     */
    private static final long FIX_PERIOD_MS = 500;

    @NonNull
    private final StdRoute mStdRoute;

    @NonNull
    private final StdGpsMockLocationProvider mMockLocationProvider;

    private static class MustLock {
        boolean paused;

        /**
         * Default of 20 km/h, about 5.56 m/s.
         */
        @NonNull
        Speed speed = Speed.fromKilometersPerHour(20);
    }

    @NonNull
    private final MustLock ML = new MustLock();

    public StdGpsMockRoutePlayer(@NonNull StdRoute stdRoute, @NonNull StdGpsMockLocationProvider mockLocationProvider) {
        super(TAG);
        mStdRoute = stdRoute;
        mMockLocationProvider = mockLocationProvider;
    }

    public boolean isPaused() {
        synchronized (ML) {
            return ML.paused;
        }
    }

    public void setPaused(boolean paused) {
        synchronized (ML) {
            ML.paused = paused;
        }
        // Wakes doWork from any wait on this object, so a resume is noticed without waiting out
        // the 100 ms poll.
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void run() {
        try {
            doWork();
        } catch (InterruptedException e) {
            // An interrupt during a wait ends the thread and is logged as an error.
            Log.e(TAG, "run InterruptedException", e);
            e.printStackTrace();
        }
    }

    public void setSpeed(@NonNull Speed speed) {
        synchronized (ML) {
            ML.speed = speed;
        }
        synchronized (this) {
            notify();
        }
    }

    private void doWork() throws InterruptedException {
        final int numStdCrumbs = mStdRoute.getStdCrumbCount();

        // With fewer than three crumbs the thread ends before pushing any fix.
        if (numStdCrumbs < 3) {
            Log.e(TAG, "doWork no crumbs");
            return;
        }

        GeoLocation geoLocationX0 = mStdRoute.getStdCrumb(0).getGeoLocation();
        long lastTimeMs = TimeInstant.nowMs();

        // Play starts at crumb 0 at the current time, and each leg then begins at the time of the
        // last pushed fix.
        lastTimeMs = mMockLocationProvider.setMockLocation(lastTimeMs,
                geoLocationX0.getLatDeg(), geoLocationX0.getLonDeg(), geoLocationX0.getElevationM(0));

        // The route is played forwards, then backwards, alternately
        boolean reverseForDebugging = false;

        while (true) {
            for (int i = 1; i < numStdCrumbs; ++i) {
                if (isInterrupted()) {
                    return;
                }

                Speed speed;
                boolean zeroSpeed;

                while (true) {

                    // A pause or zero speed is polled every 100 ms, and lastTimeMs is reset on
                    // each poll, so the next leg starts from the resume time instead of crediting
                    // the paused span.
                    synchronized (ML) {
                        speed = ML.speed;
                        zeroSpeed = ML.paused || speed.isZero();
                    }

                    if (isInterrupted() || !zeroSpeed) {
                        break;
                    } else {
                        synchronized (this) {
                            this.wait(100);
                        }
                        lastTimeMs  = TimeInstant.nowMs();
                    }
                }

                // With 5 crumbs, a forward pass visits 1 to 4 and a reverse pass visits 3, 2, 1,
                // 0.
                final int crumbIndex = reverseForDebugging ? numStdCrumbs - 1 - i : i;

                GeoLocation geoLocationX1 = mStdRoute.getStdCrumb(crumbIndex).getGeoLocation();

                final double distanceM = GeoLocation.distanceBetweenM(geoLocationX0, geoLocationX1);
                // Speed is captured once per leg, so a change takes effect from the next crumb.
                final double speedMps = speed.asMps();
                // Example: 100 m at 20 km/h (5.556 m/s) gives 18,000 ms, or about 36 fixes at 500
                // ms steps; a 0 m leg gives 0 ms and pushes no fix.
                final long duration = (long) ((distanceM / speedMps) * 1000L);

                final long startTimeMs = lastTimeMs;
                final long endTimeMs = lastTimeMs + duration;
                final long totalDeltaMs = endTimeMs - startTimeMs;

                Log.v(TAG, "doWork distance,totalDelta", distanceM, totalDeltaMs);

                // Each pass waits until the next fix time, then pushes the point at fraction
                // deltaMs / totalDeltaMs; because fixTimeMs is clamped, the final fraction is 1
                // and the leg ends exactly on the crumb.
                while (endTimeMs > TimeInstant.nowMs()) {
                    final long fixTimeMs = Math.min(lastTimeMs + FIX_PERIOD_MS, endTimeMs);
                    final long deltaMs = fixTimeMs - startTimeMs;
                    final double fract = (double) deltaMs / (double) totalDeltaMs;

                    GeoLocation geoLocationX = GeoLocation.geoLocationBetweenLocations(geoLocationX0, geoLocationX1, fract);

                    long waitMs = fixTimeMs - TimeInstant.nowMs();
                    if (waitMs > 0) {
                        synchronized (this) {
                            this.wait(waitMs);
                        }
                    }

                    lastTimeMs = mMockLocationProvider.setMockLocation(fixTimeMs,
                            geoLocationX.getLatDeg(), geoLocationX.getLonDeg(), geoLocationX.getElevationM(0));
                }

                geoLocationX0 = geoLocationX1;
            }

            // Direction alternates after each full pass; a reverse pass ends on crumb 0, where the
            // next forward pass starts.
            reverseForDebugging = !reverseForDebugging;
        }
    }

}
