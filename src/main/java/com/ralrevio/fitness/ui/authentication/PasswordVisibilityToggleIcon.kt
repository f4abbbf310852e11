package com.ralrevio.fitness.ui.authentication

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralrevio.compose.theme.WahooTheme

/**
 * Renders an icon button that toggles the visibility of a password.
 * Toggles the [value][MutableState.value] of a [state] holding whether the password
 * is visible.
 */
internal class PasswordVisibilityToggleIcon(private val state: MutableState<Boolean>) {

    /**
     * Invoked to render this icon button within the current [Composition][androidx.compose.runtime.Composition].
     */
    @Composable
    operator fun invoke() {
        val isPasswordVisible: Boolean = state.value
        // The icon shows the current state: an open eye while visible, a crossed-out eye while
        // hidden.
        val icon = if (isPasswordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
        // Describes the action a tap would take, for accessibility services.
        val contentDescription = if (isPasswordVisible) "Hide password" else "Show password"

        // The ripple uses the theme's selected color for this button only.
        CompositionLocalProvider(
            LocalRippleConfiguration provides RippleConfiguration(color = WahooTheme.colors.primaryStatesSelected)
        ) {
            // Remembered so recomposition reuses the same lambda; it reads state when clicked, so
            // the toggle always flips the latest value.
            val onClick = remember { { state.value = !state.value } }
            IconButton(onClick = onClick) {
                Icon(
                    imageVector = icon,
                    contentDescription = contentDescription,
                    tint = WahooTheme.colors.textPrimary,
                )
            }
        }
    }
}
