/*
 * Checks the OAuth login for the 2PEAK share site. Each authorize URL that the client builds
 * carries a fresh "state" query parameter. The login activity's web view client stores the access
 * token from a redirect only when the redirect's state matches the state in the URL that the web
 * view loaded.
 */
package com.ralrevio.support.share

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareSiteOAuthLoginActivityTest {

    /** Each login to 2PEAK asks with a state of its own. */
    @Test
    fun eachTwoPeakLoginHasItsOwnState() {
        val client = TwoPeakClient(RuntimeEnvironment.getApplication())
        // Two reads of authorizeUrl on one client must give different states, so the state is made
        // for each call, not once for each client.
        assertNotEquals(Uri.parse(client.authorizeUrl).getQueryParameter("state"),
            Uri.parse(client.authorizeUrl).getQueryParameter("state"))
    }

    /** A redirect with the state of another login stores no token; one with this login's state does. */
    @Test
    fun aRedirectIsTakenOnlyWithTheStateOfThisLogin() {
        val app = RuntimeEnvironment.getApplication()
        val redirect = "http://app.example/oauth/two_peaks?access_token=token&state="
        val refused = loginWebView(app)
        // The state "earlier" was never issued, so this redirect must leave no token in the store.
        shadowOf(refused).webViewClient.shouldOverrideUrlLoading(refused, redirect + "earlier")
        assertNull(ShareSiteDataStore(app).getAccessToken(ShareSiteType._2PEAK))

        val webView = loginWebView(app)
        // The state that this login sent is read back from the last URL the activity loaded into
        // its web view.
        val state = Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("state")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect + state)
        assertEquals("token", ShareSiteDataStore(app).getAccessToken(ShareSiteType._2PEAK))
    }

    private fun loginWebView(app: Application): WebView {
        val intent = Intent(app, ShareSiteOAuthLoginActivity::class.java).putExtra("shareSiteType", ShareSiteType._2PEAK)
        val activity = Robolectric.buildActivity(ShareSiteOAuthLoginActivity::class.java, intent).setup().get()
        // The WebView must be the first child of the activity's content view, or this cast fails.
        return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    }
}
