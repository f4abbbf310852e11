/*
 * Keeps a persistent record of profiles and of which sensors and sensor-finder queries are paired
 * to each profile, all held in separate `Prefs` stores. One store holds each profile's name and
 * selected flag. Two stores map each connection parameter set id to its serialized form and to an
 * integer sensor id. Each profile also gets its own pairing stores for cp sets and for encoded
 * finder queries, and `DEFAULT_PROFILE` uses fixed stores instead. Every lookup and write goes
 * through `getPairedCpSetsPrefs` or `getPairedQueryPrefs`, which return null for a profile without
 * a selected key. Most changes then send local broadcasts through `Listener`, and
 * `onStart`/`onStop` run a receiver for command intents.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages:
 * <ul>
 * <li>Selected ACTIVE StdSensorProfiles
 * <li>Paired StdSensors
 * <li>Paired StdSensorFinderQuerys
 * </ul>
 * 
 * <p>
 * Most importantly this is used to save and load a set of ACTIVE profiles.
 */
public class StdSensorProfileManager extends StdManager {

    /**
     * Subclasses override only the empty `on*` hooks, because `populateFilter` and `onReceive` are
     * final. This keeps the action set and the extra parsing the same for every listener, and the
     * static `notify*` methods are the only senders of these actions.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Prefixing the actions with the class name keeps them apart from actions of other local
         * listeners.
         */
        private static final String PREFIX = "StdSensorProfileManager.";

        private static final String CHANGED = PREFIX + "CHANGED";

        private static final String PAIRED = PREFIX + "PAIRED";

        private static final String UNPAIRED = PREFIX + "UNPAIRED";

        private static final String FINDER_PAIRED = PREFIX + "FINDER_PAIRED";

        private static final String FINDER_UNPAIRED = PREFIX + "FINDER_UNPAIRED";

