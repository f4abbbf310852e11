/*
 * Action that passes the model, plan id and nullable workout id to onOpenPlayr.
 */
package com.ralrevio.fitness.viewmodel

internal class OpenPlayrAction(private val model: WFUniversalLinkHandlerViewModel, private val planId: Int, private val workoutId: Int?) : () -> Unit {

    override fun invoke() {
        model.onOpenPlayr.invoke(model, planId, workoutId)
    }
}
