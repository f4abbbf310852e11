/*
 * Shows a scrollable help screen for a KICKR ROLLR sensor, made of four guide cards with an image,
 * a title and a description, where only the first card has a More info button that opens a web
 * page in a custom tab. The Int overload looks the sensor up by id and hands it to the StdSensor
 * overload, which builds the screen. That overload gets a per-sensor view model and a network
 * reachability view model that reports changes as snackbars, and passes both to one lifecycle
 * handler. It then lays out a Scaffold whose collapsing top bar and content column share one
 * scroll state.
 */
package com.ralrevio.fitness.ui.device_details

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * Used only to build the sensor view model key below, so each sensor name gets its own view model
 * instance within the store.
 */
private const val TAG = "WFKickrRollrGuidesView"

/**
 * Resolves the sensor from the StdSensorManager singleton on every composition. When getSensor
 * returns null, nothing is composed at all: no empty scaffold, no top bar and no error message.
 */
@Composable
fun WFKickrRollrGuidesView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    val stdSensorManager = StdSensorManager.get()
    val sensor = stdSensorManager.getSensor(sensorId)
    if (sensor != null) {
        WFKickrRollrGuidesView(modifier, navController, isActive, isTabBarVisible, sensor)
    }
}

/**
 * isActive decides whether this screen sets the system bar colors, and isTabBarVisible decides how
 * much bottom padding the last card gets.
 */
@Composable
fun WFKickrRollrGuidesView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    val context = LocalContext.current

    // scaffoldState is shared by the Scaffold and the reachability callback, so snackbars raised
    // by that callback appear in this Scaffold's host.
    val scaffoldState = rememberScaffoldState()
    // The same scroll state drives the content Column and the top bar, which lets the bar react to
    // how far the guides have been scrolled.
    val scrollState = rememberScrollState()

    // The key joins TAG and sensor.name, so a sensor named "X" gets the key
    // "WFKickrRollrGuidesView-X". The factory runs only when no instance exists under that key, so
    // a later StdSensor object with the same name reuses the view model built for the first one.
    val wfSensorViewModel = viewModel<WFSensorViewModel>(
        key = "${TAG}-${sensor.name}",
        factory = viewModelFactory {
            initializer {
                WFSensorViewModel(sensor)
            }
        }
    )
    // There is no key, so one instance lives per ViewModel store, also when the activity is
    // recreated. The callback is therefore set on it in every composition, with this
    // composition's context and snackbar host state.
    // Reachability changes surface as snackbars in this screen's Scaffold, so the snackbarHost
    // below must stay wired to scaffoldState.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = { isOnline ->
        WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, isOnline)
    }
    val wfNetworkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
            }
        }
    )
    wfNetworkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

    WFViewModelLifecycleHandler(viewModels = listOf(wfSensorViewModel, wfNetworkReachabilityViewModel))

    // When isActive is false, the handler is left out of composition, so this screen does not
    // change the status or navigation bar colors.
    if (isActive) {
        WFFullScreenSystemBarsHandler(color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault)
    }

    // The navigation bar padding is applied before fillMaxSize on the Scaffold itself.
    // innerPadding then keeps the Column below the top bar. The snackbarHost lambda receives the
    // scaffold's own host state, which is scaffoldState.snackbarHostState.
    Scaffold(modifier = modifier
        .applyNavigationBarPaddingIfHasSoftKeys()
        .fillMaxSize(), scaffoldState = scaffoldState, topBar = {
        TopAppBar(state = scrollState, controller = navController)
    }, snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPaddingXLg)
        ) {
            // Only this card gets extra top padding to separate it from the top bar, and only this
            // card shows the More info button. Its click uses the composition's context to open a
            // fixed address in a custom tab.
            GuideContent(modifier = Modifier
                .fillMaxWidth()
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                .padding(top = WahooTheme.dimens.verticalPadding),
                imageRes = R.drawable.asset_product_kickr_rollr_with_bike,
                title = stringResource(R.string.Target_wattage_and_cadence),
                description = stringResource(R.string.If_you_cant_hit_your_target_wattage),
                showMoreInfoButton = true,
                onMoreInfoButtonClick = {
                    WFIntentLauncher.launchCustomChromeTab(context, Uri.parse("https://guides.example/rollrergshiftinghelp"))
                })
            // Crop fills the fixed 250dp image height by cutting off the photo's overflow. The
            // other cards keep the default Fit, which scales the whole image to fit inside that
            // height.
            GuideContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                imageRes = R.drawable.asset_photo_kickr_rollr_tutorial2,
                title = stringResource(R.string.Pairing_to_a_training_app),
                description = stringResource(R.string.When_using_KICKR_ROLLR_and_a_power_meter_with_a_training_app),
                scale = ContentScale.Crop
            )
            GuideContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                imageRes = R.drawable.ic_sensor_new_kickr_rollr,
                title = stringResource(R.string.SRM_power_meter),
                description = stringResource(R.string.If_you_ride_with_a_SRM_power_meter_using),
            )
            // The bottom padding is 0dp plus verticalPadding when the tab bar is visible, and
            // navigationBarsHeightDp plus verticalPadding otherwise. For example, a 48dp
            // navigation bar and 16dp padding give 64dp, or 16dp with the tab bar, so the last
            // card is not hidden behind the system navigation bar.
            GuideContent(
                    modifier = Modifier
                        .fillMaxWidth()
                        .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                        .padding(bottom = (if (isTabBarVisible) {0.dp} else { WahooTheme.deviceSettings.navigationBarsHeightDp }) + WahooTheme.dimens.verticalPadding),
                    imageRes = R.drawable.kickr_rollr_multiple_power_meters_one_app,
                    title = stringResource(R.string.Multiple_power_meters),
                    description = stringResource(R.string.If_you_have_multiple_power_meters_or_smart_trainers_please),)
        }
    }

}

