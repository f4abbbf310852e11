/*
 * Builds a hidden options bottom sheet for a sensor and turns the chosen option into a firmware
 * version screen, a factory spindown or a quick start. Under the alpha-plus app profile, a left
 * power pedal gets a pedal layout: its paired right pedal is looked up among remote-only sensors,
 * and the sheet offers per-side firmware versions and a dual update. Every other case offers
 * upgrade, spindown and quick start, each gated by profile and sensor capabilities. Each option
 * carries an integer key, and the selection handler maps keys back to actions after the sheet is
 * hidden. The two firmware helpers check that available versions are known before navigating, and
 * show a snackbar when they are not.
 */
package com.ralrevio.fitness.ui.view

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.ralrevio.common.log.Log
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFOption
import com.ralrevio.compose.ui.WFOptionsModalBottomSheet
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFSpindownAdvancedActivity
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.utils.isQuickStartWifiSupported
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Log tag used by both firmware helpers below.
 */
private const val TAG = "WFDeviceDetailsActivity"

/**
 * The option list is rebuilt on every recomposition, so the entries shown always follow the
 * sensor's current processors and connection state.
 */
@Composable
fun WFEasterEggBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    sheetState: WFModalBottomSheetDialogState,
    navController: NavHostController,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    // Keys given here (0 to 4) must match the when branches in onOptionSelected, because the key
    // is all the handler sees.
    val options = ArrayList<WFOption>()
    var remoteSensor: StdRemoteSensor? = null

    val appProfile = StdCfgApp.getAppProfile(null)
    val isAlphaPlusAppProfile = CruxAppProfileType.isAlphaPlus(appProfile)
    // The pedal layout applies only to a left pedal under alpha-plus; right pedals and other
    // sensors fall through to the generic layout.
    if (isAlphaPlusAppProfile && viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
        val remotes = viewModel.sensor.getRemoteOnlySensors(false)
        // The first remote reporting the right-pedal product type is taken; break ignores any
        // later matches.
        for (remote in remotes) {
            if (remote.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                remoteSensor = remote
                break
            }
        }
        // Without a paired right pedal the sheet is closed at once, and the return skips composing
        // WFOptionsModalBottomSheet entirely.
        if (remoteSensor == null) {
            onClose()
            return
        }

        val cruxProcessor = viewModel.sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        // A missing processor or a missing version name both become an empty string, which hides
        // the left entry.
        val leftVersion = cruxProcessor?.currentVersionName ?: ""
        if (leftVersion.isNotEmpty()) {
            // The left entry reuses key 0, so choosing it runs the single-sensor upgrade flow on
            // the left pedal. With leftVersion "1.2" the label is "(L) " followed by the formatted
            // version string.
            options.add(WFOption("(L) ${stringResource(R.string.Remote_FWU_firmware_version_v, leftVersion)}", false, true, 0))
        }

        val rightVersion = remoteSensor.firmwareVersion
        if (rightVersion.isNotEmpty()) {
            // Key 2 upgrades the right pedal alone, using the right pedal's own version list.
            options.add(WFOption("(R) ${stringResource(R.string.Remote_FWU_firmware_version_v, rightVersion)}", false, true, 2))
        }

        // Dual update needs the right pedal connected. Key 3 passes updateProxy = true, so the
        // version list comes from the left pedal's processor.
        if (remoteSensor.connectionState.isConnected) {
            options.add(WFOption("Dual FWU", false, true, 3))
        }
    } else {
        if (isAlphaPlusAppProfile) {
            options.add(WFOption("Firmware upgrade", false, true, 0))
        }
        // Spindown is offered only when the sensor exposes an advanced spindown processor.
        if (viewModel.sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java) != null) {
            options.add(WFOption("Factory spindown", false, true, 1))
        }

        // Quick start needs a live connection and Wi-Fi quick start support, plus the alpha-plus
        // profile.
        val supportsQuickStart = viewModel.sensor.isConnected &&
                viewModel.sensor.isQuickStartWifiSupported()

        if (isAlphaPlusAppProfile && supportsQuickStart) {
            options.add(WFOption("Quick start", false, true, 4))
        }
    }

    // Copying the var into a val lets the null checks inside the lambda smart-cast it; a captured,
    // reassigned var cannot be smart-cast.
    val finalRemoteSensor = remoteSensor
    WFOptionsModalBottomSheet(
        modifier = modifier,
        title = "Select Option",
        options = options,
        onOptionSelected = { option ->
            sheetState.hide(scope) {
                // The same condition that chose the list layout is checked again here, so each key
                // is read against the layout it came from.
                if (isAlphaPlusAppProfile && viewModel.sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                    when (option.key) {
                        0 -> showSecretMenuFirmwareUpgrade(
                            context = context,
                            viewModel = viewModel,
                            scaffoldState = scaffoldState,
                            navController = navController,
                            scope = scope
                        )
                        2 -> {
                            // In this layout the list is only built when the right pedal was
                            // found, but the check is still needed for the smart cast.
                            if (finalRemoteSensor != null) {
                                showSecretMenuFirmwareUpgrade(
                                    context = context,
                                    viewModel = viewModel,
                                    scaffoldState = scaffoldState,
                                    navController = navController,
                                    scope = scope,
                                    remoteSensor = finalRemoteSensor,
                                    updateProxy = false
                                )
                            }
                        }
                        3 -> {
                            if (finalRemoteSensor != null) {
                                showSecretMenuFirmwareUpgrade(
                                    context = context,
                                    viewModel = viewModel,
                                    scaffoldState = scaffoldState,
                                    navController = navController,
                                    scope = scope,
                                    remoteSensor = finalRemoteSensor,
                                    updateProxy = true
                                )
                            }
                        }
                    }
                } else {
                    when (option.key) {
                        0 -> showSecretMenuFirmwareUpgrade(
                            context = context,
                            viewModel = viewModel,
                            scaffoldState = scaffoldState,
                            navController = navController,
                            scope = scope
                        )
                        // Key 1 hands the sensor to the advanced spindown activity.
                        1 -> WFSpindownAdvancedActivity.launch(activity = activity,
                            sensor = viewModel.sensor)
                        4 -> WFQuickStartActivity.launch(activity, viewModel.sensor)
                    }
                }
                // onClose runs after every selection, including a key with no matching branch.
                onClose()
            }
        },
        onClose = {
            sheetState.hide(scope) { onClose() }
        }
    )
}

