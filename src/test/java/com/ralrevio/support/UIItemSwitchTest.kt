/*
 * Checks that the settings switch row reports a user click to its change listener, while
 * setCheckedNoCallback changes the state without a report.
 */
package com.ralrevio.support

import android.view.ContextThemeWrapper
import com.ralrevio.support.ui.common.UIItemSwitch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UIItemSwitchTest {

    /** A settings switch row reports the user's toggle to its listener, but not a quiet update from code. */
    @Test
    fun userToggleIsReportedQuietUpdateIsNot() {
        // Wraps the application context in a platform Material theme, so the row's views have a
        // theme to resolve attributes from.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light)
        val item = UIItemSwitch(context)
        val reported = ArrayList<Boolean>()
        item.setOnCheckedChangedListener { _, checked -> reported.add(checked) }

        // The click toggles the switch from its starting unchecked state to checked, the one
        // change the listener is expected to report, as true.
        findSwitch(item).performClick()
        // Sets the row back to unchecked. The assertions expect no second report and a final state
        // of false.
        item.setCheckedNoCallback(false)

        assertEquals(listOf(true), reported)
        assertEquals(false, item.isChecked)
    }

    private fun findSwitch(item: UIItemSwitch): android.widget.Switch =
        item.findViewById<android.widget.Switch>(com.ralrevio.support.ui.R.id.uii_s_switch)!!
}
