package com.ralrevio.fitness.notification

import android.app.Activity
import android.content.Context

import androidx.core.app.NotificationCompat

import com.ralrevio.fitness.R

/**
 * An icon of 0 falls back to the app logo. actionable is true only when an action is supplied.
 */
class WFLocalNotificationSimple(
  private val icon: Int = 0,
  private val title: String,
  private val description: String,
  notificationId: Int,
  private val notificationPriority: Int = NotificationCompat.PRIORITY_DEFAULT,
  clearSystemNotificationOnSoftDelete: Boolean = true,
  private val action: ((Activity) -> Unit)? = null,
) : WFLocalNotification(
  notificationId = notificationId,
  actionable = action != null,
  clearSystemNotificationOnSoftDelete = clearSystemNotificationOnSoftDelete,
) {

  /**
   * Only notificationId decides equality. Title, description and icon are ignored.
   */
  override fun equals(other: Any?): Boolean {
    return when (other) {
      is WFLocalNotificationSimple -> this.notificationId == other.notificationId
      else -> super.equals(other)
    }
  }

  override fun hashCode(): Int {
    // Combines action, icon, title and description with the usual multiply-by-31 scheme.
    var result = action?.hashCode() ?: 0
    result = 31 * result + icon
    result = 31 * result + title.hashCode()
    result = 31 * result + description.hashCode()
    return result
  }

  //================================================================================
  // UI
  //================================================================================

  override fun icon(isSystem: Boolean) =
    if (icon == 0) R.drawable.ic_wahoo_logo_white else icon

  override fun title(context: Context) = title

  override fun description(context: Context) = description

  //================================================================================
  // Action
  //================================================================================

  override fun getNotificationPriority() = notificationPriority

  override fun onAction(activity: Activity) {
    // With no action, tapping the notification does nothing.
    action?.invoke(activity)
  }
}
