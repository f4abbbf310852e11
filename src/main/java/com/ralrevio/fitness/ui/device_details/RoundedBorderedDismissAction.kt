/*
 * Function object that simply forwards an invocation to the wrapped dismiss callback.
 */
package com.ralrevio.fitness.ui.device_details

internal class RoundedBorderedDismissAction(private val onDismissRequest: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
