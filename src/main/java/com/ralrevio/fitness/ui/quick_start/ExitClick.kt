/*
 * Wraps an exit callback as a function object whose invoke simply calls onExit.
 */
package com.ralrevio.fitness.ui.quick_start

private class ExitClick(
    private val onExit: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onExit()
    }
}
