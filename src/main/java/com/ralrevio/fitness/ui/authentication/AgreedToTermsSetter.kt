/*
 * Adapts a MutableState<Boolean> into a callback that stores each agreement toggle.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class AgreedToTermsSetter(
    private val agreedToTerms: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) {
        agreedToTerms.value = agreed
    }
}
