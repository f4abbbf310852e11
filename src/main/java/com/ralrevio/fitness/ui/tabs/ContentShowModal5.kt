/*
 * Sets the shared modal visibility flag to true, behaving identically to ContentShowModal4.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.runtime.MutableState

internal class ContentShowModal5(private val isShowingModal: MutableState<Boolean>) : (() -> Unit) {
  override fun invoke() {
    isShowingModal.value = true
  }
}
