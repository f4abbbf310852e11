/*
 * A predicate that is true for any bottom sheet value other than Hidden.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material3.SheetValue

object SheetValueNotHidden : (SheetValue) -> Boolean {
    override operator fun invoke(sheetValue: SheetValue): Boolean {
        return sheetValue != SheetValue.Hidden
    }
}
