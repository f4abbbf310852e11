/*
 * Autofill callback that stores the suggested last name and raises the matching autofill flag.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class LastNameAutofill(
    private val lastName: MutableState<String>,
    private val wasLastNameAutofilled: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(autofilledLastName: String) {
        lastName.value = autofilledLastName
        // Set after the name and never reset here.
        wasLastNameAutofilled.value = true
    }
}
