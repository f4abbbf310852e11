package com.ralrevio.fitness.ui.device_details

/**
 * Click action of the placeholder row shown when no network is saved.
 */
internal object EmptyNetworkAction : () -> Unit {
    /**
     * Does nothing, so tapping the placeholder row has no effect.
     */
    override fun invoke() = Unit
}
