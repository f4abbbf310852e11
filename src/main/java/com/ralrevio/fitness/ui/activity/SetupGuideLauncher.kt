/*
 * Converts a WFSetUpGuideActivity result into a QUICK_START universal link. When the code is 1001,
 * it waits 200 ms in the given scope. It then builds the link from the product type, the hardware
 * version and the local out-of-box source, and notifies its listeners through the context.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SetupGuideLauncher(
    private val scope: CoroutineScope,
    private val context: Context
) : (WFSetUpGuideActivity.Companion.Result) -> Unit {

    override fun invoke(result: WFSetUpGuideActivity.Companion.Result) {
        // A productType of -1 or any other code means no link is built.
        if (result.code == 1001 && result.productType != -1) {
            scope.launch {
                delay(200)
                val universalLink: WFUniversalLink = WFUniversalLink.create(
                    WFUniversalLinkPath.QUICK_START,
                    result.productType,
                    result.hardwareVersion,
                    WFUniversalLinkSource.fromLocalOutOfBoxExp().raw
                )
                // The link is created fresh on each result and is only used here.
                universalLink.notifyListeners(context)
            }
        }
    }
}
