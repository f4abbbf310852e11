package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel

/**
 * Runs once the sheet is hidden: the view model drops the modal, then the follow-up action runs.
 */
class UniversalLinkHandlerModalHideAction(
    private val viewModel: WFUniversalLinkHandlerViewModel,
    private val action: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        viewModel.dismissModal()
        action()
    }
}
