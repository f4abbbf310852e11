/*
 * Configures and starts the app's shared framework at launch from a WSMAppCfg. init applies
 * settings in a fixed order: log levels, connector features, typefaces, discovery filter,
 * recovery, firmware-update notifications, connection preferences and static config defaults.
 * setupStdApp then builds the full manager list and hands it to StdApp.init, and startStdApp
 * starts the framework. The sensor-manager plugin default is assigned last, after start. All of
 * this state is held in static fields and singletons, so the order of these calls determines what
 * each component sees when it is created or started.
 */
package com.ralrevio.wsm.application

import android.app.Application

object WSMApp {

    /**
     * Default reason for startStdApp; init passes its own reason, so this default is not used on
     * the path shown.
     */
    const val TAG = "WSMApp"

    private val WSM_ANDROID_APP_CENTER_ID_DEBUG = "<APP_CENTER_APP_ID>"
    private val WSM_ANDROID_APP_CENTER_ID_RELEASE = "<APP_CENTER_APP_ID>"

    /**
     * Each step runs in order, so every static default and feature flag is set before setupStdApp
     * constructs the managers.
     */
    fun init(application: Application, appCfg: WSMAppCfg) {
        com.ralrevio.common.log.Log.setLogLevel(2)
        com.ralrevio.crux.utility.CruxLogger.setLogLevel(2)
        // The debug flag comes from the application's own environment, not from appCfg.
        com.ralrevio.common.log.Log.setDebugBuild(com.ralrevio.common.android.AppEnv.isDebug(application))

        // Runs before setupStdApp builds the managers, so the feature set is already in place when
        // they are constructed.
        setupFeatures(appCfg)

        // Each call maps a typeface key to an asset path; the paths must match font files packaged
        // with the app.
        com.ralrevio.support.view.StdTypefaces.register(application, com.ralrevio.support.view.StdTypefaces.StdTypeface.RB21aBold, "fonts/Rene Bieder - RBNo2.1a-Bold.otf")
        com.ralrevio.support.view.StdTypefaces.register(application, com.ralrevio.support.view.StdTypefaces.StdTypeface.RB31Medium, "fonts/Rene Bieder - RBNo3.1-Medium.otf")
        com.ralrevio.support.view.StdTypefaces.register(application, com.ralrevio.support.view.StdTypefaces.StdTypeface.TradeGothicBoldCond, "fonts/TradeGothicLTStd-BdCn20.otf")

        // A null filter in appCfg falls back to defaultDiscoveryFilter; a non-null filter replaces
        // it entirely and is not merged with it.
        com.ralrevio.support.stdsensors.StdDiscoveryManager.setDiscoveryFilter(appCfg.discoveryFilter ?: defaultDiscoveryFilter())
        com.ralrevio.support.stdworkout.StdSessionManager.enableForegroundRecovery(appCfg.isWorkoutRecoveryEnabled)

        // A zero icon resource id leaves firmware-update notifications off; any non-zero id turns
        // them on, using mainActivityClass.
        if (appCfg.fwuNotificationIcon != 0) {
            com.ralrevio.support.stdsensors.StdSensorFwuUserRequest.enableFwuNotif(appCfg.fwuNotificationIcon,
                    appCfg.mainActivityClass)
        }

        // These connection preferences are set unconditionally and are not driven by appCfg.
        com.ralrevio.connector.conn.connections.params.ConnectionParamsSet.setPreferWahooWftnp(true)
        com.ralrevio.connector.conn.connections.params.ConnectionParamsSet.setPreferWahooBtle(true)
        com.ralrevio.connector.conn.devices.btle.BTLEDevice.setAllowKickrBikeStatus(true)

        // These are writes to static defaults; the last two are fixed values that ignore appCfg.
        com.ralrevio.support.database.StdCfgDefaults.DEFAULT_AUTO_PAUSE_ENABLED = appCfg.isDefaultAutoPauseEnabled
        com.ralrevio.support.database.StdCfgDefaults.DEFAULT_FEATURE_ENABLE_VIRTUAL_SPEED = appCfg.defaultVirtualSpeed
        com.ralrevio.support.database.StdCfgDefaults.DEFAULT_METRIC = appCfg.isDefaultMetricUnits
        com.ralrevio.support.database.StdCfgDefaults.DEFAULT_USER_PROFILES_USE_APP_ITEMS = true
        com.ralrevio.support.database.StdCfgDefaults.DEFAULT_SENSOR_WHEEL_CIRC_AUTO_CAL = false

        com.ralrevio.connector.conn.characteristics.crux.CruxAdvancedTrainerHelper.setRequestAutoSpindownResults(true)
        // The sensor manager is created here and passed in, so this exact instance becomes one
        // entry in the manager list.
        setupStdApp(application, appCfg, com.ralrevio.support.stdsensors.StdSensorManager(application))
        // Starts with the reason "WSM" rather than the TAG default.
        startStdApp("WSM")

        // Assigned after start, so anything that reads this field during StdApp.start sees its
        // earlier value.
        com.ralrevio.wsm.capacitor.SensorManagerPlugin.SENSOR_CONNECTION_ALLOWED_DEFAULT = appCfg.sensorManagerPluginDefaultConnectionEnabled
    }

