package com.ralrevio.compose.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * Layout Item for a [WFTextField] that appears on the right side and a [WFText] that appears on the left side.
 *
 * When [showDialogPrompt] is set to true. It will show the [WFTextFieldDialog] when the text field is clicked by the user.
 *
 * When [onShowCustomPrompt] is set, it will not show the [WFTextFieldDialog] when the text field is clicked by the user, but instead
 * call the function that is passed in. This allows you to customize the layout in the [showDialogPrompt].
 *
 * When [onShowCustomPrompt] and [showDialogPrompt] is NOT set, the text field is not clickable by the user or in any way allow user
 * interactions apart from keyboard input if this is RootField is in focused
 */
@Composable
fun WFTitleTextFieldItem(
    modifier: Modifier = Modifier,
    title: String,
    text: String,
    textSuffix: String? = null,
    includeSpaceBetweenSuffix: Boolean = false,
    label: String = "",
    contentPadding: PaddingValues =
        PaddingValues(
            horizontal = WahooTheme.dimens.horizontalPadding,
            vertical = 4.dp,
        ),
    showDialogPrompt: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    onShowCustomPrompt: (() -> Unit)? = null,
    onValueChange: ((String) -> Unit)? = null,
    onDone: (() -> Unit)? = null
) {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Remembered across recompositions; the dialog starts closed.
    var isShowingDialog by remember { mutableStateOf(false) }

    Row(
        modifier = modifier.fillMaxWidth().padding(contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title takes 0.6 of the row width and the field the remaining 0.4.
        WFText(
            modifier = Modifier.weight(0.6f).padding(end = WahooTheme.dimens.horizontalPadding),
            text = title,
        )

        // The field is read-only and disabled whenever a prompt is configured, so a tap on it only
        // reaches this clickable and input comes only through the prompt.
        val dynamicModifier = if (showDialogPrompt || onShowCustomPrompt != null) {
            Modifier
                .clickable(onClick = remember(onShowCustomPrompt) {
                    {
                        // A custom prompt takes precedence, so when both are given the built-in
                        // dialog is never opened.
                        if (onShowCustomPrompt != null) {
                            onShowCustomPrompt()
                        } else {
                            isShowingDialog = true
                        }
                    }
                })
        } else {
            Modifier
        }

        WFTextField(
            modifier = Modifier.weight(0.4f)
                .then(dynamicModifier),
            value = if (textSuffix != null) {
                // With text "42" and suffix "kg", this shows "42 kg" or "42kg".
                if (includeSpaceBetweenSuffix) "$text $textSuffix" else "$text$textSuffix"
            } else text,
            readOnly = showDialogPrompt || onShowCustomPrompt != null,
            enabled = !(showDialogPrompt || onShowCustomPrompt != null),
            label = label,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Done),
            onValueChange = remember(onValueChange, textSuffix, includeSpaceBetweenSuffix) {
                { value: String ->
                    val shownSuffix = when {
                        textSuffix == null -> ""
                        includeSpaceBetweenSuffix -> " $textSuffix"
                        else -> textSuffix
                    }
                    onValueChange?.invoke(value.removeSuffix(shownSuffix))
                }
            },
            keyboardActions = KeyboardActions(onDone = {
                keyboard?.hide()
                focusManager.clearFocus()
                onDone?.invoke()
            }),
        )
    }

    // The dialog needs both the flag and showDialogPrompt, so a custom prompt alone never shows
    // it.
    if (showDialogPrompt && isShowingDialog) {
        // The dialog starts from the bare text, without the suffix shown in the field.
        WFTextFieldDialog(
            keyboardType = keyboardType,
            title = title,
            textFieldLabel = title,
            initialInput = text,
            onConfirm = remember(onValueChange) {
                { input: String ->
                    isShowingDialog = false
                    // The dialog is closed before the value is passed on, even when no
                    // onValueChange is given.
                    onValueChange?.invoke(input)
                }
            },
            onDismiss = remember {
                {
                    // Dismissing closes the dialog without reporting any value.
                    isShowingDialog = false
                }
            }
        )
    }

}
