/*
 * Notification reporting a live-track problem, with title and caption from string resources. A tap
 * opens the main activity with a FIX_LIVE_TRACK_ISSUE action.
 */
package com.ralrevio.support.notif;

import android.content.Context;

import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;

public class StdAppNotifLiveTrackIssue extends StdAppNotif {

    private static final String TAG = "StdAppNotifLiveTrackIssue";

    /**
     * Own id, so posting this again replaces only an earlier live-track notification.
     */
    private static final int NOTIF_ID = 91852;

    public StdAppNotifLiveTrackIssue(Context context, Class<? extends StdActivity> mainActivyClass) {
        super(context, mainActivyClass);
    }

    @Override
    protected int getNotifId() {
        return NOTIF_ID;
    }

    @Override
    protected String getIntentAction() {
        return "com.ralrevio.intent.actions.FIX_LIVE_TRACK_ISSUE";
    }

    @Override
    protected String getCaption() {
        return mContext.getString(R.string.bxca_Wahoo_Live_Track_Issue_desc);
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.bxca_Wahoo_Live_Track_Issue);
    }

    @Override
    protected java.lang.String TAG() {
        return TAG;
    }

}
