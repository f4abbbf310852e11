/*
 * KRouteManager builds the route list shown to the user and imports route files. getRoutes merges
 * curated routes with the signed-in user's routes, keeps only whitelisted providers and
 * non-deleted routes, then filters and sorts them, in that order. Imports go through
 * KRouteAdapter: it converts a source file into a temporary FIT file plus route JSON, and
 * importRoute turns these into a local route record whose file is moved into place before the
 * record is committed. importRouteFromWorkout downloads a workout summary's file, passes it
 * through importRoute, then renames and recommits the route.
 */
package com.ralrevio.kotlin_common.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.adapter.KRouteAdapter
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudSummary
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KFileImportResult
import com.ralrevio.kotlin_common.datatypes.KFileImportResultStatus
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KRouteFilterParamMinMaxFilter
import com.ralrevio.kotlin_common.utils.KRouteFilterParams
import com.ralrevio.kotlin_common.utils.KRouteSortDirection
import com.ralrevio.kotlin_common.utils.KRouteSortKey
import com.ralrevio.kotlin_common.utils.KRouteSortParams

class KRouteManager : KManager() {

    suspend fun getRoutes(sort: KRouteSortParams?, filter: KRouteFilterParams?): List<KCloudRoute> {
        // Curated routes are stored without an owner (user id 0); the signed-in user's routes are added to them

        val routesWahoo = KCloudRoute.Local.queryAll(0)
            .filter { it.getProviderType() == KCruxBoltRouteProviderType.WAHOO_CURATED }

        // With no signed-in user, the list holds only the curated routes.
        var routesCurrentUser: List<KCloudRoute> = routesWahoo

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.e(TAG, "getRoutes no cloudAuth")
        } else {
            // User routes come before curated ones here, so this order is what the caller sees,
            // reversed, when no sort key is given.
            routesCurrentUser = KCloudRoute.Local.queryAll(cloudAuth.userClId).toMutableList() + routesWahoo
        }

        // Routes from providers missing from whiteListedProviders are dropped here, even if they
        // belong to the user.
        val routesAll = routesCurrentUser.filter { route -> route.getProviderType() in whiteListedProviders }
            .filter { !it.deleted }

