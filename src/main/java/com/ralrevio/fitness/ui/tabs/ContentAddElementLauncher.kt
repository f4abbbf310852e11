package com.ralrevio.fitness.ui.tabs

import android.content.Context
import com.ralrevio.fitness.ui.activity.WFQrScanActivity.Companion.Result
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import kotlinx.coroutines.delay

internal suspend fun addElementLauncher(result: Result, context: Context) {
  // Short delay before handling the scan result
  delay(250)
  // A BTLE name always becomes a quick-start link. A Wahoo link is notified only when fromUri
  // returns non-null.
  when (result) {
    is Result.BtleName -> {
      WFUniversalLink.create(
        WFUniversalLinkPath.QUICK_START,
        result.btleName
      ).notifyListeners(context)
    }
    is Result.WahooLink -> {
      WFUniversalLink.fromUri(result.uri)
        ?.notifyListeners(context)
    }
    // An unrecognised scan carries no link, so nothing is notified.
    Result.Unknown -> {}
  }
}
