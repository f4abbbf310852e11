package com.ralrevio.support.database;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BCompCfg;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BSensorCfg;
import com.ralrevio.connector.packets.bolt.cfg.BBoltCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BCompCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BSensorCfgPacket;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAlert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSavedLocation;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maintains a list of pending changes to the crux BoltPrefs.
 * <p>
 * The changes are made public ({@link #onCruxBoltPrefs(int, CruxBoltPrefs, String)}) on a worker thread
 * a few milliseconds after any change.
 */
public abstract class CruxBoltPrefsDelayedEncoder {

    private static final String TAG = "CruxBoltPrefsDelayedEncoder";

    private final Handler mHandler = new Handler(TAG);

    /**
     * Holds every pending change. Its fields are read and replaced only while holding the lock on
     * ML. syncNow replaces whole collections rather than editing them.
     */
    private static class MustLock {

        //
        // BCompCfg
        //

        Set<BCompCfg> pendingBCompCfg = new HashSet<>();

        //
        // BBoltCfg
        //

        Set<BBoltCfgKey> pendingBBoltCfg = new HashSet<>();

        //
        // BSensorCfg
        //

        Set<BSensorCfgKey> pendingBSensorCfg = new HashSet<>();

        //
        // CruxBolt tables
        //

        Map<String, CruxBoltPoi> pendingPois = new HashMap<>();

        Map<String, CruxBoltPlan> pendingPlans = new HashMap<>();

        Map<String, CruxBoltRoute> pendingRoutes = new HashMap<>();

        Map<String, CruxBoltSegment> pendingSegments = new HashMap<>();

        Map<String, CruxBoltWorkout> pendingWorkouts = new HashMap<>();

        Map<String, CruxBoltAlert> pendingAlerts = new HashMap<>();

        Map<String, CruxBoltBikingProfile> pendingBikingProfiles = new HashMap<>();

        Map<String, CruxBoltFitnessApp> pendingFitnessApps = new HashMap<>();

        Map<String, CruxBoltWorkoutProfile> pendingWorkoutProfiles = new HashMap<>();

        Map<String, CruxBoltFitnessProfile> pendingFitnessProfiles = new HashMap<>();

        Map<String, CruxBoltSavedLocation> pendingSavedLocations = new HashMap<>();

        Map<String, CruxBoltPowerZoneCfg> pendingPowerZoneCfgs = new HashMap<>();

        Map<String, CruxBoltHeartrateZoneCfg> pendingHeartrateZoneCfgs = new HashMap<>();

    }

    private final MustLock ML = new MustLock();

    /**
     * All values are read under this token, both in the sync methods and in syncNow.
     */
    private final String mElemntAppToken;

    public CruxBoltPrefsDelayedEncoder(String elemntAppToken) {
        mElemntAppToken = elemntAppToken;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncAllAppCfgNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(int profileId, BBoltCfg cfg) {
        synchronized (ML) {
            Log.v(TAG, "add", profileId, cfg);
            // A key for the same cfg and profile id matches one already pending, so repeated adds
            // collapse to one encode.
            ML.pendingBBoltCfg.add(new BBoltCfgKey(cfg, profileId));
        }
        syncSoon();
        // Always returns true. The change is only queued here, and its outcome is seen in
        // onCruxBoltPrefs.
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncAllBSensorCfgNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(String elemntAppToken, int sensorId, BSensorCfg cfg) {
        synchronized (ML) {
            // The token passed in is only logged. Values are later read with mElemntAppToken.
            Log.v(TAG, "add", elemntAppToken, sensorId, cfg);
            // A key for the same cfg and sensor id matches one already pending, so repeated adds
            // collapse to one encode.
            ML.pendingBSensorCfg.add(new BSensorCfgKey(cfg, sensorId));
        }
        syncSoon();
        // Always returns true. The change is only queued here, and its outcome is seen in
        // onCruxBoltPrefs.
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(BCompCfg cfg) {
        synchronized (ML) {
            Log.v(TAG, "add", cfg);
            // The set drops a cfg that is already pending.
            ML.pendingBCompCfg.add(cfg);
        }
        syncSoon();
        return true;
    }

    //
    // CruxBolt tables
    //

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltPoi poi) {
        synchronized (ML) {
            Log.v(TAG, "add", poi);
            // Keyed by token, so a later item with the same token replaces the earlier one, and
            // only the last is written. The same holds for every table map below.
            ML.pendingPois.put(poi.getToken(), poi);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltPlan plan) {
        synchronized (ML) {
            Log.v(TAG, "add", plan);
            ML.pendingPlans.put(plan.getToken(), plan);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltRoute route) {
        synchronized (ML) {
            Log.v(TAG, "add", route);
            ML.pendingRoutes.put(route.getToken(), route);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltSegment segment) {
        synchronized (ML) {
            Log.v(TAG, "add", segment);
            ML.pendingSegments.put(segment.getToken(), segment);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltWorkout workout) {
        synchronized (ML) {
            Log.v(TAG, "add", workout);
            ML.pendingWorkouts.put(workout.getToken(), workout);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltAlert alert) {
        synchronized (ML) {
            Log.v(TAG, "add", alert);
            ML.pendingAlerts.put(alert.getToken(), alert);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltBikingProfile profile) {
        synchronized (ML) {
            Log.v(TAG, "add", profile);
            ML.pendingBikingProfiles.put(profile.getToken(), profile);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltFitnessApp app) {
        synchronized (ML) {
            Log.v(TAG, "add", app);
            ML.pendingFitnessApps.put(app.getToken(), app);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltWorkoutProfile profile) {
        synchronized (ML) {
            Log.v(TAG, "add", profile);
            ML.pendingWorkoutProfiles.put(profile.getToken(), profile);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltFitnessProfile profile) {
        synchronized (ML) {
            Log.v(TAG, "add", profile);
            ML.pendingFitnessProfiles.put(profile.getToken(), profile);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltSavedLocation location) {
        synchronized (ML) {
            Log.v(TAG, "add", location);
            ML.pendingSavedLocations.put(location.getToken(), location);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltPowerZoneCfg cfg) {
        synchronized (ML) {
            Log.v(TAG, "add", cfg);
            ML.pendingPowerZoneCfgs.put(cfg.getToken(), cfg);
        }
        syncSoon();
        return true;
    }

    /**
     * Return true if added to list of pending changes.
     * <P>
     * If interested in the result of the change call syncNow once all changes made.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public boolean add(CruxBoltHeartrateZoneCfg cfg) {
        synchronized (ML) {
            Log.v(TAG, "add", cfg);
            ML.pendingHeartrateZoneCfgs.put(cfg.getToken(), cfg);
        }
        syncSoon();
        return true;
    }

    //
    // SYNC NOW
    //

    /**
     * Encodes BBoltCfg items for all non-interim profiles.
     * <p>
     * Updates CruxBoltPrefs if necessary then passes to listener.
     * 
     * @param cause cause handed through to listener
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public void syncAllAppCfgNow(int cause) {

        final StdCfgManager manager = StdCfgManager.get();

        synchronized (ML) {
            // Cleared before any value is read. A change queued after this point stays pending and
            // goes out in a later syncNow, so no change is lost. At worst an item is encoded
            // twice.
            ML.pendingBBoltCfg.clear();
        }

        final List<Integer> profileIds = StdCfgProfile.getProfileIds(null, true, true);

        // The wrapper is not closed here. It is handed to onCruxBoltPrefs.
        @SuppressWarnings("resource")
        final CruxBoltPrefs prefs = CruxBoltPrefs.createWrapper();

        int values = 0;
        for (int profileId : profileIds) {

            // Negative ids are interim profiles and get no app prefs.
            if (profileId < 0) {
                Log.v(TAG, "syncAllAppCfgNow skipping interim profile", profileId);
                continue;
            }

            // Profile 65535 gets every item, all other profiles only the app-specific ones
            final boolean addNonInterimItemsOnly = (profileId != 65535);

            final long cruxAppPrefs = prefs.registerAppPrefs(profileId);

            for (BBoltCfg boltCfg : BBoltCfg.VALUES) {

                final boolean dontEncode;
                if (addNonInterimItemsOnly) { // App-specific items only
                    // Only category 2 items are encoded for profiles other than 65535.
                    dontEncode = boltCfg.getCategory() != 2;
                } else { // Add all items
                    dontEncode = false;
                }

                if (!dontEncode) {
                    final Object value = manager.getValue(mElemntAppToken, profileId, boltCfg);
                    Log.v(TAG, "syncAllAppCfgNow", mElemntAppToken, profileId, boltCfg, value);
                    BBoltCfgPacket.encodeToCruxPrefs(cruxAppPrefs, boltCfg.getCode(), value);
                    values++;
                }
            }
        }
        // The profile count includes skipped interim profiles. For ids [-1, 0, 65535], -1 is
        // skipped, 0 gets only category 2 items, and 65535 gets every BBoltCfg.VALUES entry.
        Log.v(TAG, "syncAllAppCfgNow", values + " items over " + profileIds.size() + " profiles");

        onCruxBoltPrefs(cause, prefs, "syncAllAppCfgNow");
    }

    /**
     * Encodes all BSensorCfg items.
     * <p>
     * Updates CruxBoltPrefs if necessary then passes to listener.
     * 
     * @param cause cause to pass through onCruxBoltPrefs
     * @param sensorId sensor whose BSensorCfg items are encoded
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public void syncAllBSensorCfgNow(int cause, int sensorId) {

        final StdCfgManager manager = StdCfgManager.get();

        // The wrapper is not closed here. It is handed to onCruxBoltPrefs.
        @SuppressWarnings("resource")
        final CruxBoltPrefs prefs = CruxBoltPrefs.createWrapper();

        // Every BSensorCfg item is encoded for this one sensor, whether or not it was pending.
        final long cruxSensorPrefs = prefs.registerSensorPrefs(sensorId);

        // Only entries for this sensorId are dropped, because all of its items are encoded below.
        // Pending entries for other sensors stay for the next syncNow.
        synchronized (ML) {
            final Iterator<BSensorCfgKey> it = ML.pendingBSensorCfg.iterator();
            while (it.hasNext()) {
                if (it.next().sensorId == sensorId) {
                    it.remove();
                }
            }
        }

        for (BSensorCfg sensorCfg : BSensorCfg.VALUES) {

            final Object value = manager.getValue(mElemntAppToken, sensorId, sensorCfg);;
            
            BSensorCfgPacket.encodeToCruxPrefs(cruxSensorPrefs, sensorCfg.getCode(), value);
        }

        onCruxBoltPrefs(cause, prefs, "syncAllBSensorCfgNow");
    }

    /**
     * Don't wait for normal delay. Process immediately.
     * <p>
     * Updates CruxBoltPrefs if necessary then passes to listener.
     * 
     * @see #onCruxBoltPrefs(int, CruxBoltPrefs, String)
     */
    public void syncNow() {

        // Must run on a worker thread. The delayed path reaches this through the AsyncTask in
        // syncSoon.
        ThreadChecker.assertWorker();

        final Set<BCompCfg> pendingBCompCfg;
        final Set<BBoltCfgKey> pendingBBoltCfg;
        final Set<BSensorCfgKey> pendingBSensorCfg;

        final Map<String, CruxBoltPoi> pendingPois;
        final Map<String, CruxBoltPlan> pendingPlans;
        final Map<String, CruxBoltRoute> pendingRoutes;
        final Map<String, CruxBoltSegment> pendingSegments;
        final Map<String, CruxBoltWorkout> pendingWorkouts;
        final Map<String, CruxBoltAlert> pendingAlerts;
        final Map<String, CruxBoltBikingProfile> pendingBikingProfiles;
        final Map<String, CruxBoltFitnessApp> pendingFitnessApps;
        final Map<String, CruxBoltWorkoutProfile> pendingWorkoutProfiles;
        final Map<String, CruxBoltFitnessProfile> pendingFitnessProfiles;
        final Map<String, CruxBoltSavedLocation> pendingSavedLocations;
        final Map<String, CruxBoltPowerZoneCfg> pendingPowerZoneCfgs;
        final Map<String, CruxBoltHeartrateZoneCfg> pendingHeartrateZoneCfgs;

        //
        // Make a quick copy of the pending changes & reset
        //

        synchronized (ML) {

            // BCompCfg
            pendingBCompCfg = ML.pendingBCompCfg;

            // BBoltCfg
            pendingBBoltCfg = ML.pendingBBoltCfg;

            // BSensorCfg
            pendingBSensorCfg = ML.pendingBSensorCfg;

            // CruxBolt tables
            pendingPois = ML.pendingPois;

            // Swapping in fresh collections, rather than clearing the old ones, lets adds that
            // arrive while this sync is encoding go into the new collections for the next sync.
            // The captured collections are then reachable only from this thread, so they are
            // iterated below without the lock.
            ML.pendingBCompCfg = new HashSet<>();
            ML.pendingBBoltCfg = new HashSet<>();
            ML.pendingBSensorCfg = new HashSet<>();

            pendingPlans = ML.pendingPlans;
            pendingRoutes = ML.pendingRoutes;
            pendingSegments = ML.pendingSegments;
            pendingWorkouts = ML.pendingWorkouts;
            pendingAlerts = ML.pendingAlerts;
            pendingBikingProfiles = ML.pendingBikingProfiles;
            pendingFitnessApps = ML.pendingFitnessApps;
            pendingWorkoutProfiles = ML.pendingWorkoutProfiles;
            pendingFitnessProfiles = ML.pendingFitnessProfiles;
            pendingSavedLocations = ML.pendingSavedLocations;
            pendingPowerZoneCfgs = ML.pendingPowerZoneCfgs;
            pendingHeartrateZoneCfgs = ML.pendingHeartrateZoneCfgs;

            ML.pendingPois = new HashMap<>();
            ML.pendingPlans = new HashMap<>();
            ML.pendingRoutes = new HashMap<>();
            ML.pendingSegments = new HashMap<>();
            ML.pendingWorkouts = new HashMap<>();
            ML.pendingAlerts = new HashMap<>();
            ML.pendingBikingProfiles = new HashMap<>();
            ML.pendingFitnessApps = new HashMap<>();
            ML.pendingWorkoutProfiles = new HashMap<>();
            ML.pendingFitnessProfiles = new HashMap<>();
            ML.pendingSavedLocations = new HashMap<>();
            ML.pendingPowerZoneCfgs = new HashMap<>();
            ML.pendingHeartrateZoneCfgs = new HashMap<>();
        }

        // The pending sets record only which item changed, not its value. Values are read from the
        // manager here, at sync time, so the newest value is encoded even if it changed several
        // times since the add.
        final StdCfgManager manager = StdCfgManager.get();

        // The wrapper is not closed here. It is handed to onCruxBoltPrefs.
        @SuppressWarnings("resource")
        final CruxBoltPrefs prefs = CruxBoltPrefs.createWrapper();

        final long cruxUserPrefs = prefs.registerUserPrefs();

        //
        // BCompCfg
        //
        for (BCompCfg boltCfg : pendingBCompCfg) {
            final Object value = manager.getValue(boltCfg);
            Log.v(TAG, "syncNow", mElemntAppToken, boltCfg, value);
            BCompCfgPacket.encodeToCruxPrefs(cruxUserPrefs, boltCfg.getCode(), value);

            //
            // BCompCfg update timestamps
            //
            if (boltCfg.isElemntRequiresTimestamp()) {
                // Only items flagged as needing a timestamp get one. Items with no recorded update
                // time are written without one.
                final TimeInstant updateTime = manager.getUpdateTime(boltCfg);
                if (updateTime != null) {
                    // Seconds since the reference are narrowed to int.
                    CruxPrefs.put_update_time(cruxUserPrefs, boltCfg.getCode(),
                            (int) updateTime.asSecondsSinceRef());
                }
            }
        }

        //
        // BBoltCfg
        //
        for (BBoltCfgKey key : pendingBBoltCfg) {

            // Registered once per pending key, so a profile with several pending items is
            // registered once for each of them.
            final long cruxAppPrefs = prefs.registerAppPrefs(key.profileId);

            final Object value = manager.getValue(mElemntAppToken, key.profileId, key.boltCfg);
            Log.v(TAG, "syncNow", mElemntAppToken, key.profileId, key.boltCfg, value);
            BBoltCfgPacket.encodeToCruxPrefs(cruxAppPrefs, key.boltCfg.getCode(), value);
        }

        //
        // BSensorCfg
        //

        for (BSensorCfgKey key : pendingBSensorCfg) {

            final long cruxSensorPrefs = prefs.registerSensorPrefs(key.sensorId);

            final Object value = manager.getValue(mElemntAppToken, key.sensorId, key.sensorCfg);;
            
            BSensorCfgPacket.encodeToCruxPrefs(cruxSensorPrefs, key.sensorCfg.getCode(), value);
        }

        //
        // CruxBolt tables
        //

        for (CruxBoltPoi poi : pendingPois.values()) {
            // Rows are written only after all key/value items have been encoded.
            prefs.putPoi(poi.getBorrowedInstance());
        }
        for (CruxBoltPlan plan : pendingPlans.values()) {
            prefs.putPlan(plan.getBorrowedInstance());
        }
        for (CruxBoltRoute route : pendingRoutes.values()) {
            prefs.putRoute(route.getBorrowedInstance());
        }
        for (CruxBoltSegment segment : pendingSegments.values()) {
            prefs.putTableRow(8, segment.getBorrowedInstance());
        }
        for (CruxBoltWorkout workout : pendingWorkouts.values()) {
            prefs.putTableRow(9, workout.getBorrowedInstance());
        }
        for (CruxBoltAlert alert : pendingAlerts.values()) {
            prefs.putTableRow(10, alert.getBorrowedInstance());
        }
        for (CruxBoltBikingProfile profile : pendingBikingProfiles.values()) {
            prefs.putBikingProfile(profile.getBorrowedInstance());
        }
        for (CruxBoltFitnessApp app : pendingFitnessApps.values()) {
            prefs.putTableRow(5, app.getBorrowedInstance());
        }
        for (CruxBoltWorkoutProfile profile : pendingWorkoutProfiles.values()) {
            prefs.putTableRow(6, profile.getBorrowedInstance());
        }
        for (CruxBoltFitnessProfile profile : pendingFitnessProfiles.values()) {
            prefs.putTableRow(11, profile.getBorrowedInstance());
        }
        for (CruxBoltSavedLocation location : pendingSavedLocations.values()) {
            prefs.putTableRow(12, location.getBorrowedInstance());
        }
        for (CruxBoltPowerZoneCfg cfg : pendingPowerZoneCfgs.values()) {
            prefs.putTableRow(3, cfg.getBorrowedInstance());
        }
        for (CruxBoltHeartrateZoneCfg cfg : pendingHeartrateZoneCfgs.values()) {
            prefs.putTableRow(7, cfg.getBorrowedInstance());
        }

        // The delayed sync always reports cause 0. The explicit sync methods pass the caller's
        // cause instead. This is called even when nothing was pending, and then the prefs carry no
        // encoded values.
        onCruxBoltPrefs(0, prefs, "syncNow");
    }

    /**
     * Callback following a sync request containing the finished CruxBoltPrefs.
     */
    protected abstract void onCruxBoltPrefs(int cause, CruxBoltPrefs prefs,
            String from);

    /**
     * Schedules a sync in 20 ms
     */
    private void syncSoon() {
        // Cancels the sync that is already waiting, so each add restarts the 20 ms delay. A burst
        // of adds made less than 20 ms apart therefore produces one syncNow. This clears
        // everything queued on mHandler, which this class only ever fills from here.
        mHandler.removeCallbacksAndMessages(null);
        // The delayed runnable only starts an AsyncTask. syncNow asserts it is on a worker thread
        // and does the encoding there, off the handler's own thread.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                new AsyncTask<Void, Void, Void>(TAG, "sync") {
                    @Override
                    protected Void onBackground(Void[] params) {
                        syncNow();
                        return null;
                    }
                }.start();

            }
        }, 20);
    }

    //
    // INNER CLASSES
    //

    private static class BBoltCfgKey {
        /**
         * Fields are final, so the hash stays stable while the key is in a set.
         */
        final BBoltCfg boltCfg;
        final int profileId;

        private BBoltCfgKey(BBoltCfg boltCfg, int profileId) {
            this.boltCfg = boltCfg;
            this.profileId = profileId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Requires the exact same class, not a subclass.
            if ((obj == null) || !getClass().equals(obj.getClass())) {
                return false;
            }

            final BBoltCfgKey other = (BBoltCfgKey) obj;

            if (profileId != other.profileId) {
                return false;
            }

            // Cfgs are compared by reference. Two keys match only when they hold the same cfg
            // instance and the same profile id.
            if (boltCfg != other.boltCfg) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // For a cfg hash h and profile id 3, the result is h * 31 + 3. A null cfg throws here,
            // so adding such a key to the set fails.
            int hashCode = boltCfg.hashCode();
            hashCode *= 31;
            hashCode += profileId;
            return hashCode;
        }
    }

    private static class BSensorCfgKey {
        /**
         * Fields are final, so the hash stays stable while the key is in a set.
         */
        final BSensorCfg sensorCfg;
        final int sensorId;

        private BSensorCfgKey(BSensorCfg sensorCfg, int sensorId) {
            this.sensorCfg = sensorCfg;
            this.sensorId = sensorId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Requires the exact same class, not a subclass.
            if ((obj == null) || !getClass().equals(obj.getClass())) {
                return false;
            }

            final BSensorCfgKey other = (BSensorCfgKey) obj;

            if (sensorId != other.sensorId) {
                return false;
            }

            // Cfgs are compared by reference. Two keys match only when they hold the same cfg
            // instance and the same sensor id.
            if (sensorCfg != other.sensorCfg) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // For a cfg hash h and sensor id 2, the result is h * 31 + 2. A null cfg throws here,
            // so adding such a key to the set fails.
            int hashCode = sensorCfg.hashCode();
            hashCode *= 31;
            hashCode += sensorId;
            return hashCode;
        }
    }

}
