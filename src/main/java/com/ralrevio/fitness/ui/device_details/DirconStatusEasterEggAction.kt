/*
 * Acts as a click handler that opens the firmware upgrade easter egg menu for a dircon sensor. It
 * checks the app profile first, then passes the sensor with the activity, navigation, scope,
 * scaffold and view model to showEasterEggMenuFirmwareUpgrade.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.fitness.viewmodel.WFNetworkStatusViewModel
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets an instance be passed straight as an onClick callback.
 */
class DirconStatusEasterEggAction(
    private val dirconRemoteSensor: State<StdRemoteSensor?>,
    private val activity: ComponentActivity,
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
    private val viewModel: WFNetworkStatusViewModel
) : () -> Unit {
    override fun invoke() {
        // only shows firmware upgrade menu if in beta plus
        if (CruxAppProfileType.isBetaPlus(StdCfgApp.getAppProfile(null))) {
            // The sensor state is read when the click happens, so a null value at that moment
            // makes the click do nothing.
            dirconRemoteSensor.value?.let {
                showEasterEggMenuFirmwareUpgrade(
                    activity,
                    navController,
                    scope,
                    scaffoldState,
                    viewModel,
                    it
                )
            }
        }
    }
}
