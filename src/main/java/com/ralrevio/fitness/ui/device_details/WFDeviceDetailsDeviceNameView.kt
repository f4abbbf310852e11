/*
 * Shows a card where the user edits a sensor's display name, and can show a modal bottom sheet
 * over it. The public composable hands the view model to NameContent and owns one flag that adds
 * or removes the sheet. NameContent keeps the typed text and the feedback flags in local Compose
 * state. Each edit is checked against StdSensorManager's sensor list and, when valid, written to
 * model.info. Gaining focus clears the feedback, and the Done key decides whether a check mark or
 * an error text appears.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTextField
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.ui.view.WFEasterEggBottomSheetContent
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensorManager

@Composable
fun WFDeviceDetailsDeviceNameView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    state: WFDeviceDetailsViewState,
    navController: NavHostController
) {
    // This scope follows the lifetime of this composable and is passed into the sheet content, so
    // coroutines started there are cancelled when this view leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Only this flag decides whether the sheet is in composition; both dismiss paths below set it
    // back to false.
    var isShowingEasterEggModal by remember { mutableStateOf(false) }

    NameContent(
        modifier = modifier.fillMaxWidth(),
        model = viewModel
    )

    if (isShowingEasterEggModal) {
        // Because it is remembered inside the if, a new sheet state is created each time the sheet
        // opens and is dropped when the flag turns false.
        val sheetState = rememberWFModalBottomSheetDialogState()
        val onDismiss = {
            isShowingEasterEggModal = false
        }
        WFModalBottomSheetDialog(
            sheetState = sheetState,
            onDismissRequest = onDismiss
        ) {
            WFEasterEggBottomSheetContent(
                viewModel = viewModel,
                sheetState = sheetState,
                navController = navController,
                scope = coroutineScope,
                scaffoldState = state.scaffoldState,
                onClose = { isShowingEasterEggModal = false },
            )
        }
    }
}

@Composable
private fun NameContent(
    modifier: Modifier = Modifier,
    model: WFSensorViewModel
) {
    // These values are read here because stringResource is composable and cannot be called inside
    // the onDone or onValueChange lambdas.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val nameInUse = stringResource(id = R.string.Name_is_already_in_use)
    val noEmptyNames = stringResource(id = R.string.display_dlg_err_empty_name_desc)
    // The remember has no key, so the field is seeded once from model.sensor.displayName; later
    // changes to the sensor's name do not reset what the user is typing.
    var displayName by remember { mutableStateOf(model.sensor.displayName) }
    var showNameError by remember { mutableStateOf(false) }
    var showNameChanged by remember { mutableStateOf(false) }
    // Done replaces this only when it finds an error, so the last error text stays in place while
    // it fades out instead of going blank.
    var errorMessage by remember { mutableStateOf(nameInUse) }
    // The message for an empty name or one another sensor shows, else null.
    val nameError = { name: String ->
        when {
            // isBlank matches both "" and whitespace-only input such as "   ", and it is checked
            // before any sensor lookup.
            name.isBlank() -> noEmptyNames
            // The trimmed input is compared with the names of other sensors, and this sensor is
            // skipped by sensorId. If this sensor is "Bike", typing "Bike " trims to "Bike",
            // matches only itself, and passes. The untrimmed "Bike " is then what onValueChange
            // writes.
            StdSensorManager.get().getSensors()
                .any { it.sensorId != model.sensor.sensorId && it.displayName == name.trim() } -> nameInUse
            else -> null
        }
    }

    WFCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each keystroke that gives a valid name is written straight to model.info.displayName,
            // so Done does not commit anything; it closes the keyboard and shows the check mark, or
            // the error when the name is empty or in use.
            WFTextField(
                value = displayName,
                onValueChange = {
                    displayName = it
                    if (nameError(it) == null) model.info.setDisplayName(displayName)
                },
                label = stringResource(id = R.string.Name),
                trailingIcon = {
                    WFAnimatedVisibility(
                        visible = showNameChanged,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // The check mark's content description is the current name, so
                        // accessibility services read the name it confirms.
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = displayName,
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                            tint = WahooTheme.colors.successMain
                        )
                    }
                },
                isError = showNameError,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        val error = nameError(displayName)
                        errorMessage = error ?: errorMessage
                        showNameError = error != null
                        showNameChanged = !showNameError
                    }
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged(
                        onFocusChanged = {
                            if (it.isFocused) {
                                // Focusing the field clears both indicators, so a check mark or
                                // error appears only between a Done press and the next time the
                                // field takes focus.
                                showNameChanged = false
                                showNameError = false
                            }
                        }
                    )
            )

            // Showing the error text is tied only to showNameError. Done sets that flag and focus
            // clears it, while onValueChange never changes it.
            WFAnimatedVisibility(visible = showNameError) {
                WFText(
                    text = errorMessage,
                    modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = 5.dp),
                    color = WahooTheme.colors.errorMain,
                    fontSize = WahooTheme.font.size.fontSizeXs
                )
            }
        }
    }
}
