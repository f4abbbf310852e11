/*
 * Keeps one background StdSensorBgRival running for a single cached watch while the app is in the
 * background, and keeps that cache current while it is in the foreground. Foreground listeners
 * react to watch connection, pairing and unpairing events by calling checkSaveBgWatchCp. That
 * method stores the chosen watch's serialized ConnectionParams, a save time, a logging flag and
 * its app token in Prefs. When the background state starts, checkRequestBCBgBolt reads the cp
 * back, builds the StdSensorBgRival and requests it, and background listeners route config changes
 * to it; stopping the background releases it. The lock object guards the StdSensorBgRival
 * reference and the fromForeground flag.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.elemnt.StdBolt247FitPullerProcessorJobService;
import com.ralrevio.support.elemnt.StdElemntNotification;
import com.ralrevio.support.elemnt.StdElemntNotificationManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdLogcatFileSaverManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.managers.StdManagerBackground;
import com.ralrevio.support.service.StdJobServiceUtils;
import com.ralrevio.support.stdprocessors.StdBoltFwuProcessor;
import com.ralrevio.support.stdprocessors.StdBoltGpsPosAssistProcessor;
import com.ralrevio.support.stdprocessors.StdBoltLogTransferProcessor;
import com.ralrevio.support.stdprocessors.StdBoltNotifProcessor;

import java.util.Collection;

/**
 * It manages the background BCBgWatch.
 */
public class StdSensorBgRivalManager extends StdManagerBackground {

    /**
     * Serves both as the monitor and as the holder of the state it guards; every read or write of
     * its two fields in this class happens inside synchronized (lock).
     */
    private static class MustLock {
        /**
         * Set true by onStopForeground, handed to the next StdSensorBgRival constructor by
         * checkRequestBCBgBolt and cleared there, and also cleared by onStopBackground.
         */
        boolean fromForeground;
        /**
         * Null outside the background state, and also during it when no cached cp existed at
         * background start.
         */
        StdSensorBgRival stdSensorBgRival;
    }

    /**
     * Shared static tag whose first prefix is switched to BG or FG on each start, so later log
     * lines show which state wrote them.
     */
    private static final Log.LogTag TAG =
            new Log.LogTag(StdSensorBgRivalManager.class.getSimpleName(), "");

    /**
     * The four keys below are written together by checkSaveBgWatchCp and removed together by
     * clearWatchBGPrefs, except that the token key is written only when the watch has a token.
     */
    private static final String PREF_KEY_BG_WATCH_CP = "bgWatchCp";

    /**
     * Wall-clock save time that checkSaveBgWatchCp compares against its 14-day limit.
     */
    private static final String PREF_KEY_BG_WATCH_CP_UPDATE_TIME_MS = "bgWatchCpUpdateTimeMs"; // ms

    /**
     * Read at each background start to decide whether logcat is saved to file; the foreground
     * APP_PROFILE listener can rewrite it.
     */
    private static final String PREF_KEY_BG_WATCH_LOGGING_ENABLED = "bgWatchLoggingEnabled";

    private static final String PREF_KEY_BG_WATCH_APP_TOKEN = "bgWatchAppToken";

    /**
     * Filled lazily by opt() and never reset afterwards; it stays null while StdApp cannot supply
     * the manager.
     */
    private static StdSensorBgRivalManager sInstance;

    private final MustLock lock = new MustLock();

    private final Prefs mPrefs;

    /**
     * Records that onStartBackground turned on file logging, so onStopBackground stops it once,
     * even if the logging pref changed in between.
     */
    private volatile boolean mLoggingToFileStarted;

    public StdSensorBgRivalManager(Context context) {
        super(context);
        // All cached watch values live in this named Prefs file, so changing the name loses access
        // to an existing cache.
        mPrefs = new Prefs(context, "BCBgWatchManager");
    }

    /**
     * NB can change
     */
    public StdSensorBgRival getBCBgWatch() {
        // Returns the reference as it stands under the lock; a later background stop or start can
        // release and replace it, so callers should fetch it again rather than keep it.
        synchronized (lock) {
            return lock.stdSensorBgRival;
        }
    }

