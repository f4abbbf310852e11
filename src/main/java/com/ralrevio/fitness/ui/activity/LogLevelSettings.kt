/*
 * Draws the developer log settings: a five-segment control that picks the log priority, and a
 * switch that turns all log features on or off. Both controls read state objects passed in at
 * construction, so the caller owns that state. Selecting a segment runs LogLevelSelectionListener,
 * which stores the matching priority. The switch runs EnableAllLogsListener. Each listener is
 * created once with remember and kept across recompositions.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.wFSwitchColors

/**
 * The log level settings
 */
internal class LogLevelSettings constructor(
    private val logLevel: MutableIntState,
    private val isAllLogsEnabled: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPaddingMd,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The labels follow priorities 2 to 6 in order, so a label's index plus 2 is the
            // priority that LogLevelSelectionListener sets.
            val items = listOf("Ver", "Deb", "Inf", "War", "Err")
            // Log priority (2 verbose .. 6 error) to segment index
            val selectedIndex = when (logLevel.intValue) {
                // Any priority outside 2..6 yields -1, which matches no item index.
                2 -> 0
                3 -> 1
                4 -> 2
                5 -> 3
                6 -> 4
                else -> -1
            }
            // Tapping index 3 ("War") makes the listener store priority 5. Because logLevel is
            // read here, that write triggers recomposition, which maps 5 back to index 3.
            WFSegmentedControl(
                modifier = Modifier.fillMaxWidth(),
                items = items,
                selectedIndex = selectedIndex,
                unselectedColor = WahooTheme.colors.backgroundPaperElevation4,
                onItemSelected = remember { LogLevelSelectionListener(logLevel = logLevel) }
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                WFText(
                    text = "Enable all log features"
                )
                // The weight takes the leftover width, which pushes the switch to the end of the
                // row.
                Spacer(Modifier.weight(1f))
                Switch(
                    checked = isAllLogsEnabled.value,
                    onCheckedChange = remember { EnableAllLogsListener(isAllLogsEnabled) },
                    colors = wFSwitchColors()
                )
            }
        }
    }
}
