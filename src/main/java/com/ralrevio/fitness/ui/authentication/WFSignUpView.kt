/*
 * Builds the sign-up screen. First name, last name, email, password, password visibility and two
 * consent flags live in remembered Compose state, and the fields sit in a scrolling column under a
 * top bar that reads the same scroll state. The view model's error text, cloud server type and
 * in-flight request flag come in as collected state and drive the error banner, the staging switch
 * and the button's loading look. Submission runs through viewModel.register from either the Sign
 * up button or the password field's Done action. Both paths skip the call while a request is
 * running. Eight taps on the header text reveal the staging server switch and persist that choice
 * through StdCfgUser.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.autofill
import com.ralrevio.compose.extensions.noRippleClickable
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFOutlinedTextField
import com.ralrevio.compose.ui.WFScrollableTopAppBar
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopAppBarDefaults
import com.ralrevio.compose.util.WFFullScreenSystemBarsHandler
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.view.UserRequest

/**
 * Stateless towards its caller apart from the view model and nav controller passed in; all form
 * input is local state that exists only as long as this composable stays in the composition, and
 * nothing is written back until register is called.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun WFSignUpView(
    modifier: Modifier = Modifier,
    viewModel: WFAuthenticationViewModel,
    navController: NavHostController
) {
    // The focus manager moves focus down on each Next key and clears focus on Done; the keyboard
    // controller is nullable, so hiding the keyboard is skipped when none is available.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // One scroll state is shared by the column's verticalScroll and the top bar, so the bar can
    // switch to its scrolled container colour once the content moves.
    val scrollState = rememberScrollState()

    // Each collected flow recomposes this screen when it emits; an empty errorMessage hides the
    // error banner, and isAuthenticating both blocks resubmission and puts the button into its
    // loading state.
    val errorMessage by viewModel.errorMessage.collectAsState()
    val currentCloudServer by viewModel.cloudServerType.collectAsState()
    val isAuthenticating by viewModel.isPerformingRequest.collectAsState()

    // Counts header taps toward the staging unlock. It is held with remember, so it persists
    // across recompositions but starts again at zero when the composable leaves and re-enters the
    // composition.
    var headerClickCount by remember {
        mutableIntStateOf(0)
    }

    // Local switch for the staging section's visibility. Setting it recomposes the visibility
    // check at once, and that check also ORs in StdCfgUser.isWahooCloudStagingPermitted().
    val isWahooCloudStageEndpointEnabled = remember {
        mutableStateOf(false)
    }

    // Each text field follows the same pattern: a value state, an "autofilled" flag, an autofill
    // callback that sets both, and a change handler that sets only the value.
    val firstName = remember {
        mutableStateOf("")
    }
    val wasFirstNameAutofilled = remember {
        mutableStateOf(false)
    }
    // Called by the autofill modifier. Because typing afterwards goes through onFirstNameChange,
    // which never resets the flag, the warning tint stays on once a field has been autofilled.
    val autofillFirstName: (String) -> Unit = {
        firstName.value = it
        wasFirstNameAutofilled.value = true
    }
    val onFirstNameChange = { value: String ->
        firstName.value = value
    }

    val lastName = remember {
        mutableStateOf("")
    }
    val wasLastNameAutofilled = remember {
        mutableStateOf(false)
    }
    val autofillLastName: (String) -> Unit = {
        lastName.value = it
        wasLastNameAutofilled.value = true
    }
    val onLastNameChange = { value: String ->
        lastName.value = value
    }

    val email = remember {
        mutableStateOf("")
    }
    val wasEmailAutofilled = remember {
        mutableStateOf(false)
    }
    val autofillEmail: (String) -> Unit = {
        email.value = it
        wasEmailAutofilled.value = true
    }
    val onEmailChange = { value: String ->
        email.value = value
    }

    val password = remember {
        mutableStateOf("")
    }
    val wasPasswordAutofilled = remember {
        mutableStateOf(false)
    }
    val autofillPassword: (String) -> Unit = {
        password.value = it
        wasPasswordAutofilled.value = true
    }

    val onPasswordChange = { value: String ->
        password.value = value
    }

    // Read both by the trailing toggle icon and by the password field's visualTransformation, so
    // flipping it switches between masked and plain text.
    val isPasswordVisible = remember {
        mutableStateOf(false)
    }

    // Required for submission: it is part of both the button's enabled rule and the keyboard Done
    // rule.
    val hasAgreedToTerms = remember {
        mutableStateOf(false)
    }

    // Optional consent. It never gates submission and is passed to register only as keepMeUpdated.
    val hasUpdatedConsentBeenGiven = remember {
        mutableStateOf(false)
    }

    // Draws behind the system bars with a transparent colour and paints the navigation bar in the
    // screen background colour. This is why the button below adds navigationBarsPadding.
    WFFullScreenSystemBarsHandler(
        color = Color.Transparent,
        navigationBarColor = WahooTheme.colors.backgroundDefault
    )

    // testTagsAsResourceId exposes the testTag strings used below ("firstName", "email", "signUp"
    // and so on) as resource ids, so UI Automator-style tests can find the fields.
    Scaffold(
        modifier = modifier.semantics { testTagsAsResourceId = true },
        topBar = {
            TopAppBar(state = scrollState, navController = navController)
        },
        backgroundColor = WahooTheme.colors.backgroundDefault
    ) { scaffoldPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(scaffoldPadding)
                .imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The screen width is handed to applyHorizontalPadding on every row, so all blocks
            // share the same horizontal inset.
            val screenWidth = WahooTheme.deviceSettings.screenWidthDp
            val verticalPadding = WahooTheme.dimens.verticalPadding

            WFText(
                text = stringResource(id = R.string.onboarding_signup_to_store_data),
                modifier = Modifier
                    .applyHorizontalPadding(viewWidth = screenWidth)
                    .padding(top = verticalPadding, bottom = verticalPadding)
                    // Repeated taps on the header unlock the staging server option
                    .noRippleClickable {
                        // Tracing it: taps one to seven raise the count to 7. On the eighth tap 7
                        // + 1 == 8, so staging is enabled. The count is not raised again, so every
                        // later tap repeats the enable branch rather than counting further.
                        if (headerClickCount + 1 == 8) {
                            isWahooCloudStageEndpointEnabled.value = true
                            StdCfgUser.enableWahooCloudStagingServer()
                        } else {
                            headerClickCount += 1
                        }
                    },
                textAlign = TextAlign.Start,
            )
            // The first and last name fields share one row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A weight of 1f on both name fields splits the row evenly, less the
                // horizontal-padding spacer between them.
                WFOutlinedTextField(
                    modifier = Modifier
                        .weight(weight = 1f)
                        .background(
                            color = when {
                                // An autofilled field gets warningMain at 32% alpha behind it,
                                // clipped to half the theme corner radius. Otherwise the
                                // background is transparent.
                                wasFirstNameAutofilled.value -> {
                                    WahooTheme.colors.warningMain.copy(alpha = 0.32f)
                                }
                                else -> Color.Transparent
                            },
                            shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius / 2),
                        )
                        .autofill(
                            autofillTypes = listOf(AutofillType.PersonFirstName),
                            onFill = autofillFirstName
                        )
                        .testTag("firstName"),
                    value = firstName.value,
                    onValueChange = onFirstNameChange,
                    label = stringResource(id = R.string.First_name),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = {
                        focusManager.moveFocus(FocusDirection.Down)
                    }),
                )
                Spacer(modifier = Modifier.size(size = WahooTheme.dimens.horizontalPadding))
                WFOutlinedTextField(
                    modifier = Modifier
                        .weight(weight = 1f)
                        .background(
                            color = when {
                                wasLastNameAutofilled.value -> {
                                    WahooTheme.colors.warningMain.copy(alpha = 0.32f)
                                }
                                else -> Color.Transparent
                            },
                            shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius / 2),
                        )
                        .autofill(
                            autofillTypes = listOf(AutofillType.PersonLastName),
                            onFill = autofillLastName
                        )
                        .testTag("lastName"),
                    value = lastName.value,
                    onValueChange = onLastNameChange,
                    label = stringResource(id = R.string.Last_name),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = {
                        focusManager.moveFocus(FocusDirection.Down)
                    }),
                )
            }
            Spacer(modifier = Modifier.size(size = WahooTheme.dimens.listItemSpacing))
            // The email field uses the email keyboard type with no capitalisation. Its validity is
            // judged by UserRequest.isValidEmail on the raw value, not the trimmed one.
            WFOutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth)
                    .background(
                        color = when {
                            wasEmailAutofilled.value -> {
                                WahooTheme.colors.warningMain.copy(alpha = 0.32f)
                            }
                            else -> Color.Transparent
                        },
                        shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius / 2),
                    )
                    .autofill(
                        autofillTypes = listOf(AutofillType.EmailAddress),
                        onFill = autofillEmail
                    )
                    .testTag("email"),
                value = email.value,
                onValueChange = onEmailChange,
                label = stringResource(id = R.string.Email),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }),
            )
            Spacer(modifier = Modifier.size(size = WahooTheme.dimens.listItemSpacing))
            // The password field ends the form, so its IME action is Done instead of Next, and
            // that key can submit the form directly.
            WFOutlinedTextField(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth)
                    .background(
                        color = when {
                            wasPasswordAutofilled.value -> {
                                WahooTheme.colors.warningMain.copy(alpha = 0.32f)
                            }
                            else -> Color.Transparent
                        },
                        shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius / 2),
                    )
                    .autofill(
                        autofillTypes = listOf(AutofillType.Password),
                        onFill = autofillPassword
                    )
                    .testTag("password"),
                value = password.value,
                onValueChange = onPasswordChange,
                label = stringResource(id = R.string.Password),
                trailingIcon = {
                    PasswordVisibilityToggleIcon(isPasswordVisible)()
                },
                visualTransformation = when {
                    // Visible shows the text unchanged; otherwise PasswordVisualTransformation
                    // masks each character on screen while the stored value stays plain.
                    isPasswordVisible.value -> {
                        VisualTransformation.None
                    }
                    else -> PasswordVisualTransformation()
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        when {
                            // Submitting from the keyboard requires that no request is
                            // running and that the checks in the button's enabled rule pass,
                            // including the terms switch.
                            !isAuthenticating &&
                                    firstName.value.trim().isNotEmpty() &&
                                    lastName.value.trim().isNotEmpty() &&
                                    email.value.trim().isNotEmpty() &&
                                    password.value.trim().isNotEmpty() &&
                                    password.value.trim().length >= 8 &&
                                    UserRequest.isValidEmail(email.value) &&
                                    hasAgreedToTerms.value -> {
                                // Values are sent exactly as typed; trimming is used only in the
                                // checks. For example, "  abcdefg " trims to 7 characters and is
                                // refused, while "abcdefgh" passes the length rule.
                                viewModel.register(
                                    firstName = firstName.value,
                                    lastName = lastName.value,
                                    email = email.value,
                                    password = password.value,
                                    keepMeUpdated = hasUpdatedConsentBeenGiven.value
                                )
                            }
                        }
                    }
                ),
            )
            // The helper line under the password states the same 8-character minimum that both
            // submission rules check after trimming.
            WFText(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth)
                    .padding(start = WahooTheme.dimens.horizontalPadding, top = 5.dp),
                text = stringResource(id = R.string.Must_have_a_minimum_of_8_characters),
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeXs
            )
            // The banner animates in whenever errorMessage is non-empty and out again when it
            // becomes empty.
            WFAnimatedVisibility(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth),
                visible = errorMessage.isNotEmpty(),
            ) {
                // ErrorMessageContent gets its own collected state of the error flow, and its
                // result is invoked with the AnimatedVisibility scope as receiver.
                ErrorMessageContent(viewModel.errorMessage.collectAsState())(this)
            }
            Spacer(modifier = Modifier.size(size = WahooTheme.dimens.verticalPadding))
            // The staging section shows either after the header unlock in this session or when
            // StdCfgUser reports staging as permitted.
            WFAnimatedVisibility(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth),
                visible = isWahooCloudStageEndpointEnabled.value || StdCfgUser.isWahooCloudStagingPermitted(),
            ) {
                // StagingSwitchColumn is given the collected cloud server type together with the
                // view model, and is invoked with the AnimatedVisibility scope.
                StagingSwitchColumn(viewModel.cloudServerType.collectAsState(), viewModel)(this)
            }
            // Terms & Conditions Consent
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth),
            ) {
                // The terms section receives the state holder rather than its value.
                // hasAgreedToTerms is the value that both submission rules read.
                AgreeToTermsSection(hasAgreedToTerms)
            }
            Spacer(modifier = Modifier.size(size = WahooTheme.dimens.listItemSpacing))
            // Keep me updated consent
            WFCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth),
            ) {
                // The consent section likewise receives the state holder; its value only feeds
                // keepMeUpdated.
                KeepMeUpdatedSection(hasUpdatedConsentBeenGiven)
            }
            Spacer(modifier = Modifier.size(size = WahooTheme.dimens.verticalPadding))
            // CornerSize(50) is a percentage, which gives a pill-shaped button.
            // navigationBarsPadding keeps the button clear of the transparent navigation bar.
            WFButton(
                modifier = Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = screenWidth)
                    .padding(bottom = WahooTheme.dimens.verticalPadding)
                    .testTag("signUp"),
                shape = RoundedCornerShape(CornerSize(50)),
                enabled = firstName.value.trim().isNotEmpty() &&
                        lastName.value.trim().isNotEmpty() &&
                        email.value.trim().isNotEmpty() &&
                        password.value.trim().isNotEmpty() &&
                        password.value.trim().length >= 8 &&
                        UserRequest.isValidEmail(email.value) &&
                        hasAgreedToTerms.value,
                isLoading = isAuthenticating,
                text = when {
                    // The label is emptied while isLoading is set, so only the button's loading
                    // presentation shows during a request.
                    isAuthenticating -> ""
                    else -> stringResource(id = R.string.Sign_up)
                },
                onClick = {
                    keyboardController?.hide()
                    when {
                        // This re-check blocks a second register call while a request is still
                        // running, for example from repeated taps while the button stays enabled.
                        !isAuthenticating -> {
                            viewModel.register(
                                firstName = firstName.value,
                                lastName = lastName.value,
                                email = email.value,
                                password = password.value,
                                keepMeUpdated = hasUpdatedConsentBeenGiven.value
                            )
                        }
                    }
                },
            )
        }
    }
}

/**
 * The bar's title is the same Sign up string as the button. Its up arrow pops the back stack
 * through the shared NavHostController.
 */
@Composable
private fun TopAppBar(
    modifier: Modifier = Modifier,
    state: ScrollState,
    navController: NavHostController
) {
    // The container colour is the screen background at rest and the elevation-4 paper colour once
    // the shared scroll state has moved.
    WFScrollableTopAppBar(
        modifier = modifier,
        title = stringResource(id = R.string.Sign_up),
        colors = WFTopAppBarDefaults.topAppBarColors(
            containerColor = WahooTheme.colors.backgroundDefault,
            scrolledContainerColor = WahooTheme.colors.backgroundPaperElevation4
        ),
        homeAsUpEnabled = true,
        onNavigationIconClicked = {
            navController.navigateUp()
        },
        scrollState = state
    )
}
