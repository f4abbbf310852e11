/*
 * Hosts a firmware selection screen for either a single sensor id or a proxy sensor with remote
 * sensor ids. It uses the same extra keys and index-prefixed remote keys as UIFwuActivity, and
 * createFragment turns them back into a FirmwareSelectFragment. The activity is started without a
 * result. When it later receives RESULT_UPDATED from UIFwuActivity under REQUEST_CODE_FWU, it
 * finishes as well, so the user goes back past both screens. It also finishes in onStop whenever
 * AppDatabase reports state 5.
 */
package com.ralrevio.support.ui.setupdevices.fwu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.support.database.AppDatabase;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UISelectFirmwareActivity extends BaseActivity {

    @NonNull
    private static final String logTag = "UISelectFirmwareActivity"; 
    
    public static void startWithSensor(@NonNull Activity activity, @NonNull CruxBoltSensorId remoteSensorId, int proxySensorId) {
        startWithSensorAndProxy(activity, remoteSensorId, proxySensorId, false);
    }

    /**
     * Writes the same keys as UIFwuActivity.launchWithSensors but without a firmware version, and
     * uses startActivity, so no result returns to the launching activity.
     */
    public static void startWithSensors(@NonNull Activity activity, int proxySensorId, @NonNull List<CruxBoltSensorId> remoteSensorIds, boolean updateProxy) {
        Logger.debugArgs(logTag, "launch " + activity.toString(), proxySensorId, remoteSensorIds.toString(), updateProxy);
        Intent intent = new Intent(activity, UISelectFirmwareActivity.class);
        intent.putExtra("proxySensorId", proxySensorId);
        int size = remoteSensorIds.size();
        for (int i = 0; i < size; i++) {
            CruxBoltSensorId sensorId = remoteSensorIds.get(i);
            if (sensorId != null) {
                // Null entries are skipped while size still counts them, so the stored count can
                // be higher than the number of keys written.
                sensorId.populateIntent(intent, i + "-remoteSensorId");
            }
        }
        intent.putExtra("remoteSensorIds_size", size);
        intent.putExtra("updateProxy", updateProxy);
        activity.startActivity(intent);
    }

    public static void startWithSensorAndProxy(@NonNull Activity activity, @NonNull CruxBoltSensorId remoteSensorId, int proxySensorId, boolean updateProxy) {
        List<CruxBoltSensorId> remoteSensorIds = new ArrayList<>();
        remoteSensorIds.add(remoteSensorId);
        startWithSensors(activity, proxySensorId, remoteSensorIds, updateProxy);
    }

    /**
     * Only "sensorId" is set, so createFragment takes the single-sensor branch.
     */
    public static void startForSensor(@NonNull Activity activity, int sensorId) {
        Intent intent = new Intent(activity, UISelectFirmwareActivity.class);
        intent.putExtra("sensorId", sensorId);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Both values must match. Any other result, such as a cancelled update, leaves the user on
        // the selection screen.
        if ((requestCode == UIFwuActivity.REQUEST_CODE_FWU) && (resultCode == UIFwuActivity.RESULT_UPDATED)) {
            finish();
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.m0(true);
            actionBar.Y(true);
            actionBar.k0(R.drawable.ic_select_firmware_home_up);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                // The value of v1 is kept as backstackHasFragments. The activity finishes only
                // when it is false, and the item is reported as handled in both cases.
                boolean backstackHasFragments = fm.v1();
                
                if (!backstackHasFragments) {
                    finish();
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Checked after the super call on every stop, so reaching state 5 while this screen is in
        // the background closes it.
        if (AppDatabase.getInstance().getState() == 5) {
            finish();
        }
    }

    @Override
    @Nullable 
    protected Fragment createFragment() {
        Intent intent = getIntentNonNull();
        FirmwareSelectFragment firmwareSelectFragment = null;  
        
        // A sensorId other than -1 takes precedence over any remote sensor extras.
        int sensorId = intent.getIntExtra("sensorId", -1);
        
        if (sensorId != -1) {
            firmwareSelectFragment = FirmwareSelectFragment.newInstance(sensorId); 
        } else {
            List<CruxBoltSensorId> remoteBoltSensorIds = new ArrayList<>();
            int remoteSensorSize = intent.getIntExtra("remoteSensorIds_size", 0);
            for (int i = 0; i < remoteSensorSize; i++) {
                // With a stored size of 0 the list stays empty, no fragment is created and null is
                // returned.
                remoteBoltSensorIds.add(CruxBoltSensorId.fromIntent(intent, i + "-remoteSensorId"));
            }
            int proxySensorId = intent.getIntExtra("proxySensorId", -1);
            boolean updateProxy = intent.getBooleanExtra("updateProxy", false);
            
            // A fragment is only created when there is exactly one remote sensor
            if (remoteBoltSensorIds.size() == 1) {
                firmwareSelectFragment = FirmwareSelectFragment.newInstanceForSensor(remoteBoltSensorIds.get(0), proxySensorId, updateProxy);
            }
        }
        
        return firmwareSelectFragment;

    }

    @Override
    @NonNull
    protected String getLogTag() {
        return logTag;
    }
}
