/*
 * Renders the bottom sheet that follows the processing of a universal link. The top-level function
 * sets size limits, composes WFKeepScreenOn and hosts one lazy-list item. Content collects the
 * view model's status and cross-fades to the screen that matches each processing state. Each state
 * screen gets the status title and description, and some also get the status data cast to the type
 * that state carries. Buttons either call into the view model (import, create route, retry,
 * firmware update, sensor selection) or call onDismissModal. The quick start continue button hands
 * onDismissModal an action built by QuickStartLaunchAction, while the other buttons shown here
 * pass empty callbacks.
 */
package com.ralrevio.fitness.ui.view

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ralrevio.compose.extensions.circleLayout
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBottomSheetListSelectionContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.WFKeepScreenOn
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFile
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFromMap
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import java.util.Date

// Lays out the universal link handler bottom sheet, keeps the screen on, and hosts its content
// inside a lazy list.
@Composable
fun WFUniversalLinkHandlerBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    onDismissModal: (onAnimationEnd: () -> Unit) -> Unit,
) {
    // WFKeepScreenOn is composed ahead of the sheet, so whatever it sets up lasts exactly as long
    // as this content stays in the composition.
    WFKeepScreenOn()
    // The height is capped at the screen height from the theme's device settings, so a tall state
    // such as a long sensor list cannot make the sheet taller than the screen.
    // navigationBarsPadding keeps the bottom buttons clear of the system navigation bar.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier
            .heightIn(max = WahooTheme.deviceSettings.screenHeightDp)
            .fillMaxWidth()
            .navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(),
    ) {
        // All content lives in a single lazy item. WFUniversalLinkHandlerBottomSheetItem returns a
        // function, and that function is invoked with this item scope as its argument. The view
        // model, both launchers and both callbacks pass through unchanged.
        item {
            WFUniversalLinkHandlerBottomSheetItem(
                viewModel = viewModel,
                quickStartLauncher = quickStartLauncher,
                quickStartElemntLauncher = quickStartElemntLauncher,
                onLaunchDeviceDetails = onLaunchDeviceDetails,
                onDismissModal = onDismissModal,
            )(this)
        }
    }
}

