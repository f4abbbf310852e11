/*
 * Keyboard submit action that dismisses the keyboard and clears focus, then starts a login only
 * when no attempt is running, both fields are non-blank and the email is valid.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.support.view.UserRequest

class ImeSubmitAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val viewModel: WFAuthenticationViewModel,
    private val isAuthenticating: State<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        keyboardController?.hide()
        focusManager.clearFocus()

        // Checked after dismissing the keyboard, so a repeated submit during authentication still
        // hides it but never starts a second login.
        if (isAuthenticating.value) {
            return
        }

        // Input of only spaces fails the trim checks; the email format is tested on the untrimmed
        // value, while the trimmed values are what login receives.
        if (email.value.trim().isNotEmpty() &&
            password.value.trim().isNotEmpty() &&
            UserRequest.isValidEmail(email.value)
        ) {
            viewModel.login(email.value.trim(), password.value.trim(), false)
        }
    }

}
