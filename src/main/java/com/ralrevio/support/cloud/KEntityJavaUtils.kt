/*
 * Exposes coroutine-based entity queries and commits to Java callers, either as fire-and-forget
 * launches or as blocking calls. Asynchronous methods run the query on Dispatchers.IO, hand the
 * result to callback.onPreComplete on that background thread, and then call callback.onComplete on
 * Dispatchers.Main, so onPreComplete always runs before onComplete. Blocking methods wrap the same
 * kind of query in runBlocking and return its value to the calling thread. The commitForBtleSync
 * overloads merge incoming Crux wrappers into local entities by token, and the createC* methods
 * turn local entities back into Crux wrappers through their jsonStr. Lookups that expect one match
 * share a rule: zero matches give null, one is returned as is, and several are logged and the one
 * with the highest updateTimeMs wins.
 */
package com.ralrevio.support.cloud

import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.io.FileHelper
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.ToString
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAlert
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup
import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp
import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudPowerZone
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudSegment
import com.ralrevio.kotlin_common.database.entity.KCloudSpeedZone
import com.ralrevio.kotlin_common.database.entity.KCloudSummary
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.database.entity.KPlan
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.database.StdFileManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Provides static forwarders for java files to access the suspend entity queries.
 */
object KEntityJavaUtils {
    private const val TAG = "KEntityJavaUtils"

    /**
     * Segments are scoped to one user here, and only those whose updateTimeMs is strictly greater
     * than updatedAfterMs are kept. For example, with updatedAfterMs = 1000, a segment at 1000 is
     * dropped and one at 1001 is sent.
     */
    @JvmStatic
    fun queryForBtleSync(
        userClId: Long, updatedAfterMs: Long, callback: KCloudSegmentsCallback,
    ) {
        // A new scope is made for each call and is not tied to any caller lifecycle, so the launch
        // keeps running even if the caller goes away, and this method returns before any query has
        // run.
        CoroutineScope(Dispatchers.IO).launch {
            val kSegments = KCloudSegment.Local.queryAll(userClId)
                .filter { it.updateTimeMs > updatedAfterMs }
            // Runs on the IO thread, so callbacks can do more background work here before the
            // main-thread delivery below.
            callback.onPreComplete(kSegments)
            // withContext suspends until onComplete returns on the main thread.
            withContext(Dispatchers.Main) { callback.onComplete(kSegments) }
        }
    }

