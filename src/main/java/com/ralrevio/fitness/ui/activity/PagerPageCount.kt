/*
 * Returns a lambda that reads the navigation item count on each call, so the count follows list
 * changes.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

@Suppress("FunctionName")
internal fun PagerPageCount(navigationItems: MutableState<List<WFBottomNavigationItem>>) =
    { navigationItems.value.size }
