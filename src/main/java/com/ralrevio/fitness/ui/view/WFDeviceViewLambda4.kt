/*
 * A shared singleton no-argument callback whose invoke does nothing and returns Unit.
 */
package com.ralrevio.fitness.ui.view

internal object WFDeviceViewLambda4 : Function0<Unit> {
    public override fun invoke(): Unit = Unit
}
