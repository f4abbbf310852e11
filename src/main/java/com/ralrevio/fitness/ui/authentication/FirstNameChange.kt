/*
 * Typed-edit callback that writes each first-name value straight into the shared state, without
 * touching the autofill flag.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class FirstNameChange(
    private val firstName: MutableState<String>
) : (String) -> Unit {

    override fun invoke(firstName: String) {
        this.firstName.value = firstName
    }
}
