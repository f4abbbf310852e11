/*
 * Exposes workout-session operations through one manager object. These cover sensor discovery and
 * pairing, recording start, pause, lap and stop, and plan and route selection written into the
 * session's FIT data. They also cover live and per-sensor value reads with formatting, and queries
 * and commands for trainers, fans, treadmills and spindowns. Most sensor methods choose a target
 * in the same order: an explicit sensor id, then the selected profile's preferred trainer-control
 * sensor, then the first or every paired sensor holding the needed processor. They then delegate
 * to that processor. The two route processors share one parent, take samples from
 * addInstantGpsData, are polled on every onPoll and are registered only while a route is selected.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import android.util.Base64

import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.KickrAdvanced
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.util.Features
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.crux.track.CruxDefnUtils
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.kickr.StdKickrManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.plan.StdPlanInfo
import com.ralrevio.support.routes.StdRouteInfo
import com.ralrevio.support.stdprocessors.StdBatteryProcessor
import com.ralrevio.support.stdprocessors.StdBikeLightProcessor
import com.ralrevio.support.stdprocessors.StdBikeRadarProcessor
import com.ralrevio.support.stdprocessors.StdBoltFileProcessor
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor
import com.ralrevio.support.stdprocessors.StdElevationProcessorRoute
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdKickrBikeProcessor
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdprocessors.StdKickrProcessor
import com.ralrevio.support.stdprocessors.StdLevProcessor
import com.ralrevio.support.stdprocessors.StdLocationProcessorRoute
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor
import com.ralrevio.support.stdprocessors.StdMoxyProcessor
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor
import com.ralrevio.support.stdprocessors.StdPreferredProcessors
import com.ralrevio.support.stdprocessors.StdProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdprocessors.StdShiftingProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdprocessors.StdTickrxActivitiesProcessor
import com.ralrevio.support.stdprocessors.StdTickrxProcessor
import com.ralrevio.support.stdprocessors.StdTreadmillProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.support.stdworkout.StdFormatter
import com.ralrevio.support.stdworkout.StdPeriodDao
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdValue
import com.ralrevio.support.stdworkout.StdWorkoutAlerter
import com.ralrevio.wsm.api.model.WFWorkoutHistoryDefn
import com.ralrevio.wsm.api.model.WFWorkoutHistoryValue
import com.ralrevio.wsm.api.model.WFWorkoutSessionConfigurationData

import java.io.File
import java.io.IOException

/**
 * Callers get the instance through get(). The constructor only builds the two route processors and
 * their shared parent, and leaves all sensor and session work to the methods.
 */
class WFWorkoutSessionManager(context: Context) : StdManager(context) {
    companion object {
        private const val TAG = "WFWorkoutSessionManager"

        /**
         * Single token passed to both startDiscovery and stopDiscovery, so a stop call names the
         * same holder that a start call used. toString gives the tag, and getMaxAgeMs returns null
         * rather than an age.
         */
        private val WAKE_LOCK = object : StdDiscoveryWakeLock {
            override fun toString(): String {
                return WFWorkoutSessionManager.TAG
            }

            override fun getMaxAgeMs(): Long? {
                return null
            }
        }

        /**
         * Synchronized on the companion. The cast throws if StdApp returns null or a manager of
         * another type, so this manager must be registered with StdApp before get() is called.
         */
        @Synchronized
        fun get(): WFWorkoutSessionManager {
            return StdApp.getManager(WFWorkoutSessionManager::class.java) as WFWorkoutSessionManager
        }
    }

    /**
     * Parent shared by both route processors. It answers every query with a constant: CONNECTED
     * state, log prefix ROUTE, ProductType.UNKNOWN, FIT device index -1 and sensor id 99999999. No
     * value depends on a real device.
     */
    private val mStdProcessorParent: StdProcessor.Parent
    /**
     * Built once in init and reused for every route. addInstantGpsData feeds it samples, onPoll
     * ticks it, and registerRouteProcessors registers or unregisters it together with the
     * elevation processor.
     */
    private val mStdLocationProcessorRoute: StdLocationProcessorRoute
    private val mStdElevationProcessorRoute: StdElevationProcessorRoute
    /**
     * Preferences stored under this manager's TAG. Only the preferWftnpConnections key is read and
     * written here, and it defaults to false when absent.
     */
    private val mPrefs = Prefs(context, TAG)

    init {
        mStdProcessorParent = object : StdProcessor.Parent {
            override fun getConnectionState(): HardwareConnectorEnums.SensorConnectionState {
                return HardwareConnectorEnums.SensorConnectionState.CONNECTED
            }

            override fun getContext(): Context {
                return this@WFWorkoutSessionManager.getContext()
            }

            override fun getLogPrefix(): String {
                return "ROUTE"
            }

            override fun getProductType(): ProductType {
                return ProductType.UNKNOWN
            }

            override fun getFitDeviceIndex(): Int {
                return -1
            }

            override fun getSensorId(): Int {
                return 99999999
            }
        };

        // Both processors take the parent in their constructors, so the parent must be assigned
        // first in this init block.
        mStdLocationProcessorRoute = StdLocationProcessorRoute(mStdProcessorParent)
        mStdElevationProcessorRoute = StdElevationProcessorRoute(mStdProcessorParent)
    }

    /**
     * Supplies StdManager with the same companion constant that every log call in this class uses.
     */
    protected override fun TAG(): String {
        return TAG
    }

    override fun onStart() {

    }

    override fun onStop() {

    }

    /**
     * Calls super first, then runs the stored Wftnp preference through preferWftnpConnections so
     * every paired TNP sensor's refusal flag matches the saved value. It then calls
     * blockStdKickrManagerControl on StdKickrAdvancedProcessor. The preference is written back
     * unchanged as a side effect.
     */
    override fun onAllStarted() {
        super.onAllStarted()
        preferWftnpConnections(isPreferWftnpConnections)
        StdKickrAdvancedProcessor.blockStdKickrManagerControl()
    }

    /**
     * Forwards each poll tick to both route processors after the base poll. Polling happens
     * whether or not a route is selected, because registration in registerRouteProcessors is
     * separate from this call.
     */
    override fun onPoll(pollCountSec: Long) {
        super.onPoll(pollCountSec)
        mStdLocationProcessorRoute.onPoll(pollCountSec)
        mStdElevationProcessorRoute.onPoll(pollCountSec)
    }

    /**
     * Feeds one GPS sample to the route processors. Location is added only when both latitude and
     * longitude are non-null. Elevation is added on its own whenever it is present, so an
     * elevation-only sample still reaches the elevation processor. The method returns true in
     * every case, even when all arguments are null and nothing is added.
     */
    fun addInstantGpsData(
        latDeg: Float?,
        lonDeg: Float?,
        elevationM: Float?,
        horAccM: Float?,
        headingDeg: Float?
    ): Boolean {
        Log.v(
            TAG,
            "addInstantGpsData [" + latDeg + "," + lonDeg + "] elevM=" + elevationM + " horAccM=" + horAccM + " headingDeg=" + headingDeg
        )

        // One timestamp serves both processors, so the location and elevation from the same call
        // carry the same time.
        val time = TimeInstant.now()

        if (latDeg != null && lonDeg != null) {
            // Missing accuracy becomes 1 and missing heading becomes 0. Accuracy is truncated to
            // Int, so horAccM=4.8 is passed as 4.
            mStdLocationProcessorRoute.addLocationData(
                time, latDeg, lonDeg,
                horAccM?.toInt() ?: 1, headingDeg ?: 0F
            )
        }
        // Elevation is sent with the sample time in ms and a grade of 0.0, so this path never
        // supplies a grade value.
        if (elevationM != null) {
            mStdElevationProcessorRoute.addElevGradeData(time.asMs(), elevationM.toDouble(), 0.0)
        }

        // The result carries no information about what was added. Callers cannot use it to detect
        // skipped samples.
        return true
    }