/**
 * The title is fixed and the back icon calls navigateUp on the given controller. The scroll state
 * lets the bar follow the content's scroll position. The two colors are passed by position, so
 * their roles are set by topAppBarColors.
 */
@Composable
private fun TopAppBar(modifier: Modifier = Modifier, state: ScrollState, controller: NavHostController) {
    WFScrollableTopAppBar(modifier = modifier,
        title = stringResource(R.string.Product_help),
        colors = WFTopAppBarDefaults.topAppBarColors(
            WahooTheme.colors.backgroundDefault,
            WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = controller::navigateUp,
        scrollState = state)
}

/**
 * Builds one card: the image on a surface with 1dp elevation and a height of 250dp, then a bold
 * title, the description and, if requested, the More info button. The image has a null
 * contentDescription, so accessibility services skip it and rely on the title text.
 */
@Composable
private fun GuideContent(
    modifier: Modifier = Modifier,
    @DrawableRes imageRes: Int,
    title: String, description: String,
    scale: ContentScale = ContentScale.Fit,
    showMoreInfoButton: Boolean = false,
    onMoreInfoButtonClick: () -> Unit = {}
) {
    WFCard(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Surface(
                color = WahooTheme.colors.backgroundPaperElevation1,
                elevation = 1.dp
            ) {
                Image(
                    painter = painterResource(id = imageRes),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(250.dp),
                    contentScale = scale,
                    contentDescription = null,
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    )
            ) {
                WFText(
                    text = title,
                    fontWeight = WahooTheme.font.weight.fontWeightsBold,
                    fontSize = WahooTheme.font.size.fontSizeMd
                )
                // A square spacer; inside the Column only its height counts, which sets the gap
                // between the title and the description.
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                WFText(text = description)
                // The spacer and the button's own top padding add up, so the gap above the button
                // is twice verticalPadding. CornerSize(50) is a percentage, so each corner is
                // rounded by half the button height, giving a pill shape. The click lambda only
                // forwards to onMoreInfoButtonClick, which defaults to doing nothing.
                if (showMoreInfoButton) {
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
                    WFButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                top = WahooTheme.dimens.verticalPadding
                            ),
                        style = WFButtonStyle.FLAT_BORDERED,
                        shape = RoundedCornerShape(CornerSize(50)),
                        text = stringResource(id = R.string.More_info),
                        onClick = { onMoreInfoButtonClick() })
                }
            }
        }
    }
}