    public boolean hasBgWatchCp() {
        // A stored cp that fails to deserialize counts as absent, and getBgWatchCp also clears the
        // whole cache in that case.
        return getBgWatchCp() != null;
    }

    @Override
    public void onAllStarted() {
        super.onAllStarted();
        StdSensorBgRival.checkSendBGProcessKillEvent(getContext());
    }

    /**
     * Forces a move to background when a watch cp is saved and the background state is 2.
     */
    public void skipPreBackgroundState() {
        // The state value 2 is compared exactly as the base class reports it; without a cached cp
        // nothing happens.
        if (hasBgWatchCp() && (getStdManagerBackgroundState() == 2)) {
            goToBackground();
        }
    }

    // StdManager impl
    //
    //

    @Override
    protected String TAG() {
        return TAG.tag;
    }

    @Override
    protected void onStartBackground() {
        Log.d(TAG, "onStartBackground");

        TAG.setPrefix1("BG");

        // Runs before the config listener starts, so config change callbacks find the new instance
        // instead of returning early on null; with no cached cp it leaves the reference null.
        checkRequestBCBgBolt();

        Context context = getContext();
        final boolean debugMode = AppEnv.isDebug(context);

        if (debugMode) {
            mTestReceiver.start(context); // Listen for SEND_POS_ASS, START_RNNR_FWU & START_RNNR_LOG_SYNC intents
        }

        // File logging runs when the cached watch's profile flag is set or in debug builds; the
        // field records it so the stop path knows to undo it.
        if (getBgWatchLoggingEnabled() || debugMode) {
            StdLogcatFileSaverManager.get().startLoggingToFile();
            mLoggingToFileStarted = true;
        }

        StdJobServiceUtils.scheduleJob(context, new StdBolt247FitPullerProcessorJobService());

        mStdCfgManagerListener_BG.start(context);
    }

    @Override
    protected void onStartForeground() {
        Log.d(TAG, "onStartForeground");

        TAG.setPrefix1("FG");

        Context context = getContext();

        // The three foreground listeners keep the cached cp current while the app is in front, and
        // onStopForeground stops the same three.
        mStdSensorListener_FG.start(context);

        mStdSensorProfileManagerListener_FG.start(context);

        mStdCfgManagerListener_FG.start(context);
    }

    @Override
    protected void onStopBackground() {
        Log.d(TAG, "onStopBackground");

        // Release and nulling happen in one locked block, so getBCBgWatch sees either the live
        // instance or null; clearing fromForeground keeps a stale flag from reaching an instance
        // created after a later background start.
        synchronized (lock) {
            if (lock.stdSensorBgRival != null) {
                lock.stdSensorBgRival.releaseAll();
                lock.stdSensorBgRival = null;
            }
            lock.fromForeground = false;
        }

        final boolean debugMode = AppEnv.isDebug(getContext());

        if (debugMode) {
            mTestReceiver.stop();
        }

        // Logging to file is stopped whenever background start turned it on, even if the flag
        // has changed in between.
        if (mLoggingToFileStarted) {
            StdLogcatFileSaverManager.get().stopLoggingToFile();
            mLoggingToFileStarted = false;
        }

        // Cancels by the numeric id 1001, not by the job service object that onStartBackground
        // passed to scheduleJob.
        StdJobServiceUtils.cancelJob(getContext(), 1001);

        mStdCfgManagerListener_BG.stop();
    }

    @Override
    protected void onStopForeground() {
        Log.d(TAG, "onStopForeground");

        synchronized (lock) {
            // Recorded under the lock so the next checkRequestBCBgBolt can tell the new
            // StdSensorBgRival that it follows a foreground stop.
            lock.fromForeground = true;
        }

        mStdSensorListener_FG.stop();

        mStdSensorProfileManagerListener_FG.stop();

        mStdCfgManagerListener_FG.stop();
    }

    // Notif
    //
    //

