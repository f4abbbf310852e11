package com.ralrevio.fitness.manager

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.LogTable
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_.is_bike
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_.is_outdoor
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_.is_run_or_walk
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_.is_swim
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_.is_treadmill
import com.ralrevio.fitness.R
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_AddSensor
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_NumberOfSensorsPaired
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_PreferredSensorChanged
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.utils.WFCruxDataTypeUtils
import com.ralrevio.fitness.utils.WFSensorQueryUtils
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdTreadmillProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manager that handles finding preferred sensors for workout profiles
 *
 * The main responsibly of this [StdManager] is to provide profile & sensor logic in a central spot
 * as well as helper methods to perform common actions. As a class it will keep the preferred sensor
 * information stored in [StdCfgProfile] up to date.
 */
class WFWorkoutProfileDataSourceManager
constructor(context: Context) : StdManager(context) {

    private val TAG: String = "WFWorkoutProfileDataSourceManager"
    private val LOG_ENABLED: Boolean = false

    // =============================================================================================
    // Companion
    // =============================================================================================

    companion object {
        /**
         * Returns the [WFWorkoutProfileDataSourceManager] registered with [StdApp].
         */
        @Synchronized
        fun get(): WFWorkoutProfileDataSourceManager {
            // Returns the instance registered with StdApp. Calls are serialized on the companion
            // object.
            return StdApp.getManager(WFWorkoutProfileDataSourceManager::class.java)
        }
    }

    // =============================================================================================
    // StdManager
    // =============================================================================================

    override fun TAG(): String {
        return TAG
    }

    // The profile manager listener is only active between onStart and onStop. Pair and unpair
    // events outside that window do not update preferences here.
    override fun onStart() {
        mStdSensorProfileManagerListener.start(context)
    }

    override fun onStop() {
        mStdSensorProfileManagerListener.stop()
    }

    override fun onAllStarted() {}

    // =============================================================================================
    // Listeners
    // =============================================================================================

    private val mStdSensorProfileManagerListener = object : StdSensorProfileManager.Listener() {
        override fun onChanged() {}

        override fun onSensorPaired(sensorId: Int, profileId: Int, intentTag: String?) {

            // Only pairings reported with DEFAULT_PROFILE are handled here
            if (profileId != StdSensorProfileManager.DEFAULT_PROFILE) {
                return
            }

            val sensorManager = StdSensorManager.get()

            val sensor = sensorManager.getSensor(sensorId)
            if (sensor != null) {
                StdAnalyticsManager.trackEvent(StdAnalyticsEvent_AddSensor(sensor))
            }

            // The paired count is taken after the new sensor is added, so the event reports the
            // total including it.
            val sensors = sensorManager.getSensors(WFApplication.defaultPairedSensorQuery(true))
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_NumberOfSensorsPaired(sensors.size))

            // Analytics are tracked first. Auto-assignment then continues on an IO coroutine, so
            // preferences may still be unchanged when this returns.
            onNewSensorPaired(sensorId)
        }

        override fun onSensorUnpaired(sensorId: Int, profileId: Int, intentTag: String?) {
            // This runs for every unpair, whatever its profileId, and clears the sensor from every
            // slot of every profile before the paired count is taken.
            checkRemovePreferredSensor(sensorId)

            val sensors = StdSensorManager.get().getSensors(WFApplication.defaultPairedSensorQuery(true))
            StdAnalyticsManager.trackEvent(StdAnalyticsEvent_NumberOfSensorsPaired(sensors.size))
        }
    }

    // =============================================================================================
    // Get
    // =============================================================================================

    /**
     * Returns [CruxDataType] title text for the workout type of the selected profile
     *
     * @param[cruxDataType] [CruxDataType] var to get title for
     *
     * @return [String] value of [CruxDataType]
     */
    fun getTitleForCruxDataType(cruxDataType: CruxDataType): String {
        // The title follows the selected profile's workout type, not the type of any other
        // profile.
        return getTitleForCruxDataType(
            cruxDataType = cruxDataType,
            workoutType = StdCfgProfile.getWorkoutType(null,
                    StdCfgProfile.getSelectedProfileId(null)))
    }

    private fun getTitleForCruxDataType(cruxDataType: CruxDataType,
                                        workoutType: Int): String {
        // Data types not listed below get an empty title.
        return when (cruxDataType) {
            CruxDataType.HEARTRATE -> context.getString(R.string.Heart_rate)
            // The same data type is titled Incline in treadmill workouts and Tilt in all others.
            CruxDataType.TREADMILL_INCLINE_UP_DOWN -> if(is_treadmill(workoutType)) context.getString(R.string.Incline) else context.getString(R.string.Settings_Tilt)
            CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT -> context.getString(R.string.Lateral_tilt)
            CruxDataType.TREADMILL_TERRAIN_MODE_ENABLED -> context.getString(R.string.Terrain_mode)
            CruxDataType.POWER -> context.getString(R.string.Power)
            // In run or walk workouts, cadence is shown as steps and speed as pace.
            CruxDataType.CADENCE -> if (is_run_or_walk(workoutType)) context.getString(R.string.watchface_widget_steps) else context.getString(R.string.Cadence)
            CruxDataType.SPEED -> if (is_run_or_walk(workoutType)) context.getString(R.string.Pace) else context.getString(R.string.Speed)
            else -> ""
        }
    }

    /**
     * Returns [List] of [WFWorkoutProfileDataSource] for each [CruxDataType] required for
     * the profile's workout type. Sensors for the [CruxDataType]s are the preferred sensors
     * of the profile.
     *
     * This method is specific to [CruxDataType]. Returned [WFWorkoutProfileDataSource]s are
     * always [WFWorkoutProfileDataSource.CDT].
     *
     * @param[profileId] integer var used to pull information
     * @param[isInPlayr] Bool var passed on to the data sources
     *
     * @return [List] of [WFWorkoutProfileDataSource]
     */
    fun buildCdtDataSourcesForCurrentWorkoutType(
        profileId: Int = StdCfgProfile.getSelectedProfileId(null),
        isInPlayr: Boolean
    ): List<WFWorkoutProfileDataSource> {
        val workoutType = StdCfgProfile.getWorkoutType(null, profileId)
        val dataSources = ArrayList<WFWorkoutProfileDataSource>()
        val logTable = LogTable("Data Source", "Sensor")

        // Preferred Sensors for Crux Data Fields
        for (cdt in WFCruxDataTypeUtils.getCruxDataTypesForWorkoutType(
                workoutType,
                StdCfgProfile.isGpsEnabled(null, profileId))
        ) {
            val sensor = getPreferredSensorForCruxDataType(cdt, profileId)
            val title = getTitleForCruxDataType(cruxDataType = cdt, workoutType = workoutType)
            val dataSource = WFWorkoutProfileDataSource.CDT(
                sensor = sensor,
                isInPlayr = isInPlayr,
                title = title,
                cruxDataType = cdt)
            dataSources.add(dataSource)
            logTable.addRow(title, sensor?.name)
        }
        return dataSources
    }

    /**
     * Returns [List] of [WFWorkoutProfileDataSource] for the controls available for the
     * profile's workout type: trainer mode, tilt or treadmill incline/terrain, and fan control.
     *
     * @param[profileId] integer var used to pull information
     * @param[isInPlayr] Bool var passed on to the data sources
     *
     * @return [List] of [WFWorkoutProfileDataSource]
     */
    fun buildControlDataSourcesForCurrentWorkoutType(
        profileId: Int = StdCfgProfile.getSelectedProfileId(null),
        isInPlayr: Boolean
    ): List<WFWorkoutProfileDataSource> {
        val logTable = LogTable("Data Source", "Sensor")
        val workoutType = StdCfgProfile.getWorkoutType(null, profileId)
        val dataSources = ArrayList<WFWorkoutProfileDataSource>()

        // Trainer
        if ((is_bike(workoutType) && !is_outdoor(workoutType)) || is_treadmill(workoutType)) {
            val sensor = getPreferredTrainerControlSensor(profileId)
            val title = StdApp.getContext().getString(R.string.Trainer_mode)
            val dataSource = WFWorkoutProfileDataSource.Trainer(
                sensor = getPreferredTrainerControlSensor(profileId),
                isInPlayr = isInPlayr,
                title = title)
            dataSources.add(dataSource)
            logTable.addRow(title, sensor?.name)
        }

        // Tilt
        val sensor = getPreferredTrainerControlSensor(profileId)
        // Tilt entries need a preferred trainer, an indoor bike or treadmill workout, and a
        // product type other than WAHOO_KICKR_BIKE_SHIFT.
        if (sensor != null
                && ((is_bike(workoutType) && !is_outdoor(workoutType)) || is_treadmill(workoutType))
                && getPreferredTrainerControlSensor(profileId) != null
                && sensor.getProductType() != ProductType.WAHOO_KICKR_BIKE_SHIFT) {
            // A sensor counts as tilt capable when its advanced KICKR processor reports the device
            // available, or when it is a WAHOO_TREADMILL that has a treadmill processor.
            val isTiltCapable = (sensor.getProcessor(StdKickrAdvancedProcessor::class.java)?.isDeviceAvailable() == true)
                    || (sensor.getProcessor(StdTreadmillProcessor::class.java) != null && sensor.getProductType() == ProductType.WAHOO_TREADMILL)

            if (isTiltCapable) {
                val trainerSensor = getPreferredTrainerControlSensor(profileId)
                // A treadmill gets three CDT entries (incline up/down, lateral tilt, terrain
                // mode), appended in that order, instead of one Tilt entry.
                if(sensor.getProductType() == ProductType.WAHOO_TREADMILL) {
                    val upDownTitle = getTitleForCruxDataType(CruxDataType.TREADMILL_INCLINE_UP_DOWN, workoutType)
                    val leftRightTitle = getTitleForCruxDataType(CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT, workoutType)
                    val terrainTitle = getTitleForCruxDataType(CruxDataType.TREADMILL_TERRAIN_MODE_ENABLED, workoutType)
                    dataSources.add(WFWorkoutProfileDataSource.CDT(sensor = trainerSensor, isInPlayr = isInPlayr, title = upDownTitle, CruxDataType.TREADMILL_INCLINE_UP_DOWN))
                    logTable.addRow(upDownTitle, trainerSensor?.name)
                    dataSources.add(WFWorkoutProfileDataSource.CDT(sensor = trainerSensor, isInPlayr = isInPlayr, title = leftRightTitle, CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT))
                    logTable.addRow(leftRightTitle, trainerSensor?.name)
                    dataSources.add(WFWorkoutProfileDataSource.CDT(sensor = trainerSensor, isInPlayr = isInPlayr, title = terrainTitle, CruxDataType.TREADMILL_TERRAIN_MODE_ENABLED))
                    logTable.addRow(terrainTitle, trainerSensor?.name)
                } else {
                    val title = StdApp.getContext().getString(R.string.Settings_Tilt)
                    dataSources.add(WFWorkoutProfileDataSource.Tilt(sensor = trainerSensor, isInPlayr = isInPlayr, title = title))
                    logTable.addRow(title, trainerSensor?.name)
                }
            }
        }

        // Headwind
        if (!is_outdoor(workoutType) && !is_swim(workoutType)) {
            val sensorManager = StdSensorManager.get()
            val availableHeadwindSensors = sensorManager.getSensors(WFApplication.defaultPairedSensorQuery(true)
                    .allow(ProductType.WAHOO_HEADWIND).onlyConnected())
            val sensor = availableHeadwindSensors.firstOrNull()
            if (sensor != null) {
                val title = StdApp.getContext().getString(R.string.Fan_control_mode)
                dataSources.add(WFWorkoutProfileDataSource.Headwind(sensor = sensor, isInPlayr = isInPlayr, title = title))
                logTable.addRow(StdApp.getContext().getString(R.string.Fan_control_mode), sensor.name)
            }
        }
        return dataSources
    }

    fun findSupportedSensors(
        profileId: Int = StdCfgProfile.getSelectedProfileId(null),
        cruxDataType: CruxDataType,
        onlyConnected: Boolean
    ): List<StdSensor> {
        // The queries come from the profile's workout type and GPS flag, so the same data type can
        // match different sensors in different profiles.
        val sensorQueries = WFSensorQueryUtils.queriesAllowCruxDataType(
                cruxDataType,
                StdCfgProfile.getWorkoutType(null, profileId),
                onlyConnected,
                StdCfgProfile.isGpsEnabled(null, profileId))
        return StdSensorManager.get().getSensors(sensorQueries)
    }

    fun findSupportedBikeLightSensors(profileId: Int = StdCfgProfile.getSelectedProfileId(null),
                                      onlyConnected: Boolean): List<StdSensor> {
        // Bike light candidates depend on the profile's workout type. There is no data type to
        // filter on.
        return StdSensorManager.get().getSensors(
            WFSensorQueryUtils.queryAllowBikeLight(
                StdCfgProfile.getWorkoutType(
                    null,
                    profileId),
                onlyConnected))
    }
    fun findSupportedTrainerSensors(onlyConnected: Boolean): List<StdSensor> {
        // Trainer candidates always follow the selected profile's workout type. This method takes
        // no profile id.
        return StdSensorManager.get().getSensors(
            WFSensorQueryUtils.queryAllowTrainers(
                StdCfgProfile.getWorkoutType(null, StdCfgProfile.getSelectedProfileId(null)),
                onlyConnected))
    }

    // =============================================================================================
    // Set
    // =============================================================================================

    /**
     * When called removes users selected or defaulted sensor for [CruxDataType]s.
     *
     * This is a public helper that checks the CruxDataType provided and preforms the necessary calls
     * to remove the selected sensorId in [StdCfgProfile]
     *
     * @param[profileId] integer var used to pull information
     * @param[cruxDataType] [CruxDataType] var for lookup
     */
    fun deselectPreferredSensorForCruxDataType(
        profileId: Int = StdCfgProfile.getSelectedProfileId(null),
        cruxDataType: CruxDataType
    ) {
        Log.d(TAG, "deselectPreferredSensorForCruxDataType >>",
                "-- CDT ($cruxDataType)",
                "-- Profile ($profileId)"
        )
        // Data types without a stored slot return before the analytics event, so only the four
        // listed types ever track a deselect.
        when (cruxDataType) {
           CruxDataType.HEARTRATE ->
                StdCfgProfile.setPreferredSensorIdHeartrate(null, profileId, null)
            CruxDataType.SPEED ->
                StdCfgProfile.setPreferredSensorIdSpeed(null, profileId, null)
            CruxDataType.CADENCE ->
                StdCfgProfile.setPreferredSensorIdCadence(null, profileId, null)
                CruxDataType.POWER ->
                StdCfgProfile.setPreferredSensorIdPower(null, profileId, null)
            else -> return
        }
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_PreferredSensorChanged(
                sensor = null, capability = when (cruxDataType) {
                    CruxDataType.HEARTRATE -> "HR"
                    CruxDataType.SPEED -> "Speed"
                    CruxDataType.CADENCE -> "Cadence"
                    CruxDataType.POWER -> "Power"
                    else -> ""
                }))
    }

    /**
     * When called removes users selected or defaulted sensor for bike lights.
     *
     * This is a public helper that removes the selected sensorId in [StdCfgProfile]
     *
     * @param[profileId] integer var used to pull information
     */
    fun deselectPreferredBikeLightSensor(profileId: Int = StdCfgProfile.getSelectedProfileId(null)) {
        Log.d(TAG, "setPreferredBikeLightSensor >>",
                "Profile ($profileId)"
        )
        StdCfgProfile.setPreferredSensorIdBikeLight(null, profileId, null)
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_PreferredSensorChanged(
                sensor = null, capability = "Lights"))
    }

    /**
     * When called removes user's selected or defaulted sensor for trainer.
     *
     * This is a public helper that removes the selected sensorId in [StdCfgProfile]
     *
     * @param[profileId] integer var used to pull information
     */
    fun deselectPreferredTrainerControlSensor(profileId: Int = StdCfgProfile.getSelectedProfileId(null)) {
        Log.d(TAG, "deselectPreferredTrainerControlSensor >>",
                "Profile ($profileId)"
        )
        StdCfgProfile.setPreferredSensorIdTrainerControl(null, profileId, null)
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_PreferredSensorChanged(
                sensor = null, capability = "TrainerControl"))
    }

    /**
     * When called returns user's selected or defaulted sensor for [CruxDataType]s.
     *
     * This is a public helper that checks the CruxDataType provided and preforms the necessary calls
     * to grab the selected sensor object in [StdSensorManager] if it exists
     *
     * @param[cruxDataType] [CruxDataType] var for lookup
     * @param[profileId] integer var used to pull information
     *
     * @return [StdSensor] if exists
     */
    fun getPreferredSensorForCruxDataType(cruxDataType: CruxDataType,
                                          profileId: Int = StdCfgProfile.getSelectedProfileId(null)): StdSensor? {
        // Data types without a slot look up id -1, the same value the auto-assignment treats as an
        // unset slot.
        return StdSensorManager.get().getSensor(
            when (cruxDataType) {
                CruxDataType.HEARTRATE -> StdCfgProfile.getPreferredSensorIdHeartrate(null, profileId)
                CruxDataType.SPEED -> StdCfgProfile.getPreferredSensorIdSpeed(null, profileId)
                CruxDataType.CADENCE -> StdCfgProfile.getPreferredSensorIdCadence(null, profileId)
                CruxDataType.POWER -> StdCfgProfile.getPreferredSensorIdPower(null, profileId)
                else -> -1
            }
        )
    }

    /**
     * When called returns user's selected or defaulted sensor for bike lights.
     *
     * This is a public helper that grabs the selected sensor object in [StdSensorManager] if it exists
     *
     * @param[profileId] integer var used to pull information
     *
     * @return [StdSensor] if exists
     */
    fun getPreferredBikeLightSensor(profileId: Int = StdCfgProfile.getSelectedProfileId(null)): StdSensor? {
        return StdSensorManager.get().getSensor(
            StdCfgProfile.getPreferredSensorIdBikeLight(null,
                profileId))
    }

    /**
     * When called returns user's selected or defaulted sensor for trainer.
     *
     * This is a public helper that grabs the selected sensor object in [StdSensorManager] if it exists
     *
     * @param[profileId] integer var used to pull information
     *
     * @return [StdSensor] if exists
     */
    fun getPreferredTrainerControlSensor(profileId: Int = StdCfgProfile.getSelectedProfileId(null)): StdSensor? {
        return StdSensorManager.get().getSensor(
            StdCfgProfile.getPreferredSensorIdTrainerControl(null,
                profileId))
    }

    /**
     * When called sets provided [StdSensor] for user's workout type.
     *
     * This method is specific to [CruxDataType]. Sensor passed in must differ from sensor attached
     * to profile and have specific [CruxDataType].
     *
     * @param[sensor] [StdSensor] var to assign to profile
     * @param[cruxDataType] [CruxDataType] var for proper type checking
     * @param[profileId] integer var used to pull information
     * @param[allowUnset] Boolean var used to inform method what to do if passed the same sensor
     */
    fun setPreferredSensorForCruxDataType(
        sensor: StdSensor,
        cruxDataType: CruxDataType,
        profileId: Int = StdCfgProfile.getSelectedProfileId(null),
        allowUnset: Boolean = false
    ) {
        Log.d(TAG, "setPreferredSensorForCruxDataType >>",
                sensor.getDisplayName(),
                "-- CDT ($cruxDataType)",
                "-- Profile ($profileId)"
        )
        // Abort immediately if preferred sensor remains unchanged
        val preSensorId = when (cruxDataType) {
                CruxDataType.HEARTRATE -> StdCfgProfile.getPreferredSensorIdHeartrate(null, profileId)
                CruxDataType.SPEED -> StdCfgProfile.getPreferredSensorIdSpeed(null, profileId)
                CruxDataType.CADENCE -> StdCfgProfile.getPreferredSensorIdCadence(null, profileId)
                CruxDataType.POWER -> StdCfgProfile.getPreferredSensorIdPower(null, profileId)
                else -> return
            }
        // Passing the sensor that is already preferred never writes it again. With allowUnset it
        // acts as a toggle and clears the slot, and the deselect call tracks its own event with a
        // null sensor. Without allowUnset nothing is written or tracked.
        if (preSensorId == sensor.getSensorId()) {
            if (allowUnset) {
                deselectPreferredSensorForCruxDataType(profileId = profileId, cruxDataType = cruxDataType)
            }
            return
        }

        when (cruxDataType) {
               CruxDataType.HEARTRATE ->
                   StdCfgProfile.setPreferredSensorIdHeartrate(null, profileId, sensor.getSensorId())
               CruxDataType.SPEED ->
                   StdCfgProfile.setPreferredSensorIdSpeed(null, profileId, sensor.getSensorId())
               CruxDataType.CADENCE ->
                   StdCfgProfile.setPreferredSensorIdCadence(null, profileId, sensor.getSensorId())
               CruxDataType.POWER ->
                   StdCfgProfile.setPreferredSensorIdPower(null, profileId, sensor.getSensorId())
            else -> return
        }
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_PreferredSensorChanged(
                sensor = sensor, capability = when (cruxDataType) {
                    CruxDataType.HEARTRATE -> "HR"
                    CruxDataType.SPEED -> "Speed"
                    CruxDataType.CADENCE -> "Cadence"
                    CruxDataType.POWER -> "Power"
                    else -> ""
                }))
    }

    /**
     * When called sets provided [StdSensor] for user's workout type.
     *
     * This method is specific to bike lights.
     *
     * @param[sensor] [StdSensor] var to assign to profile
     * @param[profileId] integer var used to pull information
     * @param[allowUnset] Boolean var used to inform method what to do if passed the same sensor
     */
    fun setPreferredBikeLightSensor(sensor: StdSensor,
                                    profileId: Int = StdCfgProfile.getSelectedProfileId(null),
                                    allowUnset: Boolean = false) {
        Log.d(TAG, "setPreferredBikeLightSensor >>",
                sensor.getDisplayName(),
                "Profile ($profileId)"
        )
        // Abort immediately if preferred sensor remains unchanged
        if (StdCfgProfile.getPreferredSensorIdBikeLight(null, profileId) == sensor.getSensorId()) {
            if (allowUnset) {
                deselectPreferredBikeLightSensor(profileId = profileId)
            }
            return
        }
        StdCfgProfile.setPreferredSensorIdBikeLight(null, profileId, sensor.getSensorId())
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_PreferredSensorChanged(
                sensor = sensor, capability = "Lights"))
    }

    /**
     * When called sets provided [StdSensor] for user's workout type.
     *
     * This method is specific to trainer control.
     *
     * @param[sensor] [StdSensor] var to assign to profile
     * @param[profileId] integer var used to pull information
     * @param[allowUnset] Boolean var used to inform method what to do if passed the same sensor
     */
    fun setPreferredTrainerControlSensor(sensor: StdSensor,
                                         profileId: Int = StdCfgProfile.getSelectedProfileId(null),
                                         allowUnset: Boolean = false) {
        Log.d(TAG, "setPreferredTrainerControlSensor >>",
                sensor.getDisplayName(),
                "Profile ($profileId)"
        )
        // Abort immediately if preferred sensor remains unchanged
        if (StdCfgProfile.getPreferredSensorIdTrainerControl(null, profileId) == sensor.getSensorId()) {
            if (allowUnset) {
                deselectPreferredTrainerControlSensor(profileId = profileId)
            }
            return
        }
        StdCfgProfile.setPreferredSensorIdTrainerControl(null, profileId, sensor.getSensorId())
        StdAnalyticsManager.trackEvent(
            StdAnalyticsEvent_PreferredSensorChanged(
                sensor = sensor, capability = "TrainerControl"))
    }

    // Helpers

    private fun checkRemovePreferredSensor(sensorId: Int) {
        // Matching slots are set to null directly, without the deselect helpers, so clearing them
        // here tracks no PreferredSensorChanged event.
        val profileIds = StdCfgProfile.getProfileIds(null)

        for (profileId in profileIds) {
            if (sensorId == StdCfgProfile.getPreferredSensorIdHeartrate(null, profileId)) {
                StdCfgProfile.setPreferredSensorIdHeartrate(null, profileId, null)
            }
            if (sensorId == StdCfgProfile.getPreferredSensorIdSpeed(null, profileId)) {
                StdCfgProfile.setPreferredSensorIdSpeed(null, profileId, null)
            }
            if (sensorId == StdCfgProfile.getPreferredSensorIdCadence(null, profileId)) {
                StdCfgProfile.setPreferredSensorIdCadence(null, profileId, null)
            }
            if (sensorId == StdCfgProfile.getPreferredSensorIdPower(null, profileId)) {
                StdCfgProfile.setPreferredSensorIdPower(null, profileId, null)
            }
            if (sensorId == StdCfgProfile.getPreferredSensorIdBikeLight(null, profileId)) {
                StdCfgProfile.setPreferredSensorIdBikeLight(null, profileId, null)
            }
            if (sensorId == StdCfgProfile.getPreferredSensorIdTrainerControl(null, profileId)) {
                StdCfgProfile.setPreferredSensorIdTrainerControl(null, profileId, null)
            }
        }
    }

    /**
     * When called with a known new [StdSensor] will set as preferred sensors for workout
     * profiles. Note: whether or not the sensor can become preferred is subject to certain logic so
     * if sensor cannot meet conditions it will not be preferred.
     *
     * @param sensorId provided sensor
     */
    private fun onNewSensorPaired(sensorId: Int) {
        // The sensor is resolved on the caller's thread before launching; if the manager no longer
        // knows the id, no profile is changed.
        val sensor = StdSensorManager.get().getSensor(sensorId) ?: return

        Log.d(TAG, "onNewSensorPaired >>", sensor.getDisplayName(), "(${sensor.getSensorId()})")
        // Handle connection on IO thread bc of DB call
        CoroutineScope(Dispatchers.IO).launch {
            // For every profile, the sensor becomes preferred wherever no sensor is preferred yet
            val profileIds = StdCfgProfile.getProfileIds(null)
            // Each profile is read from StdCfgProfile on its own, with its own workout type and
            // GPS flag, so one sensor can fill different slots in different profiles.
            for (profileId in profileIds) {

                val workoutType = StdCfgProfile.getWorkoutType(null, profileId)
                val bike = is_bike(workoutType)
                val outdoor = is_outdoor(workoutType)
                val treadmill = is_treadmill(workoutType)
                val swim = is_swim(workoutType)

                val trainerOrFitnessEquip = sensor.getProductType().isTrainer()
                        || sensor.getSensorType() == HardwareConnectorTypes.SensorType.FITNESS_EQUIP
                val bikeLight = sensor.getSensorType() == HardwareConnectorTypes.SensorType.BIKE_LIGHT

                val isGps = StdCfgProfile.isGpsEnabled(null, profileId)

                val logTable = LogTable("Capability", "Owner", "OldOwner")
                // Iterate through CDT required for workout type & assign sensors when applicable
                for (cdt in WFCruxDataTypeUtils.getCruxDataTypesForWorkoutType(workoutType, isGps)) {
                    // Perform check against candidate sensor
                    // Start by creating a query on current CDT and confirm sensor passes
                    val queries = WFSensorQueryUtils.queriesAllowCruxDataType(
                        cdt,
                        workoutType,
                        false,
                        isGps)
                    // Only claim a slot that has no preferred sensor and whose queries the sensor passes
                    when (cdt) {
                        CruxDataType.HEARTRATE -> {
                            val currentSensorId = StdCfgProfile.getPreferredSensorIdHeartrate(null, profileId)
                            // A stored id of -1 is what marks a slot as free here. An existing
                            // preference is never replaced by a new pairing, so the first
                            // qualifying sensor keeps the slot.
                            val hrOwner = if (currentSensorId == -1 && WFSensorQueryUtils.sensorPassesQueries(sensor, queries)) {
                                // Each claim goes through the public setter, so one pairing can
                                // track several PreferredSensorChanged events, one per slot per
                                // profile.
                                setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                sensor.getSensorId()
                            } else { currentSensorId }
                            logTable.addRow("HR", hrOwner, currentSensorId)
                        }
                        CruxDataType.SPEED -> {
                            val currentSensorId = StdCfgProfile.getPreferredSensorIdSpeed(null, profileId)
                            val speedOwner = if (currentSensorId == -1 && WFSensorQueryUtils.sensorPassesQueries(sensor, queries)) {
                                // Trainers and fitness equipment may only take speed, cadence and
                                // power in indoor bike or treadmill profiles. Any other sensor
                                // that passes the queries takes the free slot in any workout type.
                                // Heart rate has no such check.
                                if (!trainerOrFitnessEquip) {
                                    // Not a trainer/equip so can apply whenever workout condition is met
                                    setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                    sensor.getSensorId()
                                } else if((bike || treadmill) && !outdoor && !swim) {
                                    // Sensor is trainer/equip so can only apply with indoor workouts
                                    setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                    sensor.getSensorId()
                                } else { currentSensorId }
                            } else { currentSensorId }
                            logTable.addRow("SPEED", speedOwner, currentSensorId)
                        }
                        CruxDataType.CADENCE -> {
                            val currentSensorId = StdCfgProfile.getPreferredSensorIdCadence(null, profileId)
                            val cadenceOwner =
                                if (currentSensorId == -1 && WFSensorQueryUtils.sensorPassesQueries(sensor, queries)) {
                                    if (!trainerOrFitnessEquip) {
                                        // Not a trainer/equip so can apply whenever workout condition is met
                                        setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                        sensor.getSensorId()
                                    } else if((bike || treadmill) && !outdoor && !swim) {
                                        // Sensor is trainer/equip so can only apply with indoor workouts
                                        setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                        sensor.getSensorId()
                                    } else { currentSensorId }
                                } else { currentSensorId }
                            logTable.addRow("CADENCE", cadenceOwner, currentSensorId)
                        }
                        CruxDataType.POWER -> {
                            val currentSensorId = StdCfgProfile.getPreferredSensorIdPower(null, profileId)
                            val powerOwner = if (currentSensorId == -1 && WFSensorQueryUtils.sensorPassesQueries(sensor, queries)) {
                                if (!trainerOrFitnessEquip) {
                                    // Not a trainer/equip so can apply whenever workout condition is met
                                    setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                    sensor.getSensorId()
                                } else if ((bike || treadmill) && !outdoor && !swim) {
                                    // Sensor is trainer/equip so can only apply with indoor workouts
                                    setPreferredSensorForCruxDataType(sensor = sensor, cruxDataType = cdt, profileId = profileId)
                                    sensor.getSensorId()
                                } else { currentSensorId }
                            } else { currentSensorId }
                            logTable.addRow("POWER", powerOwner, currentSensorId)
                        }
                        else -> {}
                    }
                }

                // Assign bike light if not previously
                val bikeLightOwner = StdCfgProfile.getPreferredSensorIdBikeLight(null, profileId)
                // A bike light is preferred only in outdoor bike profiles and only when the light
                // slot is free. It does not go through the CDT queries.
                val bikeLightSensorId = if(bikeLightOwner == -1 && bikeLight && bike && outdoor && !swim) {
                    setPreferredBikeLightSensor(sensor = sensor, profileId = profileId)
                    sensor.getSensorId()
                } else { bikeLightOwner }
                logTable.addRow("BIKE LIGHT", bikeLightSensorId, bikeLightOwner)

                val trainerLightOwner = StdCfgProfile.getPreferredSensorIdTrainerControl(null, profileId)
                // Trainer control is claimed only by a trainer or fitness equipment sensor, in
                // indoor bike or treadmill profiles, and only when the slot holds -1.
                val trainerSensorId = if (StdCfgProfile.getPreferredSensorIdTrainerControl(null, profileId) == -1 && trainerOrFitnessEquip
                    && (bike || treadmill) && !outdoor && !swim) {
                    setPreferredTrainerControlSensor(sensor = sensor, profileId = profileId)
                    sensor.getSensorId()
                } else { trainerLightOwner}
                logTable.addRow("TRAINER CONTROL", trainerSensorId, trainerLightOwner)
            }
        }
    }
}
