/*
 * Hosts the firmware update screen for either a single sensor or a proxy sensor with a list of
 * remote sensors, passing that choice through intent extras that createFragment reads back to
 * build a FwuFragment. All the static launchers end in launchForSensorId or launchWithSensors,
 * which start the activity for result with REQUEST_CODE_FWU so the caller can receive
 * RESULT_UPDATED. Between onStart and onStop the activity listens to the shared FwuManager
 * singleton, and each update callback refreshes the action bar. Back and Up both ask the same
 * manager whether leaving is allowed, so an update that can't be cancelled keeps the user on this
 * screen.
 */
package com.ralrevio.support.ui.setupdevices.fwu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.managers.FwuManager;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;
import com.ralrevio.support.view.Dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is launched with either a sensor id, or a proxy sensor id and a list of
 * remote sensor ids.
 * 
 * Use the startFwu()... and launch...() methods to launch this activity.
 */
public class UIFwuActivity extends BaseActivity implements FwuFragment.Listener {
    
    @NonNull
    private static final String logTag = "UIFwuActivity"; 
    
    /**
     * Has the same value as Activity.RESULT_FIRST_USER (1); UISelectFirmwareActivity checks for it
     * together with REQUEST_CODE_FWU and closes itself when it arrives.
     */
    public static final int RESULT_UPDATED = 1;
    
    /**
     * Every launcher here passes this request code, so a caller's onActivityResult can tell this
     * screen's reply apart from others.
     */
    public static final int REQUEST_CODE_FWU = 10003;

    public static void startFwuForSensor(@NonNull Activity activity, int sensorId) {
        launchForSensorId(activity, sensorId, null);
    }

    /**
     * Updates one remote sensor through the proxy, with updateProxy false and no firmware version.
     */
    public static void startFwuWithSensor(@NonNull Activity activity, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        launchWithSensor(activity, proxySensorId, remoteSensorId, false, null);
    }
    
    public static void startFwuWithSensorAndVersion(@NonNull Activity activity, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId, @Nullable String version) {
        launchWithSensor(activity, proxySensorId, remoteSensorId, false, version);
    }

    public static void startFwuWithSensorAndProxy(@NonNull Activity activity, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId, boolean updateProxy) {
        launchWithSensor(activity, proxySensorId, remoteSensorId, updateProxy, null);
    }

    /**
     * Wraps the single remote id in a one-element list so that only launchWithSensors writes the
     * multi-sensor extras.
     */
    public static void launchWithSensor(@NonNull Activity activity, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId, boolean updateProxy, @Nullable String firmwareVersion) {
        List<CruxBoltSensorId> remoteSensorIds = new ArrayList<>();
        remoteSensorIds.add(remoteSensorId);
        launchWithSensors(activity, proxySensorId, remoteSensorIds, updateProxy, firmwareVersion);
    }

    /**
     * Single-sensor path: a null firmwareVersion is stored as a null extra, and getStringExtra in
     * createFragment reads it back as null.
     */
    public static void launchForSensorId(@NonNull Activity activity, int sensorId, @Nullable String firmwareVersion) {
        Logger.debugArgs(logTag, "launch", activity, sensorId, firmwareVersion);
        Intent intent = new Intent(activity, UIFwuActivity.class);
        intent.putExtra("sensorId", sensorId);
        intent.putExtra("firmwareVersion", firmwareVersion);
        activity.startActivityForResult(intent, REQUEST_CODE_FWU);
    }
        
    /**
     * Each remote id is written under a key prefixed with its list index, for example
     * "0-remoteSensorId" and "1-remoteSensorId", and the count goes into "remoteSensorIds_size" so
     * createFragment knows how many keys to read back.
     */
    public static void launchWithSensors(@NonNull Activity activity, int proxySensorId, @NonNull List<CruxBoltSensorId> remoteSensorIds, boolean updateProxy, @Nullable String firmwareVersion) {
        Logger.infoArgs(logTag, "launch " + activity.toString(), proxySensorId, remoteSensorIds.toString(), updateProxy, firmwareVersion);
        Intent intent = new Intent(activity, UIFwuActivity.class);
        intent.putExtra("proxySensorId", proxySensorId);
        int size = remoteSensorIds.size();
        for (int i = 0; i < size; i++) {
            CruxBoltSensorId sensorId = remoteSensorIds.get(i);
            // Null entries are skipped but still counted in size, so each written key keeps the
            // index of its position in the list.
            if (sensorId != null) {
                sensorId.populateIntent(intent, i + "-remoteSensorId");
            }
        }
        intent.putExtra("remoteSensorIds_size", size);
        intent.putExtra("updateProxy", updateProxy);
        intent.putExtra("firmwareVersion", firmwareVersion);
        activity.startActivityForResult(intent, REQUEST_CODE_FWU);
    }

    /**
     * Stays -1 unless the "sensorId" extra is present, and createFragment uses that value to
     * choose the single-sensor or proxy path.
     */
    private int sensorId = -1;
    
    private int  proxySensorId  = -1;
    @NonNull
    private List<CruxBoltSensorId> remoteSensorIds = new ArrayList<>();
    private boolean updateProxy = false; 
    
