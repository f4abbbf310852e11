package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.pager.PagerState
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

internal suspend fun List<WFBottomNavigationItem>.scrollPagerToItem(
    item: WFBottomNavigationItem,
    pagerState: PagerState,
) {
    // indexOf gives the first match, so a duplicated item always scrolls to its first position.
    indexOf(item).takeIf {
        // do not attempt to change navigation state if the item is not inside the list
        it != -1
    }?.let { index -> pagerState.scrollToPage(index) }
}
