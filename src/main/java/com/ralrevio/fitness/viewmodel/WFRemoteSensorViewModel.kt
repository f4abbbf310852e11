/*
 * Exposes a parent sensor's remote sensor to Compose through info. Poll ticks and info's own
 * callback both call refresh, which launches a viewModelScope coroutine that asks info to refresh
 * on the IO dispatcher by default.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.viewmodel.data.sensor.WFRemoteSensorViewModelData
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WFRemoteSensorViewModel(
    val parent: StdSensor,
    val remoteSensor: StdRemoteSensor,
    private val cfg: WFRemoteSensorViewModelCfg = WFRemoteSensorViewModelCfg(),
): WFComposeViewModel() {

    /**
     * The tag joins the base name, the parent's name and the remote sensor's display name.
     */
    override fun TAG() = "$TAGBase/${parent.name}/${remoteSensor.getDisplayName(StdApp.getContext())}"

    /**
     * The lambda lets info trigger a refresh itself.
     */
    val info = WFRemoteSensorViewModelData(parent, remoteSensor) { refresh() }

    // Refresh only on every pollHz-th poll
    override fun onPoll(pollCountSec: Long, context: Context) {
        // With pollHz 3, counts 0, 3 and 6 refresh, while 1, 2, 4 and 5 skip.
        if (pollCountSec.toInt() % cfg.pollHz == 0) refresh()
    }

    private fun refresh(
        dispatcher: CoroutineDispatcher = Dispatchers.IO
    ) { viewModelScope.launch { info.refresh(dispatcher) } }

    companion object {
        private const val TAGBase = "WFRemoteSensorViewModel"
    }
}
