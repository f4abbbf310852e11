/*
 * Invoking this closes the modal by setting the shared visibility flag to false.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.runtime.MutableState

internal class ContentHideModal7(private val isShowingModal: MutableState<Boolean>) : (() -> Unit) {
  override fun invoke() {
    isShowingModal.value = false
  }
}
