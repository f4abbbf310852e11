package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

/**
 * Alert dialog with picker view inside. Returns the selected element value in [onValueSelected] if the user confirms
 * the selection in the dialog.
 *
 * @param modifier Optional [Modifier]
 * @param title Optional title for the dialog.
 * @param label Mapper function from the element object of type T to the user-displayable string.
 * @param value Initially selected value
 * @param onValueSelected Callback called when a value is selected and the user pressed the OK button.
 * @param items List of items to choose from.
 * @param onDismiss Called when the user dismiss the dialog.
 */
@Composable
fun <T> WFPickerDialog(
    modifier: Modifier = Modifier,
    title: String? = null,
    label: @Composable (Int, T) -> String = { _, item -> item.toString() },
    value: T,
    onValueSelected: (T) -> Unit,
    items: List<T>,
    onDismiss: () -> Unit = {}
) {

    val configuration = LocalConfiguration.current
    // Seeded from value only on first composition. A later change to value does not reset the
    // selection while the dialog stays shown.
    var pickerValue by remember { mutableStateOf(value) }

    Dialog(
        onDismissRequest = onDismiss
    ) {
        // The card is capped at 40% of the screen width in landscape and 80% in portrait. For
        // example, on a 800dp-wide screen the cap is 320dp in landscape and 640dp in portrait.
        Card(
            modifier = modifier.widthIn(
                min = 0.dp,
                max = if (WahooTheme.deviceSettings.isLandscape) {
                    (configuration.screenWidthDp * 0.4f).dp
                } else {
                    (configuration.screenWidthDp * 0.8f).dp
                }
            ),
            shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
            backgroundColor = WahooTheme.colors.backgroundPaperElevation24,
            elevation = 4.dp
        ) {
            // The lambda reads pickerValue when OK is clicked, so it sends the current selection,
            // not the one at remember time. It is rebuilt only when onValueSelected changes.
            val onSelect = remember(onValueSelected) {
                { onValueSelected(pickerValue) }
            }
            Column(
                modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingLg),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With no title, the whole title row and its padding are left out.
                if (title != null) {
                    Row(
                        modifier = Modifier.padding(
                            start = WahooTheme.dimens.horizontalPaddingLg,
                            end = WahooTheme.dimens.horizontalPaddingLg,
                            bottom = WahooTheme.dimens.verticalPadding
                        ),
                        verticalAlignment = Alignment.Top
                    ) {
                        WFText(
                            text = title,
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium
                        )
                        // The weighted spacer fills the rest of the row, so the title stays at the
                        // start.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }

                // Scrolling the picker only updates the local pickerValue. The caller hears
                // nothing until OK is pressed, and Cancel drops the change.
                WFPicker(
                    Modifier,
                    { itemModifier, index, item ->
                        WFText(
                            modifier = itemModifier,
                            text = label(index, item),
                            fontSize = WahooTheme.font.size.fontSizeMd
                        )
                    },
                    value = pickerValue,
                    onValueSelected = {
                        pickerValue = it
                    },
                    items = items
                )
                Row(
                    modifier = Modifier.padding(
                        top = WahooTheme.dimens.verticalPadding,
                        end = 8.dp,
                        bottom = 2.dp
                    ),
                    verticalAlignment = Alignment.Top
                ) {
                    // The weighted spacer takes the leftover row width, which pushes both buttons
                    // to the end.
                    Spacer(modifier = Modifier.weight(1f))
                    TextButton(
                        onClick = onDismiss,
                        shape = RoundedCornerShape(50)
                    ) {
                        WFText(
                            text = stringResource(R.string.Cancel).uppercase(),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium
                        )
                    }
                    // OK only reports the value and does not call onDismiss, so the caller must
                    // hide the dialog itself.
                    TextButton(
                        onClick = onSelect,
                        shape = RoundedCornerShape(50)
                    ) {
                        WFText(
                            text = stringResource(R.string.OK).uppercase(),
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium
                        )
                    }
                }
            }
        }
    }
}

/**
 * Alert dialog with a text field inside.
 *
 * @param modifier Optional [Modifier]
 * @param keyboardType Keyboard type for the text field. e.g. [KeyboardType.Text]
 * @param title Title for the dialog.
 * @param textFieldLabel Label to show for the text field
 * @param initialInput The initial input string if any.
 * @param openKeyboardOnShow Whether to automatically open keyboard when the dialog is shown.
 * @param onConfirm Called with the input string when the user presses the confirm button.
 * @param onDismiss Called when the user dismiss the dialog.
 */
@Composable
fun WFTextFieldDialog(
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType,
    title: String,
    textFieldLabel: String = "",
    initialInput: String,
    openKeyboardOnShow: Boolean = true,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit = {},
) {

    // Listen for focus requests to open keyboard when needed
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // initialInput is read only on first composition, and later values are ignored while the
    // dialog stays shown.
    var textFieldValue by remember { mutableStateOf(initialInput) }
    val cancelText = stringResource(R.string.Cancel)
    val okText = stringResource(R.string.OK)
    // Reads textFieldValue when confirm is clicked, so onConfirm gets the text as typed by then,
    // not initialInput.
    val onOK = remember(onConfirm) {
        { onConfirm(textFieldValue) }
    }

    // The dismiss button and an outside tap or back press both go to the same onDismiss.
    WFAlertDialog(
        modifier = modifier,
        title = title,
        descriptionContent = {
            WFOutlinedTextField(
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged {
                        // Opening the keyboard is tied to gaining focus, so it covers both the
                        // automatic focus request and a user tap. Nothing happens when no keyboard
                        // controller is available.
                        if (it.isFocused) {
                            keyboard?.show()
                        }
                    },
                value = textFieldValue,
                onValueChange = {
                    textFieldValue = it
                },
                label = textFieldLabel,
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    keyboard?.hide()
                    focusManager.clearFocus()
                })
            )
        },
        confirmText = okText,
        onConfirm = onOK,
        cancelText = cancelText,
        onCancel = onDismiss,
        onDismiss = onDismiss
    )

    // Automatically open keyboard when the dialog shows if openKeyboardOnShow is True
    LaunchedEffect(Unit) {
        if (openKeyboardOnShow) {
            focusRequester.requestFocus()
        }
    }
}
