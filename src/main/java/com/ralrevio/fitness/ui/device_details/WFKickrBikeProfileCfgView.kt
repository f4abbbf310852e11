/*
 * Shows and edits one KICKR BIKE profile. The public entry resolves the sensor id through
 * StdSensorManager and passes the sensor to a private overload. That overload builds a view model
 * keyed by sensor name and config id, requests the sensor while on screen and collects the model's
 * flows into state. Its scrolling column stacks name, shifting and braking cards, then chainring
 * and cassette cards when their configs exist, then a fit card. Edits go straight to the view
 * model through small action objects, and three flags share one modal bottom sheet.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSegmentedControl
import com.ralrevio.compose.ui.WFTitleTextFieldItem
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager

/**
 * TAG names the sensor request and prefixes the view model key, which ties both to this screen.
 */
private const val TAG = "WFKickrBikeProfileCfgView"

/**
 * One KICKR BIKE profile: its name, shifting, braking, chainrings, cassette and fit. Looks the
 * sensor up by id; nothing is shown when no such sensor is known.
 */
@Composable
fun WFKickrBikeProfileCfgView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensorId: Int,
    configId: String,
    isCreatingNew: Boolean,
) {
    val sensor = StdSensorManager.get().getSensor(sensorId) ?: return
    WFKickrBikeProfileCfgView(modifier, navController, isActive, isTabBarVisible, sensor, configId, isCreatingNew)
}

