/*
 * Shows a bottom sheet of pairing choices and, when a row is tapped, opens the matching screen
 * through an activity-result launcher. Each row is a plain integer: 0 is the QR-scan entry, which
 * appears only when addElemntLauncher is non-null, and 1 and 2 both start a device search. That
 * integer picks the row's title, subtitle, icon description and click action in separate when
 * blocks, so adding a row means editing each of them. Every path out of the sheet, whether the
 * title's close button or a row tap, hides the sheet first and calls onClose only in the hide
 * completion.
 */
package com.ralrevio.fitness.ui.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityOptionsCompat
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFBottomSheetListSelectionStyle
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFQrScanActivity
import com.ralrevio.fitness.viewmodel.WFDeviceSearchCfg

@Composable
fun WFAddDeviceModalBottomSheetContent(
    modifier: Modifier = Modifier,
    sheetState: WFModalBottomSheetDialogState,
    addDeviceLauncher: ManagedActivityResultLauncher<WFDeviceSearchCfg, Int?>,
    addElemntLauncher: ManagedActivityResultLauncher<Void?, WFQrScanActivity.Companion.Result>? = null,
    onClose: () -> Unit,
) {
    // The context is only needed to build the slide-up ActivityOptionsCompat used by both
    // launchers.
    val context = LocalContext.current
    // sheetState.hide takes a scope, so this remembered scope lets the hide run from click
    // callbacks, outside composition.
    val coroutineScope = rememberCoroutineScope()
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier.navigationBarsPadding(),

        state = rememberWFRoundedBorderedBottomSheetContentState(),

        titleContent = {
            WFBottomSheetTitleContent(
                title = stringResource(id = R.string.Pair_new),
                onClose = { sheetState.hide(scope = coroutineScope, completion = onClose) }
            )
        },
    ) {
        // The whole list is emitted as one item of the sheet's content. With addElemntLauncher
        // null, data is [1, 2] and two rows show; otherwise it is [0, 1, 2].
        item {
            // The ELEMNT entry is only offered when a QR scan launcher is available
            val data = listOfNotNull(
                0.takeIf { addElemntLauncher != null },
                1,
                2,
            )
            // The row index passed to the trailing lambda is ignored; the item's integer value
            // alone decides content and action, so removing row 0 leaves 1 and 2 behaving the
            // same.
            WFBottomSheetListSelectionContent(
                items = data,
                style = WFBottomSheetListSelectionStyle.STANDARD,
                modifier = Modifier.padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPaddingMd,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            )
            { _, item ->
                WFButton(
                    style = WFButtonStyle.SHEET_LIST_ITEM,
                    shape = RoundedCornerShape(0.dp),
                    contentPadding = PaddingValues(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding,
                    ),
                    onClick = {
                        sheetState.hide(scope = coroutineScope, completion = {
                            when (item) {
                                // The launch runs inside the hide completion, so the new activity
                                // starts only after the sheet has finished hiding, and onClose
                                // follows the launch.
                                0 -> {
                                    // The QR contract takes Void? as input, so null is passed. The
                                    // safe call matters only if the launcher is null here, which
                                    // the listOfNotNull guard already keeps row 0 from reaching.
                                    addElemntLauncher?.launch(
                                        null as Void?,
                                        ActivityOptionsCompat.makeCustomAnimation(
                                            context,
                                            R.anim.slide_bottom_to_top_in,
                                            R.anim.slide_bottom_to_top_out
                                        )
                                    )
                                }

                                // Rows 1 and 2 share this branch and both launch a default
                                // WFDeviceSearchCfg(), so in this file they differ only in their
                                // labels.
                                1, 2  -> {
                                    addDeviceLauncher.launch(
                                        WFDeviceSearchCfg(),
                                        ActivityOptionsCompat.makeCustomAnimation(
                                            context,
                                            R.anim.slide_bottom_to_top_in,
                                            R.anim.slide_bottom_to_top_out
                                        ),
                                    )
                                }
                            }

                            onClose.invoke()
                        })
                    },
                ) {
                    // heightIn keeps every row at least minListItemHeight tall, even when the
                    // subtitle is short.
                    Row(
                        modifier = Modifier.heightIn(min = WahooTheme.dimens.minListItemHeight),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) makes the text column take all width left over, which pushes
                        // the chevron to the row's end edge. A long subtitle wraps instead of
                        // squeezing the icon.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = WahooTheme.dimens.horizontalPadding)
                        ) {
                            // The else branch covers item 2, the sensors row, since no other value
                            // is put into data.
                            WFText(
                                text = when (item) {
                                    0    -> stringResource(R.string.ELEMNT)
                                    1    -> stringResource(R.string.KICKR)
                                    else -> stringResource(R.string.Sensors)
                                },
                                fontSize = WahooTheme.font.size.fontSizeMd,
                            )
                            WFText(
                                text = when (item) {
                                    0    -> stringResource(R.string.ELEMNT_WA_Pairing_Subtitle)
                                    // The subtitles for rows 1 and 2 are literal text. Only the
                                    // trailing OTHER word of row 2 comes from string resources;
                                    // row 0's subtitle comes entirely from resources.
                                    1    -> "KICKR, KICKR BIKE, KICKR RUN, KICKR MOVE, KICKR ROLLR, KICKR SNAP, HEADWIND, KICKR CLIMB"
                                    else -> "TRACKR HEART RATE, TICKR, TICKR X, SPEEDPLAY POWER, CADENCE, SPEED, ${stringResource(id = R.string.OTHER)}"
                                },
                                color = WahooTheme.colors.textSecondary,
                                fontSize = WahooTheme.font.size.fontSizeXs,
                            )
                        }
                        // The content description repeats the row title, so accessibility services
                        // announce the row by name. The chevron is tinted with the theme's
                        // actionActive color.
                        Image(
                            painter = painterResource(id = R.drawable.ic_chevron_right),
                            contentDescription = when (item) {
                                0    -> stringResource(R.string.ELEMNT)
                                1    -> stringResource(R.string.KICKR)
                                else -> stringResource(R.string.Sensors)
                            },
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                            colorFilter = ColorFilter.tint(WahooTheme.colors.actionActive),
                        )
                    }
                }
            }
        }
    }
}
