/*
 * Hosts the spindown list fragment for one sensor, whose id arrives in the "sensorId" extra
 * written by start. createFragment finishes the activity and returns null when the extra is absent
 * (read as the default -1) or the sensor manager has no sensor with that id. Otherwise it builds
 * the fragment for that id.
 */
package com.ralrevio.fitness.ui.kickr;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.BaseActivity;

public class WFAutoSpindownListActivity extends BaseActivity {
    private static final String TAG = "WFAutoSpindownListActiv";

    public static void start(@NonNull Activity parent, int sensorId) {
        Intent intent = new Intent(parent, WFAutoSpindownListActivity.class);
        intent.putExtra("sensorId", sensorId);
        parent.startActivity(intent);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        int sensorId = getIntentNonNull().getIntExtra("sensorId", -1);

        if (sensorId == -1 || SensorManager.getInstance().getSensor(sensorId) == null) {
            Logger.w(TAG, "createFragment fragment is null");
            finish();
            return null;
        } else {
            return SpindownListFragment.newInstance(sensorId);
        }
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return TAG;
    }
}