// Watches the model's status and picks the sheet content to display for each status.
@Composable
fun Content(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    onDismissModal: (finishUl: () -> Unit) -> Unit
) {
    // collectAsState with no initial value is the StateFlow overload, so the first frame already
    // shows the flow's current status. Every new value recomposes this function and becomes the
    // Crossfade target below.
    val state by model.status.collectAsState()

    // animateContentSize animates the sheet's height when one state screen is replaced by a taller
    // or shorter one. Crossfade only blends the opacity of the outgoing and incoming screens.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The target is the whole status object, so a fade runs whenever a status arrives that is
        // not equal to the previous one, even if only the title or description changed. The lambda
        // reads its own status parameter rather than the outer state, so the outgoing screen keeps
        // its old content while it fades.
        Crossfade(
            targetState = state,
            modifier = Modifier.fillMaxWidth(),
            label = "",
        ) { status ->
            when (status.state) {
                // Each branch casts status.data to the type its state carries, so a status whose
                // data has the wrong type throws ClassCastException during composition. Whatever
                // produces the status must pair each state with matching data. Any state not
                // listed falls through to ProgressContent with a spinner.
                WFUniversalLinkProcessState.IMPORT_FILE ->
                    ImportFileContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        file = status.data as WFUniversalLinkDataRouteImportFile,
                        onDismissModal = onDismissModal
                    )
                // The data carries a url for the preview image and a geoLocation for route
                // creation.
                WFUniversalLinkProcessState.IMPORT_ROUTE_FROM_MAP ->
                    ImportRouteFromMapContent(
                        viewModel = model,
                        title = status.title,
                        description = status.description,
                        data = status.data as WFUniversalLinkDataRouteImportFromMap,
                        onDismissModal = onDismissModal
                    )
                // A generic failure needs no data or model and offers only a close button.
                WFUniversalLinkProcessState.FAILED ->
                    FailedStatusContent(
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                // The model is passed because this screen's search-again button calls model.retry.
                WFUniversalLinkProcessState.FAILED_TO_FIND_SENSOR ->
                    FailedToFindSensorContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                // The model is passed for the retry button; the data is not read in this state.
                WFUniversalLinkProcessState.FAILED_TO_FETCH_FW ->
                    FailedToFetchFwContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                // The data must be the StdSensor whose firmware is current. It is used only to
                // pick the picture and as its accessible name.
                WFUniversalLinkProcessState.FW_UP_TO_DATE ->
                    FirmwareUpToDateContent(
                        title = status.title,
                        description = status.description,
                        device = status.data as StdSensor,
                        onDismissModal = onDismissModal
                    )
                // The same StdSensor drives the picture and is passed to onOpenFwu when the user
                // taps update.
                WFUniversalLinkProcessState.PERFORM_FWU ->
                    PerformFwuContent(
                        model = model,
                        title = status.title,
                        description = status.description,
                        device = status.data as StdSensor,
                        onDismissModal = onDismissModal
                    )
                // This is the only branch that receives the two activity launchers and the
                // device-details callback. They are handed on to build its close and continue
                // actions.
                WFUniversalLinkProcessState.QUICK_START ->
                    QuickStartContent(
                        viewModel = model,
                        quickStartLauncher = quickStartLauncher,
                        quickStartElemntLauncher = quickStartElemntLauncher,
                        title = status.title,
                        description = status.description,
                        data = status.data as WFUniversalLinkDataQuickStart,
                        onLaunchDeviceDetails = onLaunchDeviceDetails,
                        onDismissModal = onDismissModal
                    )
                // The cast to List<StdSensor> is unchecked because of type erasure. Only the List
                // type is checked here, so a wrong element type fails later, where an element is
                // used as a StdSensor. The list must also be non-empty, because
                // SensorSuggestionContent starts from its first element.
                WFUniversalLinkProcessState.SELECT_SENSOR ->
                    SensorSuggestionContent(
                        viewModel = model,
                        title = status.title,
                        description = status.description,
                        devices = status.data as List<StdSensor>,
                        onDismissModal = onDismissModal
                    )
                // Success needs no data; the screen only confirms and closes.
                WFUniversalLinkProcessState.SUCCESS ->
                    SuccessContent(
                        title = status.title,
                        description = status.description,
                        onDismissModal = onDismissModal
                    )
                else ->
                    ProgressContent(
                        title = status.title,
                        description = status.description
                    )
            }
        }
    }
}

// Draws one discovered device as a selectable list item.
@Composable
private fun DiscoveredDevice(
	modifier: Modifier = Modifier,
	sensor: StdSensor,
	isSelected: Boolean,
	onSelected: (StdSensor) -> Unit,
) = WFButton(
	style = WFButtonStyle.SHEET_LIST_ITEM,
	onClick = { onSelected(sensor) },
	modifier = modifier.testTag(sensor.name),
	shape = RoundedCornerShape(0.dp),
	contentPadding = PaddingValues(),
) {
	// Used twice below, once for the icon lookup and once for the title.
	val productType = sensor.productType
	// Calls getRemoteOnlySensors(true) and reduces the result to a flag that picks the icon
	// variant in ProductTypeResources.getIcon.
	val hasSensors = sensor.getRemoteOnlySensors(true).isNotEmpty()
	// The outer button and the radio item report the same sensor, so a tap anywhere on the row
	// selects it. The row holds no selection of its own; isSelected always comes from the caller.
	// The button's testTag is sensor.name, so UI tests find rows by name, and two sensors with the
	// same name share a tag.
	WFTitleRadioButtonItem(
		title = sensor.displayName,
		icon = ProductTypeResources.getIcon(productType, hasSensors),
		isSelected = isSelected,
		onSelected = { onSelected(sensor) }
	)
}

