/*
 * Builds a firmware-update notification for one sensor, or for one remote-only sensor reached
 * through a host sensor. The notification id, equality and both routes to a screen key on the host
 * sensor's sensorId. The icon, icon tint and display name come from the remote sensor when one is
 * given, and from the host otherwise. The tray path goes through getPendingIntent and the in-app
 * path through onAction; both pick the same screen, so a change to one branch must be mirrored in
 * the other.
 */
package com.ralrevio.fitness.notification

import android.app.Activity
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat

import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFDeviceDetailsActivity
import com.ralrevio.fitness.ui.activity.WFKickrClimbInfoActivity
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdworkout.StdSessionManager

class WFLocalNotificationFwu(
    val sensor: StdSensor,
    val remoteSensor: StdRemoteSensor? = null,
    private val firmwareVersion: String
) : WFLocalNotification(
    BASE_NOTIFICATION_ID +
        if (remoteSensor != null) {
            /**
             * The two ids are joined as decimal text, not added: sensorId 12 and
             * remoteOnlySensorId 3 give "123", so the id is 1123, and a null remote id appends 0,
             * giving 1120.
             */
            Integer.parseInt("${sensor.sensorId}${remoteSensor.remoteOnlySensorId ?: 0}")
        } else {
            sensor.sensorId
        },
    actionable = true
) {

    companion object {
        private const val BASE_NOTIFICATION_ID = 1000
    }

    fun isMultiSensor(): Boolean {
        // True only for a left power pedal that has a paired right pedal among its remote-only
        // sensors, and it selects the in-app icon variant.
        return sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT &&
            sensor.getRemoteOnlySensors(false)
                .any { remSensor ->
                    remSensor.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT && remSensor.isPaired
                }
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is WFLocalNotificationFwu ->
                if (sensor.sensorId != other.sensor.sensorId) {
                    false
                } else {
                    // Equality first requires the same sensorId. Then both remote sensors absent,
                    // or both present with the same remoteOnlySensorId, count as equal, while one
                    // present and one absent does not.
                    if (remoteSensor != null && other.remoteSensor != null) {
                        remoteSensor.remoteOnlySensorId == other.remoteSensor.remoteOnlySensorId
                    } else {
                        if (remoteSensor != null) {
                            false
                        } else {
                            other.remoteSensor == null
                        }
                    }
                }

            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Ignores remoteSensor, so notifications for different remote sensors of one host share a
        // hash value while equals still tells them apart.
        return sensor.hashCode()
    }

    override fun icon(isSystem: Boolean): Int =
        if (isSystem) {
            // The second argument here is whether the host lists any remote-only sensors when
            // queried with true, not the paired-right-pedal check that isMultiSensor applies on
            // the in-app branch.
            ProductTypeResources.getIcon(
                remoteSensor?.productType ?: sensor.productType,
                sensor.getRemoteOnlySensors(true).isNotEmpty()
            )
        } else {
            if (remoteSensor != null) {
                WFProductTypeResources.getIconOneApp(remoteSensor.productType, isMultiSensor())
            } else {
                WFProductTypeResources.getIconOneApp(sensor, isMultiSensor())
            }
        }

    override fun applyIconColorFilter(): Boolean =
        if (remoteSensor != null) {
            WFProductTypeResources.getIconOneAppIsGeneric(remoteSensor.productType)
        } else {
            WFProductTypeResources.getIconOneAppIsGeneric(sensor)
        }

    override fun title(context: Context): String = context.getString(R.string.Update_available)

    override fun description(context: Context): String {
        // Throws if neither the remote sensor nor the host yields a display name, and the English
        // suffix is appended after the localized string.
        val displayName = (remoteSensor?.getDisplayName(context) ?: sensor.displayName)!!
        return context.getString(R.string.Version_is_available_for_update_android, firmwareVersion) + " for your $displayName."
    }

    override fun getPendingIntent(context: Context) = PendingIntent.getActivity(
        context,
        sensor.sensorId,
        if (remoteSensor != null && remoteSensor.productType == ProductType.WAHOO_KICKR_CLIMB) {
            WFKickrClimbInfoActivity.createIntent(context, sensor.sensorId)
        } else {
            WFDeviceDetailsActivity.createIntent(context, sensor.sensorId)
        },
        PendingIntent.FLAG_IMMUTABLE
    )

    //================================================================================
    // Action
    //================================================================================

    override fun getNotificationPriority() =
        if (StdSessionManager.get().isLive()) {
            NotificationCompat.PRIORITY_LOW
        } else {
            NotificationCompat.PRIORITY_HIGH
        }

    override fun onAction(activity: Activity) {
        if (remoteSensor != null && remoteSensor.productType == ProductType.WAHOO_KICKR_CLIMB) {
            WFKickrClimbInfoActivity.launch(activity, sensor, true)
        } else {
            WFDeviceDetailsActivity.launch(activity, sensor, true)
        }
    }
}
