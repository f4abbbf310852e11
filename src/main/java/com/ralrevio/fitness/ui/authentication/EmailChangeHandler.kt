/*
 * Writes each typed email into the shared email state as it is, without trimming or validation.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class EmailChangeHandler(private val emailState: MutableState<String>) : (String) -> Unit {

    override fun invoke(email: String) {
        emailState.value = email
    }
}
