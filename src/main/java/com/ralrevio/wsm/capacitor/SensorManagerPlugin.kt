/*
 * Connects a Capacitor web layer to the native sensor, workout session, cloud-sync and
 * device-configuration managers. Calls from JavaScript arrive as @PluginMethod handlers. Each
 * handler reads its arguments from the PluginCall and then either calls a singleton manager
 * (WFWorkoutSessionManager, StdCfgElemnt, WFBCBoltWifiManager, StdSensorManager) or forwards the
 * call by name through KPluginManager, and it replies with a JSObject. Events travel the other way
 * through listener objects and an event-bus subscriber holder, which turn native callbacks into
 * named notifyListeners events. These listeners are started in handleOnResume and stopped in
 * handleOnDestroy. A flag held in the companion is shared with StdSensorManager and decides
 * whether sensors may stay connected outside device discovery.
 */
package com.ralrevio.wsm.capacitor

import android.content.Context

import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.ralrevio.common.datatypes.TimePeriod
import com.ralrevio.common.datatypes.Weight
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltCfg
import com.ralrevio.connector.capabilities.bolt.BoltWifi
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.crux.track.CruxAvgType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.crux.track.CruxPeriodDefn
import com.ralrevio.crux.track.CruxPeriodType
import com.ralrevio.crux.track.CruxWorkoutState
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState
import com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncStateChangedEvent
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.plugin.KPluginManager
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdCfgElemnt
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.database.StdCfgUtils
import com.ralrevio.support.elemnt.StdElemntNotificationManager
import com.ralrevio.support.elemnt.maps.IStdElemntMapPack
import com.ralrevio.support.elemnt.maps.IStdElemntMapTilePack
import com.ralrevio.support.elemnt.maps.StdElemntMapUtils
import com.ralrevio.support.stdprocessors.StdBoltCfgProcessor
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor
import com.ralrevio.support.stdprocessors.StdHIDProcessor
import com.ralrevio.support.stdprocessors.StdTreadmillProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorElemnt
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdSessionManager
import com.ralrevio.support.stdworkout.StdWorkoutId
import com.ralrevio.wsm.api.model.WFWorkoutHistoryDefn
import com.ralrevio.wsm.api.model.WFWorkoutSessionConfigurationData
import com.ralrevio.wsm.manager.WFAuthenticationManager
import com.ralrevio.wsm.manager.WFBCBoltWifiManager
import com.ralrevio.wsm.manager.WFSensorManagerPluginAdbListener
import com.ralrevio.wsm.manager.WFValue
import com.ralrevio.wsm.manager.WFWorkoutSessionManager

import org.json.JSONArray

/*
 * Capacitor plugin for the sensor manager, workout session and ELEMNT devices
 */
@CapacitorPlugin
class SensorManagerPlugin : Plugin() {
    
    /**
     * Holds state and helpers that exist without a plugin instance.
     * SENSOR_CONNECTION_ALLOWED_DEFAULT is the value that init and stopDeviceDiscovery fall back
     * to.
     */
    companion object {
        /**
         * Log tag shared by the plugin, its listener objects and the subscriber holder.
         */
        private const val TAG = "SensorManagerPlugin"
        
        /**
         * Default for whether StdSensorManager may open connections. Writing it pushes the value
         * to the manager, and writing false also releases every paired sensor. Reading it has no
         * side effect. It starts false, so a fresh plugin forbids connecting until something sets
         * it.
         */
        var SENSOR_CONNECTION_ALLOWED_DEFAULT : Boolean = false
            set(value) {
                // The manager gets the new value before the field changes and before any release
                // step runs.
                StdSensorManager.get().setConnectingAllowed(value)
                // The field must hold the new value before the check below, because
                // checkReleaseAllSensorConnections reads SENSOR_CONNECTION_ALLOWED_DEFAULT.
                // Assigning it afterwards would test the old value.
                field = value
                checkReleaseAllSensorConnections()
            }

        /**
         * Acts only when connecting is disallowed, calling releaseAll on each sensor that
         * getPairedSensors returns. Setting the flag to true does nothing here, so re-enabling
         * does not reconnect anything by itself.
         */
        private fun checkReleaseAllSensorConnections() {
            if (!SENSOR_CONNECTION_ALLOWED_DEFAULT) {
                for (sensor in WFWorkoutSessionManager.get().getPairedSensors()) {
                    sensor.releaseAll()
                }
            }
        }

        /**
         * Asks the default adapter from BluetoothAdapterFactory to enable itself with the given
         * context.
         */
        fun enableBluetoothAdapter(context: Context) {
            BluetoothAdapterFactory.getDefaultAdapter().enable(context)
        }

        /**
         * Builds the list of runtime permissions for the running API level. API 33 and up gets
         * five entries, API 31 and 32 get four, and older levels get only the two location
         * permissions.
         */
        fun getRequiredPermissions() : List<String> {
            val permissions = java.util.ArrayList<String>();

            // TIRAMISU is API 33, the level that introduced NEARBY_WIFI_DEVICES.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                permissions.add(android.Manifest.permission.NEARBY_WIFI_DEVICES)
            }

            // S is API 31, the level that introduced the Bluetooth connect and scan permissions. A
            // device on API 33 or later passes both checks and collects all three of the newer
            // permissions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                permissions.add(android.Manifest.permission.BLUETOOTH_CONNECT)
                permissions.add(android.Manifest.permission.BLUETOOTH_SCAN)
            }

