package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.Composable
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink

@Composable
fun OnCreateContent(
    activity: WFMainActivity,
    universalLink: WFUniversalLink?,
) {
    // A null universalLink is passed through to ContentView unchanged.
    activity.ContentView(universalLink = universalLink)
}
