/*
 * Supplies the GPS connection parameters, choosing motion-detector settings by whether the current
 * workout type is run or walk.
 */
package com.ralrevio.fitness.manager

import android.content.Context
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams
import com.ralrevio.connector.conn.devices.internal.GPSMotionDetectorSM
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.stdsensors.StdSensorCfgManager

class WFSensorCfgManager(context: Context) : StdSensorCfgManager(context) {

    override fun getGpsCp(): GPSConnectionParams? {
        // Motion detector thresholds depend on the current workout type
        val cfg: GPSMotionDetectorSM.GPSMotionDetectorCfg =
            if (CruxWorkoutType_.is_run_or_walk(StdCfgProfile.getWorkoutType(null, null)))
                // Run or walk profiles use this set; any other type gets the second, with the
                // first value halved and the other two doubled.
                GPSMotionDetectorSM.GPSMotionDetectorCfg(8.0, 0.28, 1.0)
            else
                GPSMotionDetectorSM.GPSMotionDetectorCfg(4.0, 0.56, 2.0)

        return GPSConnectionParams.create(context, 1_000, 0.0f, 20.0f, 0, cfg)
    }
}
