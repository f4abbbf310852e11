/*
 * Immutable value object describing a route: its route type plus an optional provider type,
 * provider id and client id. Equality and hashing compare all four fields, so instances can be
 * used as map keys or compared to detect a change of route. The single-argument constructor sets
 * an unknown provider type, a null id and a zero client id.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;

import java.util.Objects;

public class BRouteInfo {

    private final int mCruxRouteType;

    private final int mProviderType;

    private final String mProviderId;

    private final long mFitAppClId;

    public BRouteInfo(int cruxRouteType,
                      int providerType,
                      String providerId,
                      long fitAppClId) {
        mCruxRouteType = cruxRouteType;
        mProviderType = providerType;
        mProviderId = providerId;
        mFitAppClId = fitAppClId;
    }

    /**
     * Two instances built this way with the same route type are equal, because their default
     * provider fields match.
     */
    public BRouteInfo(int cruxRouteType) {
        mCruxRouteType = cruxRouteType;
        mProviderType = CruxBoltRouteProviderType.UNKNOWN;
        mProviderId = null;
        mFitAppClId = 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a BRouteInfo, which keeps equals symmetric.
        if (other == null || !this.getClass().equals(other.getClass()))
            return false;
        BRouteInfo that = (BRouteInfo) other;
        // Objects.equals handles a null provider id on either side.
        return (this.mCruxRouteType == that.mCruxRouteType
                && this.mProviderType == that.mProviderType && this.mFitAppClId == that.mFitAppClId
                && Objects.equals(this.mProviderId, that.mProviderId));
    }

    public int getCruxRouteType() {
        return mCruxRouteType;
    }

    /** @return the fit app client id as an int */
    public int getFitAppClIdInt() {
        // The narrowing cast keeps only the low 32 bits, so larger ids wrap; for example,
        // 4294967297 becomes 1.
        return (int) mFitAppClId;
    }

    public long getFitAppClId() {
        return mFitAppClId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public int getProviderType() {
        return mProviderType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCruxRouteType, mProviderType, mProviderId, mFitAppClId);
    }

    /**
     * Any route type other than NO_ROUTE counts as selected.
     */
    public boolean isSelected() {
        return mCruxRouteType != CruxBoltRoute.CruxBoltRouteType.NO_ROUTE;
    }

    @Override
    public String toString() {
        String sSuffix = CruxBoltRoute.CruxBoltRouteType.toString(mCruxRouteType);
        // Only the two route-id types print the provider fields; every other type prints its type
        // name alone.
        switch (mCruxRouteType){
            default:
                return "[" + sSuffix + "]";
            case CruxBoltRoute.CruxBoltRouteType.ROUTE_ID:
                return "[" + sSuffix +  " " + mProviderType + ":" + mProviderId + ":" + mFitAppClId + "]";
            case CruxBoltRoute.CruxBoltRouteType.ROUTE_ID_REVERSED:
                return "[" + sSuffix +  " " + mProviderType + ":" + mProviderId + ":" + mFitAppClId + " reverse]";
        }
    }

}
