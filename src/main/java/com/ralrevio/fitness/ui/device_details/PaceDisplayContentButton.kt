/*
 * Draws a flat, square-cornered button whose only action is setting isShowingPaceDisplaySelection
 * to true, which leaves opening the selection to whoever observes that state. The row shows the
 * pace display title and the current unit system with its pace unit.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFIconTitleDetailItem

@Composable
private fun PaceDisplayContentButton(
    paceDisplayMetric: State<Boolean?>,
    isShowingPaceDisplaySelection: MutableState<Boolean>
) {
    // remember has no keys, so the first MutableState captured is kept; if a different state
    // object is passed later, it is not written.
    WFButton(style = WFButtonStyle.FLAT, shape = RoundedCornerShape(0.dp), contentPadding = PaddingValues(), onClick = remember {{
        isShowingPaceDisplaySelection.value = true
    }}) {
        val title = stringResource(com.ralrevio.fitness.R.string.Pace_display)
        // Only an explicit true chooses metric with minutes per kilometre; false and null both
        // show imperial with minutes per mile.
        val value = if (paceDisplayMetric.value == true) {
            stringResource(com.ralrevio.fitness.R.string.Metric) + " (" + stringResource(com.ralrevio.fitness.R.string.unit_min_per_km) + ")"
        } else {
            stringResource(com.ralrevio.fitness.R.string.ba_settings_imperial) + " (" + stringResource(com.ralrevio.fitness.R.string.unit_min_per_mi) + ")"
        }
        WFIconTitleDetailItem(
            title = title,
            detail = value,
        )
    }
}