// Lays out the import-file sheet: an icon, the title and description, and the confirm
// and cancel buttons.
@Composable
private fun ImportFileContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    file: WFUniversalLinkDataRouteImportFile,
    onDismissModal: (() -> Unit) -> Unit
) {
    // The context is read during composition and captured by the Yes handler, because LocalContext
    // cannot be read inside a plain click lambda.
    val ctx = LocalContext.current
    // Kept in a local because it sets the column's vertical padding and again the gap above the
    // Yes button.
    val verticalPadding = WahooTheme.dimens.verticalPadding

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = verticalPadding,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The info colour fills the circle at 20% alpha and tints the icon at full strength. The
        // other screens reuse this circle layout with warning, error or success colours.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.infoMain.copy(alpha = 0.20f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            // The title doubles as the icon's content description, so accessibility services read
            // out the status title for it.
            Image(
                painter = painterResource(id = R.drawable.ic_sensor_gps),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(color = WahooTheme.colors.infoMain)
            )
        }
        WFText(
            text = title,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )
        // An empty description is not composed at all, so no stray top padding is left under the
        // title.
        if (description.isNotEmpty()) {
            WFText(
                text = description,
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                fontSize = WahooTheme.font.size.fontSizeSm,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )
        }

        // Yes asks the model to import the file carried by the link data. This click does not call
        // onDismissModal, so the sheet stays open and Content swaps the screen when the model
        // publishes a new status.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = verticalPadding),
            text = stringResource(R.string.Yes),
            shape = RoundedCornerShape(CornerSize(50)),
            onClick = {
                model.importFile(ctx, file.file)
            }
        )
        // remember keyed on onDismissModal rebuilds the lambda only when the callback changes, so
        // recompositions hand WFButton the same instance. The empty lambda passed to
        // onDismissModal asks for nothing extra after dismissal.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            text = stringResource(R.string.Cancel),
            shape = RoundedCornerShape(CornerSize(50)),
            onClick = remember(onDismissModal) { { onDismissModal {} } }
        )
    }
}

// Renders the import-route-from-map confirmation: an icon, a card with the route image,
// the title and description, and the Yes and Cancel buttons.
@Composable
private fun ImportRouteFromMapContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    data: WFUniversalLinkDataRouteImportFromMap,
    onDismissModal: (onDismissModal: () -> Unit) -> Unit,
) {
    // Captured during composition for the Yes handler, which passes it to createRoute.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // This is the same info-coloured circle and GPS icon as the import-file screen, so both
        // import paths look alike.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.infoMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_sensor_gps),
                contentDescription = title,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeMed),
                alignment = Alignment.Center,
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
            )
        }
        // The route preview sits in a flat card with zero elevation, directly under the icon.
        WFCard(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPadding
            ),
            elevation = 0.dp,
        ) {
            // Coil loads data.url asynchronously and crossfades the result in. The fixed 200 dp
            // height and Crop scaling keep the layout the same size before and after the image
            // arrives. No placeholder or error image is set, so the card area stays empty until a
            // load succeeds.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(data.url)
                    .crossfade(true)
                    .build(),
                modifier = Modifier
                    .height(200.dp)
                    .fillMaxWidth(),
                contentScale = ContentScale.Crop,
                contentDescription = title
            )
        }
        // The title and description use the same sizes, weights and spacing as the import-file
        // screen.
        com.ralrevio.compose.ui.WFText(
            text = title,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )
        // An empty description is skipped entirely, so the Yes button moves up under the title.
        if (description.isNotEmpty()) {
            com.ralrevio.compose.ui.WFText(
                text = description,
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }
        // Yes asks the model to create a route from the link's geoLocation. Like the import-file
        // Yes button, it does not dismiss the sheet itself.
        com.ralrevio.compose.ui.WFButton(
            text = stringResource(R.string.Yes),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding
                ),
            shape = RoundedCornerShape(50),
            onClick = {
                viewModel.createRoute(context, data.geoLocation)
            },
        )
        // This Cancel handler is a new lambda on each recomposition, unlike the remembered close
        // handlers on other screens. It still dismisses with an empty callback.
        com.ralrevio.compose.ui.WFButton(
            text = stringResource(R.string.Cancel),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(50),
            onClick = {
                onDismissModal {}
            },
        )
    }
}