    /**
     * Enables or disables ANT+ connections through the connector feature flags.
     */
    fun enableAntConnections(enable: Boolean) {
        // When enable is true, the string-named flag is disabled only if Features.isEnabled(17)
        // holds; otherwise nothing changes. When enable is false, the same flag is enabled without
        // any check.
        if (enable) {
            if (Features.isEnabled(17)) {
                Features.disable("0e9e186b-7016-43b8-8371-61c96f88139a")
            }
        } else {
            Features.enable("0e9e186b-7016-43b8-8371-61c96f88139a")
        }
    }

    // Connection Control

    val isPreferWftnpConnections: Boolean
        get() = mPrefs.getBoolean("preferWftnpConnections", false)

    /**
     * Persists the choice first, then updates only currently paired sensors whose connection
     * params are TNP. The refusal flag is the inverse of prefer, so prefer=false makes each such
     * sensor refuse TNP connections. isPreferWftnpConnections reads the same key back. Sensors
     * paired later get the same rule in pairToSensor.
     */
    fun preferWftnpConnections(prefer: Boolean) {
        mPrefs.putBoolean("preferWftnpConnections", prefer)
        for (stdSensor in getPairedSensors()) {
            if (stdSensor.connectionParamsSet.isTnp) {
                stdSensor.setTnpConnectionRefused(!prefer)
            }
        }
    }


    // Sensor Discovery

    fun getPairedSensors(query: StdSensorQuery = StdSensorQuery()): Collection<StdSensor> {
        // Asks the sensor manager for every sensor that matches the query, then keeps only those
        // paired to at least one profile. The result is a new list. Many control methods rely on
        // its order: when no sensor id or preferred sensor applies, the first entry that has the
        // needed processor wins.
        val rawCollection = StdSensorManager.get().getSensors(query)

        val pairedSensors = ArrayList<StdSensor>()
        for (stdSensor in rawCollection) {
            if (StdSensorProfileManager.get().isPairedToAny(stdSensor)) {
                pairedSensors.add(stdSensor)
            }
        }
        return pairedSensors
    }

    fun getDiscoveredSensors(
        query: StdSensorQuery = StdSensorQuery().onlyNewlyDiscovered()
    ): Collection<StdSensor> {
        // Excludes the two listed product types through deny on the query, including a query the
        // caller passes in. The default query asks only for newly discovered sensors.
        query.deny(ProductType.WAHOO_POWER_PEDALS_RIGHT, ProductType.WAHOO_KICKR_CLIMB)

        return StdSensorManager.get().getSensors(query)
    }

    fun startSensorDiscovery() {
        // Start and stop both pass WAKE_LOCK, so a stop matches the start that went through this
        // manager.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
    }

    fun stopSensorDiscovery() {
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
    }

