package com.ralrevio.fitness.ui.activity

import androidx.lifecycle.ViewModelProvider
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The settings route screen shows reachability changes on its own snackbar host. */
@RunWith(RobolectricTestRunner::class)
class WFSettingsRouteActivityTest {
    @Test
    fun recreatedScreenGetsTheReachabilityCallback() = failingOnCrash {
        installWebViewPackage()
        val screen = Robolectric.buildActivity(WFSettingsRouteActivity::class.java).setup()
        val first = screen.get()
        // rotated: the view model is kept, the activity is a new one
        val second = screen.recreate().get()
        val viewModel = ViewModelProvider(second)[WFNetworkReachabilityViewModel::class.java]
        val callback = WFNetworkReachabilityViewModel::class.java.getDeclaredField("onNetworkReachabilityChanged")
            .apply { isAccessible = true }.get(viewModel)!!
        // what the callback reports to: the context and the snackbar host it captured
        val captured = callback.javaClass.declaredFields.map { it.isAccessible = true; it.get(callback) }
        assertFalse(captured.any { it === first })
        assertTrue(captured.any { it === second })
    }
}
