/*
 * Wraps Compose's `NavHost` so callers pass a `WFNavHostDestination` instead of a raw route
 * string. It supplies default horizontal slide animations that can be overridden. Navigating
 * forward slides the new screen in from the right edge and the old one out to the left. Popping
 * the back stack reverses both directions. In each lambda, `it` is the full width of the content.
 */
package com.ralrevio.fitness.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

/**
 * A navigation host that starts at a [WFNavHostDestination] and slides screens horizontally by default.
 */
@Composable
fun WFNavHost(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    startDestination: WFNavHostDestination,
    enterTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition
    ) = { slideInHorizontally(initialOffsetX = { it }) },
    exitTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition
    ) = { slideOutHorizontally(targetOffsetX = { -it }) },
    popEnterTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition
    ) = { slideInHorizontally(initialOffsetX = { -it }) },
    popExitTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition
    ) = { slideOutHorizontally(targetOffsetX = { it }) },
    builder: NavGraphBuilder.() -> Unit,
) {
    // Every transition and the graph builder are forwarded unchanged. Only the start destination
    // is converted, to its `route`, and the graph built by `builder` needs a destination with that
    // route. For example, on 1080-px-wide content, a forward move starts the entering screen at
    // x=1080 and ends the exiting one at x=-1080.
    NavHost(
        navController = navController,
        startDestination = startDestination.route,
        modifier = modifier,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition,
        builder = builder
    )
}
