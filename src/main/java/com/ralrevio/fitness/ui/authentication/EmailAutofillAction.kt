/*
 * Autofill callback that stores the supplied email in shared state and also marks the email as
 * autofilled.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

class EmailAutofillAction(
    private val email: MutableState<String>,
    private val wasEmailAutofilled: MutableState<Boolean>
) : (String) -> Unit {

    override fun invoke(email: String) {
        this.email.value = email
        this.wasEmailAutofilled.value = true
    }

}
