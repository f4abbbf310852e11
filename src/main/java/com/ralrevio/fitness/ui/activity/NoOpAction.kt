/*
 * Shared no-argument callback that does nothing when invoked, for slots requiring an action.
 */
package com.ralrevio.fitness.ui.activity

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
