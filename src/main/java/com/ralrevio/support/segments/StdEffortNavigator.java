package com.ralrevio.support.segments;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.List;

/**
 * Base for navigators that track one provider's efforts against incoming locations and report
 * through StdEffortNavigatorCallback. Every per-effort query is keyed by a StdEffortId, which
 * matches on provider type and provider id.
 */
@SuppressWarnings("ALL")
public abstract class StdEffortNavigator {

    /**
     * onFinalPush and onComplete are each documented to fire once per effort. onProgress may fire
     * many times while an effort runs.
     */
    public interface StdEffortNavigatorCallback {

        /**
         * Called when an effort is started.
         *
         * @param navigator the calling navigator.
         * @param effort    the effort.
         */
        void onStarted(StdEffortNavigator navigator,
                       StdEffort effort);

        /**
         * Called while an effort is in progress.
         *
         * @param navigator the calling navigator.
         * @param effort    the effort in progress.
         */
        void onProgress(StdEffortNavigator navigator,
                        StdEffort effort);

        /**
         * Called once when an effort enters final push mode.
         *
         * @param navigator  the calling navigator.
         * @param effort     the effort in progress.
         */
        void onFinalPush(StdEffortNavigator navigator,
                         StdEffort effort);

        /**
         * Called once when an effort is complete.
         *
         * @param navigator the calling navigator.
         * @param effort       the effort.
         * @param effortResult the result of the effort.
         */
        void onComplete(StdEffortNavigator navigator,
                        StdEffort effort,
                        StdEffortResult effortResult);

        /**
         * Unlike the effort-level callbacks, this receives only the climb, with no navigator or
         * effort.
         */
        void onRoadStarted(StdEffortNavigatorClimb climb);

        /**
         * Called once when a named section within a climb is imminent.
         */
        void onStreetNameImminent(StdEffortNavigatorClimb climb,
                                  double distanceImminentM, /* meters until section which could be ahead or behind you */
                                  double distanceTillSectionM, /* meters until section, +ve value means ahead, -ve value means already behind */
                                  float sectionGradPerc,
                                  String sectionName);

        /**
         * Called when the state of the navigator changes.
         *
         * @param navigator the calling navigator.
         * @param effort       the effort.
         */
        void onStateChange(StdEffortNavigator navigator,
                           StdEffort effort);
    }

    // ================================================================================
    // Define
    // ================================================================================

    /**
     * Processes a StdLocation, updating progress on all efforts.
     */
    public abstract void processLocation(StdLocation location);

    /**
     * Called repetitively at some frequency on a background thread.
     */
    public abstract void onPoll();

    /**
     * Takes the same StdEffortId key as contains, so contains can check registration first.
     */
    public abstract boolean deregisterEffort(StdEffortId queryId);

    public abstract boolean contains(StdEffortId queryId);

    /**
     * @return the state of the navigator for the given effort
     */
    public abstract int getNavigatorState(StdEffortId queryId);

    // ================================================================================
    // State
    // ================================================================================

    public abstract StdLocation getStartLocation(StdEffortId queryId);

    /**
     * The distance travelled after the start of the route.
     */
    public abstract double getDistanceIntoEffortM(StdEffortId queryId);

    /**
     * The distance to the start of the route.
     */
    public abstract double getDistanceToStartOfEffortM(StdEffortId queryId);

    /**
     * The efforts registered with this navigator.
     */
    public abstract List<StdEffort> getStdEfforts();

    /**
     * @return true if navigator manages this query type
     */
    public abstract boolean isProviderType(int providerType);

    /**
     * Writes every registered effort into the given writer. deepCopy is passed on as in
     * IJsonWriter.toJson.
     */
    public abstract void toJsonEfforts(JsonWriter writer,
                                             boolean deepCopy) throws IOException;

    public abstract StdValue getValue(CruxDefn defn);

    /**
     * The default ignores the value. Subclasses override this only if they consume data values.
     */
    public void addValue(CruxDataType dataType, double value) {
    }
}
