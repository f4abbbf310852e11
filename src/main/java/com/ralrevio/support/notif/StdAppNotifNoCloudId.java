/*
 * Prompts the user to log in or sign up, because automatic upload is off without a cloud id.
 * showNotif replaces the base version entirely, so the base hooks for title, caption, icons and
 * action are not consulted here. It adds two action buttons that broadcast to
 * StdNotificationReceiver, while a tap on the body still opens the main activity through the base
 * getNotifPendingIntent with ACTION_MAIN. The notification is posted under id 91851 only when
 * POST_NOTIFICATIONS is granted.
 */
package com.ralrevio.support.notif;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.managers.StdAppNotifManager;

/**
 * Encapsulates a notification that asks the user to sign in.
 */

public class StdAppNotifNoCloudId extends StdAppNotif {

    private static final String TAG = "StdAppNotifNoCloudId";

    public StdAppNotifNoCloudId(Context context, Class<? extends StdActivity> mainActivityClass) {
        super(context, mainActivityClass);
    }

    @Override
    public void showNotif() {
        Log.d(TAG, "showNotif");

        //Get an instance of Notification Builder
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "StdAppNotifManager");

        int largeIconId = R.drawable.ic_cloud_upload_white_48dp;
        if (largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIconId));
        }

        final Intent loginIntent = new Intent(mContext, StdAppNotifManager.StdNotificationReceiver.class);
        // The action is a localised string resource, so the receiver must compare against the same
        // resource rather than a fixed literal.
        loginIntent.setAction(mContext.getString(R.string.Log_in));
        loginIntent.putExtra("CloudLogInAction", 0);
        // Both broadcasts use request code 0; their differing actions keep them separate
        // PendingIntents, and the extra key tells login from signup.
        PendingIntent loginPendingIntent = PendingIntent.getBroadcast(mContext, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(R.drawable.common_google_signin_btn_icon_dark, mContext.getString(R.string.Log_in), loginPendingIntent);

        final Intent signupIntent = new Intent(mContext, StdAppNotifManager.StdNotificationReceiver.class);
        // The action uses R.string.SIGN_UP while the button label below uses R.string.Sign_up, two
        // separate resources.
        signupIntent.setAction(mContext.getString(R.string.SIGN_UP));
        signupIntent.putExtra("CloudSignUpAction", 0);
        PendingIntent signupPendingIntent = PendingIntent.getBroadcast(mContext, 0, signupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.addAction(R.drawable.common_google_signin_btn_icon_dark_normal, mContext.getString(R.string.Sign_up), signupPendingIntent);

        builder.setContentTitle(mContext.getString(R.string.Automatic_upload_disabled));
        builder.setContentText(mContext.getString(R.string.Automatic_upload_disabled_log_in_info));

        builder.setSmallIcon(R.drawable.ic_error_white_48dp);

        // Inherited content intent, with the base default ACTION_MAIN, since getIntentAction is
        // not overridden.
        builder.setContentIntent(getNotifPendingIntent());
        builder.setAutoCancel(true);

        final Notification notification = builder.build();

        final NotificationManagerCompat notifMgr = NotificationManagerCompat.from(mContext);

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            notifMgr.notify(getNotifId(), notification);
        }
    }

    @Override
    protected java.lang.String TAG() {
        return TAG;
    }

    @Override
    protected int getNotifId() {
        return 91851;
    }
}
