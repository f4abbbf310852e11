/*
 * Sign-up submit callback that reads every field's state when invoked, not when built, trims the
 * text fields and passes them with the opt-in flag to register.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel

internal class SignUpSubmit(
    private val keyboardController: SoftwareKeyboardController?,
    private val viewModel: WFAuthenticationViewModel,
    private val isAuthenticating: State<Boolean>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val keepMeUpdated: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        keyboardController?.hide()
        // The keyboard still hides, but repeat presses during authentication start no second
        // registration.
        if (isAuthenticating.value) return
        // The password is trimmed too: " pass1 " is sent as "pass1".
        viewModel.register(
            firstName.value.trim(),
            lastName.value.trim(),
            email.value.trim(),
            password.value.trim(),
            keepMeUpdated.value
        )
    }
}
