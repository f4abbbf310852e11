/*
 * Hosts the advanced spin-down screen for one sensor connection, mirroring the basic spin-down
 * activity. Serialized params arrive in the "cp" extra and are parsed in onCreate. onStart
 * resolves the sensor and registers this activity as a user, finishing if the params or the sensor
 * are missing, and onStop unregisters it. Each onResume refreshes the SpinDownAdvancedFragment
 * that the layout places under R.id.sda_fragment. The listener methods supply that fragment with
 * the live connection and the advanced spin-down setting, and Back and Up both finish only through
 * SpinDownAdvancedFragment.show.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.conn.connections.Connection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.sensors.Sensor;
import com.ralrevio.support.sensors.SensorRegistry;
import com.ralrevio.support.managers.ConnectorManager;
import com.ralrevio.support.spindown.SpinDownAdvancedFragment;
import com.ralrevio.support.view.ThemeHelper;

public class WFSpinDownAdvancedActivity extends BaseActivity implements SpinDownAdvancedFragment.SpinDownAdvancedListener {

    @NonNull
    private static final Logger2 log = new Logger2("WFSpinDownAdvancedActivity");

    private ConnectionParams connectionParams;

    private @Nullable
    Sensor sensor;

    @Override
    public @Nullable
    Connection getSensorConnection() {
        if (connectionParams == null) {
            log.warn("getSensorConnection connection params are null");
            return null;
        }

        // A fresh lookup runs on every call, and the result can be null.
        return ConnectorManager.getInstance().getConnectionManager().getConnection(connectionParams);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SpinDownAdvancedFragment sdaf;
        FragmentManager fm = getFragmentManager();
        assert fm != null;
        // The fragment is found by its layout id, not by a tag. If it is missing, the refresh is
        // skipped and a warning is logged.
        sdaf = (SpinDownAdvancedFragment) fm.findFragmentById(R.id.sda_fragment);
        if (sdaf == null) {
            log.warn("onWFServiceBound SpinDownAdvancedFragment is null");
            return;
        }

        sdaf.refresh();
    }

    @Override
    public boolean isSpinDownEnabled() {
        // Reads the same advanced spin-down setting that the basic screen checks before offering
        // this one.
        return StdCfgManager.getInstance().isAdvancedSpinDownEnabled();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same confirmation as Up.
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

        // The "cp" key matches the one that startWithParams writes. If it is missing, onStart
        // finishes the activity.
        String cp = getLaunchIntent().getStringExtra("cp");
        if (cp == null) {
            log.warn("onCreate connection params string cp is null");
        } else {
            connectionParams = ConnectionParams.fromString(cp);
        }

        setContentView(R.layout.spindown_advanced_activity);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.f(true);
            ab.c(true);
        } else {
            log.warn("onCreate no actionBar");
        }

        final Window window = getWindow();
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

        // This user key must equal the string removed in onStop.
        sensor.addUser((Object) "WFSpinDownAdvancedActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The sensor is null if onStart finished early.
        if (sensor != null) {
            sensor.removeUser((Object) "WFSpinDownAdvancedActivity");
        }
    }

    private void confirmExit() {
        // finish runs only once SpinDownAdvancedFragment invokes this Runnable.
        SpinDownAdvancedFragment.show(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public static void startWithConnection(@NonNull Activity activity, @NonNull Connection connection) {
        startWithParams(activity, connection.getParams());
    }

    public static void startWithParams(@NonNull Activity activity, @NonNull ConnectionParams cp) {
        Intent launch = new Intent(activity, WFSpinDownAdvancedActivity.class);
        launch.putExtra("cp", cp.serialize());
        activity.startActivity(launch);
    }
}
