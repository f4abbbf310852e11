/*
 * Value object for plan identity, used as a map key by CruxPlanManager, so equals and hashCode
 * both cover provider type, provider id and fitAppClId. It also builds a token through
 * CruxBoltPlan and a readable string.
 */
package com.ralrevio.crux.plan;

import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;

import java.util.Objects;

/**
 * All the data required to fully identify a CruxPlan (fitAppClId:providerType/Id)
 */
public class CruxPlanId {

    private final int mProviderType;

    private final String mProviderId;

    private final long mFitAppClId;

    /**
     * The two-argument form fills fitAppClId with 14.
     */
    public CruxPlanId(int providerType, String providerId) {
        this(providerType, providerId, 14L);
    }

    public CruxPlanId(int providerType, String providerId, long fitAppClId) {
        mProviderType = providerType;
        mProviderId = providerId;
        mFitAppClId = fitAppClId;
    }

    public String getToken() {
        return CruxBoltPlan.generate_token(getProviderType(), getProviderId(), getFitAppClId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CruxPlanId that = (CruxPlanId) o;
        return mProviderType == that.mProviderType && mFitAppClId == that.mFitAppClId && mProviderId
                .equals(that.mProviderId);
    }

    /**
     * Narrows the stored long to int; getToken passes this narrowed value.
     */
    public int getFitAppClId() {
        return (int) mFitAppClId;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public int getProviderType() {
        return mProviderType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProviderType, mProviderId, mFitAppClId);
    }

    @Override
    public String toString() {
        // Provider type 8 prints as FID plus fitAppClId, e.g. type 8, id "abc" and fitAppClId 14
        // give "FID14:abc"; any other type puts the CruxBoltPlanProviderType name before the
        // colon.
        return mProviderType == 8 ? "FID" + mFitAppClId + ":" + mProviderId : CruxBoltPlanProviderType.toString(
                mProviderType) + ":" + mProviderId;
    }
}