    /**
     * Builds a new query on each call that denies five product types and four sensor types;
     * everything else stays allowed.
     */
    fun defaultDiscoveryFilter(): com.ralrevio.support.stdsensors.StdSensorQuery {
        val query = com.ralrevio.support.stdsensors.StdSensorQuery()
        query.deny(com.ralrevio.connector.conn.connections.params.ProductType.WAHOO_ELEMNT)
        query.deny(com.ralrevio.connector.conn.connections.params.ProductType.WAHOO_ELEMNT_BOLT)
        query.deny(com.ralrevio.connector.conn.connections.params.ProductType.WAHOO_ELEMNT_ROAM)
        query.deny(com.ralrevio.connector.conn.connections.params.ProductType.WAHOO_ELEMNT_ACE)
        query.deny(com.ralrevio.connector.conn.connections.params.ProductType.WAHOO_ELEMNT_MINI)
        query.deny(com.ralrevio.connector.HardwareConnectorTypes.SensorType.BIKE_RADAR)
        query.deny(com.ralrevio.connector.HardwareConnectorTypes.SensorType.LEV)
        query.deny(com.ralrevio.connector.HardwareConnectorTypes.SensorType.GEAR_SELECTION)
        query.deny(com.ralrevio.connector.HardwareConnectorTypes.SensorType.TYRE_PRESSURE)
        return query
    }

    // Connector features are switched on by their id
    private fun setupFeatures(appCfg: WSMAppCfg) {
        // The ids are fixed strings; these nine are always enabled, regardless of appCfg.
        com.ralrevio.connector.util.Features.enable("9b4f060f-442d-46ee-bd07-9be79f095d91")
        com.ralrevio.connector.util.Features.enable("9a9ca343-ba1b-4aa7-a8e2-7033a177553b")
        com.ralrevio.connector.util.Features.enable("3432464c-7949-4ebb-8e58-286af7821659")
        com.ralrevio.connector.util.Features.enable("17278687-ada0-4c29-91fc-a7d996076361")
        com.ralrevio.connector.util.Features.enable("93a5f1b9-203e-42ab-81bd-9ad31a25b451")
        com.ralrevio.connector.util.Features.enable("9844a48a-e5f0-4303-adbf-d1b5ec8996e3")
        com.ralrevio.connector.util.Features.enable("261116d1-2edb-42a4-94aa-dfcf0326bf62")
        com.ralrevio.connector.util.Features.enable("49ca1c12-7cfd-41c6-af6d-09b351218af9")
        com.ralrevio.connector.util.Features.enable("f74d571a-ffee-4830-a53d-e0884536b4ec")
        // The tenth feature is enabled only when isWFTNPEnabled is true.
        if (appCfg.isWFTNPEnabled) {
            com.ralrevio.connector.util.Features.enable("56a52302-a731-4118-a1f5-89c8aaceeea3")
        }
    }

