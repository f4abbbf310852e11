/*
 * Factory lambda that builds the device search view model from the context, sensor query and
 * search configuration held since construction.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.lifecycle.viewmodel.CreationExtras
import com.ralrevio.fitness.viewmodel.WFDeviceSearchCfg
import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel
import com.ralrevio.support.stdsensors.StdSensorQuery

internal class DeviceSearchViewModelFactory(
    private val context: Context,
    private val query: StdSensorQuery,
    private val cfg: WFDeviceSearchCfg
) : (CreationExtras) -> WFDeviceSearchViewModel {

    /**
     * The CreationExtras argument is not read; each call builds a new view model.
     */
    override fun invoke(viewModel: CreationExtras): WFDeviceSearchViewModel {
        return WFDeviceSearchViewModel(context, query, cfg)
    }

}
