package com.ralrevio.compose.ui

import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.util.wFSwitchColors

/**
 * Switch in the WF colours of [wFSwitchColors].
 */
@Composable
fun WFSwitch(
    modifier: Modifier = Modifier,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = wFSwitchColors(),
    )
}
