package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.Composable

/**
 * Wraps the activity's ContentView so it can be passed as composable content.
 */
private class OnCreateContent(
    private val activity: WFDeveloperActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        activity.ContentView()
    }

}