    private void checkProcessPendingNotifications() {
        // Called when the background watch reaches CONNECTED; a missing watch, processor or
        // notification manager ends it with an error log.
        StdSensorBgRival stdSensorBgRival = getBCBgWatch();
        if (stdSensorBgRival == null) {
            Log.e(TAG, "checkProcessPendingNotifications no stdSensorBgRival");
            return;
        }
        StdBoltNotifProcessor notifProcessor = stdSensorBgRival.getProcessor(StdBoltNotifProcessor.class);
        if (notifProcessor == null) {
            Log.e(TAG, "checkProcessPendingNotifications no processor");
            return;
        }

        StdElemntNotificationManager notifMgr = StdElemntNotificationManager.opt();
        if (notifMgr == null) {
            Log.e(TAG, "checkProcessPendingNotifications no notifManager");
            return;
        }

        Array<StdElemntNotification> recentNotifications = notifMgr.getRecentNotifications();
        Log.v(TAG, "checkProcessPendingNotifications recentNotifications=" + recentNotifications.size());

        // Each recent notification is sent once through the processor; a failed send is only
        // logged, not retried, and the loop goes on.
        for (StdElemntNotification bNotification : recentNotifications) {
            boolean ok = notifProcessor.sendNotification(bNotification);
            Log.ve(TAG, ok, "checkProcessPendingNotifications sendNotification", ToString.ok(ok), bNotification);
        }
    }

    // BGWatch
    //
    //

    /**
     * @return true if request successful, false if no watch cp available
     */
    private boolean checkRequestBCBgBolt() {
        // Builds a single-entry ConnectionParamsSet from the cached cp; returns false without
        // touching the lock when nothing is cached.
        ConnectionParams cp = getBgWatchCp();
        if (cp == null) {
            Log.d(TAG, "checkRequestBCBgBolt no bgWatchCp");
            return false;
        }

        Log.d(TAG, "checkRequestBCBgBolt", cp);

        synchronized (lock) {
            // A leftover instance is released before it is replaced, so it is not left requested
            // after the reference moves on.
            if (lock.stdSensorBgRival != null) {
                Log.e(TAG, "checkRequestBCBgBolt unexpected", lock.stdSensorBgRival);
                lock.stdSensorBgRival.releaseAll();
            }

            final ConnectionParamsSet cps = new ConnectionParamsSet(cp);
            // Integer.MAX_VALUE is passed as given; the current fromForeground value is consumed
            // here and reset, so it applies to this one instance only.
            lock.stdSensorBgRival = new StdSensorBgRival(Integer.MAX_VALUE, cps, mStdSensorBgRivalParent,
                    lock.fromForeground);
            lock.fromForeground = false;

            lock.stdSensorBgRival.request(TAG);
            Log.d(TAG, "checkRequestBCBgBolt", lock.stdSensorBgRival, "requested");
            return true;
        }
    }

    // checkSaveBgWatchCp
    //
    //

