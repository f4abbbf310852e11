/*
 * Routes named function calls from a plugin bridge to the app's sync managers, sensor adapter,
 * workout adapter and route manager, and answers each call through its KPluginCall. call() matches
 * the function name and hands off to one private handler. Each handler first reads and checks its
 * arguments, and resolves false or an empty result as soon as something is missing. Quick status
 * reads and sync triggers resolve on the calling thread. Heavier work is launched in a fresh
 * coroutine scope, on the IO or Default dispatcher, and the call object is passed along so that
 * the launched work can answer later. The manager keeps no state of its own between calls, so
 * calls may arrive in any order.
 */
package com.ralrevio.kotlin_common.plugin

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.adapter.KFeaturesAdapter
import com.ralrevio.kotlin_common.adapter.KPermissionsAdapter
import com.ralrevio.kotlin_common.adapter.KWorkoutAdapter
import com.ralrevio.kotlin_common.adapter.sensor.KSensor
import com.ralrevio.kotlin_common.adapter.sensor.KSensorAdapter
import com.ralrevio.kotlin_common.adapter.sensor.KSensorProcessorBoltSync
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.json.KJsonWriter
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessProfileSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudLiveTrackManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudPlanSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudPublicRouteSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudRouteSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSavedLocationSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSegmentSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState
import com.ralrevio.kotlin_common.cloud.manager.KCloudUserSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutSyncManager
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxSensorProcessorType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.datatypes.KTimePeriod
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.manager.KRouteManager
import com.ralrevio.kotlin_common.manager.KSensorManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KPlanSelector
import com.ralrevio.kotlin_common.utils.KStringify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registered with KApp as a KManager and fetched through the companion get(); onStart and onStop
 * are empty, so nothing needs setting up before call() is used.
 */
@Suppress("UNUSED_PARAMETER", "FunctionName")
class KPluginManager : KManager() {

    /**
     * Returns the companion TAG constant, so log lines from the base class and from this class
     * share one tag.
     */
    override fun TAG() = TAG

    // ///////////////////////////////////////////////////////////////////////////////
    // CALL
    // ///////////////////////////////////////////////////////////////////////////////

