/*
 * Keeps an in-memory copy of ten kinds of cloud entities read through the DAOs of
 * KDatabaseManager, and answers lookups from memory instead of the database. Each kind is indexed
 * three ways in a Maps object, which is wrapped by a MapsLock, and every read or write of those
 * maps goes through that MapsLock's lock. onStart subscribes to CLOUD_ENTITY_CHANGED and then
 * blocks while every kind is reloaded. Each later event reloads only the changed row on a
 * background coroutine, then re-broadcasts the event as CLOUD_ENTITY_CACHE_CHANGED. Public query
 * and get methods pick their result while holding the lock and return it after the lock is
 * released.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppDao
import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppUserDao
import com.ralrevio.kotlin_common.database.dao.KCloudFitnessAppDao
import com.ralrevio.kotlin_common.database.dao.KCloudFitnessProfileDao
import com.ralrevio.kotlin_common.database.dao.KCloudPlanDao
import com.ralrevio.kotlin_common.database.dao.KCloudRouteDao
import com.ralrevio.kotlin_common.database.dao.KCloudSavedLocationDao
import com.ralrevio.kotlin_common.database.dao.KCloudSegmentDao
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutAlertDao
import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutProfileDao
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.utils.KLog
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Thread safe in memory copy of the KDatabaseManager.
 */
class KDatabaseCache : KManager() {

    override fun TAG() = TAG

    companion object {
        /**
         * Used both by TAG() and as the log tag in the Maps and refresh log lines.
         */
        const val TAG = "KDatabaseCache"

        /**
         * Returns null when no KDatabaseCache has been registered with KApp, unlike get(), which
         * throws.
         */
        @Suppress("unused")
        @JvmStatic
        fun opt(): KDatabaseCache? = KApp.get().getManager(KDatabaseCache::class)

        /**
         * Throws IllegalStateException when the manager isn't registered, so callers that can run
         * before registration should use opt().
         */
        @JvmStatic
        fun get(): KDatabaseCache = KApp.get().getManager(KDatabaseCache::class) ?: throw IllegalStateException("KDatabaseCache not registered")
    }

    override fun onStart() {
        // Subscribing before refreshAll means change events fired while the initial load is
        // running are still received. The callback ignores any event on this channel that isn't a
        // KCloudEntityChangeEvent. The returned handle is kept so onStop can unsubscribe it.
        subscribers.add(KApp.get().subscribe(KAppEventType.CLOUD_ENTITY_CHANGED) { _, event ->
            if (event is KCloudEntityChangeEvent) onCloudEntityChanged(event)
        })

        // Blocks the calling thread until every kind has been loaded, so lookups made after
        // onStart returns see the full cache.
        refreshAll()
    }

    override fun onStop() {
        // Clearing the list after unsubscribing stops a later onStop from unsubscribing the same
        // handles again, and stops a later onStart from adding to stale ones.
        subscribers.forEach { it.unsubscribe() }
        subscribers.clear()
    }

    //region Maps

    internal class Maps<T : KCloudEntity>(val entityType: KEntityType) {
        /**
         * Primary index, keyed by the entity's id (the database id); set() uses this map to find
         * the old entry whose keys must be removed from the other two maps.
         */
        val dbIds = HashMap<Long, T>()
        /**
         * Secondary index keyed by clId; an entry is added or removed only when the dbIds entry
         * that owns it is.
         */
        val clIds = HashMap<Long, T>()
        /**
         * Secondary index keyed by token; entities whose token is null have no entry here.
         */
        val tokens = HashMap<String, T>()

        /**
         * Rebuilds all three indexes from a full list. The maps are cleared first, so rows missing
         * from the list drop out of the cache. If two entities in the list share an id, the later
         * one replaces the earlier. The caller must hold the owning MapsLock.
         */
        fun refresh(entities: List<T>) {
            val upTimeMs = KTimePeriod.upTimeMs()
            dbIds.clear()
            clIds.clear()
            tokens.clear()
            entities.forEach { set(it.id, it) }
            KLog.v(TAG, "refresh $entityType ${entities.size} entities took ${KTimePeriod.upTimeElapsedMs(upTimeMs)}ms")
        }

