/*
 * Closes the activity when StdSessionManager reports no live session, and otherwise does nothing.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.support.stdworkout.StdSessionManager

class FinishIfNotLive(
    private val activity: WFPlayrActivity,
) {
    operator fun invoke() {
        if (!StdSessionManager.get().isLive()) {
            activity.finish()
        }
    }
}
