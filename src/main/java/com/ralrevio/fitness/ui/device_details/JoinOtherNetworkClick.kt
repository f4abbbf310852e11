/*
 * Wraps a no-argument callback as a function object that forwards each call.
 */
package com.ralrevio.fitness.ui.device_details

class JoinOtherNetworkClick(
    private val onJoinOtherNetwork: () -> Unit,

    ) : () -> Unit {
    override operator fun invoke() {
        onJoinOtherNetwork()
    }
}
