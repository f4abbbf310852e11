/*
 * A private callable that takes a model, an index and a nullable value, and does nothing.
 */
package com.ralrevio.fitness.viewmodel

private object ModelIndexValueNoOp : (WFUniversalLinkHandlerViewModel, Int, Int?) -> Unit {
    override fun invoke(model: WFUniversalLinkHandlerViewModel, index: Int, value: Int?) { /*no op*/ }
}
