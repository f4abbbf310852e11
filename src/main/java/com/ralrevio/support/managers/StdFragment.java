/*
 * Base fragment that forwards each lifecycle callback to a set of registered StdLifeCycleListener
 * objects and runs a Poller between onStart and onStop, whose ticks call onPoll and then the map
 * view's onPoll. A subclass can supply a StdMapView through onStdMapViewCreate. It is built in
 * onCreate, or in the next onStart after onDestroyView drops it, and its events are routed to the
 * onStdMapView* hooks. Permission requests wait in a set until onRequestPermissionsResult resolves
 * them. A static table shared across instances records, per fragment class, when it became
 * user-visible, and broadcasts a local intent on each change.
 */
package com.ralrevio.support.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.support.R;
import com.ralrevio.support.app.PermissionHelper;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdPermissionRequest.StdPermissionRequestState;
import com.ralrevio.support.map.StdMapMarker;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.map.StdMapView;
import com.ralrevio.support.map.StdMapView.StdMapViewParent;
import com.ralrevio.support.routes.model.StdRoute;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Standardized Fragment useful for...
 * - onPoll
 */
public abstract class StdFragment extends Fragment {

    private static final String sTAG = "StdFragment";

    /**
     * Local broadcast receiver for visibility changes; subclass it and override
     * onFragmentVisibilityChanged to react when any StdFragment class becomes visible or hidden to
     * the user.
     */
    public static class Listener extends LocalIntentListener {

        static final String PREFIX = sTAG + '.';

        static final String FRAGMENT_VISIBILITY_CHANGED = PREFIX + "FRAGMENT_VISIBILITY_CHANGED";

        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(FRAGMENT_VISIBILITY_CHANGED);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Only a FRAGMENT_VISIBILITY_CHANGED intent carrying a non-null class reaches the hook
            // and returns early; any other action, or a missing class extra, falls through to the
            // error log below.
            switch (action) {
                case FRAGMENT_VISIBILITY_CHANGED:
                    @SuppressWarnings("unchecked") Class<? extends StdFragment> clazz = (Class<? extends StdFragment>) intent.getSerializableExtra("clazz");

                    if (clazz != null) {
                        // A missing isVisible extra is read as false.
                        onFragmentVisibilityChanged(clazz, intent.getBooleanExtra("isVisible", false));
                        return;
                    }
                    break;
            }

            Log.e(sTAG, "onReceive", action, "FAILED");
        }

        /**
         * Called only from setUserVisibleHint. The Class object travels as a Serializable extra,
         * which works because java.lang.Class implements Serializable.
         */
        private static void notifyFragmentVisibilityChanged(Context context, Class<? extends StdFragment> clazz, boolean isVisible) {
            Intent intent = new Intent(FRAGMENT_VISIBILITY_CHANGED);
            intent.putExtra("clazz", clazz);
            intent.putExtra("isVisible", isVisible);
            sendLocalBroadcast(context, intent);
        }

