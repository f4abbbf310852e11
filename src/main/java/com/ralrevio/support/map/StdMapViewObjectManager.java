/*
 * Keeps a registry of map paths keyed by id and mirrors it onto the map interface that subclasses
 * supply, together with start and finish markers, a marker for the user's location and markers for
 * nearby riders. Workouts are parsed from FIT files with an async parser, and routes are built in
 * a background task and then converted to paths; on completion both call addStdMapPath or
 * addStdMapPathNoPauses, which store paths through addStdMapPathsNoPauses. syncPathsNoPauses then
 * diffs the registry against the paths already on the map, adding and removing to match. Show
 * flags set through the setters decide what the refresh methods draw or remove, and onPoll reruns
 * the live workout and user marker refreshes. The full-workout overlay path and the swim flag are
 * shared between a parser's background callback and its completion callback under the ML lock.
 */
package com.ralrevio.support.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.location.CruxCheapBreadcrumb;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.cruxjni.crux_route.CruxRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute.KRouteId;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudLiveTrackRider;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.livetrack.StdLiveTrackNearbyRiderManager;
import com.ralrevio.support.location.StdPolylineCodec;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.routes.StdRouteTaskResult;
import com.ralrevio.support.routes.StdRouteTask_BuildRouteFromCloudRouteDao;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for adding/removing objects (eg markers, polylines) from the StdMapView
 * <p>
 * Uses a simple model that exposes the {@link StdMapInterface}.
 * <p>
 * The implementation should be asynchronous and decoding should be backgrounded if decoding is time consuming.
 */
public abstract class StdMapViewObjectManager {

    private static final String TAG = "StdMapViewObjectManager";

    // Control creation of StdMapPath and Marker from live workout and polling
    private boolean mShowCurrentLocationMarker;
    /**
     * Read by refreshLiveWorkout; when false that method removes the live workout path instead of
     * drawing it.
     */
    private boolean mShowLiveWorkout;
    /**
     * When false, refreshSelectedRoute removes the path stored under the selected route key.
     */
    private boolean mShowSelectedRoute;
    /**
     * When false, refreshNearbyRiders returns at once; rider markers already on the map are left
     * in place.
     */
    private boolean mShowNearbyRiders;

