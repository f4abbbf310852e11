/*
 * Holds a navigation bar item's colours and turns the item's selected and enabled flags into
 * animated icon and text colours, while the indicator colour stays fixed. equals and hashCode
 * cover all seven colours, so two instances built from the same values are equal.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

class WFNavigationBarItemColors(
    private val selectedIconColor: Color,
    private val selectedTextColor: Color,
    private val selectedIndicatorColor: Color,
    private val unselectedIconColor: Color,
    private val unselectedTextColor: Color,
    private val disabledIconColor: Color,
    private val disabledTextColor: Color,
) {
    @Composable
    internal fun iconColor(selected: Boolean, enabled: Boolean): State<Color> {
        // Disabled takes priority over selected. An item with enabled false and selected true
        // still gets disabledIconColor.
        val targetValue = when {
            !enabled -> disabledIconColor
            selected -> selectedIconColor
            else -> unselectedIconColor
        }
        // Each change of target colour animates over 100 ms with tween's default easing instead of
        // switching at once.
        val animationSpec = tween<Color>(durationMillis = 100)
        return animateColorAsState(targetValue, animationSpec)
    }


    @Composable
    internal fun textColor(selected: Boolean, enabled: Boolean): State<Color> {
        // Uses the same priority as iconColor: disabled first, then selected, then unselected.
        val targetValue = when {
            !enabled -> disabledTextColor
            selected -> selectedTextColor
            else -> unselectedTextColor
        }
        val animationSpec = tween<Color>(durationMillis = 100)
        return animateColorAsState(targetValue, animationSpec)
    }

    /**
     * The indicator colour does not depend on selection or enablement and is not animated.
     */
    internal fun getIndicatorColor(): Color =
        selectedIndicatorColor

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is WFNavigationBarItemColors -> false
            selectedIconColor != other.selectedIconColor -> false
            unselectedIconColor != other.unselectedIconColor -> false
            selectedTextColor != other.selectedTextColor -> false
            unselectedTextColor != other.unselectedTextColor -> false
            selectedIndicatorColor != other.selectedIndicatorColor -> false
            disabledIconColor != other.disabledIconColor -> false
            disabledTextColor != other.disabledTextColor -> false
            else -> true
        }
    }

    /**
     * Combines the same seven colours that equals compares, using the usual multiply-by-31 step,
     * so equal instances always give equal hash codes.
     */
    override fun hashCode(): Int {
        var result = selectedIconColor.hashCode()
        result = 31 * result + unselectedIconColor.hashCode()
        result = 31 * result + selectedTextColor.hashCode()
        result = 31 * result + unselectedTextColor.hashCode()
        result = 31 * result + selectedIndicatorColor.hashCode()
        result = 31 * result + disabledIconColor.hashCode()
        result = 31 * result + disabledTextColor.hashCode()
        return result
    }
}
