package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel
import com.ralrevio.support.stdworkout.StdFormatter

@Composable
private fun calibrationProgressContent(
    progress: State<Int>
) {
    when {
        // The 100 case must come before the > 0 case, otherwise a finished calibration would show
        // a countdown instead of the success icon. Zero or below renders nothing.
        progress.value == 100 -> Icon(
            painterResource(R.drawable.success_big), null,
            modifier = Modifier
                .height(WahooTheme.dimens.avatarXs)
                .aspectRatio(1f)
        )

        progress.value > 0 -> WFText(
            modifier = Modifier.padding(vertical = WahooTheme.dimens.verticalPaddingXLg),
            text = calibrationProgressValue(progress.value),
        )
    }
}

@Composable
private fun calibrationProgressValue(
    value: Int
): String {
    val threshold = 100
    // Remaining amount counts down from 100, so a progress of 30 leaves 70 and 95 leaves 5.
    val amountLeft = threshold - value
    var unit = ""

    val displayValue = when {
        // Below 60 the remainder is shown as is with the seconds unit, e.g. 45 gives "45" plus
        // that unit.
        amountLeft < 60 -> {
            unit = stringResource(id = R.string.seconds_abriv)
            amountLeft.toString()
        }

        else -> {
            // Integer division drops the remainder, so 70 gives "1" and 119 also gives "1" with
            // the minutes unit.
            unit = stringResource(id = R.string.minutes_abriv)
            (amountLeft / 60).toString()
        }
    }
    return "$displayValue $unit"
}


@Composable
private fun CalibrationContent(
    modifier: Modifier = Modifier,
    model: WFTickrCalibrationViewModel,
) {
    // Holds the measured width of the bar container; it starts at zero, so both bars start with
    // zero width until the first layout reports a size.
    val accuracyContainerWidth = remember { mutableStateOf(IntSize.Zero) }
    val calibrationType = model.calibrationType.collectAsState()
    val isMetric = model.isMetric.collectAsState()
    val currentSpeedMph = model.currentSpeedMph.collectAsState()
    val progress = model.currProgressPerc.collectAsState()
    val accuracyPercent = model.accuracyPercent.collectAsState()
    val accuracyCalib = model.accuracyCalib.collectAsState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            .background(WahooTheme.colors.backgroundDefault),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Active Calibration Title
                WFText(
                    text = stringResource(R.string.hr_calib_active_title),
                    textAlign = TextAlign.Center,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeLg,
                )

                // Active Calib Details
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))
                // Same three states as the progress card: exactly 100 is done, above 0 is running,
                // anything else is waiting.
                WFText(
                    text = when {
                        progress.value == 100 -> {
                            stringResource(R.string.calib_exec_status_done)
                        }

                        progress.value > 0 -> {
                            stringResource(R.string.calib_exec_desc)
                        }

                        else -> {
                            stringResource(R.string.calib_exec_status_waiting)
                        }
                    },
                    textAlign = TextAlign.Center
                )

                // Accuracy progress bar
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onSizeChanged { size ->
                            accuracyContainerWidth.value = size
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Static bar
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(WahooTheme.colors.infoMain)
                    )

                    // Accuracy percent
                    val accuracyBarPercentage by animateFloatAsState(
                        targetValue = accuracyContainerWidth.value.width
                            .times(accuracyPercent.value ?: 0.0f),
                        label = ""
                    )

                    // Drawn over the thin static line and centered by the parent Box, so it grows
                    // outward from the middle.
                    Box(
                        modifier = Modifier
                            .width(accuracyBarPercentage.dp)
                            .height(20.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                color = Color(getAccuracyColor(accuracyPercent.value ?: 0.0f))
                            )
                    )

                    // Accuracy compare
                    val accuracyCalibPercentage by animateFloatAsState(
                        targetValue = accuracyContainerWidth.value.width
                            .times(accuracyCalib.value ?: 0.0f),
                        label = ""
                    )

                    // Declared after the accuracy bar, so it is drawn on top of it when both
                    // overlap; a null value again means 0.
                    Box(
                        modifier = Modifier
                            .width(accuracyCalibPercentage.dp)
                            .height(20.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                color = Color(getAccuracyColor(accuracyCalib.value ?: 0.0f))
                            )
                    )
                }
                // The live speed row appears only for outdoor calibration.
                if (calibrationType.value == WFTickrCalibrationViewModel.CalibrationType.OUTDOOR) {
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                    val stdFormatter = StdFormatter.get()
                    val currentSpeed = stdFormatter.format(
                        CruxDataType.SPEED,
                        currentSpeedMph.value,
                        if (isMetric.value) 31 else 32, // metric or imperial units
                        "[v] [u]"
                    )
                    WFText(
                        text = currentSpeed,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeLg
                    )
                }
            }
        }

        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        WFCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Hidden while progress is 0 or below, so nothing shows above the indicator before
                // calibration starts.
                WFAnimatedVisibility(
                    visible = progress.value > 0,
                    content = { calibrationProgressContent(progress = progress) }
                )
                when {
                    // Only a progress strictly between 0 and 100 gets a determinate bar; 0
                    // (waiting) and exactly 100 (done) both fall to the indeterminate indicator
                    // below.
                    progress.value > 0 && progress.value != 100 -> {
                        LinearProgressIndicator(
                            progress = progress.value / 100f,
                            modifier =
                            Modifier
                                .fillMaxWidth(),
                            color = WahooTheme.colors.infoMain,
                            strokeCap = StrokeCap.Round
                        )
                    }

                    else -> {
                        LinearProgressIndicator(
                            modifier = Modifier.fillMaxWidth(),
                            color = WahooTheme.colors.infoMain,
                            strokeCap = StrokeCap.Round
                        )
                    }
                }
            }
        }

        // Takes the remaining height so the two cards stay at the top of the full-size column.
        Spacer(modifier = Modifier.weight(1f))
    }
}
