/*
 * Supplies a dispose result that runs the completion callback on the main thread, but only when
 * confirmation was recorded before disposal.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConfirmDisposeEffect(private val didConfirm: MutableState<Boolean>, private val onAnimationComplete: () -> Unit): DisposableEffectResult {
  override fun dispose() {
    if (didConfirm.value) {
      // Run the callback on the main thread after a short delay
      CoroutineScope(Dispatchers.Default).launch {
        // Waits 100 ms off the main thread, then switches to Main for the callback.
        delay(100)
        withContext(Dispatchers.Main) {
          onAnimationComplete()
        }
      }
    }
  }
}
