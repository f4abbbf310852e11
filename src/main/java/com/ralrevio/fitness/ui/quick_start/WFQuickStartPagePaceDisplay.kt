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
 * Private top-level vals are file-scoped, so these don't clash with same-named vals elsewhere in
 * the package.
 */
private val snackbarHost = @Composable { it: SnackbarHostState -> WFSnackBarHost(hostState = it) }
/**
 * Identical to navbar_end_composable.
 */
private val closeIcon = @Composable { Image(painterResource(id = R.drawable.ic_close), stringResource(id = R.string.Close), Modifier.size(
            WahooTheme.dimens.iconSize), colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)) }
