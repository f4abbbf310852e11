/*
 * Models the data sources a workout profile can pick as a sealed hierarchy, with each source's
 * state published as read-only StateFlows backed by protected mutable flows. A subclass's refresh
 * first runs the base refresh, which checks Wi-Fi capability and then battery state, and then does
 * its own source-specific work on Dispatchers.IO. Results are written back to the flows only after
 * each IO block returns. The source-specific work goes through the top-level check functions: each
 * one seeds mutable Ref boxes with the caller's starting values, runs the matching *Refresh object
 * over them, and hands the final contents back. Icon, icon colour and source name are computed on
 * each read from the current sensor state.
 */
package com.ralrevio.fitness.manager

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.connector.capabilities.Battery
import com.ralrevio.connector.capabilities.KickrAdvanced
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.crux.track.CruxUnitsUtils
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.fitness.R
import com.ralrevio.support.app.PermissionHelper
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.jvm.internal.Ref

/**
 * Root of the source hierarchy; the subclasses fix supportsPrefer as true for CDT, Trainer and
 * BikeLight and false for Headwind and Tilt, and defaultUnits only seeds the units flow until a
 * refresh overwrites it.
 */
sealed class WFWorkoutProfileDataSource(
    val sensor: StdSensor? = null,
    val isInPlayr: Boolean,
    val supportsPrefer: Boolean,
    defaultUnits: String = ""
) {
    /**
     * Each flow keeps the last refreshed value; before any refresh they read false, "--", the
     * default units, null battery fields and an UNKNOWN tilt mode.
     */
    protected val _hasSourcedInstantData = MutableStateFlow(false)
    val hasSourcedInstantData = _hasSourcedInstantData.asStateFlow()

    /**
     * The "--" placeholder lasts only until a subclass refresh writes instantValue; BikeLight's
     * refresh never writes it, so that source keeps "--".
     */
    protected val _instantValue = MutableStateFlow("--")
    val instantValue = _instantValue.asStateFlow()

    protected val _hasSupportedSensors = MutableStateFlow(false)
    val hasSupportedSensors = _hasSupportedSensors.asStateFlow()

    protected val _units = MutableStateFlow(defaultUnits)
    val units = _units.asStateFlow()

    protected val _isWifiCapable = MutableStateFlow(false)
    val isWifiCapable = _isWifiCapable.asStateFlow()

    /**
     * Null means no reading; checkBatteryStatus rewrites all five battery flows on every refresh,
     * so a sensor that disconnects clears earlier values back to null.
     */
    protected val _batteryPercent = MutableStateFlow<Int?>(null)
    val batteryPercent = _batteryPercent.asStateFlow()

    protected val _batteryLevel = MutableStateFlow<Battery.BatteryLevel?>(null)
    val batteryLevel = _batteryLevel.asStateFlow()

    protected val _isBatteryCharging = MutableStateFlow<Boolean?>(null)
    val isBatteryCharging = _isBatteryCharging.asStateFlow()

    protected val _remoteSensorBatteryPercent = MutableStateFlow<Int?>(null)
    val remoteSensorBatteryPercent = _remoteSensorBatteryPercent.asStateFlow()

    protected val _isRemoteSensorBatteryCharging = MutableStateFlow<Boolean?>(null)
    val isRemoteSensorBatteryCharging = _isRemoteSensorBatteryCharging.asStateFlow()

    protected val _tiltMode = MutableStateFlow<KickrAdvanced.TiltMode>(KickrAdvanced.TiltMode.UNKNOWN)
    val tiltMode = _tiltMode.asStateFlow()

    abstract val title: String

    /**
     * Looked up from the app context on every read; Trainer and Tilt use it as the default instant
     * value when their check leaves nothing else.
     */
    val naInstantValue: String
        get() = StdApp.getContext().getString(R.string.n_a)

    @Composable
    open fun dataSourceIconColor() = WahooTheme.colors.infoMain

    /**
     * With no sensor the getter yields 0. A GPS sensor shows the enabled or disabled GPS icon
     * depending on the fine-location permission. An auto sensor gets the generic icon. Any other
     * sensor gets its product-type icon, with a flag saying whether it has remote-only sensors.
     * The GPS test runs before isAutoSensor, so GPS always wins.
     */
    open val icon: Int
        @DrawableRes
        get() = if (sensor != null) {
            if (sensor.sensorType == HardwareConnectorTypes.SensorType.GPS) {
                if (PermissionHelper.hasAccessFineLocation(StdApp.getContext())) {
                    R.drawable.ic_sensor_gps
                } else {
                    R.drawable.ic_sensor_gps_disabled
                }
            } else if (isAutoSensor) {
                R.drawable.ic_sensor_generic
            } else {
                ProductTypeResources.getIcon(sensor.productType, sensor.getRemoteOnlySensors(true).isNotEmpty())
            }
        } else 0

    /**
     * Base sources show no data-source icon; only CDT maps data types to icons.
     */
    open val dataSourceIcon: Int
        @DrawableRes
        get() = 0

    /**
     * The base class never reports an auto sensor; CDT overrides this with its own rule.
     */
    open val isAutoSensor
        get() = false

    /**
     * Falls back to an empty string when the source has no sensor.
     */
    open fun getSourceName(context: Context) = sensor?.getDisplayName() ?: ""

    /**
     * Reads the selected profile's workout type, maps it to its workout group, and opens a
     * formatter session for that group; CDT.refresh calls this before switching to the IO
     * dispatcher.
     */
    protected fun fmtSession(): StdFormatter.StdFormatterSession {
        return StdFormatter.getSession(
            CruxWorkoutType_.get_group_from_workout(StdCfgProfile.getWorkoutType(null, StdCfgProfile.getSelectedProfileId(null)))
        )
    }

    /**
     * Subclasses call this first, so the Wi-Fi and battery flows are updated before any
     * source-specific flow.
     */
    open suspend fun refresh() {
        checkWifiStatus()
        checkBatteryStatus()
    }

    /**
     * Runs the capability check on the IO dispatcher and publishes the result after switching
     * back; the result stays false unless the check sets it. Tilt overrides this to skip the check
     * in one case.
     */
    protected open suspend fun checkWifiStatus() {
        var isWifiCapable = false
        withContext(Dispatchers.IO) {
            isWifiCapable = checkWifiCapability(from = this@WFWorkoutProfileDataSource, isWifiCapability = isWifiCapable)
        }
        _isWifiCapable.value = isWifiCapable
    }

    /**
     * All five locals start null, so any path that doesn't assign a value publishes null and
     * clears the earlier reading.
     */
    private suspend fun checkBatteryStatus() {
        var batteryPercent: Int? = null
        var isBatteryCharging: Boolean? = null
        var batteryLevel: Battery.BatteryLevel? = null

        var remoteSensorBatteryPercent: Int? = null
        var isRemoteSensorBatteryCharging: Boolean? = null

        withContext(Dispatchers.IO) {
            // An absent or disconnected sensor skips everything below, leaving every battery field
            // null.
            if (sensor != null && sensor.isConnected) {
                when (sensor.productType) {
                    ProductType.WAHOO_POWER_PEDALS_LEFT -> {
                        // Trust the pedals battery percent to be correct
                        batteryPercent = sensor.stdSensorBatteryInfo.batteryPercent
                        isBatteryCharging = sensor.stdSensorBatteryInfo.isBatteryCharging

                        // Right-pedal values are copied only when that remote sensor is paired;
                        // otherwise both remote fields stay null.
                        sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)?.let {
                            if (it.isPaired) {
                                remoteSensorBatteryPercent = it.batteryPercent
                                isRemoteSensorBatteryCharging = it.isBatteryCharging
                            }
                        }
                    }

                    else -> {
                        // Look at the BatteryLevel only if the Battery% is missing.
                        if (sensor.stdSensorBatteryInfo.batteryPercent != -1) {
                            // A batteryPercent of -1 marks a missing percentage; any other value
                            // is published as is, together with the charging flag.
                            batteryPercent = sensor.stdSensorBatteryInfo.batteryPercent
                            isBatteryCharging = sensor.stdSensorBatteryInfo.isBatteryCharging
                        } else {
                            // Estimates a percentage from the coarse level: GOOD becomes 100 and
                            // LOW or CRITICAL becomes 10, both reported as not charging. For
                            // example, CRITICAL yields percent 10, charging false and level
                            // CRITICAL. Any other level leaves all three fields null. batteryLevel
                            // is set only here, so that flow is non-null only when the percentage
                            // was estimated.
                            sensor.stdSensorBatteryInfo.batteryLevel!!.let {
                                when (it) {
                                    Battery.BatteryLevel.GOOD -> {
                                        batteryPercent = 100
                                        isBatteryCharging = false
                                        batteryLevel = it
                                    }

                                    Battery.BatteryLevel.LOW,
                                    Battery.BatteryLevel.CRITICAL -> {
                                        batteryPercent = 10
                                        isBatteryCharging = false
                                        batteryLevel = it
                                    }

                                    else -> Unit
                                }
                            }
                        }
                    }
                }
            }
        }

        // Published after the IO block returns, in the order percent, charging, level, then the
        // remote pair.
        _batteryPercent.value = batteryPercent
        _isBatteryCharging.value = isBatteryCharging
        _batteryLevel.value = batteryLevel

        _remoteSensorBatteryPercent.value = remoteSensorBatteryPercent
        _isRemoteSensorBatteryCharging.value = isRemoteSensorBatteryCharging
    }

    /**
     * A source for one CruxDataType; cruxDefn is built once from that type and is read by
     * isAutoSensor.
     */
    class CDT(
        sensor: StdSensor? = null,
        isInPlayr: Boolean,
        override val title: String,
        val cruxDataType: CruxDataType
    ) : WFWorkoutProfileDataSource(sensor, isInPlayr, true) {
        val cruxDefn = CruxDefn.instant(cruxDataType)

        /**
         * True only when a non-GPS sensor is attached, isInPlayr is set, the sensor is not
         * connected, and the app still has a known value for this data type.
         */
        override val isAutoSensor: Boolean
            get() = sensor != null
                    && sensor.sensorType != HardwareConnectorTypes.SensorType.GPS
                    && isInPlayr
                    && !sensor.isConnected
                    && StdApp.getValue(cruxDefn).isKnown

        @Composable
        override fun dataSourceIconColor(): Color {
            // Only heart rate, speed, cadence and power get their own theme colours; every other
            // type falls back to the base info colour.
            return when (cruxDataType) {
                CruxDataType.HEARTRATE -> WahooTheme.colors.dataHeartRateMain
                CruxDataType.SPEED -> WahooTheme.colors.dataSpeedMain
                CruxDataType.CADENCE -> WahooTheme.colors.dataCadenceMain
                CruxDataType.POWER -> WahooTheme.colors.dataPowerMain
                else -> super.dataSourceIconColor()
            }
        }

        override val dataSourceIcon: Int
            get() = when (cruxDataType) {
                CruxDataType.HEARTRATE -> R.drawable.ic_data_source_heartrate
                CruxDataType.SPEED -> R.drawable.ic_data_source_speed
                CruxDataType.CADENCE -> R.drawable.ic_data_source_cadence
                CruxDataType.POWER -> R.drawable.ic_data_source_power
                else -> 0
            }

        /**
         * Checks run in order GPS, then Auto, then the sensor's display name; the GPS label uses
         * the passed context while the Auto label uses the app context.
         */
        override fun getSourceName(context: Context): String {
            if (sensor != null) {
                if (sensor.sensorType == HardwareConnectorTypes.SensorType.GPS) {
                    return context.getString(R.string.GPS)
                }
                if (isAutoSensor) {
                    return StdApp.getContext().getString(R.string.Auto)
                }
                return sensor.getDisplayName()
            }
            return ""
        }

        override suspend fun refresh() {
            super.refresh()

            // The session is resolved on the calling context and then passed into the IO work.
            val session = fmtSession()

            // These defaults only seed the check; the callback replaces all four before they are
            // published.
            var hasSourcedInstantData = false
            var instantValue = ""
            var units = ""
            var hasSupportedSensors = false

            withContext(Dispatchers.IO) {
                checkCDTStatus(
                    from = this@CDT,
                    hasSourcedInstantData = hasSourcedInstantData,
                    instantValue = instantValue,
                    units = units,
                    hasSupportedSensors = hasSupportedSensors,
                    session = session
                ) { sourced, value, unitsValue, supported ->
                    hasSourcedInstantData = sourced
                    instantValue = value
                    units = unitsValue
                    hasSupportedSensors = supported
                }
            }

            // A connected sensor forces sourced to true whatever the check reported.
            _hasSourcedInstantData.value = if (sensor != null && sensor.isConnected) true else hasSourcedInstantData
            _instantValue.value = instantValue
            _hasSupportedSensors.value = hasSupportedSensors
            _units.value = units
        }
    }

    class Trainer(
        sensor: StdSensor? = null,
        isInPlayr: Boolean,
        override val title: String,
        val displayMode: Boolean = true
    ) : WFWorkoutProfileDataSource(sensor, isInPlayr, true) {
        /**
         * instantValue starts at the N/A string and keeps it unless TrainerRefresh supplies a
         * value.
         */
        override suspend fun refresh() {
            super.refresh()

            var hasSupportedSensors = false
            var instantValue = naInstantValue

            withContext(Dispatchers.IO) {
                checkTrainerStatus(
                    from = this@Trainer,
                    hasSupportedSensors = hasSupportedSensors,
                    instantValue = instantValue
                ) { supported, value ->
                    hasSupportedSensors = supported
                    instantValue = value
                }
            }

            _instantValue.value = instantValue
            // Sourced depends only on whether a sensor is attached, not on the check result.
            _hasSourcedInstantData.value = sensor != null
            _hasSupportedSensors.value= hasSupportedSensors
        }
    }

    /**
     * Headwind takes a non-null sensor and is the only source that requires one.
     */
    class Headwind(
        sensor: StdSensor,
        isInPlayr: Boolean,
        override val title: String
    ) : WFWorkoutProfileDataSource(sensor, isInPlayr, false) {
        override suspend fun refresh() {
            super.refresh()

            // Starts at the OFF string; checkHeadwindStatus returns it unchanged if
            // HeadwindRefresh leaves its box null.
            var instantValue = StdApp.getContext().getString(R.string.OFF)

            withContext(Dispatchers.IO) {
                instantValue = checkHeadwindStatus(
                    from = this@Headwind,
                    instantValue = instantValue
                )
            }

            _instantValue.value = instantValue
            _hasSourcedInstantData.value = sensor != null
            // Headwind always reports no supported sensors, whatever the check finds.
            _hasSupportedSensors.value= false
        }
    }

    class BikeLight(
        sensor: StdSensor? = null,
        isInPlayr: Boolean,
        override val title: String
    ) : WFWorkoutProfileDataSource(
        sensor = sensor,
        isInPlayr = isInPlayr,
        supportsPrefer = true,
        defaultUnits = CruxUnitsUtils.getString(StdApp.getContext(), 10)
    ) {
        /**
         * Updates only the sourced and supported flows; instant value and units keep their earlier
         * values.
         */
        override suspend fun refresh() {
            super.refresh()

            var hasSupportedSensors = false

            withContext(Dispatchers.IO) {
                hasSupportedSensors = checkBikeLightSupport(
                    from = this@BikeLight,
                    hasSupportedSensors = hasSupportedSensors
                )
            }

            _hasSourcedInstantData.value = sensor != null
            _hasSupportedSensors.value= hasSupportedSensors
        }
    }

    class Tilt(
        sensor: StdSensor? = null,
        isInPlayr: Boolean,
        override val title: String
    ) : WFWorkoutProfileDataSource(
        sensor = sensor,
        isInPlayr = isInPlayr,
        supportsPrefer = false,
        defaultUnits = CruxUnitsUtils.getString(StdApp.getContext(), 10)
    ) {
        /**
         * A sensor that passes isKickr(false) and has a WAHOO_KICKR_CLIMB remote sensor shows the
         * climb icon; every other case uses the base icon rules.
         */
        override val icon: Int
            @DrawableRes
            get() = when {
                sensor != null && sensor.productType?.isKickr(false) == true -> {
                    if (sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) != null) {
                        R.drawable.ic_kickr_climb
                    } else {
                        super.icon
                    }
                }
                else -> super.icon
            }

        /**
         * For the same trainer-with-climb case the climb's display name is shown; if no climb is
         * attached, the base name is used.
         */
        override fun getSourceName(context: Context): String {
            val productType = sensor?.productType

            return when {
                sensor != null && productType?.isKickr(false) == true -> {
                    val climb = sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB)
                    climb?.getDisplayName(context) ?: super.getSourceName(context)
                }
                else -> super.getSourceName(context)
            }
        }

        /**
         * With a climb attached the Wi-Fi flag is forced to false and the IO capability check is
         * skipped entirely.
         */
        override suspend fun checkWifiStatus() {
            val productType = sensor?.productType

            when {
                sensor != null && productType?.isKickr(false) == true -> {
                    if (sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) != null) {
                        _isWifiCapable.value = false
                    } else {
                        super.checkWifiStatus()
                    }
                }
                else -> super.checkWifiStatus()
            }
        }

        override suspend fun refresh() {
            super.refresh()

            // The defaults are N/A and UNKNOWN; the callback replaces both, and all four flows are
            // published together after the IO block.
            var instantValue = naInstantValue
            var tiltMode = KickrAdvanced.TiltMode.UNKNOWN

            withContext(Dispatchers.IO) {
                checkTiltStatus(
                    from = this@Tilt,
                    instantValue = instantValue,
                    tiltMode = tiltMode
                ) { value, mode ->
                    instantValue = value
                    tiltMode = mode
                }
            }

            _instantValue.value = instantValue
            _hasSourcedInstantData.value = sensor != null
            _hasSupportedSensors.value= false
            _tiltMode.value = tiltMode
        }
    }
}

