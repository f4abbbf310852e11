/*
 * Material 3 snackbar data is converted with deserialize and shown by WFSnackBarContent, with the
 * action sent back to the original data.
 */
package com.ralrevio.compose.ui

import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

@Composable
internal fun WFSnackBarHostLambda2(data: SnackbarData) {
    val wfData = data.deserialize()
    WFSnackBarContent(data = wfData, onPerformAction = { data.performAction() })
}
