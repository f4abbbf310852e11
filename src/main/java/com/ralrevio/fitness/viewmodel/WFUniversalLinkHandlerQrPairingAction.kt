/*
 * Wraps a quick-start box link as a function value; invoking it logs the link and asks the view
 * model to open QR pairing.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.common.log.Log
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath

internal class WFUniversalLinkHandlerQrPairingAction(
    private val viewModel: WFUniversalLinkHandlerViewModel
) : () -> Unit {
    override fun invoke() {
        Log.d(
            "WFUniversalLinkHandlerViewModel",
            "processQuickStart",
            "processing as Gen3 Bike Computer ${WFUniversalLinkPath.QUICK_START} box link"
        )
        // The view model is also passed to its own handler.
        viewModel.onOpenQrPairing(viewModel)
    }
}
