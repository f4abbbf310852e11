/*
 * Hosts FitContentLambda in a small NavHost on a bare ComponentActivity with the fit marked done.
 * It taps the full redo and then the partial redo, and after each one reads the showFitResults
 * argument of the destination it navigated to. The bike-fit route is declared empty, with its own
 * nav arguments, only so that navigation to it succeeds and its arguments can be read.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.clickText
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import com.ralrevio.support.stdsensors.StdSensorManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The bike fit row of a bike profile (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class FitContentLambdaTest {
    /** With a fit done, the full redo opens the fit anew and the partial redo opens it on its results. */
    @Test
    fun fullRedoStartsTheFitAnewAndPartialRedoOpensItsResults() {
        ShadowLooper.idleMainLooper()
        val sensor = StdSensorManager.get().registerCp(ANTConnectionParams(2, 4321, 1))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val viewModel = WFKickrBikeProfileViewModel(activity, sensor, "cfg")
        val isBikeFitCompleted = mutableStateOf(true)
        // Set during composition, so it can be read only after the idles below have composed the
        // content.
        lateinit var nav: NavHostController
        activity.setContent {
            WFComposeTheme {
                nav = rememberNavController()
                val scope = rememberCoroutineScope()
                val scaffoldState = rememberScaffoldState()
                NavHost(navController = nav, startDestination = "fit") {
                    // FitContentLambda returns a composable, which the trailing () calls inside
                    // this destination.
                    composable("fit") { FitContentLambda(isBikeFitCompleted, activity, nav, viewModel, scope, scaffoldState)() }
                    composable(WFNavHostDestination.KickrBikeFit.route, WFNavHostDestination.KickrBikeFit.navArguments()) {}
                }
            }
        }
        // Five 100 ms steps let the first frames compose and lay out so the redo texts can be
        // found.
        repeat(5) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        // Clicks in order, full then partial, so the expected list is false for the full redo and
        // true for the partial one.
        val showFitResults = listOf(R.string.bike_bfit_title_redo_full, R.string.bike_bfit_title_redo_partial).map {
            clickText(activity.window.decorView, activity.getString(it))
            nav.currentBackStackEntry!!.arguments!!.getBoolean("showFitResults")
        }
        assertEquals(listOf(false, true), showFitResults)
    }
}
