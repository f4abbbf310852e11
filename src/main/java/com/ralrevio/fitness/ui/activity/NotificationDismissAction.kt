package com.ralrevio.fitness.ui.activity

import android.content.Context
import com.ralrevio.fitness.notification.WFLocalNotification

/**
 * Swipe callback that soft-deletes its notification using the captured context.
 */
internal class NotificationDismissAction(
    private val notification: WFLocalNotification,
    private val context: Context
) : () -> Unit {
    override fun invoke() = notification.softDelete(context)
}
