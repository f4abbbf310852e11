/*
 * Assigns every new URL string to setupGuidesUrlState as given, with empty strings allowed.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class SetupGuidesUrlChangeAction constructor(
    private val  setupGuidesUrlState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(url: String) {
        setupGuidesUrlState.value = url
    }

}
