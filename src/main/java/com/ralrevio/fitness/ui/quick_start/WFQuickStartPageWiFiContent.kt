package com.ralrevio.fitness.ui.quick_start

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.fitness.R

/**
 * File-private copy; the same name in other files of this package causes no conflict.
 */
private val snackbarHost = @Composable { it: SnackbarHostState -> WFSnackBarHost(hostState = it) }
/**
 * Size and tint are read from WahooTheme, so the icon follows theme changes.
 */
private val closeIcon = @Composable { Image(painterResource(id = R.drawable.ic_close), stringResource(id = R.string.Close), Modifier.size(
            WahooTheme.dimens.iconSize), colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)) }
// Header text depends on whether a network scan is in progress
private val networksHeader = @Composable { it: Boolean -> WFHeader(modifier = Modifier.fillMaxWidth(), title = stringResource(id = if (it) R.string.Searching_nearby_networks else R.string.Setup_wifi_available_networks), padding = wfHeaderPadding(0.dp)) }
/**
 * Shows only a title and a chevron; no detail text or icon is passed to WFIconTitleDetailItem.
 */
private val joinOtherNetworkItem = @Composable { WFIconTitleDetailItem(
        title = stringResource(id = R.string.Setup_wifi_join_other_network_sentence_cased_ellipses),
        chevron = true
      ) }