    private void checkSaveBgWatchCp(boolean forceClearCache) {
        // Picks the watch to cache, preferring a connected WAHOO_ELEMNT_RIVAL over one that is
        // only paired, and overwrites the cached prefs. With forceClearCache the old cache is
        // dropped first, so if no usable watch is found the cache ends empty. Without it, an old
        // cache survives a failed lookup unless it has passed the 14-day limit.
        Log.d(TAG, "checkSaveBgWatchCp forceClearCache=", forceClearCache);

        if (forceClearCache) {
            clearWatchBGPrefs();
        } else {
            long nowMs = TimeInstant.nowMs();
            // Defaulting to now makes a missing save time give a zero period, which never exceeds
            // 14 days, so an absent time never triggers clearing.
            long lastUpdateMs = mPrefs.getLong(PREF_KEY_BG_WATCH_CP_UPDATE_TIME_MS, nowMs);
            long diffMs = TimePeriod.betweenMilliseconds(nowMs, lastUpdateMs).asMs();
            if (diffMs > TimePeriod.fromDays(14.0).asMs()) {
                clearWatchBGPrefs();
                Log.d(TAG, "checkSaveBgWatchCp cached value over 14 days old CLEARED");
            }
        }

        StdSensorManager mgr = StdSensorManager.get();

        // Only the first match of each query is used, so with several matching watches the one
        // cached is whichever the sensor manager lists first.
        StdSensorQuery connectedWatchQuery = new StdSensorQuery().allow(ProductType.WAHOO_ELEMNT_RIVAL).onlyConnected();
        StdSensor watch = mgr.getSensors(connectedWatchQuery).getFirst();

        if (watch == null) {
            StdSensorQuery pairedWatchQuery = new StdSensorQuery().allow(ProductType.WAHOO_ELEMNT_RIVAL).isPairedToAny();
            Log.d(TAG, "checkSaveBgWatchCp no connected watches, try paired");
            watch = StdSensorManager.get().getSensors(pairedWatchQuery).getFirst();
            if (watch == null) {
                Log.d(TAG, "checkSaveBgWatchCp no connected/paired watches");
                return;
            }
        }

        Log.d(TAG, "checkSaveBgWatchCp watch found", watch);

        // Exactly one preferred cp is required; zero or several log an error and return, leaving
        // the cache as it was after any clearing above.
        Collection<ConnectionParams> cps =
                watch.getConnectionParamsSet().getPreferredConnectionParams(false, false);
        if (cps.size() != 1) {
            Log.e(TAG, "checkSaveBgWatchCp unexpected number of cps", cps.size(), watch);
            return;
        }

        ConnectionParams cp = cps.iterator().next();

        String serializedCp = cp.serialize();
        if (serializedCp == null) {
            Log.e(TAG, "checkSaveBgWatchCp serialize FAILED", cp);
            return;
        }

        String appToken = watch.getAppToken();
        // The logging flag is the beta-plus state of the watch's app profile at save time; the
        // profile listener can update it later for the same token.
        boolean inBetaPlus = CruxAppProfileType.isBetaPlus(StdCfgApp.getAppProfile(appToken));

        // The cp, time and flag are always rewritten together, while the token key keeps its
        // earlier value when the watch reports no token.
        mPrefs.putString(PREF_KEY_BG_WATCH_CP, serializedCp);
        mPrefs.putLong(PREF_KEY_BG_WATCH_CP_UPDATE_TIME_MS, TimeInstant.nowMs());
        mPrefs.putBoolean(PREF_KEY_BG_WATCH_LOGGING_ENABLED, inBetaPlus);
        if (appToken != null) {
            mPrefs.putString(PREF_KEY_BG_WATCH_APP_TOKEN, appToken);
        }

        Log.d(TAG, "checkSaveBgWatchCp saved", cp, serializedCp, inBetaPlus);
    }

// Prefs
//
//

    private void clearWatchBGPrefs() {
        // Removing all four keys keeps a stale token or logging flag from outliving the cp it
        // belonged to.
        mPrefs.remove(PREF_KEY_BG_WATCH_CP);
        mPrefs.remove(PREF_KEY_BG_WATCH_CP_UPDATE_TIME_MS);
        mPrefs.remove(PREF_KEY_BG_WATCH_LOGGING_ENABLED);
        mPrefs.remove(PREF_KEY_BG_WATCH_APP_TOKEN);
    }

    private String getBgWatchAppToken() {
        return mPrefs.getString(PREF_KEY_BG_WATCH_APP_TOKEN);
    }

    private ConnectionParams getBgWatchCp() {
        String cpStr = mPrefs.getString(PREF_KEY_BG_WATCH_CP);
        if (cpStr == null) {
            return null;
        }

        // A cp that no longer deserializes clears the whole cache, so the error is logged once and
        // later calls return null at the missing-string check.
        ConnectionParams cp = ConnectionParams.deserialize(cpStr);
        if (cp == null) {
            Log.e(TAG, "getBgWatchCp deserialize FAILED");
            clearWatchBGPrefs();
            return null;
        }

        return cp;
    }

    private boolean getBgWatchLoggingEnabled() {
        // Defaults to false, so file logging stays off unless a save or profile change stored
        // true.
        return mPrefs.getBoolean(PREF_KEY_BG_WATCH_LOGGING_ENABLED, false);
    }

// BCCfgManager listener - run on BG looper
//
//

