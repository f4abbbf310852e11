/*
 * Four WFAlertDialog overloads funnel into one another until they reach the last one, which is the
 * only one that builds the Material AlertDialog. The overloads that take a plain description
 * string wrap it in a styled WFText lambda. The overloads that take confirmText wrap that text in
 * DefaultConfirmButton. Every path ends in the overload that takes descriptionContent and
 * confirmButton slots, where the title, the cancel button, the theme shape and the background are
 * put together. DefaultConfirmButton remembers whether it was clicked, and it calls
 * onAnimationComplete only when it leaves composition after such a click.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme

/**
 * The Wahoo Fitness variant of an [AlertDialog].
 *
 * This component supports the following usage:
 *
 * ```
 * @Composable
 * fun ExampleDialog() {
 *   // Simple usage with custom handlers
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     confirmText = "Yes",
 *     cancelText = "No",
 *     onConfirm = { ... },
 *     onCancel = { ... },
 *   )
 *
 *   // Highly-customized usage
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     descriptionContent = { ... },
 *     confirmButton = { ... },
 *     cancelText = "Cancel",
 *     onCancel = { ... },
 *   )
 * }
 * ```
 */
@Composable
fun WFAlertDialog(
    modifier: Modifier = Modifier,
    title: String,
    titleTextColor: Color = WahooTheme.colors.textPrimary,
    titleFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    titleFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsMedium,
    description: String? = null,
    descriptionTextColor: Color = WahooTheme.colors.textPrimary,
    descriptionFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    descriptionFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    confirmText: String,
    confirmTextColor: Color = WahooTheme.colors.textPrimary,
    confirmFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    confirmFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    onConfirm: (() -> Unit)? = null,
    cancelText: String? = null,
    cancelTextColor: Color = WahooTheme.colors.textPrimary,
    cancelFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    cancelFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    onCancel: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    onConfirmAnimationComplete: () -> Unit = {},
) {
    // A null description gives a null descriptionContent. AlertDialog then gets no text slot, and
    // the title keeps its bottom padding further down.
    val descriptionContent: (@Composable () -> Unit)? =
        description?.let {
            @Composable {
                WFText(
                    text = it,
                    color = descriptionTextColor,
                    fontSize = descriptionFontSize,
                    fontWeight = descriptionFontWeight,
                )
            }
        }

    // Passing the nullable composable lambda in the description position picks the overload that
    // takes descriptionContent and a nullable confirmText. That overload then turns confirmText,
    // onConfirm and onConfirmAnimationComplete into a DefaultConfirmButton.
    WFAlertDialog(
        modifier = modifier,
        title,
        titleTextColor = titleTextColor,
        titleFontSize = titleFontSize,
        titleFontWeight = titleFontWeight,
        descriptionContent,
        confirmText = confirmText,
        confirmTextColor = confirmTextColor,
        confirmFontSize = confirmFontSize,
        confirmFontWeight = confirmFontWeight,
        onConfirm = onConfirm,
        cancelText = cancelText,
        cancelTextColor = cancelTextColor,
        cancelFontSize = cancelFontSize,
        cancelFontWeight = cancelFontWeight,
        onCancel = onCancel,
        onDismiss = onDismiss,
        onConfirmAnimationComplete = onConfirmAnimationComplete,
    )
}

/**
 * The Wahoo Fitness variant of an [AlertDialog].
 *
 * This component supports the following usage:
 *
 * ```
 * @Composable
 * fun ExampleDialog() {
 *   // Simple usage with custom handlers
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     confirmText = "Yes",
 *     cancelText = "No",
 *     onConfirm = { ... },
 *     onCancel = { ... },
 *   )
 *
 *   // Highly-customized usage
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     descriptionContent = { ... },
 *     confirmButton = { ... },
 *     cancelText = "Cancel",
 *     onCancel = { ... },
 *   )
 * }
 * ```
 */
