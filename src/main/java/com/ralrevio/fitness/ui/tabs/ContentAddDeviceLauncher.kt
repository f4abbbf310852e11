package com.ralrevio.fitness.ui.tabs

/**
 * Accepts any result, including null, and does nothing with it.
 */
internal object ContentAddDeviceLauncher : ((Int?) -> Unit) {
  override fun invoke(data: Int?) {
    // The launcher result is ignored.
  }
}
