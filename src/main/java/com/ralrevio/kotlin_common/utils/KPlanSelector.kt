/*
 * Selects a plan by id and reports the result through the callback. start looks for a matching
 * local plan; if it finds one, it sends a select-plan request to the sensor adapter and finishes
 * with that plan. On a first miss, it requests a workout cloud sync, subscribes to cloud sync
 * events and starts a one-second poller. When a workout sync reaches READY, start runs again, and
 * a second miss finishes with null. The poller finishes with null after 30 polls. finish stops the
 * poller and drops the subscription before invoking the callback.
 */
package com.ralrevio.kotlin_common.utils

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncStateChangedEvent
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutSyncManager
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wait for a plan to arrive and select it.
 */
class KPlanSelector(
    private val mPlanId: KCloudPlan.KPlanId,
    private val mCallback: (KCloudPlan?) -> Unit,
) {

    companion object {
        private const val TAG = "KPlanSelector"
    }

    /**
     * Marks whether start is on its second lookup; it decides between requesting a sync and giving
     * up, and picks the take1 or take2 reason tag.
     */
    private var mHttpSyncRequested = false
    private var mSubscriber: KAppEventBusSubscriber? = null

    fun start() {
        CoroutineScope(Dispatchers.IO).launch {
            val localPlan = KCloudPlan.Local.queryAll().find { localPlan -> localPlan.planId.matches(mPlanId) }

            if (localPlan != null) {
                // Local plan is present - send select plan and reply to callback

                val ack = KSensorAdapter.get().sendOrPendSelectPlan(localPlan.planId)

                KLog.ve(TAG, ack, "start sendOrPendSelectPlan $mPlanId ${KStringify.ok(ack)}")

                finish(localPlan, "${if (mHttpSyncRequested) "take2" else "take1"} sendOrPendSelectPlan ${KStringify.ok(ack)}")
            } else {
                // Local plan NOT present
                if (!mHttpSyncRequested) {
                    // Request HTTP plan sync
                    KLog.v(TAG, "start request HTTP plan sync")

                    mHttpSyncRequested = true
                    KCloudWorkoutSyncManager.opt()?.syncSoon(false, 1000, TAG)
                    mSubscriber = KApp.get().subscribe(KAppEventType.CLOUD_SYNC) { type: Any, data: Any? ->
                        if (type is KCloudSyncEventType && type == KCloudSyncEventType.SYNC_STATE_CHANGED) {
                            if (data is KCloudSyncStateChangedEvent && data.type == KCloudSyncType.WORKOUT && data.state == KCloudSyncState.READY) {
                                // Repeats the local lookup now that plans may have synced;
                                // mHttpSyncRequested is already true, so a miss here ends with
                                // null.
                                start()
                            }
                        }
                    }

                    mPoller.start()
                } else {
                    // HTTP sync after unable to find local plan and no plan can be found
                    finish(null, "no plan after HTTP sync")
                }
            }
        }
    }

    private var mPollCount = 0

    /**
     * Each poll is about one second, so mPollCount counts seconds waited since the sync request.
     */
    private val mPoller = KPoller(delayCountMs = 1000, onPoll = {
        // The sync has been requested but nothing has arrived yet
        mPollCount += 1
        if (mPollCount > 30) { // 30 sec
            finish(null, "timeout")
        } else {
            KLog.v(TAG, "onPoll", mPlanId, "still waiting", mPollCount, "sec")
        }
    })

    private fun finish(plan: KCloudPlan?, reason: String) {
        KLog.ve(TAG, plan != null, "finish $mPlanId [$reason]")

        mPoller.stop()
        // Resets the count so the poller starts again from zero if it is restarted.
        mPollCount = 0

        mSubscriber?.unsubscribe()
        mSubscriber = null

        // Called last, after cleanup, with null for the timeout and no-plan cases.
        mCallback.invoke(plan)
    }

}
