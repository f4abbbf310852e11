package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.Composable

/**
 * Function object that renders the activity's ContentView as composable content.
 */
internal class OnCreateContent(private val activity: WFNotificationsActivity) : @Composable () -> Unit {
    @Composable
    override fun invoke() = activity.ContentView()
}
