/*
 * Hosts the settings screen for one stored sensor parameter set, which is chosen by the id carried
 * in the launching intent. start packs the set's id and two flags into extras and launches for a
 * result. onCreate, createFragment and finish each read those extras back. The id is resolved
 * through SensorParamsStore every time it is needed, and a missing id or unknown set ends the
 * activity. The add flag picks the title and is passed on to the fragment, while the
 * vertical-slide flag makes the exit animation mirror the entry one.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SensorParams;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.FragmentHostActivity;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.stdsensors.SensorParamsStore;

public class WFSensorDetailsActivity extends FragmentHostActivity {
    @NonNull
    private static final String TAG = "WFSensorDetailsActivity";

    /**
     * Extra keys written by start and read back by finish, getSensorParams, onCreate and
     * createFragment; changing one side alone makes the readers fall back to null or false.
     */
    private static final String EXTRA_CPSET_ID = "cpSetId";
    private static final String EXTRA_ADDING = "isAdding";
    private static final String EXTRA_ANIMATE_UD = "animateUD";

    public static void start(@NonNull Activity activity, @NonNull SensorParams sensorParams,
                             int requestCode, boolean isAdding, boolean animateTopToBottom) {
        Intent intent = new Intent(activity, WFSensorDetailsActivity.class);
        intent.putExtra(EXTRA_CPSET_ID, sensorParams.getId());
        intent.putExtra(EXTRA_ADDING, isAdding);
        intent.putExtra(EXTRA_ANIMATE_UD, animateTopToBottom);

        // The transition override comes after the launch call because it applies to the transition
        // that was just started.
        activity.startActivityForResult(intent, requestCode);

        if (animateTopToBottom)
            activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out);
    }

    @Override
    public void finish() {
        // The override is called after super.finish so the top-to-bottom slide replaces the
        // default exit animation, reversing the bottom-to-top entry chosen in start.
        super.finish();
        Intent intent = getNonNullIntent();
        boolean animateTopToBottom = intent.getBooleanExtra(EXTRA_ANIMATE_UD, false);
        if (animateTopToBottom) {
            overridePendingTransition(R.anim.slide_top_to_bottom_in, R.anim.slide_top_to_bottom_out);
        }
    }

    @Nullable
    private SensorParams getSensorParams() {
        Intent intent = getNonNullIntent();
        String cpSetId = intent.getStringExtra(EXTRA_CPSET_ID);
        // A null id means the intent lacks the extra; finishing and returning null lets both
        // callers stop early.
        if (cpSetId == null) {
            finish();
            return null;
        }

        // May also return null for an id no longer in the store, which onCreate and createFragment
        // treat the same as a missing id.
        return SensorParamsStore.getInstance().findById(cpSetId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SensorParams sensorParams = getSensorParams();
        if (sensorParams == null) {
            finish();
            return;
        }

        Intent runningIntent = getNonNullIntent();
        boolean isAdding = runningIntent.getBooleanExtra(EXTRA_ADDING, false);

        if (isAdding) {
            setTitle(R.string.title_activity_add_sensors);
        } else {
            // When editing, the live sensor's name is preferred, and the stored set's name covers
            // the case where SensorManager has no sensor for it.
            Sensor sensor = SensorManager.getInstance().getSensor(sensorParams);
            if (sensor != null) {
                setTitle(sensor.getName());
            } else {
                setTitle(sensorParams.getName());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up first pops a stacked fragment and only closes the activity when the back stack is
            // empty.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        SensorParams sensorParams = getSensorParams();
        if (sensorParams == null)
            return null;

        boolean isAdding = getNonNullIntent().getBooleanExtra(EXTRA_ADDING, false);

        // Only the left power-pedal product type gets the dedicated pedal fragment; every other
        // type uses the generic settings fragment.
        if (sensorParams.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            return PowerPedalsFragment.newInstance(sensorParams, isAdding);
        } else {
            return SensorSettingsFragment.newInstance(sensorParams, isAdding);
        }
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

}