    private fun setupStdApp(application: Application, appCfg: WSMAppCfg, stdSensorManager: com.ralrevio.support.stdsensors.StdSensorManager) {
        // A null callback or a null result yields an empty mutable list. Each element is cast to
        // StdManager, so any other type throws ClassCastException here.
        var appSpecificManagers = appCfg.onRegisterAdditionalManagers?.invoke(application)?.map { it as com.ralrevio.support.managers.StdManager }?.toMutableList() ?: mutableListOf()

        // App type used when none is configured
        val appType = appCfg.appType ?: 18
        // Both flags are static settings applied before the managers are constructed.
        com.ralrevio.support.cloud.StdCloudUserSyncManager.setIsCloudUserLocalRemoteCheckEnabled(appCfg.isCloudUserSyncLocalRemoteCheckEnabled)
        com.ralrevio.support.stdsensors.StdSensor.setElevationFromGpsEnabled(appCfg.isSensorElevationFromGpsEnabled)

        // A config file named cfg_StdFormatterV2 on the SD card forces V2. For example, with
        // useCruxFormatter false but the file present, the condition is true and StdFormatterV2 is
        // used.
        val isSdCardModified = com.ralrevio.support.database.StdFileManager.isSdCfgFileExists("cfg_StdFormatterV2")
        val formatter = if (appCfg.useCruxFormatter || isSdCardModified) {
            com.ralrevio.support.stdworkout.StdFormatterV2(application)
        } else {
            com.ralrevio.support.stdworkout.StdFormatterV1(application)
        }

        // Add StdSensorCfgManager if none otherwise specified
        if (appSpecificManagers.find { it is com.ralrevio.support.stdsensors.StdSensorCfgManager } == null) {
            // The default StdSensorCfgManager is added only when the caller supplied none, so a
            // caller-provided instance takes its place and is never duplicated.
            appSpecificManagers.add(com.ralrevio.support.stdsensors.StdSensorCfgManager(application))
        }

        // When crash reporting is disabled, the STUB reporter is passed instead, so the analytics
        // manager always receives a non-null reporter. The analytics backend is always
        // StdFirebase.
        val bugSnag = if (appCfg.isBugSnagEnabled) com.ralrevio.support.analytics.StdBugSnag() else com.ralrevio.support.analytics.StdCrashReporter.STUB
        val analytics = com.ralrevio.support.analytics.StdFirebase()
        val analyticsManager = com.ralrevio.support.analytics.StdAnalyticsManager(application, bugSnag, analytics)
        // The value provider is passed to StdApp.init as a separate argument, not as part of the
        // manager list.
        val valueProvider = com.ralrevio.support.managers.StdDefnRequestRouter(application)

        // Built-in managers come first, in this fixed order, and app-specific managers are
        // appended after them; the + creates a new list. The formatter and sensor manager are the
        // instances chosen above.
        val managers = mutableListOf<com.ralrevio.support.managers.StdManager>(
                com.ralrevio.support.managers.HardwareConnectorManager(application),
                analyticsManager,
                com.ralrevio.support.managers.StdAppNotifManager(application, appCfg.mainActivityClass),
                com.ralrevio.support.stdworkout.StdAutoLapManager(application),
                com.ralrevio.support.autopause.StdAutoPauseManagerV1(application),
                com.ralrevio.support.database.StdCfgManager(application),
                com.ralrevio.support.cloud.StdCloud247SummaryPuller(application),
                com.ralrevio.support.cloud.StdCloudAppSyncManager(application),
                com.ralrevio.support.cloud.StdCloudBikingProfileSyncManager(application),
                com.ralrevio.support.cloud.StdCloudDevicesSyncManager(application),
                com.ralrevio.support.cloud.StdCloudIdManager(application),
                com.ralrevio.support.cloud.StdCloudLogSyncManagerApp(application),
                com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice(application),
                com.ralrevio.support.cloud.StdCloudPubSubManager(application),
                com.ralrevio.support.cloud.StdCloudSensorDiagnosticsDataSyncManager(application),
                com.ralrevio.support.cloud.StdCloudWorkoutSyncManager(application, false),
                com.ralrevio.support.cloud.StdCloudUserSyncManager(application),
                com.ralrevio.support.database.StdDeviceIdManager(application, appType),
                com.ralrevio.support.stdsensors.StdDiscoveryManager(application),
                com.ralrevio.support.elemnt.StdElemntMediaManager(application),
                com.ralrevio.support.elemnt.StdElemntNotificationManager(application),
                com.ralrevio.support.stdworkout.StdFEStateManager(application),
                com.ralrevio.support.database.StdFileManager(application),
                formatter,
                com.ralrevio.support.managers.StdFwuManager(application),
                com.ralrevio.support.kickr.StdKickrBikeManager(application),
                com.ralrevio.support.kickr.StdKickrManager(application),
                com.ralrevio.support.location.StdLocationManager(application),
                com.ralrevio.support.managers.StdLogcatFileSaverManager(application, appCfg.applicationName),
                com.ralrevio.support.plan.StdPlanManager(application),
                com.ralrevio.support.plan.provider.StdPlanProviderSyncManager(application),
                com.ralrevio.support.stdprocessors.StdPreferredProcessors(application),
                com.ralrevio.support.routes.StdRouteManager(application),
                com.ralrevio.support.stdsensors.StdSensorFinder(application),
                stdSensorManager,
                com.ralrevio.support.stdsensors.StdSensorProfileManager(application),
                com.ralrevio.support.stdworkout.StdSessionManager(application),
                com.ralrevio.support.audio.StdTextToSpeechManager(application),
                com.ralrevio.support.webserver.StdWebServerManager(application, appCfg.applicationName, 8080),
                com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager(application),
                com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager(application),
                com.ralrevio.wsm.manager.WFAuthenticationManager(application),
                com.ralrevio.wsm.manager.WFBCBoltWifiManager(application),
                com.ralrevio.wsm.manager.WFDatabaseManager(application),
                com.ralrevio.wsm.manager.WFMigrationManager(application),
                com.ralrevio.support.stdworkout.StdWorkoutAlerter(application),
                com.ralrevio.wsm.manager.WFWorkoutSessionManager(application),
                com.ralrevio.support.kc.StdKotlinCommonManager(application),
                com.ralrevio.support.livetrack.StdKCloudLiveTrackManager(application),
                com.ralrevio.wsm.manager.WFSensorManagerPluginAdbListener(application)
        ) + appSpecificManagers
        // The list is spread into StdApp.init's vararg parameter, keeping the order shown.
        com.ralrevio.support.managers.StdApp.init(application, valueProvider, *managers.toTypedArray())
    }

    /**
     * Callers that pass no reason get TAG.
     */
    private fun startStdApp(reason: String = TAG) {
        com.ralrevio.support.managers.StdApp.start(reason)
    }
}
