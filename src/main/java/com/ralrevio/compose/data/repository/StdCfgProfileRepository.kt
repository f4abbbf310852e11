/*
 * Keeps a cached snapshot of every stored profile and the currently selected one, built from
 * StdCfgProfile reads on the default dispatcher. start registers a config-change listener and
 * launches a full refresh; later PROFILE_ID changes launch further full refreshes. refresh
 * rebuilds either all profiles or one profile plus the selected one, then updateSelectedProfile
 * publishes the list and selection in one compare-and-set. stop unregisters the listener.
 */
package com.ralrevio.compose.data.repository

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.compose.data.WFRepositoryDataProvider
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.database.StdCfgType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StdCfgProfileRepository(
    val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : WFRepositoryDataProvider<StdCfgProfilesData>(
    initialValue = StdCfgProfilesData(emptyList()),
) {
    companion object {
        const val TAG = "StdCfgProfileRepository"
    }

    private val mStdCfgManagerListener = object : StdCfgManager.Listener() {
        override fun onCfgChanged(
            appToken: String?,
            profileId: Int,
            cfgType: StdCfgType,
            intentTag: String?,
        ) {
            // Other config types are ignored; the refresh has no profileId, so every profile is
            // rebuilt.
            if (cfgType == StdCfgType.PROFILE_ID) {
                coroutineScope.launch {
                    refresh()
                }
            }
        }
    }

    override fun start(context: Context) {
        Log.v(TAG, "STARTING")
        mStdCfgManagerListener.start(context)

        // Start off with a full refresh
        coroutineScope.launch {
            refresh()
            // Cleared only after the first full refresh has published its data.
            mInitializing.value = false
        }
    }

    override fun stop() {
        Log.v(TAG, "STOPPING")
        mStdCfgManagerListener.stop()
    }

    suspend fun refresh(profileId: Int? = null) = withContext(defaultDispatcher) {
        // Always fetch the list of profile IDs from the DB
        val profileIds: List<Int> = StdCfgProfile.getProfileIds(null)

        val updatedProfiles = if (profileId == null) {
            profileIds.map { updateProfile(profileId = it) }
        } else {
            val updatedProfile = updateProfile(profileId = profileId)
            // Partial case: with profiles [1,2,3], selected 2 and refresh(3), entries 3 and 2 are
            // dropped and fresh copies appended, giving [1,3,2]. The selected profile is re-read
            // only when it differs from profileId, and filterNotNull removes the null left when
            // nothing is selected.
            val replacedProfileIds = listOf(profileId, data.value.selectedProfile?.profileId)

            (data.value.profiles.filter { p -> p.profileId !in replacedProfileIds } + listOf(
                updatedProfile,
                data.value.selectedProfile?.takeIf { it.profileId != profileId }?.let { updateProfile(profileId = it.profileId) }
            )).filterNotNull()
        }
        updateSelectedProfile(updatedProfiles)
    }

    private suspend fun updateSelectedProfile(profiles: List<StdCfgProfileData>) = withContext(defaultDispatcher) {
        val selectedProfileId = StdCfgProfile.getSelectedProfileId(null)
        // Null when the stored selected ID is not among the given profiles.
        val selectedProfile = profiles.firstOrNull { it.profileId == selectedProfileId }

        var current: StdCfgProfilesData
        // Retries until no concurrent write slipped in between read and set, so other fields of
        // the current value survive the copy.
        do {
            current = mData.value
        } while (!mData.compareAndSet(current, current.copy(profiles = profiles, selectedProfile = selectedProfile)))
    }

    private suspend fun updateProfile(profileId: Int) = withContext(defaultDispatcher) {
        val workoutType = StdCfgProfile.getWorkoutType(null, profileId)
        val name: String = StdCfgProfile.getProfileName(null, profileId)
        val workoutGroup = CruxWorkoutType_.get_group_from_workout(workoutType)
        val gpsEnabled = StdCfgProfile.isGpsEnabled(null, profileId)
        val climbCfgEnabled = StdCfgProfile.getClimbCfg(null, profileId).isEnabled
        val segmentsEnabled = StdCfgProfile.isSegmentsEnabled(null, profileId)

        StdCfgProfileData(profileId, name, workoutType, workoutGroup, gpsEnabled, climbCfgEnabled, segmentsEnabled)
    }

    suspend fun selectProfile(profileId: Int): Boolean = withContext(defaultDispatcher) {
        // Returns the store's result; the cached data is not changed here.
        StdCfgProfile.selectProfile(null, profileId, TAG)
    }
}
