/*
 * Draws a horizontal row of outlined buttons, one per string in items, that together read as a
 * single segmented control. Each pass of the loop builds a modifier for width and overlap, a
 * corner shape chosen by position, a shared border and a background color that depends on whether
 * the index equals selectedIndex. The control keeps no selection state of its own: a click only
 * reports its index through onItemSelected, and the caller must pass the new selectedIndex back
 * for the highlight to move.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * isItemEnabled is called once per index on each composition. A disabled item keeps its border and
 * shape but cannot be clicked and gets the disabled text color. A selectedIndex outside
 * items.indices leaves every segment unselected, and an empty list yields an empty Row.
 */
@Composable
fun WFSegmentedControl(
    modifier: Modifier = Modifier,
    items: List<String>,
    selectedIndex: Int = 0,
    useFixedWidth: Boolean = false,
    itemWidth: Dp = 120.dp,
    fontSize: TextUnit = WahooTheme.font.size.fontSizeSm,
    cornerRadius: Dp = WahooTheme.dimens.cornerRadius,
    selectedColor: Color = WahooTheme.colors.actionSelected,
    unselectedColor: Color = Color.Transparent,
    borderColor: Color = WahooTheme.colors.dividerDivider,
    isItemEnabled: (Int) -> Boolean = { true },
    onItemSelected: (index: Int) -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        for (index in items.indices) {
            val item = items[index]
            // This local shadows the lambda parameter of the same name, so from here on
            // isItemEnabled in the loop body is the Boolean result, not the function.
            val isItemEnabled = isItemEnabled(index)

            // Items after the first are shifted left by the border width so adjacent borders overlap;
            // the selected item is drawn on top.
            val itemModifier = when (index) {
                // With useFixedWidth every segment is exactly itemWidth wide; otherwise weight(1f)
                // splits the Row's width equally among all segments.
                0 -> {
                    if (useFixedWidth) {
                        Modifier
                            .heightIn(min = TextFieldDefaults.MinHeight)
                            .width(itemWidth)
                            .offset(x = 0.dp, y = 0.dp)
                            .zIndex(if (selectedIndex == 0) 1f else 0f)
                    } else {
                        Modifier
                            .heightIn(min = TextFieldDefaults.MinHeight)
                            .weight(1f)
                            .offset(x = 0.dp, y = 0.dp)
                            .zIndex(if (selectedIndex == 0) 1f else 0f)
                    }
                }
                else -> {
                    // The shift grows with the index: with a divider size of 1.dp, index 1 moves
                    // left 1.dp and index 3 moves left 3.dp, so each seam overlaps by one border
                    // width.
                    if (useFixedWidth) {
                        Modifier
                            .heightIn(min = TextFieldDefaults.MinHeight)
                            .width(itemWidth)
                            .offset(
                                x = (-WahooTheme.dimens.dividerSize * index),
                                y = 0.dp
                            )
                            .zIndex(if (selectedIndex == index) 1f else 0f)
                    } else {
                        Modifier
                            .heightIn(min = TextFieldDefaults.MinHeight)
                            .weight(1f)
                            .offset(
                                x = (-WahooTheme.dimens.dividerSize * index),
                                y = 0.dp
                            )
                            .zIndex(if (selectedIndex == index) 1f else 0f)
                    }
                }
            }

            // All elevations are zero so the buttons sit flat and no shadow shows along the
            // overlapping seams.
            val elevation = ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                hoveredElevation = 0.dp,
                focusedElevation = 0.dp,
                disabledElevation = 0.dp
            )
            // Only the outer ends are rounded: index 0 gets the start corners, the last index gets
            // the end corners, and middle segments are square so they meet flush.
            val shape = when (index) {
                0 -> RoundedCornerShape(topStart = cornerRadius, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = cornerRadius)
                (items.size - 1) -> RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = cornerRadius,
                    bottomEnd = cornerRadius,
                    bottomStart = 0.dp
                )
                else -> RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
            }
            val stroke = BorderStroke(WahooTheme.dimens.dividerSize, borderColor)
            // Only the background differs between selected and unselected segments; the other
            // button colors keep the outlined defaults, apart from the text color set below.
            val colors = when {
                selectedIndex == index -> {
                    ButtonDefaults.outlinedButtonColors(
                        backgroundColor = selectedColor
                    )
                }
                else -> {
                    ButtonDefaults.outlinedButtonColors(
                        backgroundColor = unselectedColor
                    )
                }
            }

            OutlinedButton(
                modifier = itemModifier,
                onClick = { onItemSelected(index) },
                enabled = isItemEnabled,
                elevation = elevation,
                shape = shape,
                border = stroke,
                colors = colors
            ) {
                WFText(
                    text = item,
                    fontSize = fontSize,
                    color = when {
                        // Text color follows the enabled flag, not the selection, so a selected
                        // but disabled segment still shows disabled text.
                        isItemEnabled -> WahooTheme.colors.textPrimary
                        else -> WahooTheme.colors.textDisabled
                    },
                    maxLines = 1
                )
            }
        }
    }
}
