package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WFTheme
import com.ralrevio.compose.ui.WFBodyText
import com.ralrevio.compose.ui.WFIconItem
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.utils.wfHeight
import com.ralrevio.compose.utils.wfWidth
import com.ralrevio.fitness.R

/**
 * Representation of each lambdas used within <code>WFTickrxActivitiesView</code>
 */
object `ComposableSingletons$WFTickrxActivitiesViewKt` {

    /**
     * lambda-1 hosts the snackbar.
     *
     * @see <code>WFTickrxActivitiesView</code>
     */
    internal var lambda_1: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
        WFSnackBarHost(
            hostState = snackbarHostState,
        )
    }

    /**
     * lambda-2 is used to display no data available message.
     *
     * @see <code>WFTickrxActivitiesView</code>
     */
    internal var lambda_2: @Composable () -> Unit = {
        WFBodyText(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(id = R.string.Generic_No_session_history_found),
            style = WFTheme.typography.wfBodyNormalStyle1L,
            textAlign = TextAlign.Center
        )
    }

    /**
     * lambda-3 is used to display the processing item with a progress indicator.
     *
     * @see <code>WFTickrxActivitiesView</code>
     */
    @OptIn(ExperimentalAnimationApi::class)
    internal var lambda_3: @Composable AnimatedVisibilityScope.() -> Unit = {
        WFIconTitleDetailItem(
            modifier = Modifier
                .fillMaxWidth()
                .animateEnterExit(
                    enter = expandVertically(expandFrom = Alignment.Bottom),
                    exit = shrinkVertically(shrinkTowards = Alignment.Top)
                ),
            title = stringResource(id = R.string.Common_Processing_ellipses),
            actionViewContent = {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(
                            start = 0.wfWidth().dp,
                            end = 16.wfWidth().dp
                        )
                        .width(16.wfWidth().dp)
                        .height(16.wfHeight().dp),
                    strokeWidth = (1.75).wfWidth().dp
                )
            },
        )
    }

    /**
     * lambda-4 is used to display an icon item.
     *
     * @see <code>WFTickrxActivitiesView</code>
     */
    internal var lambda_4: @Composable () -> Unit = {
        WFIconItem(
            modifier = Modifier.background(color = WFTheme.color.grayscaleLight1),
            icon = null,
            iconBoxSize = 30.0.wfWidth().dp,
            borderColor = null,
            centerDrawableSize = 18.0.dp,
            color = WFTheme.color.primaryText,
            contentDescription = null
        )
    }
}
