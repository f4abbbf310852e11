/*
 * Shows the KICKR bike profile configurations that match one sensor, along with the selected
 * profile id. Both are read from the shared StdKickrBikeManager. refreshProfiles reads and filters
 * on a given dispatcher, then publishes both flows. It runs at init on Main, and with the IO
 * default on resume, on each poll, and after a delete or select. Delete and select change the
 * manager on the caller's thread before launching the refresh.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.stdsensors.StdSensor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFKickrBikeProfilesViewModel(val sensor: StdSensor) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFKickrBikeProfilesViewModel"
    }

    override fun TAG() = TAG

    private val _selectedProfileCfgId = MutableStateFlow<String?>(null)
    val selectedProfileCfgId = _selectedProfileCfgId.asStateFlow()

    private val _profileCfgs = MutableStateFlow<List<CruxKickrBikeProfileCfg>>(listOf())
    val profileCfgs = _profileCfgs.asStateFlow()

    init {
        // The first load passes Main explicitly rather than the IO default.
        refreshProfiles(context = Dispatchers.Main)
    }

    override fun onStart(context: Context) {
    }

    override fun onResume(context: Context) {
        refreshProfiles()
    }

    override fun onPoll(pollCountSec: Long, context: Context) {
        refreshProfiles()
    }

    override fun onPause(context: Context) {
    }

    override fun onStop(context: Context) {
    }

    override fun onDestroy(context: Context) {
    }

    fun deleteProfile(cfg: CruxKickrBikeProfileCfg) {
        // A config with a null id is ignored, and no refresh happens.
        cfg.id?.let { deleteProfile(it) }
    }

    fun deleteProfile(cfgId: String) {
        val m = StdKickrBikeManager.get()
        // The removal finishes before the refresh is launched, so the next published list no
        // longer holds this profile.
        m.removeProfileCfg(cfgId)

        refreshProfiles()
    }

    fun selectProfileCfg(cfg: CruxKickrBikeProfileCfg) {
        cfg.id?.let { selectProfileCfg(it) }
    }

    fun selectProfileCfg(id: String) {
        val m = StdKickrBikeManager.get()
        m.selectProfile(id)

        refreshProfiles()
    }

    private fun refreshProfiles(context: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            // Both locals are filled inside withContext, which suspends until the block ends, and
            // are read afterwards.
            var selectedProfileCfgId: String? = null
            var profileCfgs = listOf<CruxKickrBikeProfileCfg>()

            withContext(context) {
                val m = StdKickrBikeManager.get()
                selectedProfileCfgId = m.selectedProfileId

                // Only profiles matching this sensor's product type are shown
                val productType = CruxWahooProductTypeUtils.fromProductType(sensor.productType)
                // If fromProductType gives null, every profile is filtered out and the list is
                // empty. The selected id is not filtered, so it can name a profile that is absent
                // from the shown list.
                profileCfgs = m.profileCfgs.filter { productType != null && it.wahooProductType == productType }
            }

            _selectedProfileCfgId.value = selectedProfileCfgId
            _profileCfgs.value = profileCfgs.toMutableList()
        }
    }

}
