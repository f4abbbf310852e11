/*
 * Exposes one top-level composable lambda that renders a snackbar host for the SnackbarHostState
 * it is given.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import com.ralrevio.compose.ui.WFSnackBarHost

val composableSingletonsWFDeveloperActivityKt1: @Composable (SnackbarHostState) -> Unit = { WFSnackBarHost(hostState = it) }
