/*
 * A private callable that takes a view model and an index and does nothing.
 */
package com.ralrevio.fitness.viewmodel

private object IndexNoOp : (WFUniversalLinkHandlerViewModel, Int) -> Unit {
    override fun invoke(model: WFUniversalLinkHandlerViewModel, index: Int) { /*no op*/ }
}
