/*
 * Shows a Compose developer settings screen with three stacked sections: a log level picker, two
 * Playr test ID fields and five MFE URL override fields. onCreate sets the content, and
 * ContentView builds the scaffold, the network reachability view model and a live
 * LARGE_TOP_APP_BARS flag that picks which top bar TopBar draws. The flag is read on start, and a
 * listener keeps it current between resume and pause. Each section holds its own remembered text
 * state, seeded once from the stored value, and writes back only when the user presses the
 * keyboard's Done action. launch opens the screen with bottom-to-top slide animations.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.common.log.Log
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFMediumTopAppBar
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.manager.WFPlayrManager
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.utils.WFExperimentalFeature
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler

/**
 * Developer Settings Activity
 */
class WFDeveloperActivity : WFBaseActivity() {

    /**
     * A fixed value, unaffected by any state on this screen.
     */
    override fun getNavigationDirection(): Int =
        0

    /**
     * Returns the same text as the companion's TAG constant, but the two are separate literals, so
     * renaming one leaves the other unchanged.
     */
    override fun TAG() = "WFDeveloperActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base activity's setup runs before any Compose content exists.
        super.onCreate(savedInstanceState)
        setContent {
            // Lets descendant composables reach this activity through LocalActivity instead of
            // casting LocalContext.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView()
            }
        }
    }

    /**
     * Owns the screen-level state and hands it down. scrollState drives both the content Column
     * and the non-large top bar, and scaffoldState is shared between the view model factory and
     * the Scaffold.
     */
    @Composable
    fun ContentView() {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // The same instance is passed to the view model factory and to the reachability callback,
        // so their snackbars show in this screen's Scaffold.
        val scaffoldState = rememberScaffoldState()
        // One scroll state for the whole body; the scrollable top bar reads it to tell when the
        // content has moved away from the top.
        val scrollState = rememberScrollState()
        // The TopAppBarState is remembered, so collapse progress survives recomposition. The
        // behavior only reacts to scrolling when the Scaffold modifier connects it, which happens
        // only with large top app bars enabled.
        val topAppBarScrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

        // View Models

        val networkReachabilityViewModel: WFNetworkReachabilityViewModel =
            viewModel { NetworkReachabilityViewModelFactory(context, scaffoldState)(this) }
        // The view model outlives a recreated activity, so its callback is set in every composition.
        networkReachabilityViewModel.onNetworkReachabilityChanged = NetworkReachabilityStatusChanged(context, scaffoldState)

        // State

        var isLargeTopAppBarsEnabled by remember { mutableStateOf(WFExperimentalFeature.LARGE_TOP_APP_BARS.isEnabled(context)) }
        // Remembered so that the same listener instance is started on resume and stopped on
        // pause; a new object per recomposition could never be stopped. It only listens between
        // resume and pause, so the start callback re-reads the flag to catch changes made while
        // the screen was not listening.
        val experimentalFeaturesListener by remember {
            // The state holds one listener object for the composable's lifetime and is never
            // reassigned, so start and stop always get the same instance.
            mutableStateOf(object : WFExperimentalFeature.Listener() {
                // Called for every feature toggle; only LARGE_TOP_APP_BARS changes this screen.
                override fun onFeatureToggled(feature: WFExperimentalFeature, enabled: Boolean) {
                    if (feature == WFExperimentalFeature.LARGE_TOP_APP_BARS) {
                        // Writing the state recomposes every reader, which swaps both the Scaffold
                        // modifier and the top bar variant at once.
                        isLargeTopAppBarsEnabled = enabled
                    }
                }
            })
        }

        // View Configuration

        WFViewModelLifecycleHandler(
            viewModels = listOf(networkReachabilityViewModel),
            onStart = {
                isLargeTopAppBarsEnabled = WFExperimentalFeature.LARGE_TOP_APP_BARS.isEnabled(context)
            },
            onResume = {
                experimentalFeaturesListener.start(context)
            },
            onPause = {
                experimentalFeaturesListener.stop()
            },
        )

        // Everything reading WahooTheme.colors, including the system bars handler, must sit inside
        // this theme.
        WFComposeTheme {
            // The status bar stays transparent so content draws behind it, while the navigation
            // bar uses the same background as the Scaffold.
            WFFullScreenSystemBarsHandler(
                color = Color.Transparent,
                navigationBarColor = WahooTheme.colors.backgroundDefault
            )
            // Snackbars from the network reachability view model appear in this SnackbarHost
            // because both share scaffoldState. Reading isLargeTopAppBarsEnabled here means
            // toggling it recomposes this and swaps the modifier.
            Scaffold(
                modifier = Modifier
                    .applyNavigationBarPaddingIfHasSoftKeys()
                    .fillMaxSize()
                    .then(
                        if (isLargeTopAppBarsEnabled) {
                            // Used for large top app bar functionality.
                            Modifier.nestedScroll(topAppBarScrollBehavior.nestedScrollConnection)
                        } else {
                            // The plain Modifier adds nothing, so with large bars off no nested
                            // scroll connection exists and the scrollable bar tracks scrollState
                            // alone.
                            Modifier
                        }
                    ),
                scaffoldState = scaffoldState,
                topBar = {
                    TopBar(
                        scrollState = scrollState,
                        topAppBarScrollBehavior = topAppBarScrollBehavior,
                        isLargeTopAppBarsEnabled = isLargeTopAppBarsEnabled
                    )
                },
                snackbarHost = composableSingletonsWFDeveloperActivityKt1,
                backgroundColor = WahooTheme.colors.backgroundDefault,
            ) { paddingValues ->
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .verticalScroll(scrollState)
                ) {
                    // The sections render top to bottom in this order and share the single
                    // vertical scroll.
                    LogLevelContent()
                    PlayrTestingContent()
                    MfeTestingContent()
                }
            }
        }
    }

    /**
     * Both branches share the title "Developer" and a close icon with home-as-up enabled. The
     * medium bar collapses through topAppBarScrollBehavior, while the scrollable bar changes its
     * container colour from scrollState.
     */
    @Composable
    fun TopBar(
        modifier: Modifier = Modifier,
        scrollState: ScrollState,
        topAppBarScrollBehavior: TopAppBarScrollBehavior,
        isLargeTopAppBarsEnabled: Boolean
    ) {
        if (isLargeTopAppBarsEnabled) {
            // Collapses only if ContentView connected the same behavior to the Scaffold through
            // nestedScroll; otherwise it stays expanded.
            WFMediumTopAppBar(
                modifier = modifier, title = "Developer", homeAsUpEnabled = true,
                navigationIcon = { Icon(imageVector = Icons.Filled.Close, contentDescription = null) },
                scrollBehavior = topAppBarScrollBehavior
            )
        } else {
            // Uses backgroundDefault at rest and backgroundPaperElevation4 once the content is
            // scrolled, so the bar stands out from the content under it.
            WFScrollableTopAppBar(
                modifier = modifier, title = "Developer",
                colors = WFTopAppBarDefaults.topAppBarColors(
                    containerColor = WahooTheme.colors.backgroundDefault,
                    scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
                ),
                homeAsUpEnabled = true,
                navigationIcon = { Icon(imageVector = Icons.Filled.Close, contentDescription = null) },
                scrollState = scrollState
            )
        }
    }

    /**
     * Mirrors the global log level in local state. The value is read from Log once when first
     * composed, so a change made elsewhere while the screen is up shows only after the composable
     * is recreated.
     */
    @Composable
    fun LogLevelContent(modifier: Modifier = Modifier) {
        var menuExpanded by remember { mutableStateOf(false) }
        // The int state avoids boxing the level number on each change.
        var logLevel by remember { mutableIntStateOf(Log.getLogLevel()) }
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The empty trailing lambda leaves the header's trailing slot blank.
            WFHeader(text = "Logging", paddingValues = wfHeaderPadding(0.dp), trailing = {})
            WFCard {
                // The Box anchors the DropdownMenu to the text row, so the menu opens over the row
                // rather than elsewhere on screen.
                Box {
                    // clickable comes before padding in the chain, so the 16 dp padded area also
                    // opens the menu, and fillMaxWidth makes the whole card width tappable.
                    Text(
                        text = "Log level: $logLevel",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { menuExpanded = true }
                            .padding(16.dp)
                    )
                    // Dismissing by tapping outside only closes the menu; the level stays as it
                    // was.
                    DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                        // The range runs from VERBOSE (2) to ASSERT (7), giving six entries
                        // labelled "2" to "7". For example, tapping "5" sets WARN, and the row
                        // then reads "Log level: 5".
                        for (level in android.util.Log.VERBOSE..android.util.Log.ASSERT) {
                            // The global level is set before the local copy, so the label never
                            // shows a level that Log does not hold.
                            DropdownMenuItem(
                                text = { Text(level.toString()) },
                                onClick = {
                                    Log.setLogLevel(level)
                                    logLevel = level
                                    menuExpanded = false
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Edits the temporary plan and workout IDs held by the WFPlayrManager singleton. Typing
     * changes only local text; the manager is updated only when Done is pressed in that field.
     * Leaving a field any other way keeps the manager's old value, even though the field still
     * shows the edited text.
     */
    @Composable
    fun PlayrTestingContent(modifier: Modifier = Modifier) {

        // May be null when no software keyboard controller is available, hence the safe calls in
        // the Done handlers.
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current

        // A null ID shows as an empty field. Pressing Done on an empty field then stores the empty
        // string, not null.
        var testPlanId by remember { mutableStateOf(WFPlayrManager.get().tempPlanId ?: "") }
        // Seeded only once, like the plan ID, so changes to the manager made elsewhere are not
        // reflected while this stays composed.
        var testWorkoutId by remember { mutableStateOf(WFPlayrManager.get().tempWorkoutId ?: "") }

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFHeader(text = "Playr Testing", paddingValues = wfHeaderPadding(0.dp))
            WFCard {
                Column {
                    // Done saves the text, then hides the keyboard and clears focus, so the field
                    // visibly commits and the cursor goes away.
                    OutlinedTextField(
                        value = testPlanId,
                        onValueChange = { testPlanId = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("Plan ID") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFPlayrManager.get().tempPlanId = testPlanId
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                    // Same commit-on-Done pattern as the plan field, writing tempWorkoutId
                    // instead.
                    OutlinedTextField(
                        value = testWorkoutId,
                        onValueChange = { testWorkoutId = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("Workout ID") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFPlayrManager.get().tempWorkoutId = testWorkoutId
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                }
            }
        }
    }

    /**
     * Lets a developer override the URL used for each of five MFE types through WFMFEUtils, keyed
     * by context and MFEType. Each field starts from the stored override, or empty when none
     * exists, and saves its text only on the Done action. An empty field saved this way passes the
     * empty string to overrideMFEUrl.
     */
    @Composable
    fun MfeTestingContent(modifier: Modifier = Modifier) {

        // The context is captured for both reading and writing the overrides inside the Done
        // callbacks.
        val context = LocalContext.current

        val focusManager = LocalFocusManager.current
        // Nullable like in PlayrTestingContent, so hiding the keyboard is skipped when no
        // controller exists.
        val keyboardController = LocalSoftwareKeyboardController.current

        // Each of these five states is read once at first composition; later override changes made
        // outside this screen are not picked up.
        var mfeUrlLobby by remember { mutableStateOf(WFMFEUtils.getMFEUrlOverride(context, WFMFEUtils.MFEType.LOBBY) ?: "") }
        var mfeUrlHistory by remember { mutableStateOf(WFMFEUtils.getMFEUrlOverride(context, WFMFEUtils.MFEType.HISTORY) ?: "") }
        var mfeUrlKickrBikeFit by remember { mutableStateOf(WFMFEUtils.getMFEUrlOverride(context, WFMFEUtils.MFEType.KICKR_BIKE_FIT) ?: "") }
        var mfeUrlSetupGuides by remember { mutableStateOf(WFMFEUtils.getMFEUrlOverride(context, WFMFEUtils.MFEType.SETUP_GUIDES) ?: "") }
        var mfeUrlSetupNow by remember { mutableStateOf(WFMFEUtils.getMFEUrlOverride(context, WFMFEUtils.MFEType.SETUP_NOW) ?: "") }

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header uses zero padding like the other sections, so all three headers line up.
            WFHeader(text = "MFE Testing", paddingValues = wfHeaderPadding(0.dp))
            WFCard {
                Column {
                    // Done writes only the LOBBY override; the other four types keep their stored
                    // values.
                    OutlinedTextField(
                        value = mfeUrlLobby,
                        onValueChange = { mfeUrlLobby = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("Lobby") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.LOBBY, mfeUrlLobby)
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                    // Each remaining field repeats this shape with its own state variable and
                    // MFEType, so a new type needs a new state line above and a new field here.
                    OutlinedTextField(
                        value = mfeUrlHistory,
                        onValueChange = { mfeUrlHistory = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("History") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.HISTORY, mfeUrlHistory)
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                    // The label uses the product name as shown to users, while the key stays
                    // KICKR_BIKE_FIT.
                    OutlinedTextField(
                        value = mfeUrlKickrBikeFit,
                        onValueChange = { mfeUrlKickrBikeFit = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("KICKR Bike Fit") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.KICKR_BIKE_FIT, mfeUrlKickrBikeFit)
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                    // Saves only the SETUP_GUIDES override, leaving SETUP_NOW below unaffected.
                    OutlinedTextField(
                        value = mfeUrlSetupGuides,
                        onValueChange = { mfeUrlSetupGuides = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("Setup Guides") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.SETUP_GUIDES, mfeUrlSetupGuides)
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                    // The last field; after Done, focus is cleared, so no field stays selected at
                    // the bottom of the scroll.
                    OutlinedTextField(
                        value = mfeUrlSetupNow,
                        onValueChange = { mfeUrlSetupNow = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        label = { Text("Setup Now") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            WFMFEUtils.overrideMFEUrl(context, WFMFEUtils.MFEType.SETUP_NOW, mfeUrlSetupNow)
                            keyboardController?.hide()
                            focusManager.clearFocus()
                        })
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "WFDeveloperActivity"

        /**
         * Accepts any Activity as the starting point and passes the slide-in and slide-out
         * resources to the startActivity extension, so the screen rises from the bottom.
         */
        fun launch(activity: Activity) =
            activity.startActivity(
                Intent(activity, WFDeveloperActivity::class.java),
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out
            )
    }

}
