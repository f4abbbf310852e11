/*
 * Enumerates button style variants, grouped by blank lines into primary/secondary, flat and
 * list-item families.
 */
package com.ralrevio.compose.ui

/**
 * RalreVio Compose [WFButton] theme styles
 */
enum class WFButtonStyle {
    PRIMARY,
    PRIMARY_BORDERED,
    SECONDARY,
    SECONDARY_BORDERED,
    SECONDARY_BORDERED_DESTRUCTIVE,
    @Suppress("unused")
    INFO,

    FLAT,
    FLAT_BORDERED,
    FLAT_BORDERED_DESTRUCTIVE,

    LIST_ITEM,

    SHEET_LIST_ITEM
}
