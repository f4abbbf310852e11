/*
 * Watches the swipe offset of a DismissState and writes the direction that would dismiss into
 * willDismissDirection for each new offset. Since a snapshotFlow does not complete on its own,
 * this call suspends until its coroutine is cancelled.
 */
package com.ralrevio.compose.ui

import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

internal suspend fun collectDismissDirection(
    dismissState: DismissState,
    width: Float,
    startActionsConfig: WFSwipeToDismissActionConfig,
    endActionsConfig: WFSwipeToDismissActionConfig,
    willDismissDirection: MutableState<DismissDirection?>,
) = snapshotFlow { dismissState.offset.value }.collect(
    DismissDirectionCollector(width,
        startActionsConfig,
        endActionsConfig,
        willDismissDirection))
