/*
 * Sets up the application process: onCreate configures logging and crash metadata, hands WSMApp a
 * configuration carrying the sensor discovery filter and a manager factory, then starts a
 * foreground/background listener. That listener re-enables sensor connections on return to the
 * foreground and, when no session is live, blocks connections and releases non-ELEMNT paired
 * sensors on going to the background. The companion builds fresh StdSensorQuery objects with
 * standard denials, and the class also supplies CameraX with its configuration.
 */
package com.ralrevio.fitness.application

import android.app.Application
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorTypes
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.compose.manager.WFComposeThemeManager
import com.ralrevio.compose.manager.WFComposeViewModelManager
import com.ralrevio.fitness.R
import com.ralrevio.fitness.manager.WFAppServiceManager
import com.ralrevio.fitness.manager.WFLocalNotificationsManager
import com.ralrevio.fitness.manager.WFPlayrManager
import com.ralrevio.fitness.manager.WFSensorCfgManager
import com.ralrevio.fitness.manager.WFWorkoutProfileDataSourceManager
import com.ralrevio.fitness.manager.healthConnect.WFHealthConnectWorkoutSyncManager
import com.ralrevio.fitness.ui.activity.WFMainActivity
import com.ralrevio.fitness.ui.theme.WFApplicationThemeHolder
import com.ralrevio.support.analytics.StdBugSnag
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdFirebaseManager
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.wsm.application.WSMApp
import com.ralrevio.wsm.application.WSMAppCfg
import com.ralrevio.wsm.manager.WFWorkoutSessionManager

class WFApplication : Application(), CameraXConfig.Provider {

    companion object {
        // A fresh query on every access, so callers may modify it
        private val DEFAULT_SENSOR_QUERY: StdSensorQuery
            get() = StdSensorQuery()
                .onlyPairedToDefaultProfile()
                .deny(ProductType.INTERNAL_GPS)

        /**
         * Builds the discovery filter passed to WSMAppCfg; LEV, gear-selection and tyre-pressure
         * sensors are always denied, and denyElemnt true adds the four ELEMNT product types.
         * onCreate calls it with false, so ELEMNT units remain discoverable there.
         */
        fun defaultSensorDiscoveryFilter(denyElemnt: Boolean): StdSensorQuery {
            val q = StdSensorQuery()
                .deny(HardwareConnectorTypes.SensorType.LEV)
                .deny(HardwareConnectorTypes.SensorType.GEAR_SELECTION)
                .deny(HardwareConnectorTypes.SensorType.TYRE_PRESSURE)

            if (denyElemnt) {
                q.deny(ProductType.WAHOO_ELEMNT)
                q.deny(ProductType.WAHOO_ELEMNT_BOLT)
                q.deny(ProductType.WAHOO_ELEMNT_ROAM)
                q.deny(ProductType.WAHOO_ELEMNT_ACE)
            }
            return q
        }

        /**
         * The ELEMNT denials go onto the query built by this call's getter access, so calls with
         * true and with false do not affect each other.
         */
        fun defaultPairedSensorQuery(denyElemnt: Boolean): StdSensorQuery {
            return DEFAULT_SENSOR_QUERY.apply {
                if (denyElemnt) {
                    deny(ProductType.WAHOO_ELEMNT)
                    deny(ProductType.WAHOO_ELEMNT_BOLT)
                    deny(ProductType.WAHOO_ELEMNT_ROAM)
                    deny(ProductType.WAHOO_ELEMNT_ACE)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        Log.setLogLevel(2)

        StdBugSnag.addMetadata("WSM", "10.13.8")

        // Arguments are passed positionally, so their order must match the WSMAppCfg constructor;
        // the last two are the discovery filter and the manager factory.
        WSMApp.init(
            this,
            WSMAppCfg(
                getString(R.string.app_name),
                31,
                WFMainActivity::class.java,
                R.drawable.ic_launcher_notification,
                true,
                true,
                true,
                0,
                false,
                false,
                true,
                false,
                true,
                false,
                true,
                defaultSensorDiscoveryFilter(false),
                { app: Application -> with(app) {
                    // The factory receives the Application and builds one instance of each manager
                    // with it as context, returned as an array.
                    arrayOf(
                        StdFeatureManager(
                            this,
                            true
                        ),
                        StdFirebaseManager(this),
                        WFComposeThemeManager(this, WFApplicationThemeHolder()),
                        WFComposeViewModelManager(this),
                        WFWorkoutProfileDataSourceManager(this),
                        WFPlayrManager(this),
                        WFAppServiceManager(this),
                        WFSensorCfgManager(this),
                        WFHealthConnectWorkoutSyncManager(this),
                        WFLocalNotificationsManager(this)
                    )
                }
                }
            )
        )

        // Starts delivering foreground and background callbacks to mStdAppListener; onTerminate
        // stops them.
        mStdAppListener.start(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        mStdAppListener.stop()
    }

    /**
     * CameraX calls this provider for its setup: the Camera2 default configuration with CameraX
     * logging limited to errors.
     */
    override fun getCameraXConfig(): CameraXConfig {
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setMinimumLoggingLevel(android.util.Log.ERROR)
            .build()
    }

    /**
     * Initialised during construction, before onCreate runs, so start() above sees a ready object
     * even though the property is declared after it.
     */
    private val mStdAppListener = object : StdApp.Listener() {
        // Undoes the background restrictions: connecting is allowed again, the left-at-home
        // duration is reset and onAllStarted is called.
        override fun onForegrounded(durationBackgroundedSec: Int) {
            StdSensorManager.get().setConnectingAllowed(true)
            StdSensorManager.get().resetLeftAtHomeDuration()
            StdSensorManager.get().onAllStarted()
        }

        override fun onBackgrounded() {
            with(StdSessionManager.get()) {
                // Restrictions apply only without a live session, so going to the background
                // during a live one leaves sensor connections untouched.
                if (!isLive()) {
                    StdSensorManager.get().setConnectingAllowed(false)

                    // Release all paired sensors except ELEMNT computers
                    val sensors = WFWorkoutSessionManager.get().getPairedSensors()
                    for (sensor in sensors) {
                        if (!sensor.productType.isElemnt()) {
                            sensor.releaseAll()
                        }
                    }
                }
            }
        }
    }
}
