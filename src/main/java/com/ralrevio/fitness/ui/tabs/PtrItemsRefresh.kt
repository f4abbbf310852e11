/*
 * Passes the refresh on to the given view model's onPullToRefresh handler.
 */
package com.ralrevio.fitness.ui.tabs

import com.ralrevio.fitness.viewmodel.WFDevicesTabViewModel

internal suspend fun ptrItemsRefresh(
  devicesTabViewModel: WFDevicesTabViewModel
) {
  devicesTabViewModel.onPullToRefresh()
}
