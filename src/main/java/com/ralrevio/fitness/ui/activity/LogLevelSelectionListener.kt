package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableIntState

import com.ralrevio.common.log.Log
import com.ralrevio.crux.utility.CruxLogger

/**
 * The listener for the log level segmented control
 */
class LogLevelSelectionListener constructor(
    private val logLevel: MutableIntState,
) : Function1<Int, Unit> {
    /**
     * Any index outside 1..4, including 0, maps to 2 (verbose). The state and both loggers get the
     * same level so they stay in step.
     */
    override operator fun invoke(selection: Int) {
        // Segment index to log priority (2 verbose .. 6 error)
        val newLevel = when (selection) {
            1 -> 3
            2 -> 4
            3 -> 5
            4 -> 6
            else -> 2
        }
        // The state is written first so the segmented control shows the new choice.
        logLevel.intValue = newLevel
        Log.setLogLevel(newLevel)
        CruxLogger.setLogLevel(newLevel)
    }
}
