/*
 * Renders the app-token details screen for one navigation entry by rebuilding the typed
 * AppTokenArg route argument from the entry's bundle. It then passes the token, the isActive flag
 * from the constructor and a NavigateUpAction on the same controller to WFElemntDetailsView.
 */
package com.ralrevio.fitness.ui.tabs

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments
import com.ralrevio.fitness.ui.device_details.WFElemntDetailsView
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs

class AppTokenDetailsDestination(
    private val isActive: Boolean,
    private val navController: NavHostController
){
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // An entry with no arguments falls back to an empty Bundle, so decoding always gets a
        // bundle to read.
        val args =
            navBackStackEntry.arguments ?: Bundle()
        // The argument types are the NavType of each argument declared on the destination, keyed
        // by name, which tells the decoder how to read each bundle value.
        val appTokenArg = WFNavHostDestinationArgs.AppTokenArg.serializer().decodeArguments(
            args,
            navBackStackEntry.destination.arguments.mapValues { it.value.type }
        )
        // Always shown pushed within the tab, beside the tab bar, and active only while isActive.
        WFElemntDetailsView(
            appToken = appTokenArg.appToken,
            isActive = isActive,
            isTabBarVisible = true,
            onNavigateUp = NavigateUpAction(navController)
        )
    }
}
