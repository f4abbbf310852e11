/*
 * Composable bottom sheet content taking a column scope and sheet state, with an empty body.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun WFRoundedBorderedBottomSheetContentLambda4(
    columnScope: ColumnScope, state: WFRoundedBorderedBottomSheetContentState
) {
}
