/*
 * Wraps caller-supplied text, icon, id and priority as a local notification, with an optional
 * callback as its only in-app action. Nothing is derived from a sensor, and the strings are fixed
 * at construction.
 */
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
   * Two instances with the same notificationId are equal even if their text, icon or action
   * differ.
   */
  override fun equals(other: Any?): Boolean {
    return when (other) {
      is WFLocalNotificationSimple -> this.notificationId == other.notificationId
      else -> super.equals(other)
    }
  }

  override fun hashCode(): Int {
    // Uses only notificationId, matching equals.
    return notificationId.hashCode()
  }

  //================================================================================
  // UI
  //================================================================================

  override fun icon(isSystem: Boolean) =
    if (icon == 0) R.drawable.ic_wahoo_logo_white else icon

  /**
   * Context is unused, and the strings are shown exactly as passed in, with no resource lookup.
   */
  override fun title(context: Context) = title

  override fun description(context: Context) = description

  //================================================================================
  // Action
  //================================================================================

  override fun getNotificationPriority() = notificationPriority

  override fun onAction(activity: Activity) {
    // Does nothing when no action was given, which matches actionable being false in that case.
    action?.invoke(activity)
  }
}
