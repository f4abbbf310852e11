package com.ralrevio.support.share

import android.net.Uri
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareSiteOAuthLoginActivityTest {

    /** Each login to 2PEAK asks with a state of its own. */
    @Test
    fun eachTwoPeakLoginHasItsOwnState() {
        val client = TwoPeakClient(RuntimeEnvironment.getApplication())
        assertNotEquals(Uri.parse(client.authorizeUrl).getQueryParameter("state"),
            Uri.parse(client.authorizeUrl).getQueryParameter("state"))
    }
}
