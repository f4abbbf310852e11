/*
 * Passes a row tap on to the notification's onAction, along with the hosting activity.
 */
package com.ralrevio.fitness.ui.activity

import com.ralrevio.fitness.notification.WFLocalNotification

internal class NotificationTapAction(
    private val notification: WFLocalNotification,
    private val activity: WFNotificationsActivity
) : () -> Unit {
    override fun invoke() = notification.onAction(activity)
}
