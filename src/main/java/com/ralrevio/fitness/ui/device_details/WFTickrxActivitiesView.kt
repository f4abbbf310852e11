/*
 * Builds the screen that lists a sensor's stored workouts and lets the user download them one at a
 * time. The first overload turns a sensor id into a sensor. The second creates the two view models
 * and points their snackbar and reachability callbacks at one shared scaffold state. It then lays
 * out a scrolling top bar over a scrolling column. Inside the column, Header turns the connection,
 * transfer and last-sync flows into one status line. Activities shows the list only while
 * connected and non-empty, and each ActivityItem row forwards taps to requestManualDownload on the
 * same view model.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFTickrxActivitiesViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Used as the prefix of the per-sensor view model key, so keys from this screen stay apart from
 * keys that other screens put in the same store.
 */
private const val TAG = "WFTickrxActivitiesView"

@Composable
fun WFTickrxActivitiesView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive : Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int
) {
    // The lookup runs on every recomposition; when no sensor has this id, nothing is composed and
    // the screen stays blank rather than failing.
    val sensor = StdSensorManager.get().getSensor(sensorId)
    sensor?.let {
        WFTickrxActivitiesView(
            modifier = modifier,
            navController = navController,
            isActive = isActive,
            isTabBarVisible = isTabBarVisible,
            sensor = it
        )
    }
}

@Composable
fun WFTickrxActivitiesView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive : Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor
) {
    val context = LocalContext.current
    // The scope belongs to this composable and is cancelled when it leaves composition, so
    // snackbar launches made through it stop with the screen.
    val coroutineScope = rememberCoroutineScope()
    // One scaffold state is shared by the Scaffold, the snackbar launcher and the reachability
    // callback, so messages from either view model appear in this screen's snackbar host.
    val scaffoldState = rememberScaffoldState()
    // The same scroll state goes to the top bar and the content column, which lets the bar react
    // as the list scrolls.
    val scrollState = rememberScrollState()

    // The key holds one view model per sensor name in the same store; without it a second sensor
    // would get the first sensor's instance. The instance outlives a recreated activity, so its
    // snackbar callback is set in every composition.
    val tickrxActivitiesViewModel: WFTickrxActivitiesViewModel = viewModel(
        key = "${TAG}-${sensor.name}",
        factory = viewModelFactory {
            // The initializer runs only when the store has no instance under the key yet, so the
            // launcher built here holds the scope and scaffold state of the first composition
            // only.
            initializer {
                WFTickrxActivitiesViewModel(
                    sensor,
                    SensorSnackbarLauncher(
                        scope = coroutineScope,
                        scaffoldState = scaffoldState,
                        context = context,
                        sensor = sensor
                    )
                )
            }
        })
    // A new launcher is built on each recomposition with the current scope, scaffold state and
    // context, replacing the one the view model was constructed with.
    tickrxActivitiesViewModel.onShowSnackBar = SensorSnackbarLauncher(coroutineScope, scaffoldState, context, sensor)

    // No key, so every screen under the same ViewModelStoreOwner shares one reachability instance,
    // whatever the sensor. It outlives a recreated activity, so its callback is set in every
    // composition.
    val networkReachabilityViewModel: WFNetworkReachabilityViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                WFNetworkReachabilityViewModel(
                    context = context,
                    onNetworkReachabilityChanged = NetworkReachabilityCallback(
                        context = context,
                        scaffoldState = scaffoldState
                    )
                )
            }
        })
    networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityCallback(context, scaffoldState)

    // Both view models go to the lifecycle handler in a single list.
    WFViewModelLifecycleHandler(viewModels = listOf(tickrxActivitiesViewModel, networkReachabilityViewModel))

    // Only the active screen sets the system bar colors: a transparent status bar and a navigation
    // bar in the screen's background color.
    if (isActive) {
        WFFullScreenSystemBarsHandler(
            color = Color.Transparent,
            navigationBarColor = WahooTheme.colors.backgroundDefault
        )
    }

    // The navigation-bar padding for soft keys is applied before fillMaxSize, so the Scaffold
    // fills the space that remains.
    Scaffold(
        modifier = modifier.applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(scrollState = scrollState, navController = navController) },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = {
            MainContent(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                model = tickrxActivitiesViewModel,
                scrollState = scrollState,
                isTabBarVisible = isTabBarVisible
            )
        }
    )
}

