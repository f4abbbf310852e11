package com.ralrevio.fitness.ui.activity

import androidx.lifecycle.viewmodel.CreationExtras
import com.ralrevio.fitness.viewmodel.WFDeviceManagementBottomSheetViewModel

/**
 * Same shape as the workout profile initializer: extras are unused and isInPlayr is always
 * true.
 */
class DeviceManagementViewModelInitializer :
    Function1<CreationExtras, WFDeviceManagementBottomSheetViewModel> {
    override fun invoke(extras: CreationExtras): WFDeviceManagementBottomSheetViewModel {
        return WFDeviceManagementBottomSheetViewModel(isInPlayr = true)
    }
}
