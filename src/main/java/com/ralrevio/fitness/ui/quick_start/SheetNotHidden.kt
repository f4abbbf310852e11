/*
 * Predicate that returns true for every SheetValue except Hidden; for example, Expanded yields
 * true.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.material3.SheetValue

private object SheetNotHidden : (SheetValue) -> Boolean {
    override fun invoke(it: SheetValue): Boolean {
        return it != SheetValue.Hidden
    }
}
