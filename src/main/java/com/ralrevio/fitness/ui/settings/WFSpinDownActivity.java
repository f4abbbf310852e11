/*
 * Hosts the spin-down screen for one sensor connection, identified by serialized connection params
 * in the "cp" extra. onCreate parses those params. onStart looks up the sensor from them and
 * registers this activity as a user, finishing if either is missing, and onStop removes that
 * registration, so the sensor is held only between start and stop. The SpinDownFragment listener
 * methods supply the live connection and the advanced spin-down setting. They also offer the
 * advanced flow, which starts WFSpinDownAdvancedActivity with the same connection and closes this
 * screen. Back and Up both go through SpinDownFragment.show before finishing.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.conn.connections.Connection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.sensors.Sensor;
import com.ralrevio.support.sensors.SensorRegistry;
import com.ralrevio.support.managers.ConnectorManager;
import com.ralrevio.support.spindown.SpinDownFragment;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.ThemeHelper;

public class WFSpinDownActivity extends BaseActivity implements SpinDownFragment.SpinDownListener {

    @NonNull
    private static final Logger2 log = new Logger2("WFSpinDownActivity");
    /**
     * Stays null when the "cp" extra is missing; onStart then finishes the activity.
     */
    private ConnectionParams connectionParams;
    private @Nullable
    Sensor sensor;

    @Override
    public @Nullable
    Connection getSensorConnection() {
        // Without params there is nothing to look up. Otherwise the connection comes from the
        // connection manager on each call and can itself be null.
        if (connectionParams == null) {
            log.warn("getSensorConnection connection params are null");
            return null;
        }

        return ConnectorManager.getInstance().getConnectionManager().getConnection(connectionParams);
    }

    @Override
    public void showAdvancedSpinDownPrompt() {
        final Connection sensorConnection = getSensorConnection();
        if (sensorConnection != null) {
            final SpinDownAdvanced spinDownAdvanced;
            // The connection may not offer SpinDownAdvanced. In that case no prompt is shown and
            // only a warning is logged.
            spinDownAdvanced = (SpinDownAdvanced) sensorConnection.getCapability(Capability.CapabilityType.SpinDownAdvanced);
            if (spinDownAdvanced != null) {
                Dialogs.showConfirm(getActivity(),
                        0,
                        R.string.str_spindown_advanced_fragment_title,
                        getString(R.string.request_onetime_fact_spindown),
                        R.string.Yes,
                        R.string.kickr_reg_dlg_later,
                        new Dialogs.ButtonListener() {
                            @Override
                            protected void onClick() {
                                // Yes starts the advanced screen with the same connection and then
                                // finishes this one, so Back from the advanced screen does not
                                // return here. The later button has no action here.
                                WFSpinDownAdvancedActivity.startWithConnection(getActivity(), sensorConnection);
                                WFSpinDownActivity.this.finish();
                            }
                        });
            } else {
                log.warn("onAdvSpindownNeeded SpinDownAdvanced is null/not available");
            }
        } else {
            log.warn("onAdvSpindownNeeded sensorConnection is null");
        }
    }

    @Override
    public boolean isAdvancedSpinDownEnabled() {
        return StdCfgManager.getInstance().isAdvancedSpinDownEnabled();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it goes through the same confirmation as Up.
        confirmExit();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmExit();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.apply(this);

        // The "cp" key matches the one that startWithParams writes.
        String cp = getLaunchIntent().getStringExtra("cp");
        if (cp == null) {
            log.warn("onCreate connection params string cp is null");
        } else {
            connectionParams = ConnectionParams.fromString(cp);
        }

        setContentView(R.layout.spindown_activity);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.f(true);
            ab.c(true);
        } else {
            log.warn("onCreate no actionBar");
        }

        final Window window = getWindow();
        // Keeps the display on while this window is shown.
        if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (connectionParams == null) {
            log.warn("onStart mCp is null");
            finish();
            return;
        }

        sensor = SensorRegistry.getInstance().getSensor(connectionParams);
        if (sensor == null) {
            log.warn("onStart mStdSensor is null");
            finish();
            return;
        }

        // The string is the user key. onStop passes the same string, so the two calls must stay
        // identical.
        sensor.addUser((Object) "WFSpinDownActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The sensor is null if onStart finished early, so there is no user to remove.
        if (sensor != null) {
            sensor.removeUser((Object) "WFSpinDownActivity");
        }
    }

    private void confirmExit() {
        // finish runs only when SpinDownFragment invokes this Runnable.
        SpinDownFragment.show(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public static void startWithConnection(@NonNull Activity activity, @NonNull Connection connection) {
        // Only the connection's params travel in the intent; the connection is looked up again
        // from them.
        startWithParams(activity, connection.getParams());
    }

    public static void startWithParams(@NonNull Activity activity, @NonNull ConnectionParams cp) {
        Intent launch = new Intent(activity, WFSpinDownActivity.class);
        launch.putExtra("cp", cp.serialize());
        activity.startActivity(launch);
    }
}
