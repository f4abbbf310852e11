package com.ralrevio.fitness.ui.view

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Empty semantics block, so that clearing and setting semantics leaves none on the contents.
 */
private object NoOpClearAndSetSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Anything set here would be exposed on the cleared node.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
    }
}
