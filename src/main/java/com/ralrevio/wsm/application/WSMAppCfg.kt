package com.ralrevio.wsm.application

import android.app.Application
import com.ralrevio.support.managers.StdActivity
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.stdsensors.StdSensorQuery

/**
 * WSM App configuration
 */
data class WSMAppCfg(
        val applicationName: String = "WSM",
        val appType: Int? = null,
        val mainActivityClass: Class<out StdActivity>,
        val fwuNotificationIcon: Int = 0,
        val isBugSnagEnabled: Boolean = false,
        val isWFTNPEnabled: Boolean = true,
        val isDefaultAutoPauseEnabled: Boolean = true,
        val defaultVirtualSpeed: Int = 1,
        val isCloudUserSyncLocalRemoteCheckEnabled: Boolean = true,
        val isCloudWorkoutProfileSyncEnabled: Boolean = true,
        val sensorManagerPluginDefaultConnectionEnabled: Boolean = true,
        val isSensorElevationFromGpsEnabled: Boolean = false,
        val isWorkoutRecoveryEnabled : Boolean = false,
        val isDefaultMetricUnits : Boolean = true,
        val useCruxFormatter : Boolean = true,
        val discoveryFilter: StdSensorQuery? = null,
        val onRegisterAdditionalManagers: ((Application) -> Array<StdManager>)? = null)
