/*
 * Returns a callback that, for each QR scan result, starts a coroutine in the given scope, waits
 * briefly, then turns the result into a universal link and calls notifyListeners on it with the
 * context.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context

import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal fun ElemntLauncherResultHandler(
    scope: CoroutineScope,
    context: Context
): (WFQrScanActivity.Companion.Result) -> Unit =
    { result: WFQrScanActivity.Companion.Result ->
        scope.launch {
            // brief pause before acting on the scan result
            delay(250L)
            // A Bluetooth name becomes a quick-start link and a link result is parsed from its
            // URI; any other result type maps to null.
            val url = when (result) {
                is WFQrScanActivity.Companion.Result.BtleName ->
                    WFUniversalLink.create(
                        WFUniversalLinkPath.QUICK_START,
                        result.btleName
                    )

                is WFQrScanActivity.Companion.Result.WahooLink ->
                    WFUniversalLink.fromUri(result.uri)

                else ->
                    null
            }
            // With a null link nothing is notified, so unhandled scan results end silently.
            url?.notifyListeners(context)
        }
    }
