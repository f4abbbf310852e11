package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.Border
import com.ralrevio.compose.extensions.border
import com.ralrevio.compose.theme.WahooTheme

/**
 * Lays out [itemCount] items as a grid of rows, each holding [columns] items.
 *
 * WARNING: All content view factories MUST call through to
 * the provided modifier.
 *
 * @param showDividers Whether to draw dividers between rows and columns.
 * @param columns Number of columns in the grid.
 * @param itemCount Total number of items in the grid.
 * @param content ContentView factory.
 */
@Composable
fun WFGridView(
    modifier: Modifier = Modifier,
    columnVerticalArrangement: Arrangement.Vertical = Arrangement.Top,
    columnHorizontalAlignment: Alignment.Horizontal = Alignment.Start,
    rowHorizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    rowVerticalAlignment: Alignment.Vertical = Alignment.Top,
    showDividers: Boolean = false,
    columns: Int,
    itemCount: Int,
    content: @Composable (modifier: Modifier, index: Int) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = columnVerticalArrangement,
        horizontalAlignment = columnHorizontalAlignment
    ) {
        // Ceiling division: 7 items in 3 columns gives 2 full rows plus 1 partial row, so 3 rows.
        // An itemCount of 0 draws no rows, and a columns value of 0 throws on division by zero.
        var numRows = itemCount / columns
        if (itemCount.mod(columns) > 0) {
            numRows++
        }

        for (curRow in 0..<numRows) {
            val beginIndex = curRow * columns

            // The bottom divider goes only between rows, never below the last row.
            val borderBottom =
                if (showDividers && curRow < (numRows - 1)) Border(
                    size = WahooTheme.dimens.dividerSize,
                    color = WahooTheme.colors.dividerDivider
                ) else null

            // Max intrinsic height makes the row as tall as its tallest item, so the fillMaxHeight
            // cells and their end dividers span the full row.
            Row(
                modifier = Modifier
                    .height(IntrinsicSize.Max)
                    .border(bottom = borderBottom),
                horizontalArrangement = rowHorizontalArrangement,
                verticalAlignment = rowVerticalAlignment
            ) {
                for (curCol in 0..<columns) {
                    val curIndex = beginIndex + curCol
                    if (curIndex < itemCount) {
                        // The end divider goes only between columns, never after the last column.
                        val borderEnd =
                            if (showDividers && curCol < (columns - 1)) Border(
                                size = WahooTheme.dimens.dividerSize,
                                color = WahooTheme.colors.dividerDivider
                            ) else null

                        // Equal weight gives every column the same width in every row, which only
                        // holds if content applies this modifier.
                        content(
                            Modifier
                                .fillMaxHeight()
                                .weight(1.0f)
                                .border(end = borderEnd),
                            curIndex
                        )
                    } else {
                        /**
                         * For grids with asymmetrical width, pad the final row with clear views
                         * so items are perfectly symmetrical.
                         */
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .weight(1.0f)
                        )
                    }
                }
            }
        }
    }
}