// Firmware-up-to-date content: a device image, a title, an optional
// description and a close button.
@Composable
private fun FirmwareUpToDateContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    device: StdSensor,
    onDismissModal: ((() -> Unit) -> Unit)
) {
    // The four explicit paddings give the same horizontal and vertical insets that the other
    // screens set with the two-argument form.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            )
    ) {
        // WFProductTypeResources picks the drawable from the sensor and from whether it has
        // remote-only sensors. The picture is always drawn at a fixed 150 dp instead of the icon
        // circle the other screens use.
        Image(
            painter = painterResource(
                id = WFProductTypeResources.getIconOneApp(
                    device,
                    device.getRemoteOnlySensors(true).isNotEmpty()
                )
            ),
            contentDescription = device.displayName,
            modifier = Modifier
                .size(150.dp),
            colorFilter = if (WFProductTypeResources.getIconOneAppIsGeneric(device)) {
                // Only a generic fallback icon is tinted with the secondary text colour. A
                // product-specific image keeps its own colours, which is why the filter is null
                // otherwise.
                ColorFilter.tint(WahooTheme.colors.textSecondary)
            } else {
                null
            }
        )

        // The title sits one vertical padding below the device picture, in bold at the large size.
        WFText(
            text = title,
            modifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPadding),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )

        // The description is wrapped in WFAnimatedVisibility keyed on being non-empty, where most
        // other screens use a plain if.
        WFAnimatedVisibility(description.isNotEmpty()) {
            WFText(
                text = description,
                modifier = Modifier
                    .padding(top = WahooTheme.dimens.verticalPaddingMd),
                fontSize = WahooTheme.font.size.fontSizeSm,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )
        }

        // Close Button
        WFButton(
            text = stringResource(id = R.string.Close),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingLg),
            shape = RoundedCornerShape(CornerSize(50)),
            onClick = {
                onDismissModal {}
            }
        )
    }
}

// Failed-to-find-sensor view: a warning icon inside a tinted circle, a title and
// description, and two buttons (one to retry and one to close the sheet).
@Composable
private fun FailedToFindSensorContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit
) {
    // Captured for the search-again handler, which needs a context to call retry.
    val ctx = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Warning colours set this screen apart from the error-coloured failure screens; the
        // layout is otherwise the same circle and icon.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    WahooTheme.colors.warningMain.copy(alpha = 0.2f),
                    CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            // The warning outline icon is tinted with the warning colour, and the title serves as
            // its content description.
            Image(
                painter = painterResource(id = R.drawable.ic_warning_outline),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain)
            )
        }
        // The title sits one vertical padding below the icon circle.
        WFText(
            text = title,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )
        // The description is always composed here, even when empty, so its top padding always
        // stays.
        WFText(
            text = description,
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
            color = WahooTheme.colors.textSecondary,
            fontSize = WahooTheme.font.size.fontSizeSm,
            textAlign = TextAlign.Center,
        )
        // Search again calls model.retry with the captured context. The sheet stays open, and
        // Content replaces this screen when the model's status changes.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingLg),
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(id = R.string.FIRST_LAUNCH_Search_again),
            onClick = { model.retry(ctx) }
        )
        // The close handler is remembered per onDismissModal and dismisses with an empty callback,
        // the same as the other close buttons.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(id = R.string.Close),
            onClick = remember(onDismissModal) { { onDismissModal { } } }
        )
    }
}

