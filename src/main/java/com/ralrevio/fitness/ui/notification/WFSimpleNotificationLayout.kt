/*
 * Builds and posts a simple custom notification that shows a title and a description in app
 * layouts. The class is a RemoteViews that inflates the small or large layout and fills both text
 * views when it is constructed. createAndNotify checks the notification permission, then builds a
 * small view, an expanded view and a heads-up view, attaches them to a NotificationCompat builder
 * and posts the result under the given id. Its Boolean result tells the caller whether anything
 * was posted.
 */
package com.ralrevio.fitness.ui.notification

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.ralrevio.common.android.Screen
import com.ralrevio.common.log.Log
import com.ralrevio.fitness.R

/**
 * isLarge selects the expanded layout; either layout receives the same title and description.
 */
class WFSimpleNotificationLayout(
    context: Context,
    title: String,
    description: String,
    isLarge: Boolean = false
) : RemoteViews(context.packageName, if (isLarge) R.layout.simple_notification_large else R.layout.simple_notification_small) {
    companion object {
        private const val TAG = "WFSimpleNotificationLayout"

        /**
         * The MissingPermission lint is suppressed because the method checks POST_NOTIFICATIONS
         * itself before notify. It returns false without posting when the permission is not
         * granted, and true after posting. Reusing a notificationId replaces the earlier
         * notification with that id.
         */
        @SuppressLint("MissingPermission")
        fun createAndNotify(
            context: Context,
            channel: String,
            notificationId: Int,
            icon: Int,
            title: String,
            description: String,
            priority: Int = NotificationCompat.PRIORITY_HIGH,
            pendingIntent: PendingIntent?
        ): Boolean {
            val ePermission = ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )

            if (ePermission != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "createAndNotify", "missing POST_NOTIFICATIONS permission")
                return false
            }

            val contentView = WFSimpleNotificationLayout(context, title, description)
            // The expanded view uses the large layout. A third large instance is created below for
            // the heads-up slot, so that slot gets its own RemoteViews object.
            val bigContentView = WFSimpleNotificationLayout(context, title, description, true)

            // Before API level S the system puts no template padding around fully custom
            // notification views, so 16 dp is added on all four sides. For example, at a density
            // of 2.0 this gives 32 px, truncated by toInt. The small and large layouts use
            // different container ids.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val padding = Screen.dpToPx(context, 16f).toInt()
                contentView.setViewPadding(R.id.wsns_container, padding, padding, padding, padding)
                bigContentView.setViewPadding(R.id.wsnl_container, padding, padding, padding, padding)
            }

            // The notification is marked ongoing but also auto-cancels, so tapping it through the
            // content intent removes it. Only-alert-once keeps later posts under the same id from
            // sounding again. The same icon resource serves as both the small and the large icon.
            val builder = NotificationCompat.Builder(context, channel)
                .clearActions()
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(icon)
                .setLargeIcon(Icon.createWithResource(context, icon))
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .setCustomHeadsUpContentView(WFSimpleNotificationLayout(context, title, description, true))
                .setPriority(priority)

            NotificationManagerCompat.from(context).notify(notificationId, builder.build())

            return true
        }
    }

    /**
     * Runs after the RemoteViews constructor has picked the layout, so both layouts are expected
     * to contain lbn_title and lbn_description.
     */
    init {
        this.setTextViewText(R.id.lbn_title, title)
        this.setTextViewText(R.id.lbn_description, description)
    }
}
