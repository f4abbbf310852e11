/*
 * Creates a WFDeviceDetailsViewState once and keeps it across recompositions. Because remember has
 * no keys, scaffold or scroll states passed on later recompositions are ignored.
 */
package com.ralrevio.fitness.ui.state

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberWFDeviceDetailsViewState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scrollState: ScrollState = rememberScrollState()
): WFDeviceDetailsViewState =
    remember { WFDeviceDetailsViewState(scaffoldState, scrollState) }
