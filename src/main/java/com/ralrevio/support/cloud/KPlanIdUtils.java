/*
 * Converts plan identifiers between the native CruxPlanId, the database KPlanId, key-value pairs
 * in an Android Bundle or Intent, and JSON output. Each identifier carries a provider type, a
 * provider id and a fitness app id. The Bundle and Intent methods use the same three keys under a
 * caller-chosen prefix, so calling a populate method and then the matching from method with that
 * prefix rebuilds a CruxPlanId with the same three values.
 */
package com.ralrevio.support.cloud;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;

import java.io.IOException;

@SuppressWarnings("unused")
public class KPlanIdUtils {

    // =======================================================================================
    // CREATE
    // =======================================================================================

    public static @Nullable KCloudPlan.KPlanId create(@NonNull CruxPlan cPlan) {
        // Both overloads that take an object pass into the int overload, so the provider-code
        // conversion lives in one place.
        return create(cPlan.getProviderType(), cPlan.getProviderId(), cPlan.getFitAppClId());
    }

    public static @Nullable KCloudPlan.KPlanId create(int providerType,
                                                      @NonNull String providerId,
                                                      final long fitAppClId) {
        // A provider code with no matching KCruxBoltPlanProviderType becomes UNKNOWN instead of
        // failing, so the returned id keeps providerId and fitAppClId but loses the original code.
        KCruxBoltPlanProviderType kProviderType = KCruxBoltPlanProviderType.fromCode(Integer.valueOf(providerType), KCruxBoltPlanProviderType.UNKNOWN);
        return new KCloudPlan.KPlanId(kProviderType, providerId, fitAppClId);
    }

    public static @Nullable KCloudPlan.KPlanId create(@NonNull CruxPlanId cPlanId) {
        return create(cPlanId.getProviderType(), cPlanId.getProviderId(), cPlanId.getFitAppClId());
    }

    // =======================================================================================
    // BUNDLE
    // =======================================================================================

    public static @Nullable CruxPlanId fromBundle(@NonNull Bundle bundle, String keyPrefix) {
        // -1 marks a missing provider type; together with the null check on providerId it decides
        // whether an id was stored at all. With the prefix "plan" the key is
        // "plan.CruxPlanId.providerType".
        final int providerType = bundle.getInt(keyPrefix + ".CruxPlanId.providerType", -1);
        final String providerId = bundle.getString(keyPrefix + ".CruxPlanId.providerId");
        // Bundle.getInt without a default returns 0 when the key is absent, while fromIntent falls
        // back to 14 for the same missing key.
        final int fitAppClId = bundle.getInt(keyPrefix + ".CruxPlanId.fitnessAppId");
        if ((providerType != -1) && (providerId != null)) {
            return new CruxPlanId(providerType, providerId, fitAppClId);
        }
        return null;
    }

    /**
     * Writes exactly the keys that fromBundle reads; a different keyPrefix lets several plan ids
     * share one Bundle without overwriting each other.
     */
    public static void populateBundle(@NonNull CruxPlanId cPlanId, @NonNull Bundle bundle,
                                      String keyPrefix) {
        bundle.putInt(keyPrefix + ".CruxPlanId.providerType", cPlanId.getProviderType());
        bundle.putString(keyPrefix + ".CruxPlanId.providerId", cPlanId.getProviderId());
        bundle.putInt(keyPrefix + ".CruxPlanId.fitnessAppId", cPlanId.getFitAppClId());
    }

    // =======================================================================================
    // INTENT
    // =======================================================================================

    public static @Nullable CruxPlanId fromIntent(@NonNull Intent intent, String keyPrefix) {
        final int providerType = intent.getIntExtra(keyPrefix + ".CruxPlanId.providerType", -1);
        final String providerId = intent.getStringExtra(keyPrefix + ".CruxPlanId.providerId");
        final int fitAppClId = intent.getIntExtra(keyPrefix + ".CruxPlanId.fitnessAppId", 14);
        // Only providerType and providerId decide success; fitnessAppId is not checked and takes
        // its default when absent.
        if ((providerType != -1) && (providerId != null)) {
            return new CruxPlanId(providerType, providerId, fitAppClId);
        }
        return null;
    }

    public static void populateIntent(@NonNull CruxPlanId cPlanId, @NonNull Intent intent,
                                      String keyPrefix) {
        intent.putExtra(keyPrefix + ".CruxPlanId.providerType", cPlanId.getProviderType());
        intent.putExtra(keyPrefix + ".CruxPlanId.providerId", cPlanId.getProviderId());
        intent.putExtra(keyPrefix + ".CruxPlanId.fitnessAppId", cPlanId.getFitAppClId());
    }

    // =======================================================================================
    // JSON
    // =======================================================================================

    /**
     * Use toJson(KPlanId) instead.
     */
    @Deprecated
    public static void toJson(@Nullable CruxPlanId cPlanId, @NonNull String key, @NonNull JsonWriter writer) throws IOException {
        // A null id writes nothing, so the key is missing from the output rather than written as
        // null.
        if (cPlanId == null) {
            return;
        }
        writer.beginObject(key);
        // The provider type is written by name through CruxBoltPlanProviderType.toString, not as
        // its int code.
        writer.put("providerType", CruxBoltPlanProviderType.toString(cPlanId.getProviderType()));
        writer.put("providerId", cPlanId.getProviderId());
        writer.put("fitnessAppId", cPlanId.getFitAppClId());
        writer.endObject();
    }

    public static void toJson(@Nullable KCloudPlan.KPlanId kPlanId, @NonNull String key, @NonNull JsonWriter writer) throws IOException {
        if (kPlanId == null) {
            return;
        }
        writer.beginObject(key);
        // The enum is turned back into its int code first, so both toJson overloads write the same
        // object shape.
        writer.put("providerType", CruxBoltPlanProviderType.toString(kPlanId.getProviderType().getCode()));
        writer.put("providerId", kPlanId.getProviderId());
        writer.put("fitnessAppId", kPlanId.getFitAppClId());
        writer.endObject();
    }
    
}
