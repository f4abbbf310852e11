/*
 * A private callable that takes the view model and does nothing with it.
 */
package com.ralrevio.fitness.viewmodel

private object ModelNoOp : (WFUniversalLinkHandlerViewModel) -> Unit {
    override fun invoke(model: WFUniversalLinkHandlerViewModel) { /*no op*/ }
}