        /**
         * Replaces or removes the entry for one database id while keeping the three maps in step.
         * The old entity is first removed from clIds and tokens using its own clId and token, not
         * those of the new entity, so a changed token leaves no stale key. For example, if dbId 5
         * held clId 900 with token "a" and the new entity has clId 900 with token "b", then
         * clIds[900] and tokens["a"] are removed, and clIds[900] and tokens["b"] are added. A null
         * entity only removes.
         */
        fun set(dbId: Long, entity: T?) {
            dbIds.remove(dbId)?.also { value ->
                clIds.remove(value.clId)
                // tokens::remove is applied only when the old entity had a token.
                value.token?.run(tokens::remove)
            }
            // A null entity means the row was not found on reload, so it stays removed from all
            // three maps.
            if (entity != null) {
                dbIds[dbId] = entity
                clIds[entity.clId] = entity
                entity.token?.run { tokens[this] = entity }
            }
        }

        /**
         * deleted set to null keeps deleted and live rows; true or false keeps only rows whose
         * isDeleted2 matches. The user filter applies only when includeOrphans is false and
         * userClId is non-null. With rows for userClId 7, 8 and null, query(7, false, null) keeps
         * just the row for 7, while query(7, true, null) keeps all three. filter builds a new
         * list, though the entities in it are the cached objects themselves.
         */
        fun query(userClId: Long?, includeOrphans: Boolean, deleted: Boolean?): List<T> {
            val all = dbIds.values
            return all
                    .filter { deleted == null || it.isDeleted2 == deleted }
                    .filter { includeOrphans || userClId == null || it.userClId == userClId }
                    .also { KLog.v(TAG, "query $entityType del=$deleted user=$userClId orphans=$includeOrphans all=${all.size} res=${it.size}") }
        }
    }

    //endregion

    //region Event Bus

    private val subscribers = mutableListOf<KAppEventBusSubscriber>()

    /**
     * Sends each entity type to its single-row refresh. Types without a branch are ignored and are
     * not relayed.
     */
    private fun onCloudEntityChanged(event: KCloudEntityChangeEvent) {
        when (event.entityType) {
            KEntityType.CONNECTED_APP -> refreshConnApp(event)
            KEntityType.CONNECTED_APP_USER -> refreshAuthApp(event)
            KEntityType.FITNESS_APP -> refreshFitApp(event)
            KEntityType.FITNESS_PROFILE -> refreshFitnessProfile(event)
            KEntityType.PLAN -> refreshPlan(event)
            KEntityType.ROUTE -> refreshRoute(event)
            KEntityType.SAVED_LOCATION -> refreshSavedLocation(event)
            KEntityType.SEGMENT -> refreshSegment(event)
            KEntityType.WORKOUT_ALERT -> refreshAlert(event)
            KEntityType.WORKOUT_PROFILE -> refreshProfile(event)
            else -> {}
        }
    }

    /**
     * Re-broadcasts the same event under CLOUD_ENTITY_CACHE_CHANGED. The single-row refreshes call
     * it only after their set(), so listeners on that event read the updated cache.
     */
    internal fun relayEvent(event: KCloudEntityChangeEvent) {
        KApp.get().notifySubscribers(KAppEventType.CLOUD_ENTITY_CACHE_CHANGED, 0, event)
    }

    //endregion

    //region Refresh methods

    private fun refreshAll() {
        // runBlocking on Dispatchers.IO runs the database reads off the caller's thread but still
        // makes the caller wait until all ten reloads have finished. The reloads run one after
        // another, and each takes only its own kind's lock.
        runBlocking(Dispatchers.IO) {
            val upTimeMs = KTimePeriod.upTimeMs()

            refreshAlerts()
            refreshAuthApps()
            refreshConnApps()
            refreshFitApps()
            refreshFitnessProfiles()
            refreshPlans()
            refreshProfiles()
            refreshRoutes()
            refreshSavedLocations()
            refreshSegments()

            KLog.v(TAG, "refreshAll took ${KTimePeriod.upTimeElapsedMs(upTimeMs)}ms")
        }
    }

