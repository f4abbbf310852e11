/*
 * Converts a cloud route identity (provider type, provider id, fitAppClId) to and from the places
 * it travels: a BRouteInfo, Bundle entries, Intent extras and JSON. Every construction path ends
 * in the three-argument create, which maps the integer provider code to
 * KCruxBoltRouteProviderType. The Bundle and Intent writers and readers build the same three keys
 * from a caller-supplied base name, so a value written with one baseName reads back only with that
 * same baseName. The readers return null when the provider type key is missing or the provider id
 * is absent, instead of building a partial id.
 */
package com.ralrevio.support.cloud;

import android.content.Intent;
import android.os.Bundle;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.capabilities.bolt.BRouteInfo;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;

import java.io.IOException;

/**
 * Cloud Route methods.
 */

public class KRouteIdUtils {

    //  PUBLIC METHODS
    ////////////////////////////////////////////////////////////////

    public static KCloudRoute.KRouteId create(int kProviderType, String providerId) {
        // Callers without a fitAppClId get 14 here, the same default fromIntent uses when that
        // extra is missing.
        return create(kProviderType, providerId, 14L);
    }

    public static KCloudRoute.KRouteId create(int kProviderType, String providerId, long fitAppClId) {
        // Codes that fromCode does not recognise map to UNKNOWN rather than failing, so an id is
        // still built with that type.
        final KCruxBoltRouteProviderType kProviderTypeT = getKProviderType(kProviderType);
        return new KCloudRoute.KRouteId(kProviderTypeT, providerId, fitAppClId);
    }

    public static KCloudRoute.KRouteId create(BRouteInfo rInfo) {
        final int kProviderType = rInfo.getProviderType();
        final String providerId = rInfo.getProviderId();
        final long fitAppClId = rInfo.getFitAppClId();
        // Only the provider id is checked; an unrecognised provider type still yields an id, typed
        // UNKNOWN by the create call below.
        if (providerId == null) {
            return null;
        } else {
            return KRouteIdUtils.create(kProviderType, providerId, fitAppClId);
        }
    }

    public static KCloudRoute.KRouteId fromBundle(Bundle b, String baseName) {
        // -1 is the marker for a missing key, so a stored provider code of -1 cannot be told apart
        // from no entry at all.
        final int kProviderType = b.getInt(baseName + ".KRouteId.providerType", -1);
        final String kProviderId = b.getString(baseName + ".KRouteId.providerId");
        // Bundle.getLong without a default returns 0 when the key is missing, whereas fromIntent
        // falls back to 14 in that case.
        final long fitAppClId = b.getLong(baseName + ".KRouteId.fitAppClId");
        if (kProviderType == -1 || kProviderId == null) {
            return null;
        } else {
            return KRouteIdUtils.create(kProviderType, kProviderId, fitAppClId);
        }
    }

    public static KCloudRoute.KRouteId fromIntent(Intent i, String baseName) {
        final int kProviderType = i.getIntExtra(baseName + ".KRouteId.providerType", -1);
        final String kProviderId = i.getStringExtra(baseName + ".KRouteId.providerId");
        final long fitAppClId = i.getLongExtra(baseName + ".KRouteId.fitAppClId", 14L);
        if (kProviderType == -1 || kProviderId == null) {
            return null;
        } else {
            return KRouteIdUtils.create(kProviderType, kProviderId, fitAppClId);
        }
    }

    public static KCruxBoltRouteProviderType getKProviderType(int cruxProviderType) {
        return KCruxBoltRouteProviderType.fromCode(cruxProviderType, KCruxBoltRouteProviderType.UNKNOWN);
    }

    public static void populateIntent(KCloudRoute.KRouteId routeId, Intent i, String baseName) {
        // The enum is stored as its numeric code so fromIntent can turn it back through
        // getKProviderType; these keys must match the ones fromIntent reads.
        i.putExtra(baseName + ".KRouteId.providerType", routeId.getProviderType().getCode());
        i.putExtra(baseName + ".KRouteId.providerId", routeId.getProviderId());
        i.putExtra(baseName + ".KRouteId.fitAppClId", routeId.getFitAppClId());
    }

    public static void toJson(String k, KCloudRoute.KRouteId routeId, JsonWriter w) throws IOException {
        w.beginObject(k);
        // Unlike the Bundle and Intent writers, JSON gets the provider type as a name string, not
        // its numeric code, inside an object under key k.
        w.put("providerType", CruxBoltRouteProviderType.toString(routeId.getProviderType().getCode()));
        w.put("providerId", routeId.getProviderId());
        w.put("fitAppClId", routeId.getFitAppClId());
        w.endObject();
    }

    public static void populateBundle(KCloudRoute.KRouteId routeId, Bundle b, String baseName) {
        // Same keys and encodings as fromBundle reads, so populateBundle followed by fromBundle
        // with one baseName returns an equal-valued id.
        b.putInt (baseName + ".KRouteId.providerType", routeId.getProviderType().getCode());
        b.putString(baseName + ".KRouteId.providerId", routeId.getProviderId());
        b.putLong(baseName + ".KRouteId.fitAppClId", routeId.getFitAppClId());
    }
}