    fun call(function: String, call: KPluginCall) {
        // Function names are matched exactly and are case sensitive. Some names are aliases for
        // the same handler: "getUserRouteList" shares getRoutes, and "bcSelectPlan" shares
        // selectPlan.
        when (function) {

            // ///////////////////////////////////////////////////////////////////////////////
            // HTTP_BTLE
            // ///////////////////////////////////////////////////////////////////////////////

            "startRouteSync" -> startRouteSync(call)
            "startPublicRouteSync" -> startPublicRouteSync(call)
            "importRouteFromWorkout" -> importRouteFromWorkout(call)
            "startSmartPullToRefresh" -> startSmartPullToRefresh(call)
            "getHttpBtleSyncStatus" -> getHttpBtleSyncStatus(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // ROUTE
            // ///////////////////////////////////////////////////////////////////////////////

            "getPublicRoutes" -> getPublicRoutes(call)
            "getRoutes" -> getRoutes(call)
            "getRouteDetails" -> getRouteDetails(call)
            "getUserRouteList" -> getRoutes(call)
            "importPublicRoute" -> importPublicRoute(call)

            "selectRoute" -> selectRoute(call)
            "bcSelectPlan" -> selectPlan(call)
            "selectPlan" -> selectPlan(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // DEVICE
            // ///////////////////////////////////////////////////////////////////////////////

            "getDevices" -> getDevices(call)

            "setDeviceName" -> setDeviceName(call)
            "getDiscoveredDevices" -> getDiscoveredDevices(call)
            "pairToDevice" -> pairToDevice(call)
            "unpairFromDevice" -> unpairFromDevice(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // ALERTS
            // ///////////////////////////////////////////////////////////////////////////////

            "getWorkoutAlerts" -> getWorkoutAlerts(call)

            "enableWorkoutAlerts" -> enableWorkoutAlerts(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // WORKOUT ALERT
            // ///////////////////////////////////////////////////////////////////////////////

            "createWorkoutAlert" -> createWorkoutAlert(call)
            "getWorkoutAlert" -> getWorkoutAlert(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // WORKOUT PROFILE
            // ///////////////////////////////////////////////////////////////////////////////

            "createWorkoutProfile" -> createWorkoutProfile(call)
            "getWorkoutProfiles" -> getWorkoutProfiles(call)
            "getWorkoutProfile" -> getWorkoutProfile(call)
            "resetWorkoutProfile" -> resetWorkoutProfile(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // SAVED LOCATION
            // ///////////////////////////////////////////////////////////////////////////////
            "createSavedLocation" -> createSavedLocation(call)
            "getSavedLocations" -> getSavedLocations(call)
            "getSavedLocation" -> getSavedLocation(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // *FieldsEdits*
            // ///////////////////////////////////////////////////////////////////////////////

            "editLocalEntity" -> editLocalEntity(call)

            // ///////////////////////////////////////////////////////////////////////////////
            // LIVE TRACK
            // ///////////////////////////////////////////////////////////////////////////////

            "getLiveTrackStatus" -> getLiveTrackStatus(call)

            // ///////////////////////////////////////////////////////////////////////////////
            else -> {
                // An unknown name still gets an answer, so the caller is never left waiting on a
                // call that nothing will resolve.
                KLog.v(TAG, "call unsupported function", function)
                call.resolveCompleted(false)
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // HTTP_BTLE
    // ///////////////////////////////////////////////////////////////////////////////

    private fun getHttpBtleSyncStatus(call: KPluginCall) {
        // Builds one JSON object per synced table and nests them all under fixed keys in jResult.
        // A result looks like {"routes": {"http": true, "http_state": <state key>, "btle":
        // ["tokenA"]}, ...}.
        val jFitnessProfiles = KJsonObject()
        val jRoutes = KJsonObject()
        val jPublicRoutes = KJsonObject()
        val jPlans = KJsonObject()
        val jSavedLocations = KJsonObject()
        val jSegments = KJsonObject()
        val jWorkouts = KJsonObject()

        // opt() may return null, so each manager is read through a null check. KSensorManager is
        // fetched with get() and is used without a null check.
        val fpSyncManager = KCloudFitnessProfileSyncManager.opt()
        val rouSyncManager = KCloudRouteSyncManager.opt()
        val pubSyncManager = KCloudPublicRouteSyncManager.opt()
        val splSyncManager = KCloudPlanSyncManager.opt()
        val lolSyncManager = KCloudSavedLocationSyncManager.opt()
        val segSyncManager = KCloudSegmentSyncManager.opt()
        val wrkSyncManager = KCloudWorkoutSyncManager.opt()
        val sensorManager = KSensorManager.get()

        // A missing manager reports as READY
        val fpSyncState = fpSyncManager?.syncState ?: KCloudSyncState.READY
        val rouSyncState = rouSyncManager?.syncState ?: KCloudSyncState.READY
        val pubSyncState = pubSyncManager?.syncState ?: KCloudSyncState.READY
        val splSyncState = splSyncManager?.syncState ?: KCloudSyncState.READY
        val lolSyncState = lolSyncManager?.syncState ?: KCloudSyncState.READY
        val segSyncState = segSyncManager?.syncState ?: KCloudSyncState.READY
        val wrkSyncState = wrkSyncManager?.syncState ?: KCloudSyncState.READY

        // "http" is true only in the SYNCING state. "http_state" carries the state's own key, so a
        // caller can tell apart the non-syncing states as well.
        jFitnessProfiles.setBoolean("http", fpSyncState == KCloudSyncState.SYNCING)
        jFitnessProfiles.setStr("http_state", fpSyncState.key)
        jRoutes.setBoolean("http", rouSyncState == KCloudSyncState.SYNCING)
        jRoutes.setStr("http_state", rouSyncState.key)
        jPublicRoutes.setBoolean("http", pubSyncState == KCloudSyncState.SYNCING)
        jPublicRoutes.setStr("http_state", pubSyncState.key)
        jPlans.setBoolean("http", splSyncState == KCloudSyncState.SYNCING)
        jPlans.setStr("http_state", splSyncState.key)
        jSavedLocations.setBoolean("http", lolSyncState == KCloudSyncState.SYNCING)
        jSavedLocations.setStr("http_state", lolSyncState.key)
        jSegments.setBoolean("http", segSyncState == KCloudSyncState.SYNCING)
        jSegments.setStr("http_state", segSyncState.key)
        // Workouts get only "http_state" and no "http" boolean, unlike the other tables.
        jWorkouts.setStr("http_state", wrkSyncState.key)

        // App tokens of the ELEMNTs currently syncing each table over BTLE
        val fpAppTokens = ArrayList<String>()
        val rouAppTokens = ArrayList<String>()
        val splAppTokens = ArrayList<String>()
        val lolAppTokens = ArrayList<String>()
        val segAppTokens = ArrayList<String>()
        val wrkAppTokens = ArrayList<String>()

        // Each sensor from getElemnts(true) is checked against every table, so one app token can
        // show up in several "btle" lists. A sensor that lacks a BOLT_SYNC processor is logged and
        // adds nothing.
        for (elemnt in sensorManager.getElemnts(true)) {
            // The safe cast also turns a processor of any other class into null, so that case
            // takes the same logging branch as a missing processor.
            val boltSync = elemnt.getProcessor(KCruxSensorProcessorType.BOLT_SYNC) as? KSensorProcessorBoltSync
            if (boltSync == null) {
                KLog.v(TAG, "no bolt sync processor for ELEMNT", elemnt.getAppToken(), elemnt.getSensorConnectionState())
            } else {
                val appToken = elemnt.getAppToken()
                if (boltSync.isSyncing(KCruxBoltTableType.FITNESS_PROFILES)) {
                    fpAppTokens.add(appToken)
                }
                if (boltSync.isSyncing(KCruxBoltTableType.ROUTES)) {
                    rouAppTokens.add(appToken)
                }
                if (boltSync.isSyncing(KCruxBoltTableType.PLANS)) {
                    splAppTokens.add(appToken)
                }
                if (boltSync.isSyncing(KCruxBoltTableType.SAVED_LOCATIONS)) {
                    lolAppTokens.add(appToken)
                }
                if (boltSync.isSyncing(KCruxBoltTableType.SEGMENTS)) {
                    segAppTokens.add(appToken)
                }
                if (boltSync.isSyncing(KCruxBoltTableType.WORKOUTS)) {
                    wrkAppTokens.add(appToken)
                }
                // This logs only; it has no effect on the result lists.
                logSensorInfoIfELEMNT(elemnt)
            }
        }

        // public_routes gets no "btle" list, because no BTLE table is checked for it. A table that
        // no sensor is syncing gets an empty list.
        jFitnessProfiles.setStrList("btle", fpAppTokens)
        jRoutes.setStrList("btle", rouAppTokens)
        jPlans.setStrList("btle", splAppTokens)
        jSavedLocations.setStrList("btle", lolAppTokens)
        jSegments.setStrList("btle", segAppTokens)
        jWorkouts.setStrList("btle", wrkAppTokens)

        val jResult = KJsonObject()
        jResult.setJson("fitness_profiles", jFitnessProfiles)
        jResult.setJson("routes", jRoutes)
        jResult.setJson("public_routes", jPublicRoutes)
        jResult.setJson("plans", jPlans)
        jResult.setJson("saved_locations", jSavedLocations)
        jResult.setJson("segments", jSegments)
        jResult.setJson("workouts", jWorkouts)

        // The status is resolved at once on the calling thread; nothing in this handler is
        // launched.
        call.resolve(jResult.toString())
    }

    /**
     * Schedules a sync on the route, plan and workout managers. Every present manager is scheduled
     * even when another one is missing, and a single missing manager makes the final result false.
     */
    private fun startSmartPullToRefresh(call: KPluginCall) {
        KLog.v(TAG, "startSmartPullToRefresh")

        var ok = true
        // The same 0 is passed as the second syncSoon argument to each of the three managers.
        val INFIN = 0

        val rouSyncManager = KCloudRouteSyncManager.opt()
        if (rouSyncManager == null) {
            KLog.v(TAG, "startSmartPullToRefresh no routeSyncManager")
            ok = false
        } else {
            // The first argument is true here for all three managers, the same value
            // startRouteSync uses by default for "full".
            rouSyncManager.syncSoon(true, INFIN, TAG)
        }

        val splSyncManager = KCloudPlanSyncManager.opt()
        if (splSyncManager == null) {
            KLog.v(TAG, "startSmartPullToRefresh no planSyncManager")
            ok = false
        } else {
            splSyncManager.syncSoon(true, INFIN, TAG)
        }

        val wrkSyncManager = KCloudWorkoutSyncManager.opt()
        if (wrkSyncManager == null) {
            KLog.v(TAG, "startSmartPullToRefresh no workoutSyncManager")
            ok = false
        } else {
            wrkSyncManager.syncSoon(true, INFIN, TAG)
        }

        // syncSoon is only asked to schedule work, so true here means all three managers existed,
        // not that any sync has finished.
        call.resolveCompleted(ok)
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ROUTE
    // ///////////////////////////////////////////////////////////////////////////////

    private fun getPublicRoutes(call: KPluginCall) {
        // Takes no arguments here. The call is passed to loadPublicRoutes, which runs on the IO
        // dispatcher after this method has returned.
        CoroutineScope(Dispatchers.IO).launch { loadPublicRoutes(call) }
    }

    private fun getRouteDetails(call: KPluginCall) {
        // A missing token is answered with an empty routeDetail object instead of false. Callers
        // of this function therefore always receive JSON.
        fun badArgs(token: String?) {
            KLog.e(TAG, "getRouteDetailsByClId bad args token=$token")
            call.resolve("{\"routeDetail\": {}}")
        }

        val token = getToken(call)
        if (token == null) {
            badArgs(token)
            return
        }

        // The same empty routeDetail string is given to loadRouteDetails as its fallback answer.
        CoroutineScope(Dispatchers.IO).launch { loadRouteDetails(token, call, "{\"routeDetail\": {}}") }
    }

    private fun getRoutes(call: KPluginCall) {
        // "filter" and "sort" may each be null; they are passed on as they are, without any check.
        val filter = call.getObject("filter")
        val sort = call.getObject("sort")

        CoroutineScope(Dispatchers.IO).launch { loadRoutes(sort, filter, call) }
    }

    private fun startRouteSync(call: KPluginCall) {
        KLog.v(TAG, "startRouteSync")

        // When "full" is absent it defaults to true, so a bare call asks for a full route sync.
        val full = call.getBoolean("full") ?: true
        val INFIN = 0

        val manager = KCloudRouteSyncManager.opt()
        if (manager == null) {
            KLog.v(TAG, "startRouteSync no routeSyncManager")
            call.resolveCompleted(false)
            return
        }

        // true is resolved right after scheduling, before any sync work has run.
        manager.syncSoon(full, INFIN, TAG)
        call.resolveCompleted(true)
    }

    private fun startPublicRouteSync(call: KPluginCall) {
        KLog.v(TAG, "startPublicRouteSync")

        val INFIN = 0

        val manager = KCloudPublicRouteSyncManager.opt()
        if (manager == null) {
            KLog.v(TAG, "startPublicRouteSync no publicRouteSyncManager")
            call.resolveCompleted(false)
            return
        }

        // This manager's syncSoon takes the tag first and the number second, the reverse of the
        // route, plan and workout managers.
        manager.syncSoon(TAG, INFIN)
        call.resolveCompleted(true)
    }

    private fun importRouteFromWorkout(call: KPluginCall) {
        KLog.v(TAG, "importRouteFromWorkout")

        // getNum accepts the id whatever numeric type the bridge supplied it in, so the task
        // receives a Number rather than a Long.
        val summaryClId = getNum(call, "summaryClId")
        if (summaryClId == null) {
            KLog.v(TAG, "importRouteFromWorkout bad args summaryClId=null")
            call.resolveCompleted(false)
            return
        }

        val routeManager = KRouteManager.opt()
        if (routeManager == null) {
            KLog.v(TAG, "importRouteFromWorkout no routeManager")
            call.resolveCompleted(false)
            return
        }


        // routeManager has already been checked for null on the calling thread, so the launched
        // task gets a non-null manager.
        CoroutineScope(Dispatchers.IO).launch { loadImportRouteFromWorkout(routeManager, summaryClId, call) }
    }

    private fun importPublicRoute(call: KPluginCall) {
        KLog.v(TAG, "importPublicRoute")

        val routeClId = getNum(call, "routeClId")
        if (routeClId == null) {
            KLog.v(TAG, "importPublicRoute bad args routeClId=null")
            call.resolveCompleted(false)
            return
        }

        val manager = KCloudPublicRouteSyncManager.opt()
        if (manager == null) {
            KLog.v(TAG, "importPublicRoute no routeSyncManager")
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch { loadImportPublicRoute(manager, routeClId, call) }
    }

    private fun selectRoute(call: KPluginCall) {
        KLog.v(TAG, "selectRoute")

        val cloudAuth = KCloudAuth.current

        // A user id of 0 is treated the same as having no cloud auth, so a session with userClId 0
        // is rejected.
        val userClId = cloudAuth?.userClId ?: 0L

        if (userClId == 0L) {
            KLog.w(TAG, "selectRoute no cloudAuth")
            call.resolveCompleted(false)
            return
        }

        // Both ways of naming a route are read. getKRouteId logs an error whenever its three
        // fields are incomplete, even when a token alone is given and the call goes on to succeed.
        val kRouteId = getKRouteId(call)
        val token = getToken(call)
        val reverse = call.getBoolean("reverse") ?: false

        // Only one of the two is required. For example, a call with a token but no providerId
        // still goes on, with a null kRouteId.
        if (kRouteId==null && token==null) {
            KLog.v(TAG, "selectRoute bad args kRouteId=$kRouteId token=$token")
            call.resolveCompleted(false)
            return
        }

        // "reverse" defaults to false. The user id, checked above, is passed along with both route
        // identifiers.
        CoroutineScope(Dispatchers.IO).launch { loadSelectRoute(token, kRouteId, call, userClId, reverse) }
    }

    private fun selectPlan(call: KPluginCall) {
        val providerTypeId = call.getInt("providerTypeId")
        val providerId = call.getString("providerId")
        val fitAppClId = getNum(call, "fitnessAppId")
        val workoutClId = getNum(call, "workoutId")

        // workoutClId is required here but, in this method, it only appears in logs; fitAppClId is
        // optional at this point.
        if (providerTypeId == null || providerId == null || workoutClId == null) {
            KLog.e(TAG, "selectPlan bad args [$providerTypeId:$providerId:$fitAppClId] workoutClId=$workoutClId")
            call.resolveCompleted(false)
            return
        }

        // providerTypeId is an Int code, and UNKNOWN is passed as the fallback for codes that
        // fromCode does not match.
        val planProviderType =
            KCruxBoltPlanProviderType.fromCode(providerTypeId, KCruxBoltPlanProviderType.UNKNOWN)

        // Only the FITNESS_APP_ID provider type demands fitnessAppId; every other type may leave
        // it out.
        if (planProviderType == KCruxBoltPlanProviderType.FITNESS_APP_ID && (fitAppClId == null)) {
            KLog.e(TAG, "selectPlan no fitAppClId [$providerTypeId:$providerId] workoutClId=$workoutClId")
            call.resolveCompleted(false)
            return
        }

        // For example, a non-FITNESS_APP_ID call without fitnessAppId builds its KPlanId with 14.
        // A supplied value such as 7.0 becomes 7 through toLong.
        val safeFitAppClId: Long = fitAppClId?.toLong() ?: 14L

        val kPlanId = KCloudPlan.KPlanId(planProviderType, providerId, safeFitAppClId)

        KLog.v(TAG, ">> KPlanSelector start in selectPlan", kPlanId)

        // The call is handed to PlanSelectorCallback; this method itself never resolves it.
        val planSelector = selectPlanSelector(kPlanId, call)

        // start() is called on the calling thread, and no coroutine is launched in this handler.
        val kPlanSelector = KPlanSelector(kPlanId, planSelector)
        kPlanSelector.start()
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // DEVICE
    // ///////////////////////////////////////////////////////////////////////////////

    private fun getDevices(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch { loadDevices(call) }
    }

    /**
     * Logs the name and connection state only for the eight product types listed below; any other
     * type returns silently. Both getHttpBtleSyncStatus and getLiveTrackStatus use it.
     */
    internal fun logSensorInfoIfELEMNT(elemntSensor: KSensor) {
        when (elemntSensor.getWahooProductType()) {
            KCruxWahooProductType.ELEMNT, KCruxWahooProductType.ELEMNT_BOLT, KCruxWahooProductType.ELEMNT_ROAM, KCruxWahooProductType.ELEMNT_ACE, KCruxWahooProductType.ELEMNT_BOLT2, KCruxWahooProductType.ELEMNT_ROAM2, KCruxWahooProductType.ELEMNT_BOLT3, KCruxWahooProductType.ELEMNT_ROAM3 -> {
                KLog.v(
                    TAG,
                    "getDevices ELEMNT",
                    elemntSensor.name,
                    elemntSensor.getSensorConnectionState()
                )
            }

            else -> {}
        }
    }

    private fun getDiscoveredDevices(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch { loadDiscoveredDevices(call) }
    }

    private fun pairToDevice(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch {
            // Arguments are read inside the coroutine, so even bad-argument answers arrive from
            // the IO dispatcher.
            val sensorId = getSensorId(call)

            if (sensorId == null) {
                KLog.e(TAG, "pairToDevice bad args sensorId=null")
                call.resolveCompleted(false)
                return@launch
            }

            // A null result resolves false; otherwise the paired sensor is written out as JSON.
            val pairedSensor = KSensorAdapter.get().pairSensor(sensorId)

            if (pairedSensor == null) {
                KLog.e(TAG, "pairToDevice no sensor sensorId=$sensorId")
                call.resolveCompleted(false)
                return@launch
            }

            // The answer has the shape {"updatedDevice": {...}}, with the fields that the sensor's
            // toJson writes.
            val writer = KJsonWriter()
            writer.beginObject("updatedDevice")
            pairedSensor.toJson(writer)
            writer.endObject()

            call.resolve(writer.jsonStr)
        }
    }

    private fun unpairFromDevice(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch {
            val sensorId = getSensorId(call)

            if (sensorId == null) {
                KLog.e(TAG, "pairToDevice bad args sensorId=null")
                call.resolveCompleted(false)
                return@launch
            }

            // The boolean from unpairSensor is both logged, as verbose or error, and returned
            // unchanged as the call result.
            val ok = KSensorAdapter.get().unpairSensor(sensorId)
            KLog.ve(TAG, ok, "unpairFromDevice sensorId=$sensorId", KStringify.ok(ok))
            call.resolveCompleted(ok)
        }
    }

    private fun setDeviceName(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch {
            val sensorId = getSensorId(call)
            val name = call.getString("name")

            if (sensorId == null || name == null) {
                KLog.e(TAG, "setDeviceName bad args sensorId=$sensorId name=$name")
                call.resolveCompleted(false)
                return@launch
            }

            // The name is passed as it is; an empty string is not rejected here, only null is.
            val ok = KSensorAdapter.get().setSensorDisplayName(sensorId, name)
            KLog.ve(TAG, ok, "setDeviceName sensorId=$sensorId name=$name", KStringify.ok(ok))
            call.resolveCompleted(ok)
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ALERTS
    // ///////////////////////////////////////////////////////////////////////////////

    private fun createWorkoutAlert(call: KPluginCall) {
        val token = getToken(call, "workoutProfileToken")
        val jWorkoutAlert = call.getObject("workoutAlert")

        // Only the token is checked. The "workoutAlert" object may be null and is still passed on
        // to the task.
        if (token == null) {
            KLog.e(TAG, "createWorkoutAlert bad args workoutProfileToken=$token jWorkoutAlert=$jWorkoutAlert")
            call.resolveCompleted(false)
            return
        }

        val cloudAuth = KCloudAuth.current

        if (cloudAuth==null) {
            KLog.e(TAG, "createWorkoutAlert no cloudAuth")
            call.resolveCompleted(false)
            return
        }

        // The auth captured here is the one the launched task uses, even if KCloudAuth.current
        // changes while it runs.
        CoroutineScope(Dispatchers.IO).launch { loadCreateWorkoutAlert(cloudAuth, jWorkoutAlert, token, call) }
    }

    private fun enableWorkoutAlerts(call: KPluginCall) {
        val enabled = call.getBoolean("enabled")

        if (enabled == null) {
            KLog.e(TAG, "enableWorkoutAlerts bad args enabled=null")
            call.resolveCompleted(false)
            return
        }

        // Runs on the calling thread. The adapter's boolean answers the call directly.
        val ok = KWorkoutAdapter.get().enableWorkoutAlerts(enabled)
        KLog.ve(TAG, ok, "enableWorkoutAlerts $enabled", KStringify.ok(ok))
        call.resolveCompleted(ok)
    }

    private fun getWorkoutAlerts(call: KPluginCall) {
        val token = getToken(call, "workoutProfileToken")
        if (token == null) {
            KLog.e(TAG, "getWorkoutAlerts bad args workoutProfileToken=null")
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch { loadWorkoutAlerts(token, call) }
    }

    private fun getWorkoutAlert(call: KPluginCall) {
        val token = getToken(call)
        if (token == null) {
            KLog.e(TAG, "getWorkoutAlert bad args token=null")
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch { loadWorkoutAlert(token, call) }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // WORKOUT PROFILE
    // ////////////////////////////////////////////////////////////////////////////////

    private fun createWorkoutProfile(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch { loadCreateWorkoutProfile(call) }
    }

    private fun getWorkoutProfiles(call: KPluginCall) {
        CoroutineScope(Dispatchers.IO).launch { loadWorkoutProfiles(call) }
    }

    private fun getWorkoutProfile(call: KPluginCall) {
        val token = getToken(call)
        if (token == null) {
            KLog.e(TAG, "getWorkoutProfile bad args token=null")
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch { loadWorkoutProfile(token, call) }
    }

    private fun resetWorkoutProfile(call: KPluginCall) {
        val token = getToken(call)
        if (token == null) {
            KLog.e(TAG, "resetWorkoutProfile bad args token=null")
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch { loadResetWorkoutProfile(token, call) }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // SAVED LOCATION
    // ////////////////////////////////////////////////////////////////////////////////

    private fun createSavedLocation(call: KPluginCall) {
        // The saved-location handlers launch on Dispatchers.Default, while the other handlers that
        // launch use Dispatchers.IO.
        CoroutineScope(Dispatchers.Default).launch { loadCreateSavedLocation(call) }
    }

    private fun getSavedLocations(call: KPluginCall) {
        CoroutineScope(Dispatchers.Default).launch { loadSavedLocations(call) }
    }

    private fun getSavedLocation(call: KPluginCall) {
        val token = getToken(call)
        if (token == null) {
            KLog.e(TAG, "getSavedLocation bad args token=null")
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.Default).launch { loadSavedLocation(token, call) }
    }

    private fun editLocalEntity(call: KPluginCall) {
        // Rejects the call if the entity type does not match, or if the token or edits are null.
        // Only the entity type is matched against a known set here.
        val entityType = getKEntityType(call)
        val token = call.getString("token")
        val edits = call.getObject("edits")

        // A null entityType covers both an absent string and a string that matches no KEntityType
        // key.
        if (entityType == null || edits == null || token == null) {
            KLog.e(
                TAG, "editLocalEntity bad args entityType=$entityType token=$token edits=$edits"
            )
            call.resolveCompleted(false)
            return
        }

        CoroutineScope(Dispatchers.IO).launch { loadEditLocalEntity(entityType, token, edits, call) }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // LIVE TRACK
    // ///////////////////////////////////////////////////////////////////////////////

    private fun getLiveTrackStatus(call: KPluginCall) {
        val liveTrackManager = KCloudLiveTrackManager.opt()

        if (liveTrackManager == null) {
            call.resolveCompleted(false)
            return
        }

        // These three values decide whether a "tracking" object is written or "tracking" is set to
        // null.
        val appToken = liveTrackManager.trackingAppToken
        val workoutClId = liveTrackManager.trackingWorkoutNum
        val transferStats = liveTrackManager.trackingStats

        val root = KJsonObject()

        val cloudUser = KCloudUserSyncManager.get().cloudUser

        // A null cloud user reads as not enabled.
        root.setBoolean("isEnabled", cloudUser?.isLiveTrackEnabled ?: false)
        root.setBoolean("isFeatureEnabled", KFeaturesAdapter.get().isLiveTrackDeltaTransferEnabled())
        root.setBoolean("isPermitted", KPermissionsAdapter.get().isLiveTrackDeltaTransferPermitted())

        // All three must be non-null. If any one is missing, the whole tracking block is replaced
        // by null rather than written in part.
        if (appToken!=null && workoutClId!=null && transferStats!=null) {
            val tracking = KJsonObject()
            root.setJson("tracking", tracking)

            // Always written as false by this handler.
            tracking.setBoolean("isLocal", false)

            tracking.setStr("appToken", appToken)
            tracking.setInt("workoutNum", workoutClId)

            tracking.setBoolean("isCommsDown", transferStats.isCommsDown)
            tracking.setInt("commsDownCount", transferStats.commsDownCount)
            tracking.setInt("noNetworkSec", transferStats.noNetworkSec)
            tracking.setInt("sendFailedCount", transferStats.sendFailed)
            tracking.setInt("sendOkCount", transferStats.sendOk)
            tracking.setInt("slowSendSec", transferStats.slowSendSec)
            tracking.setInt("totalSec", transferStats.totalSec)

            // Seconds are found by whole division of the elapsed milliseconds, so for example 2500
            // ms gives 2.
            tracking.setLong("secSinceLastSendOk", KTimePeriod.upTimeElapsedMs(transferStats.sendOkUpTimeMs)/1000)

            // Include some ELEMNT sensor details
            val elemntSensor = KSensorManager.get().getElemnts(false).firstOrNull {
                // The first sensor whose app token equals the tracking token is used. If none
                // matches, the "elemnt" key is left out of the answer.
                it.getAppToken()==appToken
            }

            if (elemntSensor != null) {
                logSensorInfoIfELEMNT(elemntSensor)

                val liveJ = KJsonObject()
                tracking.setJson("elemnt", liveJ)
                // The connection state is sent as its numeric code, not as its name.
                liveJ.setInt("sensorConnectionState", elemntSensor.getSensorConnectionState().code)
            } else {
                KLog.v(TAG, "no ELEMNT found for appToken", appToken)
            }
        } else {
            // An explicit null, so the key is always present in the answer.
            root.setNull("tracking")
        }

        // Built and resolved on the calling thread, with no coroutine.
        call.resolve(root.toString())
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    // ///////////////////////////////////////////////////////////////////////////////

    override fun onStart() {
    }

    /**
     * Any coroutines launched by the handlers use their own new scopes, so onStop does not cancel
     * them.
     */
    override fun onStop() {
    }

    /**
     * Tries the getters in a fixed order (Double, Float, Long, Int) and returns the first non-null
     * value. A value that getDouble can read therefore comes back as a Double, which is why
     * callers convert with toLong or toInt.
     */
    private fun getNum(call: KPluginCall, key: String): Number? {
        val asDbl = call.getDouble(key)
        if (asDbl != null) return asDbl

        val asFlt = call.getFloat(key)
        if (asFlt != null) return asFlt

        val asLng = call.getLong(key)
        if (asLng != null) return asLng

        val asInt = call.getInt(key)
        if (asInt != null) return asInt

        // Null means that none of the four getters could read the key.
        return null
    }

    /**
     * All three fields are required. The numbers are truncated on conversion, so a providerType of
     * 2.7 is looked up as code 2.
     */
    private fun getKRouteId(call: KPluginCall): KCloudRoute.KRouteId? {
        val providerType = getNum(call, "providerType")
        val providerId = call.getString("providerId")
        val fitAppClId = getNum(call, "fitnessAppId")

        if (providerType == null || providerId == null || fitAppClId == null) {
            KLog.e(
                TAG,
                "getKRouteId bad args providerType=$providerType providerId=$providerId fitAppClId=$fitAppClId"
            )
            return null
        }

        // UNKNOWN is passed as the fallback for a code that fromCode does not recognise.
        val type = KCruxBoltRouteProviderType.fromCode(providerType.toInt(), KCruxBoltRouteProviderType.UNKNOWN)
        return KCloudRoute.KRouteId(type, providerId, fitAppClId.toLong())
    }

    /**
     * Returns the first KEntityType, in entries order, whose key matches "entityType" ignoring
     * case. An absent string matches nothing, so the result is null.
     */
    private fun getKEntityType(call: KPluginCall): KEntityType? {
        val entityTypeStr = call.getString("entityType")

        for (entityType in KEntityType.entries) {
            if (entityType.key.equals(entityTypeStr, true)) {
                return entityType
            } // if
        } // for

        return null
    }

    /**
     * Most handlers read "token"; the alert handlers pass "workoutProfileToken" instead.
     */
    private fun getToken(call: KPluginCall, field: String = "token"): String? {
        return call.getString(field)
    }

    /**
     * Read only as an Int. Unlike getNum, it tries no other numeric getters.
     */
    private fun getSensorId(call: KPluginCall): Int? {
        return call.getInt("sensorId")
    }

    companion object {
        const val TAG: String = "KPluginManager"

        /**
         * Throws IllegalStateException when KApp has no KPluginManager registered, so callers
         * never receive null.
         */
        fun get(): KPluginManager {
            return KApp.get().getManager(KPluginManager::class) ?: throw IllegalStateException("KPluginManager not registered")
        }
    }

    // The work of the handlers above that run in a task object

    private suspend fun loadImportRouteFromWorkout(routeManager: KRouteManager, summaryClId: Number, call: KPluginCall) =
        ImportRouteFromWorkoutTask(routeManager, summaryClId, call).run()

    /**
     * Each of these wrappers builds a task object around the given arguments and the call, then
     * runs it.
     */
    private suspend fun loadImportPublicRoute(manager: KCloudPublicRouteSyncManager, routeClId: Number, call: KPluginCall) =
        ImportPublicRouteTask(manager, routeClId, call).run()

    /**
     * Returns the callback that selectPlan gives to KPlanSelector.
     */
    private fun selectPlanSelector(kPlanId: KCloudPlan.KPlanId, call: KPluginCall) = PlanSelectorCallback(kPlanId, call)

    /**
     * Suspends until the task's run finishes, inside the coroutine launched by getWorkoutProfiles.
     */
    private suspend fun loadWorkoutProfiles(call: KPluginCall) = GetWorkoutProfilesTask(call).run()

    /**
     * The token has already been checked for null by resetWorkoutProfile before this runs.
     */
    private suspend fun loadResetWorkoutProfile(token: String, call: KPluginCall) = ResetWorkoutProfileTask(token, call).run()
}
