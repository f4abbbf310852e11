/*
 * Composable icon button for a password field that shows and flips a shared visibility flag. Each
 * composition picks the icon and accessibility description from the flag's current value. A click
 * inverts the flag, and the recomposition that follows swaps in the other icon and description.
 */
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

import com.ralrevio.compose.theme.WahooTheme

class PasswordVisibilityToggleContent(
    private val passwordVisible: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The open eye shows while the password is visible and the crossed-out eye while it is
        // hidden. The description names the action a tap will perform.
        val icon =
            if (passwordVisible.value) Icons.Filled.Visibility
            else Icons.Filled.VisibilityOff

        val description = if (passwordVisible.value) "Hide password" else "Show password"

        // Sets the ripple color for this button only, using the theme's selected-state color.
        CompositionLocalProvider(
            LocalRippleConfiguration provides RippleConfiguration(color = WahooTheme.colors.primaryStatesSelected)
        ) {
            IconButton(onClick = {
                passwordVisible.value = !passwordVisible.value
            }) {
                Icon(
                    imageVector = icon,
                    contentDescription = description,
                    tint = WahooTheme.colors.textPrimary
                )
            }
        }
    }

}
