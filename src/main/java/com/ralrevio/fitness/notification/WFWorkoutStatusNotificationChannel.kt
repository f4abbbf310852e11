/*
 * Sets up and builds the ongoing workout-status notification on one fixed channel. createChannel
 * must run before the notification from createStdAppServiceNotification is posted and before
 * isNotificationChannelEnabled is called, since both use the channel id registered there. The
 * notification shows custom small, expanded and heads-up layouts.
 */
package com.ralrevio.fitness.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat

import com.ralrevio.common.android.Screen
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.notification.WFWorkoutNotificationLayoutLarge
import com.ralrevio.fitness.ui.notification.WFWorkoutNotificationLayoutSmall

object WFWorkoutStatusNotificationChannel {
    private const val WORKOUT_NOTIFICATION_CHANNEL_ID = "WFAppServiceManager"

    fun createChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel =
            NotificationChannel(
                WORKOUT_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.Workout_notification_title),
                NotificationManager.IMPORTANCE_DEFAULT
            )

        // The channel has no sound and no lights, so the frequent workout updates posted on it
        // stay quiet.
        channel.setSound(null, null)
        channel.enableLights(false)

        manager.createNotificationChannel(channel)
    }

    fun createStdAppServiceNotification(
        context: Context,
        contentIntent: PendingIntent?,
    ): Notification {
        val smallLayout = WFWorkoutNotificationLayoutSmall(context = context)
            .initViews(context)
        val largeLayout = WFWorkoutNotificationLayoutLarge(context = context).initViews(context)

        // Below Android 12 the custom views fill the whole notification area, so 16dp padding is
        // added to each layout's container. From Android 12 on, the system wraps custom content in
        // its own template.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            smallLayout.apply {
                val pad = Screen.dpToPx(context, 16f)
                setViewPadding(R.id.wsns_container, pad, pad, pad, pad)
            }

            largeLayout.apply {
                val pad = Screen.dpToPx(context, 16f)
                setViewPadding(R.id.wsnl_container, pad, pad, pad, pad)
            }
        }

        // Ongoing marks it as not user-dismissable, and setOnlyAlertOnce stops later updates to
        // the shown notification from alerting again. The small and large icons come from the
        // small layout, and the heads-up view is a separate small layout built with isHeadsUp.
        return NotificationCompat.Builder(context, WORKOUT_NOTIFICATION_CHANNEL_ID)
            .clearActions()
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
            .setSmallIcon(smallLayout.smallIcon())
            .setLargeIcon(smallLayout.largeIcon(context))
            .setCustomContentView(smallLayout)
            .setCustomBigContentView(largeLayout)
            .setCustomHeadsUpContentView(WFWorkoutNotificationLayoutSmall(context = context, isHeadsUp = true).initViews(context))
            .build()
    }

    /**
     * Determines if notifications have been blocked for the WFAppServiceManager channel.
     * @return true if ok, false if not.
     */
    fun isNotificationChannelEnabled(context: Context): Boolean {
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel lookup is dereferenced directly, so this relies on createChannel having
        // already registered the channel.
        return manager.getNotificationChannel(WORKOUT_NOTIFICATION_CHANNEL_ID).importance != NotificationManager.IMPORTANCE_NONE
    }
}
