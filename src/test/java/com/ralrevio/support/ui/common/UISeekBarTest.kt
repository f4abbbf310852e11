/*
 * Builds a UISeekBar under the app theme with a range whose minimum is not zero. It presses a key
 * through onKeyDown and records each value that the progress listener reports.
 */
package com.ralrevio.support.ui.common

import android.view.ContextThemeWrapper
import android.view.KeyEvent
import com.ralrevio.fitness.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UISeekBarTest {

    /** On a 10..20 bar at 12, a right-arrow press steps one up to 13, not to the end of the track. */
    @Test
    fun keyPressStepsFromTheValueOnARangeWithAMinimum() {
        val bar = UISeekBar(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        bar.setRangeAndProgress(10, 20, 12)
        // An increment of 1 makes the expected step exact: 12 + 1 = 13.
        bar.keyProgressIncrement = 1
        val reported = ArrayList<Int>()
        bar.setOnSeekBarProgressChangeListener(object : UISeekBar.OnSeekBarProgressChangeListener {
            override fun onValueChanged(progress: Int) {
                reported.add(progress)
            }

            override fun onTrackingStopped(progress: Int) {}
        })

        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))

        // Expecting a list of exactly one value also fails the test if a single press reports more
        // than once.
        assertEquals(listOf(13), reported)
    }
}
