package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

/**
 * A function that allows stripping items out of the bottom bar navigation
 * by replacing them with [WFBottomNavigationItem.filteredItems].
 * @param navigationItems A mutable state holding the bottom bar items
 */
internal class ContentViewFilterItems(private val navigationItems: MutableState<List<WFBottomNavigationItem>>) :
    () -> Unit {

    override fun invoke() {
        // The list is replaced with a new one rather than edited in place. The state write makes
        // every composable reading navigationItems.value recompose.
        navigationItems.value = WFBottomNavigationItem.filteredItems()
    }
}
