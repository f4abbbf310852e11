/*
 * Creates a WFKickrClimbInfoViewState once and reuses it across recompositions. Because remember
 * has no keys, states passed on later recompositions never replace the first ones.
 */
package com.ralrevio.fitness.ui.state

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberWFKickrClimbInfoViewState(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    scrollState: ScrollState = rememberScrollState()
): WFKickrClimbInfoViewState = remember { WFKickrClimbInfoViewState(scaffoldState, scrollState) }