/**
 * Single-sensor flow with checks in a fixed order: connection, then version processor, then
 * fetched versions, then a non-empty list. Only when all four pass does it navigate to firmware
 * selection for this sensor id; each failure shows a snackbar and returns.
 */
private fun showSecretMenuFirmwareUpgrade(
    context: Context,
    viewModel: WFSensorViewModel,
    scaffoldState: ScaffoldState,
    navController: NavHostController,
    scope: CoroutineScope
) {
    if (viewModel.sensor.sensorConnection == null) {
        Log.e(TAG, "showSecretMenuFirmwareUpgrade no sc")
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(
                context.getString(R.string.Try_again),
                type = WFSnackBarType.INFO, duration = SnackbarDuration.Short
            )
        }
        return
    }

    val processor = viewModel.sensor.getProcessor(StdFirmwareVersionProcessor::class.java)

    if (processor == null) {
        Log.e(TAG, "showSecretMenuFirmwareUpgrade no processor")
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(
                context.getString(R.string.Try_again),
                type = WFSnackBarType.INFO, duration = SnackbarDuration.Short
            )
        }
        return
    }

    val availableVersions = processor.availableVersions

    // A null list means versions have not been fetched yet, unlike an empty list, which means none
    // exist. So a fetch is started here, the user is asked to try again, and a later tap can find
    // the list.
    if (availableVersions == null) {
        Log.v(TAG, "showSecretMenuFirmwareUpgrade no availableVersions (yet)")
        processor.checkFetchAvailableVersions()
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(
                context.getString(R.string.Try_again),
                type = WFSnackBarType.INFO, duration = SnackbarDuration.Short
            )
        }
        return
    }

    val len = availableVersions.size

    Log.v(TAG, "showSecretMenuFirmwareUpgrade availableVersionsLen=$len")

    // Fetched but empty gets its own message, and no new fetch is started.
    if (len == 0) {
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(
                context.getString(R.string.ff_error_no_versions_found),
                type = WFSnackBarType.INFO, duration = SnackbarDuration.Short
            )
        }
        return
    }

    navController.navigate(
        destination = WFNavHostDestination.SelectFirmware,
        args = WFNavHostDestinationArgs.SensorIdArg(viewModel.sensorId)
    )
}

/**
 * Remote flow for the pedal pair. It reads versions from the remote's firmware checker, or from
 * the main sensor's processor when updateProxy is true. A null or empty list shows an error
 * snackbar without starting a fetch.
 */
private fun showSecretMenuFirmwareUpgrade(
    context: Context,
    viewModel: WFSensorViewModel,
    scaffoldState: ScaffoldState,
    navController: NavHostController,
    scope: CoroutineScope,
    remoteSensor: StdRemoteSensor,
    updateProxy: Boolean
) {
    // updateProxy selects whose version list must be non-empty before navigating; a missing
    // processor or checker yields null, which is treated like an empty list.
    val availableVersions = if (updateProxy) {
        val cruxProcessor: StdFirmwareVersionProcessor? =
            viewModel.sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        cruxProcessor?.availableVersions
    } else {
        remoteSensor.firmwareChecker?.availableVersions
    }

    if (availableVersions.isNullOrEmpty()) {
        scope.launch {
            scaffoldState.snackbarHostState.showSnackbar(
                context.getString(R.string.ff_error_no_versions_found),
                type = WFSnackBarType.ERROR, duration = SnackbarDuration.Short
            )
        }
        return
    }

    // The arguments carry the main sensor id, the remote's ids and the flag, so the destination
    // knows which side and mode to update.
    navController.navigate(
        destination = WFNavHostDestination.SelectRemoteSensorFirmware,
        args = WFNavHostDestinationArgs.SelectFirmware(viewModel.sensorId,
            remoteSensor.sensorId.sensorIds, updateProxy)
    )
}
