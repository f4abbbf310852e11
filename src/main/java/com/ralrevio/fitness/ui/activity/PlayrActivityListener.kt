/*
 * Translates player callbacks into activity actions and Compose state. Closing finishes the
 * activity, errors are logged, log events go to analytics, TTS text goes to the workout alerter,
 * and settings open through an intent launcher. The drawer and profile callbacks only raise their
 * MutableState flags to true, and nothing here lowers them. On ready, a coroutine may raise the
 * launch-time drawer flag once.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralrevio.common.log.Log
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_PlayrLog
import com.ralrevio.fitness.manager.WFPlayrManager
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.playr.model.event.PlayrCloseEvent
import com.ralrevio.playr.model.event.PlayrErrorEvent
import com.ralrevio.playr.model.event.PlayrListener
import com.ralrevio.playr.model.event.PlayrLogEvent
import com.ralrevio.playr.model.event.PlayrTTSEvent
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.stdworkout.StdWorkoutAlerter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayrActivityListener constructor(
    private val activity: WFPlayrActivity,
    private val isShowingDeviceManagement: MutableState<Boolean>,
    private val isShowingWorkoutProfileSelectionModal: MutableState<Boolean>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val isShowingDeviceManagementInitial: MutableState<Boolean>
) : PlayrListener() {
    override fun onClosePlayr(playrCloseEvent: PlayrCloseEvent) {
        activity.finish()
    }

    override fun onPlayrError(playrErrorEvent: PlayrErrorEvent) {
        Log.e("WFPlayrActivity", "onPlayrError", playrErrorEvent.errorMessage)
        Log.e("WFPlayrActivity", "onPlayrError stack trace", playrErrorEvent.stack)
    }

    /**
     * Despite the toggle name, this only ever sets true and never flips the current value.
     */
    override fun toggleSensorsDrawer() {
        isShowingDeviceManagement.value = true
    }

    override fun toggleWorkoutProfileSelection() {
        isShowingWorkoutProfileSelectionModal.value = true
    }

    override fun onOpenSettings() {
        WFIntentLauncher.launchSettings(context)
    }

    override fun onPlayrLog(playrLogEvent: PlayrLogEvent) {
        StdAnalyticsManager.trackEvent(StdAnalyticsEvent_PlayrLog(playrLogEvent))
    }

    override fun playrReady() {

        // This runs in the given scope, so cancelling the scope during the 300 ms wait also drops
        // the launch-time drawer.
        scope.launch {
            // Short delay before possibly showing the device drawer on launch.
            delay(300)

            // Checking and then clearing the activity field makes the launch drawer one-shot: a
            // later playrReady in the same activity finds it false and opens nothing.
            if (activity.shouldShowSensorDrawerOnLaunch) {
                activity.shouldShowSensorDrawerOnLaunch = false
                isShowingDeviceManagementInitial.value = true
            }
        }

        // This call is not delayed. It runs as soon as playrReady is called, before the coroutine
        // above resumes.
        WFPlayrManager.get().updatePlayrConnectedApps()
    }

    override fun triggerTTSEvent(playrTTSEvent: PlayrTTSEvent) {
        // When opt() returns null, the announcement is skipped without error.
        StdWorkoutAlerter.opt()?.announce(playrTTSEvent.text)
    }

}
