/*
 * Copies every new URL string, empty ones included, straight into historyUrlState with no trimming
 * or checks.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

internal class HistoryUrlChangeAction constructor(
    private val  historyUrlState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(url: String) {
        historyUrlState.value = url
    }

}
