/*
 * Passes its parameters through to the material OutlinedTextField, with singleLine fixed to true
 * and the colours fixed to the shared WF set, so callers cannot ask for a multi-line field or
 * other colours. The default interaction source is remembered, so it lasts across recompositions;
 * callers supply their own to watch focus or presses.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation
import com.ralrevio.compose.util.wfOutlinedTextFieldColors

/**
 * Outlined text field in the WF style: theme colours from [wfOutlinedTextFieldColors], the
 * material outline, and the label and placeholder drawn as [WFText]. An empty or null label
 * or placeholder shows none.
 */
@Composable
fun WFOutlinedTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    label: String? = null,
    placeholder: String? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    // takeIf drops an empty string and let wraps what is left in a composable lambda. A null slot
    // tells OutlinedTextField that there is no label or placeholder at all, which differs from a
    // lambda that draws empty text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        label = label?.takeIf { it.isNotEmpty() }?.let { { WFText(text = it) } },
        placeholder = placeholder?.takeIf { it.isNotEmpty() }?.let { { WFText(text = it) } },
        trailingIcon = trailingIcon,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        interactionSource = interactionSource,
        colors = wfOutlinedTextFieldColors(),
    )
}
