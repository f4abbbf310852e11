/*
 * Keeps an in-memory list of app notifications about paired sensors, covering firmware-upgrade and
 * low-battery alerts, and can mirror each one as an Android system notification. The sensor and
 * remote-sensor listeners started in onStart re-run the firmware check on every event they
 * receive, and onPoll re-runs the low-battery check. Each check runs on an IO coroutine and builds
 * a candidate notification for each sensor. It then adds that candidate if it is not already held,
 * or removes it. Every access to the list goes through synchronized(lock), and each add or remove
 * sends a local broadcast that Listener subclasses receive.
 */
package com.ralrevio.fitness.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.fitness.R
import com.ralrevio.fitness.application.WFApplication
import com.ralrevio.fitness.notification.WFLocalNotification
import com.ralrevio.fitness.notification.WFLocalNotificationFwu
import com.ralrevio.fitness.notification.WFLocalNotificationLowBattery
import com.ralrevio.fitness.utils.WFExperimentalFeature
import com.ralrevio.fitness.utils.hasLowBattery
import com.ralrevio.support.intents.LocalIntentListener
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdworkout.StdSessionManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callers reach the running instance through the companion get(), which asks StdApp for the
 * registered manager.
 */
class WFLocalNotificationsManager(context: Context) : StdManager(context) {

    /**
     * Registers the notification channels once all managers have started, so the channel ids that
     * addNotification passes to notifySystem exist on the NotificationManager.
     */
    override fun onAllStarted() {
        createNotificationChannels()
    }

    /**
     * The same listener objects must be passed to stop in onStop, which is why they are held as
     * fields.
     */
    override fun onStart() {
        stdSensorManagerListener.start(context)
        stdSensorListener.start(context)
        stdRemoteSensorListener.start(context)
        stdRemoteSensorProcessorListener.start(context)
    }

    override fun onStop() {
        stdSensorManagerListener.stop()
        stdSensorListener.stop()
        stdRemoteSensorListener.stop()
        stdRemoteSensorProcessorListener.stop()
    }

    override fun TAG(): String = TAG

    /**
     * The low-battery check runs only when pollCountSec is a multiple of 60: 0, 60 and 120 trigger
     * it, but 125 does not.
     */
    override fun onPoll(pollCountSec: Long) {
        if (pollCountSec % 60 == 0L) {
            checkScheduleLowBatteryNotifications()
        }
    }

    /**
     * Copies the list under the lock and searches the copy. It returns the first entry with a
     * matching id, a soft-deleted match only when includeIfSoftDeleted is true, and null for an
     * unknown id.
     */
    fun getNotification(id: String, includeIfSoftDeleted: Boolean = false): WFLocalNotification? {
        val notifications = synchronized(lock) { ArrayList(lock.notifications) }
        val notification = notifications.firstOrNull { it.id == id }
        if (notification != null && (!notification.softDeleted || includeIfSoftDeleted)) {
            return notification
        }
        return null
    }

    /**
     * Sorting by negative age puts the oldest first: ages 1000 and 10 become -1000 and -10, so the
     * 1000 ms entry comes first.
     */
    fun getNotifications(includeSoftDeleted: Boolean = false): List<WFLocalNotification> =

    synchronized(lock) { ArrayList(lock.notifications) }
        .filter { includeSoftDeleted || !it.softDeleted }
        .sortedBy { -it.createdAt.ageMs }

    /**
     * Returns without effect while the LOCAL_NOTIFICATIONS feature is off. The duplicate test and
     * the insert share one synchronized block, so two concurrent checks cannot both add an equal
     * notification.
     */
    private suspend fun addNotification(
        notification: WFLocalNotification,
        postSystemNotification: Boolean,
        notificationChannel: String,
    ) {
        if (!WFExperimentalFeature.LOCAL_NOTIFICATIONS.isEnabled(context)) {
            return
        }

        synchronized(lock) {
            if (lock.notifications.contains(notification)) return
            lock.notifications.add(notification)
        }

        if (postSystemNotification) {
            // notifySystem is called on the main dispatcher, while the list update above ran on
            // the calling IO thread.
            withContext(Dispatchers.Main) {
                notification.notifySystem(context, notificationChannel)
            }
        }

        Listener.notifyNotificationAdded(context)
    }

