/*
 * Gathers local helpers for cloud route entities: resolving on-disk route files through the native
 * path allocator, querying the local route table, creating routes, soft or hard deleting them, and
 * writing them as JSON. Each synchronous query wraps a KCloudRoute.Local call in runBlocking and
 * filters the full list in memory. Each callback variant runs its query in a new IO-dispatcher
 * scope, calls onPreComplete on that background thread, then calls onComplete on the Main
 * dispatcher. When several routes match one id or token, getFirst picks the most recently updated
 * one.
 */
package com.ralrevio.support.cloud

import com.ralrevio.common.datatypes.GeoLocation
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.datatypes.TimePeriod
import com.ralrevio.common.io.FileHelper
import com.ralrevio.common.io.JsonWriter
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.ToString
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute
import com.ralrevio.kotlin_common.cloud.manager.KCloudPublicRouteSyncManager
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudRoute.KRouteId
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.database.StdFileManager
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object KRouteUtils {

    const val TAG = "KRouteUtils"

    //
    // Local CRUD methods
    //

    @JvmStatic
    fun getRouteFile(kRoute: KCloudRoute, forReading: Boolean): File? {
        return getRouteFile(kRoute.routeId, forReading)
    }

    /**
     * For reading, returns the file only if it already exists as a regular file, otherwise logs
     * and returns null; for writing, returns the path even when no file exists yet, or null when
     * the folder or path cannot be resolved.
     */
    @JvmStatic
    fun getRouteFile(kRouteId: KRouteId, forReading: Boolean): File? {
        val routeFile = getRoutesFolder()?.let { routesFolder ->
            getRouteFile(routesFolder, kRouteId)
        }

        if (forReading) {
            // Check if file already exist
            if (routeFile != null && routeFile.isFile) {
                return routeFile
            }

            Log.e(TAG, "getRouteFile no file", kRouteId, ToString.path(routeFile))

            return null
        }

        if (routeFile == null) {
            return null
        }

        // Parent directories are created so the caller can write straight to the returned path.
        FileHelper.mkdirsForFile(routeFile)
        return routeFile
    }

    @JvmStatic
    fun getRouteFile(routesFolder: File, kRouteId: KRouteId): File? {
        // The path is built natively from the folder, the provider type code, the provider id and
        // the fit app id; an empty result is treated as failure.
        val routeFilePath = CruxBoltRoute.alloc_file_path_v2(
            routesFolder.path,
            kRouteId.providerType.code,
            kRouteId.providerId,
            kRouteId.fitAppClIdInt
        )

        if (routeFilePath.isEmpty()) {
            Log.e(TAG, "getRouteFile alloc_file_path_v2 FAILED", kRouteId)
            return null
        }

        return File(routeFilePath)
    }

    @JvmStatic
    fun getRoutesFolder(): File? {
        return StdFileManager.toFile(KFileManager.get().routesFolder)
    }

    @JvmStatic
    fun queryOrCreate(
        kRouteId: KRouteId,
        name: String,
        wtg: KCruxWorkoutTypeGroup
    ): KCloudRoute {
        // An existing route is reused; otherwise a new one is created, owned by the current user
        // only for the three WAHOO provider types and by user 0 for any other type.
        val route = queryRouteId(kRouteId) ?: run {
            Log.v(TAG, "queryOrCreate creating", kRouteId)
            val providerType = kRouteId.providerType
            // Only Wahoo routes belong to the current user
            val userClId = if (providerType == KCruxBoltRouteProviderType.WAHOO
                || providerType == KCruxBoltRouteProviderType.WAHOO_IMPORTED
                || providerType == KCruxBoltRouteProviderType.WAHOO_CURATED
            ) CloudId.getCurrentUserClId() else 0L
            KRouteUtils.createKRoute(kRouteId, userClId)
        }

        // Name, workout type group and the cleared deleted flag are applied on both paths, so a
        // soft-deleted route comes back live; this method makes no commit itself.
        route.setName(name)
        route.setWorkoutTypeGroup(wtg)
        route.setDeleted2(false)
        return route
    }

    @JvmStatic
    fun queryRouteId(kRouteId: KRouteId): KCloudRoute? {
        // Loads every local route and matches the id in memory, so the cost grows with the whole
        // table.
        return runBlocking {
            val kRoutes = KRouteUtils.queryAll()
                .filter { it.routeId == kRouteId }
            KRouteUtils.getFirst(kRoutes, "queryRouteId($kRouteId)")
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun queryForHttpSync(userClId: Long, updatedAfterMs: Long): List<KCloudRoute> {
        // Keeps routes updated strictly after updatedAfterMs and with one of the four listed
        // provider types; deleted routes are not filtered out.
        return runBlocking {
            KRouteUtils.queryAll(userClId)
                .filter { it.updateTimeMs > updatedAfterMs }
                .filter { it.getProviderType() in listOf(
                    KCruxBoltRouteProviderType.WAHOO,
                    KCruxBoltRouteProviderType.WAHOO_IMPORTED,
                    KCruxBoltRouteProviderType.WAHOO_CURATED,
                    KCruxBoltRouteProviderType.FITNESS_APP_ID) }
        }
    }

    @JvmStatic
    fun queryAllProviderType(pt: KCruxBoltRouteProviderType): List<KCloudRoute> {
        // Soft-deleted routes are excluded here, so callers such as deleteAll only see live
        // routes.
        return runBlocking {
            KRouteUtils.queryAll()
                .filter { it.getProviderType() == pt }
                .filter { !it.deleted }
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun queryCount(userClId: Long): Int {
        return runBlocking {
            KCloudRoute.Local.queryCount(userClId)
        }
    }

    @JvmStatic
    fun queryToken(token: String): KCloudRoute? {
        return runBlocking {
            val kRoutes = KRouteUtils.queryAll().filter { it.token == token }
            getFirst(kRoutes, "queryToken($token)")
        }
    }

    @JvmStatic
    fun queryAll(): List<KCloudRoute> {
        return runBlocking {
            KCloudRoute.Local.queryAll()
        }
    }

    @JvmStatic
    fun queryAll(userClId: Long): List<KCloudRoute> {
        return runBlocking {
            KCloudRoute.Local.queryAll(userClId)
        }
    }

    @JvmStatic
    fun queryPublic(callback: KCloudRoutesCallback) {
        // A route counts as public only while its share expiry is later than now; an expiry equal
        // to now is excluded.
        CoroutineScope(Dispatchers.IO).launch {
            val kRoutes = queryAll()
                .filter { it.getPublicShareExpiryTimeMs() > KTimeInstant.nowMs() }
                .filter { !it.deleted }
            callback.onPreComplete(kRoutes)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoutes)
            }
        }
    }

    @JvmStatic
    fun queryAllForList(userClId: Long, wtgs: List<KCruxWorkoutTypeGroup>, callback: KCloudRoutesCallback) {
        // Excludes WAHOO_TMP and deleted routes and keeps only the given workout type groups, so
        // an empty wtgs list yields no routes.
        CoroutineScope(Dispatchers.IO).launch {
            val kRoutes = KRouteUtils.queryAll(userClId)
                .filter { it.getProviderType() != KCruxBoltRouteProviderType.WAHOO_TMP }
                .filter { !it.deleted }
                .filter{ wtgs.contains( it.getWorkoutTypeGroup() ) }

            callback.onPreComplete(kRoutes)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoutes)
            }
        }
    }

    @JvmStatic
    fun queryDbId(dbId: Long, callback: KCloudRouteCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val kRoute = KCloudRoute.Local.queryDbId(dbId)
            callback.onPreComplete(kRoute)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoute)
            }
        }
    }

    @JvmStatic
    fun queryAll(userClId: Long, callback: KCloudRoutesCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val kRoutes = KRouteUtils.queryAll(userClId)
            callback.onPreComplete(kRoutes)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoutes)
            }
        }
    }

    @JvmStatic
    fun queryAll(callback: KCloudRoutesCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val kRoutes = KRouteUtils.queryAll()
            callback.onPreComplete(kRoutes)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoutes)
            }
        }
    }

    @JvmStatic
    fun queryForBtleSync(userClId: Long, updatedAfterMs: Long, callback: KCloudRoutesCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            // Unlike queryForHttpSync, no provider type filter is applied and deleted routes are
            // kept.
            val kRoutes = KRouteUtils.queryAll(userClId)
                .filter { it.updateTimeMs > updatedAfterMs }

            callback.onPreComplete(kRoutes)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoutes)
            }
        }
    }

    @JvmStatic
    fun queryRouteId(kRouteId: KRouteId, callback: KCloudRouteCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val kRoute = queryRouteId(kRouteId)
            callback.onPreComplete(kRoute)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoute)
            }
        }
    }

    @JvmStatic
    fun queryToken(token: String, callback: KCloudRouteCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val kRoute = queryToken(token)
            callback.onPreComplete(kRoute)
            withContext(Dispatchers.Main) {
                callback.onComplete(kRoute)
            }
        }
    }

    @JvmStatic
    fun createKRoute(): KCloudRoute {
        // Creates a bare entity with UNKNOWN provider and the fixed fit app id shown; no provider
        // id or user is set.
        val route = KDatabaseManager.get().createEntity(KEntityType.ROUTE, null) as KCloudRoute
        route.setProviderType(KCruxBoltRouteProviderType.UNKNOWN)
        route.setFitAppClId(14)
        return route
    }

    @JvmStatic
    fun createKRoute(kRouteId: KRouteId, userClId: Long): KCloudRoute {
        // Copies all three parts of the route id plus the owner, so queryRouteId can match this
        // route later.
        val route = KDatabaseManager.get().createEntity(KEntityType.ROUTE, null) as KCloudRoute
        route.setProviderType(kRouteId.providerType)
        route.setProviderId(kRouteId.providerId)
        route.setFitAppClId(kRouteId.fitAppClIdInt)
        route.setUserClId2(userClId)
        return route
    }

    //
    // Create CRUX route, optionally with file state and CRC
    //

    @JvmStatic
    fun createCRoute(kRoute: KCloudRoute, includeBtleExtras: Boolean): CruxBoltRoute {
        // The native route is rebuilt from the stored JSON; the file state and CRC are only set
        // when includeBtleExtras is true.
        val route = CruxBoltRoute.createWrapperFromJson(kRoute.jsonStr)

        if (includeBtleExtras) {
            val routeFile = StdFileManager.toFile(kRoute.localFile)
            if (routeFile != null) {
                // File state and CRC are set only for an existing regular file; a missing file or
                // a null CRC is logged and the route is returned without them.
                if (routeFile.isFile) {
                    route.setFileOk(true)
                    val crc32 : Long? = FileHelper.getCrc32(routeFile)
                    if (crc32 != null) {
                        route.setFileCrc(crc32)
                    } else {
                        Log.e(TAG, "[ROUTE] createCRoute no crc32", ToString.path(routeFile))
                    }
                } else {
                    Log.e(TAG, "[ROUTE] createCRoute no file", ToString.path(routeFile))
                }
            } else {
                Log.e(TAG, "[ROUTE] createCRoute no file")
            }
        }

        return route
    }

    @JvmStatic
    fun deleteWahooTmpRoutesAsync() {
        // Thresholds worked from now: if now is day 10, live WAHOO_TMP routes last updated before
        // day 8 are soft-deleted and already-deleted ones last updated before day 3 are
        // hard-deleted.
        val nowMs : Long = TimeInstant.nowMs()
        val deleteTmpMs : Long = nowMs - TimePeriod.fromDays(2.toDouble()).asMs()
        val hardDeleteMs : Long = nowMs - TimePeriod.fromDays(7.toDouble()).asMs()

        Log.v(TAG, ">> queryAll in deleteWahooTmpRoutesAsync")
        // The cleanup runs inside onPreComplete, so it executes on the IO thread rather than on
        // Main.
        queryAll(object : KRouteUtils.KCloudRoutesCallback() {
            override fun onPreComplete(results: List<KCloudRoute>?) {
                val kRoutes = results.orEmpty()
                Log.v(TAG, "<< queryAll onPreComplete in deleteWahooTmpRoutesAsync " + kRoutes.size)

                var softDeleteCount = 0
                var hardDeleteCount = 0
                var skipCount = 0

                for (route in kRoutes) {
                    if (route.getProviderType() != KCruxBoltRouteProviderType.WAHOO_TMP) {
                        skipCount++
                        continue
                    }
                    // The two branches are exclusive, so one route is at most soft-deleted or
                    // hard-deleted in a single pass, never both.
                    if (route.isDeleted2) {
                        if (route.updateTimeMs < hardDeleteMs) {
                            Log.v(TAG, "deleteWahooTmpRoutesAsync hard-deleting", route)
                            KEntityJavaUtils.hardDelete(route, TAG)
                            hardDeleteCount++
                        }
                    } else {
                        if (route.updateTimeMs < deleteTmpMs) {
                            Log.v(TAG, "deleteWahooTmpRoutesAsync soft-deleting", route)
                            route.setDeleted2(true)
                            // The soft delete is committed on its own new coroutine, so the counts
                            // logged below do not wait for those commits.
                            commitAsync(route, null, TAG + "deleteWahooTmpRoutesAsync")
                            softDeleteCount++
                        }
                    }
                }
                Log.v(TAG, "deleteWahooTmpRoutesAsync"
                        + " total=" + kRoutes.size
                        + " skipped=" + skipCount
                        + " hard=" + hardDeleteCount
                        + " soft=" + softDeleteCount)
            }
        })
    }

    @JvmStatic
    fun deleteAll(
        providerType: KCruxBoltRouteProviderType,
        exclude: Set<KRouteId>?,
        intentTag: String
    ) {
        // A null exclude set means every live route of the provider type is soft-deleted; each
        // commit runs synchronously inside this IO coroutine, one route after another.
        CoroutineScope(Dispatchers.IO).launch {

            queryAllProviderType(providerType).forEach { route ->
                if (exclude == null || !exclude.contains(route.routeId)) {
                    // The commit is made only when setDeleted2 returns true.
                    if (route.setDeleted2(true)) {
                        route.commitLocalSync(null, intentTag)
                    }
                }
            }
        }
    }

    //
    // JSON
    //
    @JvmStatic
    @Throws(IOException::class)
    fun toJson(key: String, kRoute: KCloudRoute, json: JsonWriter) {
        // Writes one JSON object under key, with the route id nested as its own object through
        // KRouteIdUtils.
        json.beginObject(key)
        json.put("dbId", kRoute.id)
        json.put("token", kRoute.routeToken)
        json.put("user", kRoute.userClId)
        json.put("clId", kRoute.clId)
        json.putTimeMs("updateTime", kRoute.updateTimeMs)
        json.put("deleted", kRoute.isDeleted2)
        KRouteIdUtils.toJson("routeId", kRoute.routeId, json)
        json.put("name", kRoute.getName())
        json.endObject()
    }

    //
    // Utils
    //
    @JvmStatic
    fun getStartLocation(kRoute: KCloudRoute): GeoLocation? {
        val startLatDeg = kRoute.getStartLatDeg()
        val startLonDeg = kRoute.getStartLonDeg()

        // A zero in either coordinate is treated as no start location and yields null.
        if (startLatDeg == 0.0 || startLonDeg == 0.0) {
            Log.e(TAG, "getStartLocation no startLatDeg/startLonDeg", kRoute)
            return null
        }

        return GeoLocation(startLatDeg, startLonDeg, null)
    }

    @JvmStatic
    fun importPublicRoute(routeClId: Long): KCloudRoute? {
        // Blocks the calling thread until the public route import returns.
        return runBlocking {
            KCloudPublicRouteSyncManager.get().importPublicRoute(routeClId)
        }
    }

    //
    // Internal
    //

    @JvmStatic
    fun commitAsync(kRoute: KCloudRoute, updateTimeMs: Long?, intentTag: String) {
        // Fire-and-forget: the caller gets no completion signal, and the commit runs after this
        // method returns.
        CoroutineScope(Dispatchers.IO).launch {
            kRoute.commitLocal(updateTimeMs, intentTag)
        }
    }

    /**
     * Empty input gives null and a single match is returned directly. With several, an error is
     * logged and the newest wins: updates at 100, 300 and 200 return the route at 300, and on
     * equal times the stable sort keeps list order.
     */
    private fun getFirst(kRoutes: List<KCloudRoute>, reason: String): KCloudRoute? {
        val size = kRoutes.size

        if (size == 0) {
            return null
        }

        if (size == 1) {
            return kRoutes[0]
        }

        Log.e(TAG, "getFirst {${kRoutes.size}} kRoutes [$reason]")

        return kRoutes.sortedByDescending { it.updateTimeMs }[0]
    }

    /**
     * Open so callers can override onPreComplete for background work and onComplete for
     * Main-thread work, as deleteWahooTmpRoutesAsync does.
     */
    open class KCloudRoutesCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudRoute>() {}
    open class KCloudRouteCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudRoute>() {}
}
