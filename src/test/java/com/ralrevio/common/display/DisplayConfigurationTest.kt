/*
 * Reads DisplayConfiguration from raw resources in two ways. The bundled pre-configured lists are
 * read through the app's real resources, and inline JSON through a stub Resources whose every raw
 * resource is the given string. The second test looks pages up by their index field, hides one,
 * and finds items by plain and group-qualified names.
 */
package com.ralrevio.common.display

import android.content.res.Resources
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DisplayConfigurationTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Any id opens the given JSON, so the 0 passed below selects nothing. The stub reuses the
     * app's assets, metrics and configuration.
     */
    private fun read(json: String): DisplayConfiguration {
        val res = context.resources
        @Suppress("DEPRECATION")
        val raw = object : Resources(res.assets, res.displayMetrics, res.configuration) {
            override fun openRawResource(id: Int): InputStream = json.byteInputStream()
        }
        return DisplayConfiguration.fromRawResource(raw, 0)
    }

    /** The bundled pre-configured page lists are in the format that the configuration reads. */
    @Test
    fun bundledPreconfiguredPagesRead() {
        // Each of the three bundled ids is read through the real resources, not the stub.
        for (id in intArrayOf(com.ralrevio.support.R.raw.display_cfg_echo_preconfigured,
                com.ralrevio.support.R.raw.display_cfg_rflkt_preconfigured,
                com.ralrevio.support.R.raw.display_cfg_timex_preconfigured)) {
            assertTrue(DisplayConfiguration.fromRawResource(context.resources, id).pages.isEmpty())
        }
    }

    /** Pages are found by their index, hiding one drops it from the visible pages, and items by group-qualified name. */
    @Test
    fun pagesHideAndItemsFoundByQualifiedName() {
        // The pages carry index 0, 3 and 4. Page 3 holds a group with a nested item 5 and a
        // top-level item 6, both named value.
        val cfg = read("""{"name":"Ride","pages":[{"index":0},{"index":3,"elements":[
            {"type":"group","name":"ANCS_NOTIF_COUNT","elements":[{"type":"string","name":"value","index":5}]},
            {"type":"string","name":"value","index":6}]},{"index":4}]}""")
        assertEquals("Ride", cfg.name)
        val page = cfg.getPage(3)
        // A qualified name reaches into the group, so only 5 matches.
        assertEquals(listOf(5), page.findItems("ANCS_NOTIF_COUNT.value").map { it.id })
        // A bare name matches only the top-level item, not the grouped one.
        assertEquals(listOf(6), page.findItems("value").map { it.id })
        // Lookup is by the index field, not by position: position 1 holds index 3, and no page has
        // index 1.
        assertNull(cfg.getPage(1))
        assertTrue(cfg.setPageHidden(3, true))
        // Hiding an index that no page has reports false.
        assertFalse(cfg.setPageHidden(1, true))
        assertEquals(listOf(0, 4), cfg.visiblePages.map { it.pageIndex })
        // The page fetched before hiding is the one that changed, so its JSON now carries hidden.
        assertTrue(page.toJson().getBoolean("hidden"))
    }
}
