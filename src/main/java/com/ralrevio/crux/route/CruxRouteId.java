/*
 * Identifies a route by provider type, provider id and fitness app id, and moves that triple in
 * and out of Bundles, Intents, JSON and a native route token. The populate and from methods share
 * one key scheme: prefix + '.' + "CruxRouteId" + field name. A value written with a given prefix
 * can therefore be read back only with the same prefix. Instances are immutable and compare by all
 * three fields.
 */
package com.ralrevio.crux.route;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;

import java.io.IOException;
import java.util.Objects;

public class CruxRouteId implements JsonWriter.IJsonWriter {

    @NonNull
    private static final String TAG = "CruxRouteId";

    private final int mProviderType;
    @NonNull
    private final String mProviderId;
    private final int mFitnessAppId;

    /**
     * Uses the unknown fitness app id, so with provider type 0 the other constructor logs an
     * error.
     */
    public CruxRouteId(int providerType, @NonNull String providerId) {
        // 14: unknown fitness app id
        this(providerType, providerId, 14);
    }

    public CruxRouteId(int providerType, @NonNull String providerId, int fitnessAppId) {
        mProviderType = providerType;
        mProviderId = providerId;
        mFitnessAppId = fitnessAppId;

        // Provider type 0 is FITNESS_APP_ID, fitness app id 14 is UNKNOWN
        if ((providerType == 0) && (fitnessAppId == 14)) {
            // The error is only logged. The object is still built with the given values.
            Log.e(TAG, "FITNESS_APP_ID routes must have fitnessAppId != UNKNOWN", this);
        }
    }

    /**
     * Returns null if the provider type key is missing (read as -1) or the provider id is missing.
     * A missing fitness app id reads as 0 here, the Bundle default, whereas fromIntent falls back
     * to 14.
     */
    @Nullable
    public static CruxRouteId fromBundle(@NonNull Bundle b, @NonNull String prefix) {
        final int providerType = b.getInt(prefix + '.' + TAG + ".providerType", -1);
        final String providerId = b.getString(prefix + '.' + TAG + ".providerId");
        final int fitnessAppId = b.getInt(prefix + '.' + TAG + ".fitnessAppId");

        if (providerType != -1 && providerId != null) {
            return new CruxRouteId(providerType, providerId, fitnessAppId);
        } else {
            return null;
        }
    }

    @Nullable
    public static CruxRouteId fromIntent(@NonNull Intent intent, @NonNull String prefix) {
        final int providerType = intent.getIntExtra(prefix + '.' + TAG + ".providerType", -1);
        final String providerId = intent.getStringExtra(prefix + '.' + TAG + ".providerId");
        final int fitnessAppId = intent.getIntExtra(prefix + '.' + TAG + ".fitnessAppId", 14);

        if (providerType != -1 && providerId != null) {
            return new CruxRouteId(providerType, providerId, fitnessAppId);
        } else {
            return null;
        }
    }

    /**
     * Compares all three fields and uses getClass, so a subclass instance never equals a
     * CruxRouteId. hashCode hashes the same three fields.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;

        if ((o == null) || getClass() != o.getClass()) return false;

        final CruxRouteId that = (CruxRouteId) o;
        return mProviderType == that.mProviderType &&
                mFitnessAppId == that.mFitnessAppId &&
                mProviderId.equals(that.mProviderId);
    }

    /**
     * CruxBoltRoute.generate_token computes the token from the three fields on every call; nothing
     * is cached.
     */
    @NonNull
    public String getRouteToken() {
        return CruxBoltRoute.generate_token(getProviderType(), getProviderId(), getFitnessAppId());
    }

    public int getFitnessAppId() {
        return mFitnessAppId;
    }

    @NonNull
    public String getProviderId() {
        return mProviderId;
    }

    public int getProviderType() {
        return mProviderType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProviderType, mProviderId, mFitnessAppId);
    }

    /**
     * Writes the same keys that fromBundle reads, so passing the same prefix to both gives back an
     * equal CruxRouteId.
     */
    public void populateBundle(@NonNull Bundle b, @NonNull String prefix) {
        b.putInt(prefix + '.' + TAG + ".providerType", mProviderType);
        b.putString(prefix + '.' + TAG + ".providerId", mProviderId);
        b.putInt(prefix + '.' + TAG + ".fitnessAppId", mFitnessAppId);
    }

    public void populateIntent(@NonNull Intent intent, @NonNull String prefix) {
        intent.putExtra(prefix + '.' + TAG + ".providerType", mProviderType);
        intent.putExtra(prefix + '.' + TAG + ".providerId", mProviderId);
        intent.putExtra(prefix + '.' + TAG + ".fitnessAppId", mFitnessAppId);
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException {
        writer.put("providerType", CruxBoltRouteProviderType.toString(mProviderType));
        writer.put("providerId", mProviderId);
        writer.put("fitnessAppId", mFitnessAppId);
    }

    /**
     * Provider type 0 prints the fitness app id in place of a provider name, so type 0, app 5 and
     * id "r1" give "FID5:r1". Other types print the name from CruxBoltRouteProviderType.
     */
    @NonNull
    @Override
    public String toString() {
        if (mProviderType == 0) {
            return "FID" + mFitnessAppId + ":" + mProviderId;
        } else {
            return CruxBoltRouteProviderType.toString(mProviderType) + ":" + mProviderId;
        }
    }
}