@Composable
fun WFAlertDialog(
    modifier: Modifier = Modifier,
    title: String,
    titleTextColor: Color = WahooTheme.colors.textPrimary,
    titleFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    titleFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsMedium,
    description: String? = null,
    descriptionTextColor: Color = WahooTheme.colors.textPrimary,
    descriptionFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    descriptionFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    confirmButton: @Composable () -> Unit,
    cancelText: String? = null,
    cancelTextColor: Color = WahooTheme.colors.textPrimary,
    cancelFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    cancelFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    onCancel: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // The description is converted the same way as in the text-and-handler overload. The caller's
    // confirmButton is passed on untouched, so no confirm animation callback applies here.
    val descriptionContent: (@Composable () -> Unit)? =
        description?.let {
            @Composable {
                WFText(
                    text = it,
                    color = descriptionTextColor,
                    fontSize = descriptionFontSize,
                    fontWeight = descriptionFontWeight,
                )
            }
        }

    // Because confirmButton is already a composable, this call goes straight to the overload that
    // builds the AlertDialog.
    WFAlertDialog(
        modifier = modifier,
        title,
        titleTextColor = titleTextColor,
        titleFontSize = titleFontSize,
        titleFontWeight = titleFontWeight,
        descriptionContent,
        confirmButton = confirmButton,
        cancelText = cancelText,
        cancelTextColor = cancelTextColor,
        cancelFontSize = cancelFontSize,
        cancelFontWeight = cancelFontWeight,
        onCancel = onCancel,
        onDismiss = onDismiss,
    )
}

/**
 * The Wahoo Fitness variant of an [AlertDialog].
 *
 * This component supports the following usage:
 *
 * ```
 * @Composable
 * fun ExampleDialog() {
 *   // Simple usage with custom handlers
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     confirmText = "Yes",
 *     cancelText = "No",
 *     onConfirm = { ... },
 *     onCancel = { ... },
 *   )
 *
 *   // Highly-customized usage
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     descriptionContent = { ... },
 *     confirmButton = { ... },
 *     cancelText = "Cancel",
 *     onCancel = { ... },
 *   )
 * }
 * ```
 */
@Composable
fun WFAlertDialog(
    modifier: Modifier = Modifier,
    title: String,
    titleTextColor: Color = WahooTheme.colors.textPrimary,
    titleFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    titleFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsMedium,
    descriptionContent: (@Composable () -> Unit)? = null,
    confirmText: String? = null,
    confirmTextColor: Color = WahooTheme.colors.textPrimary,
    confirmFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    confirmFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    onConfirm: (() -> Unit)? = null,
    cancelText: String? = null,
    cancelTextColor: Color = WahooTheme.colors.textPrimary,
    cancelFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    cancelFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    onCancel: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    onConfirmAnimationComplete: () -> Unit = {},
) {
    // The confirm slot is always passed, even when confirmText is null. In that case the lambda
    // just renders nothing, so the dialog shows no confirm button.
    val confirmButton: @Composable () -> Unit = {
        if (confirmText != null) {
            DefaultConfirmButton(
                text = confirmText,
                textColor = confirmTextColor,
                fontSize = confirmFontSize,
                fontWeight = confirmFontWeight,
                onConfirm = onConfirm,
                onAnimationComplete = onConfirmAnimationComplete,
            )
        }
    }

    // This is the last step of the funnel. From here, only slots and styling reach the AlertDialog
    // builder.
    WFAlertDialog(
        modifier = modifier,
        title,
        titleTextColor = titleTextColor,
        titleFontSize = titleFontSize,
        titleFontWeight = titleFontWeight,
        descriptionContent,
        confirmButton = confirmButton,
        cancelText = cancelText,
        cancelTextColor = cancelTextColor,
        cancelFontSize = cancelFontSize,
        cancelFontWeight = cancelFontWeight,
        onCancel = onCancel,
        onDismiss = onDismiss,
    )
}

/**
 * The Wahoo Fitness variant of an [AlertDialog].
 *
 * This component supports the following usage:
 *
 * ```
 * @Composable
 * fun ExampleDialog() {
 *   // Simple usage with custom handlers
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     confirmText = "Yes",
 *     cancelText = "No",
 *     onConfirm = { ... },
 *     onCancel = { ... },
 *   )
 *
 *   // Highly-customized usage
 *   WFAlertDialog(
 *     title = "Are you sure?",
 *     descriptionContent = { ... },
 *     confirmButton = { ... },
 *     cancelText = "Cancel",
 *     onCancel = { ... },
 *   )
 * }
 * ```
 */
