/*
 * Extension functions that let callers navigate with a WFNavHostDestination and its
 * WFNavHostDestinationArgs instead of a raw route string. The navigate and popBackStack overloads
 * turn the pair into a concrete route with destination.route(args) and pass it to the matching
 * NavHostController method. The composable overload registers a destination on a NavGraphBuilder
 * under its route pattern. A navigation call only resolves when the string built by route(args)
 * matches a pattern registered this way.
 */
package com.ralrevio.fitness.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.SizeTransform
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.Navigator
import androidx.navigation.navOptions
import androidx.navigation.compose.composable

/**
 * The builder lambda becomes NavOptions through navOptions() before the call, so this overload
 * suits call sites that configure options inline.
 */
fun NavHostController.navigate(
    destination: WFNavHostDestination,
    args: WFNavHostDestinationArgs,
    builder: NavOptionsBuilder.() -> Unit
) {
    this.navigate(route = destination.route(args), navOptions(builder))
}

/**
 * Overload for callers that already hold a NavOptions value or navigator extras; both default to
 * null and are passed on unchanged.
 */
fun NavHostController.navigate(
    destination: WFNavHostDestination,
    args: WFNavHostDestinationArgs,
    navOptions: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    this.navigate(route = destination.route(args), navOptions = navOptions, navigatorExtras = navigatorExtras)
}

/**
 * Pops back to the entry whose route equals the filled-in route. inclusive also removes that
 * entry, and saveState keeps the state of the popped entries so it can be restored later.
 */
fun NavHostController.popBackStack(
    item: WFNavHostDestination,
    args: WFNavHostDestinationArgs,
    inclusive: Boolean = false,
    saveState: Boolean = false
) {
    this.popBackStack(route = item.route(args), inclusive = inclusive, saveState = saveState)
}

/**
 * Registers the route pattern (route.route), not a filled-in route, so the arguments are supplied
 * when navigating. The pop transitions default to the enter and exit ones, so back navigation
 * animates the same way unless they are given.
 */
fun NavGraphBuilder.composable(
    route: WFNavHostDestination,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    enterTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?
    )? = null,
    exitTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?
    )? = null,
    popEnterTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition?
    )? = enterTransition,
    popExitTransition: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition?
    )? = exitTransition,
    sizeTransform: (
        AnimatedContentTransitionScope<NavBackStackEntry>.() -> SizeTransform?
    )? = null,
    content: @Composable() AnimatedContentScope.(NavBackStackEntry) -> Unit
) {
    // Delegates to the library composable with the pattern string. Every other argument is passed
    // through as is, including pop transitions that have already fallen back to the enter and exit
    // ones.
    this.composable(
        route = route.route,
        arguments = arguments,
        deepLinks = deepLinks,
        enterTransition = enterTransition,
        exitTransition = exitTransition,
        popEnterTransition = popEnterTransition,
        popExitTransition = popExitTransition,
        sizeTransform = sizeTransform,
        content = content
    )
}
