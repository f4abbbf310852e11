/*
 * Wraps the Material 3 modal bottom sheet with the theme's shape, colours and inset rules. The
 * remember function builds a Material sheet state and wraps it in a WFModalBottomSheetDialogState.
 * The dialog takes that wrapper back and passes its inner SheetState to ModalBottomSheet. It also
 * adds status-bar padding and builds the content insets from BottomSheetDefaults.windowInsets.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.ralrevio.compose.theme.WahooTheme

@Composable
fun rememberWFModalBottomSheetDialogState(
    skipPartiallyExpanded: Boolean = false,
    confirmValueChange: (SheetValue) -> Boolean = { true },
): WFModalBottomSheetDialogState {
    val state = rememberModalBottomSheetState(skipPartiallyExpanded, confirmValueChange)
    // remember has no keys, so the wrapper is built on the first composition and kept across
    // recompositions, always holding the SheetState returned on that first call.
    return remember { WFModalBottomSheetDialogState(state) }
}

/**
 * The sheet is shown while this composable is in the composition; onDismissRequest fires on a
 * scrim tap or a swipe down, and the caller must then stop composing it.
 */
@Composable
fun WFModalBottomSheetDialog(
    modifier: Modifier = Modifier,
    density: Density = LocalDensity.current,
    onDismissRequest: () -> Unit,
    sheetState: WFModalBottomSheetDialogState,
    shape: Shape = RoundedCornerShape(
        WahooTheme.dimens.bottomSheetCornerRadius,
        WahooTheme.dimens.bottomSheetCornerRadius
    ),
    backgroundColor: Color = WahooTheme.colors.backgroundSheet,
    contentColor: Color = WahooTheme.colors.textPrimary,
    scrimColor: Color = WahooTheme.colors.backdropFill,
    dragHandle: @Composable (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Status-bar padding keeps the fully expanded sheet below the status bar, while the scrim
    // colour still fills the whole window.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier.statusBarsPadding(),
        sheetState = sheetState.sheetState,
        shape = shape,
        containerColor = backgroundColor,
        contentColor = contentColor,
        scrimColor = scrimColor,
        dragHandle = dragHandle,
        contentWindowInsets = {
            // Left, top and right insets always apply; the bottom inset only
            // when the device has soft keys.
            WindowInsets(
                left = BottomSheetDefaults.windowInsets.getLeft(density, LayoutDirection.Ltr),
                top = BottomSheetDefaults.windowInsets.getTop(density),
                right = BottomSheetDefaults.windowInsets.getRight(
                    density,
                    LayoutDirection.Ltr
                ),
                bottom = if (WahooTheme.deviceSettings.hasSoftKeys) {
                    // Insets are converted to pixels with the passed density, so for example a 48
                    // px navigation bar adds 48 px of bottom padding inside the sheet.
                    BottomSheetDefaults.windowInsets.getBottom(density)
                } else {
                    // Without soft keys the content reaches the bottom edge with no padding.
                    0
                },
            )
        },
        content = content,
    )
}