    /**
     * The background work of both schedule checks is launched here, off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    ///////////////////////////////////////////////////////////////////////////////////
//    StdSensorProfileManager
    ///////////////////////////////////////////////////////////////////////////////////

    private val stdSensorManagerListener: StdSensorProfileManager.Listener =
        object : StdSensorProfileManager.Listener() {

            // Unpairing a sensor drops every firmware notification tied to that sensor id,
            // including remote-sensor ones.
            override fun onSensorUnpaired(
                sensorId: Int,
                profileId: Int,
                intentTag: String?,
            ) {
                removeSensorNotifications(sensorId)
            }
        }

    ///////////////////////////////////////////////////////////////////////////////////
//    StdSensor FWU
    ///////////////////////////////////////////////////////////////////////////////////
    private val stdSensorListener = object : StdSensor.Listener() {
        // The sensorId is not used, and every paired sensor is re-evaluated on each status change.
        override fun onFwuStatusChanged(sensorId: Int) {
            checkScheduleFirmwareUpgradeNotifications()
        }

        override fun onConnectionStateChanged(
            sensorId: Int,
            state: HardwareConnectorEnums.SensorConnectionState,
        ) {
            checkScheduleFirmwareUpgradeNotifications()
        }
    }

    private val stdRemoteSensorListener = object : StdRemoteSensor.Listener() {
        override fun onFirmwareUpgradeRequired(
            sensorId: Int,
            remoteSensorId: CruxBoltSensorId,
        ) {
            checkScheduleFirmwareUpgradeNotifications()
        }
    }

    private val stdRemoteSensorProcessorListener = object : StdRemoteSensorProcessor.Listener() {
        override fun onSensorStatus(
            proxySensorId: Int,
            remoteSensorId: CruxBoltSensorId,
        ) {
            checkScheduleFirmwareUpgradeNotifications()
        }
    }

    /**
     * Subclasses override the two open hooks. populateFilter limits delivery to the two actions
     * sent by the companion, and onReceive ignores any other action.
     */
    abstract class Listener : LocalIntentListener() {

        override fun onReceive(action: String, intent: Intent) {
            when (action) {
                NOTIFICATION_ADDED -> onNotificationAdded()
                NOTIFICATION_REMOVED -> onNotificationRemoved()
            }
        }

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(NOTIFICATION_ADDED)
            filter.addAction(NOTIFICATION_REMOVED)
        }

        open fun onNotificationAdded() {
        }

        open fun onNotificationRemoved() {
        }