    /**
     * Used only to create the user marker; other markers get their context from getContext() or
     * from the caller.
     */
    private final Context mContext;
    /**
     * Its fields are written by the parser's doInBackground callback and read by onComplete, and
     * both do so while synchronized on this object.
     */
    private final MustLock ML = new MustLock();
    /**
     * Created on the first refresh that has a location, then moved with setLocation on later
     * refreshes; it is reset to null only when the current location marker is hidden.
     */
    @Nullable private UserMarker mUserMarker = null;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(StdMapMarker marker);
    }

    /**
     * Package-private; onMarkerClicked reads it once into a local variable before calling it.
     */
    @Nullable OnMarkerClickListener mMarkerClickListener;

    /**
     * Fixed ids: the user marker's tag, and the registry keys for the live workout path and the
     * selected route path, which the refresh methods replace or remove.
     */
    private static final String KEY_USER_MARKER = "#UserMarker#";
    private static final String KEY_CURRENT_WORKOUT = "#CurrentWorkout#";
    private static final String KEY_SELECTED_ROUTE = "#SelectedRoute#";

    //  Map polylineId ---> {@link StdMapPath} (each 'polyline/workout/route/edit' has a unique id and a stdMapPath
    private final Map<String, StdMapPath> mStdMapPaths = new HashMap<>();

    public boolean getShowLiveWorkouts() {
        return mShowLiveWorkout;
    }

    /**
     * Checks the registry, not the map, and only the exact key; segment paths live under keys such
     * as polylineId + "seg-1".
     */
    public boolean hasPolyline(@NonNull String polylineId) {
        return mStdMapPaths.containsKey(polylineId);
    }

    //
    //  Polling
    //

    public boolean isShowCurrentLocationMarker() {
        return mShowCurrentLocationMarker;
    }

    /**
     * Receives a notification.
     * @param markerClickListener Invoked when the user taps on a marker.
     */
    public void setOnMarkerClickListener(@Nullable OnMarkerClickListener markerClickListener) {
        // Passing null stops marker taps from being forwarded.
        mMarkerClickListener = markerClickListener;
    }

    //
    //  MapView
    //

    public void onMarkerClicked(@NonNull StdMapMarker marker) {
        // Read once so the null check and the call use the same listener even if it is replaced in
        // between.
        final OnMarkerClickListener markerClickListener = mMarkerClickListener;
        if (markerClickListener != null) {
            // The boolean the listener returns is ignored here.
            markerClickListener.onMarkerClick(marker);
        }
    }

    public void setShowCurrentLocationMarker(boolean showCurrentLocationMarker) {
        mShowCurrentLocationMarker = showCurrentLocationMarker;
        // Adds, moves or removes the user marker at once instead of waiting for the next poll.
        refreshUserMarker();
    }

    public void removeAllMarkers() {
        Log.v(TAG, "removeAllMarkers");
        // Clears every marker on the map, including the user marker; mUserMarker stays set, so the
        // next refreshUserMarker adds the same object again.
        getMapInterface().removeAllMarkers();
    }

    public void removeMarker(@NonNull String markerId) {
        // An id with no matching marker is ignored.
        final StdMapMarker marker = getMapInterface().findMarker(markerId);
        if (marker != null) {
            getMapInterface().removeMarker(marker);
        }
    }

    /**
     *
     * @param showLiveWorkout if true add live workouts to the map and call site to show
     */
    @UiThread
    public void setShowLiveWorkout(boolean showLiveWorkout) {
        Log.v(TAG, "setShowLiveWorkout", showLiveWorkout);
        mShowLiveWorkout = showLiveWorkout;
        // Passes false, so a live workout that only exists remotely is not loaded from its file by
        // this call; a local live workout is still drawn.
        refreshLiveWorkout(false, "setShowLiveWorkout");
    }

    /**
     * @param showRoutes if true add selected routes to the map and call site to show
     */
    @UiThread
    public void setShowSelectedRoute(boolean showRoutes) {
        Log.v(TAG, "setShowSelectedRoute", showRoutes);
        mShowSelectedRoute = showRoutes;
        // Turning the flag on starts an async route load, and turning it off removes the selected
        // route path at once.
        refreshSelectedRoute();
    }

    @UiThread
    public void setShowNearbyRiders(boolean showNearbyRiders) {
        Log.v(TAG, "setShowNearbyRiders", showNearbyRiders);
        mShowNearbyRiders = showNearbyRiders;
        // Turning the flag off does not remove rider markers; refreshNearbyRiders only adds them.
        refreshNearbyRiders();
    }

    //
    //  StdMapPath
    //

    @Nullable
    public StdMapPath getStdMapPathById(@NonNull String polylineId) {
        // Looks up the registry only; a path can be registered here slightly before or after it
        // shows on the map.
        return mStdMapPaths.get(polylineId);
    }

    public int getStdMapPathCount() {
        return mStdMapPaths.size();
    }

    @NonNull
    List<StdMapPath> copyPolylines() {
        // Returns a snapshot, so callers can iterate it while the registry changes.
        return new ArrayList<>(mStdMapPaths.values());
    }

    /**
     * @param excludedTagPrefix markers whose tag starts with this prefix are left out, if null all markers are copied
     */
    @NonNull
    List<StdMapMarker> copyMarkers(@Nullable String excludedTagPrefix) {
        // Copied so that filtering and the returned list do not depend on the map's own list.
        List<StdMapMarker> markers = new ArrayList<>(getMapInterface().getMarkers());
        if (excludedTagPrefix == null) {
            return markers;
        }
        List<StdMapMarker> result = new ArrayList<>();
        for (StdMapMarker marker : markers) {
            // For example the prefix "NearbyRider" drops every rider marker, whose tags are
            // "NearbyRider-" plus the rider.
            if (!marker.getTag().startsWith(excludedTagPrefix)) {
                result.add(marker);
            }
        }
        return result;
    }

    /**
     * Removes the polyline and its start / finish markers
     *
     * @param polylineId The polylineId
     */
    protected void removeStdMapPath(@NonNull String polylineId) {
        // Removes the main entry, a "-buffered" entry and all "seg-" entries for this id before
        // syncing, so the map loses every part of the path in one sync.
        mStdMapPaths.remove(polylineId);
        mStdMapPaths.remove(polylineId + "-buffered");
        removeSegmentPaths(polylineId);
        // Passing false lets onStdMapPathAdded fire for any registered path that is not yet on the
        // map.
        syncPathsNoPauses(false);

        StdMapInterface map = getMapInterface();

        StdMapMarker marker;
        // Start marker tag, matching the tag addStdMapPathsNoPauses gives it.
        marker = map.findMarker(polylineId + "-0");
        if (marker != null) {
            map.removeMarker(marker);
        }

        // Finish marker tag, matching the tag addStdMapPathsNoPauses gives it.
        marker = map.findMarker(polylineId + "-1");
        if (marker != null) {
            map.removeMarker(marker);
        }

    }

    private void removeSegmentPaths(@NonNull String polylineId) {
        // Iterates a copy of the keys so entries can be removed from the map during the loop.
        for (String key : new ArrayList<>(mStdMapPaths.keySet())) {
            // Pure prefix match: for id "route" it removes "routeseg-1" and "routeseg-2" but not
            // the "route" entry itself.
            if (key.startsWith(polylineId + "seg-")) {
                mStdMapPaths.remove(key);
            }
        }
    }

    /**
     * Adds a single polyline to be rendered on the map.
     * <p>
     * Asynchronous op so how and when this marker appears is undefined.
     *
     * @param polylineId The polylineId
     * @param polylineEncoded The raw polyline
     */
    @UiThread
    public void addPolyline(@NonNull String polylineId, @Nullable String polylineEncoded) {
        // Runs before decoding, so if the decoded path can't be built the old path under this id
        // is gone and nothing replaces it.
        removeStdMapPath(polylineId);
        StdMapPath.Builder stdMapPathBuilder = new StdMapPath.Builder();
        // The codec hands each decoded point to the builder through the method reference.
        StdPolylineCodec.decode(polylineEncoded, stdMapPathBuilder::add);
        StdMapPath stdMapPath = stdMapPathBuilder.build();
        // When build returns null, only an error is logged; onMapPathAdded is not called on this
        // branch.
        if (stdMapPath != null) {
            addStdMapPath(polylineId, stdMapPath);
        } else {
            Log.e(TAG, "addPolyline invalid stdMapPath");
        }
    }

    /**
     * Adds a list of STdMapPathObjects to the map using the colors and sizes they have.
     * <p>
     * Asynchronous op so how and when this polyline appears is undefined.
     *
     * @param polylineId The polylineId
     * @param list A list of stdMapPathObjects to be added
     * @param startLabelId Show start marker
     * @param finishLabelId Show finish marker
     */
    public void addStdMapPathsNoPauses(@NonNull String polylineId, @NonNull List<StdMapPath> list, int startLabelId, int finishLabelId) {
        // The first path is stored under polylineId and later ones under polylineId + "seg-" +
        // count; a list of three gives "id", "idseg-1" and "idseg-2".
        int count = 0;
        for (StdMapPath stdMapPath : list) {
            final List<GeoLocation> locations = stdMapPath.getLocations();
            int size = locations.size();
            // A path with fewer than two points stops the loop and reports failure; paths earlier
            // in the list stay registered and drawn.
            if (size < 2) {
                Log.e(TAG, "addStdMapPathsNoPauses no points", polylineId, size);
                onMapPathAdded(polylineId, false);
                return;
            }
            // The first path replaces the main entry and clears old segments, so segments from an
            // earlier, longer split do not linger.
            if (count == 0) {
                stdMapPath.setMapId(polylineId);
                removeSegmentPaths(polylineId);
                mStdMapPaths.put(polylineId, stdMapPath);
                // Syncing with false lets onStdMapPathAdded fire for the main path.
                syncPathsNoPauses(false);
            } else {
                String id = polylineId + "seg-" + count;
                stdMapPath.setMapId(id);
                mStdMapPaths.put(id, stdMapPath);
                // Syncing with true keeps onStdMapPathAdded from firing for segments, so listeners
                // see one addition per id.
                syncPathsNoPauses(true);
            }
            // A label id of 0 means no marker; otherwise it is used as the marker's drawable
            // resource and placed on this path's first point.
            if (startLabelId != 0) {
                Marker start = createMarker(getContext(), polylineId + "-0", startLabelId, locations.get(0), null, "StartEnd");
                getMapInterface().addMarker(start);
            }
            if (finishLabelId != 0) {
                // Finish marker goes on this path's last point.
                Marker end = createMarker(getContext(), polylineId + "-1", finishLabelId, locations.get(size - 1), null, "StartEnd");
                getMapInterface().addMarker(end);
            }
            count++;
        }
    }

    /**
     * Add a stdMapPath to the map split into separate segments at its pauses, so that
     * paused stretches are not drawn as part of the line.
     * Polylines are drawn with the color passed to the {@link StdMapPath.Builder}
     * <p>
     * Asynchronous op so how and when this polyline appears is undefined.
     *
     * @param polylineId The polylineId
     * @param stdMapPath The stdMapPathObject to be added
     */
    @UiThread
    public void addStdMapPathNoPauses(@NonNull String polylineId, @NonNull StdMapPath stdMapPath) {
        // The breadcrumb gives each point an active type, which decides where the path is split.
        final CruxCheapBreadcrumb src = stdMapPath.getCruxCheapBreadcrumb();
        final List<StdMapPath> list = new ArrayList<>();
        StdMapPath.Builder builder = new StdMapPath.Builder();

        final int size = src.size();

        // Example: active types 0,0,1,2,0,0 give two segments, points 0 to 2 and points 4 and 5;
        // point 3 is dropped and the gap between points 2 and 4 is not drawn.
        for (int ix = 0; ix < size; ix++) {
            final int activeType = src.getActiveType(ix);
            final double lat = src.getLat(ix);
            final double lon = src.getLon(ix);

            // Types 0 and 3 extend the current segment, type 1 closes it, other types are skipped
            switch (activeType) {
                case 0:
                case 3:
                    builder.add(lat, lon);
                    break;

                // The closing point belongs to the segment it ends.
                case 1:
                    builder.add(lat, lon);
                    StdMapPath polyLine = builder.build();
                    if (polyLine != null) {
                        // Segments never carry their own start or finish markers.
                        polyLine.setStartMarker(0);
                        polyLine.setEndMarker(0);
                        list.add(polyLine);
                    } else {
                        Log.e(TAG, "addStdMapPathNoPauses failed to build polyline");
                    }
                    // A fresh builder starts the next segment, so no line joins it to the previous
                    // one.
                    builder = new StdMapPath.Builder();
                    break;
            }
        }

        // Points after the last type 1 form a final, still-open segment; getLastLocation is null
        // when nothing was added since the last split.
        if (builder.getLastLocation() != null) {
            StdMapPath activePolyline = builder.build();
            if (activePolyline != null) {
                activePolyline.setStartMarker(0);
                activePolyline.setEndMarker(0);
                list.add(activePolyline);
            } else {
                Log.e(TAG, "addStdMapPathNoPauses failed to build active polyline");
            }
        }

        // When no segment was produced, the unsplit path is added with its own start and finish
        // markers instead.
        if (list.isEmpty()) {
            addStdMapPath(polylineId, stdMapPath);
        } else {
            // Labels of 0 mean the segmented display gets no start or finish markers.
            addStdMapPathsNoPauses(polylineId, list, 0, 0);
        }
    }

    /**
     * Add a stdMapPath to the map.
     * Polylines are drawn with the color passed to the {@link StdMapPath.Builder}
     * <p>
     * Asynchronous op so how and when this polyline appears is undefined.
     *
     * @param polylineId The polylineId
     * @param stdMapPath The stdMapPathObject to be added
     */
    @UiThread
    public void addStdMapPath(@NonNull String polylineId, @NonNull StdMapPath stdMapPath) {
        // A one-element list puts the path under polylineId alone, with the markers the path
        // itself names; 0 means no marker.
        addStdMapPathsNoPauses(polylineId, Collections.singletonList(stdMapPath), stdMapPath.getStartMarker(), stdMapPath.getEndMarker());
    }

    // Lock protected fields
    private static class MustLock {
        // Path of the whole workout, drawn beneath a session when overlayWorkout is true
        private StdMapPath workoutPath;
        // Workout file that workoutPath was built from
        private String workoutPathFile;
        /**
         * A one-element array holding whether the last queried session is a swim. It is written in
         * doInBackground and read in onComplete, both under ML. When no period is found, it is
         * false.
         */
        private final boolean[] isSwim = new boolean[] {false};
    }

    /**
     * @param overlayWorkout if true overlay the active polyline over the activity
     */
    @WorkerThread
    public void addWorkout(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex, boolean showMarkers, boolean clearMap, boolean overlayWorkout, boolean showPaused) {
        Log.v(TAG, "addWorkout", stdWorkoutId);
        // The id comes from the workout id and session index, so each session gets its own path.
        String polylineId = StdMapUtils.getMapId(stdWorkoutId, sessionIndex);
        addWorkout(polylineId, sessionIndex, stdWorkoutId, showMarkers, clearMap, overlayWorkout, showPaused);
    }

    /**
     * @param overlayWorkout if true overlay the active polyline over the activity
     */
    public void addWorkout(@NonNull String polylineId, int sessionIndex, @NonNull StdWorkoutId stdWorkoutId, boolean showMarkers, boolean clearMap, boolean overlayWorkout, boolean showPaused) {
        Log.v(TAG, "addWorkout", polylineId, stdWorkoutId);
        File fitFolder = StdFileManager.get().getFitFolder();
        // Without a FIT folder nothing can be parsed, so failure is reported at once.
        if (fitFolder == null) {
            Log.e(TAG, "addWorkout FS error");
            onMapPathAdded(polylineId, false);
            return;
        }

        // Uses the first FIT file the query returns for this workout.
        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
        if (stdFitFile == null) {
            Log.e(TAG, "addWorkout no stdFitFile", stdWorkoutId);
            onMapPathAdded(polylineId, false);
            return;
        }

        final String workoutFitFilePath = stdFitFile.getFile().getPath();
        final String sessionFilePath;

        // -1 means the whole workout file; a missing session file also falls back to the whole
        // workout.
        if (sessionIndex == -1) {
            sessionFilePath = workoutFitFilePath;
        } else {
            File file = StdFileManager.get().getSessionFile(workoutFitFilePath, stdWorkoutId, sessionIndex);
            if (file != null) {
                sessionFilePath = file.getPath();
            } else {
                sessionFilePath = workoutFitFilePath;
            }
        }

        // Filled by the parser's onLocation calls and built only in onComplete.
        final StdMapPath.Builder builder = new StdMapPath.Builder();

        Log.v(TAG, ">> CruxFitParser parseAsync in addWorkout");
        // The anonymous subclass routes each parsed location into the session builder.
        CruxFitParser parser = new CruxFitParser(sessionFilePath) {
            @Override
            protected void onLocation(long msSinceJan1_1989, boolean android, double lat, double lon) {
                builder.add(msSinceJan1_1989, android, lat, lon);
            }
        };
        parser.parseAsync(new CruxFitParser.CruxFitParserCallback() {
            @Override
            public void doInBackground() {
                Log.v(TAG, "<< CruxFitParser doInBackground");
                // The lock is held through the whole second parse, so other addWorkout callbacks
                // wait on ML until it ends.
                synchronized (ML) {
                    if (overlayWorkout) {
                        // The full-workout path is built only while none is cached for this
                        // workout file.
                        if (ML.workoutPath == null || !workoutFitFilePath.equals(ML.workoutPathFile)) {
                            // The cache is keyed on the workout file, so sessions of the same
                            // workout reuse one overlay path.
                            Log.v(TAG, "addWorkout CruxFitParser doInBackground getting mWorkoutPath");

                            StdMapPath.Builder secondBuilder = new StdMapPath.Builder();
                            CruxFitParser secondParser = new CruxFitParser(workoutFitFilePath) {
                                @Override
                                protected void onLocation(long msSinceJan1_1989, boolean android, double lat, double lon) {
                                    secondBuilder.add(msSinceJan1_1989, android, lat, lon);
                                }
                            };
                            // Parses synchronously because this code already runs in the parser's
                            // background callback.
                            secondParser.parseSync();

                            // If build returns null, workoutPath stays null and the next overlay
                            // request parses the file again.
                            ML.workoutPath = secondBuilder.build();
                            ML.workoutPathFile = workoutFitFilePath;
                            if (ML.workoutPath != null) {
                                // The overlay is drawn without start or finish markers.
                                ML.workoutPath.setEndMarker(0);
                                ML.workoutPath.setStartMarker(0);
                            }
                        }
                    }
                    // Looked up on every call, even when no overlay is requested; the flag is only
                    // read when an overlay is drawn.
                    StdPeriodDao stdPeriodDao = StdPeriodDao.querySession(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), sessionIndex);
                    ML.isSwim[0] = stdPeriodDao != null && CruxWorkoutTypeUtilsV2.isSwim(stdPeriodDao.getCruxWorkoutType());
                }
            }

            @Override
            public void onComplete(boolean success) {
                Log.v(TAG, "<< CruxFitParser onComplete ", ToString.ok(success));
                // Built from whatever the session parse collected, whatever the success flag.
                final StdMapPath ret = builder.build();
                if (ret == null) {
                    Log.w(TAG, "addWorkout no stdMapPath", stdWorkoutId);
                    onMapPathAdded(polylineId, false);
                } else {
                    if (!showMarkers) {
                        // With markers off, the path's start and finish ids are cleared before it
                        // is stored.
                        ret.setStartMarker(0);
                        ret.setEndMarker(0);
                    }

                    if (clearMap) {
                        // Clearing happens before the overlay and session path are added, so only
                        // those two survive it.
                        removeAllStdMapPaths();
                    }

                    synchronized (ML) {
                        if (overlayWorkout && (ML.workoutPath != null)) {
                            // The overlay goes in under a fixed id, so each overlay replaces the
                            // previous one, and it is added before the session path.
                            addStdMapPath("MasterWorkoutPolyline", ML.workoutPath);

                            // The session path is recolored only when an overlay is shown: the
                            // swim leg color for swims, blue otherwise.
                            int id = ML.isSwim[0] ? R.color.multisport_swim_leg : R.color.wahoo_blue;
                            ret.setPolylineColor(ContextCompat.getColor(getContext(), id));
                        }
                    }

                    // With showPaused false the path is split at its pauses; otherwise it is drawn
                    // whole.
                    if (!showPaused) {
                        addStdMapPathNoPauses(polylineId, ret);
                    } else {
                        addStdMapPath(polylineId, ret);
                    }
                }
            }
        });
    }

    @WorkerThread
    public void addWorkoutLap(@NonNull String polylineId, @NonNull StdMapPath stdMapPath) {
        // Clears every path and marker first, so the lap is the only path left.
        removeAllStdMapPaths();
        {
            stdMapPath.setStartMarker(0);
            stdMapPath.setEndMarker(0);
            addStdMapPath(polylineId, stdMapPath);
        }
    }

    //
    //  StdRoute
    //

    @AnyThread
    public void addRoute(@NonNull KRouteId cloudRouteId, boolean showMarkers, boolean clearMap) {
        Log.v(TAG, "addRoute", cloudRouteId);
        String polylineId = StdMapUtils.getMapId(cloudRouteId);
        // Routes added by id are never rendered reversed.
        addRoute(polylineId, cloudRouteId, false, showMarkers, clearMap);
    }

    public void removeRoute(@NonNull KRouteId cloudRouteId) {
        Log.v(TAG, "removeRoute", cloudRouteId);
        // Uses the same id mapping as addRoute, so it also removes the route's markers and
        // segments.
        removeStdMapPath(StdMapUtils.getMapId(cloudRouteId));
    }

    /**
     * Swaps the locations of the route's start and finish markers.
     *
     * @return true if both markers were found and swapped
     */
    public boolean reverseStartEndMarkers(@NonNull KRouteId cloudRouteId) {
        String polylineId = StdMapUtils.getMapId(cloudRouteId);
        StdMapInterface map = getMapInterface();
        // Markers with these tags are created by createMarker here, so the cast to Marker holds
        // for them.
        Marker start = (Marker) map.findMarker(polylineId + "-0");
        Marker end = (Marker) map.findMarker(polylineId + "-1");
        if (start == null || end == null) {
            return false;
        }
        GeoLocation endLocation = end.getLocation();
        GeoLocation startLocation = start.getLocation();
        // Only the two locations are swapped; tags and icons stay, so the start icon now sits at
        // the old finish.
        start.setLocation(endLocation);
        end.setLocation(startLocation);
        // Markers are changed in place, so the map is asked to redraw them.
        map.refreshMarkers();
        return true;
    }

    @AnyThread
    void addRoute(@NonNull String polylineId, @NonNull KRouteId routeId, boolean renderReversed, boolean showMarkers, boolean clearMap) {
        Log.v(TAG, "addRoute mapId=" + polylineId, routeId);
        // One progress client per polyline id, registered before the task starts and deregistered
        // in onComplete on both branches.
        final String progressClientId = "addRoute-" + polylineId;
        registerProgressClient(progressClientId);

        new AsyncTaskV2<Void, Void, StdRoute>(TAG, "addRoute") {
            @Override
            public StdRoute onBackground(Void[] aVoid) {
                // A route id with no stored route makes the task return null.
                KCloudRoute cloudRoute = KRouteUtils.queryRouteId(routeId);
                if (cloudRoute == null) {
                    return null;
                }
                // renderReversed is passed to the builder, which produces the reversed route.
                StdRouteTaskResult task = StdRouteTask_BuildRouteFromCloudRouteDao.build(cloudRoute, renderReversed, null);
                return task.getRoute();
            }

            @Override
            public void onComplete(@Nullable StdRoute stdRoute, boolean success) {
                // Deregistered before the result is handled, so progress ends even when the route
                // is missing.
                deregisterProgressClient(progressClientId);

                if (stdRoute == null) {
                    Log.e(TAG, "addRoute no route");
                    // A failed reload removes any old path under this id rather than leaving stale
                    // data.
                    removeStdMapPath(polylineId);
                } else {
                    // Runs before the path conversion starts, as the onRouteDecoded contract
                    // requires.
                    onRouteDecoded(polylineId, stdRoute);

                    CruxRoute cruxRoute = stdRoute.getCruxRoute();
                    // The conversion registers its own progress client, so progress stays active
                    // until the path exists.
                    addCruxRoute(polylineId, cruxRoute, showMarkers, clearMap);
                }
            }
        }.start();
    }

    @UiThread
    void addCruxRoute(@NonNull String polylineId, @NonNull CruxRoute cruxRoute, boolean showMarkers, boolean clearMap) {
        Log.v(TAG, ">> StdMapUtils convertCruxRouteToStdMapPathASync in addCruxRoute");

        String progressClientId = "addCruxRoute-" + polylineId;
        registerProgressClient(progressClientId);

        // The conversion runs asynchronously; the callback handles both a null path and a built
        // one.
        StdMapUtils.convertCruxRouteToStdMapPathASync(cruxRoute, new StdMapUtils.StdMapPathCallback() {
            @Override
            public void onStdMapPath(@Nullable StdMapPath stdMapPath) {
                deregisterProgressClient(progressClientId);
                Log.ve(TAG, stdMapPath != null, "<< StdMapUtils onStdMapPath in addCruxRoute", stdMapPath);
                if (stdMapPath == null) {
                    // A failed conversion removes any earlier path under this id.
                    removeStdMapPath(polylineId);
                } else {
                    if (!showMarkers) {
                        stdMapPath.setStartMarker(0);
                        stdMapPath.setEndMarker(0);
                    }
                    if (clearMap) {
                        // Clearing happens only once the new path exists, so a failed conversion
                        // leaves other paths alone.
                        removeAllStdMapPaths();
                    }
                    addStdMapPath(polylineId, stdMapPath);
                }
            }

        });
    }

    //
    //  Markers
    //

    public void addMarker(@NonNull Context context, String markerId, double lat, double lon, int drawableId, String markerType) {
        // Uses the caller's context for the icon, not getContext().
        Marker marker = createMarker(context, markerId, drawableId, new GeoLocation(lat, lon), null, markerType);
        getMapInterface().addMarker(marker);
    }

    //
    //  Helper
    //

    void refreshNearbyRiders() {
        // Off means no action at all; existing rider markers are not removed.
        if (!mShowNearbyRiders) return;

        Log.v(TAG, "refreshNearbyRiders");
        // opt may return null, in which case no riders are drawn.
        StdLiveTrackNearbyRiderManager manager = StdLiveTrackNearbyRiderManager.opt();
        if (manager == null) return;

        Context context = getContext();

        for (CloudLiveTrackRider rider : manager.getNearbyRiders()) {
            // The tag uses the rider's string form, and the type lets copyMarkers exclude riders
            // by the "NearbyRider" prefix.
            Marker marker = createMarker(context,
                    "NearbyRider-" + rider,
                    R.drawable.ic_e_bike,
                    new GeoLocation(rider.getLatDeg(), rider.getLonDeg()),
                    rider.getDisplayName(),
                    "NearbyRider");
            getMapInterface().addMarker(marker);
        }
    }

    /**
     * Refreshes the live workout polyline and the current location marker.
     */
    void onPoll() {
        // Passes false so a remote live workout is not parsed again from its file on every poll.
        refreshLiveWorkout(false, "onPoll");
        refreshUserMarker();
    }

    /**
     * Order of checks: flag off removes the path; a local live workout is drawn from memory; a
     * remote ELEMNT workout is loaded from file only when addElemntWorkout is true; otherwise the
     * path is removed.
     */
    void refreshLiveWorkout(boolean addElemntWorkout, String why) {
        if (!mShowLiveWorkout) {
            removeStdMapPath(KEY_CURRENT_WORKOUT);
            return;
        }

        StdWorkoutLiveStateManager stateMgr = StdWorkoutLiveStateManager.get();
        StdSessionWorkout localLiveWorkout = StdSessionManager.get().getLiveWorkout();

        if (localLiveWorkout != null) {
            StdMapPath stdMapPath = localLiveWorkout.getStdMapPath();
            if (stdMapPath != null) {
                Log.v(TAG, "refreshLiveWorkout local", why);
                // The live workout is still running, so it gets no finish marker.
                stdMapPath.setEndMarker(0);
                // Stored under the fixed key, so each poll replaces the previous live path.
                addStdMapPath(KEY_CURRENT_WORKOUT, stdMapPath);
            } else {
                Log.w(TAG, "refreshLiveWorkout live workout has no stdMapPath", why);
                removeStdMapPath(KEY_CURRENT_WORKOUT);
            }
            return;
        }

        StdWorkoutId remoteLiveWorkout = stateMgr.getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);

        if (remoteLiveWorkout != null) {
            if (addElemntWorkout)  {
                Log.v(TAG, "refreshLiveWorkout elemnt", why);
                // Loads the whole workout (-1) with no markers, no clearing and no overlay, split
                // at pauses.
                addWorkout(KEY_CURRENT_WORKOUT, -1, remoteLiveWorkout, false, false, false, false);
            }
            // When not reloading, the remote workout's existing path is kept as it is.
            return;
        }

        removeStdMapPath(KEY_CURRENT_WORKOUT);
    }

    void refreshSelectedRoute() {
        if (!mShowSelectedRoute) {
            removeStdMapPath(KEY_SELECTED_ROUTE);
            return;
        }

        StdRouteManager maybeRouteMgr = StdRouteManager.opt();
        // A missing route manager is treated the same as no selected route.
        KRouteId routeId = maybeRouteMgr != null ? maybeRouteMgr.getSelectedRouteId() : null;

        if (routeId == null) {
            removeStdMapPath(KEY_SELECTED_ROUTE);
            return;
        }

        // A selected route type of 2 selects reversed rendering.
        boolean renderReversed = maybeRouteMgr.getSelectedRouteType() == 2;

        Log.v(TAG, "refreshSelectedRoute", routeId, "renderReversed=" + renderReversed);
        // Each refresh reloads the route from storage with markers shown, without clearing other
        // paths.
        addRoute(KEY_SELECTED_ROUTE, routeId, renderReversed, true, false);
    }

    private void refreshUserMarker() {
        // Hiding removes the marker from the map and drops the object, so the next show creates a
        // new one.
        if (!mShowCurrentLocationMarker) {
            if (mUserMarker != null) {
                getMapInterface().removeMarker(mUserMarker);
                mUserMarker = null;
            }
            return;
        }

        GeoLocation location = getLocation();

        // With no location the marker, if any, stays where it was.
        if (location == null) {
            return;
        }

        if (mUserMarker == null) {
            mUserMarker = new UserMarker(mContext, location);
        } else {
            mUserMarker.setLocation(location);
        }

        // Added on every refresh, even when the marker is already on the map, then
        // onObjectsUpdated is signalled.
        getMapInterface().addMarker(mUserMarker);
        onObjectsUpdated();
    }

    /**
     * Used for colors and marker icons.
     */
    protected abstract @NonNull Context getContext();

    /**
     * Source of the user marker's position; null leaves the marker unchanged.
     */
    protected abstract @Nullable GeoLocation getLocation();

    /**
     * The map that all paths and markers are mirrored onto.
     */
    protected abstract @NonNull StdMapInterface getMapInterface();

    /**
     * Reports failures: it is called with false when a workout file or folder is missing, a parsed
     * path is empty, or a path has fewer than two points.
     */
    @MainThread
    protected abstract void onMapPathAdded(@NonNull String pathId, boolean success);

    /**
     * Called from syncPathsNoPauses for each new non-segment path that is put onto the map.
     */
    @MainThread
    protected abstract void onStdMapPathAdded(@NonNull String pathId, @NonNull StdMapPath stdMapPath);

    /**
     * Invoked when an async operation starts; paired with {@link #deregisterProgressClient(String)}
     * when it finishes.
     */
    @UiThread
    protected abstract void registerProgressClient(@NonNull String progressClient);

    /**
     * Pairs with registerProgressClient using the same id string.
     */
    @UiThread
    protected abstract void deregisterProgressClient(@NonNull String progressClient);

    /**
     * Signalled after the user marker is added or moved.
     */
    @UiThread
    protected abstract void onObjectsUpdated();
    /**
     * Signalled when a sync added or removed at least one path on the map.
     */
    @UiThread
    protected abstract void onObjectsAddRemoved();

    /**
     * Invoked after route decoded <p>
     * Is always called before creation of a {@link StdMapPath}
     * @param routeId The id used to for route
     * @param route The route built by decoding
     */
    @UiThread
    protected abstract void onRouteDecoded(@NonNull String routeId, @NonNull StdRoute route);

    private void removeAllStdMapPaths() {
        // Emptying the registry first lets the sync remove every path from the map.
        mStdMapPaths.clear();
        syncPathsNoPauses(false);
        removeAllMarkers();
    }

    /**
     * Package-private, so only subclasses in this package can be created.
     */
    StdMapViewObjectManager(@NonNull Context context) {
        mContext = context;
    }

    /**
     * isSegment only controls whether onStdMapPathAdded fires for paths added in this pass.
     */
    private void syncPathsNoPauses(boolean isSegment) {
        boolean markersChanged = false;
        List<StdMapPath> newList = new ArrayList<>();

        StdMapInterface map = getMapInterface();
        // Snapshot of what is on the map, so changing the map during the loops does not affect the
        // comparison.
        List<StdMapPath> currentList = new ArrayList<>(map.getStdMapPaths());

        for (Map.Entry<String, StdMapPath> entry : mStdMapPaths.entrySet()) {
            String polylineId = entry.getKey();
            StdMapPath stdMapPath = entry.getValue();
            // contains uses equals, so a path is matched by equality rather than by registry key.
            if (!currentList.contains(stdMapPath)) {
                Log.v(TAG, "syncPathsNoPauses adding", stdMapPath);
                map.addStdMapPath(stdMapPath);
                markersChanged = true;
                // With isSegment true no callback fires for any path added in this pass, segment
                // or not.
                if (!isSegment)
                    onStdMapPathAdded(polylineId, stdMapPath);
            }
            newList.add(stdMapPath);
        }

        // Removes every map path not in the registry, including ones added to the map by other
        // code.
        for (StdMapPath stdMapPath : currentList) {
            if (!newList.contains(stdMapPath)) {
                Log.v(TAG, "syncPathsNoPauses removing", stdMapPath);
                map.removeStdMapPath(stdMapPath);
                markersChanged = true;
            }
        }

        if (markersChanged) {
            onObjectsAddRemoved();
        }
    }

    /**
     * @param location The location of the marker.
     * @return The new marker.
     */
    static Marker createMarker(@NonNull Context context, @NonNull String tag, int imageId, @NonNull GeoLocation location, @Nullable String title, String type) {
        // The image id is built from the drawable id, so markers with the same drawable share it;
        // drawable 42 gives "StdMapViewObjectManager.Marker42".
        return new Marker(context, tag, title, location, imageId, "StdMapViewObjectManager.Marker" + imageId, StdMapMarker.Anchor.CENTER, type);
    }

    /**
     * Only the location can change after construction, which lets reverseStartEndMarkers and the
     * user marker move markers in place.
     */
    private static class Marker implements StdMapMarker {
        private final Context mContext;
        private final String mTag;
        private final String mTitle;
        private GeoLocation mLocation;
        private final int mDrawableResId;
        private final String mImageId;
        private final Anchor mAnchor;
        private final String mType;

        public Marker(@NonNull Context context, @NonNull String tag, @Nullable String title, @NonNull GeoLocation location, int drawableResId, @NonNull String imageId, @NonNull Anchor anchor, @NonNull String type) {
            mContext = context;
            mTag = tag;
            mTitle = title;
            mLocation = location;
            mDrawableResId = drawableResId;
            mImageId = imageId;
            mAnchor = anchor;
            mType = type;
        }

        @Override
        public String getTag() {
            return mTag;
        }

        @Override
        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Override
        public GeoLocation getLocation() {
            return mLocation;
        }

        public void setLocation(GeoLocation geoLoc) {
            mLocation = geoLoc;
        }

        @Override
        public Drawable getIcon() {
            // Loads the drawable from resources on each call.
            return ContextCompat.getDrawable(mContext, mDrawableResId);
        }

        @NonNull
        @Override
        public String getImageId() {
            return mImageId;
        }

        @NonNull
        @Override
        public Anchor getAnchor() {
            return mAnchor;
        }

        @NonNull
        @Override
        public String getType() {
            return mType;
        }

        @Override
        public String toString() {
            return "Marker [mTag=" + mTag + ", mLocation=" + mLocation + "]";
        }
    }

    /**
     * The tag and image id are fixed, so every user marker has the same identity on the map.
     */
    private static class UserMarker extends Marker {
        public UserMarker(@NonNull Context context, @NonNull GeoLocation location) {
            super(context, KEY_USER_MARKER, null, location, R.drawable.blue_marker, "StdMapView.UserMarker.imageID", StdMapMarker.Anchor.CENTER, "UserMarker");
        }
    }
}
