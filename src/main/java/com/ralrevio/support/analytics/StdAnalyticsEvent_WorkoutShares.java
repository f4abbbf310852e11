/*
 * Builds a "WorkoutShares" event with two properties: the share target's name, resolved through
 * the given Context, and the upload outcome's analytics string.
 */
package com.ralrevio.support.analytics;

import android.content.Context;

import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteType;

public class StdAnalyticsEvent_WorkoutShares extends StdAnalyticsEvent {

    public StdAnalyticsEvent_WorkoutShares(Context context, ShareSiteType shareSiteType, ShareSite.UploadErrorType uploadErrorType) {
        super("WorkoutShares");

        putProperty("ShareSiteType",shareSiteType.getName(context));
        putProperty("UploadResult",uploadErrorType.getAnalyticsString());
    }
}