        companion object {
            private const val PREFIX = "WFLocalNotificationsManagerListener"

            private const val NOTIFICATION_ADDED = "${PREFIX}.NOTIFICATION_ADDED"

            /**
             * Internal so that only this module, in practice the manager, announces list changes.
             */
            internal fun notifyNotificationAdded(context: Context) {
                sendLocalBroadcast(context, Intent(NOTIFICATION_ADDED))
            }

            private const val NOTIFICATION_REMOVED = "${PREFIX}.NOTIFICATION_REMOVED"

            internal fun notifyNotificationRemoved(context: Context) {
                sendLocalBroadcast(context, Intent(NOTIFICATION_REMOVED))
            }
        }
    }

    /**
     * Returns early when FWU_ALERTS is off. Otherwise it checks every paired sensor on the IO
     * scope and decides per sensor whether a firmware notification should exist.
     */
    private fun checkScheduleFirmwareUpgradeNotifications() {
        if (!WFExperimentalFeature.FWU_ALERTS.isEnabled(context)) {
            return
        }

        coroutineScope.launch {

            val queryParams = WFApplication.defaultPairedSensorQuery(true)
            val sensors = StdSensorManager.get().getSensors(queryParams)

            for (sensor: StdSensor in sensors) {
                var upgradeRequired = false

                val fwVersionProcessor = sensor.getProcessor(StdFirmwareVersionProcessor::class.java)
                // A locally reported upgrade counts only while the sensor is connected.
                if (sensor.isConnected && fwVersionProcessor != null && fwVersionProcessor.isFirmwareUpgradeRequired) {
                    upgradeRequired = true
                }
                // The recommended version is read even when no upgrade is required, and a null
                // version stops the add at the check below.
                var fwVersion: String? = fwVersionProcessor?.recommendedVersionName

                // Left power pedals also depend on their right-side remote. If the remote is
                // missing, or paired but disconnected, the result is false even when the left
                // pedal needs an upgrade. If the right pedal is connected and only it needs one,
                // the result is true and the right pedal's version is used. If the remote is
                // present but unpaired, the left pedal's own result stands.
                if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                    val remoteSensor: StdRemoteSensor? =
                        sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
                    if (remoteSensor != null) {
                        if (remoteSensor.isPaired) {
                            val connectionState =
                                remoteSensor.connectionState
                            if (connectionState.isConnected) {
                                if (!upgradeRequired) {
                                    if (remoteSensor.isFirmwareUpgradeRequired) {
                                        upgradeRequired = true
                                        fwVersion = remoteSensor.recommendedVersionName
                                    }
                                }
                            } else {
                                upgradeRequired = false // stop notifying that an upgrade is required
                            }
                        }
                    } else {
                        upgradeRequired = false // stop notifying that an upgrade is required
                    }
                }

                // The candidate is built on both paths, because add and remove both locate the
                // stored entry by equality with it.
                val notification = WFLocalNotificationFwu(sensor = sensor, firmwareVersion = fwVersion ?: "")

                if (upgradeRequired && fwVersion != null) {
                    if (!hasCreatedNotification(notification)) {

                        // Should we post a system notification?
                        val postSystemNotification = !StdSessionManager.get().isLive

                        // Always add a list notification
                        addNotification(
                            notification,
                            postSystemNotification,
                            NOTIFICATION_CHANNEL_ID_FIRMWARE_UPDATE
                        )
                    }
                } else {
                    removeNotification(notification)
                }
                // The remote-sensor check runs for every sensor, whatever was decided above.
                checkScheduleRemoteSensorFirmwareUpgradeNotifications(sensor)
            }
        }
    }

    /**
     * Handles a KICKR CLIMB remote on the given sensor. When no upgrade is required, remoteSensor
     * is reset to null, so the candidate carries no remote.
     */
    private suspend fun checkScheduleRemoteSensorFirmwareUpgradeNotifications(sensor: StdSensor) {
        var upgradeRequired = false
        var fwVersion: String? = null
        var remoteSensor: StdRemoteSensor? = null

        remoteSensor = sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) ?: null
        if (remoteSensor != null && remoteSensor.isFirmwareUpgradeRequired) {
            upgradeRequired = true
            fwVersion = remoteSensor.recommendedVersionName
        } else {
            remoteSensor = null
        }

        val notification =
            WFLocalNotificationFwu(sensor = sensor, remoteSensor = remoteSensor, firmwareVersion = fwVersion ?: "")
        if (upgradeRequired && fwVersion != null) {
            if (!hasCreatedNotification(notification)) {

                // Should we post a system notification?
                val postSystemNotification = !StdSessionManager.get().isLive

                // Always add a list notification
                addNotification(
                    notification,
                    postSystemNotification,
                    NOTIFICATION_CHANNEL_ID_FIRMWARE_UPDATE
                )
            }
        } else {
            // The candidate is not used to remove here. The search finds any stored firmware
            // notification for this sensor id that carries a remote sensor, whatever version it
            // was created with.
            val existingNotification = synchronized(lock) {
                lock.notifications.firstOrNull { it is WFLocalNotificationFwu && it.sensor.sensorId == sensor.sensorId && it.remoteSensor != null}
            }
            if (existingNotification != null) {
                removeNotification(existingNotification)
            }
        }
    }

    /**
     * Returns early when LOW_BATTERY_ALERTS is off. Unlike the firmware path, it always asks for a
     * system notification, even during a live session.
     */
    private fun checkScheduleLowBatteryNotifications() {
        if (!WFExperimentalFeature.LOW_BATTERY_ALERTS.isEnabled(context)) {
            return
        }

        coroutineScope.launch {

            val queryParams = WFApplication.defaultPairedSensorQuery(true)
            val stdSensors = StdSensorManager.get().getSensors(queryParams)

            for (stdSensor: StdSensor in stdSensors) {
                val notification =
                    WFLocalNotificationLowBattery(sensor = stdSensor)

                // A disconnected sensor has its low-battery notification removed, even if its last
                // battery reading was low.
                if (stdSensor.isConnected && stdSensor.hasLowBattery()) {
                    if (!hasCreatedNotification(notification)) {
                        addNotification(
                            notification,
                            true,
                            NOTIFICATION_CHANNEL_ID_LOW_BATTERY
                        )
                    }
                } else {
                    removeNotification(notification)
                }
            }
        }
    }

    /**
     * The system service comes from StdApp's context, while the channel names are resolved with
     * this manager's context.
     */
    private fun createNotificationChannels() {
        val notificationChannels = getNotificationChannels(context)

        val notificationManager =
            StdApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        for (notificationChannel: NotificationChannel in notificationChannels) {
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Relies on WFLocalNotification equality through contains, not on identity or id.
     */
    private fun hasCreatedNotification(notification: WFLocalNotification): Boolean {
        synchronized(lock) {
            return lock.notifications.contains(notification)
        }
    }

    /**
     * Cancelling the system notification and sending the removed broadcast happen whether or not
     * the list held the notification.
     */
    private suspend fun removeNotification(notification: WFLocalNotification) {
        synchronized(lock) {
            lock.notifications.remove(notification)
        }

        withContext(Dispatchers.Main) {
            notification.cancelSystem(context)
        }

        Listener.notifyNotificationRemoved(context)
    }

    /**
     * Only firmware notifications are removed, and low-battery ones for the same sensor remain. A
     * single removed broadcast is sent even when nothing matched.
     */
    private fun removeSensorNotifications(sensorId: Int) {
        synchronized(lock) {
            val sensorNotifications =
                lock.notifications.filter { it is WFLocalNotificationFwu && it.sensor.sensorId == sensorId }

            for (notification in sensorNotifications) {
                lock.notifications.remove(notification)
                notification.cancelSystem(context)
            }
        }
        Listener.notifyNotificationRemoved(context)
    }

    /**
     * Holds the list and also serves as the monitor, and every read or write of notifications in
     * this class happens inside synchronized(lock).
     */
    private class MustLock(val notifications: MutableList<WFLocalNotification> = mutableListOf())

    private val lock: MustLock = MustLock()

    companion object {
        private const val TAG = "WFLocalNotificationsManager"

        private const val NOTIFICATION_CHANNEL_ID_LOW_BATTERY = "$TAG.LowBattery"
        private const val NOTIFICATION_CHANNEL_ID_FIRMWARE_UPDATE = "$TAG.FirmwareUpdate"
        private const val NOTIFICATION_CHANNEL_ID_SIMPLE = "$TAG.Simple"

        @Synchronized
        fun get(): WFLocalNotificationsManager =
            StdApp.getManager(WFLocalNotificationsManager::class.java)

        /**
         * The low-battery channel keeps the default sound and lights at high importance. The
         * firmware channel is high importance but silent and without lights. The simple channel is
         * default importance and also silent.
         */
        private fun getNotificationChannels(context: Context): List<NotificationChannel> {
            val channels = ArrayList<NotificationChannel>()

            channels.add(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_LOW_BATTERY,
                    context.getString(R.string.ba_notif_notif_low_battery),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            channels.add(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_FIRMWARE_UPDATE,
                    context.getString(R.string.Firmware_update),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    setSound(null,  null)
                    enableLights(false)
                }
            )
            channels.add(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_SIMPLE,
                    context.getString(R.string.Standard),
                    NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    setSound(null, null)
                    enableLights(false)
                }
            )

            return channels
        }
    }
}
