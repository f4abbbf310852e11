/*
 * Singleton click handler that does nothing; the placeholder network row uses it.
 */
package com.ralrevio.fitness.ui.quick_start

internal object NoOpClick : () -> Unit {
    override fun invoke() {
    }
}
