/*
 * Text-change callback that writes each new password value into shared state, without setting an
 * autofill flag.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

class PasswordChangeAction(private val password: MutableState<String>) : (String) -> Unit {

    override fun invoke(password: String) {
        this.password.value = password
    }

}
