package com.ralrevio.support.net

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StdFayeClientTest {

    /** A connect whose client call throws (a malformed URL) leaves the client DISCONNECTED, so it may connect again. */
    @Test
    fun connectThatThrowsStaysDisconnected() {
        val faye = StdFayeClient("not a url")
        faye.connect()
        assertEquals(StdFayeClient.StdFayeClientState.DISCONNECTED, faye.state)
    }
}
