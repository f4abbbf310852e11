package com.ralrevio.compose.ui

/**
 * Invokes the optional cancel action, if present.
 */
class OptionalCancelAction(private val onCancel: (() -> Unit)?) : () -> Unit {
  override fun invoke() {
    // A null action makes this a silent no-op.
    onCancel?.invoke()
  }
}
