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
        // A null arguments bundle becomes an empty one, so decoding still runs instead of being
        // skipped.
        val args =
            navBackStackEntry.arguments ?: Bundle()
        // Each field is read with the NavType that the destination declares for that argument
        // name.
        val sensorIdArg = decodeArguments(
            WFNavHostDestinationArgs.SensorIdArg.serializer(),
            args,
            navBackStackEntry.destination.arguments.mapValues { it.value.type }
        )
        // Always shown pushed and as a non-Elemnt device, and visible only while isActive.
        WFDeviceDetailsView(
            modifier = null,
            navController = navController,
            sensorId = sensorIdArg.sensorId,
            isElemntDevice = false,
            isVisible = isActive,
            isPushed = true,
            navigateUp = NavigateUpAction(navController)
        )
    }
}
