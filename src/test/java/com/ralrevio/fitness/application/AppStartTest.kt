package com.ralrevio.fitness.application

import androidx.lifecycle.Lifecycle
import com.ralrevio.fitness.ui.activity.WFMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The program as the manifest starts it: WFApplication, then the launcher activity WFMainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationStartsAndMainActivityResumes() {
        assertTrue(RuntimeEnvironment.getApplication() is WFApplication)
        val controller = Robolectric.buildActivity(WFMainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(Lifecycle.State.RESUMED, controller.get().lifecycle.currentState)
    }
}
