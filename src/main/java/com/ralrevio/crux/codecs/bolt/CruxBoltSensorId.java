/*
 * Holds a sensor's identity as an int array path. A single id stands for a sensor on its own. With
 * a longer path, the last id is the sensor and the leading ids are its parents, which
 * getParentSensorId recovers by dropping the last element. The value travels through a Parcel,
 * through a Bundle or Intent under the key prefix + "-CruxBoltSensorId", and into JSON. Equality
 * and hashing follow the array contents.
 */
package com.ralrevio.crux.codecs.bolt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the index of a Snr in the cfg.
 * <p>
 * A remote Snr also carries the ids of its parents.
 */
public class CruxBoltSensorId implements Parcelable, JsonWriter.IJsonWriter {
    private static final String TAG = "CruxBoltSensorId";

    public static final Creator<CruxBoltSensorId> CREATOR = new Creator<CruxBoltSensorId>() {
        public CruxBoltSensorId createFromParcel(Parcel source) {
            return new CruxBoltSensorId(source);
        }

        public CruxBoltSensorId[] newArray(int size) {
            return new CruxBoltSensorId[size];
        }
    };

    private int[] mSensorIds;

    public CruxBoltSensorId(@NonNull int[] SensorIds) {
        // The array is stored as given, so later writes to the caller's array change this id.
        mSensorIds = SensorIds;
    }

    public CruxBoltSensorId(int SensorId) {
        mSensorIds = new int[]{SensorId};
    }

    public CruxBoltSensorId(@NonNull List<Integer> SensorIds) {
        mSensorIds = new int[SensorIds.size()];
        for (int i = 0; i < SensorIds.size(); i++) {
            Integer snrId = SensorIds.get(i);
            // Unboxing happens here, so a null element throws NullPointerException.
            mSensorIds[i] = snrId;
        }
    }

    public CruxBoltSensorId(Parcel in) {
        // Reads the array that writeToParcel wrote with writeIntArray; the two must stay
        // symmetric.
        mSensorIds = in.createIntArray();
    }

    @Override
    public void toJson(JsonWriter writer, boolean includeInternalOnlyFields) throws IOException {
        // Written as one string field, for example "ids": "[1, 4]".
        writer.put("ids", Arrays.toString(mSensorIds));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(mSensorIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CruxBoltSensorId that = (CruxBoltSensorId) o;

        // Ids built from different arrays with equal values are equal, and hashCode uses
        // Arrays.hashCode to stay consistent.
        return Arrays.equals(mSensorIds, that.mSensorIds);
    }

    public int get(int i) {
        return mSensorIds[i];
    }

    public int getLastId() {
        // For [1, 4] this returns 4; an empty array throws ArrayIndexOutOfBoundsException.
        return mSensorIds[mSensorIds.length - 1];
    }

    @Nullable
    public Integer getRemoteOnlySensorId() {
        // [5] gives 5, while [1, 5] gives null because it carries a parent.
        if (mSensorIds.length == 1) {
            return mSensorIds[0];
        }
        return null;
    }

    // null for not remote snr
    @Nullable
    public CruxBoltSensorId getParentSensorId() {
        if (mSensorIds.length == 1) {
            return null;
        }
        // [1, 4, 9] gives the parent [1, 4]; a single id returns null above.
        int[] ids = new int[mSensorIds.length - 1];
        System.arraycopy(mSensorIds, 0, ids, 0, mSensorIds.length - 1);
        return new CruxBoltSensorId(ids);
    }

    @NonNull
    public Array<Integer> getSensorIds() {
        Array<Integer> SensorIds = new Array<>();
        for (int SensorId : mSensorIds) {
            SensorIds.add(SensorId);
        }
        return SensorIds;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mSensorIds);
    }

    public int length() {
        return mSensorIds.length;
    }

    public void populateBundle(@NonNull Bundle bundle, @NonNull String prefix) {
        // Uses the same key suffix that fromBundle reads, so both sides must pass the same prefix.
        bundle.putIntArray(prefix + "-CruxBoltSensorId", mSensorIds);
    }

    public void populateIntent(@NonNull Intent intent, @NonNull String prefix) {
        intent.putExtra(prefix + "-CruxBoltSensorId", mSensorIds);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(Arrays.toString(mSensorIds));
        sb.append("]");
        return sb.toString();
    }

    @Nullable
    public static CruxBoltSensorId fromBundle(@NonNull Bundle bundle, @NonNull String prefix) {
        int[] ids = bundle.getIntArray(prefix + "-CruxBoltSensorId");
        if (ids != null) {
            return new CruxBoltSensorId(ids);
        }
        // On a miss, fromBundle logs an error, while fromIntent returns null silently.
        Log.e(TAG, "fromBundle not found in Bundle");
        return null;
    }

    @Nullable
    public static CruxBoltSensorId fromIntent(@NonNull Intent intent, @NonNull String prefix) {
        int[] ids = intent.getIntArrayExtra(prefix + "-CruxBoltSensorId");
        if (ids == null) {
            return null;
        } else {
            return new CruxBoltSensorId(ids);
        }
    }
}
