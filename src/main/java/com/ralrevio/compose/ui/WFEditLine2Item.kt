package com.ralrevio.compose.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation

import com.ralrevio.compose.theme.WahooTheme

/**
 *  Displays
 *  - a Text & TextField.
 *  - supports readOnly option
 *  - adds padding [Dimensions.horizontalPadding] & [Dimensions.verticalPadding] around the component
 *
 * @param modifier Modify the composable
 * @param title title text to label the text
 * @param text editable text to display
 * @param readOnly flag indicating the text field is read only or user editable
 * @param onValueChange editable callback to be called when the value is changed
 * @param visualTransformation The visual transformation filter for changing the visual
 * representation of the input. By default no visual transformation is applied
 * @param keyboardOptions Software keyboard options that contains configuration such as
 * [KeyboardType] and [ImeAction]
 * @param keyboardActions keyboard actions for the text field
 * @param onTextFieldClick callback to detect text field click action
 */
@Suppress("ModifierNotUsedAtRoot")
@Composable
fun WFEditLine2Item(
    modifier: Modifier = Modifier,
    title: String = "Title",
    text: String = "",
    readOnly: Boolean = false,
    onValueChange: (String) -> Unit = {},
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    onTextFieldClick: () -> Unit = {}
) {
    // Kept across recompositions and shared with the text field, so presses on the field show up
    // in the pressed check below.
    val interactionSource = remember { MutableInteractionSource() }

    // The pressed state is only observed for read only fields
    if (readOnly && interactionSource.collectIsPressedAsState().value) {
        // Runs during composition whenever the pressed state reads true, not once per click event.
        // Editable fields never invoke this callback.
        onTextFieldClick()
    }

    // The caller's modifier comes first, then full width and the theme padding on all four sides.
    Column(
        modifier = modifier.fillMaxWidth().padding(
            PaddingValues(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.verticalPadding,
                end = WahooTheme.dimens.horizontalPadding,
                bottom = WahooTheme.dimens.verticalPadding
            )
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WFText(
            text = title
        )
        // Fills the padded column width. The placeholder is always empty, and the title above acts
        // as the label.
        WFOutlinedTextField(
            modifier = Modifier.fillMaxWidth(),
            value = text,
            onValueChange = { onValueChange(it) },
            readOnly = readOnly,
            placeholder = "",
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            interactionSource = interactionSource
        )
    }
}
