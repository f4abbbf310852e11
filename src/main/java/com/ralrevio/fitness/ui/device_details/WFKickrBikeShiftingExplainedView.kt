/*
 * Builds a scrollable Compose screen that explains paddle shifting for five drivetrain families.
 * Each family is a header over a card of image-and-text rows. The screen composable owns three
 * pieces of state: the scaffold state, one scroll state shared by the top app bar and the content
 * column, and a network reachability ViewModel whose changes show up as snackbars in this
 * scaffold. Sections stack in a fixed order. The card for each section is built from
 * ImageListItem, which puts an optional image on either side and aligns its text from which images
 * are present.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel

private const val TAG = "WFKickrBikeShiftingExplainedView"

/**
 * Entry point for the screen. isActive decides whether the system-bar handler is composed, and
 * isTabBarVisible decides how much bottom padding the last section gets.
 */
@Composable
fun WFKickrBikeShiftingExplainedView(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    isActive: Boolean,
    isTabBarVisible: Boolean,
) {
    // The context is captured once per composition and used by both the snackbar callback and the
    // ViewModel initializer.
    val context = LocalContext.current
    // The scaffold state is remembered so the same snackbar host state is given to Scaffold and to
    // the reachability callback across recompositions.
    val scaffoldState = rememberScaffoldState()
    // Despite its name, this single ScrollState belongs to the content column's verticalScroll. It
    // is also handed to the top app bar, so the bar follows how far the content has scrolled.
    val topAppBarScrollState: ScrollState = rememberScrollState()

    //|---ViewModels---|
    // Each reachability change is shown through this screen's own snackbar host, which is why the
    // scaffold state is created before the ViewModel. The ViewModel outlives a recreated activity,
    // so the callback is set on it in every composition.
    val onNetworkReachabilityChanged: (Boolean) -> Unit = {
        WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, it)
    }
    // The initializer runs only when no WFNetworkReachabilityViewModel exists yet in the current
    // ViewModelStoreOwner. Later compositions get the existing instance back and never see this
    // lambda.
    val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel>(
        initializer = {
            WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
        },
    )
    networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged

    //|---ViewModel Lifecycle Handlers---|
    WFViewModelLifecycleHandler(
        viewModels = listOf(
            networkReachabilityViewModel,
        ),
    )

    // The system-bar handler is in the composition only while isActive is true; when isActive
    // turns false, the call leaves the composition.
    if (isActive) {
        // The navigation bar color is set to the same backgroundDefault the Scaffold uses, so the
        // bar matches the screen behind it.
        WFFullScreenSystemBarsHandler(Color.Transparent, navigationBarColor = WahooTheme.colors.backgroundDefault)
    }
    // Navigation-bar padding is applied to the modifier before fillMaxSize. The content lambda's
    // padding, which accounts for the top bar, is applied to the content column below.
    Scaffold(
        modifier = modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                state = topAppBarScrollState,
                controller = navController,
            )
        },
        snackbarHost = { WFSnackBarHost(hostState = it) },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { padding ->
        val contentColumnModifier = Modifier
            .fillMaxWidth()
            .padding(padding)
            .verticalScroll(topAppBarScrollState)

        // spacedBy puts XLg gaps only between sections, not above the first or below the last.
        // That is why the first and last sections add their own top and bottom padding.
        Column(
            modifier = contentColumnModifier,
            verticalArrangement = Arrangement.spacedBy(WahooTheme.dimens.verticalPaddingXLg),
            horizontalAlignment = Alignment.Start,
        ) {
            // This is the first section, so it adds verticalPadding on top. Without it the header
            // would sit directly under the Scaffold's top padding.
            ShimanoDI2OrMechanicalContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(top = WahooTheme.dimens.verticalPadding),
            )

            // The middle sections get only horizontal padding from the screen width; the vertical
            // gaps between them come from the parent column's spacedBy.
            ShimanoDI2SynchroContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
            )

            SRamMechanicalContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
            )

            SRamETapContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
            )

            // Bottom padding is verticalPadding plus the navigation bar height when the tab bar is
            // hidden, or just verticalPadding when it is visible. For example, a 48.dp navigation
            // bar and 16.dp verticalPadding give 64.dp without the tab bar and 16.dp with it.
            CampagnoloContent(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(bottom = (if (isTabBarVisible) 0.dp else WahooTheme.deviceSettings.navigationBarsHeightDp) + WahooTheme.dimens.verticalPadding),
            )
        }
    }
}

