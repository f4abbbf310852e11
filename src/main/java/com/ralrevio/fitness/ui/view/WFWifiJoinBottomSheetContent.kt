/*
 * Renders a bottom sheet that asks for Wi-Fi credentials for a sensor and hands them to a
 * WFWifiJoinViewModel, either for a network found in the scan or for a hidden network typed in by
 * name. The public composable creates or reuses the ViewModel under a key built from the sensor
 * and network id, then puts the private Content form inside the sheet. Content reads the
 * ViewModel's flows for connection progress, auth errors, scanned networks and timeouts, and keeps
 * the typed text, error flags and password visibility in its own remembered state. The Join button
 * and the keyboard's Done action both go through connectToNetwork, which checks the fields and
 * then calls the ViewModel.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFTextField
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFWifiJoinViewModel
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor

@Composable
fun WFWifiJoinBottomSheetContent(
    modifier: Modifier = Modifier,
    sensor: StdSensor,
    wifiId: Int? = null,
    onDismissModal: (Boolean) -> Unit,
) {
    // The key gives each sensor and network pair its own ViewModel; for example, a sensor named
    // "X" with wifiId 3 gives "WFWifiJoinBottomSheetContent-X/wifi/3", and with no id it gives
    // "WFWifiJoinBottomSheetContent-X/wifi".
    val modelId = if (wifiId != null) "WFWifiJoinBottomSheetContent-${sensor.name}/wifi/$wifiId"
        else "WFWifiJoinBottomSheetContent-${sensor.name}/wifi"
    // viewModel() returns the instance already stored under this key if there is one, so the
    // initializer runs only on first creation, and the ViewModel keeps the onDismissModal lambda
    // it captured then even if a later recomposition passes a different one.
    val viewModel: WFWifiJoinViewModel = viewModel(
        key = modelId,
        factory = viewModelFactory {
            initializer { WFWifiJoinViewModel(sensor, wifiId) { onDismissModal(it) } }
        }
    )
    WFViewModelLifecycleHandler(viewModels = listOf(viewModel))
    // The sheet is capped at the theme's screen height and built with isScrollable set to false,
    // so its content has to fit in that height.
    WFRoundedBorderedBottomSheetContent(
        modifier = modifier
            .heightIn(max = WahooTheme.deviceSettings.screenHeightDp)
            .fillMaxWidth()
            .navigationBarsPadding(),
        state = rememberWFRoundedBorderedBottomSheetContentState(),
        isScrollable = false,
        titleContent = {
            WFBottomSheetTitleContent(
                title = stringResource(
                    id = if (viewModel.wifiId != null) R.string.Enter_password
                    else R.string.Join_network
                ),
                showCloseButton = false
            )
        },
        content = {
            Content(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPaddingMd,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding
                    ),
                model = viewModel,
                onDismissModal = onDismissModal
            )
        }
    )
}

/**
 * Builds the form, the Join and Cancel buttons, and the two timeout dialogs; the form state uses
 * remember, so it lasts across recompositions but not across the composable leaving the
 * composition.
 */
