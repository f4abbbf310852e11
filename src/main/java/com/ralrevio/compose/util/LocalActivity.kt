package com.ralrevio.compose.util

import androidx.activity.ComponentActivity
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The activity hosting the composition. Each compose activity provides itself through a
 * CompositionLocalProvider; reading it with no provider in scope fails.
 */
val LocalActivity: ProvidableCompositionLocal<ComponentActivity> =
    staticCompositionLocalOf { error("No activity was provided via LocalActivity") }
