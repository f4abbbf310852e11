package com.ralrevio.fitness.ui.quick_start

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

/**
 * Package-wide; the caller creates and owns the SnackbarHostState.
 */
internal val snackbar_composable: @Composable (SnackbarHostState) -> Unit = @Composable { hostState ->
  WFSnackBarHost(hostState = hostState)
}

/**
 * Tinted with textPrimary so it matches theme text. The localized Close string is its content
 * description.
 */
internal val navbar_end_composable: @Composable () -> Unit = @Composable {
  Image(
    painterResource(id = R.drawable.ic_close),
    stringResource(id = R.string.Close),
    Modifier.size(WahooTheme.dimens.iconSize),
    colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
  )
}