@Composable
private fun Content(
    modifier: Modifier = Modifier,
    model: WFWifiJoinViewModel,
    onDismissModal: (Boolean) -> Unit
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // These four values are collected from the ViewModel's state flows, so any change in them
    // recomposes this form.
    val isConnectingToNetwork by model.isConnectingToNetwork.collectAsState()
    val showAuthError by model.showAuthError.collectAsState()
    val wifiNetworks by model.wifiNetworks.collectAsState()
    val showConnectionTimeoutAlert by model.showConnectionTimeoutAlert.collectAsState()

    // This is recomputed on every recomposition, so if the scanned map changes, the form can
    // switch between the hidden-network and scanned-network layouts.
    val scannedNetwork: BoltWifi.BWifiNetwork? = wifiNetworks[model.wifiId]
    // The initial value is read only on first composition, from the scanned network's SSID or an
    // empty string; later changes to scannedNetwork do not update it.
    val ssid = remember { mutableStateOf(scannedNetwork?.ssid ?: "") }
    val password = remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // The two error flags are set only by connectToNetwork, and each one is cleared only when a
    // later submit passes its check, not while the user types.
    val isSsidEmptyError = remember { mutableStateOf(false) }
    val isPasswordEmptyError = remember { mutableStateOf(false) }
    // This local flag drives the second, "more info" dialog, apart from the ViewModel's timeout
    // flag.
    var showConnectionTimeoutMoreInfoAlert by remember { mutableStateOf(false) }

    Column(modifier = modifier) {
        // The incorrect-password message comes from the ViewModel's auth error state, not from the
        // local empty-field checks.
        WFAnimatedVisibility(visible = showAuthError) {
            Text(text = stringResource(id = R.string.Incorrect_password))
        }
        WFCard {
            Column(modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            )) {
                // The SSID field is shown only for the hidden-network form, i.e. when no scanned
                // network matches the given id.
                if (scannedNetwork == null) {
                    // Shown only in the hidden-network layout; its Next action moves focus down to
                    // the password field below.
                    WFTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = ssid.value,
                        onValueChange = {
                            ssid.value = it
                        },
                        placeholder = stringResource(id = R.string.Network_name),
                        trailingIcon =
                            if (scannedNetwork == null) null
                            else {
                                {
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_locked),
                                        contentDescription = scannedNetwork.ssid,
                                        modifier = Modifier.size(WahooTheme.dimens.iconSize),
                                        colorFilter = ColorFilter.tint(color = WahooTheme.colors.textPrimary)
                                    )
                                }
                            },
                        isError = isSsidEmptyError.value,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = { focusManager.moveFocus(FocusDirection.Down) }
                        ),
                        readOnly = scannedNetwork != null,
                        enabled = scannedNetwork == null,
                    )
                    Spacer(modifier = Modifier.size(WahooTheme.dimens.listItemSpacing))
                }
                // The Done action runs the same connectToNetwork call as the Join button, so
                // submitting from the keyboard and tapping Join behave alike.
                WFTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = password.value,
                    onValueChange = {
                        password.value = it
                    },
                    placeholder = stringResource(id = R.string.Password),
                    isError = isPasswordEmptyError.value,
                    visualTransformation =
                        if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            connectToNetwork(
                                keyboardController,
                                focusManager,
                                scannedNetwork,
                                password,
                                isPasswordEmptyError,
                                model,
                                ssid,
                                isSsidEmptyError
                            )
                        }
                    ),
                    trailingIcon = {
                        val image = if (passwordVisible)
                            Icons.Filled.Visibility
                        else
                            Icons.Filled.VisibilityOff

                        val description = if (passwordVisible) "Hide password" else "Show password"

                        CompositionLocalProvider(
                            LocalRippleConfiguration provides RippleConfiguration(
                                color = WahooTheme.colors.primaryStatesSelected
                            )
                        ) {
                            // Toggling only switches the visual transformation between masked and
                            // plain text; the stored password is unchanged.
                            IconButton(onClick = {
                                passwordVisible = !passwordVisible
                            }) {
                                Icon(
                                    imageVector = image,
                                    contentDescription = description,
                                    tint = WahooTheme.colors.textPrimary
                                )
                            }
                        }

                    }
                )
            }
        }
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingLg))
        // isLoading follows isConnectingToNetwork from the ViewModel, so the button shows progress
        // while a join is in flight.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                connectToNetwork(
                    keyboardController,
                    focusManager,
                    scannedNetwork,
                    password,
                    isPasswordEmptyError,
                    model,
                    ssid,
                    isSsidEmptyError
                )
            },
            text = stringResource(id = R.string.Join),
            shape = RoundedCornerShape(50),
            isLoading = isConnectingToNetwork
        )
        // remember keyed on onDismissModal keeps the same click lambda across recompositions until
        // the callback itself changes.
        WFButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WahooTheme.dimens.verticalPaddingMd),
            style = WFButtonStyle.SECONDARY,
            onClick = remember(onDismissModal) {
                {
                    // Cancel passes false to the caller.
                    onDismissModal(false)
                }
            },
            text = stringResource(id = R.string.Cancel),
            shape = RoundedCornerShape(50)
        )
    }
    // Each of the three actions clears the ViewModel's timeout flag; "More info" also sets the
    // local flag first, so the follow-up dialog takes over as this one closes.
    if (showConnectionTimeoutAlert) {
        WFAlertDialog(
            title = stringResource(id = R.string.Setup_wifi_network_connection_timeout_error_title),
            description = stringResource(
                id = R.string.Setup_wifi_network_connection_timeout_error_message,
                ProductTypeResources.getName(context, model.sensor.productType)
            ),
            confirmText = stringResource(id = R.string.More_info),
            cancelText = stringResource(id = R.string.OK),
            onConfirm = {
                showConnectionTimeoutMoreInfoAlert = true
                model.dismissShowConnectionTimeoutAlert()
            },
            onCancel = {
                model.dismissShowConnectionTimeoutAlert()
            },
            onDismiss = {
                model.dismissShowConnectionTimeoutAlert()
            }
        )
    }
    // This dialog exists only in local state, so confirming or dismissing just resets the flag and
    // does not call the ViewModel.
    if (showConnectionTimeoutMoreInfoAlert) {
        WFAlertDialog(
            title = stringResource(id = R.string.More_info),
            description = stringResource(id = R.string.Setup_wifi_network_connection_timeout_more_info_desc),
            confirmText = stringResource(id = R.string.OK),
            onConfirm = {
                showConnectionTimeoutMoreInfoAlert = false
            },
            onDismiss = {
                showConnectionTimeoutMoreInfoAlert = false
            }
        )
    }
}

// Joins the scanned network if one is selected, otherwise the hidden network named by the entered SSID.
private fun connectToNetwork(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    scannedNetwork: BoltWifi.BWifiNetwork?,
    password: MutableState<String>,
    isPasswordEmptyError: MutableState<Boolean>,
    model: WFWifiJoinViewModel,
    ssid: MutableState<String>,
    isSsidEmptyError: MutableState<Boolean>
) {
    // The keyboard is hidden and focus cleared before validation, so this happens even when a
    // field turns out to be empty.
    keyboardController?.hide()
    focusManager.clearFocus()
    // The password is checked first; if it is empty, the SSID is not checked and its error flag
    // keeps its old value. For example, an empty password with an empty SSID sets only the
    // password error.
    if (password.value.isNotEmpty()) {
        isPasswordEmptyError.value = false
        // apply returns its non-null receiver, so the run branch executes only when scannedNetwork
        // is null, which is the hidden-network case.
        scannedNetwork?.apply {
            model.connectToNetwork(this, password.value)
        } ?: run {
            // A hidden network needs a non-empty SSID as well; only then is the ViewModel asked to
            // join by name and password.
            if (ssid.value.isNotEmpty()) {
                isSsidEmptyError.value = false
                model.connectToHiddenNetwork(ssid.value, password.value)
            } else {
                // An empty SSID blocks the join and sets the SSID error flag, which marks the SSID
                // field as in error.
                isSsidEmptyError.value = true
            }
        }
    } else {
        // An empty password blocks both join paths and marks the password field as in error.
        isPasswordEmptyError.value = true
    }
}
