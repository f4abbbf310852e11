/*
 * Shows the user's local notifications in a full-screen Compose screen that other activities open
 * through the launch helper. onCreate makes the activity available through LocalActivity and
 * builds ContentView. ContentView gets a notifications view model and a network reachability view
 * model, hands both to the lifecycle handler, and lays out a scaffold whose top bar and list share
 * one scroll state. Nothing shows below the bar until the initial-load flag turns false. After
 * that the screen crossfades to cards or to an empty state, depending on whether the collected
 * list is empty.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFListItem
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.notification.WFLocalNotification
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.fitness.viewmodel.WFNotificationsViewModel
import com.ralrevio.fitness.R

class WFNotificationsActivity : WFBaseActivity() {
    companion object {
        private const val TAG = "WFNotificationsActivity"
        /**
         * Passes the explicit intent together with the two slide animation resources to the
         * startActivity extension, so every caller gets the same transition.
         */
        fun launch(activity: Activity) {
            activity.startActivity(
                Intent(activity, WFNotificationsActivity::class.java),
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out
            )
        }
    }

    override fun getNavigationDirection(): Int =
        0

    override fun TAG(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The close button in TopAppBar reads the activity from this local instead of taking
            // it as a parameter. Its safe call means a missing value turns the click into a no-op.
            CompositionLocalProvider(LocalActivity provides this) {
                ContentView()
            }
        }
    }

    @Composable
    fun ContentView() {
        // The same context goes to the reachability factory and to the status callback below.
        val context = LocalContext.current
        // One remembered scaffold state serves the snackbar host and the reachability callbacks,
        // so their messages appear in this scaffold.
        val scaffoldState: ScaffoldState = rememberScaffoldState()
        // The top bar and the scrolling list column share this state, so the bar follows the
        // list's scroll position.
        val scrollState = rememberScrollState()
        // The factory lambdas run only when the ViewModelStore holds no instance of that type yet,
        // and the instances outlive a recreated activity. The reachability callback is therefore
        // set again in every composition, with this composition's context and scaffoldState.
        val notificationsViewModel = viewModel<WFNotificationsViewModel> {
            WFNotificationsViewModel()
        }
        val networkViewModel = viewModel<WFNetworkReachabilityViewModel> {
            NetworkReachabilityViewModelFactory(context, scaffoldState)(this)
        }
        networkViewModel.onNetworkReachabilityChanged = NetworkReachabilityStatusChanged(context, scaffoldState)
        WFViewModelLifecycleHandler(
            viewModels = listOf<WFComposeViewModel>(
                notificationsViewModel,
                networkViewModel,
            )
        )
        WFComposeTheme {
            // The scaffold supplies its own snackbar host state as it. The content padding applied
            // to MainContent keeps the list below the top bar.
            Scaffold(
                scaffoldState = scaffoldState,
                snackbarHost = { WFSnackBarHost(hostState = it) },
                topBar = { TopAppBar(scrollState = scrollState) }
            ) { paddingValues ->
                MainContent(
                    modifier = Modifier.padding(paddingValues),
                    viewModel = notificationsViewModel,
                    scrollState = scrollState
                )
            }
        }
    }

    @Composable
    fun TopAppBar(
        modifier: Modifier = Modifier,
        scrollState: ScrollState,
    ) {
        WFScrollableTopAppBar(
            modifier = modifier,
            title = stringResource(id = R.string.Notifications),
            colors = WFTopAppBarDefaults.topAppBarColors(
                WahooTheme.colors.backgroundDefault,
                WahooTheme.colors.backgroundPaperElevation4
            ),
            homeAsUpEnabled = true,
            navigationIcon = {
                val activity = LocalActivity.current
                IconButton(onClick = { activity?.finish() }) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = null)
                }
            },
            scrollState = scrollState
        )
    }

    @Composable
    fun MainContent(
        modifier: Modifier = Modifier,
        viewModel: WFNotificationsViewModel,
        scrollState: ScrollState,
    ) {
        // Collecting the flow as state recomposes MainContent each time the loading flag changes.
        val isLoading = viewModel.isLoadingInitial.collectAsState()
        Box(
            modifier = modifier
                .fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // While the flag is true, the lambda emits nothing, so only the top bar is visible.
            // When it becomes false, the notifications content fades in.
            Crossfade(targetState = isLoading.value, label = "") { isLoadingInitial ->
                if (!isLoadingInitial) {
                    NotificationsContent(
                        Modifier,
                        viewModel,
                        scrollState
                    )
                }
            }
        }
    }

    /**
     * Collects the notification list and chooses between the card list and the empty state. The
     * call inside resolves to the overload that takes a scroll state and a list, not to this one.
     */
    @Composable
    private fun NotificationsContent(
        modifier: Modifier = Modifier,
        viewModel: WFNotificationsViewModel,
        scrollState: ScrollState
    ) {
        val notifications = viewModel.notifications.collectAsState()
        // Keying the crossfade on the list means a switch between empty and non-empty fades, as
        // does any list that differs from the previous one. For example, 0 items shows the empty
        // state, and 1 or more shows the cards.
        Crossfade(targetState = notifications.value, modifier = modifier, label = "") { notifs ->
            if (notifs.isNotEmpty()) {
                NotificationsContent(Modifier.fillMaxSize(), scrollState, notifications = notifs)
            } else {
                NoNotificationsContent(
                    modifier = Modifier
                        .fillMaxSize()
                        .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                        .padding(top = WahooTheme.dimens.listItemSpacing)
                )
            }
        }
    }

    @Composable
    private fun NotificationsContent(
        modifier: Modifier = Modifier,
        scrollState: ScrollState,
        notifications: List<WFLocalNotification>
    ) {
        // Only this column scrolls, using the scroll state that the top bar also observes.
        Column(
            modifier = modifier.verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This spacer gives the gap above the first card, which is why the first item gets no
            // top padding of its own.
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
            // Top padding depends on the index. With three notifications, the paddings are 0,
            // listItemSpacing and listItemSpacing, so cards are spaced evenly with no doubled gap
            // at the top.
            notifications.forEachIndexed { idx, notification ->
                NotificationItemContent(
                    Modifier
                        .fillMaxWidth()
                        .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                        .padding(top = if (idx == 0) 0.dp else WahooTheme.dimens.listItemSpacing),
                    notification
                )
            }
            // The last spacer is as tall as the navigation bar plus vertical padding, so the final
            // card can scroll clear of the navigation bar. The empty state uses
            // navigationBarsPadding instead.
            Spacer(
                modifier = Modifier.size(
                    WahooTheme.deviceSettings.navigationBarsHeightDp + WahooTheme.dimens.verticalPadding
                )
            )
        }
    }

    @Composable
    private fun NoNotificationsContent(
        modifier: Modifier = Modifier,
    ) {
        // The caller passes fillMaxSize, which gives the column the full height that the weighted
        // spacers divide.
        Column(
            modifier = modifier.navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This spacer and the one at the end share the leftover height equally, which centres
            // the icon and both texts vertically.
            Spacer(modifier = Modifier.weight(1f))
            // The icon reuses the title string as its content description and is tinted with the
            // primary text colour.
            Image(
                painter = painterResource(id = R.drawable.ic_notification_bell_off),
                contentDescription = stringResource(id = R.string.notiications_no_notifications_title),
                modifier = Modifier.size(WahooTheme.dimens.iconSizeXLg),
                colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
            )
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPadding),
                text = stringResource(id = R.string.notiications_no_notifications_title),
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                fontSize = WahooTheme.font.size.fontSizeLg,
            )
            // The description is centred and uses the secondary text colour in a smaller size,
            // beneath the medium-weight title.
            WFText(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
                text = stringResource(id = R.string.notifications_no_notifications_desc),
                color = WahooTheme.colors.textSecondary,
                textAlign = TextAlign.Center,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    @Composable
    private fun NotificationItemContent(
        modifier: Modifier = Modifier,
        notification: WFLocalNotification
    ) {
        // The swipe content takes the context as an argument, so it is read here from the
        // composition.
        val context = LocalContext.current
        // The card holds the swipe-to-remove row that shows the notification and runs its action.
        WFCard(modifier = modifier) {
            NotificationItemSwipeContent(context, notification)
        }
    }
}
