/*
 * Renders a full-screen prompt explaining a missing permission or a disabled service, taking all
 * its text from the given WFPermissionType. Equal weighted spacers center the content vertically,
 * and the icon depends on the type. The action button appears only when the type supplies a label.
 * Pressing it calls onGrantPermission whatever the type, so the caller decides what to request or
 * open.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BluetoothDisabled
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.R
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText

@Composable
fun WFPermissionView(
    modifier: Modifier = Modifier,
    type: WFPermissionType,
    onGrantPermission: () -> Unit,
) {
    // Tracks whether the location explanation has been expanded. It is only ever set to true here,
    // so it stays open until the composable leaves composition and the remembered value is
    // dropped.
    var showWhyAboutLocationPermissions by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(WahooTheme.colors.backgroundDefault)
            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Works with the weighted spacer below the text to split the leftover height equally. This
        // keeps the icon and text in the middle and pushes the button to the bottom.
        Spacer(modifier = Modifier.weight(1f))

        // Bluetooth gets its own disabled-Bluetooth vector, while every other type shares a tinted
        // warning drawable. Both are labelled with the title for accessibility.
        if (type == WFPermissionType.BLUETOOTH) {
            Icon(
                imageVector = Icons.Filled.BluetoothDisabled,
                contentDescription = stringResource(type.title()),
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                tint = WahooTheme.colors.warningMain
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.ic_warning_outline),
                contentDescription = stringResource(type.title()),
                modifier = Modifier.size(WahooTheme.dimens.iconSize),
                colorFilter = ColorFilter.tint(WahooTheme.colors.warningMain),
            )
        }

        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPaddingMd))

        WFText(
            text = stringResource(type.title()),
            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
            fontSize = WahooTheme.font.size.fontSizeMd,
        )

        WFText(
            text = stringResource(type.description()),
            textAlign = TextAlign.Center
        )
        // Location permission's description
        if (type == WFPermissionType.ACCESS_FINE_LOCATION) {
            Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
            // Only the location type shows this button, and tapping it reveals the explanation
            // below with an animation. CornerSize(50) is a percentage, so the ends are fully
            // rounded.
            WFButton(
                style = WFButtonStyle.FLAT,
                shape = RoundedCornerShape(CornerSize(50)),
                fontSizeOverride = WahooTheme.font.size.fontSizeSm,
                text = stringResource(R.string.Why_ques),
                onClick = {
                    showWhyAboutLocationPermissions = true
                }
            )
            WFAnimatedVisibility(
                visible = showWhyAboutLocationPermissions,
                content = {
                    WFText(
                        text = stringResource(R.string.FINE_Location_permissions_allow_Bluetooth_to_scan_for_ANT_sensors),
                    )
                }
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        // Types whose button() returns 0, namely LOCATION_SERVICES and BLUETOOTH, get no button,
        // because stringResource(0) would fail to resolve.
        if (type.button() != 0) {
            WFButton(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(CornerSize(50)),
                text = stringResource(type.button()),
                onClick = onGrantPermission,
            )
        }

        // Bottom gap that keeps the button off the screen edge.
        Spacer(modifier = Modifier.size(WahooTheme.dimens.verticalPadding))
    }
}
