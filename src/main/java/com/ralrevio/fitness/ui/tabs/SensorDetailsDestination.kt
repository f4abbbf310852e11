/*
 * Renders the sensor details screen for one navigation entry by rebuilding the typed SensorIdArg
 * route argument from the entry's bundle. Unlike the app-token screen, it also passes the
 * controller itself to WFDeviceDetailsView, along with the sensor id, the isActive flag and a
 * NavigateUpAction built on the same controller.
 */
package com.ralrevio.fitness.ui.tabs

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments
import com.ralrevio.fitness.ui.device_details.WFDeviceDetailsView
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs

class SensorDetailsDestination(
    private val navController: NavHostController,
    private val isActive: Boolean
){
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // If the entry carries no arguments, an empty Bundle is used so that decoding still
        // receives a bundle.
        val args =
            navBackStackEntry.arguments ?: Bundle()
        // Each argument declared on the destination is mapped to its NavType by name, and the
        // decoder uses these types to read the bundle values into a SensorIdArg.
        val sensorIdArg = WFNavHostDestinationArgs.SensorIdArg.serializer().decodeArguments(
            args,
            navBackStackEntry.destination.arguments.mapValues { it.value.type }
        )
        // Always shown pushed within the tab (not modal, beside the tab bar), and active only while isActive.
        WFDeviceDetailsView(
            navController = navController,
            sensorId = sensorIdArg.sensorId,
            isModal = false,
            isActive = isActive,
            isTabBarVisible = true,
            onNavigateUp = NavigateUpAction(navController)
        )
    }
}
