/*
 * Quick-start page where the user chooses how pace is shown, backed by the kickrRun object on the
 * activity view model. The current paceDisplayMetric is collected as state and handed to
 * WFPaceDisplaySelectionContent in quick-start mode. A Continue button held at the bottom moves on
 * to the QuickStartWebContent page. Back and the up arrow both call navigateUp with no condition,
 * and the close action calls onExit.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.ui.view.WFPaceDisplaySelectionContent
import com.ralrevio.fitness.viewmodel.WFQuickStartActivityViewModel

/**
 * Snackbar slot value wrapping WFSnackBarHost for a SnackbarHostState argument.
 */
private val snackbarHost = @Composable { it: SnackbarHostState -> WFSnackBarHost(hostState = it) }
/**
 * Close icon for the exit button: the close drawable at the theme icon size, tinted with the
 * primary text color, with the Close string as its description.
 */
private val closeIcon = @Composable { Image(painterResource(id = R.drawable.ic_close), stringResource(id = R.string.Close), Modifier.size(
            WahooTheme.dimens.iconSize), colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)) }

@Composable
fun WFQuickStartPagePaceDisplay(
    modifier: Modifier = Modifier,
    viewModel: WFQuickStartActivityViewModel,
    navController: NavHostController,
    onExit: () -> Unit
) {
    val scaffoldState = rememberScaffoldState()

    // The comparison with true further down turns a null paceDisplayMetric into false before it
    // reaches the selection content.
    val paceDisplayMetric by viewModel.kickrRun.paceDisplayMetric.collectAsState()

    // Back always pops this page, with no check on any running operation.
    BackHandler {
        navController.navigateUp()
    }

    // The caller's modifier is applied to the content column, while the scaffold gets a fresh
    // Modifier with soft-key padding and full size.
    Scaffold(
        modifier = Modifier
            .applyNavigationBarPaddingIfHasSoftKeys()
            .fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = { TopAppBar(controller = navController, onExit = onExit) },
        snackbarHost = { },
        backgroundColor = WahooTheme.colors.backgroundDefault,
        content = { paddingValues ->
            Column(
                modifier = modifier.padding(paddingValues = paddingValues),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                WFPaceDisplaySelectionContent(
                    kickrRun = viewModel.kickrRun,
                    paceDisplayMetric = paceDisplayMetric == true,
                    isQuickStart = true,
                )

                // The weighted spacer takes all spare height in the column, which pushes the
                // Continue button to the bottom.
                Spacer(modifier = Modifier.weight(1f))

                // RoundedCornerShape(50) means 50 percent corners, so the button is pill-shaped at
                // any height. Clicking it navigates to QuickStartWebContent with no arguments.
                WFButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .applyHorizontalPadding(
                    viewWidth = WahooTheme.deviceSettings.screenWidthDp,
                        )
                        .padding(
                            bottom = WahooTheme.dimens.verticalPadding
                        ),
                    shape = RoundedCornerShape(50),
                    text = stringResource(R.string.Continue),
                    onClick = {
                       navController.navigate(
                           WFNavHostDestination.QuickStartWebContent,
                           WFNavHostDestinationArgs.None,
                       )
                    },
                )
            }
        }
    )
}

/**
 * Top bar with an empty title, an up arrow that always navigates up and a close action that calls
 * onExit. Its scroll state is remembered here and is not attached to the page content.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    controller: NavHostController,
    onExit: () -> Unit
) {
    val scrollState = rememberScrollState()
    WFScrollableTopAppBar(
        modifier = modifier,
        title = "",
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = {
            controller.navigateUp()
        },
        scrollState = scrollState,
        actions = {
            CompositionLocalProvider(
                LocalRippleConfiguration provides
                        RippleConfiguration(color = WahooTheme.colors.primaryStatesSelected)
            ) {
                // The close button's ripple uses the theme's selected-state color.
                IconButton(
                    onClick = { onExit() },
                    content = closeIcon
                )
            }
        },
    )
}
