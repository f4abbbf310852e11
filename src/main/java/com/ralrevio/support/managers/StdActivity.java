/*
 * Base activity that ties each screen into app-wide state. Static sets record the TAG() of every
 * created, started and resumed activity for JSON dumps and counts, and each lifecycle callback is
 * forwarded to the registered StdLifeCycleListeners. A one-second poller keeps the app idle timer
 * reset while the activity is resumed and drives onPoll(), and resume and pause register and
 * deregister a cloud pub-sub pin. The class also hands permission results back to pending
 * StdPermissionRequests, handles back and up navigation through the fragment back stack and
 * onCheckCloseActivity(), and manages an optional edit text in the action bar. Subclasses supply
 * TAG(), which serves as the key for all of this state.
 */
package com.ralrevio.support.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.android.Screen;
import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.support.R;
import com.ralrevio.support.app.PermissionHelper;
import com.ralrevio.support.cloud.StdCloudPubSubManager;
import com.ralrevio.support.stdsensors.StdSensorFwuUserRequest;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A STD base class of all Activities has hooks into lifecycle for {@link StdPermissionRequest}s and {@link StdLifeCycleListener}s.
 */
abstract public class StdActivity extends AppCompatActivity {

    /**
     * Dumps the three static sets. CopyOnWriteArraySet iterates over a snapshot, so writing the
     * JSON while activities change state on the main thread does not throw.
     */
    public static JsonWriter.IJsonWriter JSON = new JsonWriter.IJsonWriter() {
        @Override
        public void toJson(JsonWriter writer, boolean includeVersion) throws IOException {
            writer.putArrayOfStrings("resumed",   sResumedActivities);
            writer.putArrayOfStrings("started",   sStartedActivities);
            writer.putArrayOfStrings("created",   sCreatedActivities);
        }
    };
    
    /**
     * The sets are keyed by TAG(), so two live instances with the same tag share one entry, and
     * the first of them to leave a state removes the entry for both.
     */
    private final static CopyOnWriteArraySet<String> sResumedActivities = new CopyOnWriteArraySet<>();
    private final static CopyOnWriteArraySet<String> sStartedActivities = new CopyOnWriteArraySet<>();
    private final static CopyOnWriteArraySet<String> sCreatedActivities = new CopyOnWriteArraySet<>();
    
    /**
     * One request code serves every permission request from this activity;
     * onRequestPermissionsResult ignores results for any other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 566535;

    /**
     * Requests still waiting for a system answer; each one is removed once a result for its
     * permission string arrives.
     */
    private final Set<StdPermissionRequest> mStdPermissionRequests = new HashSet<>();

    /**
     * @see StdLifeCycleListener
     */
    private final Set<StdLifeCycleListener> mStdLifeCycleListeners = new HashSet<>();
    
    /**
     * Backed by a HashSet, so adding the same listener twice has no effect and callback order is
     * unspecified. A listener added after onCreate has run never receives onCreate.
     */
    protected void addStdLifeCycleListener(StdLifeCycleListener stdLifeCycleListener) {
        mStdLifeCycleListeners.add(stdLifeCycleListener);
    }

    /**
     * Started in onCreate and stopped in onDestroy; while it is active, an app exit finishes this
     * activity.
     */
    private final StdAppExitListener mStdAppExitListener = new StdAppExitListener() {

        @Override
        protected void onExit() {
            Log.d(StdActivity.this.TAG(), "<< StdAppExitListener onExit");
            StdActivity.this.finish();
        }
        
    };
    
    /**
     * True only between onResume and onPause; the poller reads it to decide whether to reset the
     * idle timer.
     */
    private boolean mIsResumed = false;

    /**
     * Runs from onStart until onStop, so a started but paused activity still gets onPoll() but no
     * longer resets the idle timer.
     */
    private final Poller mPoller = new Poller(1000, "StdActivity") {
        
        @Override
        protected void onPoll() {
            // If we are the top Activity then reset the idle timer
            if (mIsResumed) {
                StdApp.resetIdleTime(true);
            }
            
            StdActivity.this.onPoll();
        }
    };

    //
    // Lifecycle
    //

