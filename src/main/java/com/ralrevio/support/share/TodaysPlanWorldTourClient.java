/*
 * Points the inherited authorization and upload flow at a second server by overriding the host,
 * client id, secret index and share-site type; TodaysPlanClient builds its URLs and headers from
 * these methods.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrevio.crux.utility.crypto.CruxCryptoSecret;

public class TodaysPlanWorldTourClient extends TodaysPlanClient {
    public TodaysPlanWorldTourClient(@NonNull final Context context) {
        super(context);
    }

    @Override
    public String getClientId() {
        return "CLIENT_ID_2_PLACEHOLDER";
    }

    @Override
    public String getHost() {
        return "https://api-wt.todaysplan.com.au";
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TODAYS_PLAN_WORLD_TOUR;
    }

    @Override
    protected String getClientSecret() {
        return CruxCryptoSecret.getSecret(21);
    }
}
