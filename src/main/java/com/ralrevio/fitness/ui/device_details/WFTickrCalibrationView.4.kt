package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.ralrevio.common.datatypes.Speed
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFText
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.theme.WFApplicationThemeHolder
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel
import com.ralrevio.support.stdworkout.StdFormatter

/**
 * This shows either the outdoor card with the live speed or the indoor card with a user-set speed
 * and a unit toggle, with a Start button at the bottom.
 */
@Composable
private fun PreCalibrationContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel
) {
    val formatter = StdFormatter.get()
    val calibrationType by model.calibrationType.collectAsState()
    val isMetric by model.isMetric.collectAsState()
    val currentSpeedMph by model.currentSpeedMph.collectAsState()
    // The indoor speed is stored in metres per second whatever unit is shown, starting at 7 kph (7
    // / 3.6 ≈ 1.944 m/s). Toggling units changes only how it is displayed and the step size, never
    // the stored value. It is held with remember, so it lasts across recompositions but not beyond
    // this composition.
    var indoorSpeedMps by remember { mutableDoubleStateOf(Speed.kph_to_mps(7.0)) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault)
    ) {
        WFCard(
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (calibrationType == WFTickrCalibrationViewModel.CalibrationType.OUTDOOR) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            end = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPadding,
                            bottom = WahooTheme.dimens.verticalPadding,
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WFText(
                        text = stringResource(R.string.calib_outdoor_desc),
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The value and its unit are formatted as two separate texts from the same
                        // speed and the same format code. This lets the unit be drawn smaller and
                        // aligned to the bottom of the large number.
                        WFText(
                            text = formatter.format(
                                CruxDataType.SPEED,
                                currentSpeedMph,
                                if (isMetric) 31 else 32,
                                "[v]"
                            ),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                            fontSize = 32.sp,
                            fontFeatureSettings = WFApplicationThemeHolder.getFontFeatureSettings(true),
                        )
                        // This is the same formatter call as above with the "[u]" pattern, so the
                        // unit always matches the value beside it.
                        WFText(
                            text = formatter.format(
                                CruxDataType.SPEED,
                                currentSpeedMph,
                                if (isMetric) 31 else 32,
                                "[u]"
                            ),
                            modifier = Modifier
                                .padding(start = 4.dp, bottom = 5.dp)
                                .align(Alignment.Bottom)
                        )
                    }
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = WahooTheme.dimens.horizontalPadding,
                            end = WahooTheme.dimens.horizontalPadding,
                            top = WahooTheme.dimens.verticalPadding,
                            bottom = WahooTheme.dimens.verticalPadding,
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    WFText(
                        text = stringResource(R.string.calib_indoor_desc),
                        textAlign = TextAlign.Center,
                    )

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

                    Row(
                        verticalAlignment = Alignment.Top
                    ) {
                        // The arrow buttons ripple in the theme's selected colour. The provider
                        // covers only this button.
                        CompositionLocalProvider(
                            LocalRippleConfiguration provides RippleConfiguration(
                                WahooTheme.colors.primaryStatesSelected
                            )
                        ) {
                            // Each tap moves the speed by one displayed unit converted to m/s:
                            // about 0.278 m/s in kph mode and about 0.447 m/s in mph mode. The
                            // button has no lower limit.
                            IconButton(onClick = { indoorSpeedMps -= indoorSpeedStepMps(isMetric) }) {
                                Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = null)
                            }
                        }
                        // Equal weighted spacers on both sides push the arrow buttons to the row
                        // edges and keep the readout centred.
                        Spacer(modifier = Modifier.weight(1f))
                        Row {
                            // The large stepper readout uses a different format code from the
                            // summary line below. Each is picked by isMetric.
                            WFText(
                                text = formatter.format(
                                    CruxDataType.SPEED,
                                    indoorSpeedMps,
                                    if (isMetric) 13 else 14,
                                    "[v]"
                                ),
                                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                                fontSize = 32.sp,
                                fontFeatureSettings = WFApplicationThemeHolder.getFontFeatureSettings(true),
                            )
                            // Here the unit label comes from a string resource chosen by isMetric
                            // rather than from the formatter.
                            WFText(
                                text = stringResource(if (isMetric) R.string.kph else R.string.mph),
                                modifier = Modifier
                                    .padding(start = 4.dp, bottom = 5.dp)
                                    .align(Alignment.Bottom)
                            )
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        CompositionLocalProvider(
                            LocalRippleConfiguration provides RippleConfiguration(
                                WahooTheme.colors.primaryStatesSelected
                            )
                        ) {
                            IconButton(onClick = { indoorSpeedMps += indoorSpeedStepMps(isMetric) }) {
                                Icon(imageVector = Icons.Default.KeyboardArrowUp, contentDescription = null)
                            }
                        }
                    }

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))

                    // The summary line shows the same stored speed with its value and unit in a
                    // single string.
                    WFText(
                        text = formatter.format(
                            CruxDataType.SPEED,
                            indoorSpeedMps,
                            if (isMetric) 31 else 32,
                            "[v] [u]"
                        )
                    )

                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

                    // The option order must match the index mapping here: index 0 is mph and index
                    // 1 is kph, so a selection of 1 sets metric.
                    WFSegmentedControl(
                        options = listOf(
                            stringResource(R.string.mph),
                            stringResource(R.string.kph)
                        ),
                        selectedIndex = if (isMetric) 1 else 0,
                        backgroundColor = WahooTheme.colors.backgroundPaperElevation1,
                        onSelect = { model.setMetric(it == 1) },
                    )
                }
            }
        }

        // The weighted spacer pins the Start button to the bottom of the column.
        Spacer(modifier = Modifier.weight(1f))

        // The value passed is the indoor speed in every case, including when the outdoor card is
        // shown.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Start),
            onClick = {
                model.startCalibration(
                    Speed.fromMps(
                        indoorSpeedMps
                    )
                )
            },
        )
    }
}

// One step of the indoor speed is one displayed unit: 1 kph or 1 mph (1.609344 kph)
private fun indoorSpeedStepMps(isMetric: Boolean): Double =
    Speed.kph_to_mps(if (isMetric) 1.0 else 1.609344)