/**
 * Shows one part of the bottom sheet's content
 * - Failed to fetch fw - [FailedToFetchFwContent]
 */

/**
 * Composable for the failed to fetch state
 * - Warning icon at the top shows that the state is an error
 * - Title and description to communicate to the user what happened
 * - We want to allow the user to retry so we offer "Re-try" button
 * - In case the user doesn't want to do anything else they can "Close" the bottom sheet
 */
@Composable
private fun FailedToFetchFwContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit
) {
    // Captured for the retry handler, because retry takes a context argument.
    val context = LocalContext.current

    // This layout matches FailedToFindSensorContent but uses the error palette instead of the
    // warning palette.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Display a warning icon to indicate that there is something wrong
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.errorMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            // Display the icon
            Image(
                painter = painterResource(
                    R.drawable.ic_warning_outline
                ),
                contentDescription = title,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(
                    WahooTheme.colors.errorMain
                )
            )
        }

        // Title
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
            fontSize = WahooTheme.font.size.fontSizeLg
        )

        // Description
        WFText(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPaddingMd
            ),
            text = description,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
        )

        // Retry
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPaddingLg
                ),
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Retry)
        ) {
            // Re-try if the user decides to
            model.retry(context = context)
        }

        // Close
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPaddingMd
                ),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Close),
        ) {
            // Close the bottom sheet if the user doesn't want to do anything
            onDismissModal { /* no-op */
            }
        }
    }
}

// Failed-status view: a warning icon, a title, a description and a close button.
@Composable
private fun FailedStatusContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit,
) {
    // Same icon, title and description structure as the other failure screens, with start, top,
    // end and bottom padding spelled out.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // An error-coloured circle at 20% alpha marks this as a failure, as on the fetch-failure
        // screen.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(color = WahooTheme.colors.errorMain.copy(alpha = 0.2f), shape = CircleShape)
                .circleLayout(),
            contentAlignment = Alignment.Center,
        ) {
            // The warning outline drawable is reused here and tinted with the error colour.
            Image(
                painter = painterResource(R.drawable.ic_warning_outline),
                contentDescription = title,
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(color = WahooTheme.colors.errorMain),
            )
        }
        // The title sits one vertical padding below the icon circle, in bold at the large size.
        WFText(
            modifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
            fontSize = WahooTheme.font.size.fontSizeLg,
        )
        // The description is composed even when empty, so its medium top padding always remains
        // above the button.
        WFText(
            modifier = Modifier
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            text = description,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
        )
        // Resolved during composition because stringResource is composable; the result is passed
        // to the button as plain text.
        val close = stringResource(R.string.Close)
        // The handler is remembered per onDismissModal, so the button receives a stable lambda
        // across recompositions.
        val onDismiss = remember(onDismissModal) {
            { onDismissModal {} }
        }
        // Close is the only action on a generic failure, and it uses the secondary style, so this
        // screen shows no primary button.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingLg),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = close,
            onClick = onDismiss,
        )
    }
}

