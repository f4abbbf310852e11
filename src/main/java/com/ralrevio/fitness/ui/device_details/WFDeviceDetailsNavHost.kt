/*
 * Builds the navigation graph for one device's detail screens. The first overload pins the start
 * to Home and is the only place the full StdSensor object is used. The second wraps WFNavHost,
 * runs the caller's builder, and then registers a fixed set of sub-screens. Each sub-screen
 * decodes typed arguments from its back stack entry and gets the sensor by id rather than by
 * object. The isActive and isTabBarVisible values are captured when the graph is built and
 * forwarded unchanged to every screen, and all screens navigate through the one shared
 * navController.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.ralrevio.fitness.ui.navigation.WFNavHost
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Entry point for a device's details. isModal and onNavigateUp reach only the Home screen, because
 * every route added by the second overload either ignores them or sets its own values.
 */
@Composable
fun WFDeviceDetailsNavHost(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    sensor: StdSensor,
    isActive: Boolean,
    isModal: Boolean,
    isTabBarVisible: Boolean,
    onNavigateUp: () -> Unit,
) {
    // The second overload never registers Home itself, so the start destination exists in the
    // graph only because this builder lambda adds it.
    WFDeviceDetailsNavHost(
        modifier = modifier,
        navController = navController,
        startDestination = WFNavHostDestination.Home,
        isActive = isActive,
        isTabBarVisible = isTabBarVisible,
    ) {
        // Home takes no route arguments because the sensor is captured from this function's
        // parameters, not decoded from the back stack entry.
        composable(route = WFNavHostDestination.Home) {
            WFDeviceDetailsView(
                navController = navController,
                sensor = sensor,
                isModal = isModal,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                onNavigateUp = onNavigateUp,
            )
        }
    }
}

/**
 * Callers must register their startDestination inside builder, since only the sub-screens below
 * are added here. Passing a destination that neither builder nor this function registers leaves
 * the NavHost without its start route.
 */
