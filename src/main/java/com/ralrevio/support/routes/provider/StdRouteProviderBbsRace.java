/*
 * Configures the BestBikeSplit base provider with its own log tag and the BBS_RACE provider type,
 * which the base class passes to the client and uses to choose ids from each summary.
 */
package com.ralrevio.support.routes.provider;

import android.content.Context;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;

public class StdRouteProviderBbsRace extends StdRouteProviderBbs {

    private static final String TAG = "StdRouteProviderBbsRace";

    public StdRouteProviderBbsRace(Context context) {
        super(context);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getProviderType() {
        return CruxBoltRouteProviderType.BBS_RACE;
    }

}
