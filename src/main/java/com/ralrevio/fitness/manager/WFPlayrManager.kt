/*
 * Feeds the Playr component with connected apps, location service status, launch props and the
 * workout profile. Each update reads its data on an IO coroutine through WFPlayrPropsUtils, then
 * hands the result to PlayrManager on the main thread, logging failures instead of throwing.
 * onStart registers two listeners that rerun these updates when the selected profile changes or a
 * connected-app or workout-profile sync reaches READY, and onStop unregisters them.
 * configurePlayrProps builds launch props and passes a callback that can choose and select a
 * profile suited to a structured workout's type group.
 */
package com.ralrevio.fitness.manager

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.fitness.utils.WFPlayrPropsUtils
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.playr.PlayrManager
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.kc.StdKotlinCommonManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WFPlayrManager(context: Context) : StdManager(context) {

    companion object {
        private const val TAG = "WFPlayrManager"

        @Synchronized
        fun get(): WFPlayrManager = StdApp.getManager(WFPlayrManager::class.java)
    }

    /**
     * Fallback ids kept as strings, read by configurePlayrProps only when the matching argument is
     * null; for example, "42" gives 42 and "abc" gives null. Nothing here clears them after use.
     */
    var tempPlanId: String? = null
    var tempWorkoutId: String? = null

    override fun onStart() {
        mStdCfgManagerListener.start(context)
        mStdKotlinCommonManagerListener.start(context)
    }

    override fun onStop() {
        mStdCfgManagerListener.stop()
        mStdKotlinCommonManagerListener.stop()
    }

    override fun TAG(): String = TAG

    fun configurePlayrProps(
        shouldOpenSaveModalOnLaunch: Boolean,
        planId: Int? = null,
        workoutId: Int? = null,
        routeId: Int? = null,
        routeToken: String? = null,
        isRouteReversed: Boolean = false,
        onCreated: (WFPlayrPropsUtils.PlayrPropsResult) -> Unit,
    ) {
        // Checked on the calling thread before any coroutine starts; with no current CloudId,
        // onCreated is never called, so callers must not wait on it.
        val cloudId = CloudId.getCurrent()
        if (cloudId == null) {
            Log.e(TAG, "configurePlayrProps - no CloudId")
            return
        }

        // Each call makes a fresh scope that onStop does not cancel, so work already launched
        // still finishes after the listeners stop.
        CoroutineScope(Dispatchers.IO).launch {
            val props = WFPlayrPropsUtils.configurePlayrProps(
                context,
                cloudId,
                planId = planId ?: tempPlanId?.toIntOrNull(),
                workoutId = workoutId ?: tempWorkoutId?.toIntOrNull(),
                routeId = routeId,
                routeToken = routeToken,
                isRouteReversed = isRouteReversed,
                shouldOpenSaveModalOnLaunch = shouldOpenSaveModalOnLaunch,
                onConfigureWorkoutProfileForStructuredWorkout = ::onConfigureWorkoutProfileForStructuredWorkout,
            )
            // A null result means no workout profile could be built; only a log entry is made and
            // onCreated is skipped.
            if (props == null) {
                Log.e(TAG, "configurePlayrProps - no workout profile")
                return@launch
            }

            // onCreated always runs on the main thread, so callers may touch UI in it.
            withContext(Dispatchers.Main) {
                onCreated(props)
            }
        }
    }

    fun updatePlayrConnectedApps() {
        Log.d(TAG, "updatePlayrConnectedApps")
        val cloudId = CloudId.getCurrent()
        if (cloudId == null) {
            Log.e(TAG, "updatePlayrConnectedApps no CloudId")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val connectedApps = WFPlayrPropsUtils.configurePlayrConnectedApps(
                context
            )

            withContext(Dispatchers.Main) {
                // PlayrManager calls are wrapped so an exception on the main thread is logged
                // rather than crashing the app.
                try {
                    PlayrManager.updateConnectedApps(connectedApps)
                } catch (e: Exception) {
                    Log.e(TAG, "updatePlayrConnectedApps", e)
                    e.printStackTrace()
                }
            }
        }
    }

    fun updatePlayrLocationServiceStatus() {
        Log.d(TAG, "updatePlayrLocationServiceStatus")
        CoroutineScope(Dispatchers.IO).launch {
            val playrLocationServiceStatus = WFPlayrPropsUtils.getPlayrLocationServiceStatus(
                context
            )

            withContext(Dispatchers.Main) {
                try {
                    PlayrManager.updateLocationServiceStatus(
                        playrLocationServiceStatus
                    )
                } catch (e: Exception) {
                    Log.e(TAG, e, "updatePlayrLocationServiceStatus")
                    e.printStackTrace()
                }
            }
        }
    }

    fun updatePlayrWorkoutProfile() {
        Log.d(TAG, "updatePlayrWorkoutProfile")

        CoroutineScope(Dispatchers.IO).launch {
            // Unlike configurePlayrProps, the CloudId check here runs inside the IO coroutine, so
            // the early return happens off the calling thread.
            val cloudId = CloudId.getCurrent()
            if (cloudId == null) {
                Log.e(TAG, "updatePlayrWorkoutProfile - no CloudId")
                return@launch
            }

            // Reads whichever profile is currently selected; the workout profile sent to Playr
            // always follows that selection.
            val profileId = StdCfgProfile.getSelectedProfileId(null)

            val workoutProfile = WFPlayrPropsUtils.configurePlayrWorkoutProfile(
                cloudId,
                profileId,
            )
            if (workoutProfile == null) {
                Log.e(TAG, "updatePlayrWorkoutProfile - no workout profile", profileId)
                return@launch
            }

            withContext(Dispatchers.Main) {
                try {
                    PlayrManager.updateWorkoutProfile(workoutProfile)
                } catch (e: Exception) {
                    Log.e(TAG, e, "updatePlayrWorkoutProfile")
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Reacts only to PROFILE_ID changes and ignores every other config type, so Playr sees each
     * new profile selection.
     */
    private val mStdCfgManagerListener = object : StdCfgManager.Listener() {
        override fun onCfgChanged(
            appToken: String?,
            profileId: Int,
            cfgType: StdCfgType,
            intentTag: String?,
        ) {
            when (cfgType) {
                StdCfgType.PROFILE_ID -> updatePlayrWorkoutProfile()
                else -> {}
            }
        }
    }

    private val mStdKotlinCommonManagerListener = object : StdKotlinCommonManager.Listener() {
        override fun onSyncStateChanged(
            type: KCloudSyncType,
            state: KCloudSyncState,
            reason: String
        ) {
            // The two checks are independent; a given sync type matches at most one of them, and
            // states other than READY are ignored.
            if (type == KCloudSyncType.CONNECTED_APP && state == KCloudSyncState.READY) {
                updatePlayrConnectedApps()
            }
            if (type == KCloudSyncType.WORKOUT_PROFILE && state == KCloudSyncState.READY) {
                updatePlayrWorkoutProfile()
            }
        }
    }

    // Picks and selects the profile best matching the workout type group; returns its local id
    private suspend fun onConfigureWorkoutProfileForStructuredWorkout(wtgCodeInt: Int): Int? {
        // Codes that are not recognised become UNKNOWN and fall through to the final branch.
        val wtg = KCruxWorkoutTypeGroup.fromCode(wtgCodeInt, KCruxWorkoutTypeGroup.UNKNOWN)

        val isBiking = wtg == KCruxWorkoutTypeGroup.BIKING
        val isRunning = wtg == KCruxWorkoutTypeGroup.RUNNING

        val profiles = withContext(Dispatchers.IO) {
            // Sorted by clId2 descending, so each firstOrNull below picks the matching profile
            // with the highest clId2; the sort is stable, so ties keep the order from getProfiles.
            StdCfgProfile.getProfiles().sortedByDescending { it.clId2 }
        }

        // Last resort for every branch: the first profile whose workout type is OTHER, or null if
        // there is none.
        val defaultProfile = profiles.firstOrNull { it.workoutType == KCruxWorkoutType.OTHER }

        // The search goes from most specific to least. For BIKING it tries an indoor-bike profile,
        // then any biking-group profile, then the default, so with profiles [road bike, OTHER] it
        // picks the road bike.
        val overrideProfileId = when {
            isBiking -> {
                profiles.firstOrNull { it.workoutType == KCruxWorkoutType.BIKING_INDOOR }?.localId
                    ?: profiles.firstOrNull { it.workoutTypeGroup == KCruxWorkoutTypeGroup.BIKING }?.localId
                    ?: defaultProfile?.localId
            }

            isRunning -> {
                profiles.firstOrNull { it.workoutType == KCruxWorkoutType.RUNNING_TREADMILL }?.localId
                    ?: profiles.firstOrNull { it.workoutTypeGroup == KCruxWorkoutTypeGroup.RUNNING }?.localId
                    ?: defaultProfile?.localId
            }

            else -> {
                // Any other group, UNKNOWN included, is matched directly against each profile's
                // group before falling back to the default.
                profiles.firstOrNull { it.workoutTypeGroup == wtg }?.localId
                    ?: defaultProfile?.localId
            }
        }

        // The selection changes only when a profile was found. When null is returned, the
        // previously selected profile stays in place.
        if (overrideProfileId != null) {
            StdCfgProfile.selectProfile(null, overrideProfileId, TAG)
        }

        return overrideProfileId
    }
}
