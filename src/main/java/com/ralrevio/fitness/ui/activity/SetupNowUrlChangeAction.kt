/*
 * Puts each new URL into setupNowUrlState without changes, so readers always get the latest text.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class SetupNowUrlChangeAction constructor(
    private val  setupNowUrlState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(url: String) {
        setupNowUrlState.value = url
    }

}
