package com.ralrevio.support.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.managers.StdFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    /**
     * Use this to check context has all of the given permissions.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        // With no permissions given nothing can be missing, so this returns true.
        return getMissingPermissions(context, permissions).isEmpty();
    }

    /**
     * Use this to determine if this app has background location permissions.
     */
    public static boolean hasAccessBackgroundLocation(Context context) {
        return hasAllPermissions(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean hasAccessFineLocation(Context context) {
        return hasAllPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasAccessCoarseLocation(Context context) {
        return hasAllPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * This call checks for Bluetooth CONNECT permission on Android 12 OS and Greater.
     */
    public static boolean hasBluetoothConnect(Context context) {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN exist only from API 31, so older devices report
        // true and callers need no version check.
        if(android.os.Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return hasAllPermissions(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * This call checks for Bluetooth SCAN permission on Android 12 OS and Greater.
     */
    public static boolean hasBluetoothScan(Context context) {
        if(android.os.Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return hasAllPermissions(context, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * This call checks to see if the device has location services enabled.
     * Use this when scanning for GPS with background location permissions.
     *
     * @return if location services on device is enabled.
     */
    public static boolean hasLocationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return manager.isLocationEnabled();
    }


    /**
     * This call checks to see if the device has nearby permissions enabled.
     * Use this with Wifi scanning; NEARBY_WIFI_DEVICES is required from API 33 on.
     *
     * @return if the nearby Wifi devices permission is granted or not required.
     */
    public static boolean hasNearbyPermissionsEnabled(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            return hasAllPermissions(context, Manifest.permission.NEARBY_WIFI_DEVICES);
        } else {
            return true;
        }
    }

    /**
     * Keeps the given order and any duplicates; an empty argument list gives an empty collection.
     */
    public static Collection<String> getMissingPermissions(Context context, String... permissions) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * Returns whether the system recommends showing a rationale before requesting the permission.
     */
    public static boolean checkRequestPermissionsWillWork(Activity activity, String permission) {
        // The system returns false both before the first request and after the user chose not to
        // be asked again, so false alone cannot tell these apart.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Use this to check permissions and request in one single call.
     */
    public static void checkRequestPermissions(Activity activity, final int requestCode, final String...permissions) {
        Collection<String> missingPermissions = getMissingPermissions(activity, permissions);

        if (missingPermissions.isEmpty()) {
            Log.d(TAG, "checkRequestPermissions permissions ok");
        } else {
            Log.d(TAG, "checkRequestPermissions requesting", Arrays.toString(permissions), requestCode);
            // Only the missing subset is requested, although the log above lists every permission
            // passed in; the result arrives in onRequestPermissionsResult with requestCode.
            activity.requestPermissions(missingPermissions.toArray(new String[0]), requestCode);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Simplified Permission Checking - starting with Activity and Single permission
    //--------------------------------------------------------------------------------------------

    private static final String PERMISSIONS_PREFS_NAME = "PermissionsPrefs";
    /**
     * Stored key is this prefix plus the permission string, e.g.
     * "hasRequested-android.permission.CAMERA".
     */
    private static final String PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX = "hasRequested-";

    private static void setRequestedPermission(Context context, String permission ) {
        Prefs prefs = getPrefs(context);
        prefs.putBoolean(PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX + permission, true);
    }

    private static boolean hasRequestedPermission(Context context, String permission ) {
        Prefs prefs = getPrefs(context);
        return prefs.getBoolean(PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX + permission, false);
    }

    private static Prefs getPrefs(Context context) {
        // Every call opens the same named store, so the flags are shared across activities and
        // calls.
        return new Prefs(context, PERMISSIONS_PREFS_NAME);
    }

    /**
     * True before this helper has ever requested the permission; afterwards it follows the
     * rationale flag, which is false once the user chose not to be asked again.
     */
    public static boolean canRequestPermission(Activity activity, String permission ) {
        boolean hasRequestedPermission = hasRequestedPermission(activity, permission);
        if(!hasRequestedPermission) {
            return true;
        } else {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
    }
    /**
     * Requests a single permission and remembers that it has been requested.
     * The result is delivered to activity.onRequestPermissionsResult( ).
     *
     * @param permission - permission string
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // The flag is written before the dialog is shown and is never cleared, so a dismissed
        // dialog still counts as requested.
        if(!hasRequestedPermission(activity, permission)) {
            setRequestedPermission(activity, permission);
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    public static void requestPermission(Activity activity, StdFragment fragment, String permission, int requestCode) {
        if(!hasRequestedPermission(activity, permission)) {
            setRequestedPermission(activity, permission);
        }
        // The result goes to the fragment's callback, while the flag is stored through the
        // activity context.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }
}
