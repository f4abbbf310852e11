/*
 * Wraps a dismiss-request callback as a function object that just forwards to it.
 */
package com.ralrevio.fitness.ui.device_details

internal class ModalDismissAction(
    private val onDismissRequest: () -> Unit
) : () -> Unit {
    override fun invoke() {
                    onDismissRequest()
                
    }
}
