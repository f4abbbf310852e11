/*
 * Predicate that returns true for every SheetValue except Hidden.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.material3.SheetValue

object UniversalLinkHandlerSheetState : (SheetValue) -> Boolean {

    override fun invoke(sheetValue: SheetValue): Boolean {
        return sheetValue != SheetValue.Hidden
    }

}
