/*
 * Writes each incoming URL into kickrBikeFitUrlState unchanged, so any reader of that state sees
 * the latest text.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class KickrBikeFitUrlChangeAction constructor(
    private val  kickrBikeFitUrlState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(url: String) {
        kickrBikeFitUrlState.value = url
    }

}