        val routesFiltered = filterRoutes(filter, routesAll)
        return sortRoutes(sort, routesFiltered)
    }

    override fun onStart() {
        KLog.v(TAG, "onStart")
    }

    override fun onStop() {
        KLog.v(TAG, "onStop")
    }

    override fun TAG(): String = TAG

    private fun filterRoutes(
        filter: KRouteFilterParams?,
        routes: List<KCloudRoute>
    ): List<KCloudRoute> {
        var filtered: List<KCloudRoute> = routes

        // Each criterion applies only when it is non-null, and all of them narrow the same list.
        // Search is a case-insensitive substring match on the name.
        filter?.search?.let { search ->
            filtered = filtered.filter {
                it.getName().contains(search, true)
            }
        }

        filter?.family?.let { family ->
            filtered = filtered.filter {
                // A route is kept only if its workout type group code appears in the family
                // collection.
                family.contains(it.getWorkoutTypeGroup().code)
            }
        }

        filter?.distance?.let { distance ->
            filtered = filtered.filter {
                // Both bounds are exclusive. With minM 10000 and maxM 50000, a route of exactly
                // 10000 m is dropped.
                it.getDistanceM() > distance.minM && it.getDistanceM() < distance.maxM
            }
        }

        filter?.elevationGain?.let { elevationGain ->
            filtered = filtered.filter {
                it.getAscentM() > elevationGain.minM && it.getAscentM() < elevationGain.maxM
            }
        }

        filter?.favorite?.let { favorite ->
            filtered = filtered.filter {
                // true keeps only pinned routes and false keeps only unpinned ones.
                it.isPinned() == favorite
            }
        }

        // A null filter or a null omitCurated counts as false, so curated routes stay.
        if (filter?.omitCurated ?: false) {
            filtered = filtered.filter {
                it.getProviderType() != KCruxBoltRouteProviderType.WAHOO_CURATED
            }
        }

        return filtered
    }

    private fun sortRoutes(sort: KRouteSortParams?, routeList: List<KCloudRoute>): List<KCloudRoute> {
        var sorted = routeList

        // With a null key, the input order is kept and only the direction step below applies.
        sort?.sortKey?.let { sortKey ->
            sorted = when (sortKey) {
                KRouteSortKey.DATE -> sorted.sortedBy { it.updateTimeMs }
                // Natural String ordering is case-sensitive, so names starting with an upper-case
                // letter sort before lower-case ones.
                KRouteSortKey.ALPHA -> sorted.sortedBy { it.getName() }
                KRouteSortKey.DISTANCE -> sorted.sortedBy { it.getDistanceM() }
            }
        }
        // Any direction other than ASC reverses the list, including null sort params or a null
        // direction.
        if (sort?.sortDirection == KRouteSortDirection.ASC) {
            // already asc
        } else {
            sorted = sorted.reversed()
        }

        return sorted
    }

    internal fun getFileType(file: KFile): KFitFile {
        return getAdapter().getFileType(file)
    }

    internal suspend fun importRoute(srcFile: KFile): KFileImportResult {
        KLog.v(TAG, "importRoute", srcFile)

        val adapter = getAdapter()

        val tmpDir = "KRouteManager"
        // The temp name appends to the full source name, so "ride.gpx" becomes
        // "ride.gpx.import.fit".
        val tmpFile = KFileManager.get().getTmpFile(tmpDir, srcFile.name + ".import" + ".fit")
        if (tmpFile == null) {
            KLog.e(TAG, "importRoute no tmpFile")
            return KFileImportResult(KFileImportResultStatus.FS_ERROR, KFitFile.COURSE)
        }

        // The adapter writes the converted data into tmpFile and returns the route JSON. A null
        // return is reported as INVALID_JSON.
        val routeJson = adapter.processRouteFile(srcFile, tmpFile)
        if (routeJson == null) {
            KLog.e(TAG, "importRoute processRouteFile() FAILED", srcFile)
            return KFileImportResult(KFileImportResultStatus.INVALID_JSON, KFitFile.COURSE)
        }

        // A non-null JSON result is not enough on its own, because the converted file must also
        // have been written.
        if (!tmpFile.exists()) {
            KLog.e(TAG, "importRoute tmpFile not exists", srcFile, tmpFile)
            return KFileImportResult(KFileImportResultStatus.FS_ERROR, KFitFile.COURSE)
        }

        // The destination path comes from the new route record, so the record must be created
        // before the file can be moved.
        val cloudRoute = KCloudRoute.Local.create(routeJson)
        val dstFile = cloudRoute.localFile
        if (dstFile == null) {
            KLog.e(TAG, "importRoute on dstFile", cloudRoute)
            return KFileImportResult(KFileImportResultStatus.FS_ERROR, KFitFile.COURSE)
        }

        // The record is committed only after the file reaches its destination, so an early return
        // leaves nothing committed.
        if (!tmpFile.move(dstFile)) {
            KLog.e(TAG, "importRoute move() FAILED", tmpFile, dstFile)
            return KFileImportResult(KFileImportResultStatus.FS_ERROR, KFitFile.COURSE)
        }

        cloudRoute.commitLocal(-1, "importRoute")

        // Each result from this method is tagged COURSE, whatever the source file held.
        return KFileImportResult(KFileImportResultStatus.SUCCESS, KFitFile.COURSE, cloudRoute)
    }

    /**
     * Returns false at the first failed step and true only after the renamed route is committed.
     */
    suspend fun importRouteFromWorkout(summaryClId: Long): Boolean {
        KLog.v(TAG, "importRouteFromWorkout summaryClId=$summaryClId")

        val cloudAuth = KCloudAuth.current
        if (cloudAuth == null) {
            KLog.v(TAG, "importRouteFromWorkout no cloudAuth")
            return false
        }

        val summaryRemote =
            KCloudEntity.Remote.queryClId(KEntityType.SUMMARY, cloudAuth, summaryClId) as KCloudSummary?
        if (summaryRemote == null) {
            KLog.v(TAG, "importRouteFromWorkout no remote $summaryClId")
            return false
        }

        val tmpDir = "KRouteManager"
        val dstFilename = "activity_$summaryClId.fit"
        val dstFile = KFileManager.get().getTmpFile(tmpDir, dstFilename, true)
        if (dstFile == null) {
            KLog.v(TAG, "importRouteFromWorkout no tmpFile $summaryRemote")
            return false
        }

        // The workout file is downloaded into a temp file, which then goes through the same import
        // path as a user-picked file.
        if (!summaryRemote.downloadFile(cloudAuth, dstFile)) {
            KLog.v(TAG, "importRouteFromWorkout downloadFile FAILED $summaryRemote")
            return false
        }

        val result = importRoute(dstFile)
        if (!result.status.success) {
            KLog.e(TAG, "importRouteFromWorkout $summaryRemote $result")
            return false
        }

        val route = result.data
        // This check also rejects null data from a result marked successful.
        if (route !is KCloudRoute) {
            KLog.e(TAG, "importRouteFromWorkout bad data $route")
            return false
        }

        // The pattern gives the day, the short month name and a two-digit year.
        val date = KTimeInstant.fromMs(summaryRemote.startedAtMs).format("d MMM yy")
        val summaryName = summaryRemote.name

        // Workouts with an empty name get a generic label instead of an empty pair of quotes.
        if (summaryName.isNotEmpty()) {
            route.setName("Route from '$summaryName' on $date")
        } else {
            route.setName("Route from activity on $date")
        }

        // This second commit stores the new name on top of the commit already made inside
        // importRoute.
        route.commitLocal(null, "KRouteManager-importRouteFromWorkout")
        return true
    }

    private val whiteListedProviders = listOf(
        KCruxBoltRouteProviderType.FITNESS_APP_ID,
        KCruxBoltRouteProviderType.WAHOO,
        KCruxBoltRouteProviderType.WAHOO_IMPORTED,
        KCruxBoltRouteProviderType.WAHOO_CURATED
    )

    private fun getAdapter(): KRouteAdapter {
        return KRouteAdapter.get()
    }

    companion object {

        private const val TAG = "KRouteManager"

        /**
         * get throws if the manager was never registered with KApp, while opt returns null in that
         * case.
         */
        @Throws(IllegalStateException::class)
        fun get(): KRouteManager {
            return KApp.get().getManager(KRouteManager::class)
                ?: throw IllegalStateException("KRouteManager not registered")
        }

        fun opt(): KRouteManager? {
            return KApp.get().getManager(KRouteManager::class)
        }
    }
}
