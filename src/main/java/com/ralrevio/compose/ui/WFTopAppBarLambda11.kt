/*
 * Top app bar row content that draws no UI.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun WFTopAppBarLambda11(rowScope: RowScope) {
}
