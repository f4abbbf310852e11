/*
 * Builds a "ShareSite" event from a share target and a status. The status is stored twice: once
 * under "Action" and once under a key made of the site string plus "-Action", so it can be split
 * per site.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.support.share.ShareSiteType;

public class StdAnalyticsEvent_ShareSite extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ShareSite(ShareSiteType shareSiteType, String status) {
        super("ShareSite");
        String shareSite = ShareSiteType.toString(shareSiteType);
        putProperty("ShareSite", shareSite);
        putProperty("Action", status);
        putProperty(shareSite+"-Action", status);
    }
}
