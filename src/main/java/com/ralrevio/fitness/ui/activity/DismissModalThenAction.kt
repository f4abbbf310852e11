/*
 * Wraps an action so that invoking it first dismisses the universal link modal, then runs that
 * action.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

private class DismissModalThenAction(
    private val viewModel: WFUniversalLinkHandlerViewModel,
    private val action: () -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissModal()
        action()
    }
}
