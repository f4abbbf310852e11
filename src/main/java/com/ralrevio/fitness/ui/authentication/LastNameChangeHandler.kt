/*
 * Writes each edited last name into the shared state unchanged, leaving trimming to the
 * registration submit action.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class LastNameChangeHandler(private val lastNameState: MutableState<String>) :
    (String) -> Unit {

    override fun invoke(lastName: String) {
        lastNameState.value = lastName
    }
}
