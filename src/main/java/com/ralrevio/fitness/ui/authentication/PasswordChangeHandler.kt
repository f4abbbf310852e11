/*
 * Writes each typed password into the shared state untrimmed; surrounding whitespace is stripped
 * only when registration is submitted.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class PasswordChangeHandler(
    private val passwordState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(password: String) {
        passwordState.value = password
    }
}