// Bottom sheet content asking the user to update a device's firmware. It lays out the
// device icon, the title and description, and the update and cancel buttons.
@Composable
private fun PerformFwuContent(
    modifier: Modifier = Modifier,
    model: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    device: StdSensor,
    onDismissModal: (() -> Unit) -> Unit
) {
    // Explicit four-sided padding gives the same insets as the other screens.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This is the same check DiscoveredDevice calls hasSensors. Here it only chooses the icon
        // variant.
        val isFitnessEquipment = device.getRemoteOnlySensors(true).isNotEmpty()
        // The device picture is drawn at a fixed 150 dp, as on the firmware-up-to-date screen.
        Image(
            painter = painterResource(id = WFProductTypeResources.getIconOneApp(device, isFitnessEquipment)),
            contentDescription = device.displayName,
            modifier = Modifier.size(150.dp),
            colorFilter =
            if (WFProductTypeResources.getIconOneAppIsGeneric(device)) {
                // Only a generic icon is tinted; a product-specific image keeps its own colours.
                ColorFilter.tint(WahooTheme.colors.textSecondary)
            } else {
                null
            },
        )
        // The modifier and the text are passed positionally, so they rely on the first two
        // parameters of WFText staying in this order.
        WFText(
            Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
        )
        // Also positional. The description is always composed here, even when empty.
        WFText(
            Modifier
                .padding(
                    top = WahooTheme.dimens.verticalPaddingMd,
                ),
            description,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
            color = WahooTheme.colors.textSecondary,
        )
        // Update now passes the model itself, together with the device, to onOpenFwu. This click
        // does not dismiss the sheet.
        WFButton(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingLg,
                    ),
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Update_now),
            onClick = { model.onOpenFwu(model, device) }
        )
        // Cancel dismisses with an empty callback and does not call the model, so no firmware
        // action is recorded for this choice.
        WFButton(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingMd,
                    ),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(50),
            text = stringResource(R.string.Cancel),
            onClick = { onDismissModal { } }
        )
    }
}

// Lays out a circular progress indicator above a bold title and a secondary description.
@Composable
private fun ProgressContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
) {
    // This screen has no buttons, so the user cannot act here. It stays until the status changes
    // or the sheet is closed some other way.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                top = WahooTheme.dimens.verticalPadding,
                start = WahooTheme.dimens.horizontalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The info-tinted circle holds a spinner instead of an icon, so the waiting screen keeps
        // the same shape as the result screens.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.infoMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center,
        ) {
            // No progress value is given, so the indicator spins indefinitely. A 2 dp stroke with
            // round caps fits inside the medium icon size.
            CircularProgressIndicator(
                modifier = Modifier.size(WahooTheme.dimens.iconSizeMed),
                color = WahooTheme.colors.infoMain,
                strokeWidth = 2.dp,
                strokeCap = StrokeCap.Round
            )
        }

        // The title comes from the status and usually changes as processing moves on, which
        // triggers a crossfade.
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold,
        )

        // The extra 50 dp bottom padding adds to the column's own vertical padding, making this
        // screen taller than its text needs.
        WFText(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPaddingMd,
                bottom = 50.dp
            ),
            text = description,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            fontSize = WahooTheme.font.size.fontSizeSm,
        )
    }
}

/**
 * Quick start screen: a vertical info gradient fading from 18% alpha to transparent, a transparent
 * app bar with the close action, a product picture, the title and description, and a continue
 * button. Both close and continue go through onDismissModal. Continue hands it the action
 * QuickStartLaunchAction builds from the link data, both launchers and the context.
 */
