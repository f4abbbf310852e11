/*
 * A () -> Unit handler whose invocation deliberately has no effect.
 */
package com.ralrevio.fitness.ui.device_details

internal object CalibrationInProgressNoOpAction : () -> Unit {

    override fun invoke() {
        doNothing()
    }

    private fun doNothing() = Unit
}
