package com.ralrevio.fitness.ui.view

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Semantics which expose test tags as resource ids.
 */
private object TestTagsAsResourceIdSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * This takes effect for the node's whole subtree, so apply it near the layout root.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTagsAsResourceId = true
    }
}
