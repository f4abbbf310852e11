/*
 * Holds the shared size scale for compose components as open dp properties, so a theme subclass
 * can override any single value and inherit the rest. The four Int heights at the end work
 * differently: they are not open, start at 0, and can only be written from inside this class.
 */
package com.ralrevio.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.dp

/**
 * Theme constants - easier access to defaults shared between compose based-components.
 */
@Immutable
open class WFComposeThemeDimens {

    /**
     * Vertical padding steps from XSm to XLg are 4, 6, 8, 16, 24 and 32 dp. The horizontal set
     * below repeats the same steps, so overriding one axis leaves the other unchanged.
     */
    open val verticalPaddingXSm = 4.dp
    open val verticalPaddingSm = 6.dp
    open val verticalPaddingMd = 8.dp
    open val verticalPadding = 16.dp
    open val verticalPaddingLg = 24.dp
    open val verticalPaddingXLg = 32.dp

    open val horizontalPaddingXSm = 4.dp
    open val horizontalPaddingSm = 6.dp
    open val horizontalPaddingMd = 8.dp
    open val horizontalPadding = 16.dp
    open val horizontalPaddingLg = 24.dp
    open val horizontalPaddingXLg = 32.dp

    /**
     * Icon sizes rise from 18 dp to 72 dp. The unsuffixed iconSize of 24 dp sits above Sm, not at
     * the bottom of the scale.
     */
    open val iconSizeSm = 18.dp
    open val iconSize = 24.dp
    open val iconSizeMed = 32.dp
    open val iconSizeLg = 48.dp
    open val iconSizeXLg = 56.dp
    open val iconSizeXXLg = 72.dp

    open val dividerSize = 1.dp
    open val cornerRadius = 8.dp
    open val dividerInset = 0.dp
    open val listItemSpacing = 12.dp
    open val appBarElevation = 0.dp
    open val appBarElevationOnScroll = 4.dp
    open val tabBarElevation = 4.dp
    open val cardElevation = 2.dp
    open val snackbarElevation = 6.dp

    open val bottomSheetIndicatorTopPadding = 8.dp
    open val bottomSheetIndicatorBottomPadding = 0.dp

    open val bottomSheetIndicatorWidth = 48.dp
    open val bottomSheetIndicatorHeight = 4.dp
    open val bottomSheetCornerRadius = 16.dp

    open val tabBarIconSize = 21.dp
    open val tabBarSelectedBackgroundHeight = 32.dp
    open val minListItemHeight = 56.dp

    var footerHeight: Int = 0
        private set
    var footerCenterActionHeight: Int = 0
        private set
    var statusBarHeight: Int = 0
        private set
    var paginationHeight: Int = 0
        private set

}
