/*
 * Stores configuration values in several Prefs stores and builds the keys used in them. The local
 * device's StdCfgType values live in one store, each remote app token gets its own store, created
 * on first use and cached, and BCompCfg and BBoltCfg values each have one store. Each value key
 * has a matching "-updateTime" key holding a timestamp, which reads back as -1 when absent, and
 * the remove methods delete both keys. Profile id 65535 gives keys with no profile part.
 */
package com.ralrevio.support.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around Prefs that builds the storage keys from config objects
 */
public class StdCfgPrefs {

    private static final String TAG = "StdCfgPrefs";

    /**
     * Kept so that per-token Prefs stores can be created after construction.
     */
    private final Context mContext;

    private final Prefs                 mLocalStdPrefs;

    /**
     * Cache of per-token stores, read and filled only inside the synchronized getStdPrefs.
     */
    private final Map<String, Prefs>    mRemoteStdPrefs = new HashMap<>();

    protected final Prefs               mBCompCfgPrefs;

    protected final Prefs               mBBoltCfgPrefs;

    public StdCfgPrefs(@NonNull Context context) {
        mContext = context;
        mLocalStdPrefs = new Prefs(mContext, "StdCfgManager");
        mBCompCfgPrefs = new Prefs(mContext, "BCfgManager-Comp");
        mBBoltCfgPrefs = new Prefs(mContext, "BCfgManager-Bolt");
    }

    /**
     * A null token returns the local store; any other token returns a store named "StdCfgManager-"
     * plus the token (token "abc" gives "StdCfgManager-abc"), created once and then reused.
     */
    public synchronized Prefs getStdPrefs(@Nullable String appToken) {
        if (appToken == null) {
            return mLocalStdPrefs;
        } else {
            Prefs prefs = mRemoteStdPrefs.get(appToken);
            if (prefs == null) {
                prefs = new Prefs(mContext, "StdCfgManager-" + appToken);
                mRemoteStdPrefs.put(appToken, prefs);
            }
            return prefs;
        }
    }

    public Prefs getBCompCfgPrefs() {
        return mBCompCfgPrefs;
    }
    
    public Prefs getBBoltCfgPrefs() {
        return mBBoltCfgPrefs;
    }

    //*********************************************************************************************
    // Key Helpers
    //*********************************************************************************************

    public static String getKey(@NonNull StdCfgType cfgType, int profileId) {
        // For code 12, profile 65535 gives "12" and profile 3 gives "p3-12".
        return (profileId == 65535) ? 
                "" + cfgType.getCode() : "p" + profileId + "-" + cfgType.getCode();
    }

    public static String getUpdateTimeKey(@NonNull StdCfgType cfgType, int profileId) {
        return getKey(cfgType, profileId) + "-updateTime";
    }

    public static String getKey(@NonNull BoltCfg.BCompCfg cfgType) {
        return "BCompCfg-" + cfgType.getCode();
    }

    public static String getUpdateTimeKey(@NonNull BoltCfg.BCompCfg cfgType) {
        return getKey(cfgType) + "-updateTime";
    }
    
    /**
     * Builds a JSON-shaped key string with a null boltId written as ""; code 5, boltId "x" and
     * profile 2 give {"type":5,"boltId":"x","cfgProfileId":2}, and profile 65535 leaves out
     * cfgProfileId.
     */
    public static String getKey(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        boltId = (boltId == null) ? "" : boltId;

        if (profileId == 65535) {
            return "{\"type\":" + cfgType.getCode() + ",\"boltId\":\"" + boltId + "" + "\"}";
        } else {
            return "{\"type\":" + cfgType.getCode() + ",\"boltId\":\"" + boltId + "" + "\",\"cfgProfileId\":" + profileId + "}";
        }
    }

    public static String getUpdateTimeKey(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        boltId = (boltId == null) ? "" : boltId;
        // The update-time key uses a separate dash format that always includes the profile id, for
        // example "BBoltCfg-x-65535-5-updateTime".
        return "BBoltCfg-" + boltId + "-" + profileId + "-" + cfgType.getCode() + "-updateTime";
    }

    //*********************************************************************************************
    // UpdateTime Getters / Setters
    //*********************************************************************************************

    public synchronized long getUpdateTimeMs(@NonNull StdSensorCfgType type, int sensorId) {
        // Sensor timestamps are kept in the local store under the type's own key for that sensor;
        // -1 means none was stored.
        String key = type.getUpdateTimeKey(sensorId);
        return mLocalStdPrefs.getLong(key, -1);
    }

    public synchronized void setUpdateTimeMs(@Nullable String appToken, int profileId, 
                                             @NonNull StdCfgType cfgType, long updateTimeMs) {
        String key = getUpdateTimeKey(cfgType, profileId);
        getStdPrefs(appToken).putLong(key, updateTimeMs);
    }

    public long getUpdateTimeMs(@Nullable String appToken, int profileId, @NonNull StdCfgType cfgType) {
        String key = getUpdateTimeKey(cfgType, profileId);
        return getStdPrefs(appToken).getLong(key, -1);
    }

    public long getUpdateTimeMs(@NonNull BoltCfg.BCompCfg cfgType) {
        String key = getUpdateTimeKey(cfgType);
        return mBCompCfgPrefs.getLong(key, -1);
    }

    public long getUpdateTimeMs(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg bCfg) {
        String key = getUpdateTimeKey(boltId, profileId, bCfg);
        return mBBoltCfgPrefs.getLong(key, -1);
    }

    public void setUpdateTimeMs(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg bCfg, long updateTimeMs) {
        String key = getUpdateTimeKey(boltId, profileId, bCfg);
        mBBoltCfgPrefs.putLong(key, updateTimeMs);
    }

    //*********************************************************************************************
    // Value Remover
    //*********************************************************************************************

    public boolean remove(@Nullable String appToken, int profileId, @NonNull StdCfgType cfgType) {
        Log.v(TAG, "removeValue", appToken, profileId, cfgType);
        Prefs profPrefs = getStdPrefs(appToken);
        String key = getKey(cfgType, profileId);
        // The result reports only whether the value key existed; the update-time key is removed
        // either way.
        boolean wasPresent = profPrefs.remove(key);
        profPrefs.remove(getUpdateTimeKey(cfgType, profileId));
        return wasPresent;
    }

    public boolean remove(@NonNull BoltCfg.BCompCfg cfgType) {
        Log.v(TAG, "removeValue", cfgType);
        String key = getKey(cfgType);
        boolean wasPresent = mBCompCfgPrefs.remove(key);
        mBCompCfgPrefs.remove(getUpdateTimeKey(cfgType));
        return wasPresent;
    }

    public boolean remove(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        Log.v(TAG, "removeValue", boltId, profileId, cfgType);
        String key = getKey(boltId, profileId, cfgType);
        boolean wasPresent = mBBoltCfgPrefs.remove(key);
        mBBoltCfgPrefs.remove(getUpdateTimeKey(boltId, profileId, cfgType));
        return wasPresent;
    }

    //*********************************************************************************************
    // Value Query
    //*********************************************************************************************

    public boolean contains(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        return containsBBoltCfgKey(getKey(boltId, profileId, cfgType));
    }

    /**
     * Takes a key that has already been built, such as one from getKey(boltId, profileId,
     * cfgType), and checks only the BBoltCfg store.
     */
    public boolean containsBBoltCfgKey(@NonNull String boltCfgKey) {
        return mBBoltCfgPrefs.contains(boltCfgKey);
    }

}
