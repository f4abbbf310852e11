/*
 * Text-change callback that writes each new email value into shared state, without setting an
 * autofill flag.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

class EmailChangeAction(private val email: MutableState<String>) : (String) -> Unit {

    override fun invoke(email: String) {
        this.email.value = email
    }

}
