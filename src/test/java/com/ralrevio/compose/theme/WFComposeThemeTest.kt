/*
 * Opens the settings screen, recreates it as on rotation, and asks the popups' view model to show
 * the KICKR MOVE gradient change for a simulated sensor. The test passes when the confirm button
 * appears for the recreated activity. The kept view model's prefs must also hold a context other
 * than the first activity. failingOnCrash wraps the whole test.
 */
package com.ralrevio.compose.theme

import androidx.lifecycle.ViewModelProvider
import com.ralrevio.common.android.Prefs
import com.ralrevio.compose.R
import com.ralrevio.compose.viewModel.WFSensorActionPopupsViewModel
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams
import com.ralrevio.fitness.dialogButton
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.installWebViewPackage
import com.ralrevio.fitness.ui.activity.WFSettingsRouteActivity
import com.ralrevio.support.stdsensors.StdSensorManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The sensor action popups that WFComposeTheme shows over a screen. */
@RunWith(RobolectricTestRunner::class)
class WFComposeThemeTest {
    @Test
    fun recreatedScreenShowsThePopups() = failingOnCrash {
        installWebViewPackage()
        ShadowLooper.idleMainLooper()
        // The simulated KICKR MOVE connection gives the sensor id that the popup is shown for.
        val move = StdSensorManager.get().registerCp(SIMConnectionParams(ProductType.WAHOO_KICKR_MOVE, "SIM MOVE"))
        val screen = Robolectric.buildActivity(WFSettingsRouteActivity::class.java).setup()
        val first = screen.get()
        // rotated: the popups' view model is kept, the activity and the theme's state are new ones
        val second = screen.recreate().get()
        // ViewModelProvider on the recreated activity returns the instance kept across recreation.
        val viewModel = ViewModelProvider(second)[WFSensorActionPopupsViewModel::class.java]
        viewModel.showKickrMoveGradientChange(move.sensorId)
        // Five steps of 100 ms give the popup time to be built and shown.
        repeat(5) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertNotNull(dialogButton(second.getString(R.string.kickr_move_climb_gradient_confirm)))
        // nor does the kept model hold on to the first activity
        val prefs = WFSensorActionPopupsViewModel::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(viewModel)
        assertNotSame(first, (prefs as Prefs).context)
    }
}
