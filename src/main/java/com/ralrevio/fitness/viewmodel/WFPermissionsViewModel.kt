/*
 * Tracks the device's Bluetooth, nearby-devices, fine-location and location-services state as four
 * read-only StateFlows, and offers actions to request the missing permissions. refreshPermissions
 * fills all four flows once at construction and again on every onPoll, so the UI picks up changes
 * the user makes in system dialogs or settings within one poll. Each request method either asks
 * the system from the given Activity, passing the caller's requestCode so the result can be
 * matched, or, when PermissionHelper.canRequestPermission says no, logs and opens settings through
 * WFIntentLauncher. The flows start at false, so readers see false until the first refresh
 * coroutine has run.
 */
package com.ralrevio.fitness.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.support.app.PermissionHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A view model for displaying permissions required by BT and Wifi.
 */
open class WFPermissionsViewModel(context: Context) : WFComposeViewModel() {

    companion object {
        @Suppress("PrivatePropertyName")
        private const val TAG = "WFPermissionsViewModel"
    }

    override fun TAG() = TAG

    // Nearby Devices permission as a state
    private val _hasNearbyDevicesPermission = MutableStateFlow(false)
    val hasNearbyDevicesPermission = _hasNearbyDevicesPermission.asStateFlow()

    // Access Fine Location permission as a state
    private val _hasAccessFineLocationPermission = MutableStateFlow(false)
    val hasAccessFineLocationPermission = _hasAccessFineLocationPermission.asStateFlow()

    // Bluetooth permission as a state
    private val _hasBluetoothPermission = MutableStateFlow(false)
    val hasBluetoothPermission = _hasBluetoothPermission.asStateFlow()

    // Location Services permission as a state
    private val _hasLocationServicesPermission = MutableStateFlow(false)
    val hasLocationServicesPermission = _hasLocationServicesPermission.asStateFlow()

    /**
     * The refresh is launched as a coroutine, so the flows and hasAllRequiredPermissions may still
     * report false when the constructor returns.
     */
    init {
        refreshPermissions(context)
    }

    // Polling function to check permission state
    override fun onPoll(pollCountSec: Long, context: Context) {
        refreshPermissions(context)
    }

    // Check for all the required permissions
    fun hasAllRequiredPermissions() =
        hasNearbyDevicesPermission.value && hasAccessFineLocationPermission.value && hasBluetoothPermission.value && hasLocationServicesPermission.value

    // Request permission for Access Fine Location
    fun requestAccessFineLocation(activity: Activity, requestCode: Int) {
        // When the permission cannot be requested from here, no system prompt is shown and the
        // user is sent to settings to grant it by hand.
        if (PermissionHelper.canRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            activity.requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                requestCode
            )
        } else {
            Log.v(TAG,"requestAccessFineLocation launch 'app info' screen in Android settings")
            WFIntentLauncher.launchSettings(activity)
        }
    }

    // Request permission for BT
    fun requestBluetooth(activity: Activity, requestCode: Int) {
        // Below Android 12 this method does nothing, since the connect and scan runtime
        // permissions exist only from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Nothing happens when both permissions are already held; if only one is missing, both
            // are still requested together.
            if (!(PermissionHelper.hasBluetoothConnect(activity) && PermissionHelper.hasBluetoothScan(activity))) {
                // Both must be requestable; if either is not, settings are opened instead of
                // making a partial request.
                if (
                    PermissionHelper.canRequestPermission(
                        activity,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                    && PermissionHelper.canRequestPermission(
                        activity,
                        Manifest.permission.BLUETOOTH_SCAN
                    )
                ) {
                    activity.requestPermissions(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN
                        ), requestCode
                    )
                } else {
                    Log.v(TAG,"refreshViewForBluetooth launch 'app info' screen in Android settings")
                    WFIntentLauncher.launchSettings(activity)
                }
            }
        }
    }

    // Request permission for Nearby Devices
    fun requestNearbyDevices(activity: Activity, requestCode: Int) {
        // Below Android 13 the settings branch is always taken, because NEARBY_WIFI_DEVICES exists
        // only from that level; at 13 and above it is requested only when canRequestPermission
        // allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && PermissionHelper.canRequestPermission(
                activity,
                Manifest.permission.NEARBY_WIFI_DEVICES
            )
        ) {
            activity.requestPermissions(
                arrayOf(
                    Manifest.permission.NEARBY_WIFI_DEVICES
                ), requestCode
            )
        } else {
            Log.v(TAG,"requestNearbyDevices launch 'app info' screen in Android settings")
            WFIntentLauncher.launchSettings(activity)
        }
    }

    // Function to refresh the permissions
    private fun refreshPermissions(context: Context) {
        // Runs in viewModelScope, so the updates land after the caller returns and stop once the
        // view model is cleared.
        viewModelScope.launch {
            _hasNearbyDevicesPermission.value = PermissionHelper.hasNearbyPermissionsEnabled(context)
            _hasAccessFineLocationPermission.value = PermissionHelper.hasAccessFineLocation(context)
            // True only when the default adapter reports enabled and both connect and scan are
            // held; for example, an enabled adapter with scan denied gives false.
            _hasBluetoothPermission.value =
                BluetoothAdapterFactory.getDefaultAdapter().isEnabled(context)
                        && PermissionHelper.hasBluetoothConnect(context)
                        && PermissionHelper.hasBluetoothScan(context)
            _hasLocationServicesPermission.value =
                PermissionHelper.hasLocationServicesEnabled(context)
        }
    }
}
