/*
 * Stores an autofilled email into the shared email state and sets a flag recording that autofill
 * supplied it.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class EmailAutofillHandler(
    private val emailState: MutableState<String>,
    private val wasEmailAutofilledState: MutableState<Boolean>,
) : (String) -> Unit {

    override fun invoke(email: String) {
        emailState.value = email
        wasEmailAutofilledState.value = true
    }
}
