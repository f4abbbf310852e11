/*
 * Renders a password-reset screen that collects an email address and asks the authentication view
 * model to send a reset. Loading state, error title and error message come from the view model's
 * flows, and the screen recomposes whenever they change. The two heading texts show the error
 * strings when they are non-empty and otherwise fall back to copy chosen by isUpdatingPassword. A
 * reset can be sent from the keyboard's Done action or from the button; both send the trimmed
 * email and skip the call while a request is already running. A private top bar shares the
 * column's scroll state and navigates up when its back icon is tapped.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.ScrollState
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFOutlinedTextField
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.support.view.UserRequest
import java.util.Locale

/**
 * isUpdatingPassword switches the headings, button label and bar title between the forced-reset
 * copy and the forgot-password copy.
 */
@Composable
fun WFForgotPasswordView(
    modifier: Modifier = Modifier,
    viewModel: WFAuthenticationViewModel,
    navController: NavHostController,
    prefilledEmail: String = "",
    isUpdatingPassword: Boolean = false
) {

    // allows us to clear focus and hide keyboard
    val focusManager = LocalFocusManager.current
    // May be null when no software keyboard is available, so every call on it below uses a safe
    // call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // Hoisted here so the scrolling column and the top bar read the same ScrollState, which lets
    // the bar change color once the content has scrolled.
    val scrollState = rememberScrollState()
    val isLoading by viewModel.isPerformingRequest.collectAsState()
    val errorTitle by viewModel.errorTitle.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    // remember has no key, so prefilledEmail seeds the field only on first composition; a later
    // change to the argument does not overwrite what the user typed.
    val email = remember { mutableStateOf(prefilledEmail) }

    // Makes the status bar transparent and paints the navigation bar in the screen background, so
    // the screen draws edge to edge.
    WFFullScreenSystemBarsHandler(
        color = Color.Transparent,
        navigationBarColor = WahooTheme.colors.backgroundDefault
    )

    // In the column, padding(paddingValues) comes after verticalScroll, so the top bar's inset
    // scrolls with the content, and imePadding keeps the field and button above the keyboard.
    Scaffold(
        modifier = modifier.navigationBarsPadding(), // Apply bottom system bars padding here
        topBar = {
            TopAppBar(
                scrollState = scrollState,
                navController = navController,
                isUpdatingPassword = isUpdatingPassword
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(paddingValues)
                .imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            WFText(
                modifier = Modifier
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(
                        top = WahooTheme.dimens.verticalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                text = errorTitle.ifEmpty {
                    // ifEmpty evaluates this lambda only when errorTitle is empty; for example,
                    // with no error and isUpdatingPassword true, the reset-needed title is shown.
                    if (isUpdatingPassword) {
                        stringResource(id = R.string.Your_password_needs_a_reset)
                    } else {
                        stringResource(id = R.string.Forgot_Password_text1)
                    }
                },
                fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                textAlign = TextAlign.Center
            )

            WFText(
                modifier = Modifier
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                text = errorMessage.ifEmpty {
                    // Same fallback for the body text; a non-empty errorMessage also draws the
                    // email field in its error state.
                    if (isUpdatingPassword) {
                        stringResource(id = R.string.We_recently_updated_your_Wahoo_account)
                    } else {
                        stringResource(id = R.string.Forgot_Password_text2)
                    }
                },
                textAlign = TextAlign.Center
            )

            // Email Input Field
            WFOutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(
                        WahooTheme.deviceSettings.screenWidthDp
                    ),
                value = email.value,
                onValueChange = {
                    email.value = it
                },
                placeholder = stringResource(id = R.string.Email),
                isError = errorMessage.isNotEmpty(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        if (!isLoading && email.value.trim().isNotEmpty() && UserRequest.isValidEmail(
                                email.value
                            )
                        ) {
                            // Done always hides the keyboard and clears focus first. The reset is
                            // sent only when no request is running and the email is non-blank and
                            // valid, because the Done action is not blocked the way the disabled
                            // button is.
                            viewModel.resetPassword(
                                email = email.value.trim()
                            )
                        }
                    }
                )
            )
            // Below this spacer, the button label is empty while loading so that only the loading
            // indicator shows. Otherwise the string is lowercased and its first character
            // titlecased, so "SEND EMAIL" becomes "Send email".
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))

            // Custom submit button
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(
                        WahooTheme.deviceSettings.screenWidthDp
                    ),
                text = if (isLoading) ""
                else if (isUpdatingPassword)
                    stringResource(id = R.string.Send_reset_link).lowercase(Locale.getDefault())
                        .replaceFirstChar { it.titlecase(Locale.getDefault()) }
                else
                    stringResource(id = R.string.SEND_EMAIL).lowercase(Locale.getDefault())
                        .replaceFirstChar { it.titlecase(Locale.getDefault()) },
                shape = RoundedCornerShape(
                    CornerSize(percent = 50)
                ),
                isLoading = isLoading,
                enabled = email.value.trim().isNotEmpty() && UserRequest.isValidEmail(email.value)
            ) {
                // The button's enabled flag already requires a non-blank, valid email, so this
                // handler only checks for an in-flight request. Unlike the Done action, it does
                // not clear focus.
                keyboardController?.hide()

                if (!isLoading) {
                    viewModel.resetPassword(
                        email = email.value.trim()
                    )
                }
            }
        }
    }
}

/**
 * The forced-reset title is used as it is, while the forgot-password title is lowercased and then
 * given a capital first letter in the default locale.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    scrollState: ScrollState,
    navController: NavHostController,
    isUpdatingPassword: Boolean
) {
    // The container switches to the elevated color as the shared scroll state moves, and the back
    // icon pops one destination off the navigation stack.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = if (isUpdatingPassword)
            stringResource(id = R.string.Password_reset)
        else
            stringResource(id = R.string.FORGOT_PASSWORD).lowercase(Locale.getDefault())
                .replaceFirstChar { it.titlecase(Locale.getDefault()) },
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = {
            navController.navigateUp()
        },
        scrollState = scrollState
    )
}