    fun pairToSensor(sensorId: Int): StdSensor? {

        // Returns null and logs when the id is unknown, so callers must handle a missing sensor.
        val stdSensor = findSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "pairToSensor", "Can't find sensor with id $sensorId")
            return null
        }

        // Pairs to the default profile, then sets TNP refusal from the stored preference. This
        // gives a newly paired sensor the same rule that preferWftnpConnections applies to sensors
        // already paired. The same sensor object is returned.
        StdSensorProfileManager.get().pair(stdSensor.getConnectionParamsSet(), StdSensorProfileManager.DEFAULT_PROFILE)
        if (stdSensor.getConnectionParamsSet().isTnp) {
            stdSensor.setTnpConnectionRefused(!isPreferWftnpConnections)
        }
        return stdSensor
    }

    fun unpairFromSensor(sensorId: Int) {
        val stdSensor = findSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "unpairFromSensor", "Can't find sensor with id $sensorId")
            return
        }
        // Unpairs with the flag set to true and a reason string naming this method, then releases
        // everything the sensor holds. An unknown id only logs and returns.
        StdSensorProfileManager.get().unpair(stdSensor, true, "WFWorkoutSessionManager.unpairFromSensor")
        stdSensor.releaseAll()
    }

    fun setSensorName(sensorId: Int, name: String): Boolean {
        // Writes the display name for the id without checking that a sensor with that id exists,
        // and returns true in every case.
        StdCfgSensor.setDisplayName(null, sensorId, name)
        return true
    }

    fun configure(data: WFWorkoutSessionConfigurationData) {
        // All configuration work happens in the data object's applyToCfg.
        data.applyToCfg()
    }
    // Plans

    fun writePlanSelectionToFit(planCloudId: Int? = null, workoutCloudId: Int? = null) {
        // A null id is written as 4294967295, widened to Long, and progress is 0 on selection.
        // Example: planCloudId=42 with workoutCloudId=null gives StdPlanInfo(42, 4294967295, 0).
        val actualPlanId = planCloudId?.toLong() ?: 4294967295
        val actualWorkoutId = workoutCloudId?.toLong() ?: 4294967295

        val stdPlanInfo = StdPlanInfo(actualPlanId, actualWorkoutId, 0)
        StdSessionManager.get().writeStdPlanInfo(stdPlanInfo)
    }

    fun writePlanDeselectionToFit(
        planCloudId: Int? = null, workoutCloudId: Int? = null, planProgressPercent: Int? = null
    ) {

        val stdSessionManager = StdSessionManager.get()
        // When at least one id is given, a closing plan record is written first, with progress
        // defaulting to 100. UNSELECTED is then written in every case. Example: workoutCloudId=7
        // alone gives StdPlanInfo(4294967295, 7, 100) followed by UNSELECTED. With no ids, only
        // UNSELECTED is written and any progress value is dropped.
        if (planCloudId != null || workoutCloudId != null) {
            val actualPlanId =
                planCloudId?.toLong() ?: 4294967295
            val actualWorkoutId =
                workoutCloudId?.toLong() ?: 4294967295
            val actualProgress = planProgressPercent ?: 100
            stdSessionManager.writeStdPlanInfo(
                StdPlanInfo(
                    actualPlanId,
                    actualWorkoutId,
                    actualProgress
                )
            )
        }

        stdSessionManager.writeStdPlanInfo(StdPlanInfo.UNSELECTED)
    }

    fun writeRouteSelectionToFit(
        providerType: Int,
        providerId: String,
        fitnessAppId: Int,
        progressPercent: Int,
        routeClId: Long
    ) {
        // Writes the route record to the session first, then registers the route processors.
        // writeRouteDeselectionToFit undoes both steps in the same order.
        val stdRouteInfo = StdRouteInfo(
            providerType, providerId, fitnessAppId, progressPercent, routeClId
        )

        Log.v(TAG, "writeRouteSelectionToFit $stdRouteInfo")

        StdSessionManager.get().writeStdRouteInfo(stdRouteInfo)

        registerRouteProcessors(true)
    }

    fun writeRouteDeselectionToFit() {
        Log.v(TAG, "writeRouteDeselectionToFit")

        // Clears the route by writing UNSELECTED before unregistering the route processors. The
        // processors still receive onPoll ticks afterwards.
        StdSessionManager.get().writeStdRouteInfo(StdRouteInfo.UNSELECTED)

        registerRouteProcessors(false)
    }

    // Settings

    fun setAutoPauseEnabled(enabled: Boolean) {
        // Reads the selected profile id at call time, so only the profile selected at that moment
        // changes.
        StdCfgProfile.setAppAutoPauseEnabled(
            null, StdCfgProfile.getSelectedProfileId(null), enabled
        )
    }

    fun setAutoLapMode(mode: Int, value: Float?) {
        // The mode is stored whatever its value. The distance or duration is written only for
        // modes 1 and 2 with a non-null value, truncated to Int. Example: mode 1 with 1609.9
        // stores 1609 m. Mode 2 with null stores the mode and leaves the stored duration as it
        // was. Any other mode writes only the mode.
        val selectedProfileId = StdCfgProfile.getSelectedProfileId(null)

        StdCfgProfile.setAutoLapMode(null, selectedProfileId, mode)

        // 1 = distance, 2 = duration
        when (mode) {
            1 -> {
                if (value != null) {
                    StdCfgProfile.setAutoLapDistanceM(null, selectedProfileId, value.toInt())
                }
            }

            2 -> {
                if (value != null) {
                    StdCfgProfile.setAutoLapDurationSec(null, selectedProfileId, value.toInt())
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    // Recording

    fun startRecording(wt: Int? = null) {
        // Any live session takes the resume branch, including one that is running and not paused,
        // and wt is then ignored. Only a fresh start passes wt to startWorkout.
        if (StdSessionManager.get().isLive) {
            // Workout is Paused, un-pause it
            StdSessionManager.get().resumeWorkout();
        } else {
            // No live workout yet, start one
            StdSessionManager.get().startWorkout(wt)
        }
    }

    /**
     * Returns the saved FIT file's name, not its path, and getFitFile and getFitFileData take this
     * name as their fitFileId. The result is null when discarding, when there was no live workout,
     * or when no period or file is found for the workout.
     */
    fun stopRecording(
        saveWorkout: Boolean = true,
        workoutName: String? = null,
        workoutNotes: String? = null,
        connectedAppIdsToShare: List<Int>? = null
    ): String? {

        var fitFileString: String? = null

        if (saveWorkout) {
            // The live workout is captured before stopWorkout, so the same object can be named,
            // annotated and asked for its id after the stop.
            val stdSessionWorkout = StdSessionManager.get().getLiveWorkout()

            // Name, notes and share list are each applied only when non-empty and a live workout
            // exists. Empty strings or lists leave the workout's values untouched.
            if (!workoutName.isNullOrEmpty() && stdSessionWorkout != null) {
                stdSessionWorkout.setWorkoutName(workoutName)
            }

            if (!workoutNotes.isNullOrEmpty() && stdSessionWorkout != null) {
                stdSessionWorkout.setNote(workoutName, workoutNotes)
            }

            if (!connectedAppIdsToShare.isNullOrEmpty() && stdSessionWorkout != null) {
                stdSessionWorkout.setConnectedAppIdsToShare(connectedAppIdsToShare)
            }

            // The saving announcement happens only if an alerter exists, and it comes before the
            // stop call.
            val stdWorkoutAlerter = StdWorkoutAlerter.opt()
            stdWorkoutAlerter?.announceWorkoutSaving()

            StdSessionManager.get().stopWorkout(true)

            // The id is read from the captured object after stopping. The period lookup by that id
            // leads to the stored FIT file, and a null id or missing period leaves the result
            // null.
            val stdWorkoutId = stdSessionWorkout?.stdWorkoutId
            val stdPeriodDao =
                if (stdSessionWorkout != null && stdWorkoutId != null) StdPeriodDao.queryWorkout(
                    stdWorkoutId
                ) else null

            if (stdPeriodDao != null) {
                val fitFile = stdPeriodDao.stdFitFile?.file
                if (fitFile != null) {
                    fitFileString = fitFile.name
                }
            }
        } else {
            // On the discard path the announcement precedes stop-and-discard. No file is
            // identified, so the method returns null.
            val stdWorkoutAlerter = StdWorkoutAlerter.opt()
            stdWorkoutAlerter?.announceWorkoutDiscarded()

            StdSessionManager.get().stopWorkoutAndDiscard()
        }

        return fitFileString
    }

    fun pauseRecording() {
        StdSessionManager.get().pauseWorkout()
    }

    fun lapRecording() {
        StdSessionManager.get().lap()
    }

    // State
    val recordingState: Int get() {
        // Returns the session manager's crux workout state code directly, with no mapping.
        return StdSessionManager.get().getCruxWorkoutState()
    }

    fun isWorkoutSessionRecovering(): Boolean {
        // Passes the session manager's recovering flag through unchanged.
        return StdSessionManager.get().isRecovering
    }

    // FIT Files

    fun getFitFile(fitFileId: String): File? {
        // Needs a current cloud id and returns null without one. The search uses that user's
        // workouts from queryUserWorkouts with the last sync time, skips deleted ones, and
        // compares only the FIT file name with fitFileId. The first match wins, so two workouts
        // sharing a file name resolve to the earlier one in query order.
        val currentCloudId = CloudId.getCurrent()
            ?: // Not Logged In
            return null

        val lastSyncTimeMs =
            StdCloudWorkoutSyncManager.get().getLastSyncTimeMs(currentCloudId)
        val workouts = StdPeriodDao.queryUserWorkouts(currentCloudId, lastSyncTimeMs)
        val nonDeletedWorkouts = workouts.filter {
            !it.isDeleted
        }
        val matchingWorkouts = nonDeletedWorkouts.filter {
            it.stdFitFile?.file?.name == fitFileId
        }.toList()

        if (!matchingWorkouts.isEmpty()) {
            return matchingWorkouts[0].stdFitFile?.file
        }

        return null
    }

    // Returns the FIT file contents as a Base64 string
    @Throws(IOException::class)
    fun getFitFileData(fitFileId: String): String? {
        // Performs the same lookup as getFitFile, folded into one filter. The whole file is read
        // into memory and encoded with Base64.DEFAULT, which inserts line breaks into the output.
        // A read failure surfaces as IOException.
        val currentCloudId = CloudId.getCurrent()
            ?: // Not Logged In
            return null

        val lastSyncTimeMs =
            StdCloudWorkoutSyncManager.get().getLastSyncTimeMs(currentCloudId)
        val workouts = StdPeriodDao.queryUserWorkouts(currentCloudId, lastSyncTimeMs)
        val matchingWorkouts = workouts.filter {
            !it.isDeleted && it.stdFitFile?.file?.name == fitFileId
        }

        if (matchingWorkouts.isEmpty()) {
            return null
        }

        val fitFile = matchingWorkouts[0].stdFitFile?.file ?: return null
        return Base64.encodeToString(fitFile.readBytes(), Base64.DEFAULT)
    }

    // Sensor Capabilities and corresponding sensor control

    fun getCapabilitySupported(sensorId: Int, type: Int): Boolean {
        // Maps each capability code to a processor class and reports whether the sensor currently
        // has that processor. An unknown sensor gives false. Codes 5, 17 and 19, and any code
        // outside 0 to 23, log and return false. Example: type 4 is true only when a
        // StdBatteryProcessor is attached.
        val stdSensor = findSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "getCapabilitySupported", "Can't find sensor with id $sensorId")
            return false
        }
        when (type) {
            0 -> return (stdSensor.getProcessor(StdKickrProcessor::class.java)
                    != null)
            1 -> return (stdSensor.getProcessor(StdSpinDownProcessor::class.java)
                    != null)
            2 -> return (stdSensor.getProcessor(StdManualZeroProcessor::class.java)
                    != null)
            3 -> return (stdSensor.getProcessor(StdDeviceInfoProcessor::class.java)
                    != null)
            4 -> return (stdSensor.getProcessor(StdBatteryProcessor::class.java)
                    != null)
            5 -> {
                Log.e(
                    TAG,
                    "getCapabilitySupported",
                    "Capability $type not currently supported with WFWorkoutSessionManager"
                )
                return false
            }
            6 -> return (stdSensor.getProcessor(StdBikeRadarProcessor::class.java)
                    != null)
            7 -> return (stdSensor.getProcessor(StdLevProcessor::class.java)
                    != null)
            8 -> return (stdSensor.getProcessor(StdMoxyProcessor::class.java)
                    != null)
            9 -> return (stdSensor.getProcessor(StdShiftingProcessor::class.java)
                    != null)
            10 -> return (stdSensor.getProcessor(StdTickrxProcessor::class.java)
                    != null)
            11 -> return (stdSensor.getProcessor(StdHeadwindProcessor::class.java)
                    != null)
            // Code 12 also requires the sensor's product type to be the treadmill type, compared
            // by identity, in addition to the processor.
            12 -> return ((stdSensor.productType === ProductType.WAHOO_TREADMILL
                    && stdSensor.getProcessor(StdTreadmillProcessor::class.java) != null))
            13 -> return (stdSensor.getProcessor(StdKickrBikeProcessor::class.java)
                    != null)
            14 -> return (stdSensor.getProcessor(StdPowrlinkProcessor::class.java)
                    != null)
            15 -> return (stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
                    != null)
            16 -> return (stdSensor.getProcessor(StdKickrCfgProcessor::class.java)
                    != null)
            17 -> {
                Log.e(
                    TAG,
                    "getCapabilitySupported",
                    "Capability $type not currently supported with WFWorkoutSessionManager"
                )
                return false
            }
            18 -> return (stdSensor.getProcessor(StdRemoteSensorProcessor::class.java)
                    != null)
            19 -> {
                Log.e(
                    TAG,
                    "getCapabilitySupported",
                    "Capability $type not currently supported with WFWorkoutSessionManager"
                )
                return false
            }
            20 -> return (stdSensor.getProcessor(StdBoltWifiProcessor::class.java)
                    != null)
            21 -> return (stdSensor.getProcessor(StdBikeLightProcessor::class.java)
                    != null)
            22 -> return (stdSensor.getProcessor(StdBoltFileProcessor::class.java)
                    != null)
            23 -> return (stdSensor.getProcessor(StdTickrxActivitiesProcessor::class.java)
                    != null)
            else -> {
                Log.e(
                    TAG,
                    "getCapabilitySupported",
                    "Capability $type not currently supported with WFWorkoutSessionManager"
                )
                return false
            }
        }
    }

    /**
     * Target order: the given id; otherwise the selected profile's preferred trainer-control
     * sensor; otherwise the first paired sensor with an advanced processor. A preferred sensor
     * that lacks the processor leaves processor null, with no fallback. The tilt is read only when
     * isDeviceAvailable is exactly true; otherwise, or when the tilt is null, 0.0f is returned.
     * Callers therefore cannot tell a real zero from a missing value.
     */
    fun getAdvancedTrainerTargetTilt(sensorId: Int? = null): Float {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrAdvancedProcessor? = null
        val targetTilt: Float
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    val ourTargetTilt = processor.getTargetTilt()
                    targetTilt = ourTargetTilt?.toFloat() ?: 0.0f
                    return targetTilt
                }
            }
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrAdvancedProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    val ourTargetTilt = processor.getTargetTilt()
                    targetTilt = ourTargetTilt?.toFloat() ?: 0.0f
                    return targetTilt
                }
            }
        }

        return 0.0f
    }

    /**
     * Chooses the sensor the same way as getAdvancedTrainerTargetTilt, but runs the availability
     * check and the read once, after both branches. It returns the current tilt as Float, or 0.0f
     * when no processor is found, the device is not available, or the value is null.
     */
    fun getAdvancedTrainerTilt(sensorId: Int? = null): Float {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrAdvancedProcessor? = null
        val trainerTilt: Float
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrAdvancedProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }
        }

        /**
         * The processor may have been found while its device is not available; the tilt is
         * only read when the device is available.
         */
        val isDeviceAvailable = processor != null && (processor.isDeviceAvailable == true)
        // The !! below relies on the short-circuit in isDeviceAvailable, which can only be true
        // when processor is non-null.
        if (isDeviceAvailable) {
            val ourTilt = processor!!.getTilt()
            trainerTilt = ourTilt?.toFloat() ?: 0.0f
            return trainerTilt
        }

        return 0.0f
    }

    /**
     * Chooses the sensor like the other tilt getters. The result is true only when a processor is
     * found and its isDeviceAvailable is exactly true; both null and false give false.
     */
    fun getAdvancedTrainerTiltAvailable(sensorId: Int? = null): Boolean {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrAdvancedProcessor? = null
        val tiltAvailable: Boolean
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrAdvancedProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }
        }

        /**
         * Tilt is available when the processor exists and its device is available
         */
        val isAdvancessTrainer =
            processor != null && (processor.isDeviceAvailable == true)
        if (isAdvancessTrainer) {
            val isTiltAvailable = processor!!.isDeviceAvailable
            tiltAvailable = isTiltAvailable ?: false
            return tiltAvailable
        }

        return false
    }

    /**
     * Uses the same sensor choice and availability gate as getAdvancedTrainerTargetTilt and
     * returns getTiltLimitMaximum as Float, or 0.0f. A missing limit and a limit of 0 look the
     * same to callers.
     */
    fun getAdvancedTrainerTiltLimitMaximum(sensorId: Int? = null): Float {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrAdvancedProcessor? = null
        val trainerTiltLimitMax: Float
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    val ourTargetTiltLimitMaximum = processor.getTiltLimitMaximum()
                    trainerTiltLimitMax = ourTargetTiltLimitMaximum?.toFloat() ?: 0.0f
                    return trainerTiltLimitMax
                }
            }
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrAdvancedProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    val ourTargetTiltLimitMaximum = processor.getTiltLimitMaximum()
                    trainerTiltLimitMax = ourTargetTiltLimitMaximum?.toFloat() ?: 0.0f
                    return trainerTiltLimitMax
                }
            }
        }

        return 0.0f
    }

    /**
     * Mirrors getAdvancedTrainerTiltLimitMaximum, reading getTiltLimitMinimum with the same 0.0f
     * fallback for every missing piece.
     */
    fun getAdvancedTrainerTiltLimitMinimum(sensorId: Int? = null): Float {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrAdvancedProcessor? = null
        val trainerTiltLimitMin: Float
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    val ourTargetTiltLimitMinimum = processor.getTiltLimitMinimum()
                    trainerTiltLimitMin = ourTargetTiltLimitMinimum?.toFloat() ?: 0.0f
                    return trainerTiltLimitMin
                }
            }
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrAdvancedProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    val ourTargetTiltLimitMinimum = processor.getTiltLimitMinimum()
                    trainerTiltLimitMin = ourTargetTiltLimitMinimum?.toFloat() ?: 0.0f
                    return trainerTiltLimitMin
                }
            }
        }

        return 0.0f
    }

    fun getAdvancedTrainerTiltMode(sensorId: Int? = null): Int {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrAdvancedProcessor? = null
        // The result is the integer code of the tilt mode. A null mode, a missing processor and an
        // unavailable device all map to TiltMode.UNKNOWN's code, so callers only receive codes of
        // KickrAdvanced.TiltMode.
        val trainerTiltMode: KickrAdvanced.TiltMode?
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    trainerTiltMode = processor.getTiltMode() ?: KickrAdvanced.TiltMode.UNKNOWN
                    return trainerTiltMode.getCode()
                }
            }
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrAdvancedProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
            }

            if (processor != null) {
                val deviceAvailable = processor.isDeviceAvailable
                if (deviceAvailable == true) {
                    trainerTiltMode = processor.getTiltMode() ?: KickrAdvanced.TiltMode.UNKNOWN
                    return trainerTiltMode.getCode()
                }
            }
        }

        return KickrAdvanced.TiltMode.UNKNOWN.getCode()
    }

    /**
     * Only the given sensor is consulted. An unknown sensor or missing processor gives false.
     */
    fun getSpindownInProgress(sensorId: Int): Boolean {
        val sensorManager = StdSensorManager.get()
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val processor =
                sensor.getProcessor(StdSpinDownProcessor::class.java)
            if (processor != null) {
                return processor.isSpindownInProgress
            }
        }

        return false
    }

    /**
     * Converts the target speed to metres per second as Float. Returns 0.0f when the sensor,
     * processor or speed is missing.
     */
    fun getSpindownTargetSpeed(sensorId: Int): Float {
        val sensorManager = StdSensorManager.get()
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val processor =
                sensor.getProcessor(StdSpinDownProcessor::class.java)
            if (processor != null) {
                val targetSpeed = processor.getTargetSpeed()
                return targetSpeed?.asMps()?.toFloat()
                    ?: 0.0f
            }
        }

        return 0.0f
    }

    /**
     * Reads the last stored spindown result. Null means no sensor, no processor, or no result yet,
     * unlike the Float getters above, which fall back to 0.0f.
     */
    fun getSpindownLastResultTime(sensorId: Int): Float? {
        val sensorManager = StdSensorManager.get()
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val processor =
                sensor.getProcessor(StdSpinDownProcessor::class.java)
            if (processor != null) {
                val result = processor.getResult()
                if (result != null) {
                    return result.getResultTime()
                }
            }
        }

        return null
    }

    /**
     * Reads the temperature from the same result object as getSpindownLastResultTime, and is null
     * in the same cases.
     */
    fun getSpindownLastResultTemp(sensorId: Int): Float? {
        val sensorManager = StdSensorManager.get()
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val processor =
                sensor.getProcessor(StdSpinDownProcessor::class.java)
            if (processor != null) {
                val result = processor.getResult()
                if (result != null) {
                    return result.getResultTemp()
                }
            }
        }

        return null
    }

    /**
     * Without an id, the first sensor paired to any profile that has a headwind processor is used.
     * It is found through a StdSensorQuery rather than getPairedSensors, and there is no
     * preferred-sensor step.
     */
    fun getHeadwindMode(sensorId: Int? = null): Int {
        val sensorManager = StdSensorManager.get()
        var processor: StdHeadwindProcessor? = null
        var mode: Int? = null
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor = stdSensor.getProcessor(StdHeadwindProcessor::class.java)
            }
        } else {
            // Sensor Id NOT specified, return first found
            val sensors = StdSensorManager.get().getSensors(StdSensorQuery().isPairedToAny())
            val headwindSensor =
                sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdHeadwindProcessor::class.java) != null }

            if (headwindSensor != null) {
                processor = headwindSensor.getProcessor(StdHeadwindProcessor::class.java)
            }
        }

        if (processor != null) {
            // A null mode from the processor also becomes 1 here, so the later null check only
            // catches a missing processor. Callers cannot tell either case from a real mode 1.
            mode = processor.getMode() ?: 1
        }

        if (mode != null) {
            return mode
        }

        return 1
    }

    /**
     * Chooses the sensor the same way as getHeadwindMode. A missing sensor, processor or speed
     * yields 0.0f; otherwise the processor's Double is narrowed to Float.
     */
    fun getHeadwindSpeedPercent(sensorId: Int? = null): Float {
        val sensorManager = StdSensorManager.get()
        var processor: StdHeadwindProcessor? = null
        var speedPercent: Double? = null
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor = stdSensor.getProcessor(StdHeadwindProcessor::class.java)
            }

            if (processor == null) {
                return 0.0f
            }

            speedPercent = processor.getFanSpeedPercent()
            if (speedPercent == null) {
                return 0.0f
            }
        } else {
            // Sensor Id NOT specified, return first found
            val sensors = StdSensorManager.get().getSensors(StdSensorQuery().isPairedToAny())
            val headwindSensor =
                sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdHeadwindProcessor::class.java) != null }

            if (headwindSensor != null) {
                processor = headwindSensor.getProcessor(StdHeadwindProcessor::class.java)
            }

            if (processor != null) {
                speedPercent = processor.getFanSpeedPercent()
                if (speedPercent == null) {
                    return 0.0f
                }
            } else {
                return 0.0f
            }
        }

        // Every branch that reaches here has set speedPercent to a non-null value, so the smart
        // cast to Double holds.
        return speedPercent.toFloat()
    }

    /**
     * Chooses the sensor like the advanced-trainer getters, but looks for StdKickrCfgProcessor.
     * sensorId has no default, so callers must pass null explicitly to get the preferred-or-first
     * fallback.
     */
    fun getKickrConfigErgModePowerSmoothing(sensorId: Int?): Int {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrCfgProcessor? = null
        var ergModePowerSmoothing: Int = 0

        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrCfgProcessor::class.java)
            }

            if (processor != null) {
                // The feature status Int is returned as the processor gives it. Without a
                // processor, the initial 0 remains.
                ergModePowerSmoothing = processor.getKickrFeatureStatus(
                    KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING
                    )
            }
        } else {
            // Sensor Id NOT specified, use the preferred trainer or the first one found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrCfgProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrCfgProcessor::class.java)
                }
            } else {
                processor = trainerControllingSensor.getProcessor(StdKickrCfgProcessor::class.java)
            }

            if (processor != null) {
                ergModePowerSmoothing = processor.getKickrFeatureStatus(
                    KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING
                    )
            }
        }

        return ergModePowerSmoothing
    }

    fun getTrainerMode(): Int {
        // Asks StdKickrManager for its overall mode; no sensor is chosen here.
        return StdKickrManager.get().getMode()
    }

    /**
     * Uses the same sensor choice with StdKickrProcessor. The result is true only when a processor
     * exists and reports setting 2 as supported.
     */
    fun getTrainerResistanceModeSupported(sensorId: Int? = null): Boolean {
        var resistanceModeSupported = false
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrProcessor? = null
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrProcessor::class.java)
            }
            resistanceModeSupported = processor != null && processor.isSettingSupported(
                2
            )
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrProcessor::class.java)
            }
            resistanceModeSupported = processor != null && processor.isSettingSupported(
                2
            )
        }

        return resistanceModeSupported
    }

    fun isTrainerUnderControl(sensorId: Int? = null): Boolean {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrProcessor? = null
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrProcessor::class.java)
            }

            // With an explicit id there is no fallback, and an unknown sensor gives false.
            return (processor != null && processor.isTrainerUnderControl())
        } else {
            // Sensor Id NOT specified, return first found
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            // With no preferred sensor, the first paired sensor holding a StdKickrProcessor
            // decides the answer.
            if (trainerControllingSensor == null) {
                // There is no trainer controlling sensor, find first sensor that has a trainer
                val sensors = getPairedSensors()
                val firstSensorWithTrainer =
                    sensors.firstOrNull { stdSensor -> stdSensor.getProcessor(StdKickrProcessor::class.java) != null }
                if (firstSensorWithTrainer != null) {
                    processor =
                        firstSensorWithTrainer.getProcessor(StdKickrProcessor::class.java)
                }
            } else {
                processor =
                    trainerControllingSensor.getProcessor(StdKickrProcessor::class.java)
            }

            return (processor != null && processor.isTrainerUnderControl())
        }
    }

    fun controlTrainerErgMode(targetWattage: Float) {
        // The wattage is truncated to Int, so 199.9 becomes 199. Like the other mode setters
        // below, this goes through StdKickrManager and names no sensor.
        StdKickrManager.get().setErgMode(targetWattage.toInt())
    }

    fun controlTrainerSimMode(
        windSpeed: Float,
        grade: Float,
        weightKg: Float,
        coeffRollRes: Float,
        coeffWindRes: Float
    ) {
        // The arguments are reordered for setSimMode: rolling and wind coefficients first, then
        // grade, wind speed and weight. Keep this mapping in step if either signature changes.
        StdKickrManager.get().setSimMode(coeffRollRes, coeffWindRes, grade, windSpeed, weightKg);
    }

    fun controlTrainerLevelMode(level: Int) {
        // The level is passed to setStandardMode unchanged, with no range check here.
        StdKickrManager.get().setStandardMode(level)
    }

    fun controlTrainerPassiveMode() {
        // The string passed identifies this manager as the caller of setPassiveMode.
        StdKickrManager.get().setPassiveMode("WFWorkoutSessionManager")
    }

    fun controlTrainerResistanceMode(percent: Int) {
        // The percent is passed through without a range check.
        StdKickrManager.get().setResistanceMode(percent)
    }

    /**
     * Unlike the getters, the no-id case does not stop at the first match. When there is no
     * preferred sensor, the tilt goes to every paired sensor holding an advanced processor. A
     * preferred sensor without that processor receives nothing, and no broadcast happens. The
     * Float is widened to Double before sending.
     */
    fun controlAdvancedTrainerTargetTilt(targetTilt: Float, sensorId: Int? = null) {
        val sensorManager = StdSensorManager.get()
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                val processor = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
                processor?.setTargetTilt(targetTilt.toDouble())
            }
        } else {
            // Sensor Id NOT specified, use the preferred trainer
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor != null) {
                // There is a trainer controlling sensor, control the advanced trainer
                val processor =
                    trainerControllingSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
                processor?.setTargetTilt(targetTilt.toDouble())
            } else {
                // There is no trainer controlling sensor, send to all sensors
                Log.w("controlAdvancedTrainerTargetTilt", "no preferred trainer, sending to all")

                // Paired sensors without an advanced processor are skipped by the safe call.
                val sensors = getPairedSensors()
                for (stdSensor in sensors) {
                    // send to all advanced sensors found
                    val processor = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)
                    processor?.setTargetTilt(targetTilt.toDouble())
                }
            }
        }
    }

    /**
     * Resolves sensors like controlAdvancedTrainerTargetTilt, but enables or disables the ERG
     * power-smoothing feature through StdKickrCfgProcessor. When there is no preferred sensor,
     * every paired sensor with that processor is changed.
     */
    fun controlKickrConfigErgModePowerSmoothing(enabled: Boolean, sensorId: Int? = null) {
        val sensorManager = StdSensorManager.get()
        var processor: StdKickrCfgProcessor? = null

        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            if (stdSensor != null) {
                processor =
                    stdSensor.getProcessor(StdKickrCfgProcessor::class.java)
            }
            processor?.setKickrFeatureEnabled(
                KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING, enabled
            )
        } else {
            // Sensor Id NOT specified, use the preferred trainer
            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null,
                    StdCfgProfile.getSelectedProfileId(null)
                )
            )
            if (trainerControllingSensor != null) {
                // There is a trainer controlling sensor, control the trainer
                val processor = trainerControllingSensor.getProcessor(StdKickrCfgProcessor::class.java)
                processor?.setKickrFeatureEnabled(
                    KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING, enabled
                )
            } else {
                // There is no trainer controlling sensor, send to all sensors
                Log.w("controlKickrConfigErgModePowerSmoothing", "no preferred trainer, sending to all")

                val sensors = getPairedSensors()
                for (stdSensor in sensors) {
                    // send to all advanced sensors found
                    val processor = stdSensor.getProcessor(StdKickrCfgProcessor::class.java)
                    processor?.setKickrFeatureEnabled(
                        KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING, enabled
                        )
                }
            }
        }
    }

    /**
     * Returns whatever startSpinDown reports. The result is also false when the sensor or
     * processor is missing.
     */
    fun controlSpindownStartSpindown(sensorId: Int): Boolean {
        val sensorManager = StdSensorManager.get()
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
            if (processor != null) {
                val startInProgress = processor.startSpinDown()
                return startInProgress
            }
        }

        return false
    }

    /**
     * Aborts only while a spindown is in progress, then returns true. Otherwise nothing is sent
     * and false is returned. The !! is covered by the null check folded into spindownInProgress.
     */
    fun controlSpindownAbortSpindown(sensorId: Int): Boolean {
        val sensorManager = StdSensorManager.get()
        val sensor = sensorManager.getSensor(sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
            val spindownInProgress = processor != null && processor.isSpindownInProgress()
            if (spindownInProgress) {
                processor!!.abortSpindown()
                return true
            }
        }

        return false
    }

    /**
     * Without an id, the command goes to every paired sensor whose product type is the headwind
     * type; any of those without a headwind processor is skipped. There is no preferred-sensor
     * step, and the mode is passed unchanged.
     */
    fun controlHeadwindMode(mode: Int, sensorId: Int? = null) {
        val sensorManager = StdSensorManager.get()
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            val processor = stdSensor?.getProcessor(StdHeadwindProcessor::class.java)
            processor?.sendSetMode(mode)
        } else {
            // Sensor Id NOT specified, send to all paired headwind sensors
            val sensors = sensorManager.getSensors(
                StdSensorQuery().isPairedToAny().allow(ProductType.WAHOO_HEADWIND)
            )
            for (stdSensor in sensors) {
                val processor = stdSensor.getProcessor(StdHeadwindProcessor::class.java)
                processor?.sendSetMode(mode)
            }
        }
    }

    /**
     * Targets sensors the same way as controlHeadwindMode. The percent is widened to Double and
     * sent without a range check.
     */
    fun controlHeadwindSpeedPercent(
        speedPercent: Float,
        sensorId: Int? = null
    ) {
        val sensorManager = StdSensorManager.get()
        if (sensorId != null) {
            // Sensor Id is specified
            val stdSensor = sensorManager.getSensor(sensorId)
            val processor = stdSensor?.getProcessor(StdHeadwindProcessor::class.java)
            processor?.sendSetFanSpeedPercent(speedPercent.toDouble())
        } else {
            // Sensor Id NOT specified, send to all paired headwind sensors
            val sensors = sensorManager.getSensors(
                StdSensorQuery().isPairedToAny().allow(ProductType.WAHOO_HEADWIND)
            )
            for (stdSensor in sensors) {
                val processor = stdSensor.getProcessor(StdHeadwindProcessor::class.java)
                processor?.sendSetFanSpeedPercent(speedPercent.toDouble())
            }
        }
    }

    // Control types: 0 = speed, 1 = tilt percent, 2 = coarse lateral tilt, 3 = terrain mode, 4 = pace unit
    private fun sendTreadmillCommand(controlType: Int, value: Float, sensor: StdSensor) {
        // Applies one control to a single sensor; a missing processor only logs. Unknown control
        // types match no branch and do nothing. Terrain mode is truncated to Int. For the pace
        // unit, exactly 0f sets non-metric, and any other value, such as 1f or 0.5f, sets metric.
        val processor = sensor.getProcessor(StdTreadmillProcessor::class.java)

        if (processor == null) {
            Log.e(TAG, "controlTreadmill", ">> sendCommand - no StdTreadmillProcessor")
        } else {
            when (controlType) {
                0 -> {
                    processor.speedMps = value
                }
                1 -> {
                    processor.tiltPercent = value
                }
                2 -> {
                    processor.setCoarseLateralTilt(value)
                }
                3 -> {
                    processor.setTerrainMode(value.toInt())
                }
                4 -> {
                    processor.isCurrentPaceUnitMetric = when (value) {
                        0f -> false
                        else -> true
                    }
                }
            }
        }

    }

    /**
     * Sensor order: explicit id, then the preferred trainer-control sensor, then every paired
     * sensor holding a treadmill processor. An unknown explicit id only logs and is not replaced
     * by the fallback.
     */
    fun controlTreadmill(type: Int, value: Float, sensorId: Int? = null) {

        val sensorManager = StdSensorManager.get()
        if (sensorId != null) {

            val stdSensor = sensorManager.getSensor(sensorId)

            if (stdSensor == null) {
                Log.e(TAG, "controlTreadmill - no StdSensor found for $sensorId")
            } else {
                sendTreadmillCommand(type, value, stdSensor)
            }

        } else {
            // Sensor Id NOT specified, use the preferred treadmill

            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null, StdCfgProfile.getSelectedProfileId(null)
                )
            )

            if (trainerControllingSensor != null) {
                sendTreadmillCommand(type, value, trainerControllingSensor)
            } else {
                Log.e(TAG, "controlTreadmill", "no preferred treadmill, sending to all")

                val sensors = getPairedSensors()
                // Only paired sensors with a treadmill processor receive the broadcast, so
                // sendTreadmillCommand's missing-processor log is not hit here.
                val treadmills = sensors.filter { stdSensor ->
                    stdSensor.getProcessor(StdTreadmillProcessor::class.java) != null
                }

                for (treadmill in treadmills) {
                    sendTreadmillCommand(type, value, treadmill)
                }
            }
        }
    }

    /**
     * The caller's queueTimeout arrives here as speedRampTimeMs and is passed on unchanged.
     */
    private fun sendQueueSetTargetSpeedCommand(
        speedMps: Float,
        speedRampTimeMs: Int,
        stdSensor: StdSensor
    ) {
        val processor = stdSensor.getProcessor(StdTreadmillProcessor::class.java)

        if (processor == null) {
            Log.e(TAG, "controlTreadmillQueueSetTargetSpeed", ">> sendCommand - no StdTreadmillProcessor")
        } else {
            processor.queueSetTargetSpeedMps(speedMps, speedRampTimeMs)
        }
    }

    /**
     * Unlike controlTreadmill, there is no broadcast. With no id and no preferred sensor, the
     * command is logged and dropped.
     */
    fun controlTreadmillQueueSetTargetSpeed(
        speed: Float,
        queueTimeout: Int,
        sensorId: Int? = null
    ) {

        val sensorManager = StdSensorManager.get()
        if (sensorId != null) {

            val stdSensor = sensorManager.getSensor(sensorId)

            if (stdSensor == null) {
                Log.e(TAG, "controlTreadmill - no StdSensor found for $sensorId")
            } else {
                sendQueueSetTargetSpeedCommand(speed, queueTimeout, stdSensor)
            }

        } else {
            // Sensor Id NOT specified, use the preferred treadmill

            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null, StdCfgProfile.getSelectedProfileId(null)
                )
            )

            if (trainerControllingSensor != null) {
                sendQueueSetTargetSpeedCommand(speed, queueTimeout, trainerControllingSensor)
            } else {
                Log.e(TAG, "controlTreadmill", "no preferred treadmill, ignoring")
            }
        }
    }

    private fun sendQueueExecuteTargetSpeedCommand(stdSensor: StdSensor) {
        val processor = stdSensor.getProcessor(StdTreadmillProcessor::class.java)

        if (processor == null) {
            Log.e(TAG, "controlTreadmillQueueExecuteTargetSpeed", ">> sendCommand - no StdTreadmillProcessor")
        } else {
            processor.queueExecuteTargetSpeed()
        }
    }

    /**
     * Targets the sensor exactly as controlTreadmillQueueSetTargetSpeed does. With no id, both
     * calls act on the same preferred sensor, and both drop the command when none is set.
     */
    fun controlTreadmillQueueExecuteTargetSpeed(
        sensorId: Int? = null
    ) {

        val sensorManager = StdSensorManager.get()
        if (sensorId != null) {

            val stdSensor = sensorManager.getSensor(sensorId)

            if (stdSensor == null) {
                Log.e(TAG, "controlTreadmill - no StdSensor found for $sensorId")
            } else {
                sendQueueExecuteTargetSpeedCommand(stdSensor)
            }

        } else {
            // Sensor Id NOT specified, use the preferred treadmill

            val trainerControllingSensor = sensorManager.getSensor(
                StdCfgProfile.getPreferredSensorIdTrainerControl(
                    null, StdCfgProfile.getSelectedProfileId(null)
                )
            )

            if (trainerControllingSensor != null) {
                sendQueueExecuteTargetSpeedCommand(trainerControllingSensor)
            } else {
                Log.e(TAG, "controlTreadmill", "no preferred treadmill, ignoring")
            }
        }
    }

    /**
     * Returns an empty array when no workout is live, and also when the live workout yields no
     * history for the definition.
     */
    fun getValuesForCurrentWorkout(workoutHistoryDefn: WFWorkoutHistoryDefn): Array<WFWorkoutHistoryValue> {

        val isWorkoutInProgress = StdSessionManager.get().isLive

        if (!isWorkoutInProgress) {
            return arrayOf()
        }

        val stdValueHistoryDefn = workoutHistoryDefn.toStdValueHistoryDefn()

        // The converted definition is added to the live workout's history helper on every call,
        // before its history is read.
        StdSessionManager.get().liveWorkout?.valueHistoryHelper?.addStdValueHistoryDefn(
            stdValueHistoryDefn
        )

        val history = StdSessionManager.get().liveWorkout?.getValueHistory(
            stdValueHistoryDefn
        ) ?: return arrayOf()

        val resHistoryVals = arrayListOf<WFWorkoutHistoryValue>()

        // Missing entries are skipped. Each kept entry becomes active time in seconds plus a
        // value, with a null value stored as 0.0. Example: an entry at 90500 ms with value 212.0
        // becomes (type, 90.5, 212.0).
        for (i in 0 until history.size().toInt()) {
            val historyValue = history.get(i)
            if (historyValue == null) {
                // Skip missing values
            } else {
                val ts = history.getWorkoutActiveTimeMs(i).toFloat() / 1000F
                val wfHistoryValue = WFWorkoutHistoryValue(
                    workoutHistoryDefn.cruxDefnType,
                    ts,
                    historyValue.value ?: 0.0
                )
                resHistoryVals.add(wfHistoryValue)
            }
        }

        // Make sure the values are sorted
        if (resHistoryVals.size > 1) {
            // Sorted by time, so callers always get ascending timestamps whatever the history's
            // index order.
            resHistoryVals.sortBy { it.timeS }
        }
        return resHistoryVals.toTypedArray()
    }

    fun getValue(defnType: Int, includeAdditionalInfo: Boolean = false): WFValue {
        // Resolves the crux definition from the integer type and defers to the CruxDefn overload.
        val cruxDefn = CruxDefnUtils.getCruxDefn(defnType)
        return getValue(cruxDefn, includeAdditionalInfo)
    }

    /**
     * Reads the app-wide value for the definition. With includeAdditionalInfo, front and rear gear
     * index values are formatted through the bike manager's selected profile config, passing true
     * for front and false for rear. Every other case uses fmtValue with the selected profile's
     * formatter.
     */
    fun getValue(cruxDefn: CruxDefn, includeAdditionalInfo: Boolean = false): WFValue {
        val retrievedValue = StdApp.getValue(cruxDefn)

        val finalValue: String =
            if (includeAdditionalInfo && cruxDefn.cruxDataType == CruxDataType.GEAR_INDEX_FRONT) {
                val kb = StdKickrBikeManager.get()
                val cfg = kb.selectedProfileCfg
                StdFormatter.get().formatKickrBikeSelectedGear(
                    cfg,
                    retrievedValue,
                    true
                )
            } else if (includeAdditionalInfo && cruxDefn.cruxDataType == CruxDataType.GEAR_INDEX_REAR) {
                val kb = StdKickrBikeManager.get()
                val cfg = kb.selectedProfileCfg
                StdFormatter.get().formatKickrBikeSelectedGear(
                    cfg,
                    retrievedValue,
                    false
                )
            } else {
                retrievedValue.fmtValue(fmtSession())
            }

        // The unit string and unit code come from the selected profile's workout type, read again
        // here.
        val unitString = getCruxDefnUnitString(cruxDefn)
        val units = getCruxDefnUnits(cruxDefn)
        val value = WFValue(retrievedValue, finalValue, unitString, units)

        return value
    }

    fun getValueForDevice(
        sensorId: Int,
        defnType: Int,
        includeAdditionalInfo: Boolean = false
    ): WFValue? {

        val cruxDefn = CruxDefnUtils.getCruxDefn(defnType)

        return getValueForDevice(sensorId, cruxDefn, includeAdditionalInfo)
    }

    /**
     * Formats like getValue, but reads from one sensor. Returns null when the sensor is unknown or
     * has no value for the definition, instead of formatting an absent value.
     */
    fun getValueForDevice(
        sensorId: Int,
        cruxDefn: CruxDefn,
        includeAdditionalInfo: Boolean = false
    ): WFValue? {

        val sensor = StdSensorManager.get().getSensor(sensorId)

        if (sensor == null) {
            return null
        } else {
            val retrievedValue = sensor.getValue(cruxDefn)

            if (retrievedValue == null) {
                return null
            } else {
                val finalValue: String =
                    if (includeAdditionalInfo && cruxDefn.cruxDataType == CruxDataType.GEAR_INDEX_FRONT) {
                        val kb = StdKickrBikeManager.get()
                        val cfg = kb.selectedProfileCfg
                        StdFormatter.get().formatKickrBikeSelectedGear(
                            cfg,
                            retrievedValue,
                            true
                        )
                    } else if (includeAdditionalInfo && cruxDefn.cruxDataType == CruxDataType.GEAR_INDEX_REAR) {
                        val kb = StdKickrBikeManager.get()
                        val cfg = kb.selectedProfileCfg
                        StdFormatter.get().formatKickrBikeSelectedGear(
                            cfg,
                            retrievedValue,
                            false
                        )
                    } else {
                        retrievedValue.fmtValue(fmtSession())
                    }

                val unitString = getCruxDefnUnitString(cruxDefn)
                val units = getCruxDefnUnits(cruxDefn)
                return WFValue(retrievedValue, finalValue, unitString, units)
            }
        }
    }

    fun getFormattedValue(defnType: Int, value: StdValue?): String? {
        // Resolves the definition from the integer type and defers to the CruxDefn overload.
        val cruxDefn = CruxDefnUtils.getCruxDefn(defnType)
        return getFormattedValue(cruxDefn, value)
    }

    /**
     * Formats with the selected profile's formatter. When the value is null, or fmtValue returns
     * null, the data type is formatted as 0.0 with the [v] template for the selected profile's
     * workout type.
     */
    fun getFormattedValue(cruxDefn: CruxDefn, value: StdValue?): String? {
        val selectedWorkoutProfileWorkoutType =
            StdCfgProfile.getWorkoutType(null, StdCfgProfile.getSelectedProfileId(null))
        var formattedValue = value?.fmtValue(fmtSession())

        if (formattedValue == null) {
            formattedValue = StdFormatter.get().format(
                cruxDefn.cruxDataType, 0.0, "[v]", selectedWorkoutProfileWorkoutType
            )
        }

        return formattedValue
    }

    fun getCruxDefnUnitString(defnType: Int): String {
        val cruxDefn = CruxDefnUtils.getCruxDefn(defnType)
        return getCruxDefnUnitString(cruxDefn)
    }

    /**
     * Builds a formatter for the selected profile's workout type on every call, so a profile
     * change shows up at once. getUnitsStr receives null as its second argument.
     */
    fun getCruxDefnUnitString(cruxDefn: CruxDefn): String {
        val wt = StdCfgProfile.getWorkoutType(null, StdCfgProfile.getSelectedProfileId(null))
        val formatter = StdFormatter.get(wt)
        return formatter.getUnitsStr(cruxDefn, null)
    }

    /**
     * Uses the same workout type both to pick the formatter and as the argument to getUnits.
     */
    fun getCruxDefnUnits(cruxDefn: CruxDefn): Int {
        val wt = StdCfgProfile.getWorkoutType(null, StdCfgProfile.getSelectedProfileId(null))
        val formatter = StdFormatter.get(wt)
        return formatter.getUnits(cruxDefn, wt)
    }


    // Private methods
    private fun findSensor(sensorId: Int): StdSensor? {
        // Plain lookup by id. Several methods call StdSensorManager.getSensor directly, which
        // performs the same lookup.
        return StdSensorManager.get().getSensor(sensorId)
    }

    /**
     * Returns a formatter session for the selected profile's workout type, looked up fresh on each
     * call.
     */
    private fun fmtSession(): StdFormatter.StdFormatterSession {
        val wt = StdCfgProfile.getWorkoutType(null, StdCfgProfile.getSelectedProfileId(null))
        return StdFormatter.get(wt)
    }

    /**
     * Registers or unregisters both route processors together, so their registration states never
     * differ. It is called with true on route selection and false on deselection.
     */
    private fun registerRouteProcessors(register: Boolean) {
        Log.v(TAG, "registerRouteProcessors register=$register")

        val pps = StdPreferredProcessors.get()

        if (register) {
            pps.register(mStdLocationProcessorRoute)
            pps.register(mStdElevationProcessorRoute)
        } else {
            pps.unregister(mStdLocationProcessorRoute)
            pps.unregister(mStdElevationProcessorRoute)
        }
    }

}
