/*
 * Invoking this opens the modal by setting the shared visibility flag to true.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.runtime.MutableState

internal class ContentShowModal4(private val isShowingModal: MutableState<Boolean>) : (() -> Unit) {
  override fun invoke() {
    isShowingModal.value = true
  }
}
