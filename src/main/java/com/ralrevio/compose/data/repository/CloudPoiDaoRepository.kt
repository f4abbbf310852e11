/*
 * Keeps a flow of the cloud account's non-deleted points of interest current. start registers a
 * change listener and launches a first refresh in the given scope, and each change notification
 * launches another. refresh marks refreshing, queries all entries sorted by update time, and in
 * the query callback publishes them as PoiData and clears both the refreshing and initializing
 * flags. The companion's suspend helpers post a single lookup or deletion to the database manager
 * and resume with its result.
 */
package com.ralrevio.compose.data.repository

import android.content.Context
import androidx.compose.runtime.Stable
import com.ralrevio.common.log.Log
import com.ralrevio.compose.data.WFRepositoryDataProvider
import com.ralrevio.support.cloud.CloudPoiDao
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.managers.StdManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Repository to manage the latest points of interest on the user's Cloud account
 */
@Stable
class CloudPoiDaoRepository (
    val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : WFRepositoryDataProvider<CloudPoiDaoState>(CloudPoiDaoState()) {

    companion object {
        const val TAG = "CloudPoiDaoRepository"

        /**
         * Suspends until the posted runnable runs; resumes true after deleting and committing the
         * entry found for the token, false when none matches.
         */
        suspend fun delete(token: String): Boolean = suspendCoroutine { cont ->
            StdDatabaseManager.get().post(object : StdManager.StdRunnable<Unit>("CloudPoiDaoRepository-deletePOI") {
                override fun onBackground(): Unit? {

                    val poiDao = CloudPoiDao.queryForToken(token)
                    if (poiDao != null) {
                        poiDao.delete()
                        poiDao.commit(-1L, TAG)
                        cont.resume(true)
                    } else {
                        cont.resume(false)
                    }
                    return null
                }
            })
        }

        suspend fun queryForToken(token:String): CloudPoiDao? = suspendCoroutine { cont ->
            StdDatabaseManager.get().post(object : StdManager.StdRunnable<Unit>("CloudPoiDaoRepository-queryPOIbyToken") {
                override fun onBackground(): Unit? {
                    cont.resume(CloudPoiDao.queryForToken(token))
                    return null
                }
            })
        }
    }

    /**
     * Reloads the full list on any change instead of updating only the entry named by poiDbId.
     */
    private val mCloudPoiDaoListener: CloudPoiDao.Listener = object : CloudPoiDao.Listener() {
        override fun onPoiChanged(poiDbId: Int, intentTag: String?) {
            Log.v(TAG, "<< CloudPoiDao onPoiChanged", poiDbId, intentTag)
            coroutineScope.launch { refresh() }
        }
    }

    internal suspend fun refresh() {
        withContext(defaultDispatcher){
            // Stays true until the callback below runs.
            mIsRefreshing.value = true

            CloudPoiDao.queryAllSortedByUpdateTime(false, object : CloudPoiDao.CloudPoiDaosCallback(){
                override fun onComplete(results: List<CloudPoiDao>) {
                    val poiList: MutableList<PoiData> = mutableListOf()
                    results.forEach {
                        // Deleted entries are skipped, so the published list holds only live
                        // points.
                        if (!it.isDeleted) poiList.add(it.asPoiData)
                    }

                    // Replaces the whole list in one atomic update; copy keeps any other state
                    // fields.
                    mData.update { it -> it.copy(poiData = poiList) }

                    mIsRefreshing.value = false
                    // The first completed load ends initializing; later reloads leave it unchanged.
                    mInitializing.value = false
                }
            })
        }
    }

    override fun start(context: Context) {
        mCloudPoiDaoListener.start(context)

        coroutineScope.launch {
            refresh()
        }
    }

    /**
     * Only unregisters the listener; refreshes already launched in the scope are not cancelled
     * here.
     */
    override fun stop() {
        mCloudPoiDaoListener.stop()
    }
}
