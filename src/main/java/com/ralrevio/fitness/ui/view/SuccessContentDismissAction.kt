package com.ralrevio.fitness.ui.view

/**
 * Dismissing this content needs no follow-up work; one shared stateless instance.
 */
internal object SuccessContentDismissAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
