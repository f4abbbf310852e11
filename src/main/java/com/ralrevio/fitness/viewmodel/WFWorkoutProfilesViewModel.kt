/*
 * Keeps the workout profile ids and the selected profile id as state flows for a Compose screen.
 * Both are reloaded from StdCfgProfile on creation, on resume, after selectProfile, and when the
 * config listener reports a profile change. The two listeners run only between onStart and onStop.
 * Sensor pairing events go to open no-op hooks that subclasses can override. A change of the
 * selected profile also calls onSelectedWorkoutProfileChanged after the reload is launched.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_WorkoutProfileChanged
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

open class WFWorkoutProfilesViewModel @JvmOverloads constructor(
    val isInPlayr: Boolean = false
) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFWorkoutProfilesViewModel"
    }

    override fun TAG() = TAG
    override fun onResume(context: Context) {
        refreshWorkoutProfiles()
    }

    private val mStdCfgManagerListener = object : StdCfgManager.Listener() {
        // Only PROFILE_ID and PROFILE_IDS are handled; every other config type is ignored.
        override fun onCfgChanged(appToken: String?, profileId: Int, cfgType: StdCfgType, intentTag: String?) {
            when (cfgType) {
                StdCfgType.PROFILE_ID -> {
                    refreshWorkoutProfiles()
                    // Only a change of the selected id calls the hook; a change to the id list
                    // just reloads.
                    onSelectedWorkoutProfileChanged()
                }
                StdCfgType.PROFILE_IDS -> {
                    refreshWorkoutProfiles()
                }
                else -> {}
            }
        }
    }

    private val mStdSensorProfileManagerListener = object : StdSensorProfileManager.Listener() {
        override fun onChanged() {}
        override fun onSensorFinderQueryPaired(queryId: String, intentTag: String?) {
            this@WFWorkoutProfilesViewModel.onStdSensorFinderQueryPaired(queryId, intentTag)
        }

        override fun onSensorFinderQueryUnpaired(queryId: String, intentTag: String?) {
            this@WFWorkoutProfilesViewModel.onStdSensorFinderQueryUnpaired(queryId, intentTag)
        }

        override fun onSensorPaired(sensorId: Int, profileId: Int, intentTag: String?) {
            // The hook takes profileId first, so the two ids are swapped relative to this
            // callback.
            this@WFWorkoutProfilesViewModel.onStdSensorProfileManagerSensorPaired(profileId, sensorId)

        }

        override fun onSensorUnpaired(sensorId: Int, profileId: Int, intentTag: String?) {
            this@WFWorkoutProfilesViewModel.onStdSensorProfileManagerSensorUnpaired(profileId, sensorId)
        }

    }

    /**
     * Events that arrive while the listeners are stopped are not seen, but onResume reloads both
     * flows anyway.
     */
    override fun onStart(context: Context) {
        mStdCfgManagerListener.start(context)
        mStdSensorProfileManagerListener.start(context)
    }

    override fun onStop(context: Context) {
        mStdCfgManagerListener.stop()
        mStdSensorProfileManagerListener.stop()
    }

    /**
     * Seeded at construction with the current selection, so collectors start from a real id rather
     * than a placeholder.
     */
    private val _selectedProfileId = MutableStateFlow(
        StdCfgProfile.getSelectedProfileId(
            null
        )
    )
    val selectedProfileId: StateFlow<Int> = _selectedProfileId.asStateFlow()

    /**
     * Starts empty until the first reload fills it.
     */
    private val _profileIds =
        MutableStateFlow<List<Int>>(emptyList())
    val profileIds: StateFlow<List<Int>> = _profileIds.asStateFlow()

    /**
     * Must stay after the flow declarations: initializers run top to bottom, and the reload would
     * otherwise reach flows that are not yet assigned.
     */
    init {
        refreshWorkoutProfiles()
    }

    open fun onStdSensorFinderQueryPaired(queryId: String, intentTag: String?) {}
    open fun onStdSensorFinderQueryUnpaired(queryId: String, intentTag: String?) {}
    open fun onStdSensorProfileManagerSensorPaired(profileId: Int, sensorId: Int) {}
    open fun onStdSensorProfileManagerSensorUnpaired(profileId: Int, sensorId: Int) {}
    open fun onSelectedWorkoutProfileChanged() {}

    /**
     * Persists the selection first, then reloads so the flows reflect it, then records an
     * analytics event with the new id.
     */
    fun selectProfile(profileId: Int) {
        StdCfgProfile.selectProfile(
            null, profileId, "$TAG-selectProfile"
        )
        refreshWorkoutProfiles()
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_WorkoutProfileChanged(profileId)
        )
    }


    private fun refreshWorkoutProfiles() {
        // Both values are read fresh on each reload, with the selected id written before the list.
        viewModelScope.launch {
            _selectedProfileId.value =
                StdCfgProfile.getSelectedProfileId(
                    null
                )
            _profileIds.value =
                StdCfgProfile.getProfileIds(null)
        }
    }
}
