/*
 * Orders sensors by up to three keys in turn: connection state, whether the sensor is paired to
 * the profile selected when the comparator was built, then display name or sensor id. Each later
 * key decides only when the earlier ones tie, and a disabled key is skipped.
 */
package com.ralrevio.fitness.utils

import com.ralrevio.compose.extensions.toCompare
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import java.util.Comparator

/**
 * Comparator for sorting sensors a few way(s).
 *
 * sortByConnectionState: Optionally sort connected sensors first
 * sortByProfile: Optionally sort sensors paired to the current profile first
 * sortByName: sort by name, OR by sensor id
 *
 */
class WFSensorComparator(
    private val sortByConnectionState: Boolean = true,
    private val sortByProfile: Boolean = true,
    private val sortByName: Boolean = false
) : Comparator<StdSensor> {

    /**
     * Read once at construction, so a comparator kept across a profile switch keeps ordering by
     * the old profile.
     */
    private val profileId: Int =
        StdCfgProfile.getSelectedProfileId(null)

    override fun compare(s1: StdSensor?, s2: StdSensor?): Int {
        if (s1 != null && s2 != null) {
            if (sortByConnectionState && s1.connectionState != s2.connectionState) {
                // Sensors in different states are ordered by ascending toCompare() value, before
                // pairing or name is looked at.
                return if (s1.connectionState.toCompare() < s2.connectionState.toCompare()) {
                    -1
                } else {
                    1
                }
            }

            if (sortByProfile) {
                val isPaired1 = StdSensorProfileManager.get().isPaired(s1, profileId)
                val isPaired2 = StdSensorProfileManager.get().isPaired(s2, profileId)

                // Equal pairing falls through to the name or id tie-break; otherwise the paired
                // sensor comes first, e.g. paired s1 against unpaired s2 gives -1.
                if (isPaired1 && isPaired2 || !isPaired1 && !isPaired2) {
                    if (sortByName) {
                        return s1.displayName.compareTo(s2.displayName)
                    } else {
                        return s1.sensorId.compareTo(s2.sensorId)
                    }
                } else {
                    return if (isPaired1) {
                        -1
                    } else {
                        1
                    }
                }
            } else {
                if (sortByName) {
                    return s1.displayName.compareTo(s2.displayName)
                } else {
                    return s1.sensorId.compareTo(s2.sensorId)
                }
            }
        }
        // Reached only when either sensor is null, which then compares as equal to anything.
        return 0
    }
}