    private long mExitToastLastShowUpTimeMs = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG(), "onCreate");
        super.onCreate(savedInstanceState);

        // The activity is recorded under its TAG() before listeners are notified; onDestroy
        // removes the same key.
        sCreatedActivities.add(TAG());
        
        StdApp.start(TAG());
        
        mStdAppExitListener.start(this);
        
        // This is read once, during super.onCreate, so an override must not depend on fields a
        // subclass sets later in its own onCreate.
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The loop runs inside this method, so listeners that a subclass adds after calling
        // super.onCreate miss this callback.
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG(), "onDestroy");
        super.onDestroy();
        
        sCreatedActivities.remove(TAG());
        
        mStdAppExitListener.stop();
        
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onDestroy();
        }

        // Listeners are dropped after the final callback, so the destroyed activity holds no
        // references to them.
        mStdLifeCycleListeners.clear();
    }

    @Override
    protected void onPause() {
        Log.v(TAG(), "onPause");
        super.onPause();
        
        // The resumed flag and set entry are cleared before listeners run, so a listener querying
        // them during onPause already sees the activity as not resumed.
        mIsResumed = false;
        sResumedActivities.remove(TAG());

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onPause();
        }

        // opt() may return null. Deregistration here does not check isPubSubClient(), and the pin
        // reason must match the string built in onResume.
        StdCloudPubSubManager pubSub = StdCloudPubSubManager.opt();
        if (pubSub != null){
            String pinReason = "StdActivity:" + TAG();
            pubSub.deregister(pinReason);
        }

        // The poller's getPollCountMs value is passed as both elapsed-time arguments when the task
        // registered in onResume is deregistered under TAG().
        final long POLL_SEC = mPoller.getPollCountMs();
        TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(TAG(),
                POLL_SEC, POLL_SEC);
        
    }

    @Override
    protected void onResume() {
        Log.v(TAG(), "onResume");
        super.onResume();

        // Paired with the deregistration in onPause, keyed by TAG().
        TaskStatsTracker.ASYNC.registerTask("StdActivity", TAG());

        // Resets the idle timer at once instead of waiting up to a second for the first poll.
        StdApp.resetIdleTime(true);
        mIsResumed = true;
        sResumedActivities.add(TAG());
        
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onResume();
        }
        // getIntent() keeps returning the launching intent, so the firmware-update check runs with
        // the same intent on every resume.
        final Intent intent = getIntent();
        if (intent != null) {
            StdSensorFwuUserRequest.checkIntentForFwu(this, intent);
        }

        // The pin reason is "StdActivity:" plus the tag; for example, a tag of "Main" gives
        // "StdActivity:Main".
        if (isPubSubClient()) {
            StdCloudPubSubManager pubSub = StdCloudPubSubManager.opt();
            if (pubSub != null) {
                String pinReason = "StdActivity:" + TAG();
                pubSub.register(pinReason);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG(), "onStart");
        super.onStart();
        sStartedActivities.add(TAG());
        // The poller is tied to the started state; onStop stops it again.
        mPoller.start();

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log.v(TAG(), "onStop");
        super.onStop();
        sStartedActivities.remove(TAG());
        mPoller.stop();

        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onStop();
        }
    }
    
    //
    // Lifecycle - OS intercepting
    //

    /**
     * Pops the fragment back stack if not empty. Otherwise, for back-to-exit activities, exits the
     * app when pressed twice within two seconds, else closes the activity if
     * {@link #onCheckCloseActivity()} allows it.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManagerNonNull();
        // Fragments on the back stack are popped first; exit or close logic applies only when the
        // stack is empty.
        if (fragmentManager.getBackStackEntryCount() == 0) {

            if (isBackToExitActivity()) {
                final long currentTimeMs = TimeInstant.nowMs();
                // Example: the first press at 10000 ms shows the toast and stores 10000; a press
                // at 11500 gives 1500 < 2000 and exits; a press at 12500 instead gives 2500, so
                // the toast shows again and the stored time becomes 12500.
                if (currentTimeMs - mExitToastLastShowUpTimeMs < 2000) {
                    // App-wide exit is requested first, then this activity is finished directly.
                    StdApp.exit();
                    finish();
                    return;
                }
                final Toast toast = Toast.makeText(this, com.ralrevio.support.R.string.Press_back_again_to_exit, Toast.LENGTH_SHORT);
                mExitToastLastShowUpTimeMs = currentTimeMs;
                toast.show();
            } else {
                // If onCheckCloseActivity() refuses, the press is swallowed and the activity stays
                // open.
                if (onCheckCloseActivity()) {
                    Log.v(TAG(), "onBackPressed can close");
                    super.onBackPressed();
                } else {
                    Log.v(TAG(), "onBackPressed cannot close");
                }
            }
            
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (StdLifeCycleListener stdLifeCycleListener : mStdLifeCycleListeners) {
            stdLifeCycleListener.onLowMemory();
        }
    }
    
    /**
     * Calls {@link #onCheckCloseActivity()} to see if activity can be closed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item counts as handled.
        if (item == null)
            return true;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fragmentManager = getFragmentManagerNonNull();
                int stackCount = fragmentManager.getBackStackEntryCount();
                Log.v(TAG(), "onOptionsItemSelected up pressed backStackEntryCount=" + stackCount);
                
                // Up pops one fragment when any is stacked, just like back.
                if (stackCount > 0) {
                    fragmentManager.popBackStack();
                    return true;
                }
                
                if (onCheckCloseActivity()) {
                    Log.v(TAG(), "onOptionsItemSelected can close");
                    // When closing is allowed, the default handling for home runs.
                    return super.onOptionsItemSelected(item);
                } else {
                    Log.v(TAG(), "onOptionsItemSelected cannot close");
                    return true;
                }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // For each permission in the result, every pending request for that permission
                // string is notified and removed; results with no pending request are ignored.
                // Removing through the iterator avoids ConcurrentModificationException.
                for (int i = 0; i < permissions.length; i++) {
                    String permissionGranted = permissions[i];
                    boolean isPermitted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    Iterator<StdPermissionRequest> iterator = mStdPermissionRequests.iterator();
                    while (iterator.hasNext()) {
                        StdPermissionRequest stdPermissionRequest = iterator.next();
                        if (stdPermissionRequest.getPermission().equals(permissionGranted)) {
                            StdPermissionRequest.StdPermissionRequestState state = isPermitted ?
                                    StdPermissionRequest.StdPermissionRequestState.PERMITTED :
                                    StdPermissionRequest.StdPermissionRequestState.NOT_PERMITTED;
                            stdPermissionRequest.notifyStateChange(state);
                            iterator.remove();
                        }
                    }
                }
                break;
        }
    }
    
    //
    // API
    //

    public static int getCreatedActivityCount() {
        return sCreatedActivities.size();
    }

    public Activity getActivity() {
        return this;
    }
    
    /**
     * Triggers a {@link #onPoll()} to occur immediately.
     */
    protected void pollNow() {
        onPoll();
    }
    
    /**
     * An already granted permission reports PERMITTED at once and is never stored. Otherwise the
     * request is stored, reports REQUESTING and waits for onRequestPermissionsResult.
     */
    public void requestPermission(StdPermissionRequest stdPermissionRequest) {
        String permission = stdPermissionRequest.getPermission();
        
        if (PermissionHelper.hasAllPermissions(this, permission)) {
            stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.PERMITTED);
        } else {
            mStdPermissionRequests.add(stdPermissionRequest);
            stdPermissionRequest.notifyStateChange(StdPermissionRequest.StdPermissionRequestState.REQUESTING);
            PermissionHelper.requestPermission(this, permission, REQUEST_CODE_PERMISSIONS);
        }
    }
    
    protected void removeStdLifeCycleListener(StdLifeCycleListener stdLifeCycleListener) {
        mStdLifeCycleListeners.remove(stdLifeCycleListener);
    }

    public <T extends View> T findViewByIdNonNull(int id) {
        return super.findViewById(id);
    }

    //
    // Convenience methods
    //

    protected void toastShort(Object strOrId) {
        Toast.makeText(this, ToString.fromStrOrId(this, strOrId), Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(Object strOrId) {
        Toast.makeText(this, ToString.fromStrOrId(this, strOrId), Toast.LENGTH_LONG).show();
    }

    protected final String getStringNonNull(int stringId) {
        return getString(stringId);
    }

    protected FragmentManager getFragmentManagerNonNull() {
        return getSupportFragmentManager();
    }

    /**
     * Returns an empty Intent instead of null, so callers can read extras without checking for
     * null.
     */
    protected Intent getIntentNonNull() {
        Intent intent = getIntent();
        return intent != null ? intent : new Intent();
    }

    /**
     * Returns null once the activity is finishing, so callers can skip UI work on a dying screen.
     */
    protected Activity getActivityNotFinished() {
        return !isFinishing() ? this : null;
    }

    protected boolean isNetworkAvailableWithToast() {

        if (NetworkChecker.isNetworkAvailable(this)) {
            return true;
        } else {
            toastShort(com.ralrevio.support.R.string.network_no_network_connection);
            return false;
        }
    }

    /**
     * Override to return false to skip the pub-sub pin on resume; deregistration in onPause still
     * runs.
     */
    protected boolean isPubSubClient(){
        return true;
    }
    
    // APP BAR EDIT TEXT
    
    private EditText mAppBarEditText;
    private TextWatcher mAppBarTextWatcher;
    
    /**
     * Does nothing without an action bar or when the field is already showing. Text and hint
     * accept a char sequence or a resource id, and null leaves that value unset.
     */
    protected void showAppBarEditText(Object strOrId, Object hintStrOrId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.e(TAG(), "showAppBarEditText no action bar");
            return;
        }

        if (mAppBarEditText != null) {
            Log.v(TAG(), "showAppBarEditText already called");
            return;
        }
            
        Log.v(TAG(), "showAppBarEditText");
        
        // Subclasses can supply their own EditText; otherwise a plain one is created.
        mAppBarEditText = getAppBarEditText();
        if (mAppBarEditText == null) {
            mAppBarEditText = new EditText(this);
        }
        
        if (strOrId != null) {
            mAppBarEditText.setText(ToString.fromCharSeqOrId(this, strOrId));
        }
        
        if (hintStrOrId != null) {
            mAppBarEditText.setHint(ToString.fromCharSeqOrId(this, hintStrOrId));
        }
        
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                Screen.dpToPx(this, 55));
        actionBar.setCustomView(mAppBarEditText, lp);
        mAppBarEditText.setSingleLine();
        // The watcher is kept in a field so hideAppBarEditText can detach exactly this instance.
        mAppBarEditText.addTextChangedListener(mAppBarTextWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAppBarEditTextChanged(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mAppBarEditText.requestFocus();
    }

    protected EditText getAppBarEditText() {
        return null;
    }
    
    protected void hideAppBarEditText() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            Log.e(TAG(), "hideAppBarEditText no action bar");
            return;
        }
        
        Log.v(TAG(), "hideAppBarEditText");
        // Clears the custom view, detaches the watcher and drops the reference, so a later show
        // call builds the field again.
        actionBar.setDisplayShowCustomEnabled(false);
        if (mAppBarEditText != null) {
            mAppBarEditText.removeTextChangedListener(mAppBarTextWatcher);
        }
        mAppBarEditText = null;
    }
    
    protected boolean isAppBarEditTextVisible() {
        return mAppBarEditText != null;
    }

    protected String getAppBarEditTextStr() {
        // Null when the field is not showing.
        return mAppBarEditText != null ? mAppBarEditText.getText().toString() : null;
    }
    
    //
    // Methods that can be overriden
    //

    /**
     * True if screen should stay on.
     * @return false
     */
    protected boolean keepScreenOn() {
        return false;
    }

    protected boolean isBackToExitActivity(){
        // Returning true turns on the press-back-twice-to-exit behaviour in onBackPressed.
        return false;
    }

    /**
     * Called every second while the activity is started.
     */
    protected void onPoll() {
    }

    /**
     * @return false if the Activity is not yet ready to be closed
     */
    protected boolean onCheckCloseActivity() {
        // Consulted by both back and up, but only when the fragment back stack is empty.
        return true;
    }
    
    /**
     * Called by the auto generated onTextChanged method on mAppBarEditText.
     */
    protected void onAppBarEditTextChanged(String text) {
    }
    
    //
    // Must implement
    //
    
    abstract protected String TAG();

}