@Composable
fun WFAlertDialog(
    modifier: Modifier = Modifier,
    title: String,
    titleTextColor: Color = WahooTheme.colors.textPrimary,
    titleFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    titleFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsMedium,
    descriptionContent: (@Composable () -> Unit)? = null,
    confirmButton: @Composable () -> Unit,
    cancelText: String? = null,
    cancelTextColor: Color = WahooTheme.colors.textPrimary,
    cancelFontSize: TextUnit = WahooTheme.font.size.fontSizeBase,
    cancelFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    onCancel: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Theme values are read here in composable scope and handed to AlertDialog as plain values.
    val shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius)
    val backgroundPaperElevation24 = WahooTheme.colors.backgroundPaperElevation24
    // Keying remember on onDismiss keeps one lambda instance across recompositions until onDismiss
    // changes. When onDismiss is null, a back press or an outside tap calls nothing, and the
    // dialog stays up until the caller stops composing it.
    val onDismissRequest: () -> Unit = remember(onDismiss) { { onDismiss?.invoke() } }

    val titleContent = @Composable {
        // The padding makes room between the title and the buttons. When a description exists, the
        // text slot sits under the title and no extra gap is added.
        val paddingBottom =
            if (descriptionContent == null) {
                // For example, with descriptionContent null the title gets bottom padding equal to
                // verticalPadding. With a description it gets 0.dp.
                WahooTheme.dimens.verticalPadding
            } else {
                0.dp
            }
        WFText(
            text = title,
            modifier = Modifier.padding(bottom = paddingBottom),
            color = titleTextColor,
            fontSize = titleFontSize,
            fontWeight = titleFontWeight,
        )
    }

    // cancelText alone decides whether a cancel button appears. An onCancel without cancelText is
    // never reachable, and cancelText without onCancel shows a button whose click does nothing.
    val dismissButton = @Composable {
        if (cancelText != null) {
            // RoundedCornerShape(50) is read as a percentage, so the corners are half the button's
            // height, which gives a pill shape. The click lambda is remembered per onCancel.
            TextButton(
                onClick = remember(onCancel) { { onCancel?.invoke() } },
                shape = RoundedCornerShape(50),
            ) {
                WFText(
                    text = cancelText,
                    color = cancelTextColor,
                    fontSize = cancelFontSize,
                    fontWeight = cancelFontWeight,
                )
            }
        }
    }

    // onDismissRequest covers the back press and outside taps, while the cancel button calls
    // onCancel. These are separate callbacks, and one does not trigger the other.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = confirmButton,
        modifier = modifier,
        dismissButton = dismissButton,
        title = titleContent,
        text = descriptionContent,
        shape = shape,
        backgroundColor = backgroundPaperElevation24,
    )
}

/**
 * DefaultConfirmButton is a pill-shaped text button that calls onConfirm when clicked. Once it has
 * been clicked, it also calls onAnimationComplete when the button later leaves composition, which
 * is when the caller removes the dialog.
 */
@Composable
private fun DefaultConfirmButton(
    modifier: Modifier = Modifier,
    text: String,
    textColor: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    onConfirm: (() -> Unit)?,
    onAnimationComplete: (() -> Unit)?,
) {
    // The flag lives for as long as this button stays in composition and is never reset. It is
    // read only in onDispose, so changing it causes no visible recomposition effect.
    val didConfirm = remember { mutableStateOf(false) }
    TextButton(
        onClick = remember(onConfirm) {
            {
                // The flag is set before onConfirm runs. If onConfirm removes the dialog, the flag
                // is already true by the time onDispose fires.
                didConfirm.value = true
                onConfirm?.invoke()
            }
        },
        modifier = modifier,
        shape = RoundedCornerShape(50),
    ) {
        // Text styling comes only from the parameters passed in. By default, the public overloads
        // fill these from WahooTheme.
        WFText(
            text = text,
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
        )
    }

    // Once the button leaves composition after a confirm, report the finished animation
    DisposableEffect(Unit) {
        // This runs when the button leaves composition. The effect is keyed on Unit, so it is
        // created once and keeps the onAnimationComplete value from the first composition. Later
        // values of that parameter are not seen here.
        onDispose {
            // If the dialog goes away after a cancel or a dismiss, the button was never clicked,
            // so onAnimationComplete is not called.
            if (didConfirm.value) {
                onAnimationComplete?.invoke()
            }
        }
    }
}
