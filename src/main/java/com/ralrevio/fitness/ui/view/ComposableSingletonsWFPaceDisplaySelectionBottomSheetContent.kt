/*
 * Keeps a single composable lambda that draws a bottom sheet title showing the pace display
 * string.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContentState
import com.ralrevio.fitness.R

internal object `ComposableSingletons$WFPaceDisplaySelectionBottomSheetContentKt` {
    /**
     * The sheet content state passed in does not change the title, which depends only on the
     * string resource.
     */
    internal val lambda_1: @Composable ColumnScope.(WFRoundedBorderedBottomSheetContentState) -> Unit = {
        WFBottomSheetTitleContent(
            title = stringResource(R.string.Pace_display),
        )
    }
}
