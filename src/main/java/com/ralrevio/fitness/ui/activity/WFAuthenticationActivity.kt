/*
 * Hosts the sign-up, log-in and password screens of the app in Compose, then hands off to
 * WFMainActivity once the user is signed in. onCreate puts the activity into LocalActivity and
 * draws ContentView, which builds one nav controller and one WFAuthenticationViewModel shared by
 * every screen of the nav host. The view model gets callbacks that save credentials, move between
 * destinations or launch the main activity and finish this one. The graph starts at LandingView,
 * whose two buttons lead to sign-up and log-in. The forgot-password and update-password routes
 * reuse one view and differ only in a flag.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_Login
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.authentication.WFAccountOnboardingView
import com.ralrevio.fitness.ui.authentication.WFForgotPasswordView
import com.ralrevio.fitness.ui.authentication.WFLogInView
import com.ralrevio.fitness.ui.authentication.WFSignUpView
import com.ralrevio.fitness.ui.navigation.WFNavHost
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.feature.StdFeatureType
import kotlinx.coroutines.launch

/**
 * Entry activity for authentication, usually started through the companion launch, which clears
 * the task so this activity is the only one left in it.
 */
class WFAuthenticationActivity : WFBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Providing the activity lets composables below reach it without passing it down as a
            // parameter.
            CompositionLocalProvider(
                LocalActivity provides this,
            ) {
                ContentView()
            }
        }
    }

    @Composable
    fun ContentView(
    ) {
        // NAVIGATION
        val context = LocalContext.current
        // The scope belongs to this composition, so coroutines launched by the callbacks below are
        // cancelled if the composition leaves.
        val coroutineScope = rememberCoroutineScope()
        val controller = rememberNavController()

        // VIEW MODEL
        // The factory runs only when the store holds no instance yet, and the store keeps the view
        // model when the activity is recreated. The callbacks are therefore set on it in every
        // composition, so they use this composition's context, coroutineScope and controller and
        // this activity.
        val onLoginSuccess: (WFAuthenticationViewModel, String, String, Boolean) -> Unit = { viewModel, email, password, saveCredential ->
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_Login())
            coroutineScope.launch {
                if (saveCredential) {
                    viewModel.saveCredential(context, email, password)
                }
                // The main activity is started before this one finishes, so back from the main
                // screen cannot return to the authentication flow.
                WFMainActivity.launch(this@WFAuthenticationActivity)
                this@WFAuthenticationActivity.finish()
            }
        }
        val onSignUpSuccess: (WFAuthenticationViewModel, String, String) -> Unit = { viewModel, email, password ->
            coroutineScope.launch {
                viewModel.saveCredential(context, email, password)
                // With the onboarding feature on, the user stays in this nav host on the
                // onboarding destination, which launches the main activity itself when it
                // completes; otherwise the main activity opens straight away.
                if (StdFeatureManager.isEnabled(StdFeatureType.USER_ONBOARDING)) {
                    controller.navigate(
                        WFNavHostDestination.AccountOnboarding,
                        WFNavHostDestinationArgs.None
                    )
                } else {
                    WFMainActivity.launch(this@WFAuthenticationActivity)
                    this@WFAuthenticationActivity.finish()
                }
            }
        }
        // The email travels as a route argument and is decoded again with toRoute in the
        // UpdatePassword destination below, so the screen opens prefilled.
        val onUpdatePassword: (String) -> Unit = { email ->
            controller.navigate(
                WFNavHostDestination.UpdatePassword,
                WFNavHostDestinationArgs.EmailArg(email)
            )
        }
        // The Boolean result of navigateUp is dropped here, so at the start destination this
        // callback does nothing, unlike the back handler below.
        val onNavigateUp: () -> Unit = { controller.navigateUp() }
        val viewModel = viewModel<WFAuthenticationViewModel>(
            factory = viewModelFactory {
                initializer {
                    // These are the callbacks from the first composition; the assignments after
                    // also replace them at once, in this and every later composition.
                    WFAuthenticationViewModel(context, onLoginSuccess, onSignUpSuccess, onUpdatePassword, onNavigateUp)
                }
            }
        ).also {
            it.onLoginSuccess = onLoginSuccess
            it.onSignUpSuccess = onSignUpSuccess
            it.onUpdatePassword = onUpdatePassword
            it.onNavigateUp = onNavigateUp
        }

        // LIFECYCLE
        WFViewModelLifecycleHandler(viewModels = listOf(viewModel))

        // BACK HANDLING
        BackHandler {
            // navigateUp returns false only when there is no entry left to pop, as on Home, and
            // then back closes the activity instead of doing nothing.
            if (!controller.navigateUp()) {
                finish()
            }
        }

        WFComposeTheme {
            // Home is the start destination, so the landing screen is the bottom entry of the back
            // stack and every other route sits above it.
            WFNavHost(
                navController = controller,
                startDestination = WFNavHostDestination.Home,
            ) {
                composable(WFNavHostDestination.Home) {
                    LandingView(controller = controller)
                }

                composable(WFNavHostDestination.Login) {
                    WFLogInView(
                        viewModel = viewModel,
                        navController = controller,
                    )
                }

                composable(WFNavHostDestination.SignUp) {
                    WFSignUpView(
                        viewModel = viewModel,
                        navController = controller,
                    )
                }

                composable(
                    WFNavHostDestination.ForgotPassword,
                    WFNavHostDestination.ForgotPassword.navArguments()
                ) {
                    // navArguments() declares the email argument, and toRoute reads it back from
                    // this entry's arguments into an EmailArg.
                    val args = it.toRoute<WFNavHostDestinationArgs.EmailArg>()
                    WFForgotPasswordView(
                        viewModel = viewModel,
                        navController = controller,
                        prefilledEmail = args.email,
                        isUpdatingPassword = false,
                    )
                }

                composable(
                    WFNavHostDestination.UpdatePassword,
                    WFNavHostDestination.UpdatePassword.navArguments()
                ) {
                    val args = it.toRoute<WFNavHostDestinationArgs.EmailArg>()
                    // Same view as forgot password; only isUpdatingPassword set to true tells it
                    // to run the update variant.
                    WFForgotPasswordView(
                        viewModel = viewModel,
                        navController = controller,
                        prefilledEmail = args.email,
                        isUpdatingPassword = true,
                    )
                }

                // Completing onboarding ends the flow the same way as a plain log-in: launch the
                // main activity and finish this one.
                composable(WFNavHostDestination.AccountOnboarding) {
                    WFAccountOnboardingView(
                        onOnboardingComplete = {
                            WFMainActivity.launch(this@WFAuthenticationActivity)
                            this@WFAuthenticationActivity.finish()
                        },
                    )
                }
            }
        }
    }

    /**
     * Landing screen with the logo and the sign-up and log-in buttons; it takes the nav controller
     * so the buttons can push routes onto the shared back stack.
     */
    @Composable
    fun LandingView(
        modifier: Modifier = Modifier,
        controller: NavHostController,
    ) {
        val context = LocalContext.current

        // The status and navigation bars get the screen's background colour, so the full-screen
        // layout shows no coloured edge.
        WFFullScreenSystemBarsHandler(
            color = WahooTheme.colors.backgroundDefault,
            navigationBarColor = WahooTheme.colors.backgroundDefault,
        )

        Column(
            modifier = modifier
                .fillMaxSize()
                .background(WahooTheme.colors.backgroundDefault)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This spacer and the one after the image both have weight 1, so they share the free
            // height equally and the logo sits halfway between the top and the buttons.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.ic_wahoo_white_large),
                contentDescription = stringResource(R.string.app_name),
                colorFilter = ColorFilter.tint(WahooTheme.colors.primaryMain),
            )
            Spacer(modifier = Modifier.weight(1f))
            // CornerSize(50) is a percentage, so each corner radius is half the button's shorter
            // side and both buttons come out pill-shaped.
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(
                        viewWidth = WahooTheme.deviceSettings.screenWidthDp,
                    ),
                shape = RoundedCornerShape(CornerSize(50)),
                text = context.getString(R.string.Sign_up),
                onClick = {
                    controller.navigate(
                        WFNavHostDestination.SignUp,
                        WFNavHostDestinationArgs.None
                    )
                },
            )
            // Spacing between the two buttons comes from the theme's vertical padding, so it
            // matches the other screens.
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(
                        viewWidth = WahooTheme.deviceSettings.screenWidthDp,
                    ),
                style = WFButtonStyle.SECONDARY,
                shape = RoundedCornerShape(CornerSize(50)),
                text = context.getString(R.string.Log_in),
                onClick = {
                    controller.navigate(
                        WFNavHostDestination.Login,
                        WFNavHostDestinationArgs.None
                    )
                },
            )
            // Extra-large gap at the bottom keeps the log-in button clear of the navigation bar
            // area, which navigationBarsPadding already excludes.
            Spacer(modifier = Modifier.height(WahooTheme.dimens.verticalPaddingXLg))
        }
    }

    /**
     * Returns the companion constant, so the tag the base activity asks for matches the class
     * name.
     */
    override fun TAG(): String = TAG

    override fun getNavigationDirection(): Int = 0

    companion object {
        const val TAG = "WFAuthenticationActivity"

        fun launch(activity: Activity?) {
            val intent = Intent(activity, WFAuthenticationActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes every activity already in the task, so after
            // sign-out or first launch, back from this screen cannot reach an older screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK

            // Starts the activity through the compose extension with the slide-bottom-to-top enter
            // and exit animation resources.
            activity?.startActivity(
                intent,
                R.anim.slide_bottom_to_top_in,
                R.anim.slide_bottom_to_top_out,
            )
        }
    }
}