//|---Private Composable Functions---|
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    state: ScrollState,
    controller: NavHostController,
) {
    // The up arrow calls navigateUp and ignores the Boolean it returns. The scroll state comes
    // from the caller and is the content column's state, not one owned by the bar.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(R.string.bike_config_shifting_types_title_v2),
        colors = WFTopAppBarDefaults.topAppBarColors(
            WahooTheme.colors.backgroundDefault,
            WahooTheme.colors.backgroundPaperElevation4,
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = { controller.navigateUp() },
        scrollState = state,
    )
}

//|---ShimanoDI2OrMechanical Composable Functions---|
@Composable
private fun ShimanoDI2OrMechanicalContent(modifier: Modifier = Modifier) {
    // Each of the five Content functions has this same shape: a top-aligned column with a header
    // above a WFCard. Only the header text and the card inside differ.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header resource is formatted with the mechanical type string as its argument. Unlike
        // the other four headers, this one is built from two resources.
        WFHeader(
            text = stringResource(R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX,
                stringResource(R.string.bike_config_shifting_option_shimano_mechanical_type)),
            paddingValues = wfHeaderPadding(0.dp),
        )
        WFCard {
            ShimanoDI2OrMechanicalCard()
        }
    }
}

//|---ShimanoDI2Synchro Composable Functions---|
@Composable
private fun ShimanoDI2SynchroContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header comes from a single resource with no format arguments.
        WFHeader(
            text = stringResource(R.string.bike_config_shifting_option_shimano_synchro_v2),
            paddingValues = wfHeaderPadding(0.dp),
        )
        WFCard {
            ShimanoDI2SynchroCard()
        }
    }
}

//|---SRam Mechanical Composable Functions---|
@Composable
private fun SRamMechanicalContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        WFHeader(
            text = stringResource(R.string.bike_config_shifting_option_sram_mechanical_v2),
            paddingValues = wfHeaderPadding(0.dp),
        )
        WFCard {
            SRamMechanicalCard()
        }
    }
}

//|---SRam eTap Composable Functions---|
@Composable
private fun SRamETapContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        WFHeader(
            text = stringResource(R.string.bike_config_shifting_option_sram_etap),
            paddingValues = wfHeaderPadding(0.dp),
        )
        WFCard {
            // This is the two-row card, one row per side, unlike the four-row card used by the
            // first three sections.
            SRamETapCard()
        }
    }
}

//|---Campagnolo Composable Functions---|
@Composable
private fun CampagnoloContent(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        WFHeader(
            text = stringResource(R.string.bike_config_shifting_option_campagnolo),
            paddingValues = wfHeaderPadding(0.dp),
        )
        WFCard {
            // This card ends with a text note after its image rows.
            CampagnoloCard()
        }
    }
}

//|---Cards---|
// Left 1 and 2, then right 1 and 2: left-paddle items pass leftImage and right-paddle items pass
// rightImage. Dividers go only between items.
@Composable
private fun ShimanoDI2OrMechanicalCard() {
    // The Column uses the default top arrangement, so the rows stack in the order written, with a
    // divider between each pair.
    Column {
        // Only leftImage is passed, so ImageListItem falls to its else branch and aligns this
        // row's text to the end, on the side away from the image.
        ImageListItem(
            leftImage = R.drawable.shifting_left_1_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_description)
        )
        WFDivider()
        ImageListItem(
            leftImage = R.drawable.shifting_left_2_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_2_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_2_description)
        )
        WFDivider()
        // Only rightImage is passed, so the text is aligned to the start, again on the side away
        // from the image.
        ImageListItem(
            rightImage = R.drawable.shifting_right_1_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_description)
        )
        WFDivider()
        ImageListItem(
            rightImage = R.drawable.shifting_right_2_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_2_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_2_description)
        )
    }
}

// Synchro and SRAM mechanical shift through the same two paddles a side as Shimano DI2.
@Composable
private fun ShimanoDI2SynchroCard() = ShimanoDI2OrMechanicalCard()

@Composable
private fun SRamMechanicalCard() = ShimanoDI2OrMechanicalCard()

// eTap has one paddle a side: either left paddle, then either right paddle.
@Composable
private fun SRamETapCard() {
    Column {
        // The title says either left paddle, but the description reuses the left paddle 1 text,
        // the same one the four-row card uses.
        ImageListItem(
            leftImage = R.drawable.shifting_left_12_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_either_left_paddle_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_description),
        )
        WFDivider()
        // In the same way, the right row pairs the either-right-paddle title with the right paddle
        // 1 description.
        ImageListItem(
            rightImage = R.drawable.shifting_right_12_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_either_right_paddle_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_description),
        )
    }
}

