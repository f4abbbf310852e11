/*
 * Login button handler that hides the keyboard and, unless authentication is already in progress,
 * passes the trimmed email and password to the view model.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel

class LogInSubmitAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: WFAuthenticationViewModel,
    private val isAuthenticating: State<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        keyboardController?.hide()

        if (isAuthenticating.value) {
            return
        }

        // No blank or email-format check happens here, so even empty fields reach login.
        viewModel.login(email.value.trim(), password.value.trim(), false)
    }

}
