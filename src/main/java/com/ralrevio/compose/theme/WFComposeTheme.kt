package com.ralrevio.compose.theme

import androidx.compose.runtime.Composable

// Composable content that draws nothing
internal val emptyContent: @Composable () -> Unit = {}
