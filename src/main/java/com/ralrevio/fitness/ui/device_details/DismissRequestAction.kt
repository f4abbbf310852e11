/*
 * Function object that forwards each invocation to the wrapped onDismissRequest callback.
 */
package com.ralrevio.fitness.ui.device_details

private class DismissRequestAction(private val onDismissRequest: () -> Unit) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