// The check functions below run one data source's refresh body (the *Refresh classes) on Ref
// holders that start at the caller's values, then hand the results back.

internal fun checkWifiCapability(from: WFWorkoutProfileDataSource, isWifiCapability: Boolean): Boolean {
    // The box starts at the caller's value, so whatever checkWifiStatusCapability leaves in it is
    // the result, including an untouched false.
    val isWifiCapable = Ref.BooleanRef().apply { element = isWifiCapability }
    checkWifiStatusCapability(from, isWifiCapable)
    return isWifiCapable.element
}

internal fun checkCDTStatus(
    from: WFWorkoutProfileDataSource.CDT,
    hasSourcedInstantData: Boolean,
    instantValue: String,
    units: String,
    hasSupportedSensors: Boolean,
    session: StdFormatter.StdFormatterSession,
    onResult: (sourced: Boolean, value: String, unitsValue: String, supported: Boolean) -> Unit
) {
    // Each box is seeded with the caller's value so the refresh object can read and overwrite it
    // in place.
    val sourced = Ref.BooleanRef().apply { element = hasSourcedInstantData }
    val value = Ref.ObjectRef<String?>().apply { element = instantValue }
    val unitsRef = Ref.ObjectRef<String?>().apply { element = units }
    val supported = Ref.BooleanRef().apply { element = hasSupportedSensors }
    CdtRefresh(from, sourced, value, unitsRef, supported, session).run()
    // A null string left in a box becomes an empty string here, not the caller's default; for
    // example, if CdtRefresh nulls value, instantValue is published as "".
    onResult(sourced.element, value.element ?: "", unitsRef.element ?: "", supported.element)
}