    private suspend fun refreshPlans() {
        // If getDao returns null or an object of another type, the as? cast gives null and the
        // list is empty, so refresh() clears the plan cache rather than keeping old rows. The list
        // is read before the lock is taken, so the database is never queried while the lock is
        // held. The nine methods below follow the same pattern for their own kinds.
        val list = (KDatabaseManager.get().getDao(KEntityType.PLAN) as? KCloudPlanDao)?.queryAll() ?: emptyList()
        plansML.lock { plansML.maps.refresh(list) }
    }

    private suspend fun refreshRoutes() {
        val list = (KDatabaseManager.get().getDao(KEntityType.ROUTE) as? KCloudRouteDao)?.queryAll() ?: emptyList()
        routesML.lock { routesML.maps.refresh(list) }
    }

    private suspend fun refreshSegments() {
        val list = (KDatabaseManager.get().getDao(KEntityType.SEGMENT) as? KCloudSegmentDao)?.queryAll() ?: emptyList()
        segmentsML.lock { segmentsML.maps.refresh(list) }
    }

    private suspend fun refreshProfiles() {
        val list = (KDatabaseManager.get().getDao(KEntityType.WORKOUT_PROFILE) as? KCloudWorkoutProfileDao)?.queryAll() ?: emptyList()
        profilesML.lock { profilesML.maps.refresh(list) }
    }

    private suspend fun refreshFitnessProfiles() {
        val list = (KDatabaseManager.get().getDao(KEntityType.FITNESS_PROFILE) as? KCloudFitnessProfileDao)?.queryAll() ?: emptyList()
        fitnessProfilesML.lock { fitnessProfilesML.maps.refresh(list) }
    }

    private suspend fun refreshAlerts() {
        val list = (KDatabaseManager.get().getDao(KEntityType.WORKOUT_ALERT) as? KCloudWorkoutAlertDao)?.queryAll() ?: emptyList()
        alertsML.lock { alertsML.maps.refresh(list) }
    }

    private suspend fun refreshFitApps() {
        val list = (KDatabaseManager.get().getDao(KEntityType.FITNESS_APP) as? KCloudFitnessAppDao)?.queryAll() ?: emptyList()
        fitAppsML.lock { fitAppsML.maps.refresh(list) }
    }

    private suspend fun refreshConnApps() {
        val list = (KDatabaseManager.get().getDao(KEntityType.CONNECTED_APP) as? KCloudConnectedAppDao)?.queryAll() ?: emptyList()
        connAppsML.lock { connAppsML.maps.refresh(list) }
    }

    private suspend fun refreshAuthApps() {
        val list = (KDatabaseManager.get().getDao(KEntityType.CONNECTED_APP_USER) as? KCloudConnectedAppUserDao)?.queryAll() ?: emptyList()
        authAppsML.lock { authAppsML.maps.refresh(list) }
    }

    private suspend fun refreshSavedLocations() {
        val list = (KDatabaseManager.get().getDao(KEntityType.SAVED_LOCATION) as? KCloudSavedLocationDao)?.queryAll() ?: emptyList()
        savedLocationsML.lock { savedLocationsML.maps.refresh(list) }
    }

