/*
 * Renders a vertical list of activities read from a Compose State, with a divider between
 * consecutive items but none before the first.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.fitness.viewmodel.WFTickrxActivitiesViewModel

@Composable
internal fun ActivitiesListContent(
    activities: State<List<WFTickrxActivitiesViewModel.WFTickrxActivity>>,
    viewModel: WFTickrxActivitiesViewModel
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reading activities.value here makes this composable recompose when the State gets a new
        // list; an empty list leaves the Column empty.
        activities.value.forEachIndexed { index, activity ->
            if (index > 0) {
                WFDivider()
            }
            ActivityItem(model = viewModel, activity = activity)
        }
    }
}