        protected void onFragmentVisibilityChanged(Class<? extends StdFragment> clazz, boolean isVisible) {

        }

    }

    /**
     * Static and keyed by class, so every instance of one fragment class shares a single entry;
     * the value is the uptime at which the class was last marked visible. Hashtable gives
     * synchronized access.
     */
    private static final Hashtable<Class<? extends StdFragment>, Long> sVisibleFragments = new Hashtable<>();

    /**
     * Returns -1 when the class has no entry, i.e. it is not currently marked visible; otherwise
     * the time since the stored uptime, as computed by TimePeriod.
     */
    public static long getVisibleUpTimeMs(Class<? extends StdFragment> clazz) {
        Long isVisibleSince = sVisibleFragments.get(clazz);
        if (isVisibleSince == null) {
            return -1L;
        } else {
            return TimePeriod.upTimeElapsedMs(isVisibleSince);
        }
    }

    /**
     * Pending requests awaiting a result; added in requestPermission and removed in
     * onRequestPermissionsResult once answered. Package-visible so other classes in this package
     * can reach it.
     */
    final Set<StdPermissionRequest> mStdPermissionRequests = new HashSet<>();

    private StdMapView mStdMapView;

    private final Set<StdLifeCycleListener> mStdLifeCycleListeners = new HashSet<>();

    /**
     * Started in onStart and stopped in onStop, so ticks only arrive while the fragment is
     * started. Each tick calls the fragment's hook first, then the map view's, if one exists.
     */
    private final Poller mPoller = new Poller(1000, sTAG) {
        @Override
        protected void onPoll() {
            StdFragment.this.onPoll();
            if (mStdMapView != null) mStdMapView.onPoll();
        }
    };

    @NonNull
    protected Activity getActivityNonNull() {
        return getActivity();
    }

    @Nullable
    protected Activity getActivityNotFinished() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return null;
        return activity;
    }

    @NonNull
    protected Bundle getArgumentsNonNull() {
        // When no arguments were set, a fresh empty Bundle is returned; anything written to it is
        // not stored as the fragment's arguments.
        Bundle bundle = getArguments();
        return bundle != null ? bundle : new Bundle();
    }

    @NonNull
    protected FragmentManager getFragmentManagerNonNull() {
        return getFragmentManager();
    }

    /**
     * @return the Poller
     */
    protected Poller getPoller() {
        return mPoller;
    }

    @Nullable
    protected StdMapView getStdMapView() {
        return mStdMapView;
    }

    @NonNull
    protected final String getStringNonNull(int resId) {
        return getString(resId);
    }

    @NonNull
    protected final String getStringNonNullToUpper(int resId) {
        // Resolves the string resource, then upper-cases it with the locale from LocaleUtils.US
        // instead of the device default.
        return getStringNonNull(resId).toUpperCase(LocaleUtils.US);
    }

    /**
     * @return true iff Activity != null && !isFinishing() && View != null
     */
    protected boolean isAttachedWithView() {
        return getActivityNotFinished() != null && getView() != null;
    }

    protected void setAppBarTitle(@NonNull Object title) {
        // When the activity is missing or finishing, getActivityNotFinished returns null, the
        // instanceof test fails and the "unexpected type" branch logs; no title is set in that
        // case, nor when there is no support action bar.
        if (title == null) {
            Log.e(TAG(), "setAppBarTitle title is null");
            return;
        }
        Activity activity = getActivityNotFinished();
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(ToString.fromCharSeqOrId(activity, title));
            } else {
                Log.e(TAG(), "setAppBarTitle no actionBar");
            }
        } else {
            Log.e(TAG(), "setAppBarTitle unexpected type", activity);
        }
    }

    /**
     * T is inferred at the call site. A wrong type fails with ClassCastException there, and a
     * resId with no match yields null.
     */
    public static <T extends View> T findViewByIdNonNull(@NonNull View view, int resId) {
        return view.findViewById(resId);
    }

    /**
     * @return a View with resId from current View. throws IllegalStateException if no View
     */
    public final <T extends View> T findViewByIdNonNull(int resId) {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("no view");
        }

        return findViewByIdNonNull(view, resId);
    }

    /**
     * Log tag supplied by each subclass; every lifecycle log and the error logs in this class use
     * it.
     */
    protected abstract String TAG();

    //--------------------------------------------------
    // Fragment LifeCycle
    //--------------------------------------------------

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v(TAG(), "onCreate");
        super.onCreate(savedInstanceState);

        // Listeners registered before onCreate see it here. The map view is created afterwards and
        // gets its onCreate directly in checkCreateStdMapView.
        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onCreate(savedInstanceState);
        }

        checkCreateStdMapView(false);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        Log.v(TAG(), "onDestroy");
        super.onDestroy();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onDestroy();
        }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        Log.v(TAG(), "onDestroyView");
        super.onDestroyView();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onDestroyView();
        }

        // The map view first receives onDestroyView in the loop above, and is then dropped so that
        // the next onStart builds a new one for the recreated view.
        if (mStdMapView != null) removeStdLifeCycleListener(mStdMapView);
        mStdMapView = null;
    }

    @CallSuper
    @Override
    public void onLowMemory() {
        Log.v(TAG(), "onLowMemory");
        super.onLowMemory();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onLowMemory();
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        Log.v(TAG(), "onPause");
        super.onPause();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Matches the request code passed to PermissionHelper.requestPermission in
            // requestPermission; results for any other code are ignored here.
            case 566535:
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // grantResults is read in parallel with permissions, index by index.
                    int grantResult = grantResults[i];
                    boolean permitted = grantResult == PackageManager.PERMISSION_GRANTED;

                    // Every pending request for this permission is resolved by the one result, so
                    // duplicate requests are all notified. Removing through the iterator avoids a
                    // ConcurrentModificationException while the set is being walked.
                    for (Iterator<StdPermissionRequest> it = mStdPermissionRequests.iterator(); it.hasNext(); ) {
                        StdPermissionRequest stdPermissionRequest = it.next();

                        if (stdPermissionRequest.getPermission().equals(permission)) {
                            stdPermissionRequest.notifyStateChange(permitted ? StdPermissionRequestState.PERMITTED : StdPermissionRequestState.NOT_PERMITTED);
                            it.remove();
                        }
                    }
                }
                break;
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        Log.v(TAG(), "onResume");
        super.onResume();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onResume();
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onSaveInstanceState(outState);
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        Log.v(TAG(), "onStart");
        super.onStart();
        // The poller starts before listeners are told of onStart, so pollers and listeners run
        // side by side from here on.
        mPoller.start();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onStart();
        }

        // Passing true makes a newly created map view also get onStart, because it missed the
        // listener loop above.
        checkCreateStdMapView(true);
    }

    @CallSuper
    @Override
    public void onStop() {
        Log.v(TAG(), "onStop");
        super.onStop();
        mPoller.stop();

        for (StdLifeCycleListener listener : mStdLifeCycleListeners) {
            listener.onStop();
        }
    }

    //--------------------------------------------------
    // User Visibility Listener - Called when Fragment.setUserVisibleHint(bool)
    //--------------------------------------------------

    public void requestPermission(@NonNull StdPermissionRequest stdPermissionRequest) {
        // If the activity is missing or finishing, nothing happens and the request gets no state
        // change at all.
        Activity activity = getActivityNotFinished();
        String permission = stdPermissionRequest.getPermission();

        if (activity != null) {
            // An already granted permission is reported PERMITTED at once and never stored as
            // pending.
            if (PermissionHelper.hasAllPermissions(activity, permission)) {
                stdPermissionRequest.notifyStateChange(StdPermissionRequestState.PERMITTED);
            } else {
                // Stored before notifying REQUESTING and asking, so the result callback can find
                // it by permission name.
                mStdPermissionRequests.add(stdPermissionRequest);
                stdPermissionRequest.notifyStateChange(StdPermissionRequestState.REQUESTING);
                PermissionHelper.requestPermission(activity, this, permission, 566535);
            }
        }
    }

    // notifies listener if visibility changed
    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Activity activity = getActivity();
        if (isVisibleToUser) {
            // put returns the previous timestamp, so the broadcast fires only on the change from
            // hidden to visible. A repeated true hint just refreshes the stored uptime, which
            // restarts getVisibleUpTimeMs, without a new broadcast.
            Long isVisibleUpTimeMs = sVisibleFragments.put(getClass(), TimePeriod.upTimeMs());

            if (isVisibleUpTimeMs == null && activity != null) {
                Listener.notifyFragmentVisibilityChanged(activity, getClass(), true);
            }
        } else {
            // Broadcasts only if the class was marked visible; a repeated false hint finds no
            // entry and stays silent. Without an activity the table still changes but no broadcast
            // is sent.
            Long wasVisibleUpTimeMs = sVisibleFragments.remove(getClass());

            if (wasVisibleUpTimeMs != null && activity != null) {
                Listener.notifyFragmentVisibilityChanged(activity, getClass(), false);
            }
        }
    }

    //--------------------------------------------------
    // Toast
    //--------------------------------------------------

    public void toastShort(Object toastObj) {
        Activity activity = getActivity();
        // Silently does nothing when the fragment is not attached to an activity.
        if (activity == null) return;
        Toast.makeText(activity, ToString.fromStrOrId(activity, toastObj), Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(Object toastObj) {
        Activity activity = getActivity();
        if (activity == null) return;
        Toast.makeText(activity, ToString.fromStrOrId(activity, toastObj), Toast.LENGTH_LONG).show();
    }

    //--------------------------------------------------
    // Poller
    //--------------------------------------------------
    protected void pollNow() {
        // Runs the fragment's hook right away on the caller's thread, outside the poller's
        // schedule; the map view's onPoll is not called here.
        onPoll();
    }

    //--------------------------------------------------
    // StdLifeCycleListener
    //--------------------------------------------------

    protected void addStdLifeCycleListener(StdLifeCycleListener stdLifeCycleListener) {
        // Backed by a HashSet, so adding the same listener twice has no effect and the order of
        // callbacks is not defined.
        mStdLifeCycleListeners.add(stdLifeCycleListener);
    }

    protected void removeStdLifeCycleListener(StdLifeCycleListener stdLifeCycleListener) {
        mStdLifeCycleListeners.remove(stdLifeCycleListener);
    }

    //--------------------------------------------------
    // StdMapView
    //--------------------------------------------------

    protected void checkCreateStdMapView(boolean started) {
        // Does nothing while a map view exists, so the calls from onCreate and onStart build at
        // most one.
        if (mStdMapView != null) return;
        // A null from the default onStdMapViewCreate means this fragment has no map, and every
        // later step is skipped.
        mStdMapView = onStdMapViewCreate();
        if (mStdMapView == null) return;

        mStdMapView.init(false, new StdMapViewParent() {
            @Override
            public void onMapReady(@NonNull StdMapView stdMapView) {
                StdFragment.this.onStdMapViewReady(stdMapView);
            }

            @Override
            public void onMapClick(@NonNull GeoLocation geoLocation) {
                StdFragment.this.onStdMapViewClick(geoLocation);
            }

            @Override
            public void onRouteDecoded(@NonNull String id, @NonNull StdRoute stdRoute) {
                StdFragment.this.onStdMapViewRouteDecoded(id, stdRoute);
            }

            @Override
            public void onPolylineAdded(@NonNull String id, @NonNull StdMapPath stdPolyline) {
                Log.d(TAG(), "onStdMapPathAdded", id);
                StdFragment.this.onStdMapViewPolylineAdded(id, stdPolyline);
            }
        });

        // Registered so that later lifecycle callbacks reach it. onCreate is then called directly,
        // because the fragment's own onCreate loop has already run by the time of either call.
        addStdLifeCycleListener(mStdMapView);
        mStdMapView.onCreate(null);

        if (started) {
            mStdMapView.onStart();
        }
    }

    /**
     * @return true if Network is available. Displays Toast if !available
     */
    protected boolean isNetworkAvailableWithToast() {
        // Calls toastShort with the string resource id when no network is found, then returns
        // false.
        if (NetworkChecker.isNetworkAvailable(getActivityNonNull())) {
            return true;
        } else {
            toastShort(R.string.network_no_network_connection);
            return false;
        }
    }

    /**
     * Override to return a map view. It is called from checkCreateStdMapView in onCreate and in
     * each onStart while no map view exists.
     */
    protected StdMapView onStdMapViewCreate() {
        return null;
    }

    @UiThread
    protected void onStdMapViewReady(@NonNull StdMapView stdMapView) {

    }

    @UiThread
    protected void onStdMapViewClick(@NonNull GeoLocation geoLocation) {

    }

    @UiThread
    protected void onStdMapViewMarkerClick(@NonNull StdMapMarker marker) {

    }

    @UiThread
    protected void onStdMapViewRouteDecoded(@NonNull String id, @NonNull StdRoute stdRoute) {

    }

    @UiThread
    protected void onStdMapViewPolylineAdded(@NonNull String id, @NonNull StdMapPath stdPolyline) {

    }

    //--------------------------------------------------
    // Methods for subclasses to override
    //--------------------------------------------------

    protected void onPoll() {

    }

}
