package com.ralrevio.fitness.ui.device_details

import android.graphics.Color
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.capabilities.RunCalibration
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFTickrCalibrationViewModel

@Composable
private fun ResultContent(
    modifier: Modifier = Modifier, model: WFTickrCalibrationViewModel,
    onBackPressed: () -> Unit,
) {
    // Collecting as state recomposes this screen whenever the view model publishes a new result,
    // so a retry replaces these texts.
    val result = model.calibrationResult.collectAsState().value

    // Any result not listed here, success included, takes the else branch, which shows the success
    // texts and hides Retry.
    val (titleId, msgId, canRetry) = when (result) {
        // Logged as an error because this screen is not expected to receive a cancel, but it still
        // shows a retryable message.
        RunCalibration.Result.USER_CANCELLED -> {
            Log.e("WFTickrCalibrationView", "ResultContent for result USER_CANCELLED. Not intended for this fragment to reach this.")

            Triple(
                R.string.RunCalibrationResult_USER_CANCELLED,
                R.string.hr_calib_done_retry,
                true
            )
        }

        RunCalibration.Result.DEVICE_ERROR -> Triple(
            R.string.RunCalibrationResult_DEVICE_ERROR,
            R.string.hr_calib_done_retry,
            true
        )

        // Logged for the same reason, yet still shown with Retry rather than dropped.
        RunCalibration.Result.BUSY -> {
            Log.d(
                "WFTickrCalibrationView",
                "ResultContent for result BUSY but probably shouldn't reach this point.. displaying result anyway"
            )

            Triple(
                R.string.RunCalibrationResult_BUSY,
                R.string.hr_calib_done_retry,
                true
            )
        }

        RunCalibration.Result.CONNECTION_ERROR -> Triple(
            R.string.RunCalibrationResult_CONNECTION_ERROR,
            R.string.hr_calib_done_retry,
            true
        )

        RunCalibration.Result.TIMEOUT -> Triple(
            R.string.RunCalibrationResult_TIMEOUT,
            R.string.hr_calib_done_retry,
            true
        )

        else -> Triple(
            R.string.hr_calib_done_success,
            R.string.hr_calib_done_desc,
            false
        )
    }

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
                WFText(
                    text = stringResource(titleId),
                    textAlign = TextAlign.Center,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeMd
                )
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                WFText(text = stringResource(msgId), textAlign = TextAlign.Center)
            }
        }

        // Takes all leftover height in the full-size column so the buttons sit at the bottom under
        // the card.
        Spacer(Modifier.weight(1f))

        // Retry appears only for the failure results above; its trailing spacer lives inside this
        // block so no gap is left when it is hidden.
        if (canRetry) {
            WFButton(
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50),
                text = stringResource(R.string.Retry)
            ) {
                model.retryCalibration()
            }
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        }

        // Done is always shown and leaves the screen through the caller's callback.
        WFButton(
            modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(50),
            text = stringResource(R.string.Done)
        ) { onBackPressed() }
    }
}

/**
 * Returns a colour that shifts from green towards red as the accuracy value grows, capped at 1.
 *
 * @param accuracy accuracy value, values of 1 and above give pure red
 */
private fun getAccuracyColor(accuracy: Float): Int {
    // Negative-free clamp from above only: accuracy 0.5 gives red 127 and green 128, while 1.0 or
    // 3.0 both give red 255 and green 0.
    val red = (255f * 1f.coerceAtMost(accuracy)).toInt()
    return Color.rgb(red, 255 - red, 0)
}
