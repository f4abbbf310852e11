/*
 * Builds a UIViewPager2 without tabs over a three-page adapter that also implements its
 * PageSwipeLock. It moves the pager to the second page. It then checks that a ViewPager-style page
 * listener heard that page, and that user input on the inner pager was turned off because the
 * adapter locks that page.
 */
package com.ralrevio.support.ui.common

import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralrevio.fitness.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UIViewPager2Test {

    /** A pager without tabs tells its page listeners of a page change and locks swiping on a locked page. */
    @Test
    fun pagerWithoutTabsReportsPagesAndLocksSwiping() {
        val pager = UIViewPager2(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        pager.setAdapter(SecondPageLocked())
        val selected = ArrayList<Int>()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selected.add(position)
            }
        })

        pager.scrollToItem(1, false)

        assertEquals(listOf(1), selected)
        // The lock is read from the inner pager's isUserInputEnabled, not from the wrapper.
        assertFalse(pager.viewPager!!.isUserInputEnabled)
    }

    private class SecondPageLocked : RecyclerView.Adapter<RecyclerView.ViewHolder>(), UIViewPager2.PageSwipeLock {
        override fun getItemCount() = 3

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(View(parent.context).apply {
                // Each page fills its parent, because ViewPager2 throws when a page's layout
                // params are not match_parent in both directions.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        /**
         * Only page 1, the page scrolled to, is locked, so pages 0 and 2 stay swipeable.
         */
        override fun isSwipeLocked(position: Int) = position == 1
    }
}
