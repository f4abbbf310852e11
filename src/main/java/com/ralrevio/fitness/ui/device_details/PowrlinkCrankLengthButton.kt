/*
 * Draws a full-width flat button with square corners and no padding around an icon, title and
 * detail row with a chevron. The detail text is the crank length string formatted into a string
 * resource. A tap only sets the shared dialog flag to true. Showing the dialog and clearing the
 * flag are left to whoever reads that state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

/**
 * Shows the current crank length; clicking it opens the crank length dialog.
 */
@Composable
private fun PowrlinkCrankLengthButton(
    isShowingCrankLengthDialog: MutableState<Boolean>,
    crankLengthString: State<String>,
) {
    // The click lambda is wrapped in remember, so one instance is reused across recompositions. It
    // captures the MutableState object rather than its value, so every tap writes to the current
    // flag.
    WFButton(
        modifier = Modifier.fillMaxWidth(),
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(),
        onClick = (remember { { isShowingCrankLengthDialog.value = true } }),
        content = {
            WFIconTitleDetailItem(
                title = stringResource(R.string.Crank_length),
                detail = stringResource(R.string.pp_sensor_details_crank_length, crankLengthString.value),
                showChevron = true,
            )
        }
    )
}