// Either paddle and the thumb button on each side, then the note whose argument is resolved first.
@Composable
private fun CampagnoloCard() {
    // The modifier and arrangements given here are the same as Column's defaults, so this lays out
    // like the plain Column used by the other cards.
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ImageListItem(
            leftImage = R.drawable.shifting_left_12_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_either_left_paddle_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_description),
        )
        WFDivider()
        // The left thumb row reuses the left paddle 2 description but has its own title and image.
        ImageListItem(
            leftImage = R.drawable.shifting_left_campy_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_campagnolo_left_thumb_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_2_description),
        )
        WFDivider()
        ImageListItem(
            rightImage = R.drawable.shifting_right_12_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_either_right_paddle_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_description),
        )
        WFDivider()
        ImageListItem(
            rightImage = R.drawable.shifting_right_campy_blue,
            topText = stringResource(id = R.string.bike_config_shifting_type_campagnolo_right_thumb_title),
            bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_2_description),
        )
        // The divider comes before the note so the note is set apart the same way the rows are
        // from each other.
        WFDivider()
        // This padding matches the padding on ImageListItem's text column on all four sides, so
        // the note's text is inset like the row text above it.
        WFText(
            text = stringResource(id = R.string.bike_config_shifting_type_campagnolo_descriptionX_android, stringResource(id = R.string.Zwift)),
            modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = WahooTheme.dimens.verticalPadding, end = WahooTheme.dimens.horizontalPadding, bottom = WahooTheme.dimens.verticalPadding),
        )
    }
}

//|---Reusable Functions---|
@Composable
internal fun ImageListItem(
    modifier: Modifier = Modifier,
    leftImage: Int? = null,
    rightImage: Int? = null,
    topText: String,
    middleText: String? = null,
    bottomText: String,
) {
    // Text alignment is picked from which images are present. With both images the text is
    // centered; with only rightImage it goes to the start; with only leftImage, or with none, it
    // goes to the end. For example, leftImage set and rightImage null skips the first two branches
    // and gives TextAlign.End.
    val textAlignment = when {
        leftImage != null && rightImage != null -> TextAlign.Center
        rightImage != null -> TextAlign.Start
        else -> TextAlign.End
    }

    // Children are laid out as optional left image, weighted text column, then optional right
    // image, all centered vertically in the row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leftImage != null) {
            // Each image is a fixed 60 by 98 dp box. ContentScale.Crop fills the box and clips
            // whatever does not fit. The row's title doubles as the image's content description.
            Image(
                painter = painterResource(id = leftImage),
                contentDescription = topText,
                modifier = Modifier.size(60.dp, 98.dp),
                contentScale = ContentScale.Crop,
            )
        }

        // weight(1f) gives the text column all the row width the images leave. The padding is
        // applied inside that weighted width.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // All three texts fill the column's width, so textAlignment alone decides which edge
            // they sit against.
            WFText(
                modifier = Modifier.fillMaxWidth(),
                text = topText,
                fontWeight = WahooTheme.font.weight.fontWeightsBold,
                textAlign = textAlignment,
            )
            // The two spacers have equal weight, so any spare height in the column is split evenly
            // above and below the middle text.
            Spacer(modifier = Modifier.weight(1f))
            // A null middleText is drawn as an empty string rather than left out, so the column
            // always holds the same three texts. Every call in this file leaves middleText null.
            WFText(
                modifier = Modifier.fillMaxWidth(),
                text = middleText ?: "",
                fontSize = WahooTheme.font.size.fontSizeSm,
                color = WahooTheme.colors.textSecondary,
                textAlign = textAlignment,
            )
            Spacer(modifier = Modifier.weight(1f))
            // The bottom text uses the same small size and secondary color as the middle text;
            // only the top text is bold.
            WFText(
                modifier = Modifier.fillMaxWidth(),
                text = bottomText,
                fontSize = WahooTheme.font.size.fontSizeSm,
                color = WahooTheme.colors.textSecondary,
                textAlign = textAlignment,
            )
        }

        // The right image comes after the weighted column, so it sits at the row's trailing edge.
        if (rightImage != null) {
            Image(
                painter = painterResource(id = rightImage),
                contentDescription = topText,
                modifier = Modifier.size(60.dp, 98.dp),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
