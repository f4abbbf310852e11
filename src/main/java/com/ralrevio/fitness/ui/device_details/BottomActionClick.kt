/*
 * Handles the bottom button tap: once the spindown is done it runs the back handler, otherwise it
 * starts a fresh spindown on the view model.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.fitness.viewmodel.WFSpindownViewModel

internal class BottomActionClick(
    private val done: Boolean,
    private val onBackPressed: () -> Unit,
    private val viewModel: WFSpindownViewModel
) : () -> Unit {
    override fun invoke() {
                    if (done) {
                        onBackPressed()
                    } else {
                        viewModel.startSpindown()
                    }
                
    }
}
