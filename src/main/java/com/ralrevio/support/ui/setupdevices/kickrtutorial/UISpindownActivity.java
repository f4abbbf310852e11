/*
 * Hosts a SpindownFragment for the sensor id passed in the "sensorId" extra, and finishes when the
 * user presses Up or when the fragment reports that it finished or was cancelled.
 */
package com.ralrevio.support.ui.setupdevices.kickrtutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

public class UISpindownActivity
        extends  BaseActivity
        implements SpindownFragment.Listener {

    @NonNull
    private static final String logTag = "UISpindownActivity";

    /**
     * Started with startActivity, so no result returns to the caller.
     */
    public static void startForSensor(@NonNull Activity activity, int sensorId) {
        Intent intent = new Intent(activity, UISpindownActivity.class);
        intent.putExtra("sensorId", sensorId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.k0(R.drawable.ic_home_up);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Up closes the screen directly, with no confirmation step.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected @NonNull String getLogTag() {
        return logTag;
    }

    @Override
    public void onFinished() {
        finish();
    }

    @Override
    public void onCancelled() {
        finish();
    }

    @Override
    public boolean isExitBlocked() {
        // Always returns false, so this activity never reports exit as blocked.
        return false;
    }


    @Override
    protected @Nullable Fragment createFragment() {
        Intent intent = getIntentNonNull();
        // A missing extra gives -1, which is passed unchanged to the fragment.
        int sensorId = intent.getIntExtra("sensorId", -1);
        return SpindownFragment.newInstance(sensorId);
    }

}
