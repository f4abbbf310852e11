/*
 * Keeps a lock-guarded array of effort navigators and passes inputs and queries to each of them.
 * onPollBg first lets every navigator poll. It then reads the latest latitude, longitude and
 * heading from the app and feeds them to a location interpolator. Each interpolated fix is passed
 * to every navigator under the same lock. Query methods filter the array by navigator subclass,
 * live state or provider type, and build new result lists while holding the lock.
 * selectNextSegment steps through the live segments in start-time order.
 */
package com.ralrevio.support.segments;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.routes.StdLocationInterpolator;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class StdEffortNavigatorList {
    private static final String TAG = "StdEffortNavigatorList";

    /**
     * Instant definitions for the three values that onPollBg reads from the app on each poll.
     */
    private static final CruxDefn LAT = CruxDefn.instant(CruxDataType.LAT);
    private static final CruxDefn LON = CruxDefn.instant(CruxDataType.LON);
    private static final CruxDefn HEADING = CruxDefn.instant(CruxDataType.HEADING);

    /**
     * The monitor of this holder guards the navigator array, and every method that reads or
     * changes navigators synchronizes on navigatorLock.
     */
    private static class MustLock {
        final Array<StdEffortNavigator> navigators = new Array<>();
    }

    private final MustLock navigatorLock = new MustLock();

    /**
     * Receives raw fixes from onPollBg and calls back with interpolated fixes. The callback
     * narrows heading to float and takes navigatorLock itself before handing the fix to each
     * navigator.
     */
    private final StdLocationInterpolator mStdLocationInterpolator = new StdLocationInterpolator() {
        @Override
        protected void onInterpolatedLocation(long locTimeMs, double lat, double lon, double heading) {
            StdLocation interpolatedLoc = StdLocation.fromLatLonHeading(locTimeMs, lat, lon, (float) heading);
            synchronized (navigatorLock) {
                for (StdEffortNavigator navigator : navigatorLock.navigators) {
                    navigator.processLocation(interpolatedLoc);
                }
            }
        }
    };

    /**
     * Forwards one sample to every navigator, in array order.
     */
    public void addValue(CruxDataType cruxDataType, double value) {
        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                navigator.addValue(cruxDataType, value);
            }
        }
    }

    /**
     * Unlike registerSegment, this does not check for duplicates, so the same navigator can be
     * added twice.
     */
    void add(StdEffortNavigator navigator) {
        Log.v(TAG, "add", navigator);
        synchronized (navigatorLock) {
            navigatorLock.navigators.add(navigator);
        }
    }

    /**
     * Returns the first climb navigator in array order, or null if there is none.
     */
    StdEffortNavigatorClimb getClimbNavigator() {
        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator instanceof StdEffortNavigatorClimb) {
                    return (StdEffortNavigatorClimb) navigator;
                }
            }
        }
        return null;
    }

    /**
     * Only navigators whose provider type matches contribute. The returned list is built here, so
     * callers can change it without holding the lock.
     */
    List<StdEffort> getEfforts(int providerType) {
        List<StdEffort> efforts = new ArrayList<>();

        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator.isProviderType(providerType)) {
                    efforts.addAll(navigator.getStdEfforts());
                }
            }
        }

        return efforts;
    }

    /**
     * Null when no climb navigator exists; otherwise whatever that navigator reports, which may
     * also be null.
     */
    StdEffort getLiveClimb() {
        StdEffortNavigatorClimb navigator = getClimbNavigator();

        if (navigator != null) {
            return navigator.getLiveClimb();
        }

        return null;
    }

    /**
     * Only segment navigators that already have live info are included. The result is sorted by
     * ascending start time, so selectNext sees the earliest-started segment first.
     */
    List<StdEffortLiveInfoSegment> getLiveSegments() {
        synchronized (navigatorLock) {

            List<StdEffortLiveInfoSegment> livesegments = new ArrayList<>();

            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator instanceof StdEffortNavigatorSegment) {
                    StdEffortNavigatorSegment segmentNavigator = (StdEffortNavigatorSegment) navigator;

                    StdEffortLiveInfoSegment liveInfo = segmentNavigator.getLiveSegment();
                    if (liveInfo != null) {
                        livesegments.add(liveInfo);
                    }
                }
            }

            // Long.compare keeps the order correct for any pair of timestamps, where subtracting
            // them and narrowing to int could overflow.
            Collections.sort(livesegments, new Comparator<StdEffortLiveInfoSegment>() {
                @Override
                public int compare(StdEffortLiveInfoSegment lhs, StdEffortLiveInfoSegment rhs) {
                    return Long.compare(lhs.getStartTimeMs(), rhs.getStartTimeMs());
                }
            });

            return livesegments;
        }
    }

    /**
     * The first navigator that claims the id wins; null if none does.
     */
    StdEffortNavigator getNavigator(StdEffortId sid) {
        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator.contains(sid)) {
                    return navigator;
                }
            }
        }

        return null;
    }

    /**
     * Segment navigators that are not live, the complement of getActiveLiveSegments.
     */
    List<StdEffortNavigatorSegment> getNearbySegments() {
        List<StdEffortNavigatorSegment> segmentNavigators = new ArrayList<>();

        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator instanceof StdEffortNavigatorSegment) {
                    StdEffortNavigatorSegment segmentNavigator = (StdEffortNavigatorSegment) navigator;
                    if (!segmentNavigator.isLive()) {
                        segmentNavigators.add(segmentNavigator);
                    }
                }
            }
        }

        return segmentNavigators;
    }

    List<StdEffortNavigatorSegment> getActiveLiveSegments() {

        List<StdEffortNavigatorSegment> segmentNavigators = new ArrayList<>();

        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator instanceof StdEffortNavigatorSegment) {
                    StdEffortNavigatorSegment segmentNavigator = (StdEffortNavigatorSegment) navigator;
                    if (segmentNavigator.isLive()) {
                        segmentNavigators.add(segmentNavigator);
                    }
                }
            }
        }

        return segmentNavigators;
    }

    /**
     * The lock is held for the whole write, so navigators cannot be added or removed partway
     * through the output.
     */
    void toJsonEfforts(JsonWriter writer, boolean requested) throws IOException {
        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                navigator.toJsonEfforts(writer, requested);
            }
        }
    }

    /**
     * Null both when no navigator holds the id and when the one holding it is not a segment
     * navigator.
     */
    StdEffortNavigatorSegment getSegmentNavigator(StdEffortId sid) {
        StdEffortNavigator navigator = getNavigator(sid);

        if (navigator instanceof StdEffortNavigatorSegment) {
            return (StdEffortNavigatorSegment) navigator;
        }

        return null;
    }

    /**
     * Uses the same test as getLiveSegments but stops at the first segment with live info.
     */
    boolean hasLiveSegments() {
        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                if (navigator instanceof StdEffortNavigatorSegment) {
                    StdEffortNavigatorSegment segmentNavigator = (StdEffortNavigatorSegment) navigator;
                    if (segmentNavigator.getLiveSegment() != null) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Navigators poll before the new fix is queued, and the lock is released before the app values
     * are read.
     */
    void onPollBg() {
        synchronized (navigatorLock) {
            for (StdEffortNavigator navigator : navigatorLock.navigators) {
                navigator.onPoll();
            }
        }

        // The null checks show that asKnown yields null for a value that is not known. The
        // latitude sample's timestamp is used for all three values.
        StdValue.Known lat = StdApp.getValue(LAT).asKnown(true);
        StdValue.Known lon = StdApp.getValue(LON).asKnown(true);
        StdValue.Known heading = StdApp.getValue(HEADING).asKnown(true);
        // A fix is added only when all three values are known; otherwise this poll feeds nothing
        // to the interpolator.
        if (lat != null && lon != null && heading != null) {
            mStdLocationInterpolator.addLocation(lat.getTimeMs(), lat.getValue(), lon.getValue(), heading.getValue());
        }
    }

    /**
     * getNavigator takes navigatorLock again while it is already held, which works because Java
     * monitors are reentrant. Checking and adding under one hold stops two calls from both
     * registering the same id. distanceToStartM is only logged.
     */
    boolean registerSegment(StdEffortSegment segment, double distanceToStartM,
            StdEffortNavigator.StdEffortNavigatorCallback callback) {
        synchronized (navigatorLock) {
            final StdEffortId sid = segment.getStdEffortId();

            StdEffortNavigator existingNavigator = getNavigator(sid);
            if (existingNavigator != null) {
                Log.v(TAG, "registerSegment already registered", sid);
                return false;
            }

            Log.v(TAG, "registerSegment", segment, "distM=" + (int) distanceToStartM);

            navigatorLock.navigators.add(new StdEffortNavigatorSegment(segment, callback));

            return true;
        }
    }

    void remove(StdEffortNavigator navigator) {
        Log.v(TAG, "remove", navigator);

        synchronized (navigatorLock) {
            navigatorLock.navigators.remove(navigator);
        }
    }

    /**
     * Removing through the iterator lets matching navigators be dropped during the walk without
     * invalidating it.
     */
    void removeAll(int providerType) {
        synchronized (navigatorLock) {
            final Iterator<StdEffortNavigator> effortIterator = navigatorLock.navigators.iterator();
            while (effortIterator.hasNext()) {
                StdEffortNavigator navigator = effortIterator.next();
                if (navigator.isProviderType(providerType)) {
                    Log.v(TAG, "removeAll", navigator);
                    effortIterator.remove();
                }
            }
        }
    }

    /**
     * Given the current segment, locate the next live segment.
     */
    StdEffortId selectNextSegment(StdEffortId currentSid) {
        // getLiveSegments returns a sorted snapshot taken under the lock, and the selection runs
        // on that snapshot after the lock is released.
        List<StdEffortLiveInfoSegment> liveSegments = getLiveSegments();

        return selectNext(liveSegments, currentSid);
    }

    int size() {
        synchronized (navigatorLock) {
            return navigatorLock.navigators.size();
        }
    }

    /**
     * Both steps run under one hold, so no other locked method sees the array with neither climb
     * navigator or with both. The new navigator goes to the end.
     */
    void swap(StdEffortNavigatorClimb oldNavigator, StdEffortNavigatorClimb newNavigator) {
        Log.v(TAG, "swap", oldNavigator, newNavigator);

        synchronized (navigatorLock) {
            navigatorLock.navigators.remove(oldNavigator);
            navigatorLock.navigators.add(newNavigator);
        }
    }

    // PRIVATE

    private static StdEffortId selectNext(List<StdEffortLiveInfoSegment> segments, StdEffortId sid) {
        final int size = segments.size();

        if (size == 0) {
            return null;
        }

        if (sid == null) {
            return segments.get(0).getStdEffortId();
        }

        int pos = -1;
        for (int i = 0; i < size; ++i) {
            StdEffortId testSid = segments.get(i).getStdEffortId();
            if (sid.equals(testSid)) {
                pos = i;
                break;
            }
        }

        final int lastPos = size - 1;

        if (pos == -1) {
            return segments.get(lastPos).getStdEffortId();
        }
        else if (pos == lastPos) {
            return null;
        }
        else {
            return segments.get(pos + 1).getStdEffortId();
        }
    }
}
