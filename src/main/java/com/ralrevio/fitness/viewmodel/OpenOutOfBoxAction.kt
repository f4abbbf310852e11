/*
 * No-argument action that calls the model's out-of-box handler with the model, product type id,
 * the link's hardware version and false.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.fitness.utils.universal_link.WFUniversalLink

internal class OpenOutOfBoxAction(private val model: WFUniversalLinkHandlerViewModel, private val productTypeId: Int, private val universalLink: WFUniversalLink) : () -> Unit {

    override fun invoke() {
        model.onOpenOutOfBox.invoke(model, productTypeId, universalLink.queryParams.hardwareVersion, false)
    }
}