            // Both location permissions are added on every API level, after the version-gated
            // ones.
            permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
            permissions.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)

            return permissions
        }

        /**
         * Adds a nested object with value, formattedValue and formattedUnits under key, but only
         * when the raw value inside the WFValue is non-null. With a null raw value the key is left
         * out of target entirely, so JS sees the metric as absent, not as null.
         */
        private fun putLapValue(
            target: JSObject,
            key: String,
            value: WFValue
        ) {
            value.value.value?.let {
                val valueJSObj = JSObject()
                valueJSObj.put("value", it)
                valueJSObj.put("formattedValue", value.formattedValue)
                valueJSObj.put("formattedUnits", value.formattedUnits)
                target.put(key, valueJSObj)
            }
        }
    }
    
    /**
     * Turns session manager callbacks into the JS events workoutStateChangeEvent and
     * workoutLapEvent. handleOnResume starts it and handleOnDestroy stops it.
     */
    private val mStdSessionManagerListener = object : StdSessionManager.Listener() {
        override fun onWorkoutStateChanged(
            prevState: Int, 
            state: Int, 
            workoutStateEventType: Int
        ) {
            // The state is logged by its CruxWorkoutState name before it is mapped to a plugin
            // code.
            Log.v(TAG, "<< StdSessionManager onWorkoutStateChanged", CruxWorkoutState.toString(state))
            
            val data = JSObject()
            // Map the crux workout state to the plugin's workout state code
            when (state) {
                // The plugin codes are the same ones getWorkoutState returns. For example, a state
                // of 5 maps to 0, as 1 does. A state not listed here leaves data without a state
                // key, and the event is still sent.
                0 ->
                    data.put("state", 4)
                    
                1,
                5 ->
                    data.put("state", 0)
                    
                2 ->
                    data.put("state", 1)
                    
                3,
                4 ->
                    data.put("state", 2)
                    
                6 ->
                    data.put("state", 3)
                    
            }
            // Sent for every callback, whatever state value arrived.
            this@SensorManagerPlugin.notifyListeners("workoutStateChangeEvent", data)
        }
        
        // Only LAP events continue, and any other event returns before the session manager is
        // read. intentTag and stdWorkoutId are not used.
        override fun onSessionEvent(
            stdWorkoutId: StdWorkoutId,
            event: StdSessionManager.Event,
            intentTag: String?
        ) {
            when (event) {
                StdSessionManager.Event.LAP ->
                    Log.v(TAG, "<< StdSessionManager onSessionEvent", event)
                else -> return
            }
            
            // Read the current lap number and the lap metrics by crux defn type
            val sessionManager: WFWorkoutSessionManager = WFWorkoutSessionManager.get()
            
            // The raw value sits at value.value, and toInt drops any fraction, so 3.0 becomes 3. A
            // null lap number ends the callback, so no workoutLapEvent is ever sent without a
            // lapNumber.
            val lapNumber = sessionManager.getValue(CruxDefnType.LAP_NUMBER).value.value?.toInt()
            if (lapNumber == null) {
                Log.v(TAG, "notifyWorkoutLapEvent", "Null lap number")
                return
            }
            
            // All six last-lap metrics are read before the payload is built. Each one then goes
            // through putLapValue, which drops a metric whose raw value is null.
            val duration = sessionManager.getValue(CruxDefnType.DURATION_ACTIVE_LAST)
            val distance = sessionManager.getValue(CruxDefnType.DISTANCE_LAST_LAP)
            val avgHR = sessionManager.getValue(CruxDefnType.HEARTRATE_LAST_LAP_AVG)
            val avgSpeed = sessionManager.getValue(CruxDefnType.SPEED_LAST_LAP_AVG)
            val avgPower = sessionManager.getValue(CruxDefnType.POWER_LAST_LAP_AVG)
            val avgCadence = sessionManager.getValue(CruxDefnType.CADENCE_LAST_LAP_AVG)
            
            val data = JSObject()
            data.put("lapNumber", lapNumber)
            putLapValue(data, "duration", duration)
            putLapValue(data, "distance", distance)
            putLapValue(data, "avgHeartrate", avgHR)
            putLapValue(data, "avgSpeed", avgSpeed)
            putLapValue(data, "avgPower", avgPower)
            putLapValue(data, "avgCadence", avgCadence)
            // Example: lap 2 with no heart-rate data yields lapNumber 2 plus only the metrics that
            // had values, with no avgHeartrate key.
            this@SensorManagerPlugin.notifyListeners("workoutLapEvent", data)
        }
    }
    
    /**
     * Forwards the outcomes of a treadmill speed confirmation as speedConfirmationEvent, with the
     * numeric result 1 for pending, 2 for accepted, 3 for failed and 4 for timeout. onValueChanged
     * is overridden with an empty body, so value changes send nothing to JS.
     */
    private val mStdTreadmillProcessorListener = object : StdTreadmillProcessor.Listener() {
        override fun onUserSpeedConfirmationAccepted(sensorId: Int) {
            Log.v(TAG, "<< StdTreadmillProcessor onUserSpeedConfirmationAccepted sensorId=$sensorId")
            notifyUserSpeedConfirmationEvent(sensorId, 2)
        }
        
        override fun onUserSpeedConfirmationFailed(sensorId: Int) {
            Log.v(TAG, "<< StdTreadmillProcessor onUserSpeedConfirmationFailed sensorId=$sensorId")
            notifyUserSpeedConfirmationEvent(sensorId, 3)
        }
        
        override fun onUserSpeedConfirmationPending(sensorId: Int) {
            Log.v(TAG, "<< StdTreadmillProcessor onUserSpeedConfirmationPending sensorId=$sensorId")
            notifyUserSpeedConfirmationEvent(sensorId, 1)
        }
        
        override fun onUserSpeedConfirmationTimeout(sensorId: Int) {
            Log.v(TAG, "<< StdTreadmillProcessor onUserSpeedConfirmationTimeout sensorId=$sensorId")
            notifyUserSpeedConfirmationEvent(sensorId, 4)
        }
        
        override fun onValueChanged(sensorId: Int) {}
        
        // Shared builder for the four outcomes. JS receives the sensorId and the numeric
        // speedConfirmationResult.
        private fun notifyUserSpeedConfirmationEvent(
            sensorId: Int,
            value: Int
        ) {
            val data = JSObject()
            data.put("sensorId", sensorId)
            data.put("speedConfirmationResult", value)
            this@SensorManagerPlugin.notifyListeners("speedConfirmationEvent", data)
        }
    }
    
    /**
     * Relays each HID key event as hidEvent. The product type, key code and key state are nested
     * under info, with sensorId beside it, e.g. {info: {event, id, state}, sensorId}.
     */
    private val mStdHIDProcessorListener = object : StdHIDProcessor.Listener() {
        override fun onHIDEvent(
            sensorId: Int,
            hidProductTypeVal: Int,
            keyCodeVal: Int,
            keyStateVal: Int
        ) {
            Log.v(TAG, "<< StdHIDProcessor onHIDEvent event=$hidProductTypeVal id=$keyCodeVal state=$keyStateVal")
            val data1 = JSObject()
            data1.put("event", hidProductTypeVal)
            data1.put("id", keyCodeVal)
            data1.put("state", keyStateVal)
            val data2 = JSObject()
            data2.put("info", data1)
            data2.put("sensorId", sensorId)
            this@SensorManagerPlugin.notifyListeners("hidEvent", data2)
        }
    }
    
    /**
     * Sends boltMapPackChangeEvent carrying only the app token. The map pack contents themselves
     * are read through bcGetMapPack with that token.
     */
    private val mStdBoltCfgProcessorListener = object : StdBoltCfgProcessor.Listener() {
        override fun onMapPackChanged(elemntAppToken: String) {
            Log.v(TAG, "<< StdBoltCfgProcessor onMapPackChanged elemntAppToken=$elemntAppToken")
            val data = JSObject()
            data.put("appToken", elemntAppToken)
            this@SensorManagerPlugin.notifyListeners("boltMapPackChangeEvent", data)
        }
    }
    
    /**
     * Relays Wi-Fi scan results and status changes. Each callback looks up the sensor by id and
     * drops the event when the id is unknown or the product type does not report isElemnt. The
     * payload holds only the sensor's appToken.
     */
    private val mStdBoltWifiProcessorListener = object : StdBoltWifiProcessor.Listener() {
        override fun onWifiScanResult(sensorId: Int) {
            Log.v(TAG, "<< StdBoltWifiProcessor onWifiScanResult sensorId=$sensorId")
            
            // getSensor can return null for an id it does not know, and the callback then returns
            // without sending anything.
            val sensor: StdSensor = StdSensorManager.get().getSensor(sensorId) ?: return
            if (!sensor.productType.isElemnt) return
            
            val data = JSObject()
            data.put("appToken", sensor.appToken)
            this@SensorManagerPlugin.notifyListeners("boltWifiScanResult", data)
        }
        
        // Uses the same filtering as onWifiScanResult. bcGetBoltWifiStatus returns the status
        // fields for the token sent here.
        override fun onWifiStatus(sensorId: Int) {
            Log.v(TAG, "<< StdBoltWifiProcessor onWifiStatus sensorId=$sensorId")
            
            val sensor: StdSensor = StdSensorManager.get().getSensor(sensorId) ?: return
            if (!sensor.productType.isElemnt) return
            
            val data = JSObject()
            data.put("appToken", sensor.appToken)
            this@SensorManagerPlugin.notifyListeners("boltWifiStatus", data)
        }
    }

    /**
     * Relays firmware-update status changes as boltFwuStatusChangeEvent, filtered the same way as
     * the Wi-Fi listener. bcGetFirmwareStatus returns the details for the token.
     */
    private val mStdSensorElemntListener = object : StdSensorElemnt.Listener() {
        override fun onFwuStatusChanged(sensorId: Int) {
            Log.v(TAG, "<< StdSensorElemnt onFwuStatusChanged sensorId=$sensorId")

            val sensor: StdSensor = StdSensorManager.get().getSensor(sensorId) ?: return
            if (!sensor.productType.isElemnt) return

            val data = JSObject()
            data.put("appToken", sensor.appToken)
            this@SensorManagerPlugin.notifyListeners("boltFwuStatusChangeEvent", data)
        }
    }

    /**
     * Turns configuration changes into one JS event per BBoltCfg key. The payload carries only
     * appToken, which may be null because the callback's token is nullable. Neither profileId nor
     * the new value is sent, so the value has to be read again with the matching bc getter.
     */
    private val mStdCfgManagerListener = object : StdCfgManager.Listener() {
        override fun onBoltCfgChanged(
            elemntAppToken: String?, profileId: Int, boltCfg: BBoltCfg, intentTag: String?
        ) {
            // The full description built by StdCfgUtils.getStr goes only to the log.
            val cfgString = StdCfgUtils.getStr(elemntAppToken, profileId, boltCfg, intentTag)
            Log.v(TAG, "<< CFG onBoltCfgChanged $cfgString")
            val data = JSObject()
            data.put("appToken", elemntAppToken)

            // Example: BACKLIGHT_DURATION_SEC raises backlightDurationSecChange, and
            // bcGetBacklightDurationSec reads the new value. Keys that are not listed fall through
            // to else and send no event.
            when (boltCfg) {
                BBoltCfg.AUTO_SHUTDOWN_DURATION -> {
                    this@SensorManagerPlugin.notifyListeners("autoShutDownDurationChange", data)
                }
                BBoltCfg.DND_INTERVAL -> {
                    this@SensorManagerPlugin.notifyListeners("dndIntervalChange", data)
                }
                BBoltCfg.ALERT_PHONE_EMAIL -> {
                    this@SensorManagerPlugin.notifyListeners("emailAlertsEnabledChange", data)
                }
                BBoltCfg.ALERT_PHONE_MSG -> {
                    this@SensorManagerPlugin.notifyListeners("msgAlertsEnabledChange", data)
                }
                BBoltCfg.ALERT_PHONE_CALL -> {
                    this@SensorManagerPlugin.notifyListeners("phoneAlertsEnabledChange", data)
                }
                BBoltCfg.BACKLIGHT -> {
                    this@SensorManagerPlugin.notifyListeners("backlightCfgChange", data)
                }
                BBoltCfg.BACKLIGHT_DURATION_SEC -> {
                    this@SensorManagerPlugin.notifyListeners("backlightDurationSecChange", data)
                }
                BBoltCfg.WORKOUT_PAGE_COLOR_MODE -> {
                    this@SensorManagerPlugin.notifyListeners("lightDarkModeChange", data)
                }
                BBoltCfg.FOLLOW_WITH_HEADING -> {
                    this@SensorManagerPlugin.notifyListeners("alwaysRotateMapsEnabledChange", data)
                }
                BBoltCfg.AUTO_REROUTE -> {
                    this@SensorManagerPlugin.notifyListeners("autoRerouteEnabledChange", data)
                }
                BBoltCfg.BUZZ_NOTIF_EVENTS -> {
                    this@SensorManagerPlugin.notifyListeners("notificationSoundEnabledChange", data)
                }
                else -> {
                }
            }
        }
    }
    
    /**
     * Keeps the KApp event-bus subscriptions for cloud sync and cloud entity changes and turns
     * their events into JS events. The subscriber objects receive this holder, and the holder owns
     * the subscription handles.
     */
    internal inner class MyKotlinCommonSubscribers() {
        
        /**
         * Handles returned by KApp.subscribe. A non-empty list means the holder is subscribed, and
         * stop empties it so that a later start subscribes again.
         */
        private val subscribers: MutableList<KAppEventBusSubscriber> = ArrayList()
        
        /**
         * The first call opens the two subscriptions; later calls, until stop(), leave them as they
         * are, so each event reaches JS once.
         */
        fun start() {
            if (subscribers.isNotEmpty()) return
            
            // Each subscribe call returns the handle that stop later uses to unsubscribe.
            subscribers.add(
                KApp.get().subscribe(
                    KAppEventType.CLOUD_SYNC, CloudSyncEventSubscriber(this)
                )
            )
            
            subscribers.add(
                KApp.get().subscribe(
                    KAppEventType.CLOUD_ENTITY_CHANGED, CloudEntityChangedSubscriber(this)
                )
            )
        }
        
        /**
         * Both arguments arrive untyped. A sub-type that is not a KCloudSyncEventType ends the
         * call. Only SYNC_STATE_CHANGED paired with a KCloudSyncStateChangedEvent becomes
         * cloudSyncStateChanged, and every other sub-type or event object is ignored.
         */
        fun onCloudSyncEvent(subTypeObj: Any?, eventObj: Any?) {
            val kCloudSyncEventType = subTypeObj as? KCloudSyncEventType ?: return
            Log.v(TAG, "<< KC onCloudSyncEvent $kCloudSyncEventType")
            when (kCloudSyncEventType) {
                KCloudSyncEventType.SYNC_STATE_CHANGED -> {
                    if (eventObj is KCloudSyncStateChangedEvent) {
                        val data = JSObject()
                        // Type and state are sent as their key values, not the enum objects, and
                        // reason is passed as it is.
                        data.put("type", eventObj.type.key)
                        data.put("state", eventObj.state.key)
                        data.put("reason", eventObj.reason)
                        this@SensorManagerPlugin.notifyListeners("cloudSyncStateChanged", data)
                    }
                }
                else -> {}
            }
        }
        
        /**
         * Objects that are not a KCloudEntityChangeEvent are dropped. The payload carries the tag,
         * the entity type key, id and clId.
         */
        fun onCloudEntityChanged(eventObj: Any?) {
            if (eventObj is KCloudEntityChangeEvent) {
            
                val data = JSObject()
                data.put("tag", eventObj.tag)
                data.put("entityType", eventObj.entityType.key)
                data.put("id", eventObj.id)
                data.put("clId", eventObj.clId)
                this@SensorManagerPlugin.notifyListeners("cloudEntityChanged", data)
            }
        }
        
        /**
         * Unsubscribes every held handle, then clears the list. A second call finds an empty list
         * and does nothing.
         */
        fun stop() {
            for (subscriber in subscribers) {
                subscriber.unsubscribe()
            }
            subscribers.clear()
        }
    }
    
    /**
     * Created with the plugin. Its subscriptions follow handleOnResume and handleOnDestroy.
     */
    private val mSubscribers = MyKotlinCommonSubscribers()

    init{
        // Applies the current companion default when the plugin is constructed, so a plugin
        // created after the default changed starts with the matching permission to connect. The
        // setter's release step does not run here.
        StdSensorManager.get().setConnectingAllowed(SENSOR_CONNECTION_ALLOWED_DEFAULT)
    }
    
    /**
     * Listeners and subscribers are started on every resume (a started one stays as it is), and
     * they are stopped only in handleOnDestroy.
     */
    override fun handleOnResume() {
        Log.v(TAG, "handleOnResume")
        super.handleOnResume()

        // The plugin's context is read once and handed to every listener's start.
        val context = context
        mStdSessionManagerListener.start(context)
        mStdTreadmillProcessorListener.start(context)
        mStdHIDProcessorListener.start(context)
        mStdBoltCfgProcessorListener.start(context)
        mStdBoltWifiProcessorListener.start(context)
        mStdSensorElemntListener.start(context)
        mStdCfgManagerListener.start(context)
        mSubscribers.start()

        // Registers this instance with the adb listener. deregisterPlugin in handleOnDestroy is
        // the matching call.
        WFSensorManagerPluginAdbListener.get().registerPlugin(this)
    }
    
    /**
     * Stops every listener started in handleOnResume and unsubscribes the event-bus holder, so no
     * further JS events come from them after destroy.
     */
    override fun handleOnDestroy() {
        Log.v(TAG, "handleOnDestroy")
        super.handleOnDestroy()
        
        mStdSessionManagerListener.stop()
        mStdTreadmillProcessorListener.stop()
        mStdHIDProcessorListener.stop()
        mStdBoltCfgProcessorListener.stop()
        mStdBoltWifiProcessorListener.stop()
        mStdSensorElemntListener.stop()
        mStdCfgManagerListener.stop()
        mSubscribers.stop()

        WFSensorManagerPluginAdbListener.get().deregisterPlugin(this)
    }
    
    /**
     * Every event from the listeners above passes through here, so each one is logged with its
     * name and payload before Capacitor delivers it.
     */
    override fun notifyListeners(
        eventName: String?,
        data: JSObject?
    ) {
        Log.v(TAG, "^^ $eventName $data")
        super.notifyListeners(eventName, data)
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  WORKOUT
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PluginMethod
    fun loginUser(call: PluginCall) {

        Log.d(TAG, "<< WSM loginUser")

        val ret = JSObject()

        // A missing userId becomes -1, a missing token becomes an empty string and a missing
        // profile becomes 0. All of these reach authenticateSystm unchanged.
        val userId = call.getInt("userId", -1)
        val wahooToken = call.getString("wahooToken", "")
        // cloudServerType is an ordinal into KCloudServerType.entries, so 0 selects the first
        // declared type. The value -1, which a missing argument also produces, means no server
        // type.
        val cloudServerTypeOrdinal = call.getInt("cloudServerType", -1) ?: -1
        val userProfile = call.getInt("userProfile", 0)

        // Without a server type the reply is loggedIn false, and authenticateSystm is not called.
        if (cloudServerTypeOrdinal == -1) {
            ret.put("loggedIn", false)
        } else {
            // loggedIn carries the result that authenticateSystm returns.
            ret.put(
                "loggedIn",
                WFAuthenticationManager.get().authenticateSystm(
                    userId,
                    wahooToken,
                    KCloudServerType.entries[cloudServerTypeOrdinal],
                    userProfile
                )
            )
        }

        call.resolve(ret)
    }

    @PluginMethod
    fun logoutUser(call: PluginCall) {

        Log.d(TAG, "<< WSM logoutUser")

        // deauthorize runs unconditionally, and the reply always reports loggedOut true.
        WFAuthenticationManager.get().deauthorize()

        val ret = JSObject()
        ret.put("loggedOut", true)

        call.resolve(ret)
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  STDCFG MANAGER
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun setIsMetric(call: PluginCall) {

        Log.d(TAG, "<< WSM setIsMetric")

        // A missing isMetric defaults to false, which switches all four unit settings to
        // non-metric, not leaving them unchanged.
        val isMetric = call.getBoolean("isMetric", false)
        if (isMetric != null) {
            // The same flag is written to speed/distance, elevation, temperature and weight. The
            // last argument tags each change with a fixed source string.
            StdCfgManager.get().setUserValue(StdCfgType.METRIC_SPEED_DISTANCE, isMetric, null, "SensorManagerPlugin-setIsMetric")
            StdCfgManager.get().setUserValue(StdCfgType.METRIC_ELEVATION, isMetric, null, "SensorManagerPlugin-setIsMetric")
            StdCfgManager.get().setUserValue(StdCfgType.METRIC_TEMPERATURE, isMetric, null, "SensorManagerPlugin-setIsMetric")
            StdCfgManager.get().setUserValue(StdCfgType.METRIC_WEIGHT, isMetric, null, "SensorManagerPlugin-setIsMetric")
        }

        // Reports completed true whether or not a value was written.
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun setUserWeight(call: PluginCall) {
        Log.d(TAG, "<< WSM setWeight")
        // userWeight is taken as kilograms. A missing value leaves the stored weight unchanged,
        // and the call still reports completed true.
        call.getDouble("userWeight")?.let {
            StdCfgUser.setWeight(Weight.fromKg(it), null)
        }
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun updateUserLevel(call: PluginCall) {
        Log.d(TAG, "<< WSM updateUserLevel")
        // A missing profile sets profile 0, and completed is always true.
        StdCfgApp.setAppProfile(null, call.getInt("profile") ?: 0)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun getDevices(call: PluginCall) {
        Log.d(TAG, "<< WSM getDevices")
        // Forwarded by name to the handler registered in KPluginManager, wrapped in WPPluginCall.
        // This method never resolves the call itself, so the registered handler has to.
        KPluginManager.get().call("getDevices", WPPluginCall(call))
    }

    @PluginMethod
    fun getHttpBtleSyncStatus(call: PluginCall) {
        Log.d(TAG, "<< WSM getHttpBtleSyncStatus")
        // Forwarded by name in the same way, and the reply comes from the registered handler.
        KPluginManager.get().call("getHttpBtleSyncStatus", WPPluginCall(call))
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  SENSORS
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PluginMethod
    fun startSmartPullToRefresh(call: PluginCall) {
        Log.d(TAG, "<< WSM startSmartPullToRefresh")

        // Forwarded through KPluginManager without any argument checks here.
        KPluginManager.get().call("startSmartPullToRefresh", WPPluginCall(call))
    }
    
    @PluginMethod
    fun enableAntConnections(call: PluginCall) {
        Log.d(TAG, "<< WSM enableAntConnections")
        // A missing enable flag turns ANT connections off. The reply is always completed true.
        val enable = call.getBoolean("enable") ?: false
        WFWorkoutSessionManager.get().enableAntConnections(enable)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun preferWftnpConnections(call: PluginCall) {
        Log.d(TAG, "<< WSM preferWftnpConnections")
        // A missing prefer flag is read as false, and completed is always true.
        val value = call.getBoolean("prefer") ?: false
        WFWorkoutSessionManager.get().preferWftnpConnections(value)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun configureForWorkouts(call: PluginCall) {
        Log.d(TAG, "<< WSM configureForWorkouts")

        // The whole configuration arrives as one config object. Without it nothing is configured
        // and the reply is completed false.
        val configJson = call.getObject("config")
        if (configJson == null) {
            Log.e(TAG, "configureForWorkouts bad args")
            resolveCompleted(call, false)
            return
        }

        // Heart-rate zone bounds default to 0, 50, 100 and 150 when hrZoneCfg is absent. Each
        // element is converted through its string form, so 120, 120.5 and "120" all become floats.
        // For example, [0,110,140] gives 0.0, 110.0 and 140.0.
        val hrZonesJson = configJson.optJSONArray("hrZoneCfg")?.let { Array<Any?>(it.length(), it::get) }
            ?: arrayOf(0, 50, 100, 150)

        val hrZones = ArrayList<Float>(hrZonesJson.size)
        for (i in hrZonesJson.indices) {
            // An element whose text is not a number throws NumberFormatException from toFloat.
            hrZones.add(hrZonesJson[i].toString().toFloat())
        }

        // Power zone bounds default to the seven values 100 through 700 in steps of 100 and are
        // converted the same way.
        val pwrZonesJson = configJson.optJSONArray("pwrZoneCfg")?.let { Array<Any?>(it.length(), it::get) }
            ?: arrayOf(100, 200, 300, 400, 500, 600, 700)

        val pwrZones = ArrayList<Float>(pwrZonesJson.size)
        for (i in pwrZonesJson.indices) {
            pwrZones.add(pwrZonesJson[i].toString().toFloat())
        }

        // The numeric fields are read without defaults. In contrast, timezone falls back to an
        // empty string, gender to male and autoPauseEnabled to true.
        val wheelCircumferenceMM = configJson.getDouble("wheelCirumference")
        val timezone = configJson.getString("timezone")?:""
        val ftp = configJson.getInt("ftp")
        val genderStr = configJson.getString("gender") ?: "male"
        val heartrateMax = configJson.getInt("heartrateMax")
        val height = configJson.getDouble("height")
        val weight = configJson.getDouble("weight")
        val age = configJson.getInt("age")
        val autoPauseEnabled = configJson.getBool("autoPauseEnabled")?:true
        // workoutType is read as a nullable Integer and passed on as it is.
        val workoutType = configJson.getInteger("workoutType")

        // Gender text maps to 0 for male, 1 for female, 2 for other and 3 for anything else. The
        // match is exact, so "Male" gives 3, and a missing gender gives 0.
        val gender: Int = when (genderStr) {
            "male" -> 0
            "female" -> 1
            "other" -> 2
            else -> 3
        }

        // The zone lists become typed arrays, and the wheel circumference double is narrowed to
        // Float for the configuration object.
        val data = WFWorkoutSessionConfigurationData(
            hrZones.toTypedArray(),
            pwrZones.toTypedArray(),
            wheelCircumferenceMM.toFloat(),
            timezone,
            ftp,
            gender,
            heartrateMax,
            height,
            weight,
            age,
            autoPauseEnabled,
            workoutType
        )

        // All settings reach configure in one object, and completed true is reported once it
        // returns.
        WFWorkoutSessionManager.get().configure(data)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun startDeviceDiscovery(call: PluginCall) {
        Log.d(TAG, "<< WSM startDeviceDiscovery")

        // Connecting is forced on for discovery whatever SENSOR_CONNECTION_ALLOWED_DEFAULT holds,
        // and it stays on until stopDeviceDiscovery.
        StdSensorManager.get().setConnectingAllowed(true)
        WFWorkoutSessionManager.get().startSensorDiscovery()

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun stopDeviceDiscovery(call: PluginCall) {
        Log.d(TAG, "<< WSM stopDeviceDiscovery")

        // Restores the companion default directly on the manager, bypassing the setter. Paired
        // sensors are therefore not released here, even when the default is false.
        StdSensorManager.get().setConnectingAllowed(SENSOR_CONNECTION_ALLOWED_DEFAULT)
        WFWorkoutSessionManager.get().stopSensorDiscovery()

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun getDiscoveredDevices(call: PluginCall) {
        Log.d(TAG, "<< WSM getDiscoveredDevices")
        // Forwarded by name like getDevices. The discovered list comes from the registered
        // handler.
        KPluginManager.get().call("getDiscoveredDevices", WPPluginCall(call))
    }

    @PluginMethod
    fun pairToDevice(call: PluginCall) {
        Log.d(TAG, "<< WSM pairToDevice")
        // Pairing is handled entirely by the handler registered under this name.
        KPluginManager.get().call("pairToDevice", WPPluginCall(call))
    }

    @PluginMethod
    fun unpairFromDevice(call: PluginCall) {
        Log.d(TAG, "<< WSM unpairFromDevice")
        // Unpairing is forwarded the same way, with no checks here.
        KPluginManager.get().call("unpairFromDevice", WPPluginCall(call))
    }

    @PluginMethod
    fun setDeviceName(call: PluginCall) {
        // Forwarded without logging, unlike its neighbours, and the registered handler resolves
        // the call.
        KPluginManager.get().call("setDeviceName", WPPluginCall(call))
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  WORKOUT
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun selectPlan(call: PluginCall) {
        Log.d(TAG, "<< WSM selectPlan")
        
        // planId and workoutId are nullable and are passed unchecked to writePlanSelectionToFit.
        // The reply is always completed true.
        val planId = call.getInt("planId")
        val workoutId = call.getInt("workoutId")
        WFWorkoutSessionManager.get().writePlanSelectionToFit(planId, workoutId)
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun deselectPlan(call: PluginCall) {
        Log.d(TAG, "<< WSM deselectPlan")
        
        // Like selectPlan, it also passes a nullable progressPercent, and the reply is always
        // completed true.
        val planId = call.getInt("planId")
        val workoutId = call.getInt("workoutId")
        val progressPercent = call.getInt("progressPercent")
        WFWorkoutSessionManager.get().writePlanDeselectionToFit(
            planId,
            workoutId,
            progressPercent
        )
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun writeRouteSelectionToFit(call: PluginCall) {
        Log.d(TAG, "<< WSM writeRouteSelectionToFit")
        
        // All four identifiers are required. If any one is missing, the reply is completed false
        // and nothing is written.
        val providerType = call.getInt("providerType")
        val providerId = call.getString("providerId")
        val fitnessAppId = call.getInt("fitnessAppId")
        val routeClId = call.getInt("routeClId")
        
        if (providerType == null || providerId == null || fitnessAppId == null || routeClId == null) {
            resolveCompleted(call, false)
            return
        }
        
        // progressPercent is optional and defaults to 0.
        val progressPercent = call.getInt("progressPercent") ?: 0
        
        // routeClId is widened to Long for the session manager, so 42 becomes 42L.
        WFWorkoutSessionManager.get().writeRouteSelectionToFit(
            providerType,
            providerId,
            fitnessAppId,
            progressPercent,
            routeClId.toLong()
        )
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun writeRouteDeselectionToFit(call: PluginCall) {
        Log.d(TAG, "<< WSM writeRouteDeselectionToFit")
        // Takes no arguments and always reports completed true.
        WFWorkoutSessionManager.get().writeRouteDeselectionToFit()
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun setAutoPauseEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM setAutoPauseEnabled")
        
        // A missing enabled flag defaults to true, which turns auto-pause on.
        val enabled = call.getBoolean("enabled") ?: true
        WFWorkoutSessionManager.get().setAutoPauseEnabled(enabled)
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun setAutoLapMode(call: PluginCall) {
        Log.d(TAG, "<< WSM setAutoLapMode")
        
        // mode is required. value is optional and may reach setAutoLapMode as null.
        val mode = call.getInt("mode")
        if (mode == null) {
            Log.e(TAG, "setAutoLapMode bad args")
            resolveCompleted(call, false)
            return
        }
        
        val value = call.getFloat("value")
        WFWorkoutSessionManager.get().setAutoLapMode(mode, value)
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun getWorkoutState(call: PluginCall) {
        Log.d(TAG, "<< WSM getWorkoutState")
        
        // A recovering session is reported as 3 before recordingState is read at all.
        if (WFWorkoutSessionManager.get().isWorkoutSessionRecovering()) {
            val ret = JSObject()
            ret.put("state", 3)
            call.resolve(ret)
            
        } else {
            val ret = JSObject()
            with (WFWorkoutSessionManager.get()) {
                // Map the recording state to the plugin's workout state code
                when (recordingState) {
                    // These codes match the ones sent with workoutStateChangeEvent. READY and
                    // IMMINENT share 0, and both kinds of pause share 2.
                    CruxWorkoutState.NONE ->
                        ret.put("state", 4)
                    
                    CruxWorkoutState.READY,
                    CruxWorkoutState.IMMINENT ->
                        ret.put("state", 0)
                    
                    CruxWorkoutState.ACTIVE ->
                        ret.put("state", 1)
                    
                    CruxWorkoutState.PAUSED_USER,
                    CruxWorkoutState.PAUSED_AUTO ->
                        ret.put("state", 2)
                    
                    CruxWorkoutState.RECOVERING ->
                        ret.put("state", 3)
                }
            }
            call.resolve(ret)
        }
    }
    
    @PluginMethod
    fun workoutAllowIndoorElevationData(call: PluginCall) {
        Log.d(TAG, "<< WSM workoutAllowIndoorElevationData")
        
        // Reads no arguments and changes nothing. It only reports completed true.
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun workoutStart(call: PluginCall) {
        Log.d(TAG, "<< WSM workoutStart")
        
        // workout_type is nullable and is passed to startRecording unchecked.
        val workout_type = call.getInt("workout_type")
        WFWorkoutSessionManager.get().startRecording(workout_type)
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun workoutStop(call: PluginCall) {
        Log.d(TAG, "<< WSM workoutStop")
        
        // A missing saveWorkout means the workout is saved. The name and notes may be null.
        val saveWorkout: Boolean = call.getBoolean("saveWorkout") ?: true
        val workoutName: String? = call.getString("workoutName")
        val workoutNotes: String? = call.getString("workoutNotes")
        
        // connectedAppIds is copied into an Int list in order, so [3,7] gives 3 and 7. A missing
        // array gives an empty list.
        val clIds = mutableListOf<Int>()
        call.getArray("connectedAppIds")?.let {
            for (i in 0 until it.length())
                clIds.add(it.getInt(i))
        }
        
        // The id that stopRecording returns is sent back as fitFileId.
        val fitFileId = WFWorkoutSessionManager.get().stopRecording(
            saveWorkout,
            workoutName,
            workoutNotes,
            clIds
        )
        
        val ret = JSObject()
        ret.put("fitFileId", fitFileId)
        call.resolve(ret)
    }
    
    @PluginMethod
    fun workoutPause(call: PluginCall) {
        Log.d(TAG, "<< WSM workoutPause")
        
        // Always reports completed true. The outcome of the manager call is not checked.
        WFWorkoutSessionManager.get().pauseRecording()
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun workoutLap(call: PluginCall) {
        Log.d(TAG, "<< WSM workoutLap")
        
        // Only requests a lap. The lap's statistics reach JS separately, through the
        // workoutLapEvent that the session listener sends.
        WFWorkoutSessionManager.get().lapRecording()
        
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun workoutAddInstantGpsData(call: PluginCall) {
        Log.d(TAG, "<< WSM workoutNotifyInstantData")

        // The five GPS fields are optional floats and are passed on as they are. completed carries
        // the result of addInstantGpsData.
        val lat = call.getFloat("latitude")
        val lng = call.getFloat("longitude")
        val alt = call.getFloat("elevation")
        val acc = call.getFloat("horizontalAccuracy")
        val heading = call.getFloat("heading")

        val result = WFWorkoutSessionManager.get().addInstantGpsData(lat, lng, alt, acc, heading)

        resolveCompleted(call, result)
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  CAPABILITIES
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun getCapabilitySupported(call: PluginCall) {
        Log.d(TAG, "<< WSM getCapabilitySupported")
        
        // A missing sensorId answers supported false, not an error.
        val sensorId = getSensorId(call) ?: run {
            val ret = JSObject()
            ret.put("supported", false)
            call.resolve(ret)
            return
        }

        // type is the capability code. The value -1, which a missing argument also produces,
        // answers supported false.
        val capability = call.getInt("type", -1) ?: -1
        if (capability == -1) {
            val ret = JSObject()
            ret.put("supported", false)
            call.resolve(ret)
            return
        }

        val supported = WFWorkoutSessionManager.get().getCapabilitySupported(sensorId, capability)
        val ret = JSObject()
        ret.put("supported", supported)
        call.resolve(ret)
    }

    @PluginMethod
    fun getAdvancedTrainerTargetTilt(call: PluginCall) {
        Log.d(TAG, "<< WSM getAdvancedTrainerTargetTilt")
        
        // sensorId may be null here and is passed on as it is. The reply wraps the manager's
        // answer under value.
        val sensorId = getSensorId(call)
        
        val value = WFWorkoutSessionManager.get().getAdvancedTrainerTargetTilt(sensorId)
        
        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getAdvancedTrainerTilt(call: PluginCall) {
        Log.d(TAG, "<< WSM getAdvancedTrainerTilt")

        // Same shape as the target-tilt getter, reading the current tilt.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getAdvancedTrainerTilt(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getAdvancedTrainerTiltAvailable(call: PluginCall) {

        Log.d(TAG, "<< WSM getAdvancedTrainerTiltAvailable")

        // Same lookup, but the reply key is available, not value.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getAdvancedTrainerTiltAvailable(sensorId)

        val ret = JSObject()
        ret.put("available", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getAdvancedTrainerTiltLimitMaximum(call: PluginCall) {
        Log.d(TAG, "<< WSM getAdvancedTrainerTiltLimitMaximum")

        // Reports the upper tilt limit under value. sensorId is optional.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get()
            .getAdvancedTrainerTiltLimitMaximum(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getAdvancedTrainerTiltLimitMinimum(call: PluginCall) {
        Log.d(TAG, "<< WSM getAdvancedTrainerTiltLimitMinimum")

        // Reports the lower tilt limit under value. sensorId is optional.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get()
            .getAdvancedTrainerTiltLimitMinimum(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getAdvancedTrainerTiltMode(call: PluginCall) {
        Log.d(TAG, "<< WSM getAdvancedTrainerTiltMode")

        // Reports the tilt mode under value. sensorId is optional.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getAdvancedTrainerTiltMode(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getSpindownInProgress(call: PluginCall) {
        Log.d(TAG, "<< WSM getSpindownInProgress")

        // Without a sensorId the reply is started false.
        val sensorId = getSensorId(call) ?: run {
            val ret = JSObject()
            ret.put("started", false)
            call.resolve(ret)
            return
        }

        val spindownInProgress = WFWorkoutSessionManager.get().getSpindownInProgress(sensorId)

        val ret = JSObject()
        ret.put("started", spindownInProgress)
        call.resolve(ret)
    }

    @PluginMethod
    fun getSpindownTargetSpeed(call: PluginCall) {
        Log.d(TAG, "<< WSM getSpindownTargetSpeed")

        // A missing sensorId answers value 0.
        val sensorId = getSensorId(call) ?: run {
            val ret = JSObject()
            ret.put("value", 0)
            call.resolve(ret)
            return
        }

        val value = WFWorkoutSessionManager.get().getSpindownTargetSpeed(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getSpindownLastResultTime(call: PluginCall) {
        Log.d(TAG, "<< WSM getSpindownLastResultTime")

        val sensorId = getSensorId(call) ?: run {
            val ret = JSObject()
            ret.put("value", 0)
            call.resolve(ret)
            return
        }

        // A null result from the manager is also reported as 0, so JS cannot tell "no result" from
        // a zero time.
        val value = WFWorkoutSessionManager.get().getSpindownLastResultTime(sensorId)?:0

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getSpindownLastResultTemp(call: PluginCall) {

        Log.d(TAG, "<< WSM getSpindownLastResultTemp")

        val sensorId = getSensorId(call) ?: run {
            val ret = JSObject()
            ret.put("value", 0)
            call.resolve(ret)
            return
        }

        // Uses the same null-to-0 fallback as the result time.
        val value = WFWorkoutSessionManager.get().getSpindownLastResultTemp(sensorId)?:0

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getHeadwindMode(call: PluginCall) {

        Log.d(TAG, "<< WSM getHeadwindMode")

        // sensorId is optional and the mode is returned under value.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getHeadwindMode(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getHeadwindSpeedPercent(call: PluginCall) {

        Log.d(TAG, "<< WSM getHeadwindSpeedPercent")

        // The headwind speed percentage is returned under value.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getHeadwindSpeedPercent(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getKickrConfigErgModePowerSmoothing(call: PluginCall) {

        Log.d(TAG, "<< WSM getKickrConfigErgModePowerSmoothing")

        // The smoothing setting is returned under value. sensorId is optional.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getKickrConfigErgModePowerSmoothing(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun getTrainerResistanceModeSupported(call: PluginCall) {

        Log.d(TAG, "<< WSM getTrainerResistanceModeSupported")

        // Support for resistance mode is returned under value, not under supported.
        val sensorId = getSensorId(call)

        val value = WFWorkoutSessionManager.get().getTrainerResistanceModeSupported(sensorId)

        val ret = JSObject()
        ret.put("value", value)
        call.resolve(ret)
    }

    @PluginMethod
    fun controlTrainerErgMode(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTrainerErgMode")
        
        // targetWattage is required. Without it nothing is sent to the trainer and the reply is
        // completed false.
        val targetWatts = call.getFloat("targetWattage")
        if (targetWatts == null) {
            Log.e(TAG, "controlTrainerErgMode bad args")
            resolveCompleted(call, false)
            return
        }
        
        WFWorkoutSessionManager.get().controlTrainerErgMode(targetWatts)
        
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlTrainerSimMode(call: PluginCall) {

        Log.d(TAG, "<< WSM controlTrainerSimMode")

        // All five simulation inputs are required floats. The error log lists them, so a missing
        // grade shows as grd=null.
        val windSpeedMps = call.getFloat("windSpeedMps")
        val grade = call.getFloat("grade")
        val weightKg = call.getFloat("weightKg")
        val rollRes = call.getFloat("rollingResistanceCoefficient")
        val windRes = call.getFloat("windResistanceCoefficient")

        if (windSpeedMps == null || grade == null || weightKg == null ||
            rollRes == null || windRes == null
            ) {
            Log.e(TAG, "controlTrainerSimMode bad args spd=$windSpeedMps grd=$grade kg=$weightKg roll=$rollRes wind=$windRes")
            resolveCompleted(call, false)
            return
        }

        // The arguments go in a fixed order: wind speed, grade, weight, rolling resistance, then
        // wind resistance.
        WFWorkoutSessionManager.get().controlTrainerSimMode(
            windSpeedMps,
            grade,
            weightKg,
            rollRes,
            windRes
        )

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlTrainerLevelMode(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTrainerLevelMode")
        
        // level is required. Without it the trainer is not touched and the reply is completed
        // false.
        val level = call.getInt("level")
        if (level == null) {
            Log.e(TAG, "controlTrainerLevelMode bad args")
            resolveCompleted(call, false)
            return
        }
        
        WFWorkoutSessionManager.get().controlTrainerLevelMode(level)
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun controlTrainerPassiveMode(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTrainerPassiveMode")
        
        // Takes no arguments, and completed is always true.
        WFWorkoutSessionManager.get().controlTrainerPassiveMode()
        
        resolveCompleted(call, true)
    }
    
    @PluginMethod
    fun controlTrainerResistanceMode(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTrainerResistanceMode")
        
        // percent is required as an integer.
        val percent = call.getInt("percent")
        if (percent == null) {
            Log.e(TAG, "controlTrainerResistanceMode bad args")
            resolveCompleted(call, false)
            return
        }
        
        WFWorkoutSessionManager.get().controlTrainerResistanceMode(percent)
        
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlAdvancedTrainerTargetTilt(call: PluginCall) {
        Log.d(TAG, "<< WSM controlAdvancedTrainerTargetTilt")

        // targetTilt is required but sensorId is optional. The tilt is checked first.
        val targetTiltMm = call.getFloat("targetTilt")
        if (targetTiltMm == null) {
            Log.e(TAG, "controlAdvancedTrainerTargetTilt bad args")
            resolveCompleted(call, false)
            return
        }

        val sensorId = getSensorId(call)

        WFWorkoutSessionManager.get()
            .controlAdvancedTrainerTargetTilt(targetTiltMm, sensorId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlSpindownStartSpindown(call: PluginCall) {
        Log.d(TAG, "<< WSM controlSpindownStartSpindown")

        // Unlike most trainer controls, starting a spindown requires sensorId, and completed
        // carries the manager's own result.
        val sensorId = getSensorId(call)
        if (sensorId == null) {
            Log.e(TAG, "controlSpindownStartSpindown bad args")
            resolveCompleted(call, false)
            return
        }

        val result = WFWorkoutSessionManager.get()
            .controlSpindownStartSpindown(sensorId)

        resolveCompleted(call, result)
    }

    @PluginMethod
    fun controlSpindownAbortSpindown(call: PluginCall) {
        Log.d(TAG, "<< WSM controlSpindownAbortSpindown")

        // Aborting has the same sensorId requirement, and the reply carries the manager's result.
        val sensorId = getSensorId(call)
        if (sensorId == null) {
            Log.e(TAG, "controlSpindownAbortSpindown bad args")
            resolveCompleted(call, false)
            return
        }

        val result = WFWorkoutSessionManager.get()
            .controlSpindownAbortSpindown(sensorId)

        resolveCompleted(call, result)
    }

    @PluginMethod
    fun controlHeadwindMode(call: PluginCall) {
        Log.d(TAG, "<< WSM controlHeadwindMode")

        // mode is required and sensorId is optional.
        val mode = call.getInt("mode")
        if (mode == null) {
            Log.e(TAG, "controlHeadwindMode bad args")
            resolveCompleted(call, false)
            return
        }

        val sensorId = getSensorId(call)

        WFWorkoutSessionManager.get().controlHeadwindMode(mode, sensorId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlHeadwindSpeedPercent(call: PluginCall) {
        Log.d(TAG, "<< WSM controlHeadwindSpeedPercent")

        // speedPercent is required as a float.
        val value = call.getFloat("speedPercent")
        if (value == null) {
            Log.e(TAG, "controlHeadwindSpeedPercent bad args")
            resolveCompleted(call, false)
            return
        }

        val sensorId = getSensorId(call)

        WFWorkoutSessionManager.get().controlHeadwindSpeedPercent(value, sensorId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlKickrConfigErgModePowerSmoothing(call: PluginCall) {
        Log.d(TAG, "<< WSM controlKickrConfigErgModePowerSmoothing")

        // enabled is required, so a missing flag does not silently turn smoothing off.
        val enable = call.getBoolean("enabled")
        if (enable == null) {
            Log.e(TAG, "controlKickrConfigErgModePowerSmoothing bad args")
            resolveCompleted(call, false)
            return
        }

        val sensorId = getSensorId(call)

        WFWorkoutSessionManager.get().controlKickrConfigErgModePowerSmoothing(enable, sensorId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlTreadmill(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTreadmill")
        
        // Both type and value are required. The type code is passed as an Int without being
        // checked against known types.
        val dataType = call.getInt("type")
        val value = call.getFloat("value")
        if (value == null || dataType == null) {
            Log.e(TAG, "controlTreadmill bad args dataType=$dataType value=$value")
            resolveCompleted(call, false)
            return
        }
        
        val sensorId = getSensorId(call)
        
        WFWorkoutSessionManager.get().controlTreadmill(dataType, value, sensorId)
        
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlTreadmillQueueSetTargetSpeed(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTreadmillQueueSetTargetSpeed")

        // The speed and queueTimeout are both required. controlTreadmillQueueExecuteTargetSpeed is
        // the separate call that executes the queue.
        val targetSpeedMps = call.getFloat("speed")
        val timeoutMs = call.getInt("queueTimeout")
        if (targetSpeedMps == null || timeoutMs == null) {
            Log.e(TAG, "controlTreadmillQueueSetTargetSpeed bad args speed=$targetSpeedMps timeout=$timeoutMs")
            resolveCompleted(call, false)
            return
        }

        val sensorId = getSensorId(call)

        WFWorkoutSessionManager.get().controlTreadmillQueueSetTargetSpeed(targetSpeedMps, timeoutMs, sensorId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun controlTreadmillQueueExecuteTargetSpeed(call: PluginCall) {
        Log.d(TAG, "<< WSM controlTreadmillQueueExecuteTargetSpeed")

        // Takes only the optional sensorId and always reports completed true.
        val sensorId = getSensorId(call)

        WFWorkoutSessionManager.get().controlTreadmillQueueExecuteTargetSpeed(sensorId)

        resolveCompleted(call, true)
    }

    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  WORKOUT VALUES
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PluginMethod
    fun getValuesForCurrentWorkout(call: PluginCall) {

        Log.d(TAG, "<< WSM getValuesForCurrentWorkout")

        // Reply shape: {values: {"<cruxDefnType>": [value JSON, ...]}}, with one entry for each
        // requested definition.
        val keys = JSObject()
        val defnList = call.getArray("workoutHistoryDefns")
        for (i in 0 until defnList.length()) {
            val jsonWFWorkoutHistoryDefn = defnList.getJSONObject(i)

            // A missing cruxDefnType defaults to 70, and a missing samplingInterval defaults to
            // 10.
            val wfWorkoutHistoryDefn = WFWorkoutHistoryDefn(
                jsonWFWorkoutHistoryDefn.optInt(
                    "cruxDefnType",
                    70
                ), jsonWFWorkoutHistoryDefn.optInt("samplingInterval", 10)
            )

            val wfWorkoutHistoryValues =
                WFWorkoutSessionManager.get().getValuesForCurrentWorkout(wfWorkoutHistoryDefn)

            // Each history value is serialised by its own toJSON, in the order the manager returns
            // them.
            val data = JSONArray()
            for (wfWorkoutHistoryValue in wfWorkoutHistoryValues) {
                data.put(wfWorkoutHistoryValue.toJSON())
            }

            // Entries are keyed by the type's string form. Two definitions with the same type but
            // different intervals share a key, so the later one replaces the earlier one.
            keys.putSafe(wfWorkoutHistoryDefn.cruxDefnType.toString(), data)

        }

        val ret = JSObject()
        ret.put("values", keys)

        call.resolve(ret)

    }

    @PluginMethod
    fun getValueUsingCruxDefnType(call: PluginCall) {

        Log.d(TAG, "<< WSM getValueUsingCruxDefnType")

        // A missing cruxDefnType resolves an empty object, not an error.
        val cruxDefnType = call.getInt("cruxDefnType", -1) ?: -1
        if (cruxDefnType == -1) {
            call.resolve(JSObject())
            return
        }

        val wfValue: WFValue = WFWorkoutSessionManager.get().getValue(cruxDefnType)

        val ret = JSObject()
        // The cast to Any? makes put take the object overload, whatever type the raw value has.
        ret.put("value", wfValue.value.value as Any?)
        ret.put("formattedValue", wfValue.formattedValue)
        ret.put("formattedUnits", wfValue.formattedUnits)

        call.resolve(ret)
    }

    @PluginMethod
    fun getAllValuesForCruxDefnTypes(call: PluginCall) {

        Log.d(TAG, "<< WSM getAllValuesUsingCruxDefnTypes")

        val workoutSessionManager = WFWorkoutSessionManager.get()

        // The requested types come from cruxDefnTypes through JSArray.toList. Each result is
        // stored inside values under its type as a string, so [5,5,9] gives the keys "5" and "9".
        val cruxDefnTypes = call.getArray("cruxDefnTypes").toList<Int>()

        val ret = JSObject()

        for (cruxDefnType in cruxDefnTypes) {

            val wfValue = workoutSessionManager.getValue(cruxDefnType)

            val retValue = JSObject()
            retValue.put("value", wfValue.value.value as Any?)
            retValue.put("formattedValue", wfValue.formattedValue)
            retValue.put("formattedUnits", wfValue.formattedUnits)

            ret.put("$cruxDefnType", retValue)
        }

        val ret1 = JSObject()
        ret1.put("values", ret)

        call.resolve(ret1)
    }

    @PluginMethod
    fun getValueUsingCruxDataType(call: PluginCall) {

        Log.d(TAG, "<< WSM getValueUsingCruxDataType")

        // The data, average and period codes are required. The value -1, which a missing argument
        // also produces, resolves an empty object.
        val cruxDataType = call.getInt("cruxDataType", -1) ?: -1
        if (cruxDataType == -1) {
            call.resolve(JSObject())
            return
        }

        val cruxAvgType = call.getInt("cruxAvgType", -1) ?: -1
        if (cruxAvgType == -1) {
            call.resolve(JSObject())
            return
        }

        val cruxPeriodType = call.getInt("cruxPeriodType", -1) ?: -1
        if (cruxPeriodType == -1) {
            call.resolve(JSObject())
            return
        }

        // periodIndex is optional, and -1 is passed into CruxPeriodDefn as it is.
        val periodIndex = call.getInt("periodIndex", -1) ?: -1

        // Unknown data or period codes make fromCode return null, and the reply is then an empty
        // object.
        val outDataType = CruxDataType.fromCode(cruxDataType)
        if (outDataType == null) {
            call.resolve(JSObject())
            return
        }

        val outAvgType = CruxAvgType.fromCode(cruxAvgType)

        val outPeriodType = CruxPeriodType.fromCode(cruxPeriodType)
        if (outPeriodType == null) {
            call.resolve(JSObject())
            return
        }

        // The definition is built from the converted types, with null as its second and fifth
        // arguments.
        val wfValue: WFValue = WFWorkoutSessionManager.get()
            .getValue(
                CruxDefn(
                    outDataType, null, outAvgType, CruxPeriodDefn(
                        outPeriodType, periodIndex
                    ), null
                )
            )

        val ret = JSObject()
        ret.put("value", wfValue.value.value as Any?)
        ret.put("formattedValue", wfValue.formattedValue)
        ret.put("formattedUnits", wfValue.formattedUnits)

        call.resolve(ret)
    }

    @PluginMethod
    fun getValueForDeviceUsingCruxDefnType(call: PluginCall) {

        Log.d(TAG, "<< WSM getValueForDeviceUsingCruxDefnType")

        // Reading a value for a device requires sensorId. Without it the reply is an empty object.
        val sensorId = getSensorId(call)
        if (sensorId == null) {
            call.resolve(JSObject())
            return
        }

        val cruxDefnType = call.getInt("cruxDefnType", -1) ?: -1
        if (cruxDefnType == -1) {
            call.resolve(JSObject())
            return
        }

        // getValueForDevice may return null, and the reply is then an empty object.
        val wfValue: WFValue? = WFWorkoutSessionManager.get()
            .getValueForDevice(sensorId, cruxDefnType)
        wfValue?.let {
            val ret = JSObject()
            ret.put("value", wfValue.value.value as Any?)
            ret.put("formattedValue", wfValue.formattedValue)
            ret.put("formattedUnits", wfValue.formattedUnits)

            call.resolve(ret)
        } ?: call.resolve(JSObject())
    }

    @PluginMethod
    fun getValueForDeviceUsingCruxDataType(call: PluginCall) {

        Log.d(TAG, "<< WSM getValueForDeviceUsingCruxDataType")

        // Uses the same checks and defaults as getValueUsingCruxDataType, with sensorId required
        // first.
        val sensorId = getSensorId(call)
        if (sensorId == null) {
            call.resolve(JSObject())
            return
        }

        val cruxDataType = call.getInt("cruxDataType", -1) ?: -1
        if (cruxDataType == -1) {
            call.resolve(JSObject())
            return
        }

        val cruxAvgType = call.getInt("cruxAvgType", -1) ?: -1
        if (cruxAvgType == -1) {
            call.resolve(JSObject())
            return
        }

        val cruxPeriodType = call.getInt("cruxPeriodType", -1) ?: -1
        if (cruxPeriodType == -1) {
            call.resolve(JSObject())
            return
        }

        val periodIndex = call.getInt("periodIndex", -1) ?: -1

        val outDataType = CruxDataType.fromCode(cruxDataType)
        if (outDataType == null) {
            call.resolve(JSObject())
            return
        }

        val outAvgType = CruxAvgType.fromCode(cruxAvgType)

        val outPeriodType = CruxPeriodType.fromCode(cruxPeriodType)
        if (outPeriodType == null) {
            call.resolve(JSObject())
            return
        }

        // The definition is built the same way and paired with the sensor id.
        val wfValue: WFValue? = WFWorkoutSessionManager.get().getValueForDevice(
            sensorId, CruxDefn(
                outDataType, null, outAvgType, CruxPeriodDefn(
                    outPeriodType, periodIndex
                ), null
            )
        )

        wfValue?.let {
            val ret = JSObject()
            ret.put("value", wfValue.value.value as Any?)
            ret.put("formattedValue", wfValue.formattedValue)
            ret.put("formattedUnits", wfValue.formattedUnits)

            call.resolve(ret)
        } ?: call.resolve(JSObject())

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  WORKOUT PROFILES
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun createWorkoutProfile(call: PluginCall) {
        Log.d(TAG, "<< WSM createWorkoutProfile")
        // Workout profile calls are forwarded by name, and the registered handler resolves them.
        KPluginManager.get().call("createWorkoutProfile", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getWorkoutProfiles(call: PluginCall) {
        Log.d(TAG, "<< WSM getWorkoutProfiles")
        KPluginManager.get().call("getWorkoutProfiles", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getWorkoutProfile(call: PluginCall) {
        Log.d(TAG, "<< WSM getWorkoutProfile")
        KPluginManager.get().call("getWorkoutProfile", WPPluginCall(call))
    }
    
    @PluginMethod
    fun resetWorkoutProfile(call: PluginCall) {
        Log.d(TAG, "<< WSM resetWorkoutProfile")
        KPluginManager.get().call("resetWorkoutProfile", WPPluginCall(call))
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  WORKOUT ALERTS
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun createWorkoutAlert(call: PluginCall) {
        Log.d(TAG, "<< WSM createWorkoutAlert")
        // Alert calls are forwarded through KPluginManager unchanged.
        KPluginManager.get().call("createWorkoutAlert", WPPluginCall(call))
    }
    
    @PluginMethod
    fun enableWorkoutAlerts(call: PluginCall) {
        Log.d(TAG, "<< WSM enableWorkoutAlerts")
        KPluginManager.get().call("enableWorkoutAlerts", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getWorkoutAlerts(call: PluginCall) {
        Log.d(TAG, "<< WSM getWorkoutAlerts")
        KPluginManager.get().call("getWorkoutAlerts", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getWorkoutAlert(call: PluginCall) {
        Log.d(TAG, "<< WSM getWorkoutAlert")
        KPluginManager.get().call("getWorkoutAlert", WPPluginCall(call))
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  LOCATION
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun createSavedLocation(call: PluginCall) {
        Log.d(TAG, "<< WSM createSavedLocation")
        // Saved-location calls are forwarded by name.
        KPluginManager.get().call("createSavedLocation", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getSavedLocations(call: PluginCall) {
        Log.d(TAG, "<< WSM getSavedLocations")
        KPluginManager.get().call("getSavedLocations", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getSavedLocation(call: PluginCall) {
        Log.d(TAG, "<< WSM getSavedLocation")
        KPluginManager.get().call("getSavedLocation", WPPluginCall(call))
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  ROUTES
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun getUserRouteList(call: PluginCall) {
        Log.d(TAG, "<< WSM getUserRouteList")
        // Route calls are forwarded by name, and replies come from the registered handlers.
        KPluginManager.get().call("getUserRouteList", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getPublicRoutes(call: PluginCall) {
        Log.d(TAG, "<< WSM getPublicRoutes")
        KPluginManager.get().call("getPublicRoutes", WPPluginCall(call))
    }
    
    /**
     * Kept under the deprecated name and still forwarded. The annotation names getRouteDetails as
     * the replacement.
     */
    @PluginMethod
    @Deprecated("Use getRouteDetails")
    fun getRouteDetailsByClId(call: PluginCall) {
        Log.d(TAG, "<< WSM getRouteDetailsByClId")
        KPluginManager.get().call("getRouteDetailsByClId", WPPluginCall(call))
    }
    
    @PluginMethod
    fun getRouteDetails(call: PluginCall) {
        Log.d(TAG, "<< WSM getRouteDetails")
        KPluginManager.get().call("getRouteDetails", WPPluginCall(call))
    }
    
    @PluginMethod
    fun startRouteSync(call: PluginCall) {
        Log.d(TAG, "<< WSM startRouteSync")
        KPluginManager.get().call("startRouteSync", WPPluginCall(call))
    }
    
    @PluginMethod
    fun selectRoute(call: PluginCall) {
        Log.d(TAG, "<< WSM selectRoute")
        KPluginManager.get().call("selectRoute", WPPluginCall(call))
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  IMPORT
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun startPublicRouteSync(call: PluginCall) {
        Log.d(TAG, "<< WSM startPublicRouteSync")
        // Import calls are forwarded by name without checks here.
        KPluginManager.get().call("startPublicRouteSync", WPPluginCall(call))
    }
    
    @PluginMethod
    fun importRouteFromWorkout(call: PluginCall) {
        Log.d(TAG, "<< WSM importRouteFromWorkout")
        KPluginManager.get().call("importRouteFromWorkout", WPPluginCall(call))
    }
    
    @PluginMethod
    fun importPublicRoute(call: PluginCall) {
        Log.d(TAG, "<< WSM importPublicRoute")
        KPluginManager.get().call("importPublicRoute", WPPluginCall(call))
    }
    
    @PluginMethod
    fun bcSelectPlan(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSelectPlan")
        // Forwarded by name like the other delegated calls.
        KPluginManager.get().call("bcSelectPlan", WPPluginCall(call))
    }
    
    private fun getAppToken(call: PluginCall): String? {
        // Returns the optional appToken string, or null when it is absent.
        return call.getString("appToken")
    }
    
    private fun getSensorId(call: PluginCall): Int? {
        // Returns sensorId as an Int, or null when it is absent.
        return call.getInt("sensorId")
    }

    private fun getNum(call: PluginCall, key : String) : Number? {
        return call.getInt(key) ?: call.getLong(key) ?: call.getFloat(key) ?: call.getDouble(key)
    }

    private fun getElemnt(appToken: String?): StdSensorElemnt? {
        // A null token returns null without asking StdSensorManager.
        appToken ?: return null
        return StdSensorManager.get().getElemnt(appToken)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  BOLT WIFI
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @PluginMethod
    fun bcGetBoltWifiNetworks(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetBoltWifiNetworks")
        
        // Either appToken or sensorId identifies the device. When both are present appToken takes
        // precedence. When neither is present the reply is an empty object.
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            call.resolve(JSObject())
            return
        }
        
        val wifiNetworks: Map<Int, BoltWifi.BWifiNetwork>? =
            if (appToken != null)      WFBCBoltWifiManager.get().getWifiNetworks(appToken)
            else if (sensorId != null) WFBCBoltWifiManager.get().getWifiNetworks(sensorId)
            else null
        
        // An unknown device gives a null map and an empty reply.
        if (wifiNetworks == null) {
            call.resolve(JSObject())
            return
        }
        
        val ret = JSObject()
        // Each network is keyed by its Int map key as a string, so key 3 becomes "3". hasAuthError
        // is read through a method call, while the other fields are properties.
        for ((key, value) in wifiNetworks) {
            val wifiNetwork = JSObject()
            wifiNetwork.put("id", value.id)
            wifiNetwork.put("ssid", value.ssid)
            wifiNetwork.put("securityType", value.securityType)
            wifiNetwork.put("signalLevel", value.signalLevel)
            wifiNetwork.put("isSaved", value.isSaved)
            wifiNetwork.put("isAvailable", value.isAvailable)
            wifiNetwork.put("isConnected", value.isConnected)
            wifiNetwork.put("hasAuthError", value.hasAuthError())
            ret.put(key.toString(), wifiNetwork)
        }
        call.resolve(ret)
    }
    
    @PluginMethod
    fun bcGetBoltWifiStatus(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGtBoltWifiStatus")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            call.resolve(JSObject())
            return
        }
        
        // Uses the same lookup order as the network list: appToken first, then sensorId.
        val wifiStatus = if (appToken != null)      WFBCBoltWifiManager.get().getWifiStatus(appToken)
        else if (sensorId != null) WFBCBoltWifiManager.get().getWifiStatus(sensorId)
        else null
        
        if (wifiStatus == null) {
            call.resolve(JSObject())
            return
        }
        
        // Returns connection state, state, allowed flag, ssid, scanning flag and signal level from
        // one status read.
        val ret = JSObject()
        ret.put("connectionState", wifiStatus.connectionState)
        ret.put("state", wifiStatus.state)
        ret.put("isAllowed", wifiStatus.isAllowed)
        ret.put("ssid", wifiStatus.ssid)
        ret.put("isScanning", wifiStatus.isScanning)
        ret.put("signalLevel", wifiStatus.signalLevel)
        
        call.resolve(ret)
    }
    
    @PluginMethod
    fun bcIsBoltWifiAllowed(call: PluginCall) {
        Log.d(TAG, "<< WSM bcIsBoltWifiAllowed")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            call.resolve(JSObject())
            return
        }
        
        // Comparing with true turns a null answer into false, so an unknown device reports allowed
        // false.
        val allowed = if (appToken != null) WFBCBoltWifiManager.get().isAllowed(appToken) == true
        else if (sensorId != null) WFBCBoltWifiManager.get().isAllowed(sensorId) == true
        else false
        
        
        val ret = JSObject()
        ret.put("allowed", allowed)
        
        call.resolve(ret)
    }
    
    @PluginMethod
    fun bcAllowBoltWifi(call: PluginCall) {
        Log.d(TAG, "<< WSM bcAllowBoltWifi")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        // Write operations report missing identifiers as completed false, whereas the getters
        // above resolve an empty object.
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcAllowBoltWifi bad args")
            resolveCompleted(call, false)
            return
        }
        
        // A missing allow flag disallows Wi-Fi.
        val allowParam = call.getBoolean("allow") ?: false
        
        val result = if (appToken != null) WFBCBoltWifiManager.get().allowWifi(appToken, allowParam)
        else if (sensorId != null) WFBCBoltWifiManager.get().allowWifi(sensorId, allowParam)
        else false
        
        resolveCompleted(call, result)
    }
    
    @PluginMethod
    fun bcConnectHiddenBoltWifi(call: PluginCall) {
        Log.d(TAG, "<< WSM bcConnectHiddenBoltWifi")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcConnectHiddenBoltWifi bad args")
            resolveCompleted(call, false)
            return
        }
        
        // A missing ssid or password becomes an empty string and is still sent.
        val ssid = call.getString("ssid") ?: ""
        val password = call.getString("password") ?: ""
        
        val result = if (appToken != null) WFBCBoltWifiManager.get()
            .connectHiddenWifi(appToken, ssid, password)
        else if (sensorId != null) WFBCBoltWifiManager.get()
            .connectHiddenWifi(sensorId, ssid, password)
        else false
        
        resolveCompleted(call, result)
    }
    
    @PluginMethod
    fun bcConnectBoltWifi(call: PluginCall) {
        Log.d(TAG, "<< WSM bcConnectBoltWifi")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcConnectBoltWifi bad args")
            resolveCompleted(call, false)
            return
        }
        
        // wifiNetwork is parsed by WFBCBoltWifiManager.parseWifiNetwork. A parsed id of -1 is
        // treated as a parse failure and ends the call with completed false.
        val wifiNetworkJSON: JSObject = call.getObject("wifiNetwork")
        val wifiNetwork = WFBCBoltWifiManager.parseWifiNetwork(wifiNetworkJSON)
        
        if (wifiNetwork.id == -1) {
            Log.e(TAG, "bcConnectBoltWifi parseWifiNetwork FAILED")
            resolveCompleted(call, false)
            return
        }
        
        // The password is optional and defaults to an empty string.
        val password = call.getString("password") ?: ""
        
        val result = if (appToken != null) WFBCBoltWifiManager.get()
            .connectWifi(appToken, wifiNetwork, password)
        else if (sensorId != null) WFBCBoltWifiManager.get()
            .connectWifi(sensorId, wifiNetwork, password)
        else false
        
        resolveCompleted(call, result)
    }
    
    @PluginMethod
    fun bcForgetBoltWifi(call: PluginCall) {
        Log.d(TAG, "<< WSM bcForgetBoltWifi")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcForgetBoltWifi bad args")
            resolveCompleted(call, false)
            return
        }
        
        // Parsed and checked exactly as in bcConnectBoltWifi before forgetting.
        val wifiNetworkJSON: JSObject = call.getObject("wifiNetwork")
        val wifiNetwork = WFBCBoltWifiManager.parseWifiNetwork(wifiNetworkJSON)
        
        if (wifiNetwork.id == -1) {
            Log.e(TAG, "bcForgetBoltWifi parseWifiNetwork FAILED")
            resolveCompleted(call, false)
            return
        }
        
        val result = if (appToken != null) WFBCBoltWifiManager.get()
            .forgetWifi(appToken, wifiNetwork)
        else if (sensorId != null) WFBCBoltWifiManager.get()
            .forgetWifi(sensorId, wifiNetwork)
        else false
        
        resolveCompleted(call, result)
    }
    
    @PluginMethod
    fun bcRequestUpdatedWifiStatus(call: PluginCall) {
        Log.d(TAG, "<< WSM bcRequestUpdatedWifiStatus")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcRequestUpdatedWifiStatus bad args")
            resolveCompleted(call, false)
            return
        }
        
        // completed carries the manager's result for the status request.
        val result = if (appToken != null) WFBCBoltWifiManager.get()
            .requestUpdatedWifiStatus(appToken)
        else if (sensorId != null) WFBCBoltWifiManager.get()
            .requestUpdatedWifiStatus(sensorId)
        else false
        
        resolveCompleted(call, result)
    }
    
    @PluginMethod
    fun bcStartBoltWifiScan(call: PluginCall) {
        Log.d(TAG, "<< WSM bcStartBoltWifiScan")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcStartBoltWifiScan bad args")
            resolveCompleted(call, false)
            return
        }
        
        // The scan is started on the device that the token or id selects, and completed carries
        // the result.
        val result = if (appToken != null) WFBCBoltWifiManager.get().startWifiScan(appToken)
        else if (sensorId != null) WFBCBoltWifiManager.get().startWifiScan(sensorId)
        else false
        
        resolveCompleted(call, result)
    }
    
    @PluginMethod
    fun bcStopBoltWifiScan(call: PluginCall) {
        Log.d(TAG, "<< WSM bcStopBoltWifiScan")
        
        val appToken = getAppToken(call)
        val sensorId = getSensorId(call)
        
        if (sensorId == null && appToken == null) {
            Log.e(TAG, "bcStartBoltWifiScan bad args")
            resolveCompleted(call, false)
            return
        }
        
        // Stopping uses the same lookup order and reports the manager's result.
        val result = if (appToken != null) WFBCBoltWifiManager.get().stopWifiScan(appToken)
        else if (sensorId != null) WFBCBoltWifiManager.get().stopWifiScan(sensorId)
        else false
        
        resolveCompleted(call, result)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  BOLT CONFIG
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PluginMethod
    fun bcGetAutoShutdownDurationMin(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetAutoShutdownDuration")

        // Config getters need appToken. Without it they resolve an empty object.
        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        val min = StdCfgElemnt.getAutoShutdownDurationMin(appToken)
        val ret = JSObject()
        ret.put("minutes", min)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetAutoShutdownDurationMin(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetAutoShutdownDuration")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        // Config setters resolve an empty object, not completed false, when appToken or the value
        // is missing. A reply without a completed key means nothing was written.
        val min = call.getInt("minutes", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setAutoShutdownDurationMin(appToken, min)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetBacklightCfg(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetBacklightCfg")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // The backlight setting is returned under backlightCfg. The setter takes an index under
        // the same key.
        val cfg = StdCfgElemnt.getBacklightCfg(appToken)
        val ret = JSObject()
        ret.put("backlightCfg", cfg)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetBacklightCfg(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetBacklightCfg")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val cfgIdx = call.getInt("backlightCfg", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setBacklightCfg(appToken, cfgIdx)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetBacklightDurationSec(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetBacklightDurationSec")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // The backlight duration is returned in seconds under seconds.
        val sec = StdCfgElemnt.getBacklightDurationSec(appToken)
        val ret = JSObject()
        ret.put("seconds", sec)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetBacklightDurationSec(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetBacklightDurationSec")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val sec = call.getInt("seconds", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setBacklightDurationSec(appToken, sec)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetLightDarkMode(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetLightDarkMode")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // The mode is returned under mode. Its change event is lightDarkModeChange.
        val mode = StdCfgElemnt.getLightDarkMode(appToken)
        val ret = JSObject()
        ret.put("mode", mode)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetLightDarkMode(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetLightDarkMode")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val modeIdx = call.getInt("mode", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setLightDarkMode(appToken, modeIdx)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetAutoRerouteEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetAutoRerouteEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // The flag comes from isAutoReroute, and the matching change event is
        // autoRerouteEnabledChange.
        val enabled = StdCfgElemnt.isAutoReroute(appToken)
        val ret = JSObject()
        ret.put("enabled", enabled)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetAutoRerouteEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetAutoRerouteEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val enabled = call.getBoolean("enabled", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setAutoReRoute(appToken, enabled)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetAlwaysRotateMapsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetAlwaysRotateMapsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // "Always rotate maps" is stored as follow-with-heading. Its change event is
        // alwaysRotateMapsEnabledChange.
        val enabled = StdCfgElemnt.isFollowWithHeading(appToken)
        val ret = JSObject()
        ret.put("enabled", enabled)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetAlwaysRotateMapsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetAlwaysRotateMapsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val enabled = call.getBoolean("enabled", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setMapFollowWithHeading(appToken, enabled)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetPhoneAlertsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetPhoneAlertsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // Phone-call alerts, with the change event phoneAlertsEnabledChange.
        val enabled = StdCfgElemnt.isAlertPhoneCall(appToken)
        val ret = JSObject()
        ret.put("enabled", enabled)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetPhoneAlertsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetPhoneAlertsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val enabled = call.getBoolean("enabled", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setAlertPhoneCall(appToken, enabled)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetMsgAlertsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetMsgAlertsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // Message alerts, with the change event msgAlertsEnabledChange.
        val enabled = StdCfgElemnt.isAlertPhoneMsg(appToken)
        val ret = JSObject()
        ret.put("enabled", enabled)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetMsgAlertsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetMsgAlertsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val enabled = call.getBoolean("enabled", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setAlertPhoneMsg(appToken, enabled)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetEmailAlertsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetEmailAlertsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // Email alerts, with the change event emailAlertsEnabledChange.
        val enabled = StdCfgElemnt.isAlertPhoneEmail(appToken)
        val ret = JSObject()
        ret.put("enabled", enabled)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetEmailAlertsEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetEmailAlertsEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val enabled = call.getBoolean("enabled", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setAlertPhoneEmail(appToken, enabled)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetDndIntervalSec(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetDndIntervalSec")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // The interval is stored as a TimePeriod and returned in seconds through asSeconds.
        val interval = StdCfgElemnt.getDndInterval(appToken)
        val data = JSObject()
        data.put("seconds", interval.asSeconds())
        call.resolve(data)
    }

    @PluginMethod
    fun bcSetDndIntervalSec(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetDndIntervalSec")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        // seconds is read as a double, so fractions survive. For example, 90.5 becomes
        // TimePeriod.fromSeconds(90.5).
        val seconds = call.getDouble("seconds", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setDndInterval(appToken, TimePeriod.fromSeconds(seconds))
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetNotificationSoundEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetNotificationSoundEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // Notification sound maps to the buzz setting. Its change event is
        // notificationSoundEnabledChange.
        val enabled = StdCfgElemnt.isAlertsNotifsBuzz(appToken)
        val ret = JSObject()
        ret.put("enabled", enabled)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetNotificationSoundEnabled(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetNotificationSoundEnabled")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val enabled = call.getBoolean("enabled", null) ?: run { call.resolve(JSObject()); return }

        StdCfgElemnt.setAlertsNotifsBuzz(appToken, enabled)
        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcIsNotificationPermissionSupported(call: PluginCall) {
        Log.d(TAG, "<< WSM bcIsPermissionSupported")

        // type defaults to -1, which matches no branch and answers supported false.
        val permissionType = call.getInt("type", -1)

        // 0 = email, 1 = message, 2 = phone call
        val supported = when (permissionType) {
            0 -> {
                // opt may return no manager, and then every type answers false.
                StdElemntNotificationManager.opt()?.isEmailSupported() ?: false
            }
            1 -> {
                StdElemntNotificationManager.opt()?.isMsgSupported() ?: false
            }
            2 -> {
                StdElemntNotificationManager.opt()?.isPhoneSupported() ?: false
            }
            else -> false
        }

        val ret = JSObject()
        ret.put("supported", supported)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcIsNotificationPermissionPermitted(call: PluginCall) {
        Log.d(TAG, "<< WSM bcIsPermissionPermitted")

        // Uses the same type codes and -1 default as the supported check, answering permitted
        // false for unknown types.
        val permissionType = call.getInt("type", -1)

        // 0 = email, 1 = message, 2 = phone call
        val permitted = when (permissionType) {
            0 -> {
                StdElemntNotificationManager.opt()?.isEmailPermitted() ?: false
            }
            1 -> {
                StdElemntNotificationManager.opt()?.isMsgPermitted() ?: false
            }
            2 -> {
                StdElemntNotificationManager.opt()?.isPhonePermitted() ?: false
            }
            else -> false
        }

        val ret = JSObject()
        ret.put("permitted", permitted)
        call.resolve(ret)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  FIRMWARE UPDATE
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PluginMethod
    fun bcGetFirmwareStatus(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetFirmwareStatus")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // Get elemnt from appToken
        val elemnt = StdSensorManager.get().getElemnt(appToken)
        // Get stdBoltCfgProcessor from elemnt
        val stdBoltCfgProcessor = elemnt?.getProcessor(StdBoltCfgProcessor::class.java)

        // A missing device and a device without a StdBoltCfgProcessor both resolve an empty
        // object.
        if (stdBoltCfgProcessor != null) {
            // Get fwuStatus
            val fwuStatus = stdBoltCfgProcessor.fwuStatus

            val ret = JSObject()

            // The reply holds the current and recommended versions, progress percentage, upgrade
            // state and in-progress flag, all read from one fwuStatus.
            ret.put("currentVersion", fwuStatus.getCurrentVersion())
            ret.put("recommendedVersion", fwuStatus.getRecommendedVersion())

            ret.put("progressPercent", fwuStatus.getProgressPerc())
            ret.put("upgradeState", fwuStatus.getUpgradeState())

            ret.put("isInProgress", fwuStatus.isInProgress)

            call.resolve(ret)
        } else {
            call.resolve(JSObject())
        }
    }

    @PluginMethod
    fun bcStartFirmwareUpdate(call: PluginCall) {
        Log.d(TAG, "<< WSM bcStartFirmwareUpdate")
        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // An unknown token resolves an empty object. Otherwise startFwu is called, and completed
        // true reports only that the call was made. Progress reaches JS through
        // boltFwuStatusChangeEvent.
        val elemnt = StdSensorManager.get().getElemnt(appToken) ?: run { call.resolve(JSObject()); return }

        elemnt.startFwu()

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcGetFirstRunState(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetFirstRunState")
        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        // The first-run state is returned under state.
        val state = StdCfgElemnt.getFirstRunState(appToken)
        val ret = JSObject()
        ret.put("state", state)
        call.resolve(ret)
    }

    @PluginMethod
    fun bcSetFirstRunState(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSetFirstRunState")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }
        val stateIdx = call.getInt("state", null) ?: run { call.resolve(JSObject()); return }

        // The fixed string "WSM" is passed as the third argument to setFirstRunState.
        StdCfgElemnt.setFirstRunState(appToken, stateIdx, "WSM")
        resolveCompleted(call, true)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  MAPS
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun getStdBoltCfgProcessor(appToken: String?) : StdBoltCfgProcessor? {
        // Follows the chain from token to device to processor, and a null at any step gives null.
        return getElemnt(appToken)?.getProcessor(StdBoltCfgProcessor::class.java)
    }

    @PluginMethod
    fun bcCheckStartMapTilePackSync(call: PluginCall) {
        Log.d(TAG, "<< WSM bcCheckStartMapTilePackSync")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // If the token names no device, or the device has no StdBoltCfgProcessor, the chain is
        // null and the call resolves an empty object. Otherwise the sync check is started and
        // completed true is reported.
        StdSensorManager.get().getElemnt(appToken)?.getProcessor(StdBoltCfgProcessor::class.java)
            ?.checkStartMapTilePackSync() ?: run { call.resolve(JSObject()); return}

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcIsMapPackSynced(call: PluginCall) {
        Log.d(TAG, "<< WSM bcIsMapPackSynced")

        val appToken = getAppToken(call) ?: run { call.resolve(JSObject()); return }

        // Without a device or processor the reply is an empty object. The return inside let keeps
        // the fallback from resolving the call a second time.
        StdSensorManager.get().getElemnt(appToken)?.getProcessor(StdBoltCfgProcessor::class.java)
            ?.let {
                val ret = JSObject()
                // synced is true only when the sync state is exactly SYNCED. Every other state
                // reports false.
                ret.put("synced", (it.mapTilePackSyncState == CruxBoltMapTilePackSyncState.SYNCED))
                call.resolve(ret)
                return
            } ?: run { call.resolve(JSObject()); return }
    }

    private fun getMapPack(appToken: String?): IStdElemntMapPack? {
        return getStdBoltCfgProcessor(appToken)?.getMapPack()
    }

    @PluginMethod
    fun bcGetMapPack(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetMapPack")

        // A token with no map pack, including a missing token, resolves an empty object.
        val mapPack = getMapPack(getAppToken(call))
        if (mapPack == null) {
            call.resolve(JSObject())
            return
        }

        val version = mapPack.version
        val availableSize = mapPack.elemntAvailableSize
        val mapUpgradeRequired = mapPack.isElemntMapUpgradeRequired

        // Only the top-level packs are listed, each one without its children.
        val wifiNwCount = mapPack.elemntWifiNwCount
        val topPacks = mapPack.getTopTilePacks()
        val tilePacks = JSONArray()
        for (tilePack in topPacks) {
            tilePacks.put(getTilePackJson(tilePack, version, false))
        }

        val result = JSObject()
        result.put("version", version)
        result.put("mapUpgradeRequired", mapUpgradeRequired)
        result.put("wifiNwCount", wifiNwCount)

        // availableSpace appears only when the device reported a size.
        availableSize?.let {
            result.put("availableSpace", it)
        }


        result.put("tilePacks", tilePacks)

        // uninstalledTilePackCount is the size of the getElemntUninstalledTilePacks result. The
        // packs themselves are not sent.
        val nonInitializedTilePacks = StdElemntMapUtils.getElemntUninstalledTilePacks(mapPack)
        result.put("uninstalledTilePackCount", nonInitializedTilePacks.size)

        call.resolve(result)
    }

    @PluginMethod
    fun bcGetTilePack(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetTilePack")

        // tilePackId is read as an Int and widened to Long for the map pack lookup.
        val packId = call.getInt("tilePackId", null)

        if (packId == null) {
            call.resolve(JSObject())
            return
        }

        val tilePackId: Long = packId.toLong()

        val mapPack = getMapPack(getAppToken(call))
        if (mapPack == null) {
            call.resolve(JSObject())
            return
        }

        val tilePack = mapPack.getTilePack(tilePackId)
        if (tilePack == null) {
            call.resolve(JSObject())
            return
        }

        val mapPackVersion = mapPack.version
        // Passing recursive true adds one level of children. Grandchildren are not included,
        // because the children are built with recursive false.
        val json = getTilePackJson(tilePack, mapPackVersion, true)

        val result = JSObject()
        result.put("tilePack", json)

        call.resolve(result)
    }

    @PluginMethod
    fun bcGetAllActiveTilePacks(call: PluginCall) {
        Log.d(TAG, "<< WSM bcGetAllActiveTilePacks")

        val mapPack = getMapPack(getAppToken(call))
        if (mapPack == null) {
            call.resolve(JSObject())
            return
        }

        val version = mapPack.version
        val tilePacks = JSONArray()
        // Lists the active packs from getElemntActiveTilePacks as a flat list without children.
        // Each pack's upgrade size uses this map pack's version.
        val active = StdElemntMapUtils.getElemntActiveTilePacks(mapPack)
        for (tilePack in active) {
            tilePacks.put(getTilePackJson(tilePack, version, false))
        }

        val result = JSObject()
        result.put("tilePacks", tilePacks)

        call.resolve(result)
    }

    @PluginMethod
    fun bcSendUpgradeMapTilePack(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSendDownloadMapTilePack")

        // The upgrade passes tilePackId as an Int, whereas download and delete widen it to Long
        // first.
        val tilePackId = call.getInt("tilePackId", null) ?: run { call.resolve(JSObject()); return }

        val elemnt = getElemnt(getAppToken(call)) ?: run { call.resolve(JSObject()); return }

        val stdBoltCfgProcessor = elemnt.getProcessor(StdBoltCfgProcessor::class.java) ?: run { call.resolve(JSObject()); return }

        // completed true reports only that sendUpgradeMapTilePack was called.
        stdBoltCfgProcessor.sendUpgradeMapTilePack(tilePackId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcSendDownloadMapTilePack(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSendDownloadMapTilePack")

        // tilePackId is required, and so are a known device and its StdBoltCfgProcessor. Each
        // missing piece resolves an empty object.
        val packId: Number? = call.getInt("tilePackId", null)

        if (packId == null) {
            call.resolve(JSObject())
            return
        }

        val tilePackId: Long = packId.toLong()

        val elemnt = getElemnt(getAppToken(call))
        if (elemnt == null) {
            call.resolve(JSObject())
            return
        }

        val processor = elemnt.getProcessor(StdBoltCfgProcessor::class.java)
        if (processor == null) {
            call.resolve(JSObject())
            return
        }

        processor.sendDownloadMapTilePack(tilePackId)

        resolveCompleted(call, true)
    }

    @PluginMethod
    fun bcSendDeleteMapTilePack(call: PluginCall) {
        Log.d(TAG, "<< WSM bcSendDeleteMapTilePack")

        // Uses the same checks as download before sendDeleteMapTilePack.
        val packId: Number? = call.getInt("tilePackId", null)

        if (packId == null) {
            call.resolve(JSObject())
            return
        }

        val tilePackId: Long = packId.toLong()

        val elemnt = getElemnt(getAppToken(call))
        if (elemnt == null) {
            call.resolve(JSObject())
            return
        }

        val processor = elemnt.getProcessor(StdBoltCfgProcessor::class.java)
        if (processor == null) {
            call.resolve(JSObject())
            return
        }

        processor.sendDeleteMapTilePack(tilePackId)

        resolveCompleted(call, true)
    }

    /**
     * Serialises one tile pack. installedSize and upgradeSize are computed by StdElemntMapUtils,
     * the latter against the version passed in, so callers pass the version of the map pack the
     * tile belongs to.
     */
    private fun getTilePackJson(
        t: IStdElemntMapTilePack,
        version: Int,
        recursive: Boolean
    ): JSObject {

        val json = JSObject()

        json.put("id", t.id)
        json.put("name", t.name)
        json.put("isFolder", t.isFolder)

        json.put("totalSize", t.totalSize)
        json.put("installedSize", StdElemntMapUtils.getElemntInstalledSize(t, true))
        json.put("upgradeSize", StdElemntMapUtils.getElemntUpgradeSize(t, version))

        // version, state and progress appear only when the pack has device status. Otherwise JS
        // sees those keys missing.
        val elemntTilePackStatus = t.elemntTilePackStatus
        if (elemntTilePackStatus != null) {
            json.put("version", elemntTilePackStatus.version)
            json.put("state", elemntTilePackStatus.state)
            json.put("progress", elemntTilePackStatus.progress)
        }

        // Children are serialised with recursive false, so the output never goes more than one
        // level below t.
        if (recursive) {
            val innerPacks = t.getChildren()
            val childPackArray = JSONArray()
            for (iTilePack in innerPacks) {
                childPackArray.put(getTilePackJson(iTilePack, version, false))
            }
            json.put("tilePacks", childPackArray)
        }

        return json

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  PROJECT LIVE
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PluginMethod
    fun editLocalEntity(call: PluginCall) {
        Log.d(TAG, "<< WSM editLocalEntity")

        // Forwarded by name, and the registered handler resolves the call.
        KPluginManager.get().call("editLocalEntity", WPPluginCall(call))
    }

    @PluginMethod
    fun getLiveTrackStatus(call: PluginCall) {
        Log.d(TAG, "<< WSM getLiveTrackStatus")

        // The live-tracking status comes from the handler registered under this name.
        KPluginManager.get().call("getLiveTrackStatus", WPPluginCall(call))
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  UTILITY
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private fun resolveCompleted(call: PluginCall, completed: Boolean) {
        // Standard reply for actions, {completed: true|false}. Several handlers resolve an empty
        // object on missing arguments instead, so callers can see either shape.
        val data = JSObject()
        data.put("completed", completed)
        call.resolve(data)
    }
}
