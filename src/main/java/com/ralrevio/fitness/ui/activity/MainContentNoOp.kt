/*
 * Shared callback that does nothing when invoked.
 */
package com.ralrevio.fitness.ui.activity

internal object MainContentNoOp : () -> Unit {
    override fun invoke() {}
}
