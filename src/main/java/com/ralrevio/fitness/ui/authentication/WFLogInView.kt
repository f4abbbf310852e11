/*
 * Shows a login screen: it collects the view model's error message, cloud server type and
 * request-in-progress flag, and keeps the typed email and password in remembered state. On first
 * composition it asks the view model for saved credentials; if any come back, it fills both
 * fields, dismisses the keyboard and starts a login. The Done key and the login button both start
 * a login through helper actions. Those helpers get the State holders rather than plain values, so
 * they read the current email, password and busy flag when they fire, not the values captured when
 * the composable was drawn. The top bar and the scrolling column share one ScrollState.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.autofill
import com.ralrevio.compose.extensions.noRippleClickable
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFOutlinedTextField
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.view.UserRequest
import kotlinx.coroutines.launch

/**
 * Only the Scaffold receives the given modifier. The inner column builds its own modifier chain,
 * so the caller's modifier doesn't reach the individual fields.
 */
@Composable
fun WFLogInView(
    modifier: Modifier = Modifier,
    viewModel: WFAuthenticationViewModel,
    navController: NavHostController
) {
    // The activity is needed only for presentCredentials, which shows the saved-credentials
    // lookup.
    val activity = LocalActivity.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // This scope belongs to the composition, so a login launched from it is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // The same ScrollState drives the column's verticalScroll and is handed to the top bar, so
    // both see one scroll position.
    val scrollState = rememberScrollState()

    val errorMessage by viewModel.errorMessage.collectAsState()
    val cloudServerType by viewModel.cloudServerType.collectAsState()
    // The State object is kept alongside the delegated value because the submit actions take the
    // holder and read it when they run.
    val isAuthenticatingState = viewModel.isPerformingRequest.collectAsState()
    val isAuthenticating by isAuthenticatingState

    // These values persist across recompositions only for as long as this composition lives.
    val headerClickCount = remember { mutableIntStateOf(0) }
    val isUserWahooCloudStagingPermittedState = remember { mutableStateOf(false) }
    val isUserWahooCloudStagingPermitted by isUserWahooCloudStagingPermittedState
    // Only the autofill onFill callback sets this flag. Typing doesn't reset it, so the highlight
    // stays on after the user edits an autofilled field.
    var wasEmailAutofilled by remember { mutableStateOf(false) }
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var wasPasswordAutofilled by remember { mutableStateOf(false) }
    val passwordVisibleState = remember { mutableStateOf(false) }
    val passwordVisible by passwordVisibleState

    // The system bars are transparent, and the navigation bar uses the screen background colour so
    // it blends with the content.
    WFFullScreenSystemBarsHandler(
        color = Color.Transparent,
        navigationBarColor = WahooTheme.colors.backgroundDefault,
    )

    // Lookup and prepopulate any saved username and password from the password manager.
    // If credentials are found and filled, proceed with authentication.
    LaunchedEffect(Unit) {
        // presentCredentials suspends. Because the effect is keyed on Unit, the lookup runs once
        // each time the screen enters composition. A null result leaves both fields empty and
        // untouched.
        val credentials = viewModel.presentCredentials(activity)
        if (credentials != null) {
            email = credentials.id
            password = credentials.password
            // Hiding the keyboard and clearing focus keeps a field from staying focused with the
            // keyboard open while the login request runs.
            keyboardController?.hide()
            focusManager.clearFocus()
            // The State holders are passed here, so the helper reads the email and password that
            // were just written above.
            scope.launch {
                loginWithTrimmedCredentials(viewModel, emailState, passwordState)
            }
        }
    }

    Scaffold(
        modifier = modifier.semantics { },
        topBar = {
            TopAppBar(
                scrollState = scrollState,
                navController = navController
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(contentPadding)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both the tap count and the permission state are handed over as holders, so the click
            // handler can change them. The permission state decides whether the server-type row
            // further down is shown.
            WFText(
                modifier = Modifier
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .padding(vertical = WahooTheme.dimens.verticalPadding)
                    // The tenth tap resets the count and reveals the server type row.
                    .noRippleClickable(
                        onClick = HeaderClickHandler(headerClickCount, isUserWahooCloudStagingPermittedState)
                    ),
                text = stringResource(id = R.string.onboarding_login_to_store_data),
                textAlign = TextAlign.Start,
            )

            // The background tint appears only after the field was filled by autofill. Its corners
            // use half the theme corner radius; for example, a 16 dp radius gives 8 dp corners.
            // The IME Next action moves focus down to the password field.
            WFOutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .background(
                        if (wasEmailAutofilled) {
                            // This is the warning colour at 32 percent opacity, which marks a
                            // value the user didn't type.
                            WahooTheme.colors.warningMain.copy(alpha = 0.32f)
                        } else {
                            Color.Transparent
                        },
                        RoundedCornerShape(WahooTheme.dimens.cornerRadius / 2)
                    )
                    .autofill(
                        autofillTypes = listOf(AutofillType.EmailAddress),
                        onFill = {
                            email = it
                            wasEmailAutofilled = true
                        }
                    )
                    .testTag("email"),
                value = email,
                onValueChange = { email = it },
                label = stringResource(id = R.string.Email),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
            )

            // This spacer separates the email and password fields by the list item spacing.
            Spacer(Modifier.size(WahooTheme.dimens.listItemSpacing))

            // The field's value always holds the real password; only its display changes with
            // passwordVisibleState. The toggle icon gets that same holder and returns a composable
            // that is invoked immediately. The Done key runs ImeSubmitAction with the same state
            // holders the login button uses, plus the focus manager.
            WFOutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .background(
                        if (wasPasswordAutofilled) {
                            WahooTheme.colors.warningMain.copy(alpha = 0.32f)
                        } else {
                            Color.Transparent
                        },
                        RoundedCornerShape(WahooTheme.dimens.cornerRadius / 2)
                    )
                    .autofill(
                        autofillTypes = listOf(AutofillType.Password),
                        onFill = {
                            password = it
                            wasPasswordAutofilled = true
                        }
                    )
                    .testTag("password"),
                value = password,
                onValueChange = { password = it },
                label = stringResource(id = R.string.Password),
                visualTransformation = if (passwordVisible) {
                    // The password is shown as typed when visibility is on.
                    VisualTransformation.None
                } else {
                    // Otherwise the characters are masked with bullets; the stored value doesn't
                    // change.
                    PasswordVisualTransformation()
                },
                trailingIcon = { PasswordVisibilityToggleIcon(passwordVisibleState)() },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = ImeSubmitAction(
                        keyboardController,
                        focusManager,
                        viewModel,
                        isAuthenticatingState,
                        emailState,
                        passwordState
                    )
                ),
            )

            // An empty error message hides this text, and any non-empty message shows it.
            WFAnimatedVisibility(
                visible = errorMessage.isNotEmpty(),
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            ) { WFText(text = errorMessage) }

            // This spacer separates the error text from the server-type row and the login button.
            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

            // Show the cloud server type once staging was unlocked from the header or is
            // permitted for the user.
            WFAnimatedVisibility(
                visible = isUserWahooCloudStagingPermitted || StdCfgUser.isWahooCloudStagingPermitted(),
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
            ) {
                // This shows the name of the current cloudServerType value as collected from the
                // view model.
                WFText(
                    text = cloudServerType.name,
                )
            }

            // The button is enabled only when the trimmed email and trimmed password are both
            // non-empty and isValidEmail accepts the untrimmed email. For example, a password of
            // three spaces trims to empty and keeps the button disabled. While a request is
            // running, the label is blank so that only the loading indicator shows.
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                    .testTag("logIn"),
                shape = RoundedCornerShape(CornerSize(50)),
                enabled = email.trim().isNotEmpty() && password.trim()
                    .isNotEmpty() && UserRequest.isValidEmail(email),
                isLoading = isAuthenticating,
                text = if (isAuthenticating) "" else stringResource(id = R.string.Log_in),
                onClick = LogInSubmitAction(keyboardController, viewModel, isAuthenticatingState, emailState, passwordState)
            )

            // This spacer separates the login button from the forgot-password button.
            Spacer(Modifier.size(WahooTheme.dimens.verticalPaddingMd))

            // The forgot-password action gets the nav controller and the email holder, so it can
            // read whatever email is typed at the moment it is tapped.
            WFButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
                style = WFButtonStyle.FLAT_BORDERED,
                shape = RoundedCornerShape(CornerSize(50)),
                text = stringResource(id = R.string.Forgot_your_password_q),
                fontSizeOverride = WahooTheme.font.size.fontSizeBase,
                onClick = ForgotPasswordClickAction(keyboardController, navController, emailState)
            )

            // This spacer adds bottom padding below the last button.
            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))
        }
    }
}

/**
 * The private top bar shows the login title and an up arrow. The up arrow pops one destination off
 * the navigation back stack through navigateUp.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    scrollState: ScrollState,
    navController: NavHostController
) {
    // The container colour switches from the default background to an elevated surface colour
    // based on the shared scroll state, so the bar stands out once the content scrolls under it.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(id = R.string.Log_in),
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4,
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = { navController.navigateUp() },
        scrollState = scrollState
    )
}