    @Nullable
    private String    firmwareVersion = null;
    
    @SuppressLint("RestrictedApi")
    private void updateActionBar() {
        // Rebuilds the options menu so it matches the manager's current cancellable state before
        // the action bar is changed.
        invalidateOptionsMenu();
        
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            Logger.error(logTag, "updateActionBar actionBar is null");
            return;
        }

        FwuManager fwuManager = FwuManager.getInstance();
        
        // The two calls that take true when the update can be cancelled take false otherwise, and
        // the custom up icon is set only in the cancellable case.
        if (fwuManager.isCancellable()) {
            actionBar.u0(false);
            actionBar.m0(true);
            actionBar.Y(true);
            
            // The icon is tinted with home_up_tint. If getDrawable returns null, the icon is set
            // by resource id instead, without a tint.
            Drawable drawable = getDrawable(R.drawable.ic_home_up);
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(this, R.color.home_up_tint));
                actionBar.l0(drawable);
            } else {
                actionBar.k0(R.drawable.ic_home_up);
            }
        } else {
            actionBar.m0(false);
            actionBar.Y(false);
        }
    }
    
    @Override
    public void onBackPressed() {
        final FwuManager fwuManager = FwuManager.getInstance();

        // Three outcomes: if the update can't be cancelled, back is swallowed with only a log
        // line; if it can be cancelled and is running, a confirmation dialog is shown; otherwise
        // the default back handling runs.
        if (!fwuManager.isCancellable()) {
            Logger.i(logTag, "onBackPressed FWU in progress that can't be cancelled");
        } else if (fwuManager.isInProgress()) {
            Logger.debug(logTag, "onBackPressed FWU in progress");
            Dialogs.showConfirm(this,
                    R.drawable.fwu_cancel_icon,
                    R.string.fwu_cancel_title,
                    R.string.fwu_cancel_message, 
                    R.string.fwu_cancel_positive, 
                    R.string.fwu_cancel_negative,
                    new Dialogs.ConfirmListener() {
                        @Override
                        protected void onConfirm() {
                            // Cancels the update first and then runs the default back handling.
                            // UIFwuActivity.super is needed because this code runs inside an
                            // anonymous listener class.
                            fwuManager.cancel();
                            UIFwuActivity.super.onBackPressed();
                        }
                    });
        } else {
            super.onBackPressed();
        }

    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateActionBar();
    }
        
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Routes Up through onBackPressed so it gets the same cancel guard and confirmation as the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the manager's status on resume, so a status code of 0 still sets RESULT_UPDATED
        // when it was reached while the listener was unregistered after onStop.
        FwuManager.Status status = FwuManager.getInstance().getStatus();
        if (status != null) {
            int code = status.getCode();
            
            if (code == 0) {
                setResult(RESULT_UPDATED);
            }
        }
        updateActionBar();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registers in onStart and unregisters in onStop, so callbacks only arrive while the
        // activity is visible.
        progressListener.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressListener.unregister();    
    }
    
    @Override
    @Nullable
    protected Fragment createFragment() {
        // Missing extras fall back to -1, false, null and a size of 0, which gives an empty remote
        // list.
        Intent intent = getIntent();

        if (intent != null) {
            sensorId = intent.getIntExtra("sensorId", -1);
            proxySensorId = intent.getIntExtra("proxySensorId", -1);
            updateProxy   = intent.getBooleanExtra("updateProxy", false);
            firmwareVersion = intent.getStringExtra("firmwareVersion");
            int remoteSensorSize = intent.getIntExtra("remoteSensorIds_size", 0);
            for (int i = 0; i < remoteSensorSize; i++) {
                // With a stored size of 2, this reads the keys "0-remoteSensorId" and
                // "1-remoteSensorId" in order, matching what launchWithSensors wrote.
                remoteSensorIds.add(CruxBoltSensorId.fromIntent(intent, i + "-remoteSensorId"));
            }
        }

        // A sensorId takes precedence. Otherwise the proxy path is used, even if proxySensorId is
        // still -1.
        if (sensorId != -1) {
            return FwuFragment.newInstance(sensorId, firmwareVersion);
        } else {
            return FwuFragment.newInstanceForSensors(proxySensorId, remoteSensorIds, updateProxy, firmwareVersion);
        }
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return logTag;
    }
    
    @NonNull
    private final FwuManager.Listener progressListener = new FwuManager.Listener() {
        @Override
        protected void onUpdateComplete(int productId, @NonNull ProductType productType, @Nullable String internalName, int totalBytes, @Nullable Object extras, @Nullable String remoteName) {
            // Setting the result here means the caller sees RESULT_UPDATED even if the user leaves
            // right after completion.
            setResult(RESULT_UPDATED);
                        
            updateActionBar();
        }
        
        @Override
        protected void onUpdateError(int productId, @NonNull ProductType productType, int progress, int totalBytes, @Nullable Object extras, @Nullable String remoteName) {
            updateActionBar();
        }
        
        @Override
        protected void onUpdateAbort(int productId,  @NonNull ProductType productType, int totalBytes) {
            updateActionBar();
        }
    };

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected boolean isFwuInProgress() {
        return FwuManager.getInstance().isInProgress();
    }
}
