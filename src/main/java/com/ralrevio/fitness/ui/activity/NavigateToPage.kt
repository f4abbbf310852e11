/*
 * Jumps the pager, without animation, to the index of a navigation item in the list.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerState
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

suspend fun navigateToPage(
    navigationItems: List<WFBottomNavigationItem>,
    item: WFBottomNavigationItem,
    pagerState: PagerState
) {
    val targetPage = navigationItems.indexOf(item)
    // An item absent from the list leaves the pager unchanged.
    if (targetPage != -1) {
        pagerState.scrollToPage(targetPage)
    }
}
