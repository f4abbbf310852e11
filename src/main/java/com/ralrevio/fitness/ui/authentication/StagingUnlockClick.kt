/*
 * Counts header taps and grants staging access once the count reaches ten.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

private class StagingUnlockClick(
    private val headerClickCount: MutableIntState,
    private val isUserWahooCloudStagingPermitted: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        headerClickCount.intValue += 1
        // The tenth header tap unlocks the staging server option
        if (headerClickCount.intValue > 9) {
            // Resetting to zero means the flag is set again only after ten more taps. Nothing here
            // clears the flag once it is true.
            headerClickCount.intValue = 0
            isUserWahooCloudStagingPermitted.value = true
        }
    }
}
