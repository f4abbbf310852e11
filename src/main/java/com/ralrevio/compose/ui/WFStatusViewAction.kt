package com.ralrevio.compose.ui

/**
 * Represents an action button with its text and click handler.
 *
 * @param text the text shown on the action button.
 * @param onClick When the user taps on the action button, this function will be invoked.
 */
data class WFStatusViewAction(
    val text: String,
    val onClick: () -> Unit
)
