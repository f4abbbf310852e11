/*
 * Resolves one data-type tile's current value and writes the display text, units and
 * sensor-support flag into Ref holders owned by the caller. The value is read first, from StdApp
 * or the profile's sensor, and then formatted by data type. Three treadmill types get custom text
 * and always report no supported sensors. Every other type uses the formatter session and asks the
 * manager for matching sensors.
 */
package com.ralrevio.fitness.manager

import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.fitness.R
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdworkout.StdFormatter
import com.ralrevio.support.stdworkout.StdValue
import kotlin.jvm.internal.Ref

class CdtRefresh(
        private val cdt : WFWorkoutProfileDataSource.CDT,
        private val localHasSourcedInstantData : Ref.BooleanRef,
        private val localInstantValue : Ref.ObjectRef<String?>,
        private val localUnits : Ref.ObjectRef<String?>,
        private val localHasSupportedSensors : Ref.BooleanRef,
        private val fmtSession: StdFormatter.StdFormatterSession) {

    fun run() {
        // In-Playr definitions are read through StdApp. Otherwise the profile's own sensor is
        // asked, and a missing sensor yields a NotSourced value for the same definition.
        val value = if (cdt.isInPlayr) {
            StdApp.getValue(cdt.cruxDefn)
        } else {
            cdt.sensor?.getValue(cdt.cruxDefn) ?: StdValue.NotSourced(cdt.cruxDefn)
        }

        // The flag is only ever raised here, never cleared, so when several calls share one holder
        // it records whether any of them saw sourced data.
        if (value.isSourced) {
            localHasSourcedInstantData.element = true
        }

        when (cdt.cruxDataType) {

            CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT -> {
                val inclineLeftRight = value.value ?: 0.0
                localInstantValue.element = if (value.isSourced) {
                    when {
                        // This is a dead band of ±0.2. For example, 0.1 shows Level, -0.2 shows
                        // Right and 0.2 shows Left. A null reading counts as 0.0 and shows Level.
                        inclineLeftRight < .2 && inclineLeftRight > -.2 -> StdApp.getContext().getString(R.string.Level)
                        inclineLeftRight <= -.2 -> StdApp.getContext().getString(R.string.Right)
                        else -> StdApp.getContext().getString(R.string.Left)
                    }
                } else {
                    cdt.naInstantValue
                }
                // Left/right text carries no units, so units are blanked rather than taken from
                // the formatter.
                localUnits.element = ""
                localHasSupportedSensors.element = false
            }
            CruxDataType.TREADMILL_INCLINE_UP_DOWN -> {
                val inclineUpDown = value.value ?: 0.0
                localInstantValue.element = if (value.isSourced) {
                    // One decimal place, formatted with the default locale, so the decimal
                    // separator can vary by device.
                    String.format("%.1f", inclineUpDown)
                } else {
                    cdt.naInstantValue
                }
                localUnits.element = fmtSession.getUnitsStr(cdt.cruxDefn, null)
                localHasSupportedSensors.element = false
            }
            CruxDataType.TREADMILL_TERRAIN_MODE_ENABLED -> {
                val isEnabled = value.value ?: 0.0
                localInstantValue.element = if (value.isSourced) {
                    // Any positive value counts as enabled. A reading of 0.0, a negative value and
                    // a null value all show Off.
                    if (isEnabled > 0.0) {
                        StdApp.getContext().getString(R.string.On)
                    } else {
                        StdApp.getContext().getString(R.string.Off)
                    }
                } else {
                    cdt.naInstantValue
                }
                localUnits.element = fmtSession.getUnitsStr(cdt.cruxDefn, null)
                localHasSupportedSensors.element = false
            }
            else -> {
                localInstantValue.element = value.fmtValue(fmtSession)
                localUnits.element = fmtSession.getUnitsStr(cdt.cruxDefn, null)
                // Only connected sensors are counted for in-Playr definitions. Any match at all
                // sets the flag.
                localHasSupportedSensors.element =  WFWorkoutProfileDataSourceManager.get().findSupportedSensors(cruxDataType = cdt.cruxDataType, onlyConnected = cdt.isInPlayr).isEmpty().not()
            }
        }
    }
}
