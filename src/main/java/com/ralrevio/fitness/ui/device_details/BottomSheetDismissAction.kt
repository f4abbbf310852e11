/*
 * Function object that just calls the wrapped dismiss callback when invoked.
 */
package com.ralrevio.fitness.ui.device_details

internal class BottomSheetDismissAction(private val onDismissRequest: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
