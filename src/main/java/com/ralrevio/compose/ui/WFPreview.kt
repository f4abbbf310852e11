package com.ralrevio.compose.ui

import androidx.compose.ui.tooling.preview.Preview

/**
 * Marks a WF composable preview, drawn on a background.
 */
@Preview(showBackground = true)
annotation class WFPreview
