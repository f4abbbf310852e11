/*
 * Autofill callback that stores the supplied password in shared state and sets the flag recording
 * that it was autofilled.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

class PasswordAutofillAction(
    private val password: MutableState<String>,
    private val wasPasswordAutofilled: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(password: String) {
        this.password.value = password
        this.wasPasswordAutofilled.value = true
    }

}
