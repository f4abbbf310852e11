/*
 * Hosts the sensor discovery fragment in a fragment activity, and launch opens it from a given
 * activity with an explicit intent.
 */
package com.ralrevio.support.stdsensors;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.managers.StdFragmentActivity;

public class StdSensorDiscoveryActivity extends StdFragmentActivity {
    
    private static final String TAG = "StdSensorDiscoveryActivity";
    
    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected Fragment createFragment() {
        return StdSensorDiscoveryFragment.create();
    }
    
    public static void launch(@NonNull Activity activity) {
        Intent intent = new Intent(activity, StdSensorDiscoveryActivity.class);
        activity.startActivity(intent);
    }
}
