/*
 * Static helpers that check two system conditions from an Activity and, when one is not met, ask
 * the user to fix it. For location, a confirm dialog opens the location source settings. For
 * battery optimisation, the direct exemption request is launched if an activity can handle it.
 * Otherwise a confirm dialog links to the general exclusion settings, and failing both, only an
 * alert is shown.
 */
package com.ralrevio.support.managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.support.R;
import com.ralrevio.support.view.UserRequest;

public class StdPermissionChecker {

    private static final String TAG = "StdPermissionChecker";

    public static void checkLocationPermissions(@NonNull final Activity activity) {
        // When the default Bluetooth adapter reports location services as fine for BLE, no dialog
        // is shown.
        if (BluetoothAdapterFactory.getDefaultAdapter().isLocationServiceForBtleOk(activity)) {
            // All is good
            return;
        }

        String activityName = AppEnv.getAppName(activity);
        @StringRes
        int dlgDescId = R.string.locationServices_dlg_desc;
        @StringRes
        int dlgYesId = R.string.Take_me_there;
        @StringRes
        int dlgNoId = R.string.Cancel;

        Log.d(TAG, "checkLocationPermissions location services required");
        // The settings screen opens only if the user confirms; Cancel does nothing.
        UserRequest.confirm(activity, 0, activityName, dlgDescId, dlgYesId, dlgNoId, new UserRequest.ConfirmationListener() {
            @Override
            public void onConfirmation() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
            }
        });
    }

    @TargetApi(23)
    public static boolean checkRequestDozePermissions(@NonNull final Activity activity) {
        if (hasDozePermissions(activity)) {
            return true;
        }

        requestToOpenBatterySettings(activity);
        return false;
    }

    @TargetApi(23)
    public static boolean hasDozePermissions(@NonNull Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            Log.e(TAG, "hasDozePermissions no PowerManager");
            // Without a PowerManager the check reports true, so no request is made.
            return true;
        }

        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    @TargetApi(23)
    private static void requestToOpenBatterySettings(@NonNull final Activity activity) {
        String activityName = AppEnv.getAppName(activity);

        Intent requestIgnorePowerIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI names this app, so the request is for this package.
        requestIgnorePowerIntent.setData(Uri.parse("package:" + activity.getPackageName()));

        // Each intent is launched only if an activity can handle it. They are tried in order: the
        // direct request, then the settings list, then a plain alert.
        if (AppEnv.isActivityAvailable(activity, requestIgnorePowerIntent)) {
            activity.startActivity(requestIgnorePowerIntent);
            return;
        }

        final Intent settingsIntent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

        if (AppEnv.isActivityAvailable(activity, settingsIntent)) {
            // ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS is available - provide a link to the device settings
            @StringRes
            int dlgDescId = R.string.doze_exclusion_needed;
            @StringRes
            int dlgYesId = R.string.Take_me_there;
            @StringRes
            int dlgNoId = R.string.Cancel;
            UserRequest.confirm(activity, 0, activityName, dlgDescId, dlgYesId, dlgNoId, new UserRequest.ConfirmationListener() {
                @Override
                protected void onConfirmation() {
                    // A failure to launch the settings screen is caught and logged inside the
                    // dialog callback.
                    try {
                        activity.startActivity(settingsIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "onConfirmation Exception", e);
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        // No settings screen available - just inform the user
        @StringRes
        int dlgDesc = R.string.doze_exclusion_needed;
        UserRequest.alert(activity, 0, activityName, dlgDesc);
    }
}
