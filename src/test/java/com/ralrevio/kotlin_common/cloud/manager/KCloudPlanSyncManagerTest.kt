/*
 * Calls KCloudPlanSyncManager's private sync steps directly on an app started with the Room
 * database manager, so no network is involved. A plan is committed locally at 1000 ms and queried
 * as the local set for that sync time. The set is then passed to syncPlans with an empty remote
 * map, and the stored plan must still not be marked deleted afterwards.
 */
package com.ralrevio.kotlin_common.cloud.manager

import android.app.Application
import com.ralrevio.kotlin_common.KAApp
import com.ralrevio.kotlin_common.KAppInfo
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.room.KDatabaseManagerRoom
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.declaredFunctions
import kotlin.reflect.jvm.isAccessible

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KCloudPlanSyncManagerTest {

    /**
     * Finds the single declared function with that name and calls it as a suspend function; single
     * throws if the name is missing or overloaded.
     */
    private suspend fun KCloudPlanSyncManager.callPrivate(name: String, vararg args: Any?): Any? =
        KCloudPlanSyncManager::class.declaredFunctions.single { it.name == name }
            .apply { isAccessible = true }.callSuspend(this, *args)

    /** An incremental sync whose remote query brings no changes keeps the built-in plan pulled at the last sync time visible. */
    @Test
    fun incrementalSyncWithNoRemoteChangesKeepsThePlan() = runBlocking {
        val kApp = KAApp.init(RuntimeEnvironment.getApplication(), KAppInfo("1", "1", true), listOf(KDatabaseManagerRoom()), listOf())
        kApp.start()
        try {
            val plan = KCloudPlan.Local.create(buildJsonObject {
                put("id", 5L); put("user_id", 7L); put("plan_provider_type_id", 0); put("provider_id", "p5")
            })
            plan.commitLocal(1000L, "test")
            val manager = KCloudPlanSyncManager()
            val cloudAuth = KCloudAuth(7L, "token", KCloudServerType.PRODUCTION)

            // 1000L is the same time the plan was committed at.
            val locals = manager.callPrivate("queryLocalPlans", cloudAuth, 1000L)
            manager.callPrivate("syncPlans", cloudAuth, locals, emptyMap<Long, KCloudPlan>())

            assertFalse(KCloudPlan.Local.queryClId(5L)!!.deleted)
        } finally {
            // Stopped in finally, so the app is stopped even when a call or the assertion throws.
            kApp.stop()
        }
    }
}