@Composable
private fun QuickStartContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
    quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    title: String,
    description: String,
    data: WFUniversalLinkDataQuickStart,
    onLaunchDeviceDetails: (StdSensor) -> Unit,
    onDismissModal: (() -> Unit) -> Unit,
) {
    // Context

    val context = LocalContext.current

    // Container

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        WahooTheme.colors.infoMain.copy(alpha = 0.18f),
                        WahooTheme.colors.infoMain.copy(alpha = 0.0f)
                    )
                )
            )
    ) {

        // Top App Bar

        TopAppBar(
            title = {},
            actions = {
                CompositionLocalProvider(
                    LocalRippleConfiguration provides RippleConfiguration(
                        color = WahooTheme.colors.primaryStatesSelected
                    )
                ) {
                    // Ripple colour is overridden only for the close button, which sits on a
                    // transparent app bar over the gradient.
                    // Closing leads to device details when the link asks for them.
                    QuickStartIconButton(onDismissModal, data, onLaunchDeviceDetails)
                }
            },
            colors = WFTopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
            )
        )

        // Content

        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            // A treadmill product type gets a dedicated welcome image. All other types use the
            // generic product icon lookup, with false as the second argument.
            val id = when (data.sensor.productType) {
                ProductType.WAHOO_TREADMILL ->
                    com.ralrevio.fitness.R.drawable.image_welcome_to_kickr_run

                else -> WFProductTypeResources.getIconOneApp(
                    data.sensor.productType,
                    false
                )
            }

            // A resource id of 0 means the lookup found no drawable, and painterResource cannot
            // load id 0. In that case both the image and the spacer after it are skipped, and the
            // title moves to the top.
            if (id != 0) {
                // Inside the check, so painterResource only ever receives a non-zero id.
                val painter = painterResource(id)

                // Drawn at a fixed 290 dp with Fit scaling, so the whole picture stays visible.
                // The content description is the product name for the sensor's product type.
                Image(
                    painter = painter,
                    contentDescription = WFProductTypeResources.getProductName(
                        context,
                        data.sensor.productType
                    ),
                    modifier = Modifier
                        .size(290.dp),
                    contentScale = ContentScale.Fit,
                )

                // The extra-large gap is added only together with the image, so a missing picture
                // leaves no blank space.
                Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingXLg))
            }

            // The line height is fontSizeBase multiplied by the prose line-height factor, not the
            // large title size times it. For example, a 16 sp base with a factor of 1.5 gives a 24
            // sp line height for every title line.
            WFText(
                text = title,
                textAlign = TextAlign.Center,
                fontWeight = WahooTheme.font.weight.fontWeightsBold,
                fontSize = WahooTheme.font.size.fontSizeLg,
                lineHeight = WahooTheme.font.size.fontSizeBase * WahooTheme.font.lineHeight.lineHeightsProseMd
            )

            // Without braces, the if covers only this WFText call. An empty description leaves
            // nothing behind, not even its padding.
            if (description.isNotEmpty())
                // The line height here is fontSizeSm times the small prose factor, matching this
                // text's own font size.
                WFText(
                    modifier = Modifier
                        .padding(
                            start = WahooTheme.dimens.horizontalPaddingMd,
                            top = WahooTheme.dimens.verticalPaddingMd,
                            end = WahooTheme.dimens.horizontalPaddingMd,
                            bottom = 0.dp
                        ),
                    text = description,
                    color = WahooTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                    lineHeight = WahooTheme.font.size.fontSizeSm * WahooTheme.font.lineHeight.lineHeightsProseSm,
                )

            // The info style matches the gradient above. The label is data.continueText from the
            // link, not a string resource.
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingLg,
                    ),
                style = WFButtonStyle.INFO,
                shape = RoundedCornerShape(CornerSize(50)),
                text = data.continueText,
                // Quick start opens once the sheet is closed: ELEMNTs in their own activity.
                onClick = { onDismissModal(QuickStartLaunchAction(data, quickStartElemntLauncher, context, quickStartLauncher)) },
            )
        }
    }
}

/**
 * Lets the user pick one sensor from the candidates and continue with it, or cancel and close the
 * sheet.
 */
