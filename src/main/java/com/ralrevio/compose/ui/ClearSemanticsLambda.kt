package com.ralrevio.compose.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block that sets no properties; one shared instance.
 */
object ClearSemanticsLambda : (SemanticsPropertyReceiver) -> Unit {
  override fun invoke(p1: SemanticsPropertyReceiver) = Unit
}
