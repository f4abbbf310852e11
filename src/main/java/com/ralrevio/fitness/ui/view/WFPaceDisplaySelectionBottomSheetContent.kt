/*
 * Shows a picker where the user chooses metric (min/km) or imperial (min/mi) pace units and saves
 * the choice through kickrRun. The sheet wrapper puts the shared picker content inside one list
 * item. The same content can also be used on its own with isQuickStart set, which changes the
 * heading text and the horizontal padding. The check mark follows the paceDisplayMetric argument
 * and is not read back from kickrRun, so it moves only when the caller recomposes with a new
 * value. A tap writes to kickrRun first and then calls onPaceSelected.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTitleCheckMarkItem
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.fitness.viewmodel.data.sensor.WFSensorViewModelDataKickrRun

/**
 * Bottom sheet content for choosing the pace display unit
 */
@Composable
fun WFPaceDisplaySelectionBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    paceDisplayMetric: Boolean,
    onClose: () -> Unit,
) {
    // The sheet has no confirm or cancel buttons. Tapping an option both saves the unit and
    // dismisses the sheet.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(),
        titleContent = `ComposableSingletons$WFPaceDisplaySelectionBottomSheetContentKt`.lambda_1,
        content =
            {
                item {
                    // kickrRun is taken from the view model each time this item composes, while
                    // paceDisplayMetric is passed through unchanged. The caller therefore decides
                    // which option shows as checked.
                    WFPaceDisplaySelectionContent(
                        kickrRun = viewModel.kickrRun,
                        paceDisplayMetric = paceDisplayMetric,
                        onPaceSelected = onClose,
                    )
                }
            },
    )
}

/**
 * isQuickStart defaults to false, and onPaceSelected defaults to a no-op. With the defaults, a tap
 * only saves the unit and nothing is dismissed.
 */
@Composable
fun WFPaceDisplaySelectionContent(
    modifier: Modifier = Modifier,
    kickrRun: WFSensorViewModelDataKickrRun,
    paceDisplayMetric: Boolean,
    isQuickStart: Boolean = false,
    onPaceSelected: () -> Unit = {},
) {
    // Children are stacked from the top and centered horizontally. Each child sets its own
    // padding, so the Column adds none.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The image is fixed at 290 dp high and cropped to fill that height. Its content
        // description reuses the Pace_display string.
        Image(
            modifier = Modifier.height(290.dp),
            painter = painterResource(R.drawable.image_kickr_run_pace_display),
            contentDescription = stringResource(R.string.Pace_display),
            contentScale = ContentScale.Crop,
        )

        // In quick start, the horizontal padding is computed from the screen width by
        // applyHorizontalPadding and the heading asks the user to choose. Otherwise, fixed start
        // and end padding is used and the heading is the plain Pace display title.
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingLg)
                .then(
                if (isQuickStart) Modifier.applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp) else
                    Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                ),
            ),
            text = if (isQuickStart) stringResource(R.string.Choose_pace_display) else stringResource(R.string.Pace_display),
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
            fontSize = WahooTheme.font.size.fontSizeLg,
        )

        // This uses the same padding choice as the heading so the two texts line up. The text is
        // centered, so wrapped lines stay centered.
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd)
                .then(
                if (isQuickStart) Modifier.applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp) else
                    Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                ),
            ),
            text = stringResource(R.string.Choose_a_unit_of_measure_for_pace_to_be_displayed),
            textAlign = TextAlign.Center,
        )

        // The list order is a rule that both the click and the check mark depend on: index 0 is
        // metric and index 1 is imperial. For example, with paceDisplayMetric false, index 1 is
        // checked, and tapping index 0 calls setPaceDisplayMetric(true). Swapping the two labels
        // without changing both index checks would save and show the opposite unit.
        WFBottomSheetListSelectionContent(
            modifier = Modifier
                .padding(
                    top = WahooTheme.dimens.verticalPaddingLg,
                    bottom = WahooTheme.dimens.verticalPadding,
                )
                .then(if (isQuickStart) Modifier.applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp) else                Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                )),
            items = listOf(
                "${stringResource(R.string.Metric)} (${stringResource(R.string.unit_min_per_km)})",
                "${stringResource(R.string.ba_settings_imperial)} (${stringResource(R.string.unit_min_per_mi)})",
            ),
        ) { positionIndex, paceOption ->
            WFButton(
                modifier = Modifier.fillMaxWidth(),
                style = WFButtonStyle.SHEET_LIST_ITEM,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(),
                onClick = {
                    // The first option is the metric one
                    kickrRun.setPaceDisplayMetric(positionIndex == 0)
                    onPaceSelected.invoke()
                },
                content = {
                    WFTitleCheckMarkItem(
                        title = paceOption,
                        isChecked = positionIndex == (if (!paceDisplayMetric) 1 else 0),
                    )
                },
            )
        }
    }
}
