/*
 * Exposes a Kickr bike sensor's front and rear gear text, shifter status and two kinds of motor
 * diagnostic data as read-only state flows. Each flow is seeded at construction by the same reader
 * methods that refresh calls later. refresh runs all five readers on the given dispatcher and
 * writes the results to the flows only after every read has finished. The readers draw on the
 * sensor's instant gear values, the shared bike manager's selected profile config and the sensor's
 * Kickr bike processor.
 */
package com.ralrevio.fitness.viewmodel.data.sensor

import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagData
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagDataShift
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.stdprocessors.StdKickrBikeProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdFormatter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFSensorViewModelDataKickrBike(sensor: StdSensor) : WFSensorViewModelData(sensor) {

    /**
     * Holds 0 whenever the sensor has no Kickr bike processor, because readShifterStatus falls
     * back to 0.
     */
    private val _shifterStatus: MutableStateFlow<Int> = MutableStateFlow(readShifterStatus())
    val shifterStatus = _shifterStatus.asStateFlow()

    private val _mduDiagnosticData = MutableStateFlow(getMduDiagData())
    val mduDiagnosticData = _mduDiagnosticData.asStateFlow()

    private val _shiftMduDiagnosticData = MutableStateFlow(getMduDiagDataShift())
    val shiftMduDiagnosticData = _shiftMduDiagnosticData.asStateFlow()

    private val _currentFrontGearInfo: MutableStateFlow<String?> = MutableStateFlow(getFrontGearInfo())
    val currentFrontGearInfo = _currentFrontGearInfo.asStateFlow()

    private val _currentRearGearInfo: MutableStateFlow<String?> = MutableStateFlow(getRearGearInfo())
    val currentRearGearInfo = _currentRearGearInfo.asStateFlow()

    override suspend fun refresh(dispatcher: CoroutineDispatcher) {
        // Sensors that are not Kickr bikes return early, so their flows keep whatever values they
        // were seeded with at construction.
        if (!sensor.productType.isKickrBike) return

        var localFrontGearInfo: String? = null
        var localRearGearInfo: String? = null
        var localShifterStatus: Int = 0
        var localMduDiagData: CruxKickrBikeMduDiagData? = null
        var localMduDiagDataShift: CruxKickrBikeMduDiagDataShift? = null

        // Reads happen on the dispatcher; the flow writes below run back on the caller's context
        // once withContext returns.
        withContext(dispatcher) {
            localFrontGearInfo = getFrontGearInfo()
            localRearGearInfo = getRearGearInfo()
            localShifterStatus = readShifterStatus()
            localMduDiagData = getMduDiagData()
            localMduDiagDataShift = getMduDiagDataShift()
        }

        _currentFrontGearInfo.value = localFrontGearInfo
        _currentRearGearInfo.value = localRearGearInfo
        _shifterStatus.value = localShifterStatus
        _mduDiagnosticData.value = localMduDiagData
        _shiftMduDiagnosticData.value = localMduDiagDataShift
    }

    // Internal

    internal fun getFrontGearInfo(): String? {
        val profileCfg = StdKickrBikeManager.get().selectedProfileCfg
        val value = sensor.getValue(CruxDefn.instant(CruxDataType.GEAR_INDEX_FRONT))
        // The third argument is true here and false in getRearGearInfo; apart from the gear data
        // type, that is the only difference between the two readers.
        val formatted = StdFormatter.get().formatKickrBikeSelectedGear(profileCfg, value, true)
        // An empty formatted string becomes null, so observers see null rather than blank text
        // when there is no gear to show.
        if (formatted.isNotEmpty()) {
            return formatted
        }
        return null
    }

    internal fun getRearGearInfo(): String? {
        val profileCfg = StdKickrBikeManager.get().selectedProfileCfg
        val value = sensor.getValue(CruxDefn.instant(CruxDataType.GEAR_INDEX_REAR))
        val formatted = StdFormatter.get().formatKickrBikeSelectedGear(profileCfg, value, false)
        if (formatted.isNotEmpty()) {
            return formatted
        }
        return null
    }

    internal fun readShifterStatus(): Int {
        // A missing processor and a shifter status of 0 both come out as 0.
        return sensor.getProcessor(StdKickrBikeProcessor::class.java)?.shifterStatus ?: 0
    }

    internal fun getMduDiagData(): CruxKickrBikeMduDiagData? {
        // Returns null when the sensor has no Kickr bike processor, and the same holds for
        // getMduDiagDataShift.
        return sensor.getProcessor(StdKickrBikeProcessor::class.java)?.mduDiagnosticData
    }

    internal fun getMduDiagDataShift(): CruxKickrBikeMduDiagDataShift? {
        return sensor.getProcessor(StdKickrBikeProcessor::class.java)?.mduDiagnosticDataShift
    }
}
