/*
 * Stores an autofilled password into the shared password state and sets a separate flag marking it
 * as autofilled; nothing here clears it.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class PasswordAutofillHandler(
    private val passwordState: MutableState<String>,
    private val wasPasswordAutofilledState: MutableState<Boolean>,
) : (String) -> Unit {

    override fun invoke(password: String) {
        passwordState.value = password
        wasPasswordAutofilledState.value = true
    }
}
