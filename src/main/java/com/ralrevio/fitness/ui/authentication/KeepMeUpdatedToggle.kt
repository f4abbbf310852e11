/*
 * Switch callback that copies the reported checked value into the shared state, setting it rather
 * than flipping it.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState

internal class KeepMeUpdatedToggle(
    private val keepMeUpdated: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(checked: Boolean) {
        keepMeUpdated.value = checked
    }
}
