/*
 * Keyboard action that submits a registration. It hides the keyboard and clears focus. Then,
 * unless an attempt is already running, it passes the trimmed form fields and the update
 * preference to the view model once every check passes.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.support.view.UserRequest

internal class SubmitRegistrationAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val viewModel: WFAuthenticationViewModel,
    private val isAuthenticatingState: State<Boolean>,
    private val firstNameState: MutableState<String>,
    private val lastNameState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val agreedToTermsState: MutableState<Boolean>,
    private val keepMeUpdatedState: MutableState<Boolean>,
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        // These steps run first, so the keyboard closes even when the submission is ignored or
        // fails validation.
        keyboardController?.hide()
        focusManager.clearFocus()

        if (isAuthenticatingState.value) {
            // Ignore the submission while a registration attempt is already in progress.
            return
        }

        // Each text field must be non-blank once trimmed, and the terms box must be ticked; the
        // email check gets the untrimmed text. If any check fails, nothing happens.
        if (firstNameState.value.trim().isNotEmpty()
            && lastNameState.value.trim().isNotEmpty()
            && emailState.value.trim().isNotEmpty()
            && passwordState.value.trim().isNotEmpty()
            && UserRequest.isValidEmail(emailState.value)
            && agreedToTermsState.value
        ) {
            // Sends trimmed values, so a password typed with leading or trailing spaces is
            // registered without them.
            viewModel.register(
                firstNameState.value.trim(),
                lastNameState.value.trim(),
                emailState.value.trim(),
                passwordState.value.trim(),
                keepMeUpdatedState.value,
            )
        }
    }
}