    /**
     * Returns at once. The reload runs on a new coroutine, so the cache is updated and the event
     * relayed some time after this call.
     */
    private fun refreshPlan(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            // Reads the whole plan table and keeps the row whose id matches. If there is no match,
            // or no DAO, entity is null and set() removes the cached plan.
            val entity = (KDatabaseManager.get().getDao(KEntityType.PLAN) as? KCloudPlanDao)?.queryAll()?.firstOrNull { it.id == id }
            plansML.lock { plansML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to routes and routesML.
     */
    private fun refreshRoute(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.ROUTE) as? KCloudRouteDao)?.queryAll()?.firstOrNull { it.id == id }
            routesML.lock { routesML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to segments and segmentsML.
     */
    private fun refreshSegment(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.SEGMENT) as? KCloudSegmentDao)?.queryAll()?.firstOrNull { it.id == id }
            segmentsML.lock { segmentsML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to workout profiles and profilesML.
     */
    private fun refreshProfile(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.WORKOUT_PROFILE) as? KCloudWorkoutProfileDao)?.queryAll()?.firstOrNull { it.id == id }
            profilesML.lock { profilesML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to fitness profiles and fitnessProfilesML.
     */
    private fun refreshFitnessProfile(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.FITNESS_PROFILE) as? KCloudFitnessProfileDao)?.queryAll()?.firstOrNull { it.id == id }
            fitnessProfilesML.lock { fitnessProfilesML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to workout alerts and alertsML.
     */
    private fun refreshAlert(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.WORKOUT_ALERT) as? KCloudWorkoutAlertDao)?.queryAll()?.firstOrNull { it.id == id }
            alertsML.lock { alertsML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to fitness apps and fitAppsML.
     */
    private fun refreshFitApp(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.FITNESS_APP) as? KCloudFitnessAppDao)?.queryAll()?.firstOrNull { it.id == id }
            fitAppsML.lock { fitAppsML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to connected apps and connAppsML.
     */
    private fun refreshConnApp(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.CONNECTED_APP) as? KCloudConnectedAppDao)?.queryAll()?.firstOrNull { it.id == id }
            connAppsML.lock { connAppsML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to connected-app users and authAppsML.
     */
    private fun refreshAuthApp(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.IO).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.CONNECTED_APP_USER) as? KCloudConnectedAppUserDao)?.queryAll()?.firstOrNull { it.id == id }
            authAppsML.lock { authAppsML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    /**
     * Same flow as refreshPlan, applied to saved locations and savedLocationsML, but launched on
     * Dispatchers.Default.
     */
    private fun refreshSavedLocation(event: KCloudEntityChangeEvent) {
        val id = event.id
        CoroutineScope(Dispatchers.Default).launch {
            val entity = (KDatabaseManager.get().getDao(KEntityType.SAVED_LOCATION) as? KCloudSavedLocationDao)?.queryAll()?.firstOrNull { it.id == id }
            savedLocationsML.lock { savedLocationsML.maps.set(id, entity) }
            relayEvent(event)
        }
    }

    //endregion

    //region Query / Get ...

    //region Entities

    fun queryEntities(entityType: KEntityType, deleted: Boolean? = null, userClId: Long? = null, includeOrphans: Boolean = true): List<KCloudEntity> {
        // For FITNESS_APP and CONNECTED_APP, userClId and includeOrphans are not passed on, and
        // CONNECTED_APP gets no published filter. Types without a branch return an empty list.
        return when (entityType) {
            KEntityType.PLAN -> queryPlans(userClId, includeOrphans, deleted)
            KEntityType.ROUTE -> queryRoutes(userClId, includeOrphans, deleted)
            KEntityType.SEGMENT -> querySegments(userClId, includeOrphans, deleted)
            KEntityType.WORKOUT_PROFILE -> queryProfiles(userClId, includeOrphans, deleted)
            KEntityType.FITNESS_PROFILE -> queryFitnessProfiles(userClId, includeOrphans, deleted)
            KEntityType.WORKOUT_ALERT -> queryAlerts(userClId, includeOrphans, deleted)
            KEntityType.FITNESS_APP -> queryFitApps(deleted)
            KEntityType.CONNECTED_APP -> queryConnApps(deleted)
            KEntityType.CONNECTED_APP_USER -> queryAuthApps(userClId, includeOrphans, deleted)
            KEntityType.SAVED_LOCATION -> querySavedLocations(userClId, includeOrphans, deleted)
            else -> listOf()
        }
    }

    //endregion

    //region Plans

    fun queryPlans(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudPlan> {
        // resp is a captured var because lock() returns Unit. The list is built while the lock is
        // held, and the caller gets that list, so later cache changes don't alter it. The entity
        // objects inside it are still shared with the cache. The query and get methods of the
        // other kinds use the same pattern.
        var resp = listOf<KCloudPlan>()
        plansML.lock { resp = plansML.maps.query(userClId, includeOrphans, deleted) }
        return resp
    }

    fun getPlanToken(token: String): KCloudPlan? {
        var resp: KCloudPlan? = null
        // Only entities with a non-null token are reachable here; a miss returns null.
        plansML.lock { resp = plansML.maps.tokens[token] }
        return resp
    }

    fun getPlanDbId(dbId: Long): KCloudPlan? {
        var resp: KCloudPlan? = null
        plansML.lock { resp = plansML.maps.dbIds[dbId] }
        return resp
    }

    fun getPlanClId(clId: Long): KCloudPlan? {
        var resp: KCloudPlan? = null
        plansML.lock { resp = plansML.maps.clIds[clId] }
        return resp
    }

    /**
     * Looks up by token in the per-kind getter for the given type. Types without a branch return
     * null.
     */
    fun getEntityToken(entityType: KEntityType, token: String): KCloudEntity? {
        val resp: KCloudEntity? = when (entityType) {
            KEntityType.PLAN -> getPlanToken(token)
            KEntityType.ROUTE -> getRouteToken(token)
            KEntityType.SEGMENT -> getSegmentToken(token)
            KEntityType.WORKOUT_PROFILE -> getProfileToken(token)
            KEntityType.FITNESS_PROFILE -> getFitnessProfileToken(token)
            KEntityType.FITNESS_APP -> getFitAppToken(token)
            KEntityType.CONNECTED_APP -> getConnAppToken(token)
            KEntityType.CONNECTED_APP_USER -> getAuthAppToken(token)
            KEntityType.SAVED_LOCATION -> getSavedLocationToken(token)
            else -> null
        }
        return resp
    }

    /**
     * Looks up by clId in the matching kind's clIds map. Types without a branch return null.
     */
    fun getEntityClId(entityType: KEntityType, clId: Long): KCloudEntity? {
        val resp = when (entityType) {
            KEntityType.PLAN -> getPlanClId(clId)
            KEntityType.ROUTE -> getRouteClId(clId)
            KEntityType.SEGMENT -> getSegmentClId(clId)
            KEntityType.WORKOUT_PROFILE -> getProfileClId(clId)
            KEntityType.FITNESS_PROFILE -> getFitnessProfileClId(clId)
            KEntityType.FITNESS_APP -> getFitAppClId(clId)
            KEntityType.CONNECTED_APP -> getConnAppClId(clId)
            KEntityType.CONNECTED_APP_USER -> getAuthAppClId(clId)
            KEntityType.SAVED_LOCATION -> getSavedLocationClId(clId)
            else -> null
        }
        return resp
    }

    /**
     * Looks up by database id in the matching kind's dbIds map. Types without a branch return
     * null.
     */
    fun getEntityDbId(entityType: KEntityType, dbId: Long): KCloudEntity? {
        val resp = when (entityType) {
            KEntityType.PLAN -> getPlanDbId(dbId)
            KEntityType.ROUTE -> getRouteDbId(dbId)
            KEntityType.SEGMENT -> getSegmentDbId(dbId)
            KEntityType.WORKOUT_PROFILE -> getProfileDbId(dbId)
            KEntityType.FITNESS_PROFILE -> getFitnessProfileDbId(dbId)
            KEntityType.FITNESS_APP -> getFitAppDbId(dbId)
            KEntityType.CONNECTED_APP -> getConnAppDbId(dbId)
            KEntityType.CONNECTED_APP_USER -> getAuthAppDbId(dbId)
            KEntityType.SAVED_LOCATION -> getSavedLocationDbId(dbId)
            else -> null
        }
        return resp
    }

    //endregion

    //region Routes

    fun queryRoutes(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudRoute> {
        var resp = listOf<KCloudRoute>()
        // Returns a list built under routesML's lock, with the filters described at Maps.query.
        routesML.lock { resp = routesML.maps.query(userClId, includeOrphans, deleted) }
        return resp
    }

    fun getRouteToken(token: String): KCloudRoute? {
        var resp: KCloudRoute? = null
        routesML.lock { resp = routesML.maps.tokens[token] }
        return resp
    }

    fun getRouteDbId(dbId: Long): KCloudRoute? {
        var resp: KCloudRoute? = null
        routesML.lock { resp = routesML.maps.dbIds[dbId] }
        return resp
    }

    fun getRouteClId(clId: Long): KCloudRoute? {
        var resp: KCloudRoute? = null
        routesML.lock { resp = routesML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region Segs

    fun querySegments(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudSegment> {
        var resp = listOf<KCloudSegment>()
        // Returns a list built under segmentsML's lock, with the filters described at Maps.query.
        segmentsML.lock { resp = segmentsML.maps.query(userClId, includeOrphans, deleted) }
        return resp
    }

    fun getSegmentToken(token: String): KCloudSegment? {
        var resp: KCloudSegment? = null
        segmentsML.lock { resp = segmentsML.maps.tokens[token] }
        return resp
    }

    fun getSegmentDbId(dbId: Long): KCloudSegment? {
        var resp: KCloudSegment? = null
        segmentsML.lock { resp = segmentsML.maps.dbIds[dbId] }
        return resp
    }

    fun getSegmentClId(clId: Long): KCloudSegment? {
        var resp: KCloudSegment? = null
        segmentsML.lock { resp = segmentsML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region Profiles

    fun queryProfiles(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudWorkoutProfile> {
        var resp = listOf<KCloudWorkoutProfile>()
        // Returns a list built under profilesML's lock, with the filters described at Maps.query.
        profilesML.lock { resp = profilesML.maps.query(userClId, includeOrphans, deleted) }
        return resp
    }

    fun getProfileToken(token: String): KCloudWorkoutProfile? {
        var resp: KCloudWorkoutProfile? = null
        profilesML.lock { resp = profilesML.maps.tokens[token] }
        return resp
    }

    fun getProfileDbId(dbId: Long): KCloudWorkoutProfile? {
        var resp: KCloudWorkoutProfile? = null
        profilesML.lock { resp = profilesML.maps.dbIds[dbId] }
        return resp
    }

    fun getProfileClId(clId: Long): KCloudWorkoutProfile? {
        var resp: KCloudWorkoutProfile? = null
        profilesML.lock { resp = profilesML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region Fitness Profiles

    fun queryFitnessProfiles(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudFitnessProfile> {
        var resp = listOf<KCloudFitnessProfile>()
        // Returns a list built under fitnessProfilesML's lock, with the filters described at
        // Maps.query.
        fitnessProfilesML.lock { resp = fitnessProfilesML.maps.query(userClId, includeOrphans, deleted) }
        return resp
    }

    fun getFitnessProfileToken(token: String): KCloudFitnessProfile? {
        var resp: KCloudFitnessProfile? = null
        fitnessProfilesML.lock { resp = fitnessProfilesML.maps.tokens[token] }
        return resp
    }

    fun getFitnessProfileDbId(dbId: Long): KCloudFitnessProfile? {
        var resp: KCloudFitnessProfile? = null
        fitnessProfilesML.lock { resp = fitnessProfilesML.maps.dbIds[dbId] }
        return resp
    }

    fun getFitnessProfileClId(clId: Long): KCloudFitnessProfile? {
        var resp: KCloudFitnessProfile? = null
        fitnessProfilesML.lock { resp = fitnessProfilesML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region Alerts

    fun queryAlerts(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudWorkoutAlert> {
        var resp = listOf<KCloudWorkoutAlert>()
        // Returns a list built under alertsML's lock, with the filters described at Maps.query.
        alertsML.lock { resp = alertsML.maps.query(userClId, includeOrphans, deleted) }
        return resp
    }

    fun getAlertToken(token: String): KCloudWorkoutAlert? {
        var resp: KCloudWorkoutAlert? = null
        alertsML.lock { resp = alertsML.maps.tokens[token] }
        return resp
    }

    fun getAlertDbId(dbId: Long): KCloudWorkoutAlert? {
        var resp: KCloudWorkoutAlert? = null
        alertsML.lock { resp = alertsML.maps.dbIds[dbId] }
        return resp
    }

    fun getAlertClId(clId: Long): KCloudWorkoutAlert? {
        var resp: KCloudWorkoutAlert? = null
        alertsML.lock { resp = alertsML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region FitApps

    fun queryFitApps(deleted: Boolean? = null): List<KCloudFitnessApp> {
        var resp = listOf<KCloudFitnessApp>()
        // Passes null and true, so Maps.query skips its user filter and only the deleted filter
        // applies.
        fitAppsML.lock { resp = fitAppsML.maps.query(null, true, deleted) }
        return resp
    }

    fun getFitAppToken(token: String): KCloudFitnessApp? {
        var resp: KCloudFitnessApp? = null
        fitAppsML.lock { resp = fitAppsML.maps.tokens[token] }
        return resp
    }

    fun getFitAppDbId(dbId: Long): KCloudFitnessApp? {
        var resp: KCloudFitnessApp? = null
        fitAppsML.lock { resp = fitAppsML.maps.dbIds[dbId] }
        return resp
    }

    fun getFitAppClId(clId: Long): KCloudFitnessApp? {
        var resp: KCloudFitnessApp? = null
        fitAppsML.lock { resp = fitAppsML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region ConnApps

    fun queryConnApps(deleted: Boolean? = null, published: Boolean? = null): List<KCloudConnectedApp> {
        var resp = listOf<KCloudConnectedApp>()
        connAppsML.lock {
            // The user filter is skipped, as in queryFitApps. The published filter runs on the
            // list Maps.query returns, still under the lock; a null published keeps every row.
            resp = connAppsML.maps.query(null, true, deleted)
                    .filter { published == null || it.isPublished == published }
        }
        return resp
    }

    fun getConnAppToken(token: String): KCloudConnectedApp? {
        var resp: KCloudConnectedApp? = null
        connAppsML.lock { resp = connAppsML.maps.tokens[token] }
        return resp
    }

    fun getConnAppDbId(dbId: Long): KCloudConnectedApp? {
        var resp: KCloudConnectedApp? = null
        connAppsML.lock { resp = connAppsML.maps.dbIds[dbId] }
        return resp
    }

    fun getConnAppClId(clId: Long): KCloudConnectedApp? {
        var resp: KCloudConnectedApp? = null
        connAppsML.lock { resp = connAppsML.maps.clIds[clId] }
        return resp
    }

    /**
     * Returns def when no connected app has this clId, or when the app's name is null.
     */
    fun getConnAppName(clId: Long, def: String): String {
        var resp = def
        getConnAppClId(clId)?.name?.run { resp = this }
        return resp
    }

    //endregion

    //region AuthApps

    fun queryAuthApps(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null, connAppClId: Long? = null ): List<KCloudConnectedAppUser> {
        var resp = listOf<KCloudConnectedAppUser>()
        authAppsML.lock {
            // The connAppClId filter runs after the user and deleted filters, still under the
            // lock; a null connAppClId keeps every row. Rows whose getConnAppClId() is null are
            // dropped whenever connAppClId is non-null.
            resp = authAppsML.maps.query(userClId, includeOrphans, deleted)
                    .filter { connAppClId == null || it.getConnAppClId() == connAppClId }
        }
        return resp
    }

    fun getAuthConnAppClIds(userClId : Long) : List<Long> {
        // includeOrphans is left at its default of true; see Maps.query for how that affects the
        // userClId filter. mapNotNull drops rows whose getConnAppClId() is null, and duplicate ids
        // are kept.
        return queryAuthApps(userClId = userClId).mapNotNull { it.getConnAppClId() }
    }

    fun getAuthAppToken(token: String): KCloudConnectedAppUser? {
        var resp: KCloudConnectedAppUser? = null
        authAppsML.lock { resp = authAppsML.maps.tokens[token] }
        return resp
    }

    fun getAuthAppDbId(dbId: Long): KCloudConnectedAppUser? {
        var resp: KCloudConnectedAppUser? = null
        authAppsML.lock { resp = authAppsML.maps.dbIds[dbId] }
        return resp
    }

    fun getAuthAppClId(clId: Long): KCloudConnectedAppUser? {
        var resp: KCloudConnectedAppUser? = null
        authAppsML.lock { resp = authAppsML.maps.clIds[clId] }
        return resp
    }

    //endregion

    //region Saved Locations

    fun querySavedLocations(userClId: Long? = null, includeOrphans: Boolean = true, deleted: Boolean? = null): List<KCloudSavedLocation> {
        var resp = emptyList<KCloudSavedLocation>()
        // Returns a list built under savedLocationsML's lock, with the filters described at
        // Maps.query.
        savedLocationsML.lock { resp = savedLocationsML.maps.query(userClId, includeOrphans, deleted) }
        return resp;
    }

    fun getSavedLocationToken(token: String): KCloudSavedLocation? {
        var resp: KCloudSavedLocation? = null
        savedLocationsML.lock { resp = savedLocationsML.maps.tokens[token] }
        return resp;
    }

    fun getSavedLocationDbId(dbId: Long): KCloudSavedLocation? {
        var resp: KCloudSavedLocation? = null
        savedLocationsML.lock { resp = savedLocationsML.maps.dbIds[dbId] }
        return resp;
    }

    fun getSavedLocationClId(clId: Long): KCloudSavedLocation? {
        var resp: KCloudSavedLocation? = null
        savedLocationsML.lock { resp = savedLocationsML.maps.clIds[clId] }
        return resp;
    }

    //endregion

    //endregion

    //region Maps

    // Each lock guards its own Maps instance
    internal class MapsLock<T : KCloudEntity>(entityType: KEntityType) {
        /**
         * The HashMaps inside Maps have no synchronization of their own, so all access to them has
         * to go through lock().
         */
        val maps = Maps<T>(entityType)
        /**
         * Synchronizes on this MapsLock, so each kind has its own monitor. JVM monitors are
         * reentrant, so a block may call lock() again on the same instance. A block that takes
         * another kind's lock would hold two locks at once.
         */
        fun lock(block: () -> Unit) { synchronized(this) { block() } }
    }
    /**
     * One MapsLock per cached kind, ten in all. These are created in the constructor, before
     * onStart can call refreshAll, and they are internal so code elsewhere in the module can reach
     * the maps, which it must do only through lock().
     */
    internal val plansML = MapsLock<KCloudPlan>(KEntityType.PLAN)
    internal val routesML = MapsLock<KCloudRoute>(KEntityType.ROUTE)
    internal val segmentsML = MapsLock<KCloudSegment>(KEntityType.SEGMENT)
    internal val profilesML = MapsLock<KCloudWorkoutProfile>(KEntityType.WORKOUT_PROFILE)
    internal val fitnessProfilesML = MapsLock<KCloudFitnessProfile>(KEntityType.FITNESS_PROFILE)
    internal val alertsML = MapsLock<KCloudWorkoutAlert>(KEntityType.WORKOUT_ALERT)
    internal val fitAppsML = MapsLock<KCloudFitnessApp>(KEntityType.FITNESS_APP)
    internal val connAppsML = MapsLock<KCloudConnectedApp>(KEntityType.CONNECTED_APP)
    internal val authAppsML = MapsLock<KCloudConnectedAppUser>(KEntityType.CONNECTED_APP_USER)
    internal val savedLocationsML = MapsLock<KCloudSavedLocation>(KEntityType.SAVED_LOCATION)

    //endregion
}
