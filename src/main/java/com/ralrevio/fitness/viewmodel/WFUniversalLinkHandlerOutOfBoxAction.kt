/*
 * Wraps an out-of-box universal link as a function value; invoking it logs the path and passes the
 * product type and the link's hardware version to the view model's out-of-box handler.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.common.log.Log
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath

internal class WFUniversalLinkHandlerOutOfBoxAction(
    private val viewModel: WFUniversalLinkHandlerViewModel,
    private val productTypeId: Int,
    private val universalLink: WFUniversalLink
) : () -> Unit {

    override fun invoke() {
        Log.d("WFUniversalLinkHandlerViewModel", "processQuickStart", "processing as ${WFUniversalLinkPath.OUT_OF_BOX}")
        // The view model also goes in as the first argument, and the final flag is always true.
        viewModel.onOpenOutOfBox(
            viewModel,
            productTypeId,
            universalLink.queryParams.hardwareVersion,
            true
        )
    }
}