@Composable
private fun WFKickrBikeProfileCfgView(
    modifier: Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
    sensor: StdSensor,
    configId: String,
    isCreatingNew: Boolean,
) {
    // The factory below captures the activity, while context and scope go to the fit card.
    val activity = LocalActivity.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // The column and the top bar share one scroll state, and the bar switches to its scrolled
    // container colour from it.
    val scrollState = rememberScrollState()

    // One view model per profile, so two profiles of the same bike never share edits.
    val viewModel = viewModel<WFKickrBikeProfileViewModel>(
        key = "$TAG-${sensor.name}-$configId",
        factory = viewModelFactory {
            // The factory runs only when no model exists under the key yet. Later recompositions
            // get the same instance, so the activity, sensor and configId from the first
            // composition stay in it.
            initializer { WFKickrBikeProfileViewModel(activity, sensor, configId) }
        }
    )
    WFViewModelLifecycleHandler(viewModels = listOf(viewModel))

    // Keyed on Unit, the effect runs once each time this enters composition and requests the
    // sensor under TAG. The block's last value, from SensorReleaseEffect, is the result Compose
    // disposes when the screen leaves.
    DisposableEffect(Unit) {
        sensor.request(TAG)
        SensorReleaseEffect(sensor, TAG)
    }

    // System bar colours are set only while this screen is active; an inactive instance leaves
    // them untouched.
    if (isActive) {
        WFFullScreenSystemBarsHandler(color = WahooTheme.colors.backgroundDefault)
    }

    // Each flow is collected into State once here and passed down. A child that reads .value
    // recomposes when that value changes, and ShiftingContent receives the State itself rather
    // than its value.
    val profileName = viewModel.profileName.collectAsState()
    val shiftingType = viewModel.shiftingType.collectAsState()
    val brakeLocation = viewModel.brakeLocation.collectAsState()
    val frontGearCfg = viewModel.frontGearCfg.collectAsState()
    val rearGearCfg = viewModel.rearGearCfg.collectAsState()
    val selectedCassetteOption = viewModel.selectedCassetteOption.collectAsState()
    val isBikeFitCompleted = viewModel.isBikeFitCompleted.collectAsState()

    // The three flags are remembered but not saved, so an open sheet does not survive recreation
    // of the activity.
    val isShowingRangeSelection = remember { mutableStateOf(false) }
    val isShowingChainringInfo = remember { mutableStateOf(false) }
    val isShowingBrakingInfo = remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            WFScrollableTopAppBar(
                title = profileName.value,
                colors = WFTopAppBarDefaults.topAppBarColors(
                    containerColor = WahooTheme.colors.backgroundDefault,
                    scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
                ),
                // A profile registered for this screen is removed again when its creation is
                // cancelled; an existing profile is only left.
                navigationIcon = {
                    if (isCreatingNew) {
                        TextButton(
                            onClick = DeleteProfileAndNavigateUpAction(viewModel, navController),
                            content = ComposableSingletonsWFKickrBikeProfileCfgViewKt.`lambda-2`
                        )
                    } else {
                        // For an existing profile the default back button is drawn and
                        // onNavigationIconClicked navigates up. While creating, that handler is
                        // null, so only the text button acts.
                        DefaultBackButton(it)
                    }
                },
                homeAsUpEnabled = !isCreatingNew,
                onNavigationIconClicked = if (isCreatingNew) null else ({ navController.navigateUp() }),
                scrollState = scrollState,
            )
        },
        snackbarHost = ComposableSingletonsWFKickrBikeProfileCfgViewKt.`lambda-1`,
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(scrollState)
                .padding(horizontal = WahooTheme.dimens.horizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Name, shifting and braking are always drawn, while the gear sections depend on their
            // configs.
            NameContent(viewModel, profileName.value)
            ShiftingContent(viewModel, navController, shiftingType)
            BrakingContent(viewModel, brakeLocation.value, isShowingBrakingInfo)

            // While frontGearCfg is null, neither the chainring header nor its card is drawn.
            frontGearCfg.value?.let { gearCfg ->
                WFHeader(
                    text = stringResource(R.string.bike_settings_Chainring_card_title),
                    paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
                    trailing = { ChainringInfoButton(isShowingChainringInfo) }
                )
                WFCard(modifier = Modifier.fillMaxWidth()) {
                    ChainringsSegmentedContent(gearCfg, shiftingType, viewModel)
                }
            }

            // Likewise, the cassette section needs a non-null rear config. It receives the
            // range-selection flag, the one flag the sheet body below is not handed directly.
            rearGearCfg.value?.let { gearCfg ->
                WFHeader(
                    text = stringResource(R.string.bike_settings_Cassette_Range),
                    paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
                )
                WFCard(modifier = Modifier.fillMaxWidth()) {
                    CassetteContentColumn(gearCfg, viewModel, selectedCassetteOption, isShowingRangeSelection)
                }
            }

            WFHeader(
                text = stringResource(R.string.bike_settings_Fit_card_title),
                paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
            )
            WFCard(modifier = Modifier.fillMaxWidth()) {
                // FitContentLambda returns a composable function, and the trailing () calls it in
                // place inside the card.
                FitContentLambda(isBikeFitCompleted, context, navController, viewModel, scope, scaffoldState)()
            }

            // The bottom spacer adds the navigation bar height only when no tab bar is shown. For
            // example, 16dp of padding plus a 48dp bar gives 64dp, while with the tab bar the
            // spacer is the padding alone.
            Spacer(
                Modifier.size(
                    WahooTheme.dimens.verticalPadding +
                        if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp
                )
            )
        }
    }

    // One sheet serves the braking note, the chainring note and the cassette list; its body picks
    // by the flags, and closing it clears them all.
    if (isShowingRangeSelection.value || isShowingChainringInfo.value || isShowingBrakingInfo.value) {
        // The sheet state is created inside the if, so it starts fresh each time a flag opens the
        // sheet.
        val sheetState = rememberWFModalBottomSheetDialogState()
        // Clearing all three flags drops this whole block from composition, which closes the sheet
        // whichever flag opened it.
        val onDismissRequest = {
            isShowingRangeSelection.value = false
            isShowingChainringInfo.value = false
            isShowingBrakingInfo.value = false
        }
        WFModalBottomSheetDialog(
            onDismissRequest = onDismissRequest,
            sheetState = sheetState,
        ) {
            // Only the braking and chainring flags are passed in; when neither is set, the
            // range-selection flag is the one that opened the sheet.
            val content = BottomSheetItemContent(
                isShowingBrakingInfo.value,
                isShowingChainringInfo.value,
                viewModel,
                sheetState,
                onDismissRequest
            )
            // A LazyColumn with one item gives the sheet body a scrolling container.
            LazyColumn {
                item { with(content) { Content() } }
            }
        }
    }
}

