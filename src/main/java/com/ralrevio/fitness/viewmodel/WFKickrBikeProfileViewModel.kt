/*
 * Exposes one KICKR Bike profile, chosen by configId, as state flows for a Compose screen, and
 * writes edits back through StdKickrBikeManager. Each setter calls the manager and then, in most
 * cases, refreshProfileCfg, which re-reads the profile on a background dispatcher and publishes a
 * fresh snapshot from viewModelScope. Cassette choices come from a JSON asset loaded once at
 * construction: it is filtered by the rear cog count and matched against the current rear tooth
 * counts. Polling refreshes only the cloud id and bike-fit state, while resume reloads everything.
 */
package com.ralrevio.fitness.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.log.Log
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.fitness.R
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.util.StdJSONUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is used only to load the cassette asset during construction and is not stored.
 */
class WFKickrBikeProfileViewModel(activity: Activity, val sensor: StdSensor, val configId: String) : WFComposeViewModel() {
    override fun TAG(): String = TAG

    /**
     * range holds one tooth count per rear cog in asset order; the trailing custom entry has an
     * empty range and isCustom set.
     */
    data class CassetteOption(
        val description: String,
        val range: List<Int>,
        val isCustom: Boolean = false
    )

    private val _selectedProfileCfgId = MutableStateFlow<String?>(null)
    val selectedProfileCfgId: StateFlow<String?> = _selectedProfileCfgId.asStateFlow()

    private val _profileCfgs = MutableStateFlow(listOf<CruxKickrBikeProfileCfg>())
    val profileCfgs: StateFlow<List<CruxKickrBikeProfileCfg>> = _profileCfgs.asStateFlow()

    private val _profileName = MutableStateFlow("")
    val profileName: StateFlow<String> = _profileName.asStateFlow()

    /**
     * Starts at 0xFF, the same value refreshProfileCfg publishes when configId has no profile.
     */
    private val _shiftingType = MutableStateFlow(0xFF)
    val shiftingType: StateFlow<Int> = _shiftingType.asStateFlow()

    private val _brakeLocation = MutableStateFlow(0xFF)
    val brakeLocation: StateFlow<Int> = _brakeLocation.asStateFlow()

    private val _frontGearCfg = MutableStateFlow<CruxBikeGearCfg?>(null)
    val frontGearCfg: StateFlow<CruxBikeGearCfg?> = _frontGearCfg.asStateFlow()

    private val _rearGearCfg = MutableStateFlow<CruxBikeGearCfg?>(null)
    val rearGearCfg: StateFlow<CruxBikeGearCfg?> = _rearGearCfg.asStateFlow()

    private val _cassetteOptions = MutableStateFlow(listOf<CassetteOption>())
    val cassetteOptions: StateFlow<List<CassetteOption>> = _cassetteOptions.asStateFlow()

    private val _selectedCassetteOption = MutableStateFlow<CassetteOption?>(null)
    val selectedCassetteOption: StateFlow<CassetteOption?> = _selectedCassetteOption.asStateFlow()

    private val _isBikeFitCompleted = MutableStateFlow(false)
    val isBikeFitCompleted: StateFlow<Boolean> = _isBikeFitCompleted.asStateFlow()

    private val _cloudId = MutableStateFlow(0L)
    val cloudId: StateFlow<Long> = _cloudId.asStateFlow()

    /**
     * Queries the manager on every access and falls back to 32 when configId has no profile.
     */
    val wahooProductType: Int
        get() {
            return StdKickrBikeManager.get().getProfileCfg(configId)?.wahooProductType ?: 32
        }

    /**
     * The Long cloudId is narrowed with toInt, which keeps only its low 32 bits; it is 0 when
     * there is no profile.
     */
    val productConfigCloudId: Int
        get() {
            return StdKickrBikeManager.get().getProfileCfg(configId)?.cloudId?.toInt() ?: 0
        }

    /**
     * Read once; when null, refreshCassetteRanges logs and publishes an empty option list with no
     * selection.
     */
    private var cassettes: JSONObject? = StdJSONUtils.loadJSONFromAsset(activity, CASSETTE_GEAR_COMBOS_FILE)

    init {
        // The first load runs its manager reads on Main rather than IO, so the initial snapshot is
        // not delayed by a thread hop.
        refreshProfileCfg(Dispatchers.Main)
    }

    fun deleteProfile() {
        StdKickrBikeManager.get().removeProfileCfg(configId)
    }

