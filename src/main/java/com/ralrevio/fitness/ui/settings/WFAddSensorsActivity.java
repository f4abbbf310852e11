/*
 * Picks the first setup step this screen still needs, either location services, Bluetooth,
 * location permission or precise location, and otherwise shows AddSensorsFragment. The permissions
 * screen reports back through onPermissionResult or onSetupDone, and both swap in
 * AddSensorsFragment. Requests to turn on location services are counted in preferences and stop
 * after three tries. A sensor client is registered while the activity is started, and picking a
 * sensor opens its detail screen.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.fitness.ui.FragmentHostActivity;
import com.ralrevio.fitness.ui.permissions.PermissionsFragment;
import com.ralrevio.support.app.AppPermissions;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorClientRegistry;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.stdsensors.SensorsClient;
import com.ralrevio.support.ui.setupdevices.SetupDevicesFragment;

/**
 Configure the sensors + connect.
 */
public class WFAddSensorsActivity extends FragmentHostActivity implements SetupDevicesFragment.Listener, PermissionsFragment.Listener {

    @NonNull
    private static final String TAG = "WFAddSensorsActivity";

    /**
     Key to store num times we tried to launch the AddSensorsActivity without location On/Granted.
     */
    @NonNull
    private static final String LOCATION_ATTEMPTS_KEY = "AddSensor_LocationRequest_Attempts";

    /**
     * Registered in onStart and unregistered in onStop with the same instance, so the two calls
     * pair up.
     */
    @NonNull
    public static final SensorsClient SENSOR_LISTENER = new SensorsClient() {
        @Nullable
        @Override
        public Long getId() {
            return null;
        }

        @Override
        public String toString() {
            return TAG;
        }
    };

    /**
     Update the stored count of location attempts and return if successful.
     */
    public static boolean incrementLocationAttempts(@NonNull Context context) {
        Prefs prefs = getPrefs(context);
        // A missing key reads as 0, so the first call stores 1.
        int numAttempts = prefs.getInt(LOCATION_ATTEMPTS_KEY, 0) + 1;
        // The result is whatever Prefs.putInt reports; the caller in createContentFragment ignores
        // it.
        return prefs.putInt(LOCATION_ATTEMPTS_KEY, numAttempts);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            // Up first pops a fragment off the back stack and finishes the activity only when
            // nothing was popped.
            if (fm != null && !fm.popBackStackImmediate()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SensorClientRegistry.get().register(SENSOR_LISTENER);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SensorClientRegistry.get().unregister(SENSOR_LISTENER);
    }

    @Nullable
    @Override
    protected Fragment createContentFragment() {
        // Null on a device without Bluetooth support.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Do we need to configure location services?
        if (!AppPermissions.isLocationEnabled(this) && canRequestLocation(this)) {
            // Each time the location prompt is chosen the counter rises, e.g. after the third try
            // the count is 3 and canRequestLocation returns false, so later launches skip this
            // step.
            incrementLocationAttempts(this); // update attempting...
            return PermissionsFragment.newInstance(false);
        }

        // Do we need to configure BT?
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() ||
                !AppPermissions.isBluetoothEnabled(this) || !AppPermissions.hasBluetoothPermission(this)) {
            // Because && binds tighter than ||, the adapter check applies only when an adapter
            // exists, while the two permission checks run either way.
            return PermissionsFragment.newInstance(true);
        }

        // Location permission and precise location are checked only after Bluetooth, and the
        // permissions screen is still shown for them when services prompts have run out.
        if (!AppPermissions.hasLocationPermission(this)) {
            return PermissionsFragment.newInstance(false);
        }

        if (!AppPermissions.hasPreciseLocation(this)) {
            return PermissionsFragment.newInstance(false);
        }

        // Nothing to configure - good to go
        return new AddSensorsFragment();
    }

    @Override
    public void onSensorSelected(int sensorIdentifier) {
        // An unknown identifier gives null and the selection is ignored.
        Sensor sensor = SensorManager.get().getSensor(sensorIdentifier);
        if (sensor != null) {
            WFSensorDetailsActivity.start(this, sensor.getSensorId(), 0, true, false);
        }
    }

    /**
     Are we allowed to request location services?
     */
    public static boolean canRequestLocation(@NonNull Context context) {
        // Check to see if we've "tried" enough times to turn on location services or what...
        return getPrefs(context).getInt(LOCATION_ATTEMPTS_KEY, 0) < 3;
    }

    /**
     * A new Prefs object each call, all using the "AddSensors" store, so the increment and the
     * check read the same counter.
     */
    @NonNull
    private static Prefs getPrefs(@NonNull Context context) {
        return new Prefs(context, "AddSensors");
    }


    /**
     Launch this screen using the supplied activity context.
     */
    public static void launch(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, WFAddSensorsActivity.class));
    }

    @Override
    public void onSetupDone() {
        // Called when setup is finished, so the sensor list replaces the permissions screen.
        replaceFragment(new AddSensorsFragment());
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected boolean isUpEnabled() {
        return true;
    }

    @Override
    public boolean isLocationRequired() {
        // Tells the permissions fragment that location is part of this screen's setup.
        return true;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // On a denial the permissions fragment stays on screen.
            replaceFragment(new AddSensorsFragment());
        }
    }

}
