/*
 * Keeps a StdCfgElemntData snapshot in line with stored device and profile settings. start starts
 * a StdCfgManager listener, then launches one refresh for every BoltCfg.BBoltCfg value and finally
 * clears mInitializing. After that, each onBoltCfgChanged callback launches refreshState for only
 * the kind that changed. refreshState runs on defaultDispatcher, reads the one stored value that
 * matches the kind and replaces just that field in mData. Work is launched in the caller-owned
 * coroutineScope, and stop stops the listener.
 */
package com.ralrevio.compose.data.repository

import android.content.Context
import com.ralrevio.compose.data.WFRepositoryDataProvider
import com.ralrevio.connector.capabilities.bolt.BoltCfg
import com.ralrevio.support.database.StdCfgElemnt
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgProfile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both the startup pass and the callback refreshes run in coroutineScope, so cancelling that scope
 * also drops any refreshes still pending.
 */
class StdCfgElemntRepository(
    val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : WFRepositoryDataProvider<StdCfgElemntData>(
    StdCfgElemntData(),
) {

    /**
     * The callback ignores elemntAppToken, profileId and intentTag. Any change, for any profile,
     * rereads the stored value for its kind with null arguments.
     */
    private val mStdCfgManagerListener = object : StdCfgManager.Listener() {
        override fun onBoltCfgChanged(
            elemntAppToken: String?,
            profileId: Int,
            boltCfg: BoltCfg.BBoltCfg,
            intentTag: String?,
        ) {
            // The callback is not a suspend function, so it launches a coroutine to call the
            // suspending refreshState.
            coroutineScope.launch {
                refreshState(boltCfg, "onBoltCfgChanged-$boltCfg")
            }
        }
    }

    override fun start(context: Context) {
        // The listener starts before the initial pass, so changes made while that pass runs still
        // trigger their own refresh.
        mStdCfgManagerListener.start(context)

        coroutineScope.launch {

            // One refresh per config kind fills every field from stored values instead of waiting
            // for change callbacks; once all have run, the repository is no longer initializing.
            BoltCfg.BBoltCfg.VALUES.forEach { boltCfg ->
                refreshState(boltCfg, "onStart-$boltCfg")
            }
            mInitializing.value = false
        }
    }

    override fun stop() {
        mStdCfgManagerListener.stop()
    }

    internal suspend fun refreshState(boltCfg: BoltCfg.BBoltCfg, reason: String) =
        withContext(defaultDispatcher) {
            // Kinds without a branch fall to else and leave mData unchanged. So the startup loop
            // over all VALUES fills only the fields handled here.
            when (boltCfg) {
                BoltCfg.BBoltCfg.BACKLIGHT -> {
                    // update retries its lambda on contention, so refreshes of different kinds
                    // running at once each keep their own field. Because the read sits inside the
                    // lambda, a retry repeats the read.
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            backlightMode = StdCfgElemnt.getBacklightCfg(null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.BOLT_BATTERY -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            boltBatteryPerc = StdCfgElemnt.getElemntBatteryPerc(null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.BOLT_BATTERY_STATUS -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            boltBatteryStatus = StdCfgElemnt.getElemntBatteryStatus(null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.BOLTAPP_VERSION -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            boltappVersion = StdCfgElemnt.getVersionStr(null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.FOLLOW_WITH_HEADING -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            rotateMapsEnabled = StdCfgElemnt.getFollowWithHeading(null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.SERIAL_NUMBER -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            serialNumber = StdCfgElemnt.getSerialNumber(null),
                        )
                    }
                }

                // The AUTO_PAUSE_SPEED kind sets the boolean autoPauseEnabled from a profile-level
                // read, not from the speed value itself.
                BoltCfg.BBoltCfg.AUTO_PAUSE_SPEED -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            autoPauseEnabled = StdCfgProfile.isAutoPauseEnabled(null, null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.APP_PROFILE -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            appProfile = StdCfgElemnt.getAppProfile(null),
                        )
                    }
                }

                BoltCfg.BBoltCfg.WORKOUT_PAGE_COLOR_MODE -> {
                    // This read happens before update, so it runs once even if update retries the
                    // copy.
                    val darkMode = StdCfgElemnt.isDarkMode(null)
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            isDarkMode = darkMode,
                        )
                    }
                }

                BoltCfg.BBoltCfg.ACTIVITY_FEEDBACK_ENABLED -> {
                    mData.update { dataCopy ->
                        dataCopy.copy(
                            rideFeedbackEnabled = StdCfgElemnt.isActivityFeedbackEnabled(null)
                        )
                    }
                }

                else -> {}
            }
        }
}
