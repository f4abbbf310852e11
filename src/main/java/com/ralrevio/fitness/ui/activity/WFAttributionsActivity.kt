/*
 * Shows a full-screen list of attributions: it reads a bundled text asset, finds the URLs in it,
 * and displays the whole text with each URL annotated as a link. onCreate hosts ContentView, which
 * builds a scaffold with a top bar, a snackbar host for network reachability messages, and the
 * Attributions body. Attributions keeps the text and link list in Compose state and starts
 * buildAttributions, which reads the asset on the IO dispatcher and then hands both back through a
 * callback. One ScrollState is shared by the top bar and the text, so the bar reacts as the text
 * scrolls.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.applyNavigationBarPaddingIfHasSoftKeys
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.extensions.toSp
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFLoadingIndicator
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTextLinkAnnotation
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.DefaultBackButton
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.utils.WFNetworkReachabilityStatusHandler
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WFAttributionsActivity : WFBaseActivity() {

    companion object {
        private const val TAG = "WFAttributionsActivity"

        /**
         * Opens this screen from any activity and passes the bottom-to-top slide animations to the
         * startActivity extension.
         */
        fun launch(activity: Activity) {
            activity.startActivity(
                Intent(activity, WFAttributionsActivity::class.java),
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out
            )
        }
    }

    override fun TAG() = "WFAttributionsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Provides this activity through LocalActivity so composables below it can reach the
            // hosting activity.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView()
            }
        }
    }

    override fun getNavigationDirection(): Int = 0

    @Composable
    fun ContentView() {
        val context = LocalContext.current
        val scaffoldState = rememberScaffoldState()
        // Created here, not inside Attributions, so that TopBar and the scrolling text observe the
        // same scroll position.
        val scrollState = rememberScrollState()

        // The factory lambda runs only when the ViewModel is first created, and the ViewModel
        // outlives a recreated activity, so the callback is set in every composition.
        // Reachability changes are reported through the scaffold's snackbar host.
        val onNetworkReachabilityChanged: (Boolean) -> Unit = {
            WFNetworkReachabilityStatusHandler.onChanged(context, scaffoldState.snackbarHostState, it)
        }
        val networkReachabilityViewModel = viewModel<WFNetworkReachabilityViewModel> {
            WFNetworkReachabilityViewModel(context, onNetworkReachabilityChanged = onNetworkReachabilityChanged)
        }
        networkReachabilityViewModel.onNetworkReachabilityChanged = onNetworkReachabilityChanged
        WFViewModelLifecycleHandler(viewModels = listOf(networkReachabilityViewModel))

        WFComposeTheme {
            WFFullScreenSystemBarsHandler(
                color = Color.Transparent,
                navigationBarColor = WahooTheme.colors.backgroundDefault
            )

            // The scaffold's content padding goes to Attributions, which keeps the text below the
            // top bar.
            Scaffold(
                modifier = Modifier
                    .applyNavigationBarPaddingIfHasSoftKeys()
                    .fillMaxSize(),
                scaffoldState = scaffoldState,
                topBar = { TopBar(scrollState = scrollState) },
                snackbarHost = { WFSnackBarHost(hostState = it) },
                backgroundColor = WahooTheme.colors.backgroundDefault
            ) { padding ->
                Attributions(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    scrollState = scrollState
                )
            }
        }
    }

    @Composable
    fun TopBar(
        modifier: Modifier = Modifier,
        scrollState: ScrollState
    ) {
        WFScrollableTopAppBar(
            modifier = modifier,
            title = stringResource(id = R.string.Attributions),
            colors = WFTopAppBarDefaults.topAppBarColors(
                WahooTheme.colors.backgroundDefault,
                WahooTheme.colors.backgroundPaperElevation4
            ),
            centerAlignTitle = true,
            navigationIcon = { DefaultBackButton() },
            scrollState = scrollState
        )
    }

    @Composable
    fun Attributions(
        modifier: Modifier = Modifier,
        scrollState: ScrollState
    ) {
        val scope = rememberCoroutineScope()
        val density = LocalDensity.current

        // Theme values are read here during composition because buildAttributions is a plain
        // suspend function and cannot read them itself.
        val infoMain = WahooTheme.colors.infoMain
        val fontFamily = WahooTheme.font.defaultFontFamily
        val bodyFontSize = WahooTheme.font.size.fontSizeBase
        val fontWeight = WahooTheme.font.weight.fontWeightsMedium

        // The empty string also serves as the "not loaded yet" flag. The loading indicator is
        // shown for as long as it stays empty, so an empty asset keeps the indicator on screen.
        var attributions by remember { mutableStateOf("") }
        var attributionLinks by remember { mutableStateOf<List<WFTextLinkAnnotation>>(emptyList()) }

        // Keyed on the text itself, the effect runs once for the initial "" and once more after
        // the load changes the key. The second run rebuilds the same string, so the key stays the
        // same and no third run follows. The job goes into the remembered scope rather than the
        // effect's own scope, so a key change does not cancel it.
        LaunchedEffect(attributions) {
            scope.launch() {
                buildAttributions(
                    density, infoMain, fontFamily, fontWeight, bodyFontSize
                ) { attr, links ->
                    attributions = attr
                    attributionLinks = links
                }
            }
        }

        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center
        ) {
            // While loading, this renders an empty string. The bottom padding adds the navigation
            // bar height so the last lines can scroll clear of it.
            WFText(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = WahooTheme.deviceSettings.navigationBarsHeightDp + WahooTheme.dimens.verticalPadding
                    ),
                text = attributions,
                linkAnnotations = attributionLinks
            )

            // Fades out once the text is set, because any non-empty text makes
            // attributions.isEmpty() false.
            WFAnimatedVisibility(
                visible = attributions.isEmpty(),
                enter = fadeIn(),
                exit = fadeOut(),
                content = {
                    WFLoadingIndicator(
                        modifier = Modifier.size(56.dp)
                    )
                }
            )
        }
    }

    /**
     * Does the file and regex work inside withContext(Dispatchers.IO). onCompleted runs only after
     * that block returns, so the callback's state writes happen back in the calling coroutine's
     * context. If opening or reading the asset throws, the exception leaves withContext and
     * onCompleted is never called.
     */
    private suspend fun buildAttributions(
        density: Density,
        infoMain: Color,
        fontFamily: FontFamily,
        fontWeight: FontWeight,
        bodyFontSize: TextUnit,
        onCompleted: (String, List<WFTextLinkAnnotation>) -> Unit
    ) {
        val links = mutableListOf<WFTextLinkAnnotation>()
        // Declared outside but assigned inside the block. This works because withContext runs its
        // block exactly once, and it lets the string be passed to onCompleted afterwards.
        val attributionString: String
        withContext(Dispatchers.IO) {
            // Reads the whole asset into memory; use closes the reader even if reading fails.
            attributionString = assets.open("attributions.txt").bufferedReader().use { it.readText() }
            // Matches an http, https or ftp scheme followed by the longest run of non-whitespace
            // characters. Any characters that follow a link, up to the next whitespace, therefore
            // become part of the match.
            val foundAttributionLinks = Regex("(?:https?|ftp)://\\S+")
                .findAll(attributionString)
                .map {
                    it.value.replace("/>", "")
                }
                .toList()
                .distinct()
            // Annotate every occurrence of each distinct link in the text
            for (match in foundAttributionLinks) {
                // Starting at -1 makes the first search begin at index 0. Each later search begins
                // one past the previous hit, so overlapping occurrences are still found.
                var startIndex = -1
                // Example: a link found at 10 and at 50. The search from 0 returns 10, the search
                // from 11 returns 50, and the search from 51 returns -1, which ends the loop after
                // two annotations.
                while (attributionString.indexOf(match, startIndex + 1).also { startIndex = it } != -1) {
                    // Each annotation spans from the hit's start to start plus the link's length,
                    // covering exactly the matched characters. It uses infoMain and the theme's
                    // font values captured earlier.
                    links.add(
                        WFTextLinkAnnotation(
                            startIndex,
                            startIndex + match.length,
                            match,
                            infoMain,
                            fontFamily,
                            fontWeight,
                            bodyFontSize,
                            FontStyle.Normal,
                            0.toSp(density)
                        )
                    )
                }
            }
        }
        // Hands over the raw text and all link spans. If no URL was found, the list is empty and
        // the text is shown without links.
        onCompleted(attributionString, links)
    }
}
