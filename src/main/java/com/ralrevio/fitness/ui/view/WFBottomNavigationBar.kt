/*
 * Draws a bottom navigation bar and its items. WFBottomNavigationBar lays out a full-width row on
 * the theme's default background, marks it as a selectable group and hands its RowScope to a
 * WFBottomNavigationRowContent built from the same list, selection and callback.
 * WFBottomNavigationBarItem draws one entry inside a RowScope: a weighted, selectable column with
 * an indicator box around the icon and an optional label. The item's colours reach the icon and
 * the label through LocalContentColor.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

/**
 * The main screen's bottom bar: one item per entry of navigationItems, selectedItem highlighted,
 * and a tap on any item (the selected one too) handed to onSelectedItem.
 */
@Composable
fun WFBottomNavigationBar(
    modifier: Modifier = Modifier,
    navigationItems: List<WFBottomNavigationItem>,
    selectedItem: WFBottomNavigationItem,
    onSelectedItem: (WFBottomNavigationItem) -> Unit,
) {
    // The content object is rebuilt on each composition from the current arguments, so a new list,
    // selection or callback reaches the row on the next recomposition.
    val rowContent = WFBottomNavigationRowContent(navigationItems, selectedItem, onSelectedItem)
    // selectableGroup groups the row's selectable children for accessibility, matching the
    // selectable modifier with Role.Tab that WFBottomNavigationBarItem applies.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(WahooTheme.colors.backgroundDefault)
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // invoke is a member extension on RowScope, so it needs two receivers: run supplies
        // rowContent as the dispatch receiver and this@Row names the Row's scope as the extension
        // receiver, which lets the content use RowScope members such as weight.
        rowContent.run { this@Row.invoke() }
    }
}

/**
 * One bar item taking an equal share of the row: the icon over the indicator pill, shown only
 * while selected, and the label below.
 */
@Composable
internal fun RowScope.WFBottomNavigationBarItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    label: @Composable (() -> Unit)? = null,
    colors: WFNavigationBarItemColors = WFNavigationBarItemDefaults.colors(),
) {
    // Both colours are State values read through delegation, so a change in the state that colors
    // returns recomposes this item.
    val iconColor by colors.iconColor(selected = selected, enabled = enabled)
    val textColor by colors.textColor(selected = selected, enabled = enabled)

    // selectable comes before padding, so the padded area is part of the tap target, and
    // weight(1f) gives each item that uses it an equal share of the row's width.
    Column(
        modifier = modifier
            .selectable(selected = selected, onClick = onClick, enabled = enabled, role = Role.Tab)
            .weight(1f)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The box always has the indicator's size, so the icon stays in place whether or not the
        // item is selected; selection only switches the background from transparent to the
        // indicator colour.
        Box(
            modifier = Modifier
                .size(WFNavigationBarTokens.ActiveIndicatorWidth, WFNavigationBarTokens.ActiveIndicatorHeight)
                .background(if (selected) colors.getIndicatorColor() else Color.Transparent, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // Icons that read LocalContentColor, as the default tint does, take iconColor without
            // being told.
            CompositionLocalProvider(LocalContentColor provides iconColor, content = icon)
        }
        // Without a label only the indicator box is drawn, and the column centres it vertically.
        if (label != null) {
            CompositionLocalProvider(LocalContentColor provides textColor, content = label)
        }
    }
}
