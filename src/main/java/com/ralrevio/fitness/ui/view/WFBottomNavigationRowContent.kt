/*
 * Draws one bottom navigation bar item for each entry in navigationItems, in list order. An item
 * counts as selected when it equals currentNavigationItem. The selected item gets its active icon,
 * primary colours and medium weight, and every other item gets its inactive icon, secondary
 * colours and regular weight. A tap only reports the item through onNavigationItemSelected. The
 * class keeps no state, so the caller must pass a new currentNavigationItem to move the highlight.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

internal class WFBottomNavigationRowContent(
    private val navigationItems: List<WFBottomNavigationItem>,
    private val currentNavigationItem: WFBottomNavigationItem,
    private val onNavigationItemSelected: (WFBottomNavigationItem) -> Unit,
) {

    /**
     * Because this is an extension on RowScope, it can only be called where a RowScope receiver is
     * in scope, such as inside a Row's content.
     */
    @Composable
    operator fun RowScope.invoke() {
        // Selection is tested by equality, so an item that appears twice in the list and equals
        // currentNavigationItem is highlighted at both positions.
        navigationItems.forEach { navItem ->
            this.WFBottomNavigationBarItem(
                modifier = Modifier.testTag(stringResource(navItem.titleResId)),
                selected = (currentNavigationItem == navItem),
                onClick = { onNavigationItemSelected(navItem) },
                icon = {
                    Icon(
                        painter = painterResource(
                            if (currentNavigationItem == navItem) {
                                // The same equality check picks the icon, the tint, the label
                                // colour and the font weight, so these four always agree for each
                                // item.
                                navItem.activeIcon
                            } else {
                                navItem.inactiveIcon
                            }
                        ),
                        modifier = Modifier.size(WahooTheme.dimens.iconSize * 0.9f),
                        contentDescription = stringResource(navItem.titleResId),
                        tint = if (currentNavigationItem == navItem) {
                            WahooTheme.colors.textPrimary
                        } else {
                            WahooTheme.colors.textSecondary
                        },
                    )
                },
                label = {
                    WFText(
                        text = stringResource(navItem.titleResId),
                        color = if (currentNavigationItem == navItem) {
                            WahooTheme.colors.textPrimary
                        } else {
                            WahooTheme.colors.textSecondary
                        },
                        fontSize = WahooTheme.font.size.fontSizeXs,
                        fontWeight = if (currentNavigationItem == navItem) {
                            // Font weight is the only styling difference besides colour and icon,
                            // medium for the selected item against regular for the others.
                            WahooTheme.font.weight.fontWeightsMedium
                        } else {
                            WahooTheme.font.weight.fontWeightsRegular
                        },
                        maxLines = 1,
                    )
                },
                colors = WFNavigationBarItemColors(
                    selectedIconColor = WahooTheme.colors.textPrimary,
                    selectedTextColor = WahooTheme.colors.textPrimary,
                    selectedIndicatorColor = WahooTheme.colors.primaryStatesSelected,
                    unselectedIconColor = WahooTheme.colors.textSecondary,
                    unselectedTextColor = WahooTheme.colors.textSecondary,
                    disabledIconColor = WahooTheme.colors.textDisabled,
                    disabledTextColor = WahooTheme.colors.textDisabled
                ),
            )
        }
    }
}
