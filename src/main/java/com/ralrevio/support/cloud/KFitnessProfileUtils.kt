/*
 * Looks up fitness profiles in the shared database cache on an IO coroutine and hands each result
 * to a callback in two stages: onPreComplete on the background thread, then onComplete on the main
 * thread. Each call starts its own new scope, so it returns at once and no caller lifecycle can
 * cancel it. The sync query also drops profiles not updated after a cutoff.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import com.ralrevio.support.database.StdDatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic

object KFitnessProfileUtils {

    open class KCloudFitnessProfileCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudFitnessProfile>()

    open class KCloudFitnessProfilesCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudFitnessProfile>()

    @JvmStatic
    fun queryDbId(dbId: Long, callback: KCloudFitnessProfileCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val profile = KDatabaseCache.get().getFitnessProfileDbId(dbId)
            // This runs on the IO thread before the switch to Main, so it must not touch UI
            // objects.
            callback.onPreComplete(profile)
            withContext(Dispatchers.Main) {
                callback.onComplete(profile)
            }
        }
    }

    @JvmStatic
    fun queryToken(token: String, callback: KCloudFitnessProfileCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val profile = KDatabaseCache.get().getFitnessProfileToken(token)
            callback.onPreComplete(profile)
            withContext(Dispatchers.Main) {
                callback.onComplete(profile)
            }
        }
    }

    @JvmStatic
    fun queryForBtleSync(userClId: Long, updatedAfterMs: Long, callback: KCloudFitnessProfilesCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val fps = KDatabaseCache.get().queryFitnessProfiles(userClId, false, null)
            // The comparison is strict, so with a cutoff of 1000 a profile updated at 1001 is kept
            // and one at 1000 is dropped.
            val profilesUpdatedAfterMs = fps.filter {
                it.updateTimeMs > updatedAfterMs
            }
            callback.onPreComplete(profilesUpdatedAfterMs)
            withContext(Dispatchers.Main) {
                callback.onComplete(profilesUpdatedAfterMs)
            }
        }
    }

}
