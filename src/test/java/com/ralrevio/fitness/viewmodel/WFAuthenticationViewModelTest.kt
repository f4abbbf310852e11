/*
 * Runs the authentication view model against a local HTTP server. The app reaches the server
 * through the CloudServerType.BASE_URL_PROPERTY system property. Each test starts the server and
 * sets the property. In finally it clears the property and stops the server, so later tests in the
 * same JVM get the default address. The first test goes through sign-up, log-out, a wrong
 * password, a password reset and a good log-in. Its waits check callback markers and
 * CloudId.getCurrent(). The second test checks that logging in from a recreated
 * WFAuthenticationActivity still hands over to the main screen.
 */
package com.ralrevio.fitness.viewmodel

import android.os.Looper
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFAuthenticationActivity
import com.ralrevio.fitness.ui.activity.WFMainActivity
import com.ralrevio.fitness.ui.authentication.LogInSubmitAction
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudServerType
import com.ralrevio.wsm.manager.WFAuthenticationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudSignInStandIn

/** The sign-in screens' requests, answered by the sign-in stand-in that the setting points the app at. */
@RunWith(RobolectricTestRunner::class)
class WFAuthenticationViewModelTest {

    @Test
    fun newUserSignsUpLogsOutResetsAndLogsInAgain() = failingOnCrash { crashes ->
        val context = RuntimeEnvironment.getApplication()
        // The port is read back from listeningPort rather than fixed, and goes into the base URL
        // below.
        val standIn = CloudSignInStandIn(0).apply { start() }
        System.setProperty(CloudServerType.BASE_URL_PROPERTY, "http://localhost:${standIn.listeningPort}/")
        try {
            val events = mutableListOf<String>()
            // Each of the four callbacks only appends a marker, so the waits can tell which
            // outcome arrived.
            val viewModel = WFAuthenticationViewModel(context, { _, _, _, _ -> events += "logged in" },
                { _, _, _ -> events += "signed up" }, { events += "update password" }, { events += "reset sent" })
            // Polls up to 500 times, idling the main looper and sleeping 20 ms between checks,
            // which is about 10 s at most. On timeout it throws with the events and the error
            // text, and with crashes.first as the cause.
            fun await(what: String, done: () -> Boolean) {
                repeat(500) {
                    shadowOf(Looper.getMainLooper()).idle()
                    if (done()) return
                    Thread.sleep(20)
                }
                throw AssertionError("no $what: $events ${viewModel.errorMessage.value}", crashes.first)
            }

            viewModel.register("Ada", "Byron", "ada@example.com", "Secret-123", false)
            await("sign-up") { "signed up" in events && CloudId.getCurrent() != null }

            // Log-out goes through the manager, not the view model, and counts as done once there
            // is no current cloud id.
            WFAuthenticationManager.get().deauthorize()
            await("log-out") { CloudId.getCurrent() == null }

            viewModel.login("ada@example.com", "wrong", false)
            // Waits for any error text, then checks that it is the wrong-credentials string.
            await("401 message") { viewModel.errorMessage.value.isNotEmpty() }
            assertEquals(context.getString(R.string.Email_or_Password_is_incorrect), viewModel.errorMessage.value)

            viewModel.resetPassword("ada@example.com")
            await("reset confirmation") { "reset sent" in events }

            // back on the log-in screen, its button sends the right password
            val isAuthenticating = object : State<Boolean> { override val value get() = viewModel.isPerformingRequest.value }
            LogInSubmitAction(null, viewModel, isAuthenticating, mutableStateOf("ada@example.com"), mutableStateOf("Secret-123"))()
            await("log-in") { "logged in" in events && CloudId.getCurrent() != null }
            // signed in, the main screen stays instead of handing over to the sign-in screen
            installWebViewPackage()
            val main = Robolectric.buildActivity(WFMainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // Because a cloud id is current, the main activity does not finish to hand over to the
            // sign-in screen.
            assertFalse(main.isFinishing)
        } finally {
            System.clearProperty(CloudServerType.BASE_URL_PROPERTY)
            standIn.stop()
        }
    }

    @Test
    fun logInAfterTheScreenIsRecreatedOpensTheMainScreen() = failingOnCrash { crashes ->
        val context = RuntimeEnvironment.getApplication()
        val standIn = CloudSignInStandIn(0).apply { start() }
        System.setProperty(CloudServerType.BASE_URL_PROPERTY, "http://localhost:${standIn.listeningPort}/")
        try {
            var signedUp = false
            WFAuthenticationViewModel(context, { _, _, _, _ -> }, { _, _, _ -> signedUp = true }, {}, {})
                .register("Ada", "Byron", "ada@example.com", "Secret-123", false)
            // The block returns null to keep waiting and a value to stop, as the main-screen wait
            // below also relies on.
            crashes.runUntil(100, 20, "sign-up") { if (signedUp) true else null }

            // the screen is recreated (rotated), then the user logs in with stored credentials (no credential save)
            val activity = Robolectric.buildActivity(WFAuthenticationActivity::class.java).setup().recreate().get()
            ViewModelProvider(activity)[WFAuthenticationViewModel::class.java].login("ada@example.com", "Secret-123", true)
            crashes.runUntil(100, 20, "main screen") {
                // Drains started intents until one targets WFMainActivity; any other intents
                // drained on the way are dropped.
                generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == WFMainActivity::class.java.name }
            }
            // The authentication screen finishes once it has handed over to the main screen.
            assertTrue(activity.isFinishing)
        } finally {
            System.clearProperty(CloudServerType.BASE_URL_PROPERTY)
            standIn.stop()
        }
    }
}