/**
 * The field shows the profileName passed in from the model's State, and each keystroke goes to the
 * model through CfgNameChanged, so the text follows the model rather than local state.
 */
@Composable
private fun NameContent(viewModel: WFKickrBikeProfileViewModel, profileName: String) {
    // The keyboard controller can be null when no software keyboard is available; it is passed on
    // as is.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    WFCard(modifier = Modifier.fillMaxWidth().padding(top = WahooTheme.dimens.verticalPadding)) {
        WFTitleTextFieldItem(
            title = stringResource(R.string.Name),
            text = profileName,
            label = stringResource(R.string.bike_settings_Name_default),
            keyboardType = KeyboardType.Text,
            onValueChange = { CfgNameChanged(viewModel, it) },
            onDone = { CfgNameKeyboardAction(keyboardController, focusManager) }
        )
    }
}

@Composable
private fun ShiftingContent(
    viewModel: WFKickrBikeProfileViewModel,
    navController: NavHostController,
    shiftingType: androidx.compose.runtime.State<Int>,
) {
    WFHeader(
        text = stringResource(R.string.bike_settings_Shifting_card_title),
        paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
        trailing = { ShiftingContentLambda(navController)() }
    )
    WFCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            // Each row writes its shifting code; the check mark follows the code the model reports.
            ShiftingRow(ShiftingTypeResetLambda(viewModel)) { ShimanoMechanicalItemLambda(shiftingType)() }
            WFDivider()
            ShiftingRow(SelectShimanoSynchroAction(viewModel)) { ShimanoSynchroOption(shiftingType)() }
            WFDivider()
            ShiftingRow(SelectSramEtapAction(viewModel)) { SramEtapOption(shiftingType)() }
            WFDivider()
            ShiftingRow(SelectSramMechanicalAction(viewModel)) { SramMechanicalOption(shiftingType)() }
            WFDivider()
            ShiftingRow(SelectShiftingType4Action(viewModel)) { CampagnoloItemLambda(shiftingType)() }
        }
    }
}

/**
 * A flat button with square corners and no content padding makes the whole row the tap target, so
 * rows sit flush between the dividers.
 */
@Composable
private fun ShiftingRow(onClick: () -> Unit, content: @Composable () -> Unit) {
    WFButton(
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(),
        onClick = onClick,
        content = content,
    )
}

@Composable
private fun BrakingContent(
    viewModel: WFKickrBikeProfileViewModel,
    brakeLocation: Int,
    isShowingBrakingInfo: MutableState<Boolean>,
) {
    // The header's info button is given isShowingBrakingInfo, the flag that opens the shared sheet
    // on the braking note.
    WFHeader(
        text = stringResource(R.string.bike_config_shifting_braking_alert_title),
        paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPaddingXLg),
        trailing = {
            BrakingContentIconButton(
                isShowingBrakingInfo,
                ComposableSingletonsWFKickrBikeProfileCfgViewKt.`lambda-4`
            ).Content()
        }
    )
    // A tap goes to BrakeLocationSetter, and the highlighted segment changes only once the model
    // reports the new brakeLocation.
    WFCard(modifier = Modifier.fillMaxWidth()) {
        // Location 0 is the left lever and 1 the right; an unset location (0xFF) selects neither.
        WFSegmentedControl(
            modifier = Modifier
                .fillMaxWidth()
                .padding(WahooTheme.dimens.horizontalPadding),
            items = listOf(stringResource(R.string.Left), stringResource(R.string.Right)),
            selectedIndex = if (brakeLocation == 0 || brakeLocation == 1) brakeLocation else -1,
            onItemSelected = BrakeLocationSetter(viewModel),
        )
    }
}
