/*
 * Initializer that creates a new WFDevicesTabViewModel on every call and ignores the supplied
 * CreationExtras.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.lifecycle.viewmodel.CreationExtras
import com.ralrevio.fitness.viewmodel.WFDevicesTabViewModel

internal object ContentViewModelInitializer : ((CreationExtras) -> WFDevicesTabViewModel) {
  override fun invoke(extras: CreationExtras): WFDevicesTabViewModel =
    WFDevicesTabViewModel()
}
