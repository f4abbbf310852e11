/*
 * Another singleton zero-argument function whose invocation does nothing and returns Unit.
 */
package com.ralrevio.compose.ui

object AlertDialogNoOp2 : () -> Unit {
  override fun invoke() = Unit
}
