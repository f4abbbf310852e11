package com.ralrevio.support.plan.provider

import android.os.Environment
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.support.cloud.KPlanUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper

/** The plan providers as the app's start registers them, synced by the plan sync manager. */
@RunWith(RobolectricTestRunner::class)
class StdPlanProviderSyncManagerTest {

    /**
     * A plan from the external "plans" folder whose file is no longer in the folder is removed by the next plan sync.
     * (This host's stand-in for the native plan library gives no plan file path, so a file placed in the folder
     * cannot be imported here; the removal shows the folder's provider syncing.)
     */
    @Test
    fun planWhoseFileLeftThePlansFolderIsRemovedBySync() {
        ShadowLooper.idleMainLooper()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val planId = KCloudPlan.KPlanId(KCruxBoltPlanProviderType.SD_FOLDER, "ride", 14L)
        KPlanUtils.create(0L, planId, KCruxPlanType.STRUCTURED_WORKOUT, "test").commitLocalSync(null, "test")
        assertEquals(1, KPlanUtils.queryAllProviderType(KCruxBoltPlanProviderType.SD_FOLDER).size)

        StdPlanProviderSyncManager.get().syncAllProviders("test")
        failingOnCrash { crashes ->
            crashes.runUntil(50, 100, "removal of the plan") {
                true.takeIf { KPlanUtils.queryAllProviderType(KCruxBoltPlanProviderType.SD_FOLDER).isEmpty() }
            }.let { }
        }
    }
}
