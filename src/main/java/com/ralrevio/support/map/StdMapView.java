/*
 * Hosts a map inside a FrameLayout and connects it to the route, live-workout, transfer and
 * nearby-rider managers. It works either as an interactive view or, through the callback
 * constructor, as an off-screen snapshotter that produces bitmaps. Settings travel as a Bundle,
 * optionally inside an Intent, written by createBundle or populateIntent and read by configure,
 * which sets flags on the object manager and adds a workout or route. The object manager reports
 * changes through overridden hooks; these are merged into runnables posted on this view's Handler,
 * which then drive the camera manager. onStart registers the manager listeners and onStop
 * unregisters them, and runnables queued with runWhenReady run before the parent's onMapReady.
 */
package com.ralrevio.support.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Screen;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute.KRouteId;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.livetrack.StdLiveTrackNearbyRiderManager;
import com.ralrevio.support.location.StdLocationManager;
import com.ralrevio.support.managers.StdLifeCycleListener;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveSource;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager.StdWorkoutLiveState;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StdMapView extends FrameLayout implements StdLifeCycleListener {

    /**
     * Returns the bundle stored under the BUNDLE extra, or a new empty one when it is absent, so
     * configure never gets null. An empty bundle gives configure its defaults: every flag false
     * except showPaused, and sessionIndex -1.
     */
    public static Bundle createBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra(CfgKey.BUNDLE);
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * Writes each flag under its CfgKey, the same keys configure reads. The workout id and route
     * id are written only when they are non-null.
     */
    public static Bundle createBundle(boolean showSelectedRoute, boolean showLiveWorkout, boolean showUser,
                                      boolean showGoToButton, boolean setGesturesEnabled, boolean showMarkers,
                                      @Nullable StdWorkoutId stdWorkoutId, int sessionIndex,
                                      @Nullable KRouteId cruxRouteId, boolean overlayWorkout,
                                      boolean showPaused, boolean showNearbyRiders) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CfgKey.SHOW_SELECTED_ROUTE, showSelectedRoute);
        bundle.putBoolean(CfgKey.SHOW_LIVE_WORKOUT, showLiveWorkout);
        bundle.putBoolean(CfgKey.SHOW_GOTO_BUTTON, showGoToButton);
        bundle.putBoolean(CfgKey.SHOW_USER, showUser);
        bundle.putBoolean(CfgKey.SET_GESTURES_ENABLED, setGesturesEnabled);
        bundle.putBoolean(CfgKey.SHOW_MARKERS, showMarkers);
        bundle.putBoolean(CfgKey.OVERLAY_WORKOUT, overlayWorkout);
        bundle.putBoolean(CfgKey.SHOW_PAUSED, showPaused);
        bundle.putBoolean(CfgKey.SHOW_NEARBY_RIDERS, showNearbyRiders);

        // The session index is stored only together with a workout id. Without a workout id,
        // configure reads the default -1.
        if (stdWorkoutId != null) {
            stdWorkoutId.populateBundle(bundle, CfgKey.STD_WORKOUT_ID);
            bundle.putInt(CfgKey.SESSION_INDEX, sessionIndex);
        }

        if (cruxRouteId != null) {
            KRouteIdUtils.populateBundle(cruxRouteId, bundle, CfgKey.CRUX_ROUTE_ID);
        }

        return bundle;
    }

    public static void populateIntent(@NonNull Intent intent, boolean showSelectedRoute,
                                      boolean showLiveWorkout, boolean showUser,
                                      boolean showGoToButton, boolean setGesturesEnabled,
                                      boolean showMarkers, @Nullable StdWorkoutId stdWorkoutId,
                                      int sessionIndex, @Nullable KRouteId cruxRouteId,
                                      boolean overlayWorkout, boolean showPaused,
                                      boolean showNearbyRiders) {
        // Builds the bundle and nests it under the BUNDLE key, which is the key
        // createBundle(Intent) reads back.
        Bundle bundle = createBundle(showSelectedRoute, showLiveWorkout, showUser, showGoToButton, setGesturesEnabled, showMarkers, stdWorkoutId, sessionIndex, cruxRouteId, overlayWorkout, showPaused, showNearbyRiders);
        intent.putExtra(CfgKey.BUNDLE, bundle);
    }

    /**
     * Keys shared by the bundle writer and configure. Changing a string here stops configure from
     * reading bundles written with the old string.
     */
    private interface CfgKey {
        String BUNDLE = "bundle";
        String SHOW_SELECTED_ROUTE = "showSelectedRoute";
        String SHOW_LIVE_WORKOUT = "showLiveWorkout";
        String SHOW_GOTO_BUTTON = "showGoToButton";
        String SHOW_USER = "setShowUser";
        String SET_GESTURES_ENABLED = "setGesturesEnabled";
        String SHOW_MARKERS = "showMarkers";

        String STD_WORKOUT_ID = "stdWorkoutId";
        String SESSION_INDEX = "sessionIndex";
        String CRUX_ROUTE_ID = "cruxRouteId";
        String OVERLAY_WORKOUT = "overlayWorkout";
        String SHOW_PAUSED = "showPaused";
        String SHOW_NEARBY_RIDERS = "showNearbyRiders";
    }

    //
    // BITMAP FACTORY MODE
    //

    public interface StdMapViewBitmapCallback {
        /**
         * Receives only non-null snapshots; buildBitmapNow drops a null result before this is
         * called.
         */
        void onBitmap(@NonNull Bitmap bitmap);
    }

    public interface StdMapViewPathAddedCallback {
        /**
         * Called from the object manager's onMapPathAdded hook with its id and hasValidPath flag,
         * and only while a path callback is set.
         */
        void onWorkoutAdded(@Nullable String routeId, boolean hasStdSessions);
    }

    /**
     * Receives map events from this view. Only onMapReady must be implemented; the other hooks do
     * nothing by default.
     */
    public abstract static class StdMapViewParent {
        public void onMapClick(@NonNull GeoLocation geoLocation) {
        }

        public abstract void onMapReady(@NonNull StdMapView stdMapView);

        public void onPolylineAdded(@NonNull String id, @NonNull StdMapPath stdMapPath) {
        }

        public void onRouteDecoded(@NonNull String id, @NonNull StdRoute stdRoute) {
        }
    }

    /**
     * Used only to check the order of lifecycle calls and to log when they come out of order.
     */
    private enum LifeCycleState {DESTROYED, CREATED, STARTED, RESUMED}

    /**
     * Default parent used until init is called, so mStdMapViewParent is never null and early
     * events are ignored.
     */
    private static final StdMapViewParent STUB = new StdMapViewParent() {
        @Override
        public void onMapReady(@NonNull StdMapView stdMapView) {

        }
    };
    /**
     * Holds the interactive map in the view constructors and the snapshotter in the bitmap
     * constructor.
     */
    @NonNull
    private final StdMapInterface mMapInterface;
    private boolean mAnimate;

    /**
     * Null in the bitmap constructor, so every use checks it for null first.
     */
    @Nullable
    private final ProgressBar mProgressView;
    @Nullable
    private final FloatingActionButton mGoToMyLocationButton;

    /**
     * Names of the clients that are currently loading. The spinner is shown while this set is
     * non-empty. A name added twice is stored once, so a single deregister clears it.
     */
    private final Set<String> mProgressClients = new HashSet<>();

    /**
     * Run in the order they were added when the map reports ready, before the ready flag is set.
     */
    private final List<Runnable> mRunWhenReady = new ArrayList<>();

    /**
     * Posts the merged camera updates and the delayed bitmap build.
     */
    private final Handler mHandler = new Handler("StdMapView");

    /**
     * Kept as one instance so removeCallbacks can cancel a pending post before a new one is
     * queued.
     */
    private final Runnable mObjectsAddRemovedRunnable = new Runnable() {
        @Override
        public void run() {
            mCameraManager.onObjectsAddRemoved();
        }
    };

    private final Runnable mObjectsUpdatedRunnable = new Runnable() {
        @Override
        public void run() {
            mCameraManager.onObjectsUpdated();
        }
    };

    private LifeCycleState mLifeCycleState = LifeCycleState.DESTROYED;
    @NonNull
    private StdMapViewParent mStdMapViewParent = STUB;
    /**
     * Gets its location, map interface and object manager from this view, so the camera and the
     * objects share one source.
     */
    @NonNull
    private final StdMapViewCameraManager mCameraManager = new StdMapViewCameraManager() {
        @Override
        @Nullable
        protected GeoLocation getLocation() {
            return StdMapView.this.getLocation();
        }

        @Override
        protected @NonNull
        StdMapInterface getMapInterface() {
            return mMapInterface;
        }

        @Override
        protected @NonNull
        StdMapViewObjectManager getObjectManager() {
            return StdMapView.this.getObjectManager();
        }
    };

    /**
     * Not final because setLogTag replaces it. The listeners read it when they log, so a new tag
     * applies to them as well.
     */
    private String TAG = "StdMapView";

    /**
     * This field initializer runs after the FrameLayout constructor, so getContext already returns
     * the context passed in.
     */
    @NonNull
    private final StdMapViewObjectManager mObjectManager = new StdMapViewObjectManager(getContextNonNull()) {

        @Override
        protected void deregisterProgressClient(@NonNull String progressClient) {
            StdMapView.this.deregisterProgressClient(progressClient);
        }

        @Override
        protected @NonNull
        Context getContext() {
            return StdMapView.this.getContextNonNull();
        }

        @Override
        protected @Nullable
        GeoLocation getLocation() {
            return StdMapView.this.getLocation();
        }

        @Override
        protected @Nullable
        StdMapInterface getMapInterface() {
            return mMapInterface;
        }

        @Override
        protected void onObjectsAddRemoved() {
            Log.v(TAG, "<< StdMapViewObjectManager onObjectsAddRemoved");
            // Posted rather than run directly, so several add or remove events in a row lead to
            // one camera update.
            postObjectsAddRemoved();
        }

        @Override
        protected void onObjectsUpdated() {
            postObjectsUpdated();
        }

        @Override
        protected void onStdMapPathAdded(@NonNull String id, @NonNull StdMapPath stdMapPath) {
            mStdMapViewParent.onPolylineAdded(id, stdMapPath);
        }

        @Override
        protected void onRouteDecoded(@NonNull String id, @NonNull StdRoute stdRoute) {
            mStdMapViewParent.onRouteDecoded(id, stdRoute);
        }

        @Override
        protected void onMapPathAdded(@NonNull String id, boolean hasValidPath) {
            // The path callback is optional and may be null.
            if (mStdMapViewPathAddedCallback != null) {
                mStdMapViewPathAddedCallback.onWorkoutAdded(id, hasValidPath);
            }
        }

        @Override
        protected void registerProgressClient(@NonNull String progressClient) {
            StdMapView.this.registerProgressClient(progressClient);
        }
    };
    /**
     * Rebuilds the selected-route overlay whenever the route manager reports a new selection.
     */
    private final StdRouteManager.Listener mStdRouteManagerListener = new StdRouteManager.Listener() {

        @Override
        protected void onSelectedRouteChanged() {
            Log.v(TAG, "<< StdRouteManager onSelectedRouteChanged");
            mObjectManager.refreshSelectedRoute();
        }
    };
    /**
     * Both a state change and the end of a live workout refresh the live workout with the same
     * false flag. The transfer listener passes true instead.
     */
    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {
        @Override
        protected void onLiveWorkoutStateChanged(@NonNull StdWorkoutId stdWorkoutId,
                                                 @NonNull StdWorkoutLiveState liveState,
                                                 @NonNull StdWorkoutLiveSource liveSource) {
            Log.v(TAG, "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", stdWorkoutId);
            mObjectManager.refreshLiveWorkout(false, "onLiveWorkoutStateChanged");
        }

        @Override
        protected void onNotLive(@NonNull StdWorkoutId stdWorkoutId) {
            Log.v(TAG, "<< StdWorkoutLiveStateManager onNotLive", stdWorkoutId);
            mObjectManager.refreshLiveWorkout(false, "onNotLive");
        }
    };
    /**
     * Refreshes the nearby-rider markers on every change the manager reports.
     */
    final StdLiveTrackNearbyRiderManager.Listener mStdLiveTrackNearbyRiderManagerListener = new StdLiveTrackNearbyRiderManager.Listener() {
        @Override
        protected void onNearbyRidersChanged() {
            Log.v(TAG, "<< StdLiveTrackNearbyRiderManager onNearbyRidersChanged");
            mObjectManager.refreshNearbyRiders();
        }
    };

    //
    // BITMAP FACTORY MODE
    //

    private boolean mIsOwnedByActivity = true;
    /**
     * A non-null value means bitmap factory mode. onPoll, onMapCameraMoveComplete and
     * checkBuildBitmapSoon all branch on it.
     */
    @Nullable
    private StdMapViewBitmapCallback mStdMapViewBitmapCallback;
    @Nullable
    private StdMapViewPathAddedCallback mStdMapViewPathAddedCallback;

    /**
     * A single instance, so checkBuildBitmapSoon can cancel an earlier post of the same runnable.
     */
    private final Runnable mBuildBitmapRunnable = this::buildBitmapNow;

    private final StdWorkoutTransferStateManager.Listener mStdWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {
        @Override
        protected void onTransferPartComplete(@NonNull StdWorkoutId stdWorkoutId,
                                              boolean isComplete, @NonNull String url,
                                              int numSessions) {
            Log.v(TAG, "<< StdWorkoutTransferStateManager onTransferPartComplete", stdWorkoutId, "isComplete=" + isComplete);

            // Refreshes the live workout with true here, unlike the live-state listener, which
            // passes false.
            mObjectManager.refreshLiveWorkout(true, "onTransferPartComplete");

            // A new bitmap is scheduled when live workouts are shown or when the transferred
            // workout is not the live one. For example, with live workouts hidden and the
            // transferred id equal to the live id, no bitmap is built.
            if (mObjectManager.getShowLiveWorkouts() || !stdWorkoutId.equals(StdWorkoutLiveStateManager.get().getLiveStdWorkoutId())) {
                checkBuildBitmapSoon();
            }
        }
    };

    /**
     * Counts onPoll calls; in bitmap mode only every tenth call is passed on.
     */
    private int mPollCount = 0;
    @NonNull
    private final StdMapEventHandler mStdMapEventHandler = new StdMapEventHandler() {
        @Override
        public void onMapReady() {
            // The ready flag is set after the queued runnables run, so init() called from one of
            // them leaves the parent notification to this handler and it happens only once.
            for (Runnable runnable : mRunWhenReady) {
                runnable.run();
            }
            mIsMapReady = true;
            Log.v(TAG, "onMapReady");
            mStdMapViewParent.onMapReady(StdMapView.this);
        }

        @Override
        public void onLocationClicked(@NonNull GeoLocation location) {
            StdMapView.this.onMapClick(location);
        }

        @Override
        public boolean onMove(float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onMarkerClicked(@NonNull StdMapMarker marker) {
            mObjectManager.onMarkerClicked(marker);
        }

        @Override
        public void onIdle() {
            onMapCameraMoveComplete();
        }

        @Override
        public void onMoveBegan() {
            mCameraManager.onMapScroll();
        }

        @Override
        public void onMoveEnd() {
            onMapCameraMoveComplete();
        }
    };
    /**
     * Set by the ready event, or set at once by the bitmap constructor. init reads it to decide
     * whether to call the parent immediately.
     */
    private boolean mIsMapReady;

    public StdMapView(@NonNull Context context) {
        this(context, null, 0);
    }

    public StdMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The view starts INVISIBLE and stays so until the first idle or move end. Children are added
     * map first, then spinner, then button, so the later ones draw above the map.
     */
    public StdMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
        mIsMapReady = false;
        // The theme follows the system dark-mode setting when the view is built;
        // setShowSatelliteView checks it again on each call.
        StdMapTheme theme = StdCfgManager.get().isSystemInDarkMode() ? StdMapTheme.DARK : StdMapTheme.LIGHT;
        StdMapStyle style = StdMapStyle.STANDARD;
        mMapInterface = StdMapboxInterface.Companion.create(context, theme, style, mStdMapEventHandler);
        addView(mMapInterface.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mProgressView.setLayoutParams(layoutParams);
        addView(mProgressView);
        mProgressView.setVisibility(GONE);
        mGoToMyLocationButton = new FloatingActionButton(context);
        final LayoutParams fabLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The margins keep the button 24dp from the end edge and 50dp from the bottom;
        // setGoToButtonMargins can change them later.
        fabLayoutParams.setMargins(
                /*left*/0,
                /*top*/0,
                /*right*/Screen.dpToPx(context, 24),
                /*bottom*/Screen.dpToPx(context, 50));
        fabLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;

        mGoToMyLocationButton.setLayoutParams(fabLayoutParams);
        mGoToMyLocationButton.setImageResource(R.drawable.ic_location_searching_white_48px);
        mGoToMyLocationButton.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.gray1)));
        mGoToMyLocationButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        addView(mGoToMyLocationButton);

        mGoToMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StdMapView.this.onGoToClicked();
            }
        });
        // Starts hidden; configure or showGoToButton shows it.
        mGoToMyLocationButton.hide();
    }

    /**
     * The tag is set before init, so the log line from setIsOwnedByActivity already uses the new
     * tag.
     */
    public StdMapView(@NonNull Context context, boolean isOwnedByActivity,
                      @NonNull String logTag, @NonNull StdMapViewParent stdMapViewParent) {
        this(context);
        setLogTag(logTag);
        init(isOwnedByActivity, stdMapViewParent);
    }

    /**
     * Creates no spinner and no button, uses the snapshotter, and marks the map ready at once, so
     * a later init calls the parent's onMapReady immediately. It does not go through the main
     * constructor, so visibility is not set to INVISIBLE.
     */
    public StdMapView(@NonNull Context context,
                      @NonNull StdMapViewBitmapCallback stdMapViewBitmapCallback) {
        super(context);
        mStdMapViewBitmapCallback = stdMapViewBitmapCallback;
        mProgressView = null;
        mGoToMyLocationButton = null;
        StdMapTheme theme = StdCfgManager.get().isSystemInDarkMode() ? StdMapTheme.DARK : StdMapTheme.LIGHT;
        StdMapStyle style = StdMapStyle.STANDARD;
        mMapInterface = new StdMapboxSnapshotter(theme, style, mStdMapEventHandler);
        mIsMapReady = true;
    }

    /**
     * Reads each key with its default, applies the display flags, and then adds the workout or
     * route the bundle names.
     */
    public void configure(@NonNull Bundle bundle) {
        boolean showUser = bundle.getBoolean(CfgKey.SHOW_USER, false);
        boolean showSelectedRoute = bundle.getBoolean(CfgKey.SHOW_SELECTED_ROUTE, false);
        boolean showLiveWorkout = bundle.getBoolean(CfgKey.SHOW_LIVE_WORKOUT, false);
        boolean showGoToButton = bundle.getBoolean(CfgKey.SHOW_GOTO_BUTTON, false);
        boolean setGesturesEnabled = bundle.getBoolean(CfgKey.SET_GESTURES_ENABLED, false);
        boolean showMarkers = bundle.getBoolean(CfgKey.SHOW_MARKERS, false);

        StdWorkoutId stdWorkoutId = StdWorkoutId.fromBundle(bundle, CfgKey.STD_WORKOUT_ID);
        int sessionIndex = bundle.getInt(CfgKey.SESSION_INDEX, -1);
        KRouteId cruxRouteId = KRouteIdUtils.fromBundle(bundle, CfgKey.CRUX_ROUTE_ID);
        boolean overlayWorkout = bundle.getBoolean(CfgKey.OVERLAY_WORKOUT, false);
        boolean showPaused = bundle.getBoolean(CfgKey.SHOW_PAUSED, true);
        boolean showNearbyRiders = bundle.getBoolean(CfgKey.SHOW_NEARBY_RIDERS, false);


        // Nearby riders stay on only in debug builds; in any other build the flag is forced to
        // false.
        if (showNearbyRiders) {
            if (!AppEnv.isDebug(getContextNonNull())) {
                showNearbyRiders = false;
            } else {
                Log.w(TAG, "configure showNearbyRiders is currently debug-only");
            }
        }

        Log.d(TAG, "configure showUser", showUser);
        Log.d(TAG, "configure showSelectedRoute", showSelectedRoute);
        Log.d(TAG, "configure showLiveWorkout", showLiveWorkout);
        Log.d(TAG, "configure showGoToButton", showGoToButton);
        Log.d(TAG, "configure setGesturesEnabled", setGesturesEnabled);
        Log.d(TAG, "configure showMarkers", showMarkers);
        Log.d(TAG, "configure stdWorkoutId", stdWorkoutId);
        Log.d(TAG, "configure sessionIndex", sessionIndex);
        Log.d(TAG, "configure cruxRouteId", cruxRouteId);
        Log.d(TAG, "configure overlayWorkout", overlayWorkout);
        Log.d(TAG, "configure showPaused", showPaused);
        Log.d(TAG, "configure showNearbyRiders", showNearbyRiders);

        // The flags are set before the workout or route is added, so the object manager already
        // has them when the additions run.
        setShowUser(showUser);
        mObjectManager.setShowSelectedRoute(showSelectedRoute);
        mObjectManager.setShowLiveWorkout(showLiveWorkout);
        mObjectManager.setShowNearbyRiders(showNearbyRiders);
        showGoToButton(showGoToButton);
        setAllGesturesEnabled(setGesturesEnabled);

        if (stdWorkoutId != null) {
            // sessionIndex is -1 when the bundle had no session index.
            mObjectManager.addWorkout(stdWorkoutId, sessionIndex, showMarkers, true, overlayWorkout, false);
        }
        if (cruxRouteId != null) {
            // Uses the same showMarkers flag as the workout.
            mObjectManager.addRoute(cruxRouteId, showMarkers, true);
        }
    }

    public void configure(@NonNull Intent intent) {
        configure(createBundle(intent));
    }

    @NonNull
    public StdMapViewCameraManager getCameraManager() {
        return mCameraManager;
    }

    @NonNull
    public StdMapViewObjectManager getObjectManager() {
        return mObjectManager;
    }

    /**
     * Replaces the parent for all later callbacks. If the map is already ready, the parent is
     * notified here, because the ready event has already passed.
     */
    public void init(boolean isOwnedByActivity, @NonNull StdMapViewParent parent) {
        mStdMapViewParent = parent;
        setIsOwnedByActivity(isOwnedByActivity);
        if (mIsMapReady) {
            mStdMapViewParent.onMapReady(this);
        }
    }

    public boolean isBitmapFactoryMode() {
        return mStdMapViewBitmapCallback != null;
    }

    /**
     * Only stores the callback; the map interface chosen by the constructor stays the same.
     */
    public void setBitmapFactoryMode(@NonNull StdMapViewBitmapCallback stdMapViewBitmapCallback) {
        mStdMapViewBitmapCallback = stdMapViewBitmapCallback;
    }

    //
    // STD LIFECYCLE
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        // Only DESTROYED moves to CREATED; any other state is logged and left unchanged.
        switch (mLifeCycleState) {
            case DESTROYED:
                mLifeCycleState = LifeCycleState.CREATED;
                break;
            case CREATED:
            case STARTED:
            case RESUMED:
                Log.e(TAG, "onCreate unexpected state", mLifeCycleState);
        }
        // Hides the logo, attribution and scale bar every time onCreate runs.
        mMapInterface.setLogoEnabled(false);
        mMapInterface.setAttributionEnabled(false);
        mMapInterface.setScaleBarEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Ownership decides which teardown runs: this one acts only when an activity owns the
        // view, and onDestroyView acts only when it does not.
        if (mIsOwnedByActivity) {
            Log.v(TAG, "onDestroy");
            onDestroyMe();
            Log.v(TAG, "onDestroy done");
        }
    }

    @Override
    public void onDestroyView() {
        if (!mIsOwnedByActivity) {
            Log.v(TAG, "onDestroyView");
            onDestroyMe();
            Log.v(TAG, "onDestroyView done");
        }
    }

    //
    // LISTENERS
    //

    public void onGoToClicked() {
        // The camera manager decides where to go using the marker flag and the number of paths on
        // the map.
        boolean isShowCurrentLocationMarker = mObjectManager.isShowCurrentLocationMarker();
        int stdMapPathCount = mObjectManager.getStdMapPathCount();
        mCameraManager.onGoToClicked(isShowCurrentLocationMarker, stdMapPathCount);
    }

    @Override
    public void onLowMemory() {
        Log.v(TAG, "onLowMemory");
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");

        switch (mLifeCycleState) {
            case DESTROYED:
            case CREATED:
            case STARTED:
                Log.e(TAG, "onPause unexpected state", mLifeCycleState);
                break;
            case RESUMED:
                mLifeCycleState = LifeCycleState.STARTED;
                break;
        }
    }

    public void onPoll() {
        mPollCount++;
        // Outside bitmap mode every poll is passed on. In bitmap mode only polls whose count is
        // divisible by 10 are: polls 1 to 9 are skipped, poll 10 is passed on, then 20, and so on.
        if (mStdMapViewBitmapCallback == null || mPollCount % 10 == 0) {
            mObjectManager.onPoll();
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        // The cases fall through: from DESTROYED both warnings are logged, and the state still
        // ends as RESUMED.
        switch (mLifeCycleState) {
            case DESTROYED:
                Log.w(TAG, "onResume forgot to call onCreate()");
            case CREATED:
                Log.w(TAG, "onResume forgot to call onStart()");
            case STARTED:
                mLifeCycleState = LifeCycleState.RESUMED;
                break;
            case RESUMED:
                Log.e(TAG, "onCreate unexpected state", mLifeCycleState);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart");
        // DESTROYED falls through to CREATED, so a missing onCreate is logged and the state still
        // becomes STARTED.
        switch (mLifeCycleState) {
            case DESTROYED:
                Log.w(TAG, "onStart forgot to call onCreate()");
            case CREATED:
                mLifeCycleState = LifeCycleState.STARTED;
                break;
            case STARTED:
            case RESUMED:
                Log.e(TAG, "onCreate unexpected state", mLifeCycleState);
        }

        Context context = getContextNonNull();

        // The listeners are started whatever the state was; onStop stops all four.
        mStdRouteManagerListener.start(context);

        mStdWorkoutLiveStateManagerListener.start(context);
        mStdWorkoutTransferStateManagerListener.start(context);
        mStdLiveTrackNearbyRiderManagerListener.start(context);
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        // RESUMED falls through to STARTED, so a missing onPause is logged and the state still
        // returns to CREATED.
        switch (mLifeCycleState) {
            case DESTROYED:
            case CREATED:
                Log.e(TAG, "onPause unexpected state", mLifeCycleState);
                break;
            case RESUMED:
                Log.e(TAG, "onStop forgot to call onPause");
            case STARTED:
                mLifeCycleState = LifeCycleState.CREATED;
                break;
        }
        // The listeners are stopped whatever the state was, matching onStart.
        mStdRouteManagerListener.stop();
        mStdWorkoutLiveStateManagerListener.stop();
        mStdWorkoutTransferStateManagerListener.stop();
        mStdLiveTrackNearbyRiderManagerListener.stop();
    }

    /**
     * Queued runnables run only in the map-ready handler, in the order they were added.
     */
    public void runWhenReady(@NonNull Runnable runnable) {
        mRunWhenReady.add(runnable);
    }

    /**
     * If set, map gestures (zoom, scroll etc) are turned on or off
     *
     * @param enabled if the gestures should be enabled
     */
    public void setAllGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setAllGesturesEnabled", enabled);
        // Each setter logs and passes the flag to the map interface; scroll maps to the
        // interface's move gestures.
        setRotateGesturesEnabled(enabled);
        setTiltGesturesEnabled(enabled);
        setZoomGesturesEnabled(enabled);
        setScrollGesturesEnabled(enabled);
    }

    public void setFollowCurrentLocation(boolean isFollowCurrentLocation) {
        // Goes through the camera manager's setter, whereas setShowUser writes the same flag field
        // directly.
        mCameraManager.setFollowCurrentLocation(isFollowCurrentLocation);
    }

    /**
     * Sets if the view is managed by an activity or is reused:
     * - if managed by an activity the life cycle will be managed
     * - if managed by a parent object, the owning class must manage the life cycle
     *
     * @param isOwnedByActivity TRUE means this object is owned by an activity
     */
    public void setIsOwnedByActivity(boolean isOwnedByActivity) {
        Log.v(TAG, "setIsOwnedByActivity", isOwnedByActivity);
        mIsOwnedByActivity = isOwnedByActivity;
    }

    @NonNull
    public StdMapView setLogTag(@NonNull String logTag) {
        // Adds the given tag as a suffix and returns this view, so calls can be chained.
        TAG = "StdMapView-" + logTag;
        return this;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setRotateGesturesEnabled", enabled);
        mMapInterface.setRotateGesturesEnabled(enabled);
    }

    public void setPathAddedCallback(@Nullable StdMapViewPathAddedCallback stdMapViewPathAddedCallback) {
        mStdMapViewPathAddedCallback = stdMapViewPathAddedCallback;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setScrollGesturesEnabled", enabled);
        mMapInterface.setMoveGesturesEnabled(enabled);
    }

    public void setShowUser(boolean showUser) {
        Log.v(TAG, "setShowUser", showUser);
        // Showing the user turns on following and the location marker together; the posted update
        // lets the camera react to the new marker.
        mCameraManager.mIsFollowCurrentLocation = showUser;
        mObjectManager.setShowCurrentLocationMarker(showUser);
        postObjectsAddRemoved();
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setTiltGesturesEnabled", enabled);
        mMapInterface.setTiltGesturesEnabled(enabled);
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setZoomGesturesEnabled", enabled);
        mMapInterface.setZoomGesturesEnabled(enabled);
    }

    /**
     * Display the {@link StdMapView}'s "Go To" button
     *
     * @param show true if the button is to be shown, false if the button is to be hidden
     */
    public void showGoToButton(boolean show) {
        Log.v(TAG, "showGoToButton", show);
        // In bitmap mode there is no button, so the call returns after logging.
        if (mGoToMyLocationButton == null) {
            Log.d(TAG, "showGoToButton button does not exist");
            return;
        }

        if (show) {
            mGoToMyLocationButton.show();
        } else {
            mGoToMyLocationButton.hide();
        }
    }

    public Insets getMapInsets() {
        return mCameraManager.getMapInsets();
    }

    public void setMapInsets(@NonNull Insets mapInsets) {
        mCameraManager.setMapInsets(mapInsets);
    }

    public void setGoToButtonMargins(int left, int top, int right, int bottom) {
        if (mGoToMyLocationButton == null) {
            Log.d(TAG, "setGoToButtonMargins button does not exist");
            return;
        }
        // Reuses the existing layout params, or creates new ones if there are none. The gravity is
        // set again because new params would not carry the bottom-end placement.
        LayoutParams fabLayoutParams =
                (LayoutParams) mGoToMyLocationButton.getLayoutParams();
        if (fabLayoutParams == null) {
            fabLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        }
        fabLayoutParams.setMargins(
                /*left*/left,
                /*top*/top,
                /*right*/right,
                /*bottom*/bottom);
        fabLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;

        mGoToMyLocationButton.setLayoutParams(fabLayoutParams);
    }

    public void setShowSatelliteView(boolean showSatellite) {
        // Rechecks dark mode on each call, so the theme follows the current system setting while
        // only the style changes.
        StdMapTheme theme = StdCfgManager.get().isSystemInDarkMode() ? StdMapTheme.DARK : StdMapTheme.LIGHT;
        StdMapStyle style = showSatellite ? StdMapStyle.SATELLITE : StdMapStyle.STANDARD;
        mMapInterface.setMapThemeStyle(theme, style);
    }

    //
    // OVERRIDES
    //

    @NonNull
    @Override
    public String toString() {
        return "StdMapView []";
    }

    //
    // PRIVATE
    //

    protected void onMapClick(GeoLocation geoLocation) {
        mStdMapViewParent.onMapClick(geoLocation);
    }

    /**
     * Takes a snapshot at the view's current width and height. The result arrives in the callback;
     * a null bitmap is logged and dropped. Anything thrown while starting the snapshot is logged
     * and reported to analytics.
     */
    private void buildBitmapNow() {
        Context context = getContext();
        // Returns early without a context, because the snapshot call needs one.
        if (context == null) {
            Log.e(TAG, "buildBitmapNow no context");
            return;
        }
        try {
            Log.v(TAG, ">> MapBoxMap snapshot in buildBitmapNow");
            mMapInterface.takeSnapshot(context, getWidth(), getHeight(), new StdMapSnapshotCallback() {
                @Override
                public void onSnapshotReady(@Nullable Bitmap bitmap) {
                    Log.v(TAG, "<< MapBoxMap onSnapshotReady in buildBitmapNow");
                    if (bitmap == null) {
                        Log.e(TAG, "buildBitmapNow snapshot returned no bitmap");
                        return;
                    }
                    if (mStdMapViewBitmapCallback != null) {
                        mStdMapViewBitmapCallback.onBitmap(bitmap);
                    }
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "buildBitmapNow Throwable", t);
            t.printStackTrace();
            StdAnalyticsManager.trackError(t, null);
        }
    }

    /**
     * Debounces the build: each call cancels the pending build and schedules a new one 1000 ms
     * later. Calls at 0, 400 and 900 ms lead to one build at about 1900 ms. Outside bitmap mode
     * nothing happens.
     */
    private void checkBuildBitmapSoon() {
        if (mStdMapViewBitmapCallback == null) {
            return;
        }

        mHandler.removeCallbacks(mBuildBitmapRunnable);
        mHandler.postDelayed(mBuildBitmapRunnable, 1000);
    }

    /**
     * The spinner is hidden only when the last client is gone. With clients "a" and "b"
     * registered, removing "a" keeps it visible.
     */
    private void deregisterProgressClient(@NonNull String progressClient) {
        mProgressClients.remove(progressClient);
        if (mProgressView != null)
            mProgressView.setVisibility(mProgressClients.isEmpty() ? GONE : VISIBLE);
    }

    private @NonNull
    Context getContextNonNull() {
        return getContext();
    }

    /**
     * Prefers the live workout's current location. Without a live workout, or when it has no
     * location, it uses the last known device location with altitude, and returns null when
     * neither exists.
     */
    @Nullable
    private GeoLocation getLocation() {
        StdWorkoutLiveStateManager workoutLiveStateManager = StdWorkoutLiveStateManager.get();

        StdWorkoutId stdWorkoutId = workoutLiveStateManager.getLiveStdWorkoutId();
        if (stdWorkoutId != null) {
            GeoLocation geoLocation = workoutLiveStateManager.getLiveLocation(stdWorkoutId);
            if (geoLocation != null) {
                // Get the location from the live workout
                return geoLocation;
            }
        }

        // There is no live workout or it has no current location so try the gps
        Location location = StdLocationManager.get().getLastKnownLocation();
        if (location == null) {
            return null;
        }
        return new GeoLocation(location.getLatitude(), location.getLongitude(),
                location.getAltitude());
    }

    private void onDestroyMe() {
        // RESUMED and STARTED fall through, logging each skipped step, and all three end in
        // DESTROYED. A repeated destroy is only logged.
        switch (mLifeCycleState) {
            case DESTROYED:
                Log.e(TAG, "onPause unexpected state", mLifeCycleState);
                break;
            case RESUMED:
                Log.e(TAG, "onDestroyMe forgot to call onPause");
            case STARTED:
                Log.e(TAG, "onDestroyMe forgot to call onStop");
            case CREATED:
                mLifeCycleState = LifeCycleState.DESTROYED;
                break;
        }
    }

    /**
     * The first idle or move end makes the interactive view visible. In bitmap mode it schedules a
     * snapshot of the settled camera instead.
     */
    private void onMapCameraMoveComplete() {
        if (mStdMapViewBitmapCallback == null) {
            setVisibility(View.VISIBLE);
        } else {
            checkBuildBitmapSoon();
        }
    }

    private void postObjectsAddRemoved() {
        // Removing before posting merges repeated calls made before the handler runs into a single
        // camera update.
        mHandler.removeCallbacks(mObjectsAddRemovedRunnable);
        mHandler.post(mObjectsAddRemovedRunnable);
    }

    private void postObjectsUpdated() {
        mHandler.removeCallbacks(mObjectsUpdatedRunnable);
        mHandler.post(mObjectsUpdatedRunnable);
    }

    /**
     * The spinner is shown as soon as any client registers; deregisterProgressClient hides it once
     * the set is empty.
     */
    private void registerProgressClient(@NonNull String progressClient) {
        mProgressClients.add(progressClient);
        if (mProgressView != null)
            mProgressView.setVisibility(VISIBLE);
    }
}
