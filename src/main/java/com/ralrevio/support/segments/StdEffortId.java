/*
 * Identifies an effort by a numeric provider type plus a provider-specific string id, and carries
 * that pair between components: as a "key-id" string through getFitId and fromFitId, as two intent
 * extras through populateIntent and fromIntent, and as JSON. Equality and hashing both use the two
 * fields, so instances can serve as map keys. The climb and segment queries delegate to
 * StdEffortProviderType using the stored type.
 */
package com.ralrevio.support.segments;

import android.content.Intent;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.segments.provider.StdEffortProviderType;

import java.io.IOException;
import java.util.Objects;

/**
 * StdEffortId is a unique Id for a StdEffort
 *
 */
public class StdEffortId implements JsonWriter.IJsonWriter {
    private static final String TAG = "StdEffortId";

    private final String providerId;

    private final int providerType;

    public StdEffortId(int providerType,
                       String providerId) {
        this.providerType = providerType;
        this.providerId = providerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance never equals a base instance
        // even when both fields match.
        if (o == null || getClass() != o.getClass()) return false;
        StdEffortId that = (StdEffortId) o;
        return this.providerType == that.providerType &&
                this.providerId.equals(that.providerId);
    }

    @SuppressWarnings("unused")
    public String getFitId() {
        // Joins the provider type's key and the id with a hyphen; fromFitId splits on that hyphen
        // to rebuild the id.
        return StdEffortProviderType.getKey(providerType) + "-" + providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public int getProviderType() {
        return providerType;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the equals/hashCode
        // contract.
        return Objects.hash(providerType, providerId);
    }

    public boolean isClimb() {
        return StdEffortProviderType.isClimb(providerType);
    }

    @SuppressWarnings("unused")
    public boolean isOffRouteClimb() {
        return StdEffortProviderType.isOffRouteClimb(providerType);
    }

    public boolean isSegment() {
        return StdEffortProviderType.isSegment(providerType);
    }

    @Override
    public void toJson(JsonWriter writer,
                       boolean deepCopy) throws IOException {
        writer.put("providerType", StdEffortProviderType.getKey(providerType));
        writer.put("providerId", providerId);
    }

    @Override
    public String toString() {
        // Readable label for logs; any type without a case below prints as "?" followed by the id.
        switch (providerType) {
        case 2: // off-route climb
            return "OffRouteClimb:" + providerId;
        case 1: // on-route climb
            return "OnRouteClimb:" + providerId;
        case 0: // Strava
            return "Strava:" + providerId;
        default:
            return "?:" + providerId;
        }
    }

    public static StdEffortId fromFitId(String fitId) {
        // The string must split into exactly two hyphen-separated tokens, key first and id second;
        // any other token count returns null.
        String[] tokens = fitId.split("-");
        if (tokens.length != 2) {
            return null;
        }
        String providerTypeStr = tokens[0];
        String providerId = tokens[1];

        final int providerType = StdEffortProviderType.fromKey(providerTypeStr);
        return new StdEffortId(providerType, providerId);
    }

    public void populateIntent(Intent intent) {
        intent.putExtra("StdEffortId.providerType", providerType);
        intent.putExtra("StdEffortId.providerId", providerId);
    }

    public static StdEffortId fromIntent(Intent intent) {
        // -1 marks an absent type extra; that or a missing id makes the intent invalid, which is
        // logged and yields null.
        final int providerType = intent.getIntExtra("StdEffortId.providerType", -1);
        final String providerId = intent.getStringExtra("StdEffortId.providerId");
        if ((providerType != -1) && (providerId != null)) {
            return new StdEffortId(providerType, providerId);
        } else {
            Log.e(TAG, "getQueryFromIntent bad intent", Integer.valueOf(providerType), providerId);
            return null;
        }
    }
}
