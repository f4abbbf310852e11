/*
 * Identifies a crumb source by either an effort id or a route id. The private constructor is
 * reached only through the two factories, and each sets exactly one field and leaves the other
 * null. The id can round-trip through an Intent with populateIntent and fromIntent, which both
 * check the effort id first. It can also be written as JSON and compared by value.
 */
package com.ralrevio.support.routes;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.io.JsonWriter.IJsonWriter;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute.KRouteId;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.segments.StdEffortId;

import java.io.IOException;
import java.util.Objects;

public class StdCrumbId implements IJsonWriter {

    @Nullable private final StdEffortId mStdEffortId;

    @Nullable private final KRouteId mKRouteId;

    private StdCrumbId(@Nullable StdEffortId stdEffortId, @Nullable KRouteId kRouteId) {
        mStdEffortId = stdEffortId;
        mKRouteId = kRouteId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StdCrumbId that = (StdCrumbId) o;
        if (!Objects.equals(mStdEffortId, that.mStdEffortId)) return false;
        return Objects.equals(mKRouteId, that.mKRouteId);
    }

    @Nullable
    public KRouteId getKRouteId() {
        return mKRouteId;
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException {
        // Only non-null fields are written, so an instance built by a factory produces just one of
        // the two keys.
        if (mKRouteId != null) {
            KRouteIdUtils.toJson("routeId", mKRouteId, writer);
        }
        if (mStdEffortId != null) {
            writer.put("effortId", mStdEffortId, verbose);
        }
    }

    @Nullable
    public StdEffortId getStdEffortId() {
        return mStdEffortId;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, which matches equals treating two nulls as equal; with both
        // fields null the hash is 0.
        int result = 0;
        result = 31 * result + (mStdEffortId != null ? mStdEffortId.hashCode() : 0);
        result = 31 * result + (mKRouteId != null ? mKRouteId.hashCode() : 0);
        return result;
    }

    /**
     * The effort id takes precedence if set. If both fields are null nothing is added, and
     * fromIntent on that intent would return null.
     */
    public void populateIntent(@NonNull Intent intent) {
        if (mStdEffortId != null) {
            mStdEffortId.populateIntent(intent);
        } else if (mKRouteId != null) {
            KRouteIdUtils.populateIntent(mKRouteId, intent, "kRouteId");
        }
    }

    @Override
    public String toString() {
        return "StdCrumbId [" + mStdEffortId + " " + mKRouteId + "]";
    }

    public static StdCrumbId fromCruxRouteId(@NonNull KRouteId cruxRouteId) {
        return new StdCrumbId(null, cruxRouteId);
    }

    @Nullable
    public static StdCrumbId fromIntent(@NonNull Intent intent) {
        // The effort id is tried first, mirroring populateIntent. The route id is read under the
        // same "kRouteId" key that populateIntent writes.
        StdEffortId stdEffortId = StdEffortId.fromIntent(intent);
        if (stdEffortId != null) {
            return fromStdEffortId(stdEffortId);
        }

        KRouteId kRouteId = KRouteIdUtils.fromIntent(intent, "kRouteId");
        if (kRouteId != null) {
            return fromCruxRouteId(kRouteId);
        }

        return null;
    }

    public static StdCrumbId fromStdEffortId(@NonNull StdEffortId stdEffortId) {
        return new StdCrumbId(stdEffortId, null);
    }
}
