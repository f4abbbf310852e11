/*
 * Looks up saved locations in the database cache on an IO coroutine and hands each result to a
 * callback twice. The callback's onPreComplete runs first on the background thread, then
 * onComplete runs on the main thread. Each call builds its own CoroutineScope that nothing holds
 * or cancels, so a lookup keeps running after its caller is gone.
 */
package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.support.database.StdDatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object KSavedLocationUtils {

    @JvmStatic
    fun queryDbId(dbId: Long, callback: KCloudSavedLocationCallback) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val result = KDatabaseCache.get().getSavedLocationDbId(dbId)
            // Because this runs before the switch to Main, onComplete waits until onPreComplete
            // returns.
            callback.onPreComplete(result)
            withContext(Dispatchers.Main) { callback.onComplete(result) }
        }
    }

    @JvmStatic
    fun queryToken(token: String, callback: KCloudSavedLocationCallback) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val result = KDatabaseCache.get().getSavedLocationToken(token)
            callback.onPreComplete(result)
            withContext(Dispatchers.Main) { callback.onComplete(result) }
        }
    }

    @JvmStatic
    fun queryForBtleSync(userClId: Long, updatedAfterMs: Long, callback: KCloudSavedLocationsCallback) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val results = KDatabaseCache.get()
                .querySavedLocations(userClId, false, null)
                .filter { it.updateTimeMs > updatedAfterMs }
            callback.onPreComplete(results)
            withContext(Dispatchers.Main) { callback.onComplete(results) }
        }
    }

    /**
     * Fixes the result type to KCloudSavedLocation for the single-result queries above.
     */
    open class KCloudSavedLocationCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudSavedLocation>()

    open class KCloudSavedLocationsCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudSavedLocation>()

}
