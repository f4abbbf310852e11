package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.Composable

// Root content set from onCreate
@Composable
internal fun OnCreateContent(activity: WFPlayrActivity) {
    // All root UI comes from the activity's ContentView; nothing is added here.
    activity.ContentView()
}
