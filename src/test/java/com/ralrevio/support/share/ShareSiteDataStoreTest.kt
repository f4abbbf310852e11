/*
 * Checks how the share-site store keeps a site's credentials and tokens in the Prefs file named
 * "ShareSiteDataStore-" plus the site code. The tests write or tamper with those Prefs, or with
 * the key the store reads from the "EncryptionHelper" Prefs, then read back through a fresh store
 * over the same context.
 */
package com.ralrevio.support.share

import android.content.Context
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShareSiteDataStoreTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun credentialsAreKeptEncryptedAndReadBackByANewStore() {
        // Writing through one store and reading through a second shows that the values come from
        // the Prefs, not from fields of the first object.
        ShareSiteDataStore(context).setUsernamePassword(ShareSiteType.STRAVA, "rider", "secret")

        val store = ShareSiteDataStore(context)
        assertEquals("rider", store.getUsername(ShareSiteType.STRAVA))
        assertEquals("secret", store.getPassword(ShareSiteType.STRAVA))
        // The raw stored password must be neither the plain text nor empty, so it was written
        // transformed rather than as given.
        val stored = Prefs(context, "ShareSiteDataStore-" + ShareSiteType.STRAVA.code).getString("password")
        assertNotEquals("secret", stored)
        assertNotEquals("", stored)
    }

    @Test
    fun aValueThatDoesNotDecryptReadsAsNull() {
        // A value that the store did not encrypt itself is written straight into the site's Prefs.
        Prefs(context, "ShareSiteDataStore-" + ShareSiteType.STRAVA.code).putString("accessToken", "bm55WUThB4C1mDMcDP==")
        assertNull(ShareSiteDataStore(context).getAccessToken(ShareSiteType.STRAVA))
    }

    @Test
    fun aTokenThatCannotBeEncryptedIsNotStored() {
        Log.setDebugBuild(false)
        // A 5-byte AES key makes every encrypt throw.
        Prefs(context, "EncryptionHelper").putByteArray("ShareSiteDataStore", ByteArray(5))

        val store = ShareSiteDataStore(context)
        // A failed encrypt makes the setter return false and leaves the site unauthorized.
        assertFalse(store.setAccessToken(ShareSiteType.STRAVA, "token", null))
        assertFalse(store.isAuthorized(ShareSiteType.STRAVA))
    }
}
