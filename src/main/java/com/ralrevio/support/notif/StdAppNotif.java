/*
 * Base for app notifications that open the main activity when tapped. Subclasses supply an id and
 * a log tag, and may override title, caption, icons and intent action. showNotif reads these
 * hooks, builds a notification on the "StdAppNotifManager" channel and posts it under getNotifId,
 * but only when POST_NOTIFICATIONS is granted. Because each subclass reuses its id, showing it
 * again replaces the earlier notification.
 */
package com.ralrevio.support.notif;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;

/**
 * Encapsulates an application notification {@link #showNotif()}, the intent triggered when the user clicks the notification.
 */
public abstract class StdAppNotif {

    protected final Context mContext;
    protected final Class<? extends StdActivity> mMainActivityClass;

    public StdAppNotif(@NonNull Context context, @NonNull Class<? extends StdActivity> mainActivityClass) {
        mContext = context;
        mMainActivityClass = mainActivityClass;
    }

    /**
     * @return The Id of this notification.
     */
    protected abstract int getNotifId();

    /**
     * @return The notification content intent.
     */
    @NonNull
    public final PendingIntent getNotifPendingIntent() {
        // Targets the main activity with the subclass's action, so that activity can tell which
        // notification opened it.
        Intent intent = new Intent(mContext, mMainActivityClass);
        intent.setAction(getIntentAction());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Every subclass uses request code 0, but PendingIntents are matched on action, component
        // and categories, so different actions give distinct intents; FLAG_UPDATE_CURRENT
        // refreshes extras on a match.
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @SuppressWarnings("WeakerAccess")
    protected String getTitle() {
        // A null title or caption means showNotif leaves that field unset.
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    protected String getCaption() {
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    protected int getLargeIconId() {
        return R.drawable.ic_wahoo_white;
    }

    @SuppressWarnings("WeakerAccess")
    protected int getSmallIconId() {
        return R.drawable.ic_error_white_48dp;
    }

    @SuppressWarnings("WeakerAccess")
    protected String getIntentAction() {
        return Intent.ACTION_MAIN;
    }

    protected abstract String TAG();

    // Display a simple notification
    public void showNotif() {
        Log.d(TAG(), "showNotif");

        //Get an instance of Notification Builder
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "StdAppNotifManager");

        int largeIconId = getLargeIconId();
        // Only positive ids are used, so a subclass can return 0 to omit the icon.
        if (largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIconId));
        }

        final String caption = getCaption();
        if (caption != null) {
            // The caption fills both the expanded big-text view and the one-line collapsed text.
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(caption));
            builder.setContentText(caption);
        }

        final String title = getTitle();
        if (title != null) {
            builder.setContentTitle(title);
        }

        final int smallIconId = getSmallIconId();
        if (smallIconId > 0) {
            builder.setSmallIcon(smallIconId);
        }

        builder.setContentIntent(getNotifPendingIntent());
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        final Notification notification = builder.build();

        final NotificationManagerCompat notifMgr = NotificationManagerCompat.from(mContext);

        // Without the permission the notification is built but silently not posted.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notifMgr.notify(getNotifId(), notification);
        }
    }
}
