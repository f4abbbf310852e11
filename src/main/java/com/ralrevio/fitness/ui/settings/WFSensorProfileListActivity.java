/*
 * Hosts the profile list for one stored sensor parameter set, looked up by the id carried in the
 * intent. start writes the id plus the add and vertical-slide flags. createFragment resolves the
 * set through SensorParamsStore and hands it, with the add flag, to SensorProfileListFragment. A
 * missing id finishes the activity, and finish reverses the slide-up entry when that flag was set.
 * It launches without a request code, and Up closes the activity at once instead of popping
 * fragments.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.connector.conn.connections.params.SensorParams;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.FragmentHostActivity;
import com.ralrevio.support.stdsensors.SensorParamsStore;

public class WFSensorProfileListActivity extends FragmentHostActivity {
    @NonNull
    private static final String TAG = "WFSensorProfileListActivity";

    /**
     * Keys written by start and read back by finish, getSensorParams and createFragment.
     */
    private static final String EXTRA_CPSET_ID = "cpSetId";
    private static final String EXTRA_ADDING = "isAdding";
    private static final String EXTRA_ANIMATE_UD = "animateUD";

    public static void start(@NonNull Activity activity, @NonNull SensorParams sensorParams,
                             boolean isAdding, boolean animateUD) {
        Intent intent = new Intent(activity, WFSensorProfileListActivity.class);
        intent.putExtra(EXTRA_CPSET_ID, sensorParams.getId());
        intent.putExtra(EXTRA_ADDING, isAdding);
        intent.putExtra(EXTRA_ANIMATE_UD, animateUD);

        activity.startActivity(intent);

        if (animateUD)
            activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out);
    }

    @Override
    public void finish() {
        // Calling the override after super.finish lets the top-to-bottom slide replace the default
        // exit transition.
        super.finish();
        boolean animateTopToBottom = getNonNullIntent().getBooleanExtra(EXTRA_ANIMATE_UD, false);
        if (animateTopToBottom)
            overridePendingTransition(R.anim.slide_top_to_bottom_in, R.anim.slide_top_to_bottom_out);
    }

    @Nullable
    private SensorParams getSensorParams() {
        String cpSetId = getNonNullIntent().getStringExtra(EXTRA_CPSET_ID);
        if (cpSetId == null) {
            finish();
            return null;
        }

        // Returns null for an id that is not in the store, and createFragment then returns null as
        // well.
        return SensorParamsStore.getInstance().findById(cpSetId);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up skips the fragment back stack and closes directly, so the reverse slide in finish
            // runs from any depth.
            finish();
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

        return SensorProfileListFragment.newInstance(sensorParams, isAdding);
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

}
