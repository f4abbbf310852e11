/*
 * Drives a WFNavigationViewModel forward through two pages and back past its start page. At each
 * step it checks the current page, the pushing flag and canGoBack.
 */
package com.ralrevio.compose.viewModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WFNavigationViewModelTest {

    /**
     * A minimal subclass whose start page is home.
     */
    private class Pages : WFNavigationViewModel<String>("home") {
        override fun TAG() = "Pages"
    }

    /** Pages go back in the reverse order they were opened, and an emptied stack falls back to the first page. */
    @Test
    fun backStackReturnsThroughOpenedPages() {
        val model = Pages()
        model.goToPage("a")
        model.goToPage("b")
        assertEquals("b", model.page.value)
        // Opening a page sets the pushing flag, and going back clears it.
        assertTrue(model.isPushingPage.value)

        model.goBack()
        assertEquals("a", model.page.value)
        assertFalse(model.isPushingPage.value)
        model.goBack()
        // With the stack empty, the first page, home, is shown again.
        assertEquals("home", model.page.value)
        assertFalse(model.canGoBack())
        // Going back from home keeps home.
        model.goBack()
        assertEquals("home", model.page.value)
    }
}
