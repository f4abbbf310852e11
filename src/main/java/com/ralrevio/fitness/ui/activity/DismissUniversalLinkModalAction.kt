/*
 * Exposes the universal link view model's modal dismissal as a no-argument callback, doing nothing
 * else.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

private class DismissUniversalLinkModalAction(
    private val viewModel: WFUniversalLinkHandlerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissModal()
    }
}