@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    scrollState: ScrollState,
    navController: NavHostController
) {
    // Read here because HelpIconButton takes the context as a parameter.
    val context = LocalContext.current
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(id = R.string.offline_workouts_sentence_cased),
        colors = WFTopAppBarDefaults.topAppBarColors(
            WahooTheme.colors.backgroundDefault,
            WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = { navController.navigateUp() },
        scrollState = scrollState,
        actions = {
            CompositionLocalProvider(
                LocalRippleConfiguration provides RippleConfiguration(
                    color = WahooTheme.colors.infoStatesSelected
                )
            ) {
                // The ripple configuration wraps only this action, so presses on the help icon use
                // the selected-state color without affecting other ripples in the bar.
                HelpIconButton(context = context)
            }
        }
    )
}

@Composable
private fun MainContent(
    modifier: Modifier = Modifier,
    model: WFTickrxActivitiesViewModel,
    scrollState: ScrollState,
    isTabBarVisible: Boolean
) {
    // The whole column scrolls, header included, and its scroll position drives the top bar
    // through the shared state.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
        Header(
            modifier = Modifier
                .fillMaxWidth()
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
            model = model
        )
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
        Activities(
            modifier = Modifier
                .fillMaxWidth()
                .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                .padding(bottom = WahooTheme.dimens.listItemSpacing),
            model = model
        )
        // Bottom space is verticalPadding alone when the tab bar is visible; otherwise the
        // navigation bar height is added, for example 48dp plus 16dp gives 64dp, so the last row
        // can scroll clear of the system bar.
        Spacer(
            modifier = Modifier.size(
                (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) +
                        WahooTheme.dimens.verticalPadding
            )
        )
    }
}

@Composable
private fun Header(
    modifier: Modifier = Modifier,
    model: WFTickrxActivitiesViewModel,
) {
    // Each StateFlow is collected separately, so a change in any of the three recomposes the
    // header.
    val isConnected by model.isConnected.collectAsState()
    val isTransferInProgress by model.isTransferInProgress.collectAsState()
    val lastSyncTimeMs by model.lastSyncTimeMs.collectAsState()

    WFCard(
        modifier = modifier
    ) {
        Row(
            modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Branch order sets priority: a disconnected sensor shows "not connected" even during
            // a transfer, and a running transfer hides the last-sync time. For example, connected,
            // idle and lastSyncTimeMs of -1 gives the never-synced text.
            val text = when {
                !isConnected -> stringResource(
                    id = R.string.activity_download_not_connected,
                    model.sensor.displayName
                )

                isTransferInProgress -> stringResource(
                    id = R.string.activity_download_syncing,
                    model.sensor.displayName
                )

                // -1 is the value this branch treats as "no sync recorded", and it is checked
                // before the time is formatted.
                lastSyncTimeMs == -1L -> stringResource(
                    id = R.string.activity_download_never_synced,
                    model.sensor.displayName
                )

                else -> stringResource(
                    id = R.string.activity_download_synced_,
                    model.sensor.displayName,
                    TimeInstant.fromMillisecondsSinceRef(lastSyncTimeMs)
                        .format("MM/dd/yyyy, hh:mm a")
                )
            }

            // weight(1f) lets the text take the width that remains, so the spinner stays at the
            // end of the row.
            WFText(
                text = text,
                modifier = Modifier
                    .weight(1f)
            )

            // The spinner fades in and out with the transfer flag, next to the status text.
            WFAnimatedVisibility(
                modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding),
                visible = isTransferInProgress,
                enter = fadeIn(),
                exit = fadeOut()
            ) { WFLoadingIndicator() }
        }
    }
}