    /**
     * Unlike the segment overload, no user id is taken: every fitness app in the local store is
     * considered, filtered only by update time.
     */
    @JvmStatic
    fun queryForBtleSync(
        updatedAfterMs: Long, callback: KCloudFitAppsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kApps = KCloudFitnessApp.Local.queryAll()
                .filter { it.updateTimeMs > updatedAfterMs }
            callback.onPreComplete(kApps)
            withContext(Dispatchers.Main) { callback.onComplete(kApps) }
        }
    }

    /**
     * Same user scope and strict update-time cutoff as the segment overload, applied to workouts.
     */
    @JvmStatic
    fun queryForBtleSync(
        userClId: Long, updatedAfterMs: Long, callback: KCloudWorkoutsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kWorkouts = KCloudWorkout.Local.queryAll(userClId)
                .filter { it.updateTimeMs > updatedAfterMs }
            callback.onPreComplete(kWorkouts)
            withContext(Dispatchers.Main) { callback.onComplete(kWorkouts) }
        }
    }

    /**
     * Same user scope and strict update-time cutoff, applied to workout alerts.
     */
    @JvmStatic
    fun queryForBtleSync(
        userClId: Long, updatedAfterMs: Long, callback: KCloudAlertsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kAlerts = KCloudWorkoutAlert.Local.queryAll(userClId)
                .filter { it.updateTimeMs > updatedAfterMs }
            callback.onPreComplete(kAlerts)
            withContext(Dispatchers.Main) { callback.onComplete(kAlerts) }
        }
    }

    /**
     * Profiles come from the KDatabaseCache singleton rather than a Local query. Beyond the
     * update-time cutoff, only profiles with a non-negative clId and isReal set are passed on.
     */
    @JvmStatic
    fun queryForBtleSync(
        userClId: Long, updatedAfterMs: Long, callback: KCloudWorkoutProfilesCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kProfiles = KDatabaseCache.get().queryProfiles(userClId, false, null)
                .filter { it.updateTimeMs > updatedAfterMs && it.clId >= 0 && it.isReal }
            callback.onPreComplete(kProfiles)
            withContext(Dispatchers.Main) { callback.onComplete(kProfiles) }
        }
    }

    /**
     * Reads all plans and keeps those owned by this user or by user 0, that are newer than
     * updatedAfterMs, and that are not CUSTOM_ALERT_LIST plans unless includeCustomAlerts is true.
     */
    @JvmStatic
    fun queryForBtleSync(
        userClId: Long,
        updatedAfterMs: Long,
        includeCustomAlerts: Boolean,
        callback: KCloudPlansCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kPlans = KCloudPlan.Local.queryAll()
                .filter { plan ->
                    val isUser = plan.userClId == userClId
                    // A userClId of 0 marks a plan as shared, and such plans are sent to every
                    // user.
                    val isGlobal = plan.userClId == 0L
                    val updated = plan.updateTimeMs > updatedAfterMs
                    // This is true only when custom-alert plans must be excluded. Example: with
                    // includeCustomAlerts = false, a CUSTOM_ALERT_LIST plan gives custom = true
                    // and the plan is dropped; with true, custom is always false.
                    val custom = !includeCustomAlerts && plan.planType == KCruxPlanType.CUSTOM_ALERT_LIST
                    // Example: userClId = 42, a plan with userClId 0, updateTimeMs 2000,
                    // updatedAfterMs 1500 and a non-custom type passes, while the same plan with
                    // userClId 7 fails.
                    if ((isUser || isGlobal) && updated && !custom) {
                        true
                    } else {
                        false
                    }
                }
            callback.onPreComplete(kPlans)
            withContext(Dispatchers.Main) { callback.onComplete(kPlans) }
        }
    }

    /**
     * Same as the segment queryForBtleSync but with no update-time filter, so deleted or old
     * segments are included if Local.queryAll returns them.
     */
    @JvmStatic
    fun queryAll(
        userClId: Long, callback: KCloudSegmentsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kSegments = KCloudSegment.Local.queryAll(userClId)
            callback.onPreComplete(kSegments)
            withContext(Dispatchers.Main) { callback.onComplete(kSegments) }
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun queryAllAlerts(): List<KCloudWorkoutAlert> {
        return runBlocking { KCloudWorkoutAlert.Local.queryAll() }
    }

    /**
     * Takes no user id, so workouts of every user are returned. The call blocks the caller.
     */
    @JvmStatic
    fun queryAllWorkouts(): List<KCloudWorkout> {
        return runBlocking { KCloudWorkout.Local.queryAll() }
    }

    @JvmStatic
    fun queryAllPlans(): List<KCloudPlan> {
        return runBlocking { KCloudPlan.Local.queryAll() }
    }

    /**
     * This blocking form is scoped to the given user, unlike queryAllWorkouts and queryAllPlans.
     */
    @JvmStatic
    fun queryAllSegments(userClId: Long): List<KCloudSegment> {
        return runBlocking { KCloudSegment.Local.queryAll(userClId) }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun queryAllAlerts(userClId: Long): List<KCloudWorkoutAlert> {
        return runBlocking { KCloudWorkoutAlert.Local.queryAll(userClId) }
    }

    /**
     * Builds the plan list for display. It keeps plans of this user or user 0 that pass the
     * provider check, match wtg when one is given, are not deleted and are not custom-alert lists.
     */
    @JvmStatic
    fun queryAllForList(
        userClId: Long,
        includeWahooPremium: Boolean,
        wtg: KCruxWorkoutTypeGroup?,
        callback: KCloudPlansCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kPlans = KCloudPlan.Local.queryAll()
                .filter { plan ->
                    val cloudID = plan.userClId == userClId || plan.userClId == 0L
                    // Plans of every other provider type pass unconditionally. Plans of the
                    // provider type named here pass only if they are OUTDOOR and either not
                    // premium or includeWahooPremium is true. Example: a premium OUTDOOR plan of
                    // that type with the flag false is dropped.
                    val locationAndType =
                        plan.providerType != KCruxBoltPlanProviderType.WAHOO || ((includeWahooPremium || !plan.isPremium) && (plan.locationType == KCruxWorkoutLocationType.OUTDOOR))
                    // A null wtg disables the workout-type-group check.
                    val workout = wtg == null || plan.workoutTypeGroup == wtg
                    val deleted = !plan.deleted
                    val custom = plan.planType != KCruxPlanType.CUSTOM_ALERT_LIST
                    if (cloudID && locationAndType && workout && deleted && custom) {
                        true
                    } else {
                        false
                    }
                }
            callback.onPreComplete(kPlans)
            withContext(Dispatchers.Main) { callback.onComplete(kPlans) }
        }
    }

    /**
     * Searches segments of all users, since queryAll() has no user argument, and resolves
     * duplicate tokens through getFirst.
     */
    @JvmStatic
    fun queryToken(
        token: String, callback: KCloudSegmentCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The reason string only labels the log line written when several segments share the
            // token.
            val kSegment = KCloudSegment.Local.queryAll().filter { it.token == token }
                .getFirst("queryForToken($token)")
            callback.onPreComplete(kSegment)
            withContext(Dispatchers.Main) { callback.onComplete(kSegment) }
        }
    }

    /**
     * Token lookup over all fitness apps, with the same duplicate rule.
     */
    @JvmStatic
    fun queryToken(
        token: String, callback: KCloudFitAppCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kApp = KCloudFitnessApp.Local.queryAll().filter { it.token == token }
                .getFirstFitnessApp("queryForToken($token)")
            callback.onPreComplete(kApp)
            withContext(Dispatchers.Main) { callback.onComplete(kApp) }
        }
    }

    @JvmStatic
    fun queryToken(
        token: String, callback: KCloudWorkoutCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kWorkout = KCloudWorkout.Local.queryAll().filter { it.token == token }
                .getFirstWorkout("queryForToken($token)")
            callback.onPreComplete(kWorkout)
            withContext(Dispatchers.Main) { callback.onComplete(kWorkout) }
        }
    }

    @JvmStatic
    fun queryToken(
        token: String, callback: KCloudAlertCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kAlert = KCloudWorkoutAlert.Local.queryAll().filter { it.token == token }
                .getFirstAlert("queryForToken($token)")
            callback.onPreComplete(kAlert)
            withContext(Dispatchers.Main) { callback.onComplete(kAlert) }
        }
    }

    /**
     * Profile token lookup is delegated entirely to KDatabaseCache, with no duplicate handling in
     * this object.
     */
    @JvmStatic
    fun queryToken(
        token: String, callback: KCloudWorkoutProfileCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kProfile = KDatabaseCache.get().getProfileToken(token)
            callback.onPreComplete(kProfile)
            withContext(Dispatchers.Main) { callback.onComplete(kProfile) }
        }
    }

    /**
     * Shares queryPlanTokenSuspended with the blocking queryPlanToken, so both forms resolve
     * duplicates the same way.
     */
    @JvmStatic
    fun queryToken(
        token: String, callback: KCloudPlanCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kPlan = queryPlanTokenSuspended(token)
            callback.onPreComplete(kPlan)
            withContext(Dispatchers.Main) { callback.onComplete(kPlan) }
        }
    }

    /**
     * Blocking form of the plan token lookup; it returns null when no plan has the token.
     */
    @JvmStatic
    fun queryPlanToken(
        token: String,
    ): KCloudPlan?  {
        return runBlocking { queryPlanTokenSuspended(token) }
    }

    /**
     * Linear scan over every plan comparing tokens, so its cost grows with the total plan count.
     */
    private suspend fun queryPlanTokenSuspended(
        token: String,
    ): KCloudPlan? {
        val kPlans = KCloudPlan.Local.queryAll().filter { it.token == token }

        // Example: three plans with the token, at updateTimeMs 5, 9 and 7, log an error and return
        // the one at 9.
        return when (kPlans.size) {
            0 -> null
            1 -> kPlans[0]
            else -> {
                Log.e(TAG, "queryPlanTokenSuspended multiple kPlans with token=$token")
                // sortedByDescending is stable, so when update times tie, the plan that came first
                // in queryAll order is chosen.
                val sorted = kPlans.sortedByDescending { it.updateTimeMs }
                sorted[0]
            }
        }
    }

    /**
     * The blocking form relies on KCloudPlan.Local.queryPlanId, while the callback form below
     * filters all plans itself. The two may differ in how they handle duplicates.
     */
    @JvmStatic
    fun queryPlanId(
        kPlanId: KCloudPlan.KPlanId,
    ): KCloudPlan? {
        return runBlocking { KCloudPlan.Local.queryPlanId(kPlanId) }
    }

    /**
     * Compares planId for equality over every plan, and getFirstPlan picks the newest if more than
     * one matches.
     */
    @JvmStatic
    fun queryPlanId(
        kPlanId: KCloudPlan.KPlanId, callback: KCloudPlanCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The reason string embeds the id's toString output purely for the duplicate log.
            val kPlan = KCloudPlan.Local.queryAll().filter { it.planId == kPlanId }
                .getFirstPlan("queryKPlanId($kPlanId)")
            callback.onPreComplete(kPlan)
            withContext(Dispatchers.Main) { callback.onComplete(kPlan) }
        }
    }

    /**
     * Each queryDbId overload forwards to its type's queryDbId, or to KDatabaseCache for profiles,
     * and passes on whatever that lookup returns, including null.
     */
    @JvmStatic
    fun queryDbId(
        dbId: Long, callback: KCloudSegmentCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kSegment = KCloudSegment.Local.queryDbId(dbId)
            callback.onPreComplete(kSegment)
            withContext(Dispatchers.Main) { callback.onComplete(kSegment) }
        }
    }

    @JvmStatic
    fun queryDbId(
        dbId: Long, callback: KCloudFitAppCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kApp = KCloudFitnessApp.Local.queryDbId(dbId)
            callback.onPreComplete(kApp)
            withContext(Dispatchers.Main) { callback.onComplete(kApp) }
        }
    }

    @JvmStatic
    fun queryDbId(
        dbId: Long, callback: KCloudWorkoutCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kWorkout = KCloudWorkout.Local.queryDbId(dbId)
            callback.onPreComplete(kWorkout)
            withContext(Dispatchers.Main) { callback.onComplete(kWorkout) }
        }
    }

    @JvmStatic
    fun queryDbId(
        dbId: Long, callback: KCloudAlertCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kAlert = KCloudWorkoutAlert.Local.queryDbId(dbId)
            callback.onPreComplete(kAlert)
            withContext(Dispatchers.Main) { callback.onComplete(kAlert) }
        }
    }

    @JvmStatic
    fun queryDbId(
        dbId: Long, callback: KCloudPlanCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kPlan = KCloudPlan.Local.queryDbId(dbId)
            callback.onPreComplete(kPlan)
            withContext(Dispatchers.Main) { callback.onComplete(kPlan) }
        }
    }

    @JvmStatic
    fun queryDbId(
        dbId: Long, callback: KCloudWorkoutProfileCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kProfile = KDatabaseCache.get().getProfileDbId(dbId)
            callback.onPreComplete(kProfile)
            withContext(Dispatchers.Main) { callback.onComplete(kProfile) }
        }
    }

    @JvmStatic
    fun queryPlanClId(
        planClId: Long,
    ): KCloudPlan? {
        return runBlocking { KCloudPlan.Local.queryClId(planClId) }
    }

    /**
     * Fire-and-forget: returns at once and gives the caller no completion or failure signal. A
     * null updateTimeMs is passed straight through to commitLocal.
     */
    @JvmStatic
    fun commit(entity: KCloudEntity, updateTimeMs: Long?, intentTag: String) {
        // No callback follows, so any code that needs the committed state must not rely on it
        // being written when this returns.
        CoroutineScope(Dispatchers.IO).launch {
            entity.commitLocal(updateTimeMs, intentTag)
        }
    }

    /**
     * Upserts remote segments by token. Each remote is cloned to JSON, then either merged into the
     * local entity with the same token or created as a new local entity, and committed. The
     * callback receives all local segments plus any new ones.
     */
    @JvmStatic
    fun commitForBtleSync(
        cRemotes: List<CruxBoltSegment>,
        intentTag: String,
        callback: KCloudSegmentsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // associate keeps the last entry for a repeated token, so if two remotes share a
            // token, only the later one is applied.
            val kEntities = cRemotes.associate { it.token to it.cloneJson() }
                .let { kRemotes ->
                    KCloudSegment.Local.queryAll().associateBy { it.token }
                        .toMutableMap()
                        .apply {
                            // Example: local tokens {a, b} and remote tokens {b, c}. Here b is
                            // updated, c is created, and a is left untouched but is still part of
                            // the returned list of three.
                            kRemotes.forEach { (token, djRemote) ->
                                val kEntity = get(token)
                                    ?.apply { updateFrom(djRemote) }
                                    ?: KCloudSegment.Local.create(djRemote)

                                // Commits with the entity's own updateTimeMs as read after
                                // updateFrom, rather than null. Each entity is committed one at a
                                // time inside the loop.
                                kEntity.commitLocal(kEntity.updateTimeMs, intentTag)
                                // Replaces an updated entry in place and appends a new one, so the
                                // result keeps query order for existing tokens followed by new
                                // tokens in remote order.
                                put(token, kEntity)
                            }
                        }
                        .values
                        .toList()
                }
            // The list covers every local segment across all users, not just the ones changed by
            // this sync.
            callback.onPreComplete(kEntities)
            withContext(Dispatchers.Main) { callback.onComplete(kEntities) }
        }
    }

    /**
     * Same token upsert as the segment overload, applied to fitness apps.
     */
    @JvmStatic
    fun commitForBtleSync(
        cRemotes: List<CruxBoltFitnessApp>,
        intentTag: String,
        callback: KCloudFitAppsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kEntities = cRemotes.associate { it.token to it.cloneJson() }
                .let { kRemotes ->
                    KCloudFitnessApp.Local.queryAll().associateBy { it.token }
                        .toMutableMap()
                        .apply {
                            kRemotes.forEach { (token, djRemote) ->
                                val kEntity = get(token)
                                    ?.apply { updateFrom(djRemote) }
                                    ?: KCloudFitnessApp.Local.create(djRemote)

                                kEntity.commitLocal(kEntity.updateTimeMs, intentTag)
                                put(token, kEntity)
                            }
                        }
                        .values
                        .toList()
                }
            callback.onPreComplete(kEntities)
            withContext(Dispatchers.Main) { callback.onComplete(kEntities) }
        }
    }

    @JvmStatic
    fun commitForBtleSync(
        cRemotes: List<CruxBoltWorkout>,
        intentTag: String,
        callback: KCloudWorkoutsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kEntities = cRemotes.associate { it.token to it.cloneJson() }
                .let { kRemotes ->
                    KCloudWorkout.Local.queryAll().associateBy { it.token }
                        .toMutableMap()
                        .apply {
                            kRemotes.forEach { (token, djRemote) ->
                                val kEntity = get(token)
                                    ?.apply { updateFrom(djRemote) }
                                    ?: KCloudWorkout.Local.create(djRemote)

                                kEntity.commitLocal(kEntity.updateTimeMs, intentTag)
                                put(token, kEntity)
                            }
                        }
                        .values
                        .toList()
                }
            callback.onPreComplete(kEntities)
            withContext(Dispatchers.Main) { callback.onComplete(kEntities) }
        }
    }

    @JvmStatic
    fun commitForBtleSync(
        cRemotes: List<CruxBoltAlert>,
        intentTag: String,
        callback: KCloudAlertsCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val kEntities = cRemotes.associate { it.token to it.cloneJson() }
                .let { kRemotes ->
                    KCloudWorkoutAlert.Local.queryAll().associateBy { it.token }
                        .toMutableMap()
                        .apply {
                            kRemotes.forEach { (token, djRemote) ->
                                val kEntity = get(token)
                                    ?.apply { updateFrom(djRemote) }
                                    ?: KCloudWorkoutAlert.Local.create(djRemote)

                                kEntity.commitLocal(kEntity.updateTimeMs, intentTag)
                                put(token, kEntity)
                            }
                        }
                        .values
                        .toList()
                }
            callback.onPreComplete(kEntities)
            withContext(Dispatchers.Main) { callback.onComplete(kEntities) }
        }
    }

    /**
     * Wraps the segment's jsonStr in a Crux wrapper. When includeBtleExtras is set, it also checks
     * the segment's local file and records whether it exists and what its CRC32 is.
     */
    @JvmStatic
    fun createCSegment(kSegment: KCloudSegment, includeBtleExtras: Boolean): CruxBoltSegment {
        val cSegment = CruxBoltSegment.createWrapperFromJson(kSegment.jsonStr)
        // When this flag is false, the file fields on the wrapper are never set by this method.
        if (includeBtleExtras) {
            val file = StdFileManager.toFile(kSegment.getLocalFile())
            // A null from StdFileManager.toFile and a path that is not a regular file are logged
            // separately. In both cases setFileOk is not called.
            if (file != null) {
                if (file.isFile) {
                    cSegment.setFileOk(true)
                    val crc32 = FileHelper.getCrc32(file)
                    // fileOk stays true even when the checksum cannot be computed; only the CRC is
                    // left unset.
                    if (crc32 != null) {
                        cSegment.setFileCrc(crc32)
                    } else {
                        Log.e(TAG, "[SEG] createCSegment no crc32", ToString.path(file))
                    }
                } else {
                    Log.e(TAG, "[SEG] createCSegment no file", ToString.path(file))
                }
            } else {
                Log.e(TAG, "[SEG] createCSegment no file")
            }
        }
        return cSegment
    }

    @JvmStatic
    fun createCWorkout(kWorkout: KCloudWorkout): CruxBoltWorkout {
        return CruxBoltWorkout.createWrapperFromJson(kWorkout.jsonStr)
    }

    @JvmStatic
    fun createCAlert(kAlert: KCloudWorkoutAlert): CruxBoltAlert {
        return CruxBoltAlert.createWrapperFromJson(kAlert.jsonStr)
    }

    /**
     * Same wrapping and file checks as createCSegment, using the plan's localFilePlan path.
     */
    @JvmStatic
    fun createCPlan(kPlan: KCloudPlan, includeBtleExtras: Boolean): CruxBoltPlan {
        val cPlan = CruxBoltPlan.createWrapperFromJson(kPlan.jsonStr)
        if (includeBtleExtras) {
            val file = StdFileManager.toFile(kPlan.localFilePlan)
            if (file != null) {
                if (file.isFile) {
                    cPlan.setFileOk(true)
                    val crc32 = FileHelper.getCrc32(file)
                    if (crc32 != null) {
                        cPlan.setFileCrc(crc32)
                    } else {
                        Log.e(TAG, "[PLAN] createCPlan no crc32", ToString.path(file))
                    }
                } else {
                    Log.e(TAG, "[PLAN] createCPlan no file", ToString.path(file))
                }
            } else {
                Log.e(TAG, "[PLAN] createCPlan no file")
            }
        }
        return cPlan
    }

    /**
     * Plain JSON wrap with no file checks, like createCWorkout and createCAlert.
     */
    @JvmStatic
    fun createCProfile(kProfile: KCloudWorkoutProfile): CruxBoltWorkoutProfile {
        return CruxBoltWorkoutProfile.createWrapperFromJson(kProfile.jsonStr)
    }

    /**
     * Unlike commit, this blocks until the hard delete completes, so the entity is gone from the
     * local store when the call returns.
     */
    @JvmStatic
    fun hardDelete(kEntity: KCloudEntity, intentTag: String) {
        runBlocking {
            kEntity.hardDelete(intentTag)
        }
    }

    /**
     * Soft-deletes every non-deleted plan of one provider type in the background and gives the
     * caller no callback.
     */
    @JvmStatic
    fun deleteAll(
        providerType: KCruxBoltPlanProviderType,
        intentTag: String,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            queryAllProviderType(providerType).forEach { kPlan ->
                val changed = kPlan.setDeleted2(true)
                // setDeleted2 reports whether the flag actually changed, so plans already marked
                // deleted are not committed again.
                if (changed) {
                    kPlan.commitLocalSync(null, intentTag)
                }
            }
        }
    }

    /**
     * Returns only CUSTOM_ALERT_LIST plans from queryActive that belong to this user or to user 0.
     * A null pt or wtg matches any provider type or workout type group.
     */
    @JvmStatic
    fun queryCustomAlerts(
        userClId: Long,
        pt: KCruxBoltPlanProviderType?,
        wtg: KCruxWorkoutTypeGroup?,
        callback: KCloudPlansCallback,
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // The nested branches form one condition: owner, then plan type, then pt, then wtg.
            // Any failed step yields false.
            val kPlans = KCloudPlan.Local.queryActive().filter { plan ->
                val isLocal = plan.userClId == 0L
                val isForUser = plan.userClId == userClId
                if (isLocal || isForUser) {
                    // Only custom-alert plans pass this filter, which is the opposite of the
                    // custom-alert exclusion in queryAllForList.
                    if (plan.planType == KCruxPlanType.CUSTOM_ALERT_LIST) {
                        if ((pt == null) || (plan.providerType == pt)) {
                            (wtg == null) || (plan.workoutTypeGroup == wtg)
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
            callback.onPreComplete(kPlans)
            withContext(Dispatchers.Main) { callback.onComplete(kPlans) }
        }
    }

    /**
     * Returns workouts of the current user or user 0 whose startTimeMs lies in the half-open range
     * from the previous midnight to the next one.
     */
    @JvmStatic
    fun queryScheduled(
        callback: KCloudWorkoutsCallback,
    ) {
        // Both boundaries and the user id are read once on the calling thread before the launch,
        // so the filter uses the values at call time.
        val todayMs = TimeInstant.prevMidnight().asMs()
        val tomorrowMs = TimeInstant.nextMidnight().asMs()

        // If the current user id is 0, only workouts with userClId 0 can match.
        val userId = CloudId.getCurrentUserClId()

        CoroutineScope(Dispatchers.IO).launch {
            val kWorkouts = KCloudWorkout.Local.queryAll().filter { workout ->
                val isUser = (workout.userClId == userId) || (workout.userClId == 0L)
                // Example: a workout starting exactly at todayMs is included, while one starting
                // exactly at tomorrowMs is excluded.
                val isToday = workout.startTimeMs >= todayMs && workout.startTimeMs < tomorrowMs
                isUser && isToday
            }
            callback.onPreComplete(kWorkouts)
            withContext(Dispatchers.Main) { callback.onComplete(kWorkouts) }
        }
    }

    /**
     * Blocks the caller while it finds an active workout linked to the plan. A positive clId
     * matches through planClIds; otherwise the plan's planToken is compared with the workout's
     * "#planToken" string. Several matches resolve to the newest.
     */
    @JvmStatic
    fun queryWorkoutForPlan(kPlan: KPlan): KCloudWorkout? {
        val kWorkout =
            runBlocking {
                val scheduled = KCloudWorkout.Local.queryActive()
                    .filter { workout -> if (kPlan.clId > 0) workout.planClIds.contains(kPlan.clId) else workout.getStr("#planToken") == kPlan.planToken }
                        .getFirstWorkout("queryWorkoutForPlan")
                scheduled
            }
        return kWorkout
    }

    /**
     * Finds or creates the user-0 workout that ties a plan token to a start time, makes sure it is
     * not deleted, and commits it only when something changed. It blocks the caller and always
     * returns a workout.
     */
    @JvmStatic
    fun registerKCloudWorkoutForLocalPlan(token: String, startTimeMs:Long): KCloudWorkout {
        val kWorkoutStr = "#planToken"
        val kWorkout = runBlocking {
            // A match needs both the exact "starts" time and the same "#planToken" value. The same
            // token at a different start time yields a new workout.
            var kWorkout = KCloudWorkout.Local.queryAll(0L)
                .filter { workout ->
                    (workout.getTimeMs("starts") == startTimeMs) && (workout.getStr(kWorkoutStr) == token)
                }.getFirstWorkout("queryWorkoutStartTime")
            var registerLocalCalendarItemsWorkout = false
            // A newly created workout is owned by user 0 and carries the token, and the flag
            // forces a commit even if setTimeMs reports no change.
            if (kWorkout == null) {
                kWorkout = KCloudWorkout.Local.create(0L)
                kWorkout.setStr(kWorkoutStr, token)
                registerLocalCalendarItemsWorkout = true
            }
            // A soft-deleted match is revived rather than duplicated, and it is committed.
            if (kWorkout.deleted) {
                kWorkout.deleted = false
                registerLocalCalendarItemsWorkout = true
            }
            // The start time is always applied, so no short-circuit here
            if (kWorkout.setTimeMs("starts", startTimeMs) or registerLocalCalendarItemsWorkout) {
                kWorkout.commitLocal(null, "KEntityJavaUtils-registerLocalCalendarItem")
            }
            // The returned entity is the committed one whenever any change was made; otherwise it
            // is returned as it was found.
            kWorkout
        }
        return kWorkout
    }

    /**
     * Blocking helper that returns non-deleted plans of one provider type. deleteAll uses it from
     * inside its IO coroutine.
     */
    @JvmStatic
    fun queryAllProviderType(pt: KCruxBoltPlanProviderType): List<KCloudPlan> {
        return runBlocking {
            KCloudPlan.Local.queryAll().filter { plan ->
                (plan.providerType == pt) && !plan.deleted
            }
        }
    }

    /**
     * The counting, and the meaning of includingDeleted, are left to
     * KCloudSegment.Local.queryCount.
     */
    @JvmStatic
    fun querySegmentsCount(userClId: Long, includingDeleted: Boolean): Int {
        return runBlocking {
            KCloudSegment.Local.queryCount(userClId, includingDeleted)
        }
    }

    /**
     * The getFirst helpers all follow one rule: empty gives null, a single entry is returned, and
     * for more than one an error is logged and the entry with the highest updateTimeMs is
     * returned.
     */
    private fun List<KCloudSegment>.getFirst(reason: String): KCloudSegment? {
        return when (size) {
            0 -> null
            1 -> this[0]
            else -> {
                Log.e(TAG, "getFirst {$size} entities [$reason]")
                // Sorts a copy, so the receiver list is not reordered.
                sortedByDescending { it.updateTimeMs }[0]
            }
        }
    }

    /**
     * Same selection rule as getFirst, typed for fitness apps.
     */
    private fun List<KCloudFitnessApp>.getFirstFitnessApp(reason: String): KCloudFitnessApp? {
        return when (size) {
            0 -> null
            1 -> this[0]
            else -> {
                Log.e(TAG, "getFirst {$size} entities [$reason]")
                sortedByDescending { it.updateTimeMs }[0]
            }
        }
    }

    private fun List<KCloudWorkout>.getFirstWorkout(reason: String): KCloudWorkout? {
        return when (size) {
            0 -> null
            1 -> this[0]
            else -> {
                Log.e(TAG, "getFirst {$size} entities [$reason]")
                sortedByDescending { it.updateTimeMs }[0]
            }
        }
    }

    private fun List<KCloudWorkoutAlert>.getFirstAlert(reason: String): KCloudWorkoutAlert? {
        return when (size) {
            0 -> null
            1 -> this[0]
            else -> {
                Log.e(TAG, "getFirst {$size} entities [$reason]")
                sortedByDescending { it.updateTimeMs }[0]
            }
        }
    }

    /**
     * Same selection rule, typed for plans, and used by the callback form of queryPlanId.
     */
    private fun List<KCloudPlan>.getFirstPlan(reason: String): KCloudPlan? {
        return when (size) {
            0 -> null
            1 -> this[0]
            else -> {
                Log.e(TAG, "getFirst {$size} entities [$reason]")
                sortedByDescending { it.updateTimeMs }[0]
            }
        }
    }

    // CALLBACK ///////////////////////////////////////////////////////////////////////////////////////

    open class KCloudAlertCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudWorkoutAlert>()

    /**
     * The callbacks come in pairs: ResultCallback subclasses receive one entity and
     * ResultsCallback subclasses receive a list. They are open so Java code can subclass them for
     * a fixed entity type and pick the matching overload.
     */
    open class KCloudAlertsCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudWorkoutAlert>()

    open class KCloudFitAppCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudFitnessApp>()

    open class KCloudFitAppsCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudFitnessApp>()

    open class KCloudPlanCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudPlan>()

    open class KCloudPlansCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudPlan>()

    open class KCloudSegmentCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudSegment>()

    open class KCloudSegmentsCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudSegment>()

    open class KCloudWorkoutCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudWorkout>()

    open class KCloudWorkoutProfileCallback : StdDatabaseManager.StdDatabaseResultCallback<KCloudWorkoutProfile>()

    open class KCloudWorkoutProfilesCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudWorkoutProfile>()

    open class KCloudWorkoutsCallback : StdDatabaseManager.StdDatabaseResultsCallback<KCloudWorkout>()

    @JvmStatic
    @Throws(InterruptedException::class)
    fun queryAllAuthAppsFromRemote(cloudAuth: KCloudAuth): List<KCloudConnectedAppUser>? {
        return runBlocking {
            KCloudConnectedAppUser.Remote.queryAll(cloudAuth)
        }
    }

    /**
     * Only sets the flag in memory; nothing is committed, so callers must persist the entity
     * themselves.
     */
    @JvmStatic
    fun setDeleted(dao: KCloudEntity, deleted: Boolean) {
        // Each branch smart-casts to set that type's own deleted property. An entity of any type
        // not listed falls through the when and is left unchanged.
        when (dao) {
            is KCloudHeartRateZone -> dao.deleted = deleted
            is KCloudPlan -> dao.deleted = deleted
            is KCloudPowerZone -> dao.deleted = deleted
            is KCloudProductConfiguration -> dao.deleted = deleted
            is KCloudRoute -> dao.deleted = deleted
            is KCloudSegment -> dao.deleted = deleted
            is KCloudSpeedZone -> dao.deleted = deleted
            is KCloudSummary -> dao.deleted = deleted
            is KCloudWorkout -> dao.deleted = deleted
            is KCloudWorkoutProfile -> dao.deleted = deleted
        }
    }

}