    /**
     * On success the flow is set at once and then overwritten by the refresh with whatever the
     * manager stored. On failure nothing changes and false is returned.
     */
    fun setBrakeLocation(location: Int): Boolean {
        if (StdKickrBikeManager.get().setBrakeLocation(configId, location)) {
            viewModelScope.launch {
                _brakeLocation.value = location
            }
            refreshProfileCfg()
            return true
        }
        return false
    }

    fun setGearCfgToothCount(front: Boolean, index: Int, toothCount: Int) {
        // Refreshes only when the manager accepts the change, so a rejected tooth count leaves the
        // published gears untouched.
        if (StdKickrBikeManager.get().setGearCfgToothCount(configId, front, index, toothCount)) {
            refreshProfileCfg()
        }
    }

    /**
     * Refreshes whatever the manager returns, so the cassette list is recomputed for the new cog
     * count.
     */
    fun setGearCfgCount(front: Boolean, gearCount: Int) {
        StdKickrBikeManager.get().setGearCfgCount(configId, front, gearCount)
        refreshProfileCfg()
    }

    fun setGearCfgRearRange(range: IntArray) {
        StdKickrBikeManager.get().setGearCfgRearRange(configId, range)
        refreshProfileCfg()
    }

    /**
     * Rebuilds the options and forces the last one, Custom, as the selection, even if the current
     * tooth counts match a preset.
     */
    fun setChoseCustomGearRange() {
        refreshCassetteRanges(isChoosingCustom = true)
    }

    /**
     * Updates the flow first and then the manager, with no refresh, so other flows keep their
     * previous values.
     */
    fun setProfileName(name: String) {
        viewModelScope.launch {
            _profileName.value = name
        }
        StdKickrBikeManager.get().setName(configId, true, name)
    }

    fun setShiftingType(type: Int): Boolean {
        if (StdKickrBikeManager.get().setShiftingCfgType(configId, type)) {
            viewModelScope.launch {
                _shiftingType.value = type
            }
            refreshProfileCfg()
            return true
        }
        return false
    }

    /**
     * Cloud id and bike fit are polled because they can change outside this screen; other fields
     * wait for resume or an edit.
     */
    override fun onPoll(pollCountSec: Long, context: Context) {
        refreshCloudId()
        refreshBikeFit()
    }

    override fun onResume(context: Context) = refreshProfileCfg()

    /**
     * Launches four independent coroutines (cloud id, bike fit, profile fields, cassettes) with no
     * ordering between them, so their flows may update in any order.
     */
    private fun refreshProfileCfg(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        refreshCloudId(dispatcher)
        refreshBikeFit(dispatcher)

        viewModelScope.launch {
            var localSelectedProfileCfgId: String? = null
            var localProfileCfgs = emptyList<CruxKickrBikeProfileCfg>()
            var localProfileName = ""
            var localShiftingType = 0xFF
            var localBrakeLocation = 0xFF
            var localFrontGearCfg: CruxBikeGearCfg? = null
            var localRearGearCfg: CruxBikeGearCfg? = null

            // Reads happen on the given dispatcher; the flows are assigned afterwards, back on
            // viewModelScope's main dispatcher.
            withContext(dispatcher) {
                StdKickrBikeManager.get().let { manager ->
                    localSelectedProfileCfgId = manager.getSelectedProfileId()
                    localProfileCfgs = manager.getProfileCfgs()

                    // A missing profile resets the fields to an empty name, 0xFF and null gear
                    // configs rather than keeping the old values.
                    manager.getProfileCfg(configId).let { profileCfg ->
                        localProfileName = profileCfg?.getName(true) ?: ""
                        localShiftingType = profileCfg?.shiftingCfgType ?: 0xFF
                        localBrakeLocation = profileCfg?.brakeLocation ?: 0xFF
                        localFrontGearCfg = profileCfg?.getGearCfg(true)
                        localRearGearCfg = profileCfg?.getGearCfg(false)
                    }
                }
            }

            _selectedProfileCfgId.value = localSelectedProfileCfgId
            // toMutableList copies the list, so collectors always receive a new instance.
            _profileCfgs.value = localProfileCfgs.toMutableList()
            _profileName.value = localProfileName
            _shiftingType.value = localShiftingType
            _brakeLocation.value = localBrakeLocation
            _frontGearCfg.value = localFrontGearCfg
            _rearGearCfg.value = localRearGearCfg
        }

        refreshCassetteRanges(dispatcher)
    }