@Composable
private fun Activities(
    modifier: Modifier = Modifier,
    model: WFTickrxActivitiesViewModel,
) {
    val isConnected by model.isConnected.collectAsState()
    // The State object is kept as well as its delegated value; the value is read here for the
    // visibility check, and the State itself is passed on to the list.
    val activitiesState = model.activitiesListFlow.collectAsState()
    val activities by activitiesState

    // The section is hidden whenever the sensor disconnects, even if the list still holds items,
    // and also when the list is empty.
    WFAnimatedVisibility(
        modifier = modifier,
        visible = isConnected && activities.isNotEmpty(),
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFHeader(
                text = stringResource(id = R.string.offline_workouts_sentence_cased),
                paddingValues = wfHeaderPadding(top = 0.dp),
                trailing = {}
            )
            WFCard {
                // ActivitiesListContent gets the State object rather than a list snapshot, so it
                // reads the current list itself.
                ActivitiesListContent(activities = activitiesState, viewModel = model)
            }
        }
    }
}

@Composable
internal fun ActivityItem(
    modifier: Modifier = Modifier,
    model: WFTickrxActivitiesViewModel,
    activity: WFTickrxActivitiesViewModel.WFTickrxActivity
) {
    val startInstant = activity.summary.startTime
    // The date and time are formatted separately. The time uses a fixed US-locale pattern, so the
    // hour is zero-padded on a 12-hour clock and the AM/PM marker stays in English whatever the
    // device locale.
    val startDate = startInstant.format(3, null)
    val startTime = startInstant.format(SimpleDateFormat("hh:mm a", Locale.US))
    // The pattern strings are passed to the duration's own formatter, which decides which one
    // applies.
    val durationTime = activity.summary.duration.format(
        null,
        "[H]:[mm]",
        "[H]:[mm]:[ss]",
        "[mm]:[ss]",
        "[mm]:[ss]"
    )
    // Stays null when the summary has no average heart rate; otherwise the rate is made a whole
    // number with toInt and followed by the localized bpm unit.
    val avgHrStr = activity.summary.avgHeartrate?.let { hr ->
        "${
            hr.asEventsPerMinute().toInt()
        } ${stringResource(id = R.string.unit_bpm)}"
    }

    // The whole row is one flat button with square corners and no padding of its own. It is
    // disabled when the activity cannot be downloaded by hand, so taps reach requestManualDownload
    // only for downloadable items.
    WFButton(
        modifier = modifier,
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        enabled = activity.canManuallyDownload,
        contentPadding = PaddingValues(0.dp, 0.dp),
        onClick = { model.requestManualDownload(activity) }
    ) {
        Row(
            modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                val contentDescriptionStr = stringResource(
                    id = R.string.activity_download_title_date_time,
                    startDate,
                    startTime
                )

                WFText(
                    text = contentDescriptionStr
                )
                // With a heart rate, duration and rate are joined through the same two-argument
                // template as the title line; without one, the duration is shown alone.
                WFText(
                    text = avgHrStr?.let {
                        stringResource(
                            id = R.string.activity_download_title_date_time,
                            durationTime,
                            avgHrStr
                        )
                    } ?: "$durationTime",
                    fontSize = WahooTheme.font.size.fontSizeSm,
                    color = WahooTheme.colors.textSecondary
                )
            }

            // The weighted spacer pushes the status icon to the end of the row, whatever the width
            // of the text column.
            Spacer(modifier = Modifier.weight(1f))

            // isDownloaded is checked first, so a finished item shows the checkmark even if its
            // requested flag is still set; a pending request shows a spinner.
            if (activity.isDownloaded) {
                Image(
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    painter = painterResource(id = R.drawable.ic_checkmark_outline),
                    contentDescription = stringResource(
                        id = R.string.activity_download_title_date_time,
                        startDate,
                        startTime
                    ),
                    colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
                )
            } else if (activity.isRequested) {
                WFLoadingIndicator()
            } else {
                // The download icon stays visible for items that cannot be downloaded by hand,
                // drawn at 0.2 alpha instead of full opacity, which matches the disabled button.
                Image(
                    modifier = Modifier.size(WahooTheme.dimens.iconSize),
                    painter = painterResource(id = R.drawable.ic_download),
                    contentDescription = stringResource(
                        id = R.string.activity_download_title_date_time,
                        startDate,
                        startTime
                    ),
                    colorFilter = ColorFilter.tint(
                        WahooTheme.colors.actionActive
                            .copy(alpha = if (activity.canManuallyDownload == true) 1.0f else 0.2f)
                    )
                )
            }
        }
    }
}
