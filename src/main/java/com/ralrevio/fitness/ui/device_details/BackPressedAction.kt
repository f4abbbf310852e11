/*
 * Function object that forwards each invocation to the wrapped onBackPressed callback.
 */
package com.ralrevio.fitness.ui.device_details

private class BackPressedAction(private val onBackPressed: () -> Unit) : () -> Unit {
    override fun invoke() {
        onBackPressed()
    }
}