internal fun checkTrainerStatus(
    from: WFWorkoutProfileDataSource.Trainer,
    hasSupportedSensors: Boolean,
    instantValue: String,
    onResult: (supported: Boolean, value: String) -> Unit
) {
    val supported = Ref.BooleanRef().apply { element = hasSupportedSensors }
    val value = Ref.ObjectRef<String?>().apply { element = instantValue }
    TrainerRefresh(from, supported, value).run()
    // Unlike checkCDTStatus, a null value falls back to the caller's instantValue, which for
    // Trainer is the N/A string.
    onResult(supported.element, value.element ?: instantValue)
}

/**
 * Returns the caller's instantValue when HeadwindRefresh leaves the box null.
 */
internal fun checkHeadwindStatus(from: WFWorkoutProfileDataSource.Headwind, instantValue: String): String {
    val value = Ref.ObjectRef<String?>().apply { element = instantValue }
    HeadwindRefresh(from, value).run()
    return value.element ?: instantValue
}

internal fun checkBikeLightSupport(from: WFWorkoutProfileDataSource.BikeLight, hasSupportedSensors: Boolean): Boolean {
    val supported = Ref.BooleanRef().apply { element = hasSupportedSensors }
    // BikeLightRefresh takes the supported box before the source, the reverse of the other refresh
    // constructors.
    BikeLightRefresh(supported, from).run()
    return supported.element
}

internal fun checkTiltStatus(
    from: WFWorkoutProfileDataSource.Tilt,
    instantValue: String,
    tiltMode: KickrAdvanced.TiltMode,
    onResult: (value: String, mode: KickrAdvanced.TiltMode) -> Unit
) {
    val value = Ref.ObjectRef<String?>().apply { element = instantValue }
    val mode = Ref.ObjectRef<KickrAdvanced.TiltMode>().apply { element = tiltMode }
    TiltRefresh(from, value, mode).run()
    // A null value falls back to the caller's default, while the mode box is non-null and is
    // passed back as is.
    onResult(value.element ?: instantValue, mode.element)
}
