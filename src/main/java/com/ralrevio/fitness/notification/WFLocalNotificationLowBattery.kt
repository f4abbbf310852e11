/*
 * Builds a low-battery notification for a single sensor, identified by 2000 plus its sensorId, so
 * sensorId 5 gives 2005, which is also the PendingIntent request code. Both the tray intent and
 * onAction open the device details screen for that sensor. The description reads the level through
 * getBatteryPercent, which for a left power pedal may report its paired right pedal instead.
 */
package com.ralrevio.fitness.notification

import android.app.Activity
import android.app.PendingIntent
import android.content.Context

import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFDeviceDetailsActivity
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdBatteryProcessor
import com.ralrevio.support.stdsensors.StdSensor

class WFLocalNotificationLowBattery(val sensor: StdSensor) :
  WFLocalNotification(
    BASE_NOTIFICATION_ID + sensor.sensorId,
    actionable = true,
  ) {

  companion object {
    private const val BASE_NOTIFICATION_ID = 2000
  }

  fun isMultiSensor(): Boolean {
    return sensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT &&
      sensor.getRemoteOnlySensors(false).any { remSensor ->
        remSensor.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT && remSensor.isPaired
      }
  }

  override fun equals(other: Any?): Boolean {
    // Equality and hashCode both rest on the sensor object alone, so one sensor maps to one
    // low-battery notification.
    return when (other) {
      is WFLocalNotificationLowBattery -> this.sensor == other.sensor
      else -> super.equals(other)
    }
  }

  override fun hashCode(): Int {
    return sensor.hashCode()
  }

  //================================================================================
  // UI
  //================================================================================

  override fun icon(isSystem: Boolean): Int {
    return if (isSystem) {
      // The second argument is whether the sensor lists any remote-only sensors when queried with
      // true, while the in-app branch uses the stricter paired-right-pedal check of isMultiSensor.
      ProductTypeResources.getIcon(
        sensor.productType,
        sensor.getRemoteOnlySensors(true).isNotEmpty(),
      )
    } else {
      WFProductTypeResources.getIconOneApp(sensor, isMultiSensor())
    }
  }

  override fun applyIconColorFilter() = WFProductTypeResources.getIconOneAppIsGeneric(sensor)

  override fun title(context: Context): String {
    return context.getString(R.string.ba_notif_notif_low_battery)
  }

  override fun description(context: Context): String {
    return "${sensor.displayName} low battery! Current level is ${getBatteryPercent()}%."
  }

  override fun getPendingIntent(context: Context): PendingIntent {
    return PendingIntent.getActivity(
      context,
      BASE_NOTIFICATION_ID + sensor.sensorId,
      WFDeviceDetailsActivity.createIntent(context, sensor.sensorId),
      PendingIntent.FLAG_IMMUTABLE,
    )
  }

  //================================================================================
  // Action
  //================================================================================

  override fun onAction(activity: Activity) {
    WFDeviceDetailsActivity.launch(activity, sensor, true)
  }

  private fun getBatteryPercent(): Int {
    // A sensor without a battery processor reports 0.
    val batteryProcessor = sensor.getProcessor(StdBatteryProcessor::class.java) ?: return 0
    return when (sensor.productType) {
      ProductType.WAHOO_POWER_PEDALS_LEFT -> when {
        // For a left pedal whose own level is unknown (-1) or at least 20, the right pedal's level
        // is shown if one exists. For example, left 45 and right 12 give 12, left 15 gives 15, and
        // left -1 with no right pedal gives -1.
        batteryProcessor.batteryPercent == -1 ||
          batteryProcessor.batteryPercent >= 20 ->
          sensor.getRemoteSensorOfType(ProductType.WAHOO_POWER_PEDALS_RIGHT)
            ?.batteryPercent ?: batteryProcessor.batteryPercent

        else -> batteryProcessor.batteryPercent
      }

      else -> batteryProcessor.batteryPercent
    }
  }
}