        private static void notifyChanged(@NonNull Context context) {
            Intent intent = new Intent(CHANGED);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySensorPaired(@NonNull Context context, int sensorId, int profileId, String intentTag) {
            Intent intent = new Intent(PAIRED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("profileId", profileId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        /**
         * This one and `notifySensorFinderQueryUnpaired` are package-private rather than private,
         * so other classes in this package can send unpair events as well.
         */
        static void notifySensorUnpaired(@NonNull Context context, int sensorId, int profileId, String intentTag) {
            Intent intent = new Intent(UNPAIRED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("profileId", profileId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySensorFinderQueryPaired(@NonNull Context context, @NonNull String queryId,
                String intentTag) {
            Intent intent = new Intent(FINDER_PAIRED);
            intent.putExtra("queryId", queryId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        static void notifySensorFinderQueryUnpaired(@NonNull Context context, @NonNull String queryId,
                String intentTag) {
            Intent intent = new Intent(FINDER_UNPAIRED);
            intent.putExtra("queryId", queryId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

        protected void onChanged() {
        }

        protected void onSensorPaired(int sensorId, int profileId, String intentTag) {
        }

        protected void onSensorUnpaired(int sensorId, int profileId, String intentTag) {
        }

        protected void onSensorFinderQueryPaired(@NonNull String queryId, String intentTag) {
        }

        protected void onSensorFinderQueryUnpaired(@NonNull String queryId, String intentTag) {
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CHANGED);
            filter.addAction(PAIRED);
            filter.addAction(UNPAIRED);
            filter.addAction(FINDER_PAIRED);
            filter.addAction(FINDER_UNPAIRED);
        }

        /**
         * A missing `sensorId` reads as -1 and the event is dropped, but a missing `profileId` is
         * passed on as -1. For example, a PAIRED intent carrying only `sensorId=4` calls
         * `onSensorPaired(4, -1, null)`.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            int sensorId;
            String queryId, intentTag;
            switch (action) {
                case CHANGED:
                    onChanged();
                    break;
                case PAIRED:
                    sensorId = intent.getIntExtra("sensorId", -1);
                    // `profileId` is declared inside the PAIRED case, but Java switch scope makes
                    // it visible in UNPAIRED, which assigns it before use.
                    int profileId = intent.getIntExtra("profileId", -1);
                    intentTag = intent.getStringExtra("intentTag");
                    if (sensorId == -1)
                        return;
                    onSensorPaired(sensorId, profileId, intentTag);
                    break;
                case UNPAIRED:
                    sensorId = intent.getIntExtra("sensorId", -1);
                    profileId = intent.getIntExtra("profileId", -1);
                    intentTag = intent.getStringExtra("intentTag");
                    if (sensorId == -1)
                        return;
                    onSensorUnpaired(sensorId, profileId, intentTag);
                    break;
                case FINDER_PAIRED:
                    // A query event without a `queryId` extra is ignored, so hooks never get a
                    // null id despite the `@NonNull` contract.
                    queryId = intent.getStringExtra("queryId");
                    intentTag = intent.getStringExtra("intentTag");
                    if (queryId == null)
                        return;
                    onSensorFinderQueryPaired(queryId, intentTag);
                    break;
                case FINDER_UNPAIRED:
                    queryId = intent.getStringExtra("queryId");
                    intentTag = intent.getStringExtra("intentTag");
                    if (queryId == null)
                        return;
                    onSensorFinderQueryUnpaired(queryId, intentTag);
                    break;
            }
        }
    }

    private static final String TAG = "StdSensorProfileManager";

    /**
     * This sentinel id (65535) is never written to `mProfiles_ById`. Instead,
     * `getPairedCpSetsPrefs` and `getPairedQueryPrefs` route it to fixed, unsuffixed stores.
     */
    public static final int DEFAULT_PROFILE = 0xFFFF;

    private static StdSensorProfileManager sInstance;

    /**
     * Holds `"<id>-selected"` booleans, `"<id>-name"` strings and the `"nextProfileId"` counter. A
     * profile exists exactly when its `-selected` key is present, whatever that key's value.
     */
    private final Prefs mProfiles_ById;

    /**
     * Maps cpSetId to the JSON from `ConnectionParamsSet.serialize`; `getCpSet` and the pairing
     * readers deserialize from here.
     */
    private final Prefs mCpSets_ByCpSetId;

    /**
     * Maps cpSetId to the integer sensor id handed out by `saveCpSet`.
     */
    private final Prefs mSensorIds_ByCpSetId;

    /**
     * Pairing store for `DEFAULT_PROFILE`. Its keys are cpSetIds and its values are empty strings,
     * so only key presence matters.
     */
    private final Prefs mCpSets_PairedToDefault;

    public StdSensorProfileManager(@NonNull Context context) {
        super(context);
        mProfiles_ById = new Prefs(context, "StdSensorProfileManager-ProfileList");
        mCpSets_ByCpSetId = new Prefs(context, "BSensorStore-CpSets");
        mSensorIds_ByCpSetId = new Prefs(context, "BSensorStore-Ids");
        mCpSets_PairedToDefault = new Prefs(context, "BSensorStore-Paired");
    }

    /**
     * Adds a new, INACTIVE profile.
     * 
     * @param name
     *            name
     * @return the new profileId
     */
    public int addProfile(@NonNull String name) {
        // The counter starts at 0 and is advanced before the profile keys are written. The first
        // call therefore returns 0 and leaves the counter at 1, the second returns 1, and so on.
        int nextProfileId = mProfiles_ById.getInt("nextProfileId", 0);

        mProfiles_ById.putInt("nextProfileId", nextProfileId + 1);

        Log.v(TAG, "addProfile", nextProfileId, name);

        // Writing the `-selected` key is what makes `profileExists` true. The value false leaves
        // the new profile inactive.
        String selectedKey = toSelectedKey(nextProfileId);
        mProfiles_ById.putBoolean(selectedKey, false);

        String nameKey = toNameKey(nextProfileId);
        mProfiles_ById.putString(nameKey, name);

        return nextProfileId;
    }

    /**
     * Returns true if either the name or the selected key was removed; clearing the pairing stores
     * does not affect the result. For `DEFAULT_PROFILE`, the two lookups return the default
     * stores, which get cleared as well.
     */
    public boolean delete(int profileId) {
        Log.d(TAG, "delete", profileId);

        boolean deleted = false;

        String nameKey = toNameKey(profileId);
        deleted |= mProfiles_ById.remove(nameKey);

        // The pairing stores must be looked up before the selected key is removed. Those lookups
        // require `profileExists`, so removing the key first would make them return null and leave
        // the stores behind.
        Prefs cpSets_ById = getPairedCpSetsPrefs(profileId);
        if (cpSets_ById != null) {
            cpSets_ById.clearAllAndDelete();
        }

        Prefs queryPrefs = getPairedQueryPrefs(profileId);
        if (queryPrefs != null) {
            queryPrefs.clearAllAndDelete();
        }

        String selectedKey = toSelectedKey(profileId);
        deleted |= mProfiles_ById.remove(selectedKey);

        if (deleted) {
            Listener.notifyChanged(getContext());
        }
        return deleted;
    }

    /**
     * Must run on a worker thread, since it enumerates stores by pattern and clears each one.
     */
    @WorkerThread
    public boolean deleteAll() {
        ThreadChecker.assertWorker();
        long startUpTimeMs = TimePeriod.upTimeMs();

        Log.d(TAG, "deleteAll");
        // `clearAll` also drops `nextProfileId`, so `addProfile` starts again from 0. Only this
        // call decides the return value and whether CHANGED is broadcast.
        boolean deleted = mProfiles_ById.clearAll();

        Context context = getContext();

        // The pattern needs a hyphen after `"BSensorStore-Paired"`, so it matches per-profile
        // stores such as `"BSensorStore-Paired-3"` but not the default store. The same holds for
        // the query pattern below.
        for (Prefs prefs : Prefs.getAll(context, "^BSensorStore-Paired-.*")) {
            Log.d(TAG, "deleteAll", prefs);
            prefs.clearAllAndDelete();
        }

        for (Prefs prefs : Prefs.getAll(context, "^StdSensorProfileManager-PairedQueryPrefs-.*")) {
            Log.d(TAG, "deleteAll", prefs);
            prefs.clearAllAndDelete();
        }

        if (deleted) {
            Listener.notifyChanged(context);
        }

        Log.v(TAG, "deleteAll took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");
        return deleted;
    }

    /**
     * Scans every stored cp set, deserializing each one, and returns the first whose `getName`
     * equals `btleName`. Entries that fail to parse are skipped. If several match, the one
     * returned depends on key-set iteration order.
     */
    @Nullable
    public ConnectionParamsSet findCpSetWithBtleName(@NonNull String btleName) {
        Set<String> keys = mCpSets_ByCpSetId.keySet();

        for (String key : keys) {
            ConnectionParamsSet cps = getCpSet(key);

            if (cps == null) {
                continue;
            }

            String cpsBtleName = cps.getName();
            if (btleName.equals(cpsBtleName)) {
                return cps;
            }
        }

        return null;
    }

    /**
     * Profile ids come only from `-selected` keys; `fromSelectedKey` returns null for name keys
     * and for `nextProfileId`. With `filterSelected`, only ids whose flag is true are kept.
     * `DEFAULT_PROFILE` is added whenever requested, whatever its selection.
     */
    public Set<Integer> getAllProfileIds(boolean filterSelected, boolean addDefaultProfile) {
        Set<Integer> ids = new HashSet<>();
        Set<String> keys = mProfiles_ById.keySet();

        for (String key : keys) {
            Integer profileId = fromSelectedKey(key);
            if (profileId == null)
                continue;

            if (filterSelected) {
                boolean selected = mProfiles_ById.getBoolean(key, false);
                if (!selected) {
                    continue;
                }
            }
            ids.add(profileId);
        }

        if (addDefaultProfile) {
            ids.add(DEFAULT_PROFILE);
        }

        return ids;
    }

    /**
     * A missing id is deserialized from the empty string, and any null result is passed through to
     * the caller.
     */
    @Nullable
    public ConnectionParamsSet getCpSet(@NonNull String cpSetId) {
        String json = mCpSets_ByCpSetId.getString(cpSetId, "");
        return ConnectionParamsSet.deserialize(json);
    }

    /**
     * Gathers the cp sets paired to all profiles, or only to selected ones, always including the
     * default profile, into one set. Ids that fail to deserialize are removed from both the
     * profile's pairing store and `mCpSets_ByCpSetId`, so each later read does not log them again.
     */
    public Collection<ConnectionParamsSet> getPairedCpSets(boolean onlySelectedProfiles) {
        long startUpTimeMs = TimePeriod.upTimeMs();

        Set<ConnectionParamsSet> pairedCpSets = new HashSet<>();

        Set<Integer> profileIds = getAllProfileIds(onlySelectedProfiles, true);
        for (int profileId : profileIds) {
            Prefs prefs = getPairedCpSetsPrefs(profileId);
            if (prefs == null)
                continue;

            Set<String> ids = prefs.getAll().keySet();
            // Bad ids are collected first and removed after the loop, so the key set being walked
            // is not changed while it is being iterated.
            Set<String> remove = new HashSet<>();
            for (String id : ids) {
                ConnectionParamsSet cpSet = ConnectionParamsSet.deserialize(mCpSets_ByCpSetId.getString(id, ""));
                if (cpSet != null) {
                    pairedCpSets.add(cpSet);
                } else {
                    Log.e(TAG, "getPairedCpSets failed to parse", id);
                    remove.add(id);
                }
            }
            if (!remove.isEmpty()) {
                for (String id : remove) {
                    prefs.remove(id);
                    mCpSets_ByCpSetId.remove(id);
                }
            }
        }

        Log.v(TAG, "getPairedCpSets took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");
        return pairedCpSets;
    }

    /**
     * Works like `getPairedCpSets` for a single profile, with the same pruning of unparseable ids.
     * An unknown profile yields an empty set rather than null.
     */
    public Collection<ConnectionParamsSet> getPairedCpSetsForProfile(int profileId) {
        long startUpTimeMs = TimePeriod.upTimeMs();

        Prefs prefs = getPairedCpSetsPrefs(profileId);
        if (prefs == null) {
            Log.e(TAG, "getPairedCpSetsForProfile no prefs for profile", profileId);
            return new HashSet<>();
        }

        Set<ConnectionParamsSet> pairedCpSets = new HashSet<>();

        Set<String> ids = prefs.getAll().keySet();
        Set<String> remove = new HashSet<>();
        for (String id : ids) {
            ConnectionParamsSet cpSet = ConnectionParamsSet.deserialize(mCpSets_ByCpSetId.getString(id, ""));
            if (cpSet != null) {
                pairedCpSets.add(cpSet);
            } else {
                Log.e(TAG, "getPairedCpSetsForProfile failed to parse", id);
                remove.add(id);
            }
        }
        if (!remove.isEmpty()) {
            for (String id : remove) {
                prefs.remove(id);
                mCpSets_ByCpSetId.remove(id);
            }
        }

        Log.v(TAG, "getPairedCpSetsForProfile took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");
        return pairedCpSets;
    }

    /**
     * Reads only selected profiles plus the default. Results are keyed by query id, so a query
     * paired to several profiles appears once, with the last profile read winning. Entries with no
     * bytes, or bytes that `StdSensorFinderQuery.decode` rejects, are deleted from their store.
     */
    @NonNull
    public Map<String, StdSensorFinderQuery> getPairedQueries() {
        Map<String, StdSensorFinderQuery> finderQuerys = new HashMap<>();
        for (int profileId : getAllProfileIds(true, true)) {
            Prefs queryPrefs = getPairedQueryPrefs(profileId);

            if (queryPrefs == null) {
                Log.e(TAG, "getPairedQueries no queryPrefs", profileId);
            } else {
                Set<String> ids = queryPrefs.keySet();
                Log.d(TAG, "getPairedQueries", queryPrefs, ids.size(), "paired queries");
                for (String id : ids) {
                    byte[] data = queryPrefs.getByteArray(id);
                    if (data == null) {
                        Log.e(TAG, "refreshQueries no data at", id);
                        queryPrefs.remove(id);
                        continue;
                    }
                    StdSensorFinderQuery finderQuery = StdSensorFinderQuery.decode(data);
                    if (finderQuery == null) {
                        Log.e(TAG, "refreshQueries decode failed", id, ToString.obj(data));
                        queryPrefs.remove(id);
                        continue;
                    }
                    Log.d(TAG, "refreshQueries", id, finderQuery);
                    finderQuerys.put(id, finderQuery);
                }
            }
        }
        return finderQuerys;
    }

    /**
     * Walks the profiles this sensor is paired to and returns the first whose workout type, as
     * looked up by `StdCfgProfile.getWorkoutType` for `profileName`, equals `cruxWorkoutType`.
     * Returns null if none match. When several match, iteration order decides which one is
     * returned.
     */
    public Integer getProfileForCruxWorkoutType(StdSensor sensor, String profileName, int cruxWorkoutType) {
        for (Integer profileId : getProfiles(sensor)) {
            int wktype = StdCfgProfile.getWorkoutType(profileName, profileId);

            if (profileId != null && wktype == cruxWorkoutType) {
                return profileId;
            }
        }
        return null;
    }

    /**
     * Returns `defaultName` both for unknown profiles and for profiles without a stored name.
     */
    public String getProfileName(int profileId, String defaultName) {
        String nameKey = toNameKey(profileId);
        return mProfiles_ById.getString(nameKey, defaultName);
    }

    @NonNull
    public Collection<Integer> getProfiles(@NonNull StdSensor sensor) {
        Set<Integer> ids = new HashSet<>();
        for (int profileId : getAllProfileIds(false, false)) {
            if (isPaired(sensor, profileId)) {
                ids.add(profileId);
            }
        }
        return ids;
    }

    /**
     * Can be used to get a unique Id for each unique cpSet.
     * 
     * @return the sensorId associated with the cpSet, -1 if unknown.
     */
    public int getSensorIdFromCpSet(@NonNull ConnectionParamsSet cpSet) {
        // Ids are looked up by the cp set's id, so two equal-id cp sets share one sensor id.
        return mSensorIds_ByCpSetId.getInt(cpSet.getId(), -1);
    }

    /**
     * An unknown profile has no store and counts as not paired.
     */
    public boolean isPaired(@NonNull ConnectionParamsSet cpSet, int profileId) {
        boolean paired = false;
        Prefs prefs = getPairedCpSetsPrefs(profileId);
        if (prefs != null) {
            String id = cpSet.getId();
            paired |= prefs.contains(id);
        }
        return paired;
    }

    /**
     * A sensor counts as paired either through its own cp set or through the finder query
     * `StdSensorFinder` holds for its sensor id, which may be paired to the profile under the
     * query's id.
     */
    public boolean isPaired(@NonNull StdSensor sensor, int profileId) {
        ConnectionParamsSet cpSet = sensor.getConnectionParamsSet();
        if (isPaired(cpSet, profileId)) {
            return true;
        }
        StdSensorFinderQuery finderQuery = StdSensorFinder.get().getQuery(sensor.getSensorId());
        return finderQuery != null && isPaired(finderQuery.getId(), profileId);
    }

    public boolean isPaired(String queryId, int profileId) {
        boolean paired = false;
        Prefs prefs = getPairedQueryPrefs(profileId);
        if (prefs != null) {
            paired |= prefs.contains(queryId);
        }
        return paired;
    }

    /**
     * Includes the default profile, so a cp set paired only there still returns true.
     */
    public boolean isPairedToAny(@NonNull ConnectionParamsSet cpSet) {
        for (int profileId : getAllProfileIds(false, true)) {
            if (isPaired(cpSet, profileId))
                return true;
        }
        return false;
    }

    /**
     * Resolves the id through `StdSensorManager`; an id it does not know counts as not paired.
     */
    public boolean isPairedToAny(int sensorId) {
        StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
        if (stdSensor == null)
            return false;
        return isPairedToAny(stdSensor);
    }

    public boolean isPairedToAny(@NonNull StdSensor sensor) {
        for (int profileId : getAllProfileIds(false, true)) {
            if (isPaired(sensor, profileId))
                return true;
        }
        return false;
    }

    /**
     * Reads the flag with default false, so unknown profiles report unselected.
     */
    public boolean isSelected(int profileId) {
        return mProfiles_ById.getBoolean(toSelectedKey(profileId), false);
    }

    /**
     * Like `addProfile`, but the caller chooses the id and `nextProfileId` is not advanced. On an
     * existing id it overwrites the name and resets selection to inactive.
     */
    protected void addProfileWithId(@NonNull String name, int profileId) {
        Log.v(TAG, "addProfileWithId", name, profileId);

        String selectedKey = toSelectedKey(profileId);
        mProfiles_ById.putBoolean(selectedKey, false);

        String nameKey = toNameKey(profileId);
        mProfiles_ById.putString(nameKey, name);
    }

    /**
     * Clears profiles (including the id counter), stored cp sets, sensor ids and default pairings,
     * then re-registers each sensor and pairs it to the default profile. `saveCpSet` must run
     * before `pair` so the cp set is already stored when `pair` checks for it.
     */
    public void restoreFromCloud(List<StdSensor> sensors) {
        Log.v(TAG, "restoreFromCloud");

        mCpSets_ByCpSetId.clearAll();
        mCpSets_PairedToDefault.clearAll();
        mProfiles_ById.clearAll();
        mSensorIds_ByCpSetId.clearAll();

        for (StdSensor sensor : sensors) {
            saveCpSet(sensor.getConnectionParamsSet());
            pair(sensor, DEFAULT_PROFILE, "restoreFromCloud");
        }

        Listener.notifyChanged(getContext());
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        // The command receiver listens only between `onStart` and `onStop`.
        mTestReceiver.start(getContext());
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        mTestReceiver.stop();
    }

    /**
     * Called from `unpair` after a cp set has actually been removed from a profile, and before
     * CHANGED is broadcast.
     */
    protected void checkUnbondGoPro(@NonNull ConnectionParamsSet cpSet) {
        // No-op by default; subclasses may override
    }

    /**
     * Resolves the pairing store for a profile. `DEFAULT_PROFILE` maps to the fixed store, and an
     * existing profile such as 3 maps to `"BSensorStore-Paired-3"`. Any other id gives null, which
     * every caller treats as "no such profile".
     */
    @Nullable
    private Prefs getPairedCpSetsPrefs(int profileId) {
        if (profileId == DEFAULT_PROFILE) {
            // "not" assigned to profile - paired to the default profile
            return mCpSets_PairedToDefault;
        } else if (profileExists(profileId)) {
            return Prefs.get(getContext(), "BSensorStore-Paired-" + profileId);
        } else {
            return null;
        }
    }

    /**
     * Same routing for finder-query pairings. The default profile uses
     * `"StdSensorProfileManager-PairedQueryPrefs"`, and profile 3 uses
     * `"StdSensorProfileManager-PairedQueryPrefs-3"`.
     */
    @Nullable
    private Prefs getPairedQueryPrefs(int profileId) {
        if (profileId == DEFAULT_PROFILE) {
            // "not" assigned to profile - paired to the default profile
            return Prefs.get(getContext(), "StdSensorProfileManager-PairedQueryPrefs");
        } else if (profileExists(profileId)) {
            return new Prefs(getContext(), "StdSensorProfileManager-PairedQueryPrefs-" + profileId);
        } else {
            return null;
        }
    }

    /**
     * The first call fetches the manager from `StdApp` and caches it in `sInstance` for later
     * calls.
     */
    public static StdSensorProfileManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdSensorProfileManager.class);
        }
        return sInstance;
    }

    /**
     * Parses a profile id out of a `mProfiles_ById` key. For example, `"5-selected"` gives 5,
     * while `"5-name"` and `"nextProfileId"` give null. A key containing `"-selected"` whose
     * remainder is not a number is logged and also gives null.
     */
    @Nullable
    private static Integer fromSelectedKey(@NonNull String key) {
        if (!key.contains("-selected")) {
            return null;
        }
        Integer profileId = Convert.toInt(key.replace("-selected", ""));
        if (profileId == null) {
            Log.e(TAG, "fromSelectedKey invalid profileId in key", key);
            return null;
        }
        return profileId;
    }

    private static String toNameKey(int profileId) {
        return profileId + "-name";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private static String toSelectedKey(int profileId) {
        return profileId + "-selected";
    }

    /**
     * Existence depends only on the presence of the selected key. An inactive profile, stored with
     * false, still exists.
     */
    private boolean profileExists(int profileId) {
        String selectedKey = toSelectedKey(profileId);
        return mProfiles_ById.contains(selectedKey);
    }

    /**
     * Handles command intents that drive the manager directly. Each recognised case returns after
     * acting. A missing or invalid extra breaks out of the switch to the failure log, as does an
     * action no case matches.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        private static final String PREFIX = "com.ralrevio.support.stdsensors.StdSensorProfileManager.";

        static final String SELECT_PROFILE = PREFIX + "SELECT_PROFILE";

        static final String UNSELECT_PROFILE = PREFIX + "UNSELECT_PROFILE";

        static final String ADD_PROFILE = PREFIX + "ADD_PROFILE";

        static final String UNSELECT_ALL_PROFILES = PREFIX + "UNSELECT_ALL_PROFILES";

        static final String DELETE_ALL_PROFILES = PREFIX + "DELETE_ALL_PROFILES";

        static final String DELETE_ALL_CP_SETS = PREFIX + "DELETE_ALL_CP_SETS";

        static final String PAIR_BY_BTLE_ADV_NAME = PREFIX + "PAIR_BY_BTLE_ADV_NAME";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(SELECT_PROFILE);
            filter.addAction(UNSELECT_PROFILE);
            filter.addAction(ADD_PROFILE);
            filter.addAction(UNSELECT_ALL_PROFILES);
            filter.addAction(DELETE_ALL_PROFILES);
            filter.addAction(DELETE_ALL_CP_SETS);
            filter.addAction(PAIR_BY_BTLE_ADV_NAME);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "<< ADB onReceive", action);
            String btleAdvName;
            int profileId;
            switch (action) {
                case SELECT_PROFILE:
                    profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1)
                        break;
                    select(profileId, true);
                    return;
                case UNSELECT_PROFILE:
                    profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1)
                        break;
                    unselect(profileId);
                    return;
                // `ADD_PROFILE` does not create a profile. It marks an existing one selected and
                // leaves the others as they are, and an unknown id just fails inside `select`.
                case ADD_PROFILE:
                    profileId = intent.getIntExtra("profileId", -1);
                    if (profileId == -1)
                        break;
                    select(profileId, false);
                    return;
                case UNSELECT_ALL_PROFILES:
                    unselectAll();
                    return;
                case DELETE_ALL_PROFILES:
                    deleteAll();
                    return;
                // Clears the stored cp sets and sensor ids together, so `saveCpSet` hands out
                // sensor ids from 0 again. The pairing stores are left untouched.
                case DELETE_ALL_CP_SETS:
                    mCpSets_ByCpSetId.clearAll();
                    mSensorIds_ByCpSetId.clearAll();
                    Listener.notifyChanged(getContext());
                    return;
                case PAIR_BY_BTLE_ADV_NAME:
                    btleAdvName = intent.getStringExtra("btleAdvName");
                    if (btleAdvName == null)
                        break;
                    // Pairs the default profile with a query that matches only newly discovered
                    // sensors advertising exactly this name.
                    StdSensorQuery query = new StdSensorQuery().nameEquals(btleAdvName).onlyNewlyDiscovered();
                    StdSensorFinderQuery finderQuery = new StdSensorFinderQuery(btleAdvName, query);
                    pair(finderQuery, DEFAULT_PROFILE);
                    return;
            }
            Log.e(TAG, "onReceive", action, "FAILED");
        }
    };

    // ### INACTIVE -> ACTIVE ###

    public boolean select(int profileId, boolean deselectAllOthers) {
        // Returns false for an unknown profile. With `deselectAllOthers`, every profile's flag is
        // set to false first and then this one to true, so exactly one profile ends up selected.
        // CHANGED is sent even if nothing actually changed.
        String selectedKey = toSelectedKey(profileId);
        if (!mProfiles_ById.contains(selectedKey)) {
            Log.e(TAG, "select not found", profileId);
            return false;
        }

        Log.d(TAG, "select", profileId, "unique=" + deselectAllOthers);

        if (deselectAllOthers) {
            Set<String> keys = mProfiles_ById.keySet();
            for (String key : keys) {
                if (fromSelectedKey(key) == null)
                    continue;
                mProfiles_ById.putBoolean(key, false);
            }
        }

        mProfiles_ById.putBoolean(selectedKey, true);

        Listener.notifyChanged(getContext());
        return true;
    }

    // ### INACTIVE -> ACTIVE ###

    // ### ACTIVE -> INACTIVE ###

    public boolean unselect(int profileId) {
        // Returns false for an unknown profile. Otherwise it clears the flag and always broadcasts
        // CHANGED.
        String selectedKey = toSelectedKey(profileId);
        if (!mProfiles_ById.contains(selectedKey)) {
            Log.e(TAG, "unselect not found", profileId);
            return false;
        }

        Log.d(TAG, "unselect", profileId);
        mProfiles_ById.putBoolean(selectedKey, false);

        Listener.notifyChanged(getContext());
        return true;
    }

    /**
     * Sets every profile's flag to false and reports whether any write reported a change. Unlike
     * `select` and `unselect`, it sends no broadcast.
     */
    public boolean unselectAll() {
        Log.d(TAG, "unselectAll");
        Set<String> keys = mProfiles_ById.keySet();

        boolean changed = false;

        for (String key : keys) {
            if (fromSelectedKey(key) == null)
                continue;
            changed |= mProfiles_ById.putBoolean(key, false);
        }
        return changed;
    }

    // ### ACTIVE -> INACTIVE ###

    public boolean setProfileName(int profileId, String name) {
        // Does not check that the profile exists, so it can write a name for an id that
        // `getAllProfileIds` will not list.
        String nameKey = toNameKey(profileId);
        return mProfiles_ById.putString(nameKey, name);
    }

    /**
     * The JSON is always rewritten, but an already-known cpSetId keeps its sensor id. A new id
     * gets the current entry count, so with three stored entries the next new cp set becomes
     * sensor 3.
     */
    public int saveCpSet(@NonNull ConnectionParamsSet cpSet) {
        String cpSetId = cpSet.getId();

        String json = cpSet.serialize();

        mCpSets_ByCpSetId.putString(cpSetId, json);

        int sensorId;

        if (mSensorIds_ByCpSetId.contains(cpSetId)) {
            sensorId = mSensorIds_ByCpSetId.getInt(cpSetId, 0);
            Log.v(TAG, "saveCpSet", cpSet, "exists sensorId", sensorId);
        } else {
            // cpSet is NOT assigned a unique sensorId
            // Create a sensorId for this cpSet
            sensorId = mSensorIds_ByCpSetId.getAll().size();
            mSensorIds_ByCpSetId.putInt(cpSetId, sensorId);
            Log.v(TAG, "saveCpSet", cpSet, "new sensorId", sensorId);
        }

        return sensorId;
    }

    /**
     * Includes the default profile. Because it reads through `getPairedCpSetsForProfile`, writing
     * the JSON also prunes cp sets that fail to parse.
     */
    @Override
    public void toJson(JsonWriter wrtr, boolean verbose) throws IOException {
        super.toJson(wrtr, verbose);

        Set<Integer> profileIds = getAllProfileIds(false, true);

        wrtr.beginArray("profiles");

        for (Integer profileId : profileIds) {
            wrtr.beginObject();

            wrtr.put("profileId", profileId);

            Collection<ConnectionParamsSet> cpSets = getPairedCpSetsForProfile(profileId);

            wrtr.beginArray("cpSets");

            for (ConnectionParamsSet cpSet : cpSets) {
                wrtr.beginObject();

                cpSet.toJson(wrtr, verbose);

                wrtr.endObject();
            }

            wrtr.endArray();

            wrtr.endObject();
        }

        wrtr.endArray();
    }

    // ### PAIR ###

    /**
     * Pairs the STdSensor to the profile.
     * 
     * @param sensor
     *            sensor to pair
     * @param profileId
     *            profileId or {@link #DEFAULT_PROFILE} to pair to the default profile.
     * @return true if changed
     */
    public boolean pair(@NonNull StdSensor sensor, int profileId, @NonNull String intentTag) {
        // The cp set is expected to be stored already via `saveCpSet`. An unstored one triggers
        // `Log.assert_`, but pairing still proceeds. The result of `putString` is used as the
        // changed flag: only a change sends PAIRED with the sensor id and then CHANGED.
        Log.v(TAG, "pair", sensor, "to profileId=" + profileId, "[" + intentTag + "]");
        boolean paired = false;
        Prefs prefs = getPairedCpSetsPrefs(profileId);
        if (prefs == null) {
            Log.e(TAG, "pair no profile", profileId);
        } else {
            ConnectionParamsSet cpSet = sensor.getConnectionParamsSet();
            String id = cpSet.getId();
            if (!mCpSets_ByCpSetId.contains(id)) {
                Log.assert_("pair unregistered cpSet being paired " + sensor);
            }
            paired |= prefs.putString(id, "");
            Log.d(TAG, "pair", sensor + ":" + profileId, "changed=" + paired);
            if (paired) {
                Context context = getContext();
                Listener.notifySensorPaired(context, sensor.getSensorId(), profileId, intentTag);
                Listener.notifyChanged(context);
            }
        }
        return paired;
    }

    /**
     * Same as pairing a sensor, but with no sensor id at hand, so only CHANGED is broadcast.
     */
    public boolean pair(@NonNull ConnectionParamsSet cpSet, int profileId) {
        Log.v(TAG, "pair", cpSet, "to profileId=" + profileId);
        boolean paired = false;
        Prefs prefs = getPairedCpSetsPrefs(profileId);
        if (prefs == null) {
            Log.e(TAG, "pair no profile", profileId);
        } else {
            String id = cpSet.getId();
            if (!mCpSets_ByCpSetId.contains(id)) {
                Log.assert_("Unregistered cpSet being paired " + cpSet.getName());
            }
            paired |= prefs.putString(id, "");
            Log.d(TAG, "pair", cpSet.getName() + ":" + profileId, "changed=" + paired);
            if (paired) {
                Context context = getContext();
                Listener.notifyChanged(context);
            }
        }
        return paired;
    }

    /**
     * Stores the encoded query under its id; `getPairedQueries` later decodes it. A change sends
     * CHANGED and then FINDER_PAIRED with a null tag.
     */
    public boolean pair(@NonNull StdSensorFinderQuery query, int profileId) {
        Log.v(TAG, "pair", query, "to profileId=" + profileId);
        boolean paired = false;
        Prefs prefs = getPairedQueryPrefs(profileId);
        if (prefs == null) {
            Log.e(TAG, "pair no profile", profileId);
        } else {
            paired |= prefs.putByteArray(query.getId(), query.encode());
            Log.v(TAG, "pair", query + ":" + profileId, "changed=" + paired);
            if (paired) {
                Context context = getContext();
                Listener.notifyChanged(context);
                Listener.notifySensorFinderQueryPaired(context, query.getId(), null);
            }
        }

        return paired;
    }

    // ### PAIR ###

    // ### UNPAIR ###

    public void unpair(@NonNull StdSensor sensor, boolean andFromDefaultProfile, @NonNull String intentTag) {
        // Applies the per-profile `unpair` to every profile, optionally including the default.
        // Each profile the sensor is actually removed from sends its own UNPAIRED event.
        Log.v(TAG, "unpair", sensor, "from all [" + intentTag + "]");

        Set<Integer> profileIds = getAllProfileIds(false, andFromDefaultProfile);

        for (int profileId : profileIds) {
            unpair(sensor, profileId, intentTag);
        }
    }

    /**
     * Delegates the store removal to the cp set variant, then adds an UNPAIRED broadcast carrying
     * the sensor id only if something was removed.
     */
    public boolean unpair(@NonNull StdSensor sensor, int profileId, @NonNull String intentTag) {
        Log.d(TAG, "unpair", sensor, "from profileId=" + profileId, "[" + intentTag + "]");
        boolean unpaired = unpair(sensor.getConnectionParamsSet(), profileId, intentTag);
        if (unpaired) {
            Context context = getContext();
            int sensorId = sensor.getSensorId();
            Listener.notifySensorUnpaired(context, sensorId, profileId, intentTag);
        }
        return unpaired;
    }

    /**
     * Returns true if the cp set was removed from at least one profile. No tag is passed, so the
     * per-profile calls run with a null tag.
     */
    public boolean unpair(@NonNull ConnectionParamsSet cpSet, boolean andFromDefaultProfile) {
        Log.d(TAG, "unpair", cpSet, "from all includeDefault=" + andFromDefaultProfile);

        Set<Integer> profileIds = getAllProfileIds(false, andFromDefaultProfile);

        boolean unpaired = false;
        for (int profileId : profileIds) {
            unpaired |= unpair(cpSet, profileId, null);
        }

        return unpaired;
    }

    /**
     * An unknown profile returns false at once and also skips the query step below. A successful
     * removal calls `checkUnbondGoPro` before broadcasting CHANGED.
     */
    public boolean unpair(@NonNull ConnectionParamsSet cpSet, int profileId, @Nullable String intentTag) {
        Log.d(TAG, "unpair", cpSet, "from profileId=" + profileId, "[" + intentTag + "]");

        boolean unpaired = false;
        Prefs prefs = getPairedCpSetsPrefs(profileId);
        if (prefs == null) {
            Log.e(TAG, "unpair no profile", profileId);
            return false;
        } else {
            String id = cpSet.getId();
            unpaired |= prefs.remove(id);
            if (unpaired) {
                checkUnbondGoPro(cpSet);
                Listener.notifyChanged(getContext());
            }
        }
        // The BTLE advertising name is also tried as a query id in the same profile, whether or
        // not the cp set was removed. The result of that attempt does not change the return value.
        String btleAdvName = cpSet.getBtleAdvName();
        if (btleAdvName != null) {
            if (unpair(btleAdvName, profileId, intentTag)) {
                Log.d(TAG, "unpair query found and unpaired", btleAdvName);
            }
        }
        return unpaired;
    }

    public void unpair(@NonNull StdSensorPairedElemnt pairedCpSet, int profileId, @NonNull String intentTag) {
        // With an element present, unpairs it as a sensor. Otherwise the full BTLE name is used as
        // the query id to unpair.
        StdSensorElemnt sensor = pairedCpSet.getElemnt();
        if (sensor != null) {
            unpair(sensor, profileId, intentTag);
        } else {
            String btleName = pairedCpSet.getFullBtleName();
            unpair(btleName, profileId, intentTag);
        }
    }

    /**
     * Removing a query id that is not stored changes nothing and sends no broadcast. A removal
     * sends CHANGED and then FINDER_UNPAIRED with the given tag.
     */
    public boolean unpair(@NonNull String queryId, int profileId, @Nullable String intentTag) {
        Log.d(TAG, "unpair queryId=" + queryId, "from profileId=" + profileId, "[" + intentTag + "]");

        boolean unpaired = false;
        Prefs prefs = getPairedQueryPrefs(profileId);
        if (prefs == null) {
            Log.e(TAG, "unpair no profile", profileId);
        } else {
            unpaired |= prefs.remove(queryId);
            if (unpaired) {
                Context context = getContext();
                Listener.notifyChanged(context);
                Listener.notifySensorFinderQueryUnpaired(context, queryId, intentTag);
            }
        }

        return unpaired;
    }
}
