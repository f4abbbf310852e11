/*
 * A private callable that takes a model, an index, a nullable value and a flag, and does nothing.
 */
package com.ralrevio.fitness.viewmodel

private object ModelIndexValueFlagNoOp : (WFUniversalLinkHandlerViewModel, Int, Int?, Boolean) -> Unit {
    override fun invoke(model: WFUniversalLinkHandlerViewModel, index: Int, value: Int?, flag: Boolean) { /*no op*/ }
}
