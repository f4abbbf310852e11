/*
 * Shows the on-sensor activities screen for one sensor, which onCreate resolves from the int id in
 * the intent. ActivitiesFragment reaches the sensor through this activity's listener methods,
 * which supply its connection state, name, id and ActivitiesProcessor. A sensor listener is
 * registered between onStart and onStop. A report that this sensor is no longer connected closes
 * the screen. Up closes directly without touching the fragment back stack.
 */
package com.ralrevio.fitness.ui.tickr;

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

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.state.ConnectionState;
import com.ralrevio.fitness.R;
import com.ralrevio.support.stdprocessors.ActivitiesProcessor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.BaseActivity;

public class WFTickrxActivitiesActivity extends BaseActivity implements ActivitiesFragment.Listener {
    @SuppressWarnings({"UnusedDeclaration", "CanBeFinal"})
    @NonNull
    private static final String TAG = "WFTickrxActivitiesActivity";

    private static final String EXTRA_SENSOR_ID = "sensorId";

    /**
     * @param activity from which to start
     * @param sensorId of TICKRX sensor
     */
    public static void start(@NonNull Activity activity, int sensorId) {
        Intent intent = new Intent(activity, WFTickrxActivitiesActivity.class);
        intent.putExtra(EXTRA_SENSOR_ID, sensorId);
        activity.startActivity(intent);
    }

    /**
     * Assigned in onCreate from SensorManager; null only when no sensor matched the id and finish
     * was called.
     */
    @Nullable
    private Sensor sensor;

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.m0(true);
            actionBar.Y(true);
            Drawable drawable = getDrawable(R.drawable.ic_cancel);
            if (drawable != null) {
                drawable.setTint(ContextCompat.getColor(this, R.color.grey_1));
                actionBar.l0(drawable);
            }
        }

        Intent intent = getNonNullIntent();
        // A missing extra gives id 0, which is passed to getSensorById like any other id.
        int sensorId = intent.getIntExtra(EXTRA_SENSOR_ID, 0);

        sensor = SensorManager.getInstance().getSensorById(sensorId);

        if (sensor == null) {
            Logger.e(TAG, "onCreate no std sensor");
            finish();
        }
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        return new ActivitiesFragment();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits disconnect handling to the
        // time the screen is visible.
        connectionListener.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectionListener.unregister();
    }

    @Override
    @NonNull
    public ConnectionState getConnectionState() {
        // Read from the sensor on each call rather than cached, so the fragment sees the current
        // state.
        return sensor.getConnectionState();
    }

    @Override
    @Nullable
    public ActivitiesProcessor getActivitiesProcessor() {
        // May return null when the sensor has no ActivitiesProcessor, as the nullable annotation
        // allows.
        return sensor.getProcessor(ActivitiesProcessor.class);
    }

    @Override
    @NonNull
    public String getSensorName() {
        return sensor.getName();
    }

    @Override
    public int getSensorId() {
        // Taken from the sensor rather than the intent extra, so it matches the id the connection
        // listener compares against.
        return sensor.getId();
    }

    //*********************************************************************************************
    // SENSOR LISTENER
    //*********************************************************************************************

    @NonNull
    private final Sensor.SensorListener connectionListener = new Sensor.SensorListener() {
        @Override
        protected void onConnectionStateChanged(int sensorId, @NonNull ConnectionState connectionState) {
            super.onConnectionStateChanged(sensorId, connectionState);

            // The id check keeps events about other sensors from closing this screen; any state
            // that is not connected for this sensor finishes the activity.
            if ((sensorId == sensor.getId()) && !connectionState.isConnected()) {
                WFTickrxActivitiesActivity.this.finish();
            }
        }
    };

}
