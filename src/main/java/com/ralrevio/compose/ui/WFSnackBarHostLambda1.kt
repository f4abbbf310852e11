/*
 * Converts Material snackbar data through deserialize and renders it with WFSnackBarContent,
 * routing the action back to the original data.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable

@Composable
internal fun WFSnackBarHostLambda1(data: SnackbarData) {
    val wfData = data.deserialize()
    WFSnackBarContent(data = wfData, onPerformAction = { data.performAction() })
}
