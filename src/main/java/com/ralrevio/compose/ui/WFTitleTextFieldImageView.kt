package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * Displays a title text, an optional description and a text field. There is also an image included to the right end.
 * For example:
 *
 *   |-------------------------------|
 *   |       WFText  -----    *     |
 *   |       description     ***    |
 *   |       [____mTextField____]   |
 *   |-------------------------------|
 *
 * @param title Title of the TitleTextFieldImageView, also used as the image content description
 * @param input Text of the mTextField
 * @param description Hint Description to describe the TextField
 * @param label Label of the mTextField
 * @param placeholder Placeholder of the mTextField
 * @param onValueChange Lambda function to run on mTextField input change
 * @param image Int resource for the image to the right end
 * @param trailingIcon Trailing icon of the mTextField
 * @param keyboardActions Lambda function to run on mTextField IME action. Defaults to hiding the keyboard and clearing focus on done.
 * @param keyboardOptions Options to handle keyboard action
 * @param textFieldWidth Width of [WFTextField]. Default to null.
 * @param imageSize Size of the right side @param image in Dp. Default to 100.dp.
 * */

@Composable
fun WFTitleTextFieldImageView(
    modifier: Modifier = Modifier,
    title: String,
    input: String,
    description: String? = null,
    label: String? = null,
    textFieldWidth: Dp? = null,
    placeholder: String? = null,
    keyboardOptions: KeyboardOptions? = KeyboardOptions(
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Done
    ),
    keyboardActions: KeyboardActions? = null,
    image: Int,
    imageSize: Dp = 100.dp,
    trailingIcon: @Composable (() -> Unit)? = null,
    onValueChange: (String) -> Unit
) {
    // Composition locals can only be read in composable scope, so both are captured here for use
    // inside the onDone lambda, which is not composable.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f gives the column whatever width the fixed-size image leaves, so long text
        // wraps instead of pushing the image out of the row; the end padding keeps a gap between
        // them.
        Column(
            modifier = Modifier
                .padding(
                    end = WahooTheme.dimens.horizontalPadding
                )
                .weight(1f),

            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WFText(
                text = title
            )

            // The description row is left out only for null; an empty string still adds a text
            // element.
            description?.let {
                WFText(
                    text = description,
                    color = WahooTheme.colors.textSecondary,
                    fontSize = WahooTheme.font.size.fontSizeSm
                )
            }

            // When no keyboardActions are passed, Done hides the keyboard and then clears focus.
            // Passing any actions replaces this default entirely. The default only fires if the
            // IME action stays Done, as in the default keyboardOptions.
            WFTextField(
                modifier = Modifier
                    .padding(top = WahooTheme.dimens.verticalPaddingMd)
                    .then(
                        textFieldWidth?.let {
                            // A null textFieldWidth chains the empty Modifier, leaving the field's
                            // own width unchanged.
                            Modifier.width(it)
                        } ?: Modifier
                    ),
                value = input,
                onValueChange = onValueChange,
                label = label,
                placeholder = placeholder,
                trailingIcon = trailingIcon,
                keyboardOptions = keyboardOptions ?: KeyboardOptions.Default,
                keyboardActions = keyboardActions
                    ?: KeyboardActions(onDone = {
                        keyboardController?.hide()
                        focusManager.clearFocus()
                    })
            )
        }

        // The title doubles as the content description, so accessibility services announce the
        // image with the title text.
        Image(
            painter = painterResource(image),
            contentDescription = title,
            modifier = Modifier
                .size(imageSize)
        )
    }
}
