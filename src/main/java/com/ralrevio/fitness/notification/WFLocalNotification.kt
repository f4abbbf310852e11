/*
 * Base class for in-app notifications that can also be posted as Android system notifications.
 * Each instance gets a random id. Soft-deleting or marking as seen sets a local flag and
 * broadcasts that id through the nested Listener, whose subclasses receive callbacks for both
 * actions. Subclasses supply the title, description and action. notifySystem posts with the fixed
 * notificationId, and cancelSystem removes the notification only if a post succeeded.
 */
package com.ralrevio.fitness.notification

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.app.NotificationManagerCompat

import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.fitness.ui.notification.WFSimpleNotificationLayout
import com.ralrevio.support.intents.LocalIntentListener
import com.ralrevio.support.managers.StdApp

import java.util.UUID

/**
 * A Local Notification
 */
abstract class WFLocalNotification(
    protected val notificationId: Int,
    val actionable: Boolean = false,
    private val clearSystemNotificationOnSoftDelete: Boolean = true,
    val createdAt: TimeInstant = TimeInstant.now()
) {

    abstract class Listener : LocalIntentListener() {

        companion object {
            private const val PREFIX = "WFLocalNotificationsManagerListener"
            private const val NOTIFICATION_SOFT_DELETED = "$PREFIX.NOTIFICATION_SOFT_DELETED"
            private const val NOTIFICATION_SEEN = "$PREFIX.NOTIFICATION_SEEN"

            /**
             * Both helpers put the id under the "id" extra, which is the key onReceive reads back.
             */
            internal fun notifySoftDeleted(context: Context, id: String) {
                val intent = Intent(NOTIFICATION_SOFT_DELETED)
                intent.putExtra("id", id)
                sendLocalBroadcast(context, intent)
            }

            internal fun notifyNotificationSeen(context: Context, id: String) {
                val intent = Intent(NOTIFICATION_SEEN)
                intent.putExtra("id", id)
                sendLocalBroadcast(context, intent)
            }
        }

        /**
         * Other actions are ignored, and the id passed on is null if the extra is absent.
         */
        override fun onReceive(action: String, intent: Intent) {
            if (NOTIFICATION_SOFT_DELETED == action) {
                val id = intent.getStringExtra("id")
                onNotificationSoftDeleted(id)
            } else if (NOTIFICATION_SEEN == action) {
                val id = intent.getStringExtra("id")
                onNotificationSeen(id)
            }
        }

        open fun onNotificationSoftDeleted(id: String?) {}
        open fun onNotificationSeen(id: String?) {}

        /**
         * Both actions must be in the filter, or onReceive never sees them.
         */
        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(NOTIFICATION_SOFT_DELETED)
            filter.addAction(NOTIFICATION_SEEN)
        }

    }

    /**
     * Random per instance and separate from notificationId; broadcasts carry this id, while the
     * system notification uses notificationId.
     */
    val id: String = UUID.randomUUID().toString()

    var softDeleted: Boolean = false
        private set

    /**
     * The flag is set before the broadcast, so listeners already see softDeleted as true; the
     * system notification is cleared only when the constructor flag allows it.
     */
    fun softDelete(context: Context) {
        softDeleted = true
        if (clearSystemNotificationOnSoftDelete)   cancelSystem(context)
        Listener.notifySoftDeleted(context, id)
    }

    var hasBeenSeen: Boolean = false
        private set

    fun markAsSeen(context: Context) {
        hasBeenSeen = true
        Listener.notifyNotificationSeen(context, id)
    }

    var isSystemNotification: Boolean = false
        private set

    /**
     * The notification is posted with the app context while text and the pending intent use the
     * given context. isSystemNotification becomes true only if createAndNotify reports success.
     */
    fun notifySystem(context: Context, channel: String) {
        val appContext = StdApp.getContext()
        val result = WFSimpleNotificationLayout.createAndNotify(
            appContext,
            channel,
            notificationId,
            icon(true),
            title(context),
            description(context),
            getNotificationPriority(),
            getPendingIntent(context)
        )
        if (result)  isSystemNotification = true
    }

    /**
     * Does nothing unless a post succeeded; otherwise it cancels by notificationId and clears the
     * flag so a repeat call is a no-op.
     */
    fun cancelSystem(context: Context) {
        if (isSystemNotification) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(notificationId)
            isSystemNotification = false
        }
    }

    abstract fun title(context: Context): String
    abstract fun description(context: Context): String
    abstract fun onAction(activity: Activity)

    /**
     * The default priority passed to createAndNotify when a subclass does not override it.
     */
    open fun getNotificationPriority(): Int = 1

    open fun getPendingIntent(context: Context) : PendingIntent? = null

    open fun icon(isSystem: Boolean) : Int {
        return 0
    }

    open fun applyIconColorFilter(): Boolean {
        return true
    }
}
