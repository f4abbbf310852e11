/*
 * Shows two number-keyboard text fields for a plan ID and a workout ID, and writes each edit
 * straight into MutableState holders that the caller owns. The class implements `@Composable () ->
 * Unit`, so an instance can be passed or called like a composable lambda. Next on the first field
 * moves focus forward, and Done on the second hides the soft keyboard and clears focus.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFTextField

/**
 * Holds no state of its own, so the caller reads the entered IDs back from planIdState and
 * workoutIdState.
 */
private class PlayrTestingIdFields(
    private val planIdState: MutableState<String>,
    private val focusManager: FocusManager,
    private val workoutIdState: MutableState<String>,
    private val keyboardController: SoftwareKeyboardController?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = WahooTheme.dimens.horizontalPadding,
                    vertical = WahooTheme.dimens.verticalPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // KeyboardType.Number only picks the keyboard layout, and onValueChange stores
            // whatever text arrives, so nothing here checks that the value is numeric.
            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = planIdState.value,
                onValueChange = {
                    planIdState.value = it
                },
                title = "Plan ID",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Next) }),
            )
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
            // When keyboardController is null, the safe call skips hiding the keyboard and Done
            // only clears focus.
            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = workoutIdState.value,
                onValueChange = {
                    workoutIdState.value = it
                },
                title = "Workout ID",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }),
            )
        }
    }

}