@Composable
private fun SensorSuggestionContent(
    modifier: Modifier = Modifier,
    viewModel: WFUniversalLinkHandlerViewModel,
    title: String,
    description: String,
    devices: List<StdSensor>,
    onDismissModal: (modalWillDismiss: () -> Unit) -> Unit
) {
    // Captured for the Continue handler, which passes it to selectSensorFromInput.
    val context = LocalContext.current

    // Starts with the first device selected, so the list must not be empty, because first() throws
    // NoSuchElementException on an empty list. The state is remembered without a key, so it
    // survives recomposition and is not reset by a new devices value while this content stays
    // composed.
    var selectedSensor by remember { mutableStateOf(devices.first()) }

    // This screen has no icon circle; the title heads the column directly.
    Column(
        modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title has no top padding because nothing sits above it.
        WFText(
            text = title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )

        // The description is always composed, with medium padding above and below it separating
        // the title from the list.
        WFText(
            text = description,
            modifier = Modifier.padding(
                vertical = WahooTheme.dimens.verticalPaddingMd,
            ),
            color = WahooTheme.colors.textSecondary,
            fontSize = WahooTheme.font.size.fontSizeSm,
            textAlign = TextAlign.Center
        )

        // Each row compares sensorId rather than object identity, so a re-created StdSensor for
        // the same device still shows as selected. A tap only updates the local selection; nothing
        // reaches the model until Continue.
        WFBottomSheetListSelectionContent(
            modifier = Modifier
                .animateContentSize()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            items = devices,
        ) { _, device ->
            DiscoveredDevice(
                sensor = device,
                isSelected = device.sensorId == selectedSensor.sensorId,
                onSelected = { selectedSensor = it }
            )
        }

        // Continue passes the current selection and true to selectSensorFromInput. If the user
        // never tapped a row, the first device is sent.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Continue),
            onClick = {
                viewModel.selectSensorFromInput(context, selectedSensor, true)
            }
        )

        // Cancel dismisses with an empty callback, and the model is not told which sensor was
        // highlighted.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            shape = RoundedCornerShape(CornerSize(50)),
            text = stringResource(R.string.Cancel),
            onClick = { onDismissModal {} }
        )
    }

}

// Success state of the universal link bottom sheet: checkmark icon, title, optional
// description and a close button.
@Composable
private fun SuccessContent(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    onDismissModal: (() -> Unit) -> Unit
) {
    // The same column insets as the other result screens.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = WahooTheme.dimens.horizontalPadding,
                vertical = WahooTheme.dimens.verticalPadding
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The success colour fills the circle at 20% alpha and tints the checkmark at full
        // strength.
        Box(
            modifier = Modifier
                .size(WahooTheme.dimens.iconSizeLg)
                .background(
                    color = WahooTheme.colors.successMain.copy(alpha = 0.2f),
                    shape = CircleShape
                )
                .circleLayout(),
            contentAlignment = Alignment.Center
        ) {
            // The checkmark uses the title as its content description.
            Image(
                painter = painterResource(id = R.drawable.ic_checkmark),
                contentDescription = title,
                modifier = Modifier
                    .size(WahooTheme.dimens.iconSizeMed),
                colorFilter = ColorFilter.tint(WahooTheme.colors.successMain)
            )
        }

        // The title sits one vertical padding below the circle.
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
            text = title,
            fontSize = WahooTheme.font.size.fontSizeLg,
            fontWeight = WahooTheme.font.weight.fontWeightsBold
        )


        // An empty description is skipped, so the close button moves up under the title.
        if (description.isNotEmpty()) {
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = description,
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm
            )
        }

        // Resolved during composition, because stringResource cannot be called from the click
        // handler.
        val text = stringResource(id = R.string.Close)
        // percent = 50 rounds each corner by half of the button's shorter side, which gives
        // pill-shaped ends. It is equivalent to the CornerSize(50) used by the other buttons.
        val shape = RoundedCornerShape(corner = CornerSize(percent = 50))
        // The explicit () -> Unit type pins down the remembered lambda's type. It is rebuilt only
        // when onDismissModal changes.
        val onClick: () -> Unit = remember(onDismissModal) {
            { onDismissModal {} }
        }
        // The top padding is verticalPadding, while the close buttons on the failure and
        // up-to-date screens use the larger verticalPaddingLg.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPadding),
            shape = shape,
            text = text,
            onClick = onClick
        )
    }
}

/**
 * Returns the State's current value. When called during composition, the read subscribes the
 * caller to recomposition on later changes.
 */
private fun contentStatus(status: State<WFUniversalLinkProcessStatus>) = status.value

/**
 * Writes the given sensor into the holder, and null clears it. Composables that read this state
 * are recomposed after the write.
 */
internal fun setSensorSuggestion(state: MutableState<StdSensor?>, sensor: StdSensor?) {
    state.value = sensor
}
