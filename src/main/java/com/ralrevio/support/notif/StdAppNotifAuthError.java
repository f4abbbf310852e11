/*
 * Notification asking the user to act after a cloud authentication failure. Title and caption come
 * from string resources, and a tap opens the main activity with a re-auth action it can react to.
 */
package com.ralrevio.support.notif;

import android.content.Context;

import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;

/**
 * Encapsulates the Cloud Auth Error.
 */
public class StdAppNotifAuthError extends StdAppNotif {

    private static final String TAG = "StdAppNotifAuthError";

    /**
     * Differs from the other notification ids (91851, 91852), so each can be shown at the same
     * time without replacing the others.
     */
    private static final int NOTIF_ID = 91853;

    public StdAppNotifAuthError(Context context, Class<? extends StdActivity> mainActivyClass) {
        super(context, mainActivyClass);
    }

    @Override
    protected int getNotifId() {
        return NOTIF_ID;
    }

    @Override
    protected String getIntentAction() {
        // The main activity receives this action from getNotifPendingIntent when the notification
        // is tapped.
        return "com.ralrevio.intent.actions.VIEW_REAUTH_REQUIRED";
    }

    @Override
    protected String getCaption() {
        return mContext.getString(R.string.share_Failure_logout_refresh);
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.ACTION_REQUIRED);
    }

    @Override
    protected java.lang.String TAG() {
        return TAG;
    }
}
