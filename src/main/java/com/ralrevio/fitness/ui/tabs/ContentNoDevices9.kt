/*
 * Draws the empty state of the devices tab: a Bluetooth-off view when Bluetooth is off, otherwise
 * the no-devices-paired view. Both views get the same horizontal padding, based on screen width.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme

internal class ContentNoDevices9(
  private val onPairNew: (() -> Unit)
) : @Composable (Boolean) -> Unit {
  @Composable
  override fun invoke(isBluetoothOn: Boolean) {
    if (!isBluetoothOn) {
      NoBluetoothContent(
        modifier = Modifier.applyHorizontalPadding(
          WahooTheme.deviceSettings.screenWidthDp
        )
      )
    } else {
      // onPairNew is passed on only in this Bluetooth-on branch.
      NoDevicesPairedContent(
        modifier = Modifier.applyHorizontalPadding(
          WahooTheme.deviceSettings.screenWidthDp
        ),
        onPairNew = onPairNew
      )
    }
  }
}
