/*
 * Function-object wrapper whose invoke just calls the supplied onJoinOtherNetwork callback.
 */
package com.ralrevio.fitness.ui.quick_start

private class JoinOtherNetworkClick(
    private val onJoinOtherNetwork: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onJoinOtherNetwork()
    }
}
