/*
 * Hosts BikeSizeFragment for one set of connection params. start stores only the params id, and
 * createFragment looks the params up again in ConnectionParamsStore. A missing id finishes the
 * screen and yields no fragment.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.fitness.ui.FragmentHostActivity;
import com.ralrevio.support.stdsensors.ConnectionParamsStore;

public class WFSensorBikeSizeActivity extends FragmentHostActivity {
    @NonNull
    private static final String LOG_TAG = "WFSensorBikeSizeActivity";

    @NonNull
    @Override
    protected String getScreenName() {
        return LOG_TAG;
    }

    /**
     * A missing "cpSetId" extra finishes the screen and returns null. A store lookup that returns
     * null also gives null, but without finishing.
     */
    @Nullable
    private ConnectionParams getSensorParams() {
        Intent intent = getActivityIntent();
        String cpSetId = intent.getStringExtra("cpSetId");
        if (cpSetId == null) {
            finish();
            return null;
        }
        return ConnectionParamsStore.get().getParams(cpSetId);
    }

    public static void start(@NonNull Activity activity, @NonNull ConnectionParams cpSetParams) {
        Intent intent = new Intent(activity, WFSensorBikeSizeActivity.class);
        intent.putExtra("cpSetId", cpSetParams.getId());
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home/up button on the action bar
        if (item.getItemId() == android.R.id.home) {
            // Pops a pushed fragment if there is one, and finishes only when nothing was popped.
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
        ConnectionParams params = getSensorParams();
        // Without params no fragment is created.
        if (params == null) {
            return null;
        }
        return BikeSizeFragment.newInstance(params);
    }
}
