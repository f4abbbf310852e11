/*
 * A private callable that accepts a view model and a universal link, ignores both and returns
 * without effect.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.fitness.utils.universal_link.WFUniversalLink

private object LinkNoOp : (WFUniversalLinkHandlerViewModel, WFUniversalLink) -> Unit {
    override fun invoke(model: WFUniversalLinkHandlerViewModel, link: WFUniversalLink) { /*no op*/ }
}
