/*
 * Shows the failure message for a firmware update status, and draws nothing unless the status is
 * Failed. The Context given at construction supplies the resources that turn the failure result
 * into text. That text is drawn centered and full width, in the smaller secondary style, with
 * padding above it to separate it from the content over it.
 */
package com.ralrevio.fitness.ui.fwu

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.viewmodel.WFFwuViewModel
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor

internal class FailedStatusText(
    private val context: Context
) {
    @Composable
    operator fun invoke(status: WFFwuViewModel.Status) {
        if (status is WFFwuViewModel.Status.Failed) {
            val modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = WahooTheme.dimens.verticalPaddingMd)
            // The text is worked out again on each composition from the result that the Failed
            // status carries, so it always matches the current failure.
            val resultString =
                StdFirmwareUpgradeProcessor.getResultString(status.result, context.resources)
            WFText(
                modifier = modifier,
                text = resultString,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }
    }
}
