/*
 * Autofill callback that stores the suggested first name and flags that the value came from
 * autofill.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class FirstNameAutofill(
    private val firstName: MutableState<String>,
    private val wasFirstNameAutofilled: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(autofilledFirstName: String) {
        firstName.value = autofilledFirstName
        // Nothing here clears the flag, and FirstNameChange leaves it set.
        wasFirstNameAutofilled.value = true
    }
}
