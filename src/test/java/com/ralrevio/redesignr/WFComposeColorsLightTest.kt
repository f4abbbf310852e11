/*
 * Checks that the light palette's alert colors are derived from the matching status colors for
 * error, info, success and warning. Alpha values are given as bytes and converted to Compose's
 * float alpha before comparison.
 */
package com.ralrevio.redesignr

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WFComposeColorsLightTest {

    /**
     * Alpha is given as a byte from 0 to 255 and scaled to Compose's 0 to 1 float, so 0x4d, which
     * is 77, becomes about 0.302.
     */
    private fun Color.withAlpha(alpha: Int) = copy(alpha = alpha / 255f)

    /** Alert content is the status' Dark color; its fill and focus state are Main's RGB at 0x4d. */
    @Test
    fun alertColorsStayInStepWithTheirStatusColors() {
        val c = WFComposeColorsLight
        val statuses = listOf(
            listOf(c.alertErrorContent, c.alertErrorFill, c.errorDark, c.errorMain, c.errorStatesFocusVisible),
            listOf(c.alertInfoContent, c.alertInfoFill, c.infoDark, c.infoMain, c.infoStatesFocusVisible),
            listOf(c.alertSuccessContent, c.alertSuccessFill, c.successDark, c.successMain, c.successStatesFocusVisible),
            listOf(c.alertWarningContent, c.alertWarningFill, c.warningDark, c.warningMain, c.warningStatesFocusVisible),
        )
        // Each row is destructured in its listed order: content, fill, dark, main, focus. A new
        // status must add a row in that same order.
        for ((content, fill, dark, main, focus) in statuses) {
            assertEquals(dark, content)
            assertEquals(main.withAlpha(0x4d), fill)
            assertEquals(fill, focus)
        }
    }
}