    private void onBoltCfgChanged_BG(String appToken, int cfgId, BoltCfg.BBoltCfg boltCfg, String extra) {
        // Forwards only changes whose app token matches the live instance; a null token or no
        // instance drops the event silently.
        StdSensorBgRival stdSensorBgRival = getBCBgWatch();
        if (stdSensorBgRival == null) {
            return;
        }

        if ((appToken != null) && appToken.equals(stdSensorBgRival.getAppToken())) {
            Log.v(TAG, "<< BCCfgManager onBoltCfgChanged", boltCfg);
            stdSensorBgRival.onCfgChanged_BBoltCfg(cfgId, boltCfg, extra);
        }
    }

    private void onCompCfgChanged_BG(BoltCfg.BCompCfg compCfg) {
        // Component config changes carry no token, so they go to any live instance, with null as
        // the extra argument.
        StdSensorBgRival stdSensorBgRival = getBCBgWatch();
        if (stdSensorBgRival == null) {
            return;
        }

        Log.v(TAG, "<< BCCfgManager onCompCfgChanged", compCfg);

        stdSensorBgRival.onCfgChanged_BCompCfg(compCfg, null);
    }

    private void onSensorCfgChanged_BG(String appToken, int cfgId, BoltCfg.BSensorCfg sensorCfg, String extra) {
        StdSensorBgRival stdSensorBgRival = getBCBgWatch();
        if (stdSensorBgRival == null) {
            return;
        }

        if ((appToken != null) && appToken.equals(stdSensorBgRival.getAppToken())) {
            Log.v(TAG, "<< BCCfgManager onSensorCfgChanged", sensorCfg);
            stdSensorBgRival.onCfgChanged_BSensorCfg(cfgId, sensorCfg, extra);
        }
    }

// Test Receiver
//
//

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        // Started only in debug builds from onStartBackground; each action force-starts one
        // processor on the current StdSensorBgRival.
        static final String PREFIX = "com.ralrevio.support.stdsensors.StdSensorBgRivalManager.";

        static final String START_RNNR_FWU = PREFIX + "START_RNNR_FWU";

        static final String START_RNNR_LOG_SYNC = PREFIX + "START_RNNR_LOG_SYNC";

        static final String SEND_POS_ASS = PREFIX + "SEND_POS_ASS";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(START_RNNR_FWU);
            filter.addAction(START_RNNR_LOG_SYNC);
            filter.addAction(SEND_POS_ASS);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            // Looks the manager up through opt() rather than the enclosing instance, so it acts on
            // whatever instance StdApp supplies.
            final StdSensorBgRivalManager bgWatchManager = StdSensorBgRivalManager.opt();
            final StdSensorBgRival stdSensorBgRival =
                    bgWatchManager != null ? bgWatchManager.getBCBgWatch() : null;

            if (stdSensorBgRival == null) {
                Log.e(TAG, "onReceive no stdSensorBgRival");
            } else {
                // The filter registers only these three actions; any other action would match no
                // case and do nothing.
                switch (action) {
                    case SEND_POS_ASS: {
                        StdBoltGpsPosAssistProcessor processor = stdSensorBgRival.getProcessor(StdBoltGpsPosAssistProcessor.class);
                        if (processor == null) {
                            Log.e(TAG, "onReceive no processor");
                        } else {
                            processor.forceStart();
                        }
                    }
                    break;
                    case START_RNNR_FWU: {
                        StdBoltFwuProcessor processor = stdSensorBgRival.getProcessor(StdBoltFwuProcessor.class);
                        if (processor == null) {
                            Log.e(TAG, "onReceive no processor");
                        } else {
                            // Unlike the other two processors, the firmware processor's forceStart
                            // takes a boolean, passed here as true.
                            processor.forceStart(true);
                        }
                    }
                    break;
                    case START_RNNR_LOG_SYNC: {
                        StdBoltLogTransferProcessor processor = stdSensorBgRival.getProcessor(StdBoltLogTransferProcessor.class);
                        if (processor == null) {
                            Log.e(TAG, "onReceive processor");
                        } else {
                            processor.forceStart();
                        }
                    }
                    break;
                }

            }
        }

    };