    private fun refreshCloudId(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            var localCloudId = 0L
            withContext(dispatcher) {
                StdKickrBikeManager.get().let { manager ->
                    val profileCfg = manager.getProfileCfg(configId)
                    localCloudId = profileCfg?.cloudId ?: 0L
                }
            }
            _cloudId.value = localCloudId
        }
    }

    private fun refreshBikeFit(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        viewModelScope.launch {
            var localIsBikeFitCompleted = false
            withContext(dispatcher) {
                localIsBikeFitCompleted = StdKickrBikeManager.get().isBikeFitCompleted(configId)
            }
            _isBikeFitCompleted.value = localIsBikeFitCompleted
        }
    }

    /**
     * Returns early with an empty list when there is no rear gear config, when the asset has no
     * entry for the cog count, or when the entry lacks cassettes.
     */
    private fun refreshCassetteRanges(dispatcher: CoroutineDispatcher = Dispatchers.IO, isChoosingCustom: Boolean = false) {
        viewModelScope.launch {
            val localCassetteOptions: MutableList<CassetteOption> = mutableListOf()
            var localSelectedCassetteOption: CassetteOption? = null

            withContext(dispatcher) {
                StdKickrBikeManager.get().let { manager ->
                    val profileCfg = manager.getProfileCfg(configId)
                    val gearCfg = profileCfg?.getGearCfg(false)
                    if (gearCfg == null) return@withContext

                    val numCogs = gearCfg.cogCount
                    val currentRange = IntArray(numCogs)
                    for (i in currentRange.indices) {
                        currentRange[i] = gearCfg.getCogToothCount(i)
                    }

                    // The asset is keyed by cog count as a string, for example 11 cogs gives key
                    // "11".
                    val numCogsKey = java.lang.String.valueOf(numCogs)
                    try {
                        // getJSONObject throws JSONException for a missing key, which the catch
                        // below turns into an empty option list.
                        val jsonCassetteArray = cassettes?.getJSONObject(numCogsKey)
                        if (jsonCassetteArray == null) {
                            Log.e(TAG, "refreshCassetteRanges for $numCogs speed json object is null")
                            return@withContext
                        }
                        val jsonCassettes = jsonCassetteArray.optJSONArray("cassettes")
                        if (jsonCassettes == null) {
                            Log.e(TAG, "refreshCassetteRanges for $numCogs cassettes json array is null")
                            return@withContext
                        }

                        for (i in 0 until jsonCassettes.length()) {
                            val jsonCassette = (jsonCassettes[i] ?: continue) as JSONObject
                            val description: String = jsonCassette.getString("description")
                            // Cogs with no matching entry in gears stay 0, so a preset without
                            // gears produces all zeros.
                            val range = IntArray(numCogs)
                            val jsonGears = jsonCassette.optJSONArray("gears")
                            if (jsonGears != null) {
                                for (j in 0 until jsonGears.length()) {
                                    range[j] = jsonGears.getInt(j)
                                }
                            }
                            val cassetteOption = CassetteOption(description, range = range.toList())
                            localCassetteOptions.add(cassetteOption)
                            // A preset is selected only when every tooth count equals the current
                            // rear config; if several presets match, the later one wins.
                            if (range.contentEquals(currentRange)) {
                                localSelectedCassetteOption = cassetteOption
                            }
                        }

                        // Add custom option
                        StdApp.getContext()
                                .getString(R.string.Custom).let {
                            // Custom is always appended after the presets, which is what lets
                            // isChoosingCustom select it with lastOrNull. It becomes the default
                            // selection only when no preset matched.
                            CassetteOption(it, emptyList(), isCustom = true).also {
                                localCassetteOptions.add(it)
                                if (localSelectedCassetteOption == null) {
                                    localSelectedCassetteOption = it
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        // Options parsed before the exception are kept but no Custom entry is
                        // added, so lastOrNull may then return a preset.
                        Log.e(TAG, "refreshCassetteRanges json exception")
                    }
                }
            }

            _cassetteOptions.value = localCassetteOptions.toMutableList()
            if (isChoosingCustom) {
                // This is the Custom entry when parsing finished, and null when the list is empty.
                _selectedCassetteOption.value = localCassetteOptions.lastOrNull()
            } else {
                _selectedCassetteOption.value = localSelectedCassetteOption
            }
        }
    }

    companion object {
        /**
         * Asset holding the preset cassettes, keyed by cog count.
         */
        private const val CASSETTE_GEAR_COMBOS_FILE = "gear-combos-kickr-bike.json"
        private const val TAG = "WFKickrBikeProfileViewModel"
    }
}
