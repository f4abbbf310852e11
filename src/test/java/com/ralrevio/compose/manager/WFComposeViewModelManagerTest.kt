/*
 * Registers one anonymous WFComposeViewModel with the manager, polls, deregisters it and polls
 * again. The model records each poll count it receives, so the list shows which polls reached it.
 */
package com.ralrevio.compose.manager

import android.content.Context
import com.ralrevio.compose.viewModel.WFComposeViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WFComposeViewModelManagerTest {

    /** The manager's poll reaches each registered view model, and none after it is deregistered. */
    @Test
    fun pollsRegisteredViewModelsOnly() {
        val polls = mutableListOf<Long>()
        val model = object : WFComposeViewModel() {
            override fun TAG() = "Polled"
            override fun onPoll(pollCountSec: Long, context: Context) { polls += pollCountSec }
        }
        val manager = WFComposeViewModelManager(RuntimeEnvironment.getApplication())
        manager.register(listOf(model))
        manager.onPoll(3)
        manager.deregister(listOf(model))
        manager.onPoll(4)
        // Only the poll of 3 arrived, because the poll of 4 came after deregistering.
        assertEquals(listOf(3L), polls)
    }
}