// StdSensor.Listener - receive on FG looper
//
//

    private final StdSensor.Listener mStdSensorListener_FG = new StdSensor.Listener() {
        @Override
        protected void onConnectionStateChanged(int sensorId, HardwareConnectorEnums.SensorConnectionState connectionState) {
            // A connection change of a watch-type ELEMNT triggers a non-forced re-save, so the
            // cache follows whichever watch is connected or paired; other sensors are ignored.
            StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
            if (sensor == null) {
                return;
            }

            if (sensor instanceof StdSensorElemnt) {
                StdSensorElemnt sensorElemnt = (StdSensorElemnt) sensor;
                if (!CruxBoltTypeUtils.isWatch(sensorElemnt.getCruxBoltType())) {
                    return;
                }
                Log.d(TAG, "<< StdSensor onConnectionStateChanged (foreground)", sensorId,
                        connectionState);
                checkSaveBgWatchCp(false);
            }
        }

    };

// StdSensorProfileManager Listener  - receive on FG looper
//
//

    private final StdSensorProfileManager.Listener mStdSensorProfileManagerListener_FG = new StdSensorProfileManager.
            Listener() {

        @Override
        protected void onSensorFinderQueryPaired(String productName, String deviceId) {
            // Pairing re-saves without clearing; unknown or non-watch product names are ignored.
            ProductType productType = ProductType.fromName(productName);
            if ((productType == null) || !productType.isElemntWatch()) {
                return;
            }

            Log.d(TAG, "<< StdSensorProfileManager onSensorFinderQueryPaired", productName);
            checkSaveBgWatchCp(false);
        }

        @Override
        protected void onSensorFinderQueryUnpaired(String productName, String deviceId) {
            ProductType productType = ProductType.fromName(productName);
            if ((productType == null) || !productType.isElemntWatch()) {
                return;
            }

            Log.d(TAG, "<< StdSensorProfileManager onSensorFinderQueryUnpaired", productName);
            // Unpairing posts a forced re-save 1000 ms later through the manager's runnable, so
            // the unpaired watch's cp is dropped and another connected or paired watch, if any,
            // replaces it.
            postDelayed(new StdManager.StdRunnable<Void>(TAG.tag + "-checkSaveBgWatchCp") {
                @Override
                protected Void onBackground() {
                    checkSaveBgWatchCp(true);
                    return null;
                }
            }, 1000);
        }

        @Override
        protected void onSensorUnpaired(int sensorId, int sensorType, String productName) {
            // Here the product type comes from the stored ELEMNT, so an id the sensor manager no
            // longer knows logs an error and skips the re-save.
            StdSensorElemnt elemnt = StdSensorManager.get().getElemnt(sensorId);
            if (elemnt == null) {
                Log.e(TAG, "onSensorUnpaired no elemnt", sensorId);
                return;
            }

            if (!elemnt.getProductType().isElemntWatch()) {
                return;
            }

            Log.d(TAG, "<< StdSensorProfileManager onSensorUnpaired", elemnt);
            postDelayed(new StdManager.StdRunnable<Void>(TAG.tag + "-checkSaveBgWatchCp") {
                @Override
                protected Void onBackground() {
                    checkSaveBgWatchCp(true);
                    return null;
                }
            }, 1000);
        }

    };

// BCCfgManager listener - run on BG looper
//
//

    private final LocalIntentListener mStdCfgManagerListener_BG = new StdCfgManager.Listener() {
        // Started and stopped with the background state; each callback hands off to the matching
        // _BG method, and the component callback drops its domain.
        @Override
        protected void onBoltCfgChanged(String appToken, int dbId, BoltCfg.BBoltCfg boltCfg, String domain) {
            onBoltCfgChanged_BG(appToken, dbId, boltCfg, domain);
        }

        @Override
        protected void onSensorCfgChanged(String appToken, int dbId, BoltCfg.BSensorCfg sensorCfg, String domain) {
            onSensorCfgChanged_BG(appToken, dbId, sensorCfg, domain);
        }

        @Override
        protected void onCompCfgChanged(BoltCfg.BCompCfg compCfg, String domain) {
            onCompCfgChanged_BG(compCfg);
        }
    };

