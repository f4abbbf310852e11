/*
 * RETURNS A CALLBACK THAT EDITS THE CALLER'S TWO STATE HOLDERS, SO THE TAP COUNT LASTS ONLY WHILE
 * THOSE SAME HOLDERS ARE REUSED.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// ENABLE WAHOO CLOUD STAGING ENVIRONMENT AFTER TEN CLICKS ON HEADER
@Suppress("ktlint:standard:function-naming")
internal fun HeaderClickHandler(
    headerClickCount: MutableIntState,
    isUserWahooCloudStagingPermitted: MutableState<Boolean>,
): () -> Unit =
    {
        headerClickCount.intValue += 1
        if (headerClickCount.intValue > 9) {
            // E.G. THE TENTH TAP MAKES THE COUNT 10, PASSES > 9, AND RESTARTS IT AT ZERO.
            headerClickCount.intValue = 0
            isUserWahooCloudStagingPermitted.value = true
        }
    }
