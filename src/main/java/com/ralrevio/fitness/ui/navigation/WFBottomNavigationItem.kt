/*
 * Defines the five fixed bottom-navigation tabs, each pairing an active icon, an inactive icon and
 * a title string resource. Each tab is a singleton subclass of a sealed class, so a `when` over
 * the items can cover every case. Two companion functions return the tabs in the same order: one
 * as a fresh mutable list and one as a read-only list.
 */
package com.ralrevio.fitness.ui.navigation

import com.ralrevio.fitness.R

/**
 * The icon and title are resource IDs (Ints). `activeIcon` and `titleResId` are `var` on singleton
 * objects, so a change made through one reference is seen everywhere that tab is used.
 */
sealed class WFBottomNavigationItem(
    // active and inactive icons
    var activeIcon: Int,
    val inactiveIcon: Int,

    // title resource
    var titleResId: Int,
) {
    companion object {
        /**
         * Builds a new list on every call, so a caller can remove or reorder tabs without
         * affecting other callers or `allItems()`.
         */
        fun filteredItems(): MutableList<WFBottomNavigationItem> {
            return mutableListOf(
                HOME,
                PLANS,
                RECORD,
                HISTORY,
                DEVICES
            )
        }

        fun allItems(): List<WFBottomNavigationItem> {
            return listOf(
                HOME,
                PLANS,
                RECORD,
                HISTORY,
                DEVICES
            )
        }
    }

    data object HOME : WFBottomNavigationItem(
        activeIcon = R.drawable.ic_home_active,
        inactiveIcon = R.drawable.ic_home_inactive,
        titleResId = R.string.Today
    )

    data object PLANS : WFBottomNavigationItem(
        activeIcon = R.drawable.ic_plan_active,
        inactiveIcon = R.drawable.ic_plan_inactive,
        titleResId = R.string.Plan
    )

    /**
     * Active and inactive icons are the same drawable here, so selecting this tab does not change
     * its icon.
     */
    data object RECORD : WFBottomNavigationItem(
        activeIcon = R.drawable.ic_record,
        inactiveIcon = R.drawable.ic_record,
        titleResId = R.string.Record
    )

    data object HISTORY : WFBottomNavigationItem(
        activeIcon = R.drawable.ic_history_active,
        inactiveIcon = R.drawable.ic_history_inactive,
        titleResId = R.string.History
    )

    /**
     * Like RECORD, this tab shows the same icon whether or not it is selected.
     */
    data object DEVICES : WFBottomNavigationItem(
        activeIcon = R.drawable.ic_bluetooth,
        inactiveIcon = R.drawable.ic_bluetooth,
        titleResId = R.string.Devices
    )
}
