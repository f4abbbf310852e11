/*
 * Holds the one selected route and the background task that builds it; all of this state lives in
 * the MustLock object and is read or changed only while synchronized on it. Each selectRoute_
 * method cancels any running task and starts a new StdRouteTask. That task's onComplete hands its
 * result to onStdRouteTaskResult, which drops results from replaced tasks and otherwise stores the
 * route through setSelectedRoute and reports to the caller's SelectRouteCallback. setSelectedRoute
 * writes route info to the session before and after each change and sends a local
 * selected-route-changed broadcast through Listener. onStart and onStop start and stop a debug
 * broadcast receiver, and onStop also cancels any running task.
 */
package com.ralrevio.support.routes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdLocation;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.segments.StdEffortManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

/**
 * Generic (leans heavily on Crux) StdRoute support.
 *
 * @see StdRoute
 *
 */
public class StdRouteManager extends StdManager {

    private static final String TAG = "StdRouteManager";

    //
    // Deps
    //

    private static StdRouteManager sInstance;

    /**
     * Lazily caches the manager obtained from StdApp; synchronized on the class so concurrent
     * first calls store a single instance.
     */
    public static synchronized StdRouteManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdRouteManager.class);
        return sInstance;
    }

    /**
     * Like get() but goes through StdApp.optManager; if that yields null, sInstance stays null and
     * the next call to get() or opt() looks again.
     */
    public static synchronized StdRouteManager opt() {
        if (sInstance == null)
            sInstance = StdApp.optManager(StdRouteManager.class);
        return sInstance;
    }

    //
    // Lock
    //

    protected static class MustLock {

        /**
         * The task currently building a route, or null when none runs; each completion is compared
         * against this field so results of replaced or cancelled tasks are dropped.
         */
        StdRouteTask selectRouteTask;

        /**
         * Route now in use; null means none is selected.
         */
        StdRoute selectedRoute;

        /**
         * Set by onPrimaryNavInfoChanged and reset to 0 whenever setSelectedRoute runs;
         * writeStdRouteInfoToFit divides it by the route distance to get the recorded percentage.
         */
        double selectedRouteDistanceFromStartM; // Of current NavInfo

        /**
         * Starting at true means no 'no route selected' record is written before any route has
         * been chosen; it becomes false each time a selected route is written.
         */
        boolean stdRouteInfoUnselectedWritten = true; // Track if 'no route selected' has been added to
        // the fit file. Only the 1st time 'no route selected' is added.
        // Note subsequent selections will always get written.
    }

    /**
     * Shared lock and state holder; every read and write of its fields in this class happens
     * inside synchronized (ML).
     */
    protected final StdRouteManager.MustLock ML;

    @Override
    public void toJson(JsonWriter w, boolean debug) throws IOException {
        super.toJson(w, debug);
        // Route fields are captured together under the lock so the dump is consistent; the
        // location below is read outside it.
        synchronized (ML) {
            w.put("selectedRoute", ML.selectedRoute, debug);
            w.put("selectedRouteDistanceFromStartM", ML.selectedRouteDistanceFromStartM);
            w.put("selectRouteTask", ML.selectRouteTask, debug);
            w.put("stdRouteInfoUnselectedWritten", ML.stdRouteInfoUnselectedWritten);
        }

        w.put("location", StdLocation.getCurrentLatLon(CruxDefn.LAT, CruxDefn.LON), debug);
    }

    //
    // StdManager
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    //
    // Construction
    //

    public StdRouteManager(@NonNull Context context,
                           @Nullable MustLock alreadyLocked) {
        super(context);
        // A caller may pass in an existing MustLock so its state and monitor are shared; otherwise
        // a fresh one starts with no route and no task.
        if (alreadyLocked != null) {
            ML = alreadyLocked;
        } else {
            ML = new MustLock();
        }
        // StdRouteReverser reads this static string when naming reversed routes, so it has to be
        // set before any reversal or the reverser falls back to a fixed word.
        StdRouteReverser.setLocalizedReversedStr(context.getString(R.string.route_name_reversed));
    }

    public StdRouteManager(@NonNull Context context) {
        this(context, null);
    }

    //
    // StdManager
    //

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        Context context = getContext();

        // The debug receiver is registered only while the manager is started; onStop unregisters
        // it.
        mTestReceiver.start(context);
    }

    @Override
    public void onAllStarted() {
        Log.v(TAG, "onAllStarted");
        super.onAllStarted();

        // Once all managers have started, asks KRouteUtils to delete certain temporary cloud
        // routes asynchronously.
        KRouteUtils.deleteWahooTmpRoutesAsync();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        mTestReceiver.stop();

        // Cancels the in-flight build and clears the field, so a late completion fails the
        // equality check in onStdRouteTaskResult and is discarded; the selected route itself is
        // kept.
        synchronized (ML) {
            if (ML.selectRouteTask != null) {
                Log.v(TAG, "onStop cancelling task");
                ML.selectRouteTask.cancel(true);
                ML.selectRouteTask = null;
            }
        }
    }

    //
    // Public API
    //

    public StdValue getValue(@NonNull CruxDefn defn) {
        // Reports every definition as not sourced.
        return StdValue.NotSourced(defn);
    }

    /**
     * @return the currently selected route.
     */
    @Nullable
    public StdRoute getSelectedRoute() {
        synchronized (ML) {
            return ML.selectedRoute;
        }
    }

    public boolean hasSelectedRoute() {
        synchronized (ML) {
            return ML.selectedRoute != null;
        }
    }

    public boolean hasSelectedOrSelectingRoute() {
        synchronized (ML) {
            // Both helpers lock ML again; Java monitors are reentrant, so nesting inside this
            // block is allowed and makes the two checks one consistent read.
            return hasSelectedRoute() || isSelectRouteInProgress();
        }
    }

    @Nullable
    public CruxRoute getSelectedCruxRoute() {
        synchronized (ML) {
            StdRoute stdRoute = ML.selectedRoute;
            return stdRoute != null ? stdRoute.getCruxRoute() : null;
        }
    }

    public int getSelectedRouteType() {
        synchronized (ML) {
            StdRoute selectedRoute = ML.selectedRoute;
            // Returns 0 when no route is selected.
            return (selectedRoute != null) ? selectedRoute.getCruxRouteType() : 0;
        }
    }

    @Nullable
    public KCloudRoute.KRouteId getSelectedRouteId() {
        synchronized (ML) {
            StdRoute selectedRoute = ML.selectedRoute;
            return (selectedRoute != null) ? selectedRoute.getKRouteId() : null;
        }
    }

    public boolean isSelectRouteInProgress() {
        synchronized (ML) {
            return ML.selectRouteTask != null;
        }
    }

    public interface SelectRouteCallback {
        void onComplete(@NonNull StdRoute stdRoute, int tbtResultType);

        void onFail(int resultType);
    }

    /**
     * @see StdRouteTaskResult
     */
    public void selectRoute_BuildRouteWithImportCheck(@NonNull KCloudRoute.KRouteId kRouteId,
                                                      boolean reverseRoute,
                                                      @Nullable StdRouteTurnByTurnGenerator turnByTurnGenerator,
                                                      @Nullable SelectRouteCallback selectRouteCallback) {
        synchronized (ML) {
            // The old task is cancelled but not cleared here; it is overwritten below, so its
            // later completion no longer matches ML.selectRouteTask and is ignored.
            if (ML.selectRouteTask != null) {
                Log.v(TAG, "selectRoute_BuildRouteWithImportCheck cancelling task");
                ML.selectRouteTask.cancel(true);
            }

            // The climbs flag is evaluated once, on the calling thread, and passed into the task.
            final boolean onRouteClimbsEnabled = isOnRouteClimbsEnabled(1);

            Log.v(TAG, ">> StdRouteTask_BuildRouteWithImportCheck executeOnExecutor in selectRoute_BuildRouteWithImportCheck");

            // The anonymous subclass routes the task's result back into this manager; whatever
            // start() returns is stored as the current task.
            ML.selectRouteTask = new StdRouteTask_BuildRouteWithImportCheck(TAG, kRouteId, reverseRoute, turnByTurnGenerator, onRouteClimbsEnabled) {
                @Override
                protected void onComplete(@NonNull StdRouteTaskResult taskResult) {
                    Log.v(TAG, "<< StdRouteTask_BuildRouteWithImportCheck onComplete in selectRoute_BuildRouteWithImportCheck", taskResult);
                    onStdRouteTaskResult(this, taskResult, selectRouteCallback);
                }
            }.start();
        }
    }

    /**
     * @see StdRouteTaskResult
     */
    public void selectRoute_BuildRouteFromCloudRouteDao(@NonNull KCloudRoute cloudRoute,
                                                        boolean reverseRoute,
                                                        @Nullable StdRouteTurnByTurnGenerator turnByTurnGenerator,
                                                        @Nullable SelectRouteCallback selectRouteCallback) {
        synchronized (ML) {
            if (ML.selectRouteTask != null) {
                Log.v(TAG, "selectRoute_BuildRouteFromCloudRouteDao cancelling task");
                ML.selectRouteTask.cancel(true);
            }

            final boolean onRouteClimbsEnabled = isOnRouteClimbsEnabled(1);

            Log.v(TAG, ">> StdRouteTask_BuildRouteFromCloudRouteDao executeOnExecutor in selectRoute_BuildRouteFromCloudRouteDao");

            // Same flow as the import-check variant, but builds from a KCloudRoute the caller
            // already holds.
            ML.selectRouteTask = new StdRouteTask_BuildRouteFromCloudRouteDao(TAG, cloudRoute, reverseRoute, turnByTurnGenerator, onRouteClimbsEnabled) {
                @Override
                protected void onComplete(@NonNull StdRouteTaskResult taskResult) {
                    Log.v(TAG, "<< StdRouteTask_BuildRouteFromCloudRouteDao onComplete in selectRoute_BuildRouteFromCloudRouteDao", taskResult);
                    onStdRouteTaskResult(this, taskResult, selectRouteCallback);
                }
            }.start();
        }
    }

    /**
     * @return 0 if processing started - returns a retracing StdRoute via SelectRouteCallback. error code otherwise.
     *
     * @see StdRouteTaskResult
     */
    public int selectRoute_GenerateRetraceBackToStart(@Nullable StdRouteTurnByTurnGenerator turnByTurnGenerator,
                                                      @NonNull SelectRouteCallback selectRouteCallback) {
        // Unlike the other selectors, failures are reported twice: through the callback, called
        // synchronously while ML is held, and through the return value.
        synchronized (ML) {
            if (ML.selectRouteTask != null) {
                Log.v(TAG, "selectRoute_GenerateRetraceBackToStart cancelling task");
                ML.selectRouteTask.cancel(true);
                ML.selectRouteTask = null;
            }

            File fitFolder = StdFileManager.get().getFitFolder();

            // Code 3 when the FIT folder is unavailable; nothing is started.
            if (fitFolder == null) {
                Log.e(TAG, "selectRoute_GenerateRetraceBackToStart FS error");
                selectRouteCallback.onFail(3);
                return 3;
            }

            // Looks up the back-to-start workout for this device's app token, then the first FIT
            // file for that workout's token and number; each missing step fails with 4.
            StdPeriodDao backToStartDao = StdPeriodDao.queryBackToStartWorkout(StdDeviceIdManager.get().getAppToken());
            if (backToStartDao == null) {
                Log.v(TAG, "selectRoute_GenerateRetraceBackToStart no back to start workout");
                selectRouteCallback.onFail(4);
                return 4;
            }

            StdWorkoutId fitWorkoutId = backToStartDao.getStdWorkoutId();
            StdFitFile fitFile = StdFitFile.queryFirst(fitFolder, fitWorkoutId.getAppToken(), fitWorkoutId.getWorkoutNum());
            if (fitFile == null) {
                Log.v(TAG, "selectRoute_GenerateRetraceBackToStart no back to start workout FIT file");
                selectRouteCallback.onFail(4);
                return 4;
            }

            String lastRide = getContext().getString(R.string.last_ride);

            final boolean onRouteClimbsEnabled = isOnRouteClimbsEnabled(4);

            Log.v(TAG, ">> StdRouteTask_GenerateRouteFromFit executeOnExecutor in selectRoute_GenerateRetraceBackToStart");

            // Returning 0 below means only that the task started; the route or failure arrives
            // later through the callback via onStdRouteTaskResult.
            ML.selectRouteTask = new StdRouteTask_GenerateRouteFromActivity(TAG, fitFile, lastRide, 4, true, turnByTurnGenerator, onRouteClimbsEnabled) {
                @Override
                protected void onComplete(@NonNull StdRouteTaskResult taskResult) {
                    Log.v(TAG, "<< StdRouteTask_GenerateRouteFromFit onComplete in selectRoute_GenerateRetraceBackToStart", taskResult);
                    onStdRouteTaskResult(this, taskResult, selectRouteCallback);
                }
            }.start();

            return 0;
        }
    }

    /**
     * Cancel ongoing StdRouteTask - can be called after selectRoute_BuildRoute*().
     */
    public void cancelSelectedRoute() {
        Log.v(TAG, "cancelSelectedRoute");

        // Clearing the task first means an in-flight build cannot later replace the null selection
        // set below.
        synchronized (ML) {
            if (ML.selectRouteTask != null) {
                ML.selectRouteTask.cancel(true);
                ML.selectRouteTask = null;
            }

            // Going through setSelectedRoute records the outgoing route's progress, then one 'no
            // route selected' entry, and broadcasts the change if a route was selected.
            setSelectedRoute(null);
        }
    }

    /**
     * Decides under the lock what to record and writes it to the session outside the lock, except
     * when called from setSelectedRoute, which already holds ML. With no route it writes
     * UNSELECTED only if the last write was for a route; with a route it records provider, sport
     * type, percent done and route id, and re-arms the unselected write.
     */
    public void writeStdRouteInfoToFit(@NonNull String caller) {
        StdRouteInfo stdRouteInfo;
        synchronized (ML) {
            StdRoute stdRoute = getSelectedRoute();
            if (stdRoute == null) {
                if (ML.stdRouteInfoUnselectedWritten) {
                    Log.v(TAG, "writeStdRouteInfoToFit [" + caller + "] no selectedRoute (skipped)");
                    stdRouteInfo = null;
                } else {
                    Log.v(TAG, "writeStdRouteInfoToFit [" + caller + "] no selectedRoute");
                    stdRouteInfo = StdRouteInfo.UNSELECTED;
                    ML.stdRouteInfoUnselectedWritten = true;
                }
            } else {
                int provider = stdRoute.getProviderType();
                String providerId = stdRoute.getProviderId();
                int sportType = stdRoute.getFitAppClIdInt();
                double totalProgress = ML.selectedRouteDistanceFromStartM;
                double totalDist = stdRoute.getDistanceM();
                // Percent truncates toward zero: 2599 m of a 10000 m route gives 259900 / 10000 =
                // 25.99, stored as 25.
                int routePct = (int) ((totalProgress * 100) / totalDist);
                long routeClId = stdRoute.getRouteClId();
                stdRouteInfo = new StdRouteInfo(provider, providerId, sportType, routePct, routeClId);
                Log.v(TAG, "writeStdRouteInfoToFit [" + caller + "]", stdRouteInfo);
                ML.stdRouteInfoUnselectedWritten = false;
            }
        }
        if (stdRouteInfo != null) {
            StdSessionManager.get().writeStdRouteInfo(stdRouteInfo);
        }
    }

    //
    // Internal
    //

    protected void onStdRouteTaskResult(@NonNull StdRouteTask task,
                                        @NonNull StdRouteTaskResult result,
                                        @Nullable SelectRouteCallback selectRouteCallback) {
        Log.v(TAG, "onStdRouteTaskResult", result);

        // Only the task currently stored may apply its result; a cancelled or replaced task
        // returns here without calling the callback.
        synchronized (ML) {
            if (!task.equals(ML.selectRouteTask)) {
                Log.e(TAG, "onStdRouteTaskResult the completed task was previously cancelled");
                return;
            }

            // Cleared before the route is applied, so isSelectRouteInProgress turns false once the
            // result is handled; the rest runs outside the lock except setSelectedRoute, which
            // locks itself.
            ML.selectRouteTask = null;
        }

        StdRoute stdRoute = result.getRoute();
        if (stdRoute != null) {
            int crumbCount = stdRoute.getStdCrumbCount();
            // A route needs at least two crumbs to be selected; with fewer, the previous selection
            // stays and the callback gets 5.
            if (crumbCount >= 2) {

                setSelectedRoute(stdRoute);

                if (selectRouteCallback != null) {
                    selectRouteCallback.onComplete(stdRoute, result.getTbtResultType());
                }
            } else {
                Log.e(TAG, "onStdRouteTaskResult route has insufficient number of crumbs", crumbCount);
                if (selectRouteCallback != null) {
                    selectRouteCallback.onFail(5);
                }
            }
        } else {
            if (selectRouteCallback != null) {
                // With no route, a turn-by-turn result type of 6 is reported as failure 9;
                // otherwise the task's own result type is passed through.
                if (result.getTbtResultType() == 6) {
                    selectRouteCallback.onFail(9);
                } else {
                    selectRouteCallback.onFail(result.getResultType());
                }
            }
        }
    }

    /**
     * @return true if selectedRoute changed
     */
    protected boolean setSelectedRoute(@Nullable StdRoute stdRoute) {
        Log.v(TAG, "setSelectedRoute", stdRoute);

        synchronized (ML) {
            // The pre write records the outgoing route and its progress before they are replaced;
            // the post write records the new route at 0 percent, or a single unselected entry.
            writeStdRouteInfoToFit("setSelectedRoute (pre)");
            // Objects.equals accepts null on either side, so selecting null while nothing is
            // selected reports no change and skips the broadcast.
            boolean result = !Objects.equals(ML.selectedRoute, stdRoute);
            ML.selectedRoute = stdRoute;
            // Progress is reset even when the same route is selected again.
            ML.selectedRouteDistanceFromStartM = 0;
            if (result) {
                onSelectedRoutedChanged();
            }
            writeStdRouteInfoToFit("setSelectedRoute (post)");
            return result;
        }
    }

    /**
     * Stores the navigation progress in metres that writeStdRouteInfoToFit turns into a
     * percentage.
     */
    protected void onPrimaryNavInfoChanged(double currentProgressM) {
        synchronized (ML) {
            ML.selectedRouteDistanceFromStartM = currentProgressM;
        }
    }

    /**
     * Lets subclasses start any task as the current one, cancelling the previous; its result
     * applies only if it reaches onStdRouteTaskResult with this same task.
     */
    protected void startRoutingTask(@NonNull StdRouteTask task) {
        synchronized (ML) {
            if (ML.selectRouteTask != null) {
                Log.v(TAG, "startRoutingTask cancelling task");
                ML.selectRouteTask.cancel(true);
            }

            ML.selectRouteTask = task.start();
        }
    }

    protected void onSelectedRoutedChanged() {
        Listener.notifySelectedRoutedChanged(getContext());
    }

    /**
     * Only activity types 1, 2, 4 and 7 can enable climbs, and then only if StdEffortManager
     * exists and reports them enabled; when it is absent the case falls through to default and
     * returns false.
     */
    protected boolean isOnRouteClimbsEnabled(int activityType) {
        switch (activityType) {
            case 1:
            case 2:
            case 4:
            case 7:
                StdEffortManager stdEffortManager = StdEffortManager.opt();
                if (stdEffortManager != null) {
                    return stdEffortManager.isOnRouteClimbsEnabled();
                }
            default:
                return false;
        }
    }

    /**
     * Debug receiver for two global broadcast actions: GET_STATE writes this manager's debug JSON
     * through StdFileManager, and CLEAR_CACHE clears the cached route files.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // adb shell am broadcast -a com.ralrevio.support.routes.StdRouteManager.GET_STATE
        static final String PREFIX = "com.ralrevio.support.routes.StdRouteManager.";

        static final String GET_STATE = PREFIX + "GET_STATE";

        static final String CLEAR_CACHE = PREFIX + "CLEAR_CACHE";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(GET_STATE);
            filter.addAction(CLEAR_CACHE);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {
                case GET_STATE:
                    StdFileManager.get().writeJsonToAdb("StdRouteManager.STATE.json", StdRouteManager.this, true);
                    break;
                case CLEAR_CACHE:
                    StdRouteCache.clearCachedRouteFiles();
                    break;
            }
        }
    };

    //
    // Listener
    //

    /**
     * Listens for when the selected route changes.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdRouteManager.";

        private static final String SELECTED_ROUTE_CHANGED = PREFIX + "SELECTED_ROUTE_CHANGED";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(SELECTED_ROUTE_CHANGED);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case SELECTED_ROUTE_CHANGED:
                    onSelectedRouteChanged();
                    break;
            }
        }

        /**
         * Does nothing by default; subclasses override it to react to selection changes.
         */
        protected void onSelectedRouteChanged() {
        }

        /**
         * Sends the local broadcast that every registered Listener maps to onSelectedRouteChanged.
         */
        private static void notifySelectedRoutedChanged(@NonNull Context context) {
            Intent intent = new Intent(SELECTED_ROUTE_CHANGED);
            sendLocalBroadcast(context, intent);
        }
    }
}