// BCCfgManager listener - run on FG looper
//
//

    private final LocalIntentListener mStdCfgManagerListener_FG = new StdCfgManager.Listener() {
        @Override
        protected void onCfgChanged(String appToken, int dbId, StdCfgType type, String domain) {
            // Only APP_PROFILE changes are handled; every other config type is ignored.
            switch (type) {
                case APP_PROFILE:
                    Log.v(TAG, "<< CFG onCfgChanged", StdCfgUtils.getStr(appToken, dbId, type, domain));
                    // Without a cached token there is no cached watch whose flag could change.
                    String bgWatchAppToken = getBgWatchAppToken();
                    if (bgWatchAppToken == null)
                        return;
                    // Only a profile change for the cached watch's token updates the logging flag.
                    // It is read again on the next background start.
                    if (bgWatchAppToken.equals(appToken)) {
                        boolean inBetaPlus = CruxAppProfileType.isBetaPlus(StdCfgApp.getAppProfile(appToken));
                        mPrefs.putBoolean(PREF_KEY_BG_WATCH_LOGGING_ENABLED, inBetaPlus);
                        Log.d(TAG, "onCfgChanged", type, " saved loggingEnabled", inBetaPlus);
                    }
                    break;
            }
        }

    };

    // StdSensor.Parent impl
    //
    //

    private final StdSensor.Parent mStdSensorBgRivalParent = new StdSensor.Parent() {

        // Parent handed to each StdSensorBgRival: it supplies the manager's context and post, and
        // turns connection changes into local BG_WATCH_CONNECTED broadcasts.
        @Override
        public Context getContext() {
            return StdSensorBgRivalManager.this.getContext();
        }

        @Override
        public void onConnectionStateChanged(
                StdSensor sensor,
                HardwareConnectorEnums.SensorConnectionState oldConnectionState,
                HardwareConnectorEnums.SensorConnectionState connectionState) {
            Log.v(TAG, "<< StdSensorBgRival onConnectionStateChanged", oldConnectionState, ">>", connectionState);

            // CONNECTED first replays recent notifications and then broadcasts true; the three
            // other listed states broadcast false, and any other state sends nothing.
            switch (connectionState) {
                case CONNECTED:
                    checkProcessPendingNotifications();
                    Listener.notifyBgWatchConnected(getContext(), true);
                    break;
                case DISCONNECTED:
                case CONNECTING:
                case DISCONNECTING:
                    Listener.notifyBgWatchConnected(getContext(), false);
                    break;
            }
        }

        @Override
        public Boolean getWorkoutState() {
            return null;
        }

        @Override
        public void post(StdManager.StdRunnable<?> runnable) {
            // Runnables from the instance run on this manager's own posting path.
            StdSensorBgRivalManager.this.post(runnable);
        }

    };

    // helper accessor
    //
    ///

    public static synchronized StdSensorBgRivalManager opt() {
        // Synchronized on the class so concurrent first calls do one lookup; a failure is logged
        // and tracked and leaves sInstance null, so a later call tries again.
        if (sInstance == null) {
            try {
                sInstance = StdApp.optManager(StdSensorBgRivalManager.class);
            } catch (Exception e) {
                Log.e(TAG, "get Exception", e);
                e.printStackTrace();
                StdAnalyticsManager.trackError(e, null);
            }
        }
        return sInstance;
    }

    public static class Listener extends LocalIntentListener {

        /**
         * The action string is this prefix joined directly to the action name, with no separator.
         */
        private static final String PREFIX = "StdSensorBgRivalManager";

        private static final String BG_WATCH_CONNECTED = PREFIX + "BG_WATCH_CONNECTED";

        /**
         * Private, so only this manager sends the broadcast; receivers subclass Listener and
         * override onBgWatchConnected.
         */
        private static void notifyBgWatchConnected(Context context, boolean isConnected) {
            Intent intent = new Intent(BG_WATCH_CONNECTED);
            intent.putExtra("isConnected", isConnected);
            sendLocalBroadcast(context, intent);
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(BG_WATCH_CONNECTED);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case BG_WATCH_CONNECTED:
                    // A missing extra reads as false, so it is reported as disconnected.
                    onBgWatchConnected(intent.getBooleanExtra("isConnected", false));
                    break;
            }
        }

        /**
         * Empty by default; a subclass overrides it to react to the broadcast.
         */
        protected void onBgWatchConnected(boolean isConnected) {

        }

    }

}
