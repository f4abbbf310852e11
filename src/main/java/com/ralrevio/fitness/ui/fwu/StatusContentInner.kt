/*
 * Draws the graphic at the top of the firmware update screen for the current status. It shows a
 * progress bar while installing or verifying, a checkmark on success, a cross on failure and a
 * download cloud for any other status. Progress arrives as a Compose State held from construction,
 * while the status comes in on each call. Because progress is read during composition, the bar
 * recomposes whenever the progress value changes.
 */
package com.ralrevio.fitness.ui.fwu

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFFwuViewModel

/**
 * Progress is treated as a percentage: dividing by 100 maps it into the 0 to 1 range the
 * determinate bar expects.
 */
internal class StatusContentInner(
    private val progress: State<Int>
) {
    @Composable
    operator fun invoke(
        status: WFFwuViewModel.Status
    ){
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = WahooTheme.dimens.verticalPaddingMd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Installing and Verifying share one branch. The else branch catches every status not
            // matched above, so any other status shows the download icon.
            when (status) {
                is WFFwuViewModel.Status.Installing,
                is WFFwuViewModel.Status.Verifying -> {
                    Box(
                        modifier = Modifier.height(WahooTheme.dimens.iconSizeXXLg),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The bar is determinate only while installing with progress below 99. At
                        // 99 or more, or whenever the status is Verifying regardless of progress,
                        // it switches to the indeterminate animation. For example, Installing at
                        // 42 fills 0.42 of the bar, while Installing at 99 or Verifying at 10
                        // animates instead.
                        if ((progress.value < 99 &&
                                    status !is WFFwuViewModel.Status.Verifying)) {
                            // determinate
                            LinearProgressIndicator(
                                progress = progress.value / 100f,
                                modifier = Modifier
                                    .width(200.dp)
                                    .height(4.dp),
                                color = WahooTheme.colors.infoMain,
                                backgroundColor =
                                if (isSystemInDarkTheme()) WahooTheme.colors.backgroundPaperElevation4
                                else WahooTheme.colors.infoMain.copy(alpha = 0.24f),
                                strokeCap = StrokeCap.Round,
                            )
                        } else {
                            // indeterminate
                            LinearProgressIndicator(
                                modifier = Modifier
                                    .width(200.dp)
                                    .height(4.dp),
                                color = WahooTheme.colors.infoMain,
                                backgroundColor =
                                if (isSystemInDarkTheme()) WahooTheme.colors.backgroundPaperElevation4
                                else WahooTheme.colors.infoMain.copy(alpha = 0.24f),
                                strokeCap = StrokeCap.Round,
                            )
                        }
                    }
                }

                is WFFwuViewModel.Status.Success -> {
                    WFFwuStatusImageContent(
                        icon = R.drawable.ic_checkmark,
                        color = WahooTheme.colors.successMain,
                        contentDescription = stringResource(id = R.string.Update_completed),
                        isLoading = false,
                    )
                }

                is WFFwuViewModel.Status.Failed -> {
                    // The content description comes from string resources, so screen readers
                    // announce the failure in place of the icon.
                    WFFwuStatusImageContent(
                        icon = R.drawable.ic_close,
                        color = WahooTheme.colors.errorMain,
                        contentDescription = stringResource(id = R.string.Update_failed),
                        isLoading = false,
                    )
                }

                else -> {
                    // isLoading is false in all three image branches, so ongoing work is shown
                    // only by the progress bars above.
                    WFFwuStatusImageContent(
                        icon = R.drawable.ic_cloud_download,
                        color = WahooTheme.colors.infoMain,
                        contentDescription = stringResource(id = R.string.Update_available),
                        isLoading = false,
                    )
                }
            }
        }
    }
}
