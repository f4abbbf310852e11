/*
 * A singleton remote-sensor callback; invoking it discards the sensor and returns Unit.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.support.stdprocessors.StdRemoteSensor

internal object WFDeviceViewLambda5 : Function1<StdRemoteSensor, Unit> {
    public override fun invoke(it: StdRemoteSensor): Unit = Unit
}