@Composable
fun WFDeviceDetailsNavHost(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    startDestination: WFNavHostDestination,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    builder: NavGraphBuilder.() -> Unit,
) {
    WFNavHost(
        modifier = modifier,
        navController = navController,
        startDestination = startDestination,
    ) {
        // The caller's routes are added before the fixed sub-screens below.
        builder()
        // navArguments() declares the argument types for the route. toRoute then rebuilds a
        // SensorIdArg from the entry's saved arguments, so the route class and the declared
        // arguments must describe the same fields.
        composable(
            route = WFNavHostDestination.DeviceInfo,
            arguments = WFNavHostDestination.DeviceInfo.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFDeviceInfoView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
            )
        }
        composable(
            route = WFNavHostDestination.ClimbInfo,
            arguments = WFNavHostDestination.ClimbInfo.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            // Unlike Home, this screen is never modal, and its up action pops the shared back
            // stack instead of calling the caller's onNavigateUp.
            WFKickrClimbInfoView(
                navController = navController,
                isModal = false,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
                onNavigateUp = { navController.navigateUp() },
            )
        }
        composable(
            route = WFNavHostDestination.KickrGuides,
            arguments = WFNavHostDestination.KickrGuides.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFKickrGuidesView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId
            )
        }
        composable(
            route = WFNavHostDestination.KickrRollrGuides,
            arguments = WFNavHostDestination.KickrRollrGuides.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFKickrRollrGuidesView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId
            )
        }
        composable(
            route = WFNavHostDestination.NetworkInfo,
            arguments = WFNavHostDestination.NetworkInfo.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFNetworkInfoView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
            )
        }
        composable(
            route = WFNavHostDestination.WifiSelect,
            arguments = WFNavHostDestination.WifiSelect.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFWifiSelectView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
            )
        }
        composable(
            route = WFNavHostDestination.WheelCircumference,
            arguments = WFNavHostDestination.WheelCircumference.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFWheelCircumferenceView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
            )
        }
        composable(
            route = WFNavHostDestination.TickrXActivities,
            arguments = WFNavHostDestination.TickrXActivities.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFTickrxActivitiesView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
            )
        }
        composable(
            route = WFNavHostDestination.KickrRollrSelectPm,
            arguments = WFNavHostDestination.KickrRollrSelectPm.navArguments(),
        ) { backStackEntry ->
            val args = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>()
            WFKickrRollrSelectPmView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
                sensorId = args.sensorId,
            )
        }
        // Plain firmware selection for the device itself. Only sensorId is passed, so
        // WFSelectFirmwareView uses its own defaults for remoteSensorId and updateProxy.
        composable(
            route = WFNavHostDestination.SelectFirmware,
            arguments = WFNavHostDestination.SelectFirmware.navArguments(),
        ) { backStackEntry ->
            val sensorId = backStackEntry.toRoute<WFNavHostDestinationArgs.SensorIdArg>().sensorId

            // Reads the sensor id into a local first. The call is the same as the remote-sensor
            // route below, minus the remote fields.
            WFSelectFirmwareView(
                navController = navController,
                sensorId = sensorId,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
            )
        }
        // Same view as SelectFirmware, but the route decodes the SelectFirmware args class. That
        // class carries a second sensor id and an updateProxy value, so the same screen can target
        // a sensor reached through another device.
        composable(
            route = WFNavHostDestination.SelectRemoteSensorFirmware,
            arguments = WFNavHostDestination.SelectRemoteSensorFirmware.navArguments(),
        ) { backStackEntry ->
            val selectFw = backStackEntry.toRoute<WFNavHostDestinationArgs.SelectFirmware>()
            // sensorId is forwarded as the view's sensorId, and cruxBoltSensorId becomes its
            // remoteSensorId.
            val sensorId = selectFw.sensorId
            val cruxBoltSensorId = selectFw.cruxBoltSensorId
            val updateProxy = selectFw.updateProxy

            WFSelectFirmwareView(
                navController = navController,
                sensorId = sensorId,
                remoteSensorId = cruxBoltSensorId,
                updateProxy = updateProxy,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
            )
        }
        composable(
            route = WFNavHostDestination.KickrBikeProfile,
            arguments = WFNavHostDestination.KickrBikeProfile.navArguments(),
        ) { backStackEntry ->
            backStackEntry.toRoute<WFNavHostDestinationArgs.KickrBikeProfile>().apply {
                // isCreatingNew travels with configId, so the same screen serves both editing an
                // existing profile configuration and creating a new one.
                WFKickrBikeProfileCfgView(
                    navController = navController,
                    isActive = isActive,
                    isTabBarVisible = isTabBarVisible,
                    sensorId = sensorId,
                    configId = configId,
                    isCreatingNew = isCreatingNew,
                )
            }
        }
        composable(
            route = WFNavHostDestination.KickrBikeFit,
            arguments = WFNavHostDestination.KickrBikeFit.navArguments(),
        ) { backStackEntry ->
            backStackEntry.toRoute<WFNavHostDestinationArgs.KickrBikeFit>().apply {
                WFKickrBikeFitView(
                    navController = navController,
                    isActive = isActive,
                    isTabBarVisible = isTabBarVisible,
                    sensorId = sensorId,
                    configId = configId,
                    showFitResults = showFitResults,
                )
            }
        }
        // Arguments are still declared for this route, but the content lambda ignores the back
        // stack entry and reads none of them.
        composable(
            route = WFNavHostDestination.KickrBikeShiftingExplained,
            arguments = WFNavHostDestination.KickrBikeShiftingExplained.navArguments(),
        ) {
            // This is the only sub-screen that gets no sensor id, so its content does not depend
            // on which device is shown.
            WFKickrBikeShiftingExplainedView(
                navController = navController,
                isActive = isActive,
                isTabBarVisible = isTabBarVisible,
            )
        }
    }
}
