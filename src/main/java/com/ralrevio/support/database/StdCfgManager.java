/*
 * Stores configuration in three preference families reached through StdCfgPrefs: standard values
 * per profile or sensor, companion values, and device values keyed by device id and profile. The
 * getValue paths seed a missing key through StdCfgInitializer and then read it with a per-type
 * default, and many device and companion types forward to the matching StdCfgType on the master
 * profile. The setValue paths store the value, record an update time and, when the store reports a
 * change, update the track config and send local broadcasts that Listener subclasses receive.
 * Listeners started in onStart resync locale, time format, cloud identity and workout profiles,
 * resetting the cached selected profile id.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.avg.ZoneDefn;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.LocaleIntentListener;
import com.ralrevio.common.intents.TimeIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.packets.bolt.cfg.BBoltTimeInfoImplem;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.crux.utility.CruxDefnResources;
import com.ralrevio.crux.utility.CruxLogger;
import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.KDatabaseCache;
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile;
import com.ralrevio.kotlin_common.database.entity.KEntityType;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.analytics.StdCfgSnapshot;
import com.ralrevio.support.cloud.CloudDao;
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.CloudSpeedZoneCfgDao;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.elemnt.StdElemntLocale;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kc.StdKotlinCommonManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.ShareSiteTypeHelper;
import com.ralrevio.support.share.SpecializedClient;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;
import com.ralrevio.support.stdworkout.StdSessionWorkout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <pre>
 * A manager that caches, and grants access to, configuration values.
 * 
 * Values are stored in Prefs. Values missing from the Prefs are initialized before being read.
 * When a value changes, the Prefs are updated and listeners are notified.
 * </pre>
 */
public class StdCfgManager extends StdManager {

    private final static String TAG = "StdCfgManager";

    /**
     * Profile id that holds user-wide settings. Every forwarded companion value is read and
     * written under it, PROFILE_ID resolves to it when user profiles are off or none exist, and
     * getValue moves it to the end of every PROFILE_IDS list it returns.
     */
    public final static int MASTER_PROFILE_ID = 65535;

    /**
     * Default for byte-array reads that have nothing stored. The same instance goes to every such
     * caller, so a caller that wrote into it would change what later callers receive.
     */
    protected final static byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Set by the constructor, so the most recently built manager is the one get() returns; get()
     * only asks StdApp for one while this is still null.
     */
    private static StdCfgManager sInstance;

    /**
     * When true, setUserLocale drops any locale that StdElemntLocale does not support for the
     * current app profile. Being atomic, it can be flipped from the static setter without taking
     * the manager's lock.
     */
    private static final AtomicBoolean sLimitToStdElemntLocales = new AtomicBoolean(false);

    /**
     * Owns the standard, companion and device preference stores and their key layout; every read
     * and write in this class goes through it.
     */
    protected final StdCfgPrefs mPrefs;

    /**
     * Kept in step by onStdCfgChanged, onCompCfgChanged, onStdSensorCfgChanged and cloud table
     * changes. Session workouts read live track values from it through the Parent returned by
     * getStdSessionWorkoutParent.
     */
    private final StdTrackCfg mStdTrackCfg = new StdTrackCfg();

    /**
     * When the system locale changes, re-derives the stored locale, time format and first day of
     * week, as long as isSystemMasterOfLocaleAndTimeCfg allows it.
     */
    private final LocaleIntentListener mLocaleIntentListener = new LocaleIntentListener() {
        @Override
        protected void onLocaleChanged() {
            Log.d(TAG, "<< LocaleIntentListener onLocaleChanged");
            checkSetCfgLocaleAndTimeFmtFromSystem("onLocaleChanged");
        }
    };

    /**
     * Time and time-zone changes take the same resync path as a locale change. That path ends by
     * broadcasting TIME_ZONE, whose value is never stored and is read live from
     * TimeZone.getDefault.
     */
    private final TimeIntentListener mTimeIntentListener = new TimeIntentListener() {
        @Override
        protected void onTimeChanged() {
            Log.d(TAG, "<< TimeIntentListener onTimeChanged");
            checkSetCfgLocaleAndTimeFmtFromSystem("onTimeChanged");
        }

        @Override
        protected void onTimeZoneChanged() {
            Log.d(TAG, "<< TimeIntentListener onTimeZoneChanged");
            checkSetCfgLocaleAndTimeFmtFromSystem("onTimeZoneChanged");
        }
    };

    /**
     * Cached result of getSelectedProfileId(null). Integer.MAX_VALUE means no cached value; only
     * clearCachedSelectedProfileId puts it back to that state. Calls that pass a device id bypass
     * the cache.
     */
    private int mSelectedProfileId = Integer.MAX_VALUE;

    /**
     * On a login or logout, first copies the new cloud identity into the companion store, then
     * re-hydrates profiles for the now-current user, and then drops the cached selected id.
     */
    private final LocalIntentListener mStdCloudIdManagerListener = new StdCloudIdManager.Listener() {
        @Override
        protected void onCloudIdChanged(boolean isLoggedOn) {
            Log.v(TAG, "<< StdCloudIdManager onCloudIdChanged isLoggedOn=" + isLoggedOn);
            hydrateCfgFromCloudId("onCloudIdChanged");
            // Clearing last throws away any selected id cached while the profile list was being
            // rewritten, and the PROFILE_ID broadcast it sends goes out only after the new user's
            // profile ids are stored.
            hydrateCfgFromKProfiles("onCloudIdChanged");

            // Clear AFTER hydrateCfgFromKProfiles
            clearCachedSelectedProfileId("onCloudIdChanged", true);
        }
    };

    private final LocalIntentListener mCloudDaoListener = new CloudDao.Listener() {
        @Override
        protected void onCloudDaoChanged(String boltSerial, int table, int pkid, int status, String dbColumnChanged, String dbUpdateUniqueId) {
            // Every table number except 13 is handed to the track config, which decides what to
            // reload; table 13 changes are ignored here.
            if (table != 13) {
                mStdTrackCfg.onTableChanged(table);
            }
        }
    };

    /**
     * Reacts only to workout-profile entity changes. It hydrates the one changed profile when the
     * cache still has it, rebuilds the profile id list from a fresh query in either case, and
     * clears the selected id with a broadcast so readers resolve the profile again.
     */
    private final LocalIntentListener mStdKotlinCommonManagerListener = new StdKotlinCommonManager.Listener() {
        @Override
        public void onEntityChanged(@NonNull KEntityType entityType, int dbChangeFlags, long entityDbId, long entityClId, @NonNull String clUserId, @Nullable String wahooId) {
            if (entityType == KEntityType.WORKOUT_PROFILE) {

                // The cache is looked up by the local database id from the event; a null result
                // still lets the id list and the cached selection be refreshed below.
                KCloudWorkoutProfile profile = KDatabaseCache.get().getProfileDbId(entityDbId);
                if (profile != null) {
                    Log.v(TAG, "<< DB onEntityChanged", profile);
                    StdCfgProfile.hydrateCfgFromKProfile(profile, "onEntityChanged");
                } else {
                    Log.v(TAG, "<< DB onEntityChanged no kProfile dbId=" + entityDbId);
                }

                Set<Integer> profileIds = getProfilesById().keySet(); // get all profileIds synchronously
                StdCfgProfile.setProfileIds(null, profileIds);

                clearCachedSelectedProfileId("onEntityChanged-WORKOUT_PROFILE", true);
            }
        }
    };

    /**
     * Extra receiver that is started and stopped together with the other listeners in onStart and
     * onStop.
     */
    private final StdCfgManagerTestReceiver mTestReceiver = new StdCfgManagerTestReceiver();

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////////////////////////////

    public StdCfgManager(Context context) {
        super(context);
        // Assigning here rather than in get() means a manager built directly, as initForUnitTest
        // does, becomes the singleton.
        sInstance = this;
        mPrefs = new StdCfgPrefs(context);
        // In debug builds this turns on the verbose feature, which makes initLoggerLevels force
        // log level 2 instead of reading the stored LOG_LEVEL.
        Features.LOG_VERBOSE.enable("DBG", AppEnv.isDebug(context));
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Sub-Classes
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static abstract class Listener extends LocalIntentListener {

        /**
         * Prefix shared by all five action names, so they cannot clash with other local broadcasts
         * that use bare names.
         */
        private static final String PREFIX = "StdCfgManager.";

        /**
         * Sentinel for a missing int extra. A broadcast whose real profile or sensor id equals
         * Integer.MAX_VALUE would be rejected as invalid.
         */
        private static final int INVALID = Integer.MAX_VALUE;

        private static final String STD_CFG_CHANGED = PREFIX + "STD_CFG_CHANGED";

        private static final String STD_SENSOR_CFG_CHANGED = PREFIX + "STD_SENSOR_CFG_CHANGED";

        private static final String BCOMP_CFG_CHANGED = PREFIX + "BCOMP_CFG_CHANGED";

        private static final String BBOLT_CFG_CHANGED = PREFIX + "BBOLT_CFG_CHANGED";

        private static final String BSENSOR_CFG_CHANGED = PREFIX + "BSENSOR_CFG_CHANGED";

        /**
         * Every subclass subscribes to all five actions; it picks the events it cares about by
         * overriding the matching hooks, which do nothing by default.
         */
        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(STD_CFG_CHANGED);
            filter.addAction(STD_SENSOR_CFG_CHANGED);
            filter.addAction(BCOMP_CFG_CHANGED);
            filter.addAction(BBOLT_CFG_CHANGED);
            filter.addAction(BSENSOR_CFG_CHANGED);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // Each branch checks its required extras and drops the broadcast with an error log
            // when one is missing. Optional extras such as appToken, boltId and intentTag reach
            // the hooks as null when the sender left them out.
            switch (action) {
                case STD_SENSOR_CFG_CHANGED: {
                    // Extra keys here must match the ones written by notifyStdSensorCfgChanged; a
                    // renamed key on either side makes every broadcast of this kind fail
                    // validation.
                    int sensorId = intent.getIntExtra("sensorId", Listener.INVALID);
                    StdSensorCfgType cfgType = (StdSensorCfgType) intent.getSerializableExtra("sensorCfgType");
                    if ((sensorId == Listener.INVALID) || (cfgType == null)) {
                        Log.es(TAG, "onReceive invalid arg", sensorId, cfgType);
                        return;
                    }
                    String appToken = intent.getStringExtra("appToken");
                    String reason = intent.getStringExtra("intentTag");
                    onSensorCfgChanged(appToken, sensorId, cfgType, reason);
                    break;
                }
                case STD_CFG_CHANGED: {
                    // A missing profileId or type ends the branch; appToken may be null, meaning
                    // the phone-side store rather than an app-token store.
                    int profileId = intent.getIntExtra("profileId", Listener.INVALID);
                    StdCfgType cfgType = (StdCfgType) intent.getSerializableExtra("stdCfgType");
                    if ((profileId == Listener.INVALID) || (cfgType == null)) {
                        Log.es(TAG, "onReceive invalid args", profileId, cfgType);
                        return;
                    }
                    String appToken = intent.getStringExtra("appToken");
                    String reason = intent.getStringExtra("intentTag");
                    onCfgChanged(appToken, profileId, cfgType, reason);
                    break;
                }
                case BCOMP_CFG_CHANGED: {
                    // Companion changes carry only the type and a reason; there is no profile or
                    // device id, since the companion store has one key per type.
                    BoltCfg.BCompCfg cfgType = (BoltCfg.BCompCfg) intent.getSerializableExtra("compCfg");
                    if (cfgType == null) {
                        Log.es(TAG, "onReceive no type");
                        return;
                    }
                    String reason = intent.getStringExtra("intentTag");
                    onCompCfgChanged(cfgType, reason);
                    break;

                }
                case BBOLT_CFG_CHANGED: {
                    // Device changes need a profile id; boltId may be absent, in which case the
                    // hook receives null.
                    int profileId = intent.getIntExtra("profileId", Listener.INVALID);
                    BoltCfg.BBoltCfg cfgType = (BoltCfg.BBoltCfg) intent.getSerializableExtra("boltCfg");
                    if ((profileId == Listener.INVALID) || (cfgType == null)) {
                        Log.es(TAG, "onReceive invalid args", cfgType, profileId);
                        return;
                    }
                    String boltId = intent.getStringExtra("boltId");
                    String reason = intent.getStringExtra("intentTag");
                    onBoltCfgChanged(boltId, profileId, cfgType, reason);
                    break;
                }
                case BSENSOR_CFG_CHANGED: {
                    // boltId and reason are read before validation but only used once sensorId and
                    // the type have passed the check.
                    String boltId = intent.getStringExtra("boltId");
                    String reason = intent.getStringExtra("intentTag");
                    int sensorId = intent.getIntExtra("sensorId", Listener.INVALID);
                    BoltCfg.BSensorCfg cfgType = (BoltCfg.BSensorCfg) intent.getSerializableExtra("sensorCfg");
                    if ((sensorId == Listener.INVALID) || (cfgType == null)) {
                        Log.es(TAG, "onReceive invalid args", sensorId, cfgType);
                        return;
                    }
                    onSensorCfgChanged(boltId, sensorId, cfgType, reason);
                    break;
                }
            }
        }

        /**
         * Hooks for subclasses. Both sensor hooks share a name and differ only in the type of
         * cfgType, so a subclass must override the overload whose type it expects.
         */
        protected void onCfgChanged(String appToken, int profileId, StdCfgType cfgType, String reason) {
        }

        protected void onCompCfgChanged(BoltCfg.BCompCfg cfgType, String reason) {
        }

        protected void onBoltCfgChanged(String boltId, int profileId, BoltCfg.BBoltCfg cfgType, String reason) {
        }

        protected void onSensorCfgChanged(String boltId, int sensorId, BoltCfg.BSensorCfg cfgType, String reason) {
        }

        protected void onSensorCfgChanged(String appToken, int sensorId, StdSensorCfgType cfgType, String reason) {
        }

        /**
         * The notify methods are static and synchronized on the Listener class, so broadcasts from
         * different threads are built and sent one at a time. Their extra keys are the ones
         * onReceive reads.
         */
        private static synchronized void notifyCompCfgChanged(@NonNull Context context, @NonNull BoltCfg.BCompCfg compCfg, @NonNull String reason) {
            Intent intent = new Intent(BCOMP_CFG_CHANGED);
            intent.putExtra("compCfg", compCfg);
            intent.putExtra("intentTag", reason);
            sendLocalBroadcast(context, intent);
        }

        private static synchronized void notifyBoltCfgChanged(@NonNull Context context, String boltId, int profileId, @NonNull BoltCfg.BBoltCfg boltCfg, @NonNull String reason) {
            Intent intent = new Intent(BBOLT_CFG_CHANGED);
            if (boltId != null) {
                intent.putExtra("boltId", boltId);
            }
            intent.putExtra("boltCfg", boltCfg);
            intent.putExtra("profileId", profileId);
            intent.putExtra("intentTag", reason);
            sendLocalBroadcast(context, intent);
        }

        private static synchronized void notifySensorCfgChanged(@NonNull Context context, String boltId, int sensorId, @NonNull BoltCfg.BSensorCfg sensorCfg, @NonNull String reason) {
            Intent intent = new Intent(BSENSOR_CFG_CHANGED);
            if (boltId != null) {
                intent.putExtra("boltId", boltId);
            }
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("sensorCfg", sensorCfg);
            intent.putExtra("intentTag", reason);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Unlike the other senders, a null reason is accepted here and simply leaves the intentTag
         * extra out, so onCfgChanged then gets a null reason.
         */
        private static synchronized void notifyStdCfgChanged(@NonNull Context context, String appToken, int profileId, @NonNull StdCfgType stdCfgType, @Nullable String reason) {
            Intent intent = new Intent(STD_CFG_CHANGED);
            if (appToken != null) {
                intent.putExtra("appToken", appToken);
            }
            intent.putExtra("profileId", profileId);
            intent.putExtra("stdCfgType", stdCfgType);
            if (reason != null) {
                intent.putExtra("intentTag", reason);
            }
            sendLocalBroadcast(context, intent);
        }

        private static synchronized void notifyStdSensorCfgChanged(@NonNull Context context, String appToken, int sensorId, @NonNull StdSensorCfgType stdSensorCfgType, @NonNull String reason) {
            Intent intent = new Intent(STD_SENSOR_CFG_CHANGED);
            if (appToken != null) {
                intent.putExtra("appToken", appToken);
            }
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("sensorCfgType", stdSensorCfgType);
            intent.putExtra("intentTag", reason);
            sendLocalBroadcast(context, intent);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Public API
    //////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    public Map<Integer, KCloudWorkoutProfile> getProfilesById() {
        // Indexes the name-sorted profile list by local id. The HashMap loses that order, so
        // iterating its values, as the PROFILE_ID fallback does, follows hash order. If two
        // profiles shared a local id, the later one in name order would win.
        List<KCloudWorkoutProfile> profiles = getProfiles();
        Map<Integer, KCloudWorkoutProfile> profilesById = new HashMap<>();
        for (KCloudWorkoutProfile profile : profiles) {
            profilesById.put(profile.getLocalId(), profile);
        }
        return profilesById;
    }

    /**
     * Asks only whether the device store already holds the key; a false result does not mean
     * getValue will fail, since reads seed missing keys first.
     */
    public synchronized boolean contains(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        return mPrefs.contains(boltId, profileId, cfgType);
    }

    @NonNull
    public synchronized CruxTrackCfg getCruxTrackCfg() {
        // Hands out the track config object held by mStdTrackCfg rather than building a new one.
        return mStdTrackCfg.getCruxTrackCfg();
    }

    public synchronized int getFirmwareVersion() {
        // This class has no firmware or hardware version and returns -1 for both; subclasses may
        // override.
        return -1;
    }

    public synchronized int getHardwareVersion() {
        return -1;
    }

    /**
     * With no device id the answer is cached until clearCachedSelectedProfileId runs. With a
     * device id the stored value is read every time and returned without checking it against the
     * user's profiles.
     */
    public synchronized int getSelectedProfileId(@Nullable String boltId) {
        if (boltId == null) {
            // Cache the selected profile id when no boltId is given
            if (mSelectedProfileId == Integer.MAX_VALUE) {
                // Passing MASTER_PROFILE_ID explicitly stops getValue from calling back into this
                // method to resolve a profile. The PROFILE_ID branch there may replace a stale
                // stored id with a fallback profile.
                mSelectedProfileId = (int) getValue(null, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID);
                Log.v(TAG, "getSelectedProfileId update cache", mSelectedProfileId);
            }
            return mSelectedProfileId;
        } else {
            return (int) getValue(boltId, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID);
        }
    }

    public synchronized int getSoftwareVersion() {
        // Reports the installed app's version code, not a value from preferences.
        return AppEnv.getAppVersionCode(getContext());
    }

    @NonNull
    public synchronized StdSessionWorkout.Parent getStdSessionWorkoutParent() {
        // Values here are taken once, when the Parent is built. User-level FTP, heart-rate and
        // power zones and max heart rate come first, then any cloud zone configs linked from the
        // selected profile replace them.
        final boolean isIncludeZerosInAvgCadence = StdCfgProfile.isIncludeZerosInAvgCadence(null, null);
        final boolean isIncludeZerosInAvgPower = StdCfgProfile.isIncludeZerosInAvgPower(null, null);
        final CruxAutoLapCfg cruxAutoLapCfg = StdCfgProfile.getCruxAutoLapCfg(null, null);

        int stdCfgFtp = StdCfgUser.getFtp();
        ZoneDefn[] stdCfgPwrZoneDefs = StdCfgUser.getPwrZoneDefs();
        ZoneDefn[] stdCfgHrZoneDefs = StdCfgUser.getHrZoneDefs();
        // Speed zones start empty and are filled only for a running profile that links a speed
        // zone config.
        ZoneDefn[] stdCfgSpdZoneDefs = new ZoneDefn[0];
        int stdCfgHrMax = StdCfgUser.getHrMax();

        KCloudWorkoutProfile kProfile = StdCfgProfile.getSelectedProfile();

        if (kProfile != null) {
            Log.v(TAG, "getStdSessionWorkoutParent CLOUD kProfile found", kProfile);

            // A zone cloud id of 0 means the profile links no heart-rate zone config, so the user
            // values stay.
            long hrZoneClId = kProfile.getHrZoneClId();
            if (hrZoneClId != 0) {
                CloudHeartrateZoneCfgDao hrZoneDao = CloudHeartrateZoneCfgDao.Companion.queryForClId(hrZoneClId);
                Log.v(TAG, "getStdSessionWorkoutParent CLOUD hrZoneDao found", hrZoneDao);
                if (hrZoneDao != null) {
                    stdCfgHrZoneDefs = hrZoneDao.getZoneDefs();
                    // When a heart-rate zone config is found, both the zone bounds and the max
                    // heart rate come from it, so they always come from the same source.
                    stdCfgHrMax = hrZoneDao.getMaximum();
                }
            }

            long pwrZoneClId = kProfile.getPwrZoneClId();
            // Same rule for power: a linked and found power zone config supplies both FTP and the
            // power zones, replacing the user values read above.
            if (pwrZoneClId != 0) {
                CloudPowerZoneCfgDao pwrZoneDao = CloudPowerZoneCfgDao.queryForClId(pwrZoneClId);
                Log.v(TAG, "getStdSessionWorkoutParent CLOUD pwrZoneDao found", pwrZoneDao);
                if (pwrZoneDao != null) {
                    stdCfgFtp = pwrZoneDao.getFtpOrCp();
                    stdCfgPwrZoneDefs = pwrZoneDao.getPwrZoneDefs();
                }
            }

            long spdZoneClId = kProfile.getSpdZoneClId();
            // Example: a running profile with speed zone id 42 gets that config's zones; a cycling
            // profile with the same id keeps the empty array.
            if (kProfile.getWorkoutTypeGroup() == KCruxWorkoutTypeGroup.RUNNING && spdZoneClId != 0) {
                CloudSpeedZoneCfgDao spdZoneDao = CloudSpeedZoneCfgDao.queryForClId(spdZoneClId);
                Log.v(TAG, "getStdSessionWorkoutParent CLOUD spdZoneDao found", spdZoneDao);
                if (spdZoneDao != null) {
                    stdCfgSpdZoneDefs = spdZoneDao.getZoneDefs();
                }
            }
        }

        // Copied into finals so the anonymous Parent can capture them. These values stay frozen at
        // creation, while the snapshot and track-config getters below read the manager live on
        // each call.
        final int ftp = stdCfgFtp;
        final ZoneDefn[] hrZoneDefsBpm = stdCfgHrZoneDefs;
        final ZoneDefn[] pwrZoneDefns = stdCfgPwrZoneDefs;
        final ZoneDefn[] spdZoneDefns = stdCfgSpdZoneDefs;
        final int hrMaxBpm = stdCfgHrMax;

        return new StdSessionWorkout.Parent() {
            @NonNull
            @Override
            public Context getContext() {
                return StdCfgManager.this.getContext();
            }

            @NonNull
            @Override
            public StdCfgSnapshot getCfgSnapshot() {
                // Builds a new snapshot on each call, so it reflects settings at the time it is
                // read rather than when the Parent was created.
                return StdCfgManager.this.getCfgSnapshot();
            }

            @Nullable
            @Override
            public Number getCruxTrackCfgValueNum(int group, int cfgType) {
                // Track-config lookups go straight to mStdTrackCfg, so they see any change made
                // after the Parent was created.
                return mStdTrackCfg.getValueNum(group, cfgType);
            }

            @Nullable
            @Override
            public String getCruxTrackCfgValueStr(int group, int cfgType) {
                return mStdTrackCfg.getValueStr(group, cfgType);
            }

            @NonNull
            @Override
            public CruxJniObject getValueObj(int group, int cfgType) {
                return mStdTrackCfg.getValueObj(group, cfgType);
            }

            @Override
            public int getFtp() {
                return ftp;
            }

            @NonNull
            @Override
            public ZoneDefn[] getHrZoneDefs() {
                return hrZoneDefsBpm;
            }

            @NonNull
            @Override
            public ZoneDefn[] getPwrZoneDefs() {
                return pwrZoneDefns;
            }

            @NonNull
            @Override
            public ZoneDefn[] getSpdZoneDefs() {
                return spdZoneDefns;
            }

            @NonNull
            @Override
            public CruxAutoLapCfg getCruxAutoLapCfg() {
                return cruxAutoLapCfg;
            }

            @Override
            public boolean isIncludeZerosInAvgCadence() {
                return isIncludeZerosInAvgCadence;
            }

            @Override
            public boolean isIncludeZerosInAvgPower() {
                return isIncludeZerosInAvgPower;
            }

            @Override
            public int getHrMaxBpm() {
                return hrMaxBpm;
            }
        };
    }

    @Nullable
    public TimeInstant getUpdateTime(@NonNull BoltCfg.BCompCfg cfgType) {
        long updateTimeMs = getUpdateTimeMs(cfgType);
        if (updateTimeMs > 0) {
            return TimeInstant.fromMs(updateTimeMs);
        }
        return null;
    }

    public synchronized long getUpdateTimeMs(@NonNull StdSensorCfgType cfgType, int sensorId) {
        return mPrefs.getUpdateTimeMs(cfgType, sensorId);
    }

    public synchronized long getUpdateTimeMs(@NonNull StdCfgType cfgType) {
        return getUpdateTimeMs(null, MASTER_PROFILE_ID, cfgType);
    }

    public synchronized long getUpdateTimeMs(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        return mPrefs.getUpdateTimeMs(boltId, profileId, cfgType);
    }

    public synchronized long getUpdateTimeMs(@Nullable String boltId, int profileId, @NonNull StdCfgType cfgType) {
        return mPrefs.getUpdateTimeMs(boltId, profileId, cfgType);
    }

    /**
     * Companion types that map to a standard type report the standard type's time on the master
     * profile, because their values live there; the rest use their own companion timestamp.
     */
    public long getUpdateTimeMs(@NonNull BoltCfg.BCompCfg cfgType) {
        StdCfgType stdCfgType = StdCfgUtils.getStdCfgType(cfgType);
        if (stdCfgType != null) {
            return getUpdateTimeMs(stdCfgType);
        } else {
            return mPrefs.getUpdateTimeMs(cfgType);
        }
    }

    /**
     * Reads a standard value. A null device id may be replaced by a subclass's app token, and a
     * null profile resolves to the selected profile for that id. A missing key is seeded by
     * StdCfgInitializer before the read, so the defaults given below apply only when the
     * initializer stores nothing.
     */
    public synchronized Object getValue(String boltId, @Nullable Integer profileId, @NonNull StdCfgType cfgType) {
        if (boltId == null) {
            // Subclasses may supply an app token for some cfg types
            boltId = getAppTokenOverride(cfgType);
        }

        Prefs stdPrefs = mPrefs.getStdPrefs(boltId);
        if (profileId == null) {
            // Happens after the app-token override, so the selected profile is looked up in the
            // store that is actually read.
            profileId = getSelectedProfileId(boltId);
        }
        String key = StdCfgPrefs.getKey(cfgType, profileId);
        if (!stdPrefs.contains(key)) {
            StdCfgInitializer.initStdCfgType(stdPrefs, boltId, profileId, cfgType);
        }

        switch (cfgType) {
            case DOUBLE_TAP_ACTION: {
                // A code with no StdDoubleTapActionType, including the -1 default, is logged and
                // reported as NONE.
                int code = stdPrefs.getInt(key, -1);
                StdDoubleTapActionType actionType = StdDoubleTapActionType.fromCode(code);
                if (actionType != null) {
                    return actionType;
                }
                Log.e(TAG, "getValue", cfgType, "invalid code", code);
                return StdDoubleTapActionType.NONE;
            }
            case AUTO_POST_LT_URL_TO_EMAILS:
                return stdPrefs.getStringSet(key);
            case PROFILE_IDS:
                // Example: a stored list [3, 65535, 7] is returned as [3, 7, 65535], and an empty
                // list becomes [65535].
                List<Integer> profileIds = stdPrefs.getIntegerListNonNull(key);
                profileIds.remove((Integer) MASTER_PROFILE_ID); // Always put MASTER_PROFILE_ID at the end
                profileIds.add(MASTER_PROFILE_ID);
                return profileIds;
            case AUTO_LAP_MODE:
                return stdPrefs.getInt(key, 0);
            case WORKOUT_TYPE:
                // -1 counts as unset and is reported as 0 after an error log.
                int workoutType = stdPrefs.getInt(key, -1);
                if (workoutType != -1) {
                    return workoutType;
                }
                Log.e(TAG, "getValue", cfgType, "invalid code", workoutType);
                return 0;
            case AUTO_LAP_DIST:
            case AUTO_LAP_TIME:
            case HEIGHT_CM:
            case HR_MAX:
            case HR_RESTING:
            case HR_ZONE_1_CEIL:
            case HR_ZONE_2_CEIL:
            case HR_ZONE_3_CEIL:
            case HR_ZONE_4_CEIL:
            case HR_BURN_RATE:
            case HR_BURST_RATE:
            case POWER_FTP:
            case WEIGHT_HG:
            case PWR_ZONE_1_CEIL:
            case PWR_ZONE_2_CEIL:
            case PWR_ZONE_3_CEIL:
            case PWR_ZONE_4_CEIL:
            case PWR_ZONE_5_CEIL:
            case PWR_ZONE_6_CEIL:
            case PWR_ZONE_7_CEIL:
            case PWR_ZONE_COUNT:
            case FIRST_DAY_OF_WEEK:
            case LIFESTYLE:
            case TARGET_DAILY_CALORIES:
            case TARGET_WEEKLY_CALORIES:
            case TARGET_WEEKLY_ACTIVE_TIME:
            case PROFILE_ID_NEXT:
            case GPS_OVERRIDE:
            case WORKOUT_START_COUNTDOWN_SEC:
            case PMS_SESSION_INDEX:
            case APP_PROFILE:
            case APP_CLOUD_ID:
            case WORKOUT_PROFILE_CLOUD_ID:
            case LOG_LEVEL:
            case MUTE_MASK:
            case GENDER:
            case CRUX_BOLT_TYPE:
            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                return stdPrefs.getInt(key, 0);
            case PREFERRED_SENSOR_ID_BIKE_LIGHT:
            case PREFERRED_SENSOR_ID_TRAINER_CONTROL:
            case PREFERRED_SENSOR_ID_CADENCE:
            case PREFERRED_SENSOR_ID_HEARTRATE:
            case PREFERRED_SENSOR_ID_POWER:
            case PREFERRED_SENSOR_ID_SPEED: {
                // When a subclass turns preferred sensors off, every preferred-sensor type reads
                // as -1 whatever is stored.
                return isPreferredSensorsFromProfileSupported() ? stdPrefs.getInt(key, -1) : -1;
            }
            case TARGET_DAILY_STEPS:
            case TARGET_WEEKLY_BIKE_DISTANCE:
            case TARGET_WEEKLY_RUN_DISTANCE:
            case TARGET_WEEKLY_SWIM_DISTANCE:
                return stdPrefs.getLong(key, 0L);
            case PROFILE_ID: {
                // PROFILE_ID is kept only under the master profile; other ids are logged as errors
                // but the read still goes ahead.
                if (profileId != MASTER_PROFILE_ID) {
                    Log.es(TAG, "getValue PROFILE_ID invalid request against non-master profileId=" + profileId);
                }

                // With nothing stored, the master profile is the starting answer.
                int profileIdFromCfg = stdPrefs.getInt(key, MASTER_PROFILE_ID);
                // A device-scoped value is returned as stored, without the user-profile checks
                // below.
                if (boltId != null) {
                    return profileIdFromCfg;
                }

                // With user profiles turned off, every phone-side read gives the master profile
                // regardless of what is stored.
                if (!StdCfgCompanion.isUserProfilesEnabled()) {
                    Log.v(TAG, "getValue PROFILE_ID user profiles disabled, use master");
                    return MASTER_PROFILE_ID;
                }

                Map<Integer, KCloudWorkoutProfile> profilesById = getProfilesById();
                if (profilesById.isEmpty()) {
                    Log.e(TAG, "getValue PROFILE_ID no profiles found, use master");
                    return MASTER_PROFILE_ID;
                }

                Collection<KCloudWorkoutProfile> profiles = profilesById.values();
                // A stored id that still names one of the user's profiles is kept. Otherwise a
                // fallback is chosen but never written back, so each uncached read repeats the
                // search until PROFILE_ID is set.
                KCloudWorkoutProfile kProfileFromCfg = profilesById.get(profileIdFromCfg);

                int profileIdFinal;
                if (kProfileFromCfg != null) {
                    profileIdFinal = profileIdFromCfg;
                } else {

                    // Fallback order: the first profile whose workout type equals the default
                    // type, then the first whose group equals that type's group, then the first
                    // profile of all. All three go through the HashMap's values, so first means
                    // hash order, not name order.
                    KCruxWorkoutType defaultWorkoutType = StdCfgDefaults.DEFAULT_PROFILE_WORKOUT_TYPE;

                    KCloudWorkoutProfile profileToUse = null;

                    if (profileToUse == null) {
                        // Try to find a profile of the default workout type
                        for (KCloudWorkoutProfile kProfile : profiles) {
                            // Example: with a stored id of 9 and no profile 9, a profile whose
                            // type matches the default is returned at once, and the group search
                            // never runs.
                            KCruxWorkoutType cruxWorkoutType = kProfile.getWorkoutType();
                            if (cruxWorkoutType == defaultWorkoutType) {
                                profileToUse = kProfile;
                                profileIdFinal = profileToUse.getLocalId();
                                Log.v(TAG, "getValue PROFILE_ID no profile", profileIdFromCfg, "fallback to", profileIdFinal, "wt=" + defaultWorkoutType);
                                return profileIdFinal;
                            }
                        }
                    }

                    if (profileToUse == null) {
                        // Try to find a profile of the default workout type group
                        int defaultWorkoutTypeGroup = CruxWorkoutType_.get_group_from_workout(defaultWorkoutType.getCode());
                        for (KCloudWorkoutProfile kProfile : profiles) {
                            if (kProfile.getWorkoutTypeGroup().getCode() == defaultWorkoutTypeGroup) {
                                profileToUse = kProfile;
                                profileIdFinal = profileToUse.getLocalId();
                                String defaultWorkoutTypeGroupStr = CruxWorkoutType_.CruxWorkoutTypeGroup.toString(defaultWorkoutTypeGroup);
                                Log.v(TAG, "getValue PROFILE_ID no profile", profileIdFromCfg, "fallback to", profileIdFinal, "wtg=" + defaultWorkoutTypeGroupStr);
                                return profileIdFinal;
                            }
                        }
                    }

                    if (profileToUse == null) {
                        // profilesById was checked to be non-empty above, so next() always has a
                        // profile to return here.
                        profileToUse = profiles.iterator().next(); // use the 1st profile
                    }

                    profileIdFinal = profileToUse.getLocalId();

                    Log.v(TAG, "getValue PROFILE_ID no profile", profileIdFromCfg, "fallback to", profileIdFinal, "first");
                }

                return profileIdFinal;
            }
            case AUTO_PAUSE_SPEED:
            case SPD_ZONE_1_CEIL:
            case SPD_ZONE_2_CEIL:
            case SPD_ZONE_3_CEIL:
            case SPD_ZONE_4_CEIL:
                // Speed-zone ceilings and the auto-pause speed are stored as floats; 0 is the
                // default with nothing stored.
                return stdPrefs.getFloat(key, 0);
            case DOB:
                // An unset birth date reads as the instant at 0 ms rather than null.
                return TimeInstant.fromMs(stdPrefs.getLong(key, 0));
            case AUTO_POST_LT_URL_TO_FACEBOOK:
            case AUTO_POST_LT_URL_TO_TWITTER:
            case AUTO_RIVAL_DATA_BROADCAST:
            case INCLUDE_ZERO_IN_AVG_CADENCE:
            case LIVE_TRACK_ENABLED:
            case LIVE_TRACK_SHOW_ON_MAP:
            case METRIC_ELEVATION:
            case METRIC_SPEED_DISTANCE:
            case METRIC_TEMPERATURE:
            case METRIC_TYRE_PRESSURE:
            case METRIC_WEIGHT:
            case PLAN_AUTO_LAP_ON_INTERVAL:
            case TODAYS_PLAN_WORLD_TOUR:
            case WAHOOCLOUD_STAGING_PERMITTED:
                return stdPrefs.getBoolean(key, false);
            case INCLUDE_ZERO_IN_AVG_POWER:
                return stdPrefs.getBoolean(key, true);
            case FEATURE_ENABLE_VIRTUAL_SPEED: {
                // 0 forces off, 1 forces on, otherwise the stored value is used
                int defaultVirtualSpeed = StdCfgDefaults.DEFAULT_FEATURE_ENABLE_VIRTUAL_SPEED;
                // A default of 0 or 1 overrides the stored flag completely; only other defaults
                // let the stored value through.
                if (defaultVirtualSpeed == 0) {
                    return false;
                }
                if (defaultVirtualSpeed == 1) {
                    return true;
                }
                return stdPrefs.getBoolean(key, false);
            }
            case AUTO_UPLOAD_ENABLED: {
                // Device-scoped reads of this flag are redirected to the phone-side master value,
                // so all devices share one setting.
                if (boltId != null) {
                    return getValue(null, MASTER_PROFILE_ID, StdCfgType.AUTO_UPLOAD_ENABLED);
                }
                return stdPrefs.getBoolean(key, false);
            }
            case TIME_FMT:
            case EMAIL:
            case FIRST_NAME:
            case LAST_NAME:
            case AVATAR_PATH:
            case PROFILE_NAME:
            case RELEASE_CHANNEL:
                return stdPrefs.getString(key, "");
            case TIME_ZONE:
                // The time zone is never read from the store; it is always the JVM's current
                // default zone.
                return TimeZone.getDefault();
            case AUTO_UPLOAD_MASK:
                return stdPrefs.getByteArray(key, StdCfgDefaults.DEFAULT_AUTO_UPLOAD_MASK);
            case RADAR_CFG:
                return stdPrefs.getByteArray(key, StdCfgDefaults.DEFAULT_RADAR_CFG);
            case ENABLED_CLM_TYPES:
                return stdPrefs.getByteArray(key, StdCfgDefaults.DEFAULT_ENABLED_CLM_TYPES);
            case PMS_CFG:
                return stdPrefs.getByteArray(key, StdCfgDefaults.DEFAULT_PMS_CFG);
            case LOCALE: {
                // Example: "en_US" splits into two parts and gives Locale("en", "US"); "fr" gives
                // Locale("fr"); an empty string splits into one empty part and gives Locale("");
                // "a_b_c" has three parts and becomes one language string.
                String localeStr = stdPrefs.getString(key, "");
                String[] split = localeStr.split("_");
                if (split.length == 1) {
                    return new Locale(split[0]);
                } else if (split.length == 2) {
                    return new Locale(split[0], split[1]);
                } else {
                    return new Locale(localeStr);
                }
            }
            case CALIBRATION_RUN: {
                return stdPrefs.getByteArray(key, StdCfgDefaults.DEFAULT_CALIBRATION_RUN);
            }
            case WORK_REST_CFG:
            case RACE_RUNNING_CFG:
                return stdPrefs.getByteArray(key, EMPTY_BYTE_ARRAY);
            case CUSTOM_ALERTS_ENABLED:
                return stdPrefs.getBoolean(key, true);
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
                return stdPrefs.getBoolean(key, true);
            default:
                // Any type without a branch, including one added to StdCfgType but not here, fails
                // with its key as the message.
                throw new AssertionError(key);
        }
    }

    public synchronized Object getValue(String appToken, int sensorId, @NonNull StdSensorCfgType cfgType) {
        // Both sensor overloads differ only in how the key is formed from the sensor id; the
        // private overload does the read.
        return getValue(appToken, cfgType.getKey(sensorId), cfgType);
    }

    public synchronized Object getValue(String appToken, @NonNull CruxBoltSensorId sensorId, @NonNull StdSensorCfgType cfgType) {
        return getValue(appToken, cfgType.getKey(sensorId), cfgType);
    }

    /**
     * Translates a device sensor type to its standard sensor type. Gear configs come back as
     * encoded bytes, and a config with zero cogs, which the private reader returns when nothing
     * usable is stored, becomes an empty array.
     */
    public synchronized Object getValue(String appToken, int sensorId, @NonNull BoltCfg.BSensorCfg cfgType) {
        switch (cfgType) {
            case FRONT_GEAR_CFG: {
                CruxBikeGearCfg cruxBikeGearCfg = (CruxBikeGearCfg) getValue(appToken, sensorId, StdSensorCfgType.FRONT_GEAR_CFG);
                if (cruxBikeGearCfg.getCogCount() == 0) {
                    return new byte[0];
                }
                return cruxBikeGearCfg.encode();
            }
            case REAR_GEAR_CFG: {
                CruxBikeGearCfg cruxBikeGearCfg = (CruxBikeGearCfg) getValue(appToken, sensorId, StdSensorCfgType.REAR_GEAR_CFG);
                if (cruxBikeGearCfg.getCogCount() == 0) {
                    return new byte[0];
                }
                return cruxBikeGearCfg.encode();
            }
            case DISPLAY_NAME:
                return getValue(appToken, sensorId, StdSensorCfgType.DISPLAY_NAME);
            case CRANK_LENGTH_M:
                return getValue(appToken, sensorId, StdSensorCfgType.CRANK_LENGTH_M);
            case WHEEL_CIRC_MM:
                return getValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_MM);
            case WHEEL_CIRC_AUTO_CAL:
                return getValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_AUTO_CAL);
            case SENSOR_LOCATION:
                return getValue(appToken, sensorId, StdSensorCfgType.SENSOR_LOCATION);
            case CTF_OFFSET_HZ:
                return getValue(appToken, sensorId, StdSensorCfgType.CTF_OFFSET_HZ);
            case ODOMETER_M:
                return getValue(appToken, sensorId, StdSensorCfgType.ODOMETER_M);
            case CHARGE_COUNT:
                return getValue(appToken, sensorId, StdSensorCfgType.CHARGE_COUNT);
            default:
                throw new AssertionError(cfgType.name());
        }
    }

    /**
     * Reads a companion value. Keys with their own storage are read from the companion store; most
     * others forward to the phone-side master value of the matching standard type. The companion
     * key is still seeded first, even for types that then forward.
     */
    public synchronized Object getValue(@NonNull BoltCfg.BCompCfg cfgType) {
        String key = StdCfgPrefs.getKey(cfgType);
        Prefs compPrefs = mPrefs.getBCompCfgPrefs();
        if (!compPrefs.contains(key)) {
            StdCfgInitializer.initBCompCfg(compPrefs, cfgType, StdCfgPrefs.getKey(cfgType));
        }
        switch (cfgType) {
            case CLOUD_ACCESS_TOKEN:
                return compPrefs.getString(key, "");
            case CLOUD_SERVER_TYPE:
                return compPrefs.getInt(key, 0);
            case CLOUD_USER_ID:
                return compPrefs.getLong(key, 0L);
            // These byte-array types have no default in the read call, so a null result becomes a
            // new empty array.
            case PAIRED_ELEMNT_CFG:
            case LOCATION:
            case _247_WEEK_SUMMARY: {
                byte[] bytes = compPrefs.getByteArray(key);
                return bytes != null ? bytes : new byte[0];
            }
            case CALIBRATION_RUN:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.CALIBRATION_RUN);
            case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.WAHOO_CLOUD_SUBSCRIPTION_STATUS);
            case LIVE_TRACK_ENABLED:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.LIVE_TRACK_ENABLED);
            case TARGET_WEEKLY_SWIM_DISTANCE:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE);
            case TARGET_WEEKLY_RUN_DISTANCE:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_WEEKLY_RUN_DISTANCE);
            case TARGET_DAILY_CALORIES:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_DAILY_CALORIES);
            case TARGET_WEEKLY_CALORIES:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_WEEKLY_CALORIES);
            case TARGET_WEEKLY_ACTIVE_TIME:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_WEEKLY_ACTIVE_TIME);
            case USER_PROFILES_ENABLED:
                return compPrefs.getBoolean(key, StdCfgDefaults.DEFAULT_USER_PROFILES_ENABLED);
            case TARGET_DAILY_STEPS:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_DAILY_STEPS);
            case TARGET_WEEKLY_BIKE_DISTANCE:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE);
            case LOCATION_LAT:
            case LOCATION_LON:
                // With no stored coordinate the result is Float.MAX_VALUE, a value no real
                // latitude or longitude takes.
                return compPrefs.getFloat(key, Float.MAX_VALUE);
            case LOCALE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.LOCALE);
            }
            case PHONE_BATTERY:
                return compPrefs.getInt(key, 0);
            case BOLT_TIME_ZONE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TIME_ZONE);
            }
            // Built fresh from the clock and the default zone on each read, with the offset in
            // seconds: a zone two hours ahead gives 7200000 ms and so 7200.
            case BOLT_TIME_INFO: {
                TimeZone tz = TimeZone.getDefault();
                TimeInstant tn = TimeInstant.now();
                int offset = (tz.getOffset(tn.asMs()) / 1000);
                return new BBoltTimeInfoImplem(tn, tz, offset);
            }
            case BOLT_TIME:
                return TimeInstant.now();
            case TIME_FMT: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TIME_FMT);
            }
            case MALE:
                // Gender type 0 is male
                return (StdCfgUser.getGenderType() == 0);
            case GENDER: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.GENDER);
            }
            case FIRST_DAY_OF_WEEK: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.FIRST_DAY_OF_WEEK);
            }
            case WEIGHT_HG: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.WEIGHT_HG);
            }
            case PWR_ZONE_COUNT: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_COUNT);
            }
            case PWR_ZONE_7_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_7_CEIL);
            }
            case PWR_ZONE_6_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_6_CEIL);
            }
            case PWR_ZONE_5_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_5_CEIL);
            }
            case PWR_ZONE_4_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_4_CEIL);
            }
            case PWR_ZONE_3_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_3_CEIL);
            }
            case PWR_ZONE_2_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_2_CEIL);
            }
            case PWR_ZONE_1_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.PWR_ZONE_1_CEIL);
            }
            case POWER_FTP: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.POWER_FTP);
            }
            case HR_ZONE_4_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_ZONE_4_CEIL);
            }
            case HR_ZONE_3_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_ZONE_3_CEIL);
            }
            case HR_ZONE_2_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_ZONE_2_CEIL);
            }
            case HR_ZONE_1_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_ZONE_1_CEIL);
            }
            case HR_BURN_RATE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_BURN_RATE);
            }
            case HR_BURST_RATE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_BURST_RATE);
            }
            case HR_RESTING: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_RESTING);
            }
            case HR_MAX: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HR_MAX);
            }
            case HEIGHT_CM: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.HEIGHT_CM);
            }
            case DOB: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.DOB);
            }
            case SPD_ZONE_1_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.SPD_ZONE_1_CEIL);
            }
            case SPD_ZONE_2_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.SPD_ZONE_2_CEIL);
            }
            case SPD_ZONE_3_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.SPD_ZONE_3_CEIL);
            }
            case SPD_ZONE_4_CEIL: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.SPD_ZONE_4_CEIL);
            }
            case LIFESTYLE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.LIFESTYLE);
            }
            case METRIC_WEIGHT: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.METRIC_WEIGHT);
            }
            case METRIC_TYRE_PRESSURE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.METRIC_TYRE_PRESSURE);
            }
            case METRIC_TEMPERATURE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.METRIC_TEMPERATURE);
            }
            case METRIC_ELEVATION: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.METRIC_ELEVATION);
            }
            case METRIC_SPEED_DISTANCE: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.METRIC_SPEED_DISTANCE);
            }
            case AUTO_RIVAL_DATA_BROADCAST: {
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.AUTO_RIVAL_DATA_BROADCAST);
            }
            case TODAYS_PLAN_WORLD_TOUR:
                return getValue(null, MASTER_PROFILE_ID, StdCfgType.TODAYS_PLAN_WORLD_TOUR);
            case AUTO_UPLOAD_MASK: {
                // The phone-side mask is converted into the device form by ShareSiteTypeHelper;
                // writing AUTO_UPLOAD_MASK goes the other way by merging into the phone mask.
                byte[] mask = (byte[]) getValue(null, MASTER_PROFILE_ID, StdCfgType.AUTO_UPLOAD_MASK);
                return ShareSiteTypeHelper.sst2bsst_mask(mask);
            }
            default:
                throw new AssertionError(key);
        }
    }

    /**
     * Not synchronized itself; the private helper it calls takes the lock.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(@Nullable String boltId, @Nullable Integer profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        // The caller names the value's type; a wrong one fails with ClassCastException where the
        // value is used.
        return (T) getBBoltCfgValue(boltId, profileId, cfgType);
    }

    /**
     * Reads a device value for a device id and profile; a null profile resolves to that device's
     * selected profile. Many types forward to the standard store with the same device id, so those
     * values live per device in the standard store, not in the device store.
     */
    private synchronized Object getBBoltCfgValue(@Nullable String boltId, @Nullable Integer profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        if (profileId == null) {
            profileId = getSelectedProfileId(boltId);
        }

        String key = StdCfgPrefs.getKey(boltId, profileId, cfgType);
        Prefs bBoltPrefs = mPrefs.getBBoltCfgPrefs();
        if (!bBoltPrefs.contains(key)) {
            StdCfgInitializer.initBBoltCfg(bBoltPrefs, boltId, profileId, cfgType, key);
        }

        switch (cfgType) {
            case BOLTAPP_VERSION:
            case SERIAL_NUMBER:
                return bBoltPrefs.getString(key, "");
            case SPECIALIZED_AUTH_KEY: {
                // Read from the share-site data store rather than preferences; with no token
                // stored the result is an empty string.
                String accessToken = new ShareSiteDataStore(getContext()).getAccessToken(ShareSiteType.SPECIALIZED);
                return accessToken != null ? accessToken : "";
            }
            case SPECIALIZED_STAGING_URL: {
                // The staging URL is held by the share-site client, not in preferences; null
                // becomes an empty string.
                String stagingUrl = SpecializedClient.getStagingUrl();
                return stagingUrl != null ? stagingUrl : "";
            }
            case AUTO_UPLOAD_ENABLED:
                return getValue(boltId, profileId, StdCfgType.AUTO_UPLOAD_ENABLED);
            case INCLUDE_ZERO_IN_AVG_CADENCE:
                return getValue(boltId, profileId, StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE);
            case INCLUDE_ZERO_IN_AVG_POWER:
                return getValue(boltId, profileId, StdCfgType.INCLUDE_ZERO_IN_AVG_POWER);
            case PLAN_AUTO_LAP_ON_INTERVAL:
                return getValue(boltId, profileId, StdCfgType.PLAN_AUTO_LAP_ON_INTERVAL);
            case AUTO_LAP_TIME:
                return getValue(boltId, profileId, StdCfgType.AUTO_LAP_TIME);
            case AUTO_LAP_DIST:
                return getValue(boltId, profileId, StdCfgType.AUTO_LAP_DIST);
            case AUTO_LAP_MODE:
                return getValue(boltId, profileId, StdCfgType.AUTO_LAP_MODE);
            case WORKOUT_TYPE:
                return getValue(boltId, profileId, StdCfgType.WORKOUT_TYPE);
            case GPS_OVERRIDE:
                return getValue(boltId, profileId, StdCfgType.GPS_OVERRIDE);
            case PROFILE_IDS:
                return getValue(boltId, profileId, StdCfgType.PROFILE_IDS);
            case PROFILE_ID:
                // Ignores the profile argument and returns the device's selected profile, which a
                // device id keeps out of the cache.
                return getSelectedProfileId(boltId);
            case WORKOUT_PROFILE_CLOUD_ID:
                return getValue(boltId, profileId, StdCfgType.WORKOUT_PROFILE_CLOUD_ID);
            case PROFILE_ID_NEXT:
                return getValue(boltId, profileId, StdCfgType.PROFILE_ID_NEXT);
            case PROFILE_NAME:
                return getValue(boltId, profileId, StdCfgType.PROFILE_NAME);
            case AUTO_PAUSE_SPEED:
                return getValue(boltId, profileId, StdCfgType.AUTO_PAUSE_SPEED);
            case RADAR_CFG:
                return getValue(boltId, profileId, StdCfgType.RADAR_CFG);
            case PMS_CFG:
                return getValue(boltId, profileId, StdCfgType.PMS_CFG);
            case PMS_SESSION_INDEX:
                return getValue(boltId, profileId, StdCfgType.PMS_SESSION_INDEX);
            case APP_PROFILE:
                return getValue(boltId, profileId, StdCfgType.APP_PROFILE);
            case LOG_LEVEL:
                return getValue(boltId, profileId, StdCfgType.LOG_LEVEL);
            case RELEASE_CHANNEL:
                return getValue(boltId, profileId, StdCfgType.RELEASE_CHANNEL);
            case ENABLED_CLM_TYPES:
                return getValue(boltId, profileId, StdCfgType.ENABLED_CLM_TYPES);
            case CUSTOM_ALERTS_ENABLED:
                return getValue(boltId, profileId, StdCfgType.CUSTOM_ALERTS_ENABLED);
            case AUTO_CONTROL_BIKE_LIGHTS_ENABLED:
                return getValue(boltId, profileId, StdCfgType.AUTO_CONTROL_BIKE_LIGHTS_ENABLED);
            case LAST_INTERACTION_TIME_SEC:
            case DND_END_TIME:
                // Both are stored as milliseconds; a missing value reads as the instant at 0 ms.
                return TimeInstant.fromMs(bBoltPrefs.getLong(key, 0L));
            case _247_MASK:
            case DISPLAY_CFG:
            case CLIMB_CFG:
            case CONNECTION_INFO:
            case WATCHFACE_CFG:
            case PAGE_DEFN:
            case ALERTS_MASK:
            case LEDS_MASK:
            case VIBRATIONS_MASK:
            case DND_MASK:
            case SYNC_REQ_MASK:
                return bBoltPrefs.getByteArray(key, EMPTY_BYTE_ARRAY);
            case PLAN_SYNC_STATUS:
                // Sync status goes through an overridable hook with type 2 for plans and 1 for
                // routes; this class's hook ignores the device id and type and reads the stored
                // bytes.
                return getValue_SYNC_STATUS(bBoltPrefs, key, boltId, 2);
            case ROUTE_SYNC_STATUS:
                return getValue_SYNC_STATUS(bBoltPrefs, key, boltId, 1);
            case WORK_REST_CFG:
                return getValue(boltId, profileId, StdCfgType.WORK_REST_CFG);
            case RACE_RUNNING_CFG:
                return getValue(boltId, profileId, StdCfgType.RACE_RUNNING_CFG);
            case DND_INTERVAL: {
                // Stored as milliseconds and returned as a duration; unset reads as zero length.
                return TimePeriod.fromMs(bBoltPrefs.getLong(key, 0L));
            }
            case TRACK_LENGTH:
            case RACE_LENGTH:
            case POOL_LENGTH_CM:
            case RUNNING_MODE:
            case BACKLIGHT:
            case THEME_COLOR:
            case LED_MODE_OVERRIDE:
            case LED_MODE:
            case AUTO_SHUTDOWN_DURATION:
            case WIFI_NW_COUNT:
            case ZOOM_MIN_LEVEL:
            case BACKLIGHT_DURATION_SEC:
            case BOLT_BATTERY_STATUS:
            case BOLT_BATTERY:
            case UPGRADE_DOWNLOAD_PERCENT:
            case USER_OUTDOOR_MODE:
            case BODY_POSITION:
            case SCHEDULED_DND_START_TIME_MIN:
            case SCHEDULED_DND_END_TIME_MIN:
            case WORKOUT_PAGE_COLOR_MODE:
            case BUTTON_SQUEEZE_CONFIG:
            case SUPERSAPIENS_STATE:
            case BACKLIGHT_BRIGHTNESS_PERCENT:
            case UPGRADE_STATE:
            case UPGRADE_STATE_ROM:
            case VOLUME:
                return bBoltPrefs.getInt(key, 0);
            case AUTO_UPDATE:
            case MUTE:
            case LAUNCH_READY_TO_RIDE:
            case MAP_UPGRADE_REQUIRED:
            case PLANS_NOTIF_ON_OTHER_PAGES:
            case BUZZ_PLAN_EVENTS:
            case PLANS_COMMANDEER_LEDS:
            case SEGMENTS_DURING_PLAN:
            case ENABLE_OPTICAL_HR:
            case AUTO_REROUTE:
            case AUTO_SET_ENABLED:
            case GPS_POS_ASSIST_VALID:
            case GPS_POS_ASSIST_DATA_REQ:
            case BOLTAPP_WSM_MULTISPORT_ENABLED:
            case DISPLAY_CFG_HIDE_TITLES:
            case WORK_REST_AUTO_LAP_ON_INTERVAL:
            case CUSTOM_ALERTS_DURING_PLAN:
            case SUPERSAPIENS_ALLOWED:
            case ACTIVITY_FEEDBACK_ENABLED:
            case SEGMENTS_ENABLED:
            case SEGMENTS_AUTO_PAGE_CHANGE:
            case SEGMENTS_NOTIF_ON_OTHER_PAGES:
            case SEGMENTS_COMMANDEER_LEDS:
            case SEGMENTS_MUTED:
            case ALERT_PHONE_EMAIL:
            case ALERT_PHONE_MSG:
            case ALERT_PHONE_CALL:
            case BUZZ_MARIO:
            case BUZZ_ROUTE_EVENTS:
            case BUZZ_WORKOUT_EVENTS:
            case BUZZ_NOTIF_EVENTS:
            case FLASH_ROUTE_EVENTS:
            case FLASH_WORKOUT_EVENTS:
            case FLASH_NOTIF_EVENTS:
            case KICKR_MODE_OVERRIDE_ALLOWED:
            case FOLLOW_WITH_HEADING:
                return bBoltPrefs.getBoolean(key, false);
            case FIRST_RUN_STATE: {
                return bBoltPrefs.getInt(key, 0);
            }
            default:
                throw new AssertionError(key);
        }
    }

    /**
     * Pushes every current profile into the per-profile settings, then rewrites the phone-side
     * profile id list. It takes no lock itself; the profile query and each hydration run outside
     * the manager's monitor unless the caller holds it.
     */
    public void hydrateCfgFromKProfiles(String reason) {
        Log.v(TAG, "hydrateCfgFromKProfiles [" + reason + "]");
        long st = TimePeriod.upTimeMs();

        Map<Integer, KCloudWorkoutProfile> profilesById = getProfilesById();
        for (KCloudWorkoutProfile profile : profilesById.values()) {
            StdCfgProfile.hydrateCfgFromKProfile(profile, "hydrateCfgFromKProfiles-" + reason);
        }
        Set<Integer> profileIds = profilesById.keySet();
        // Writing the id list after hydration means the list names only profiles whose settings
        // have just been written.
        StdCfgProfile.setProfileIds(null, profileIds);

        Log.took(TAG, "hydrateCfgFromKProfiles " + profilesById.size() + " profiles [" + reason + "]", st);
    }

    /**
     * Applies one level to both the app logger and the native logger. Debug builds with the
     * verbose feature get level 2; otherwise the stored phone-side LOG_LEVEL is used. Setting
     * LOG_LEVEL without a device id calls this again.
     */
    public synchronized void initLoggerLevels() {
        int logLevel;

        if (Features.LOG_VERBOSE.isEnabled()) {
            logLevel = 2;
            Log.v(TAG, "initLoggerLevels (override)", ToString.logLevel(logLevel));
        } else {
            logLevel = StdCfgApp.getLogLevel(null);
            Log.v(TAG, "initLoggerLevels (std)", ToString.logLevel(logLevel));
        }

        Log.setLogLevel(logLevel);
        CruxLogger.setLogLevel(logLevel);
    }

    public synchronized boolean isDebug() {
        return AppEnv.isDebug(getContext());
    }

    /** The user's gender setting, as the MALE value gives it: gender type 0 is male. */
    public boolean isMale() {
        return (StdCfgUser.getGenderType() == 0);
    }

    public boolean isSystemInDarkMode() {
        synchronized (StdCfgManager.this) {
            // Only app type 7 follows the system night mode; for every other app type, or when
            // resources or configuration are missing, the answer is false.
            if (StdDeviceIdManager.get().getWahooAppType() == 7) {
                Context context = getContext();
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        // Night mode is read from the masked UI mode bits, so other bits in uiMode
                        // do not affect the result.
                        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    }
                }
            }
            return false;
        }
    }

    public void notifyPlanSyncStatusChanged(@NonNull String tag, @NonNull String reason) {
        // Sends a device-change broadcast for the master profile without writing anything, so
        // listeners re-read the status through the overridable sync-status hook. The tag travels
        // in the device-id slot.
        onBoltCfgChanged(tag, StdCfgManager.MASTER_PROFILE_ID, BoltCfg.BBoltCfg.PLAN_SYNC_STATUS, reason);
    }

    public void notifyRouteSyncStatusChanged(@NonNull String tag, @NonNull String reason) {
        onBoltCfgChanged(tag, StdCfgManager.MASTER_PROFILE_ID, BoltCfg.BBoltCfg.ROUTE_SYNC_STATUS, reason);
    }

    @Override
    public synchronized void onAllStarted() {
        initLoggerLevels();
        hydrateCfgFromKProfiles("onAllStarted");
        hydrateCfgFromCloudId("onAllStarted");
    }

    @NonNull
    public List<KCloudWorkoutProfile> getProfiles() {
        // Profiles belong to the currently logged-on cloud user and are sorted by name with
        // String.compareTo, which is case-sensitive: "Zed" sorts before "alpha".
        long userClId = CloudId.getCurrentUserClId();
        List<KCloudWorkoutProfile> profiles = KDatabaseCache.get().queryProfiles(userClId, false, false);

        Collections.sort(profiles, new Comparator<KCloudWorkoutProfile>() {
            @Override
            public int compare(KCloudWorkoutProfile p1, KCloudWorkoutProfile p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });

        return profiles;
    }

    public void removeValue(@NonNull BoltCfg.BCompCfg cfgType) {
        // Notifies only when the store reports that something was removed, and passes a null
        // reason.
        if (mPrefs.remove(cfgType)) {
            onCompCfgChanged(cfgType, null);
        }
    }

    public synchronized void removeValue(String appToken, int profileId, StdCfgType cfgType) {
        if (mPrefs.remove(appToken, profileId, cfgType)) {
            onStdCfgChanged(appToken, profileId, cfgType, null);
        }
    }

    public void removeValue(@Nullable String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType) {
        if (mPrefs.remove(boltId, profileId, cfgType)) {
            onBoltCfgChanged(boltId, profileId, cfgType, null);
        }
    }

    /**
     * Removes both the value and its update time from the given store, without locking and without
     * any broadcast; the next read then seeds the key again.
     */
    public void removeValueQuiet(String appToken, int profileId, StdCfgType cfgType) {
        Prefs stdPrefs = mPrefs.getStdPrefs(appToken);
        stdPrefs.remove(StdCfgPrefs.getKey(cfgType, profileId));
        stdPrefs.remove(StdCfgPrefs.getUpdateTimeKey(cfgType, profileId));
    }

    public synchronized void setUpdateTimeMs(@NonNull StdCfgType stdCfgType, long timeMs) {
        // Shorthand for the phone-side master profile; only the timestamp changes, and no
        // broadcast is sent.
        setUpdateTimeMs(null, MASTER_PROFILE_ID, stdCfgType, timeMs);
    }

    public synchronized void setUpdateTimeMs(@Nullable String appToken, int profileId, @NonNull StdCfgType stdCfgType, long timeMs) {
        mPrefs.setUpdateTimeMs(appToken, profileId, stdCfgType, timeMs);
    }

    public synchronized void setUserLocale(@NonNull Locale locale, @NonNull String reason) {
        // With the limit on, an unsupported locale is logged and not stored, and no change is
        // broadcast.
        if (sLimitToStdElemntLocales.get()) {
            if (StdElemntLocale.isSupported(StdCfgApp.getAppProfile(null), locale)) {
                Log.d(TAG, "setUserLocale changing Locale to", locale);
                setUserValue(StdCfgType.LOCALE, locale, null, reason);
            } else {
                Log.e(TAG, "setUserLocale locale not supported", locale.toString());
            }
        } else {
            setUserValue(StdCfgType.LOCALE, locale, null, reason);
        }
    }

    public synchronized boolean setUserValue(@NonNull StdCfgType cfgType, @NonNull Object value, @Nullable Long updateTimeMs, @NonNull String reason) {
        // User values are standard values stored on the phone side under the master profile.
        return setValue(null, MASTER_PROFILE_ID, cfgType, value, updateTimeMs, reason);
    }

    /**
     * Writes a standard value. The value is cast to the type the key expects; a wrong type throws,
     * is caught below, and gives false. The update time is written whenever no exception occurs,
     * even when the value was unchanged or the type has no branch, but listeners are told only
     * when the store reports the value as set.
     */
    public synchronized boolean setValue(@Nullable String boltId, int profileId, @NonNull StdCfgType cfgType, @NonNull Object value, @Nullable Long updateTimeMs, @NonNull String reason) {
        boolean set = false;
        Prefs stdPrefs = mPrefs.getStdPrefs(boltId);
        Log.d(TAG, "setValue", StdCfgUtils.getStr(boltId, profileId, cfgType, reason), StdCfgUtils.getStr(cfgType, value));
        String key = StdCfgPrefs.getKey(cfgType, profileId);
        try {
            switch (cfgType) {
                case DOUBLE_TAP_ACTION: {
                    set = stdPrefs.putInt(key, ((StdDoubleTapActionType) value).getCode());
                    break;
                }
                case AUTO_POST_LT_URL_TO_EMAILS: {
                    @NonNull Set<String> strings = (Set<String>) value;
                    set = stdPrefs.putStringSet(key, strings);
                    break;
                }
                case PROFILE_IDS: {
                    @NonNull List<Integer> profileIds = (List<Integer>) value;
                    set = stdPrefs.putIntegerList(key, profileIds);
                    break;
                }
                case SPD_ZONE_4_CEIL:
                case SPD_ZONE_3_CEIL:
                case SPD_ZONE_2_CEIL:
                case SPD_ZONE_1_CEIL:
                case AUTO_PAUSE_SPEED: {
                    set = stdPrefs.putFloat(key, (Float) value);
                    break;
                }
                case AUTO_LAP_TIME:
                case AUTO_LAP_DIST:
                case AUTO_LAP_MODE:
                case TARGET_WEEKLY_ACTIVE_TIME:
                case TARGET_WEEKLY_CALORIES:
                case TARGET_DAILY_CALORIES:
                case HR_MAX:
                case HR_RESTING:
                case HR_ZONE_1_CEIL:
                case HR_ZONE_2_CEIL:
                case PWR_ZONE_3_CEIL:
                case PWR_ZONE_4_CEIL:
                case PWR_ZONE_5_CEIL:
                case PWR_ZONE_6_CEIL:
                case HR_ZONE_3_CEIL:
                case HR_ZONE_4_CEIL:
                case HR_BURN_RATE:
                case HR_BURST_RATE:
                case POWER_FTP:
                case WEIGHT_HG:
                case PWR_ZONE_1_CEIL:
                case PWR_ZONE_2_CEIL:
                case PWR_ZONE_7_CEIL:
                case PWR_ZONE_COUNT:
                case FIRST_DAY_OF_WEEK:
                case LIFESTYLE:
                case PROFILE_ID_NEXT:
                case WORKOUT_START_COUNTDOWN_SEC:
                case PMS_SESSION_INDEX:
                case APP_PROFILE:
                case MUTE_MASK:
                case GENDER:
                case CRUX_BOLT_TYPE:
                case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                case PREFERRED_SENSOR_ID_BIKE_LIGHT:
                case PREFERRED_SENSOR_ID_TRAINER_CONTROL:
                case PREFERRED_SENSOR_ID_CADENCE:
                case PREFERRED_SENSOR_ID_HEARTRATE:
                case PREFERRED_SENSOR_ID_POWER:
                case PREFERRED_SENSOR_ID_SPEED: {
                    set = stdPrefs.putInt(key, (Integer) value);
                    break;
                }
                case WORKOUT_TYPE: {
                    set = stdPrefs.putInt(key, (Integer) value);
                    break;
                }
                case HEIGHT_CM: {
                    int heightCm = (Integer) value;
                    // Heights under 100 cm are reported to analytics but still stored.
                    if (heightCm < 100) {
                        StdAnalyticsManager.trackError("StdCfgManager: setting bad HEIGHT_CM [" + reason + "]", heightCm + "cm");
                    }
                    set = stdPrefs.putInt(key, heightCm);
                    break;
                }
                case GPS_OVERRIDE: {
                    set = stdPrefs.putInt(key, (Integer) value);
                    // For the master profile, the device's outdoor mode follows the GPS setting.
                    // Storing USER_OUTDOOR_MODE for the master profile writes GPS back through
                    // StdCfgProfile.setGpsEnabled, so the two call into each other; each side goes
                    // on only when its own write sets the flag.
                    if (set && profileId == MASTER_PROFILE_ID) {
                        // keep outdoor mode in synch with the GPS override cfg of the master profile
                        int outdoorMode = (StdCfgProfile.isGpsEnabled(boltId, MASTER_PROFILE_ID)) ? 1 : 0;
                        setValue(boltId, MASTER_PROFILE_ID, BoltCfg.BBoltCfg.USER_OUTDOOR_MODE, outdoorMode, null);
                    }
                    break;
                }
                case APP_CLOUD_ID: {
                    // Any Number is accepted and narrowed with intValue, so a Long of 4294967297
                    // is stored as 1.
                    int val = ((Number) value).intValue();
                    set = stdPrefs.putInt(key, val);
                    break;
                }
                case WORKOUT_PROFILE_CLOUD_ID: {
                    int val = ((Number) value).intValue();
                    set = stdPrefs.putInt(key, val);
                    break;
                }
                case LOG_LEVEL: {
                    set = stdPrefs.putInt(key, (Integer) value);
                    if (boltId == null) {
                        // A phone-side change applies the new level to both loggers at once; a
                        // device-scoped change is only stored.
                        initLoggerLevels();
                    }
                    break;
                }
                case PROFILE_ID: {
                    set = stdPrefs.putInt(key, (Integer) value);
                    if (set) {
                        if (boltId == null) {
                            // No broadcast from the cache clear here: the normal change broadcast
                            // at the end of this method already announces PROFILE_ID.
                            clearCachedSelectedProfileId("setValue-PROFILE_ID", false);
                        }
                    }
                    break;
                }
                case TARGET_DAILY_STEPS:
                case TARGET_WEEKLY_BIKE_DISTANCE:
                case TARGET_WEEKLY_RUN_DISTANCE:
                case TARGET_WEEKLY_SWIM_DISTANCE: {
                    set = stdPrefs.putLong(key, (Long) value);
                    break;
                }
                case DOB: {
                    set = stdPrefs.putLong(key, ((TimeInstant) value).asMs());
                    break;
                }
                case AUTO_POST_LT_URL_TO_TWITTER:
                case AUTO_POST_LT_URL_TO_FACEBOOK:
                case TODAYS_PLAN_WORLD_TOUR:
                case AUTO_RIVAL_DATA_BROADCAST:
                case METRIC_WEIGHT:
                case METRIC_TYRE_PRESSURE:
                case METRIC_TEMPERATURE:
                case METRIC_ELEVATION:
                case METRIC_SPEED_DISTANCE:
                case INCLUDE_ZERO_IN_AVG_CADENCE:
                case PLAN_AUTO_LAP_ON_INTERVAL:
                case WAHOOCLOUD_STAGING_PERMITTED:
                case LIVE_TRACK_ENABLED:
                case LIVE_TRACK_SHOW_ON_MAP:
                case INCLUDE_ZERO_IN_AVG_POWER:
                case FEATURE_ENABLE_VIRTUAL_SPEED:
                case CUSTOM_ALERTS_ENABLED:
                case AUTO_CONTROL_BIKE_LIGHTS_ENABLED: {
                    set = stdPrefs.putBoolean(key, (Boolean) value);
                    break;
                }
                case AUTO_UPLOAD_ENABLED: {
                    if (boltId != null) {
                        // Device-scoped writes go to the phone-side master value. That nested call
                        // sends its own broadcast, and because its result is kept in set, this
                        // call broadcasts again for the device id.
                        set = setValue(null, MASTER_PROFILE_ID, StdCfgType.AUTO_UPLOAD_ENABLED, value, updateTimeMs, reason);
                    } else {
                        set = stdPrefs.putBoolean(key, (Boolean) value);
                    }
                    break;
                }
                case PROFILE_NAME:
                case RELEASE_CHANNEL:
                case FIRST_NAME:
                case LAST_NAME:
                case EMAIL:
                case AVATAR_PATH:
                case TIME_FMT: {
                    set = stdPrefs.putString(key, (String) value);
                    break;
                }
                case LOCALE: {
                    // Persist this as <language>_<country> ex en_US
                    Locale locale = (Locale) value;
                    StringBuilder sb = new StringBuilder();
                    String language = locale.getLanguage();
                    String country = locale.getCountry();
                    sb.append(language);
                    // Only language and country are kept: Locale("de") is stored as "de", and a
                    // variant such as "en_US_POSIX" would be stored as "en_US". getValue splits on
                    // the underscore to rebuild it.
                    if (!country.isEmpty()) {
                        sb.append("_").append(country);
                    }
                    String localeStr = sb.toString();
                    set = stdPrefs.putString(key, localeStr);
                    break;
                }
                case WORK_REST_CFG:
                case RACE_RUNNING_CFG:
                case CALIBRATION_RUN:
                case PMS_CFG:
                case ENABLED_CLM_TYPES:
                case RADAR_CFG:
                case AUTO_UPLOAD_MASK: {
                    set = stdPrefs.putByteArray(key, (byte[]) value);
                    break;
                }
                default: {
                    // Types without a branch are not stored, but the update time below is still
                    // written.
                    break;
                }
            }

            // A caller-supplied time lets synced values keep their source timestamp; otherwise the
            // current time is used.
            Long updateTime = (updateTimeMs == null) ? TimeInstant.nowMs() : updateTimeMs;
            stdPrefs.putLong(StdCfgPrefs.getUpdateTimeKey(cfgType, profileId), updateTime);

            if (set) {
                onStdCfgChanged(boltId, profileId, cfgType, reason);
            }
        } catch (Exception e) {
            // Failures during writes tagged "ADB" are swallowed without logging; other reasons are
            // logged with a stack trace. Either way the result is false.
            if (!"ADB".equals(reason)) {
                Log.d(TAG, "setValue Exception", e);
                e.printStackTrace();
            }
        }
        return set;
    }

    /**
     * Writes a per-sensor value and, when it was stored, sends the standard sensor broadcast plus
     * any mapped device-sensor broadcast.
     */
    public synchronized boolean setValue(String appToken, int sensorId, @NonNull StdSensorCfgType cfgType, @NonNull Object value, @NonNull String reason) {
        boolean set = false;
        Log.d(TAG, "setValue", StdCfgUtils.getStr(appToken, sensorId, cfgType, reason), ToString.obj(value));
        String key = cfgType.getKey(sensorId);
        String updateTimeKey = cfgType.getUpdateTimeKey(sensorId);
        set = setValue(appToken, key, cfgType, value, reason, updateTimeKey);
        if (set) {
            onStdSensorCfgChanged(appToken, sensorId, cfgType, reason);
        }
        return set;
    }

    /**
     * Stores the value and its update time like the int overload but sends no change broadcast
     * whether or not the value was set.
     */
    public synchronized boolean setValue(String appToken, @NonNull CruxBoltSensorId sensorId, @NonNull StdSensorCfgType cfgType, @NonNull Object value, @Nullable String reason) {
        boolean set = false;
        Log.d(TAG, "setValue", StdCfgUtils.getStr(appToken, sensorId, cfgType, reason), ToString.obj(value));
        String key = cfgType.getKey(sensorId);
        String updateTimeKey = cfgType.getUpdateTimeKey(sensorId);
        set = setValue(appToken, key, cfgType, value, reason, updateTimeKey);
        return set;
    }

    /**
     * Writes a companion value. Types with their own storage set the flag and get a companion
     * broadcast here. Forwarded types go through setUserValue and leave the flag false, so any
     * companion broadcast for them comes from onStdCfgChanged mapping the standard type back.
     */
    public synchronized void setValue(@NonNull BoltCfg.BCompCfg cfgType, @NonNull Object value, @Nullable Long updateTimeMs, @NonNull String reason) {
        Log.d(TAG, "setValue", StdCfgUtils.getStr(cfgType, reason), StdCfgUtils.getStr(cfgType, value));
        try {
            boolean set = false;
            Prefs compPrefs = mPrefs.getBCompCfgPrefs();
            String key = StdCfgPrefs.getKey(cfgType);
            switch (cfgType) {
                case PAIRED_ELEMNT_CFG:
                case LOCATION:
                case _247_WEEK_SUMMARY: {
                    set = compPrefs.putByteArray(key, (byte[]) value);
                    break;
                }
                case PHONE_BATTERY:
                case CLOUD_SERVER_TYPE: {
                    set = compPrefs.putInt(key, (Integer) value);
                    break;
                }
                case CLOUD_ACCESS_TOKEN:
                    set = compPrefs.putString(key, (String) value);
                    break;
                case CLOUD_USER_ID:
                    set = compPrefs.putLong(key, (Long) value);
                    break;
                case USER_PROFILES_ENABLED: {
                    set = compPrefs.putBoolean(key, (Boolean) value);
                    if (set) {
                        // Turning user profiles on or off changes how PROFILE_ID resolves, so the
                        // cached selection is dropped and PROFILE_ID is announced.
                        clearCachedSelectedProfileId("setValue-USER_PROFILES_ENABLED", true);
                    }
                    break;
                }
                case WAHOO_CLOUD_SUBSCRIPTION_STATUS: {
                    setUserValue(StdCfgType.WAHOO_CLOUD_SUBSCRIPTION_STATUS, value, updateTimeMs, reason);
                    break;
                }
                case LIVE_TRACK_ENABLED: {
                    setUserValue(StdCfgType.LIVE_TRACK_ENABLED, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_DAILY_CALORIES: {
                    setUserValue(StdCfgType.TARGET_DAILY_CALORIES, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_WEEKLY_ACTIVE_TIME: {
                    setUserValue(StdCfgType.TARGET_WEEKLY_ACTIVE_TIME, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_WEEKLY_CALORIES: {
                    setUserValue(StdCfgType.TARGET_WEEKLY_CALORIES, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_WEEKLY_SWIM_DISTANCE: {
                    setUserValue(StdCfgType.TARGET_WEEKLY_SWIM_DISTANCE, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_WEEKLY_RUN_DISTANCE: {
                    setUserValue(StdCfgType.TARGET_WEEKLY_RUN_DISTANCE, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_WEEKLY_BIKE_DISTANCE: {
                    setUserValue(StdCfgType.TARGET_WEEKLY_BIKE_DISTANCE, value, updateTimeMs, reason);
                    break;
                }
                case TARGET_DAILY_STEPS: {
                    setUserValue(StdCfgType.TARGET_DAILY_STEPS, value, updateTimeMs, reason);
                    break;
                }
                case LOCATION_LAT:
                case LOCATION_LON: {
                    set = compPrefs.putFloat(key, (Float) value);
                    break;
                }
                case BOLT_TIME_ZONE: {
                    setUserValue(StdCfgType.TIME_ZONE, value, updateTimeMs, reason);
                    break;
                }
                case BOLT_TIME:
                case BOLT_TIME_INFO: {
                    // Time values are computed on each read, so writing them is rejected with an
                    // assertion log and nothing is stored.
                    Log.assert_("Set cfg is not supported " + cfgType);
                    break;
                }
                case TIME_FMT: {
                    setUserValue(StdCfgType.TIME_FMT, value, updateTimeMs, reason);
                    break;
                }
                case LOCALE: {
                    setUserValue(StdCfgType.LOCALE, value, updateTimeMs, reason);
                    break;
                }
                case FIRST_DAY_OF_WEEK: {
                    setUserValue(StdCfgType.FIRST_DAY_OF_WEEK, value, updateTimeMs, reason);
                    break;
                }
                case LIFESTYLE: {
                    setUserValue(StdCfgType.LIFESTYLE, value, updateTimeMs, reason);
                    break;
                }
                case HEIGHT_CM: {
                    setUserValue(StdCfgType.HEIGHT_CM, value, updateTimeMs, reason);
                    break;
                }
                case DOB: {
                    setUserValue(StdCfgType.DOB, value, updateTimeMs, reason);
                    break;
                }
                case MALE: {
                    // MALE is derived from GENDER on read; writes to it are ignored with a
                    // warning.
                    Log.w(TAG, "setValue set MALE is no longer supported, set GENDER");
                    break;
                }
                case GENDER: {
                    setUserValue(StdCfgType.GENDER, value, updateTimeMs, reason);
                    break;
                }
                case WEIGHT_HG: {
                    setUserValue(StdCfgType.WEIGHT_HG, value, updateTimeMs, reason);
                    break;
                }
                case HR_MAX: {
                    setUserValue(StdCfgType.HR_MAX, value, updateTimeMs, reason);
                    break;
                }
                case HR_RESTING: {
                    setUserValue(StdCfgType.HR_RESTING, value, updateTimeMs, reason);
                    break;
                }
                case HR_BURN_RATE: {
                    setUserValue(StdCfgType.HR_BURN_RATE, value, updateTimeMs, reason);
                    break;
                }
                case HR_BURST_RATE: {
                    setUserValue(StdCfgType.HR_BURST_RATE, value, updateTimeMs, reason);
                    break;
                }
                case HR_ZONE_1_CEIL: {
                    setUserValue(StdCfgType.HR_ZONE_1_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case HR_ZONE_2_CEIL: {
                    setUserValue(StdCfgType.HR_ZONE_2_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case HR_ZONE_3_CEIL: {
                    setUserValue(StdCfgType.HR_ZONE_3_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case HR_ZONE_4_CEIL: {
                    setUserValue(StdCfgType.HR_ZONE_4_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_COUNT: {
                    setUserValue(StdCfgType.PWR_ZONE_COUNT, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_7_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_7_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_6_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_6_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_5_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_5_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_4_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_4_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_3_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_3_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_2_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_2_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case PWR_ZONE_1_CEIL: {
                    setUserValue(StdCfgType.PWR_ZONE_1_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case POWER_FTP: {
                    setUserValue(StdCfgType.POWER_FTP, value, updateTimeMs, reason);
                    break;
                }
                case SPD_ZONE_1_CEIL: {
                    setUserValue(StdCfgType.SPD_ZONE_1_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case SPD_ZONE_2_CEIL: {
                    setUserValue(StdCfgType.SPD_ZONE_2_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case SPD_ZONE_3_CEIL: {
                    setUserValue(StdCfgType.SPD_ZONE_3_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case SPD_ZONE_4_CEIL: {
                    setUserValue(StdCfgType.SPD_ZONE_4_CEIL, value, updateTimeMs, reason);
                    break;
                }
                case METRIC_WEIGHT: {
                    setUserValue(StdCfgType.METRIC_WEIGHT, value, updateTimeMs, reason);
                    break;
                }
                case METRIC_TYRE_PRESSURE: {
                    setUserValue(StdCfgType.METRIC_TYRE_PRESSURE, value, updateTimeMs, reason);
                    break;
                }
                case METRIC_TEMPERATURE: {
                    setUserValue(StdCfgType.METRIC_TEMPERATURE, value, updateTimeMs, reason);
                    break;
                }
                case METRIC_ELEVATION: {
                    setUserValue(StdCfgType.METRIC_ELEVATION, value, updateTimeMs, reason);
                    break;
                }
                case METRIC_SPEED_DISTANCE: {
                    setUserValue(StdCfgType.METRIC_SPEED_DISTANCE, value, updateTimeMs, reason);
                    break;
                }
                case AUTO_RIVAL_DATA_BROADCAST: {
                    setUserValue(StdCfgType.AUTO_RIVAL_DATA_BROADCAST, value, updateTimeMs, reason);
                    break;
                }
                case AUTO_UPLOAD_MASK: {
                    // The incoming device mask is merged into the phone-side mask through
                    // ShareSiteTypeHelper, and the phone-side array is what gets stored, so sites
                    // the device form cannot express are kept.
                    byte[] sst_mask = (byte[]) getValue(null, MASTER_PROFILE_ID, StdCfgType.AUTO_UPLOAD_MASK);
                    byte[] bsst_mask = (byte[]) value;
                    ShareSiteTypeHelper.updateSstWithBsstMask(sst_mask, bsst_mask);
                    setUserValue(StdCfgType.AUTO_UPLOAD_MASK, sst_mask, updateTimeMs, reason);
                    break;
                }
                case TODAYS_PLAN_WORLD_TOUR: {
                    setUserValue(StdCfgType.TODAYS_PLAN_WORLD_TOUR, value, updateTimeMs, reason);
                    break;
                }
                case CALIBRATION_RUN: {
                    setUserValue(StdCfgType.CALIBRATION_RUN, value, updateTimeMs, reason);
                    break;
                }
                default: {
                    break;
                }
            }

            // The companion update time is written even for forwarded types, though
            // getUpdateTimeMs reports the standard type's time for those that map to one.
            Long updateTime = (updateTimeMs == null) ? TimeInstant.nowMs() : updateTimeMs;
            compPrefs.putLong(StdCfgPrefs.getUpdateTimeKey(cfgType), updateTime);

            if (set) {
                onCompCfgChanged(cfgType, reason);
            }
        } catch (Exception e) {
            if (!"ADB".equals(reason)) {
                Log.d(TAG, "setValue Exception", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Device sensor writes are translated to standard sensor writes. Gear bytes are decoded first,
     * with true for front and false for rear; bytes that fail to decode are dropped without any
     * write. Nothing is returned, so callers cannot see whether anything was stored.
     */
    public synchronized void setValue(String appToken, int sensorId, @NonNull BoltCfg.BSensorCfg cfgType, @NonNull Object value, @NonNull String reason) {
        Log.d(TAG, "setValue", StdCfgUtils.getStr(appToken, sensorId, cfgType, reason), ToString.obj(value));
        try {
            switch (cfgType) {
                case FRONT_GEAR_CFG: {
                    byte[] gearCfgBytes = (byte[]) value;
                    @Nullable CruxBikeGearCfg gearCfg = CruxBikeGearCfg.decode(gearCfgBytes, true);
                    if (gearCfg != null) {
                        setValue(appToken, sensorId, StdSensorCfgType.FRONT_GEAR_CFG, gearCfg, reason);
                    }
                    break;
                }
                case REAR_GEAR_CFG: {
                    byte[] gearCfgBytes = (byte[]) value;
                    @Nullable CruxBikeGearCfg gearCfg = CruxBikeGearCfg.decode(gearCfgBytes, false);
                    if (gearCfg != null) {
                        setValue(appToken, sensorId, StdSensorCfgType.REAR_GEAR_CFG, gearCfg, reason);
                    }
                    break;
                }
                case DISPLAY_NAME: {
                    setValue(appToken, sensorId, StdSensorCfgType.DISPLAY_NAME, value, reason);
                    break;
                }
                case CRANK_LENGTH_M: {
                    setValue(appToken, sensorId, StdSensorCfgType.CRANK_LENGTH_M, value, reason);
                    break;
                }
                case WHEEL_CIRC_MM: {
                    setValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_MM, value, reason);
                    break;
                }
                case WHEEL_CIRC_AUTO_CAL: {
                    setValue(appToken, sensorId, StdSensorCfgType.WHEEL_CIRC_AUTO_CAL, value, reason);
                    break;
                }
                case SENSOR_LOCATION: {
                    setValue(appToken, sensorId, StdSensorCfgType.SENSOR_LOCATION, value, reason);
                    break;
                }
                case CTF_OFFSET_HZ: {
                    setValue(appToken, sensorId, StdSensorCfgType.CTF_OFFSET_HZ, value, reason);
                    break;
                }
                case ODOMETER_M: {
                    setValue(appToken, sensorId, StdSensorCfgType.ODOMETER_M, value, reason);
                    break;
                }
                case CHARGE_COUNT: {
                    setValue(appToken, sensorId, StdSensorCfgType.CHARGE_COUNT, value, reason);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            if (!"ADB".equals(reason)) {
                Log.d(TAG, "setValue Exception", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a device value. The result is null when an exception was caught, false when nothing
     * was stored, and true on success. Forwarded types leave set false, so their broadcasts come
     * from the standard path and its mapping back to device types.
     */
    public synchronized Boolean setValue(String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType, @NonNull Object value, @NonNull String reason) {
        boolean set = false;
        Log.d(TAG, "setValue", StdCfgUtils.getStr(boltId, profileId, cfgType, reason), ToString.obj(value));
        try {
            Prefs boltCfgPrefs = mPrefs.getBBoltCfgPrefs();
            String key = StdCfgPrefs.getKey(boltId, profileId, cfgType);
            switch (cfgType) {
                case BOLTAPP_VERSION: {
                    set = boltCfgPrefs.putString(key, (String) value);
                    break;
                }
                case SERIAL_NUMBER: {
                    String serialNumber = (String) value;
                    String storedSerialNumber = boltCfgPrefs.getString(key);
                    // A different serial number already stored for this key is logged and reported
                    // to analytics, then overwritten with the new one.
                    if (storedSerialNumber != null && !storedSerialNumber.equals(serialNumber)) {
                        Log.e(TAG, "setValue SERIAL_NUMBER Doppelganger detected", value);
                        StdAnalyticsManager.trackEvent(StdAnalyticsEvent.create("Doppelganger"));
                    }
                    set = boltCfgPrefs.putString(key, serialNumber);
                    break;
                }
                case LAUNCH_READY_TO_RIDE:
                case ACTIVITY_FEEDBACK_ENABLED:
                case AUTO_REROUTE:
                case AUTO_SET_ENABLED:
                case FOLLOW_WITH_HEADING:
                case SEGMENTS_DURING_PLAN:
                case BUZZ_ROUTE_EVENTS:
                case BUZZ_WORKOUT_EVENTS:
                case BUZZ_NOTIF_EVENTS:
                case FLASH_ROUTE_EVENTS:
                case FLASH_WORKOUT_EVENTS:
                case FLASH_NOTIF_EVENTS:
                case BUZZ_PLAN_EVENTS:
                case PLANS_COMMANDEER_LEDS:
                case PLANS_NOTIF_ON_OTHER_PAGES:
                case AUTO_UPDATE:
                case SEGMENTS_MUTED:
                case SEGMENTS_COMMANDEER_LEDS:
                case SEGMENTS_NOTIF_ON_OTHER_PAGES:
                case SEGMENTS_AUTO_PAGE_CHANGE:
                case SEGMENTS_ENABLED:
                case ALERT_PHONE_EMAIL:
                case ALERT_PHONE_MSG:
                case ALERT_PHONE_CALL:
                case BUZZ_MARIO:
                case ENABLE_OPTICAL_HR:
                case MUTE:
                case GPS_POS_ASSIST_DATA_REQ:
                case GPS_POS_ASSIST_VALID:
                case DISPLAY_CFG_HIDE_TITLES:
                case WORK_REST_AUTO_LAP_ON_INTERVAL:
                case CUSTOM_ALERTS_DURING_PLAN:
                case SUPERSAPIENS_ALLOWED:
                case BOLTAPP_WSM_MULTISPORT_ENABLED:
                case KICKR_MODE_OVERRIDE_ALLOWED:
                case MAP_UPGRADE_REQUIRED: {
                    set = boltCfgPrefs.putBoolean(key, (Boolean) value);
                    break;
                }
                case _247_MASK:
                case DISPLAY_CFG:
                case ALERTS_MASK:
                case LEDS_MASK:
                case VIBRATIONS_MASK:
                case DND_MASK:
                case SYNC_REQ_MASK:
                case CLIMB_CFG:
                case CONNECTION_INFO:
                case WATCHFACE_CFG:
                case PAGE_DEFN:
                case PLAN_SYNC_STATUS:
                case ROUTE_SYNC_STATUS: {
                    set = boltCfgPrefs.putByteArray(key, (byte[]) value);
                    break;
                }
                case AUTO_UPLOAD_ENABLED: {
                    setValue(boltId, profileId, StdCfgType.AUTO_UPLOAD_ENABLED, value, null, reason);
                    break;
                }
                case INCLUDE_ZERO_IN_AVG_CADENCE: {
                    setValue(boltId, profileId, StdCfgType.INCLUDE_ZERO_IN_AVG_CADENCE, value, null, reason);
                    break;
                }
                case INCLUDE_ZERO_IN_AVG_POWER: {
                    setValue(boltId, profileId, StdCfgType.INCLUDE_ZERO_IN_AVG_POWER, value, null, reason);
                    break;
                }
                case PLAN_AUTO_LAP_ON_INTERVAL: {
                    setValue(boltId, profileId, StdCfgType.PLAN_AUTO_LAP_ON_INTERVAL, value, null, reason);
                    break;
                }
                case AUTO_LAP_TIME: {
                    setValue(boltId, profileId, StdCfgType.AUTO_LAP_TIME, value, null, reason);
                    break;
                }
                case AUTO_LAP_DIST: {
                    setValue(boltId, profileId, StdCfgType.AUTO_LAP_DIST, value, null, reason);
                    break;
                }
                case AUTO_LAP_MODE: {
                    setValue(boltId, profileId, StdCfgType.AUTO_LAP_MODE, value, null, reason);
                    break;
                }
                case WORKOUT_TYPE: {
                    setValue(boltId, profileId, StdCfgType.WORKOUT_TYPE, value, null, reason);
                    break;
                }
                case SPECIALIZED_STAGING_URL: {
                    // Goes to the share-site client; set stays false, so no update time or
                    // broadcast follows.
                    SpecializedClient.setStagingUrl((String) value);
                    break;
                }
                case SPECIALIZED_AUTH_KEY: {
                    String accessToken = (String) value;
                    ShareSiteDataStore shareSiteDataStore = new ShareSiteDataStore(getContext());
                    // An empty token deletes the stored share-site entry instead of saving an
                    // empty one.
                    if (accessToken.isEmpty()) {
                        set = shareSiteDataStore.delete(ShareSiteType.SPECIALIZED.getCode());
                    } else {
                        set = shareSiteDataStore.setAccessToken(ShareSiteType.SPECIALIZED, accessToken, null);
                    }
                    break;
                }
                case GPS_OVERRIDE: {
                    setValue(boltId, profileId, StdCfgType.GPS_OVERRIDE, value, null, reason);
                    break;
                }
                case PROFILE_IDS: {
                    setValue(boltId, profileId, StdCfgType.PROFILE_IDS, value, null, reason);
                    break;
                }
                case PROFILE_ID: {
                    setValue(boltId, profileId, StdCfgType.PROFILE_ID, value, null, reason);
                    break;
                }
                case WORKOUT_PROFILE_CLOUD_ID: {
                    setValue(boltId, profileId, StdCfgType.WORKOUT_PROFILE_CLOUD_ID, value, null, reason);
                    break;
                }
                case PROFILE_ID_NEXT: {
                    setValue(boltId, profileId, StdCfgType.PROFILE_ID_NEXT, value, null, reason);
                    break;
                }
                case PROFILE_NAME: {
                    setValue(boltId, profileId, StdCfgType.PROFILE_NAME, value, null, reason);
                    break;
                }
                case AUTO_PAUSE_SPEED: {
                    setValue(boltId, profileId, StdCfgType.AUTO_PAUSE_SPEED, value, null, reason);
                    break;
                }
                case RADAR_CFG: {
                    setValue(boltId, profileId, StdCfgType.RADAR_CFG, value, null, reason);
                    break;
                }
                case PMS_CFG: {
                    setValue(boltId, profileId, StdCfgType.PMS_CFG, value, null, reason);
                    break;
                }
                case PMS_SESSION_INDEX: {
                    setValue(boltId, profileId, StdCfgType.PMS_SESSION_INDEX, value, null, reason);
                    break;
                }
                case APP_PROFILE: {
                    setValue(boltId, profileId, StdCfgType.APP_PROFILE, value, null, reason);
                    break;
                }
                case RELEASE_CHANNEL: {
                    setValue(boltId, profileId, StdCfgType.RELEASE_CHANNEL, value, null, reason);
                    break;
                }
                case LOG_LEVEL: {
                    setValue(boltId, profileId, StdCfgType.LOG_LEVEL, value, null, reason);
                    break;
                }
                case WORK_REST_CFG: {
                    setValue(boltId, profileId, StdCfgType.WORK_REST_CFG, value, null, reason);
                    break;
                }
                case RACE_RUNNING_CFG: {
                    setValue(boltId, profileId, StdCfgType.RACE_RUNNING_CFG, value, null, reason);
                    break;
                }
                case ENABLED_CLM_TYPES: {
                    setValue(boltId, profileId, StdCfgType.ENABLED_CLM_TYPES, value, null, reason);
                    break;
                }
                case CUSTOM_ALERTS_ENABLED: {
                    setValue(boltId, profileId, StdCfgType.CUSTOM_ALERTS_ENABLED, value, null, reason);
                    break;
                }
                case AUTO_CONTROL_BIKE_LIGHTS_ENABLED: {
                    setValue(boltId, profileId, StdCfgType.AUTO_CONTROL_BIKE_LIGHTS_ENABLED, value, null, reason);
                    break;
                }
                case DND_INTERVAL: {
                    set = boltCfgPrefs.putLong(key, ((TimePeriod) value).asMs());
                    break;
                }
                case LAST_INTERACTION_TIME_SEC:
                case DND_END_TIME: {
                    set = boltCfgPrefs.putLong(key, ((TimeInstant) value).asMs());
                    break;
                }
                case THEME_COLOR:
                case UPGRADE_STATE_ROM:
                case UPGRADE_STATE:
                case UPGRADE_DOWNLOAD_PERCENT:
                case FIRST_RUN_STATE:
                case SCHEDULED_DND_END_TIME_MIN:
                case SCHEDULED_DND_START_TIME_MIN:
                case BODY_POSITION:
                case LED_MODE_OVERRIDE:
                case LED_MODE:
                case BACKLIGHT:
                case BACKLIGHT_DURATION_SEC:
                case BOLT_BATTERY_STATUS:
                case BOLT_BATTERY:
                case ZOOM_MIN_LEVEL:
                case WIFI_NW_COUNT:
                case RUNNING_MODE:
                case RACE_LENGTH:
                case POOL_LENGTH_CM:
                case WORKOUT_PAGE_COLOR_MODE:
                case BUTTON_SQUEEZE_CONFIG:
                case SUPERSAPIENS_STATE:
                case BACKLIGHT_BRIGHTNESS_PERCENT:
                case VOLUME: {
                    set = boltCfgPrefs.putInt(key, (Integer) value);
                    break;
                }
                case TRACK_LENGTH: {
                    set = boltCfgPrefs.putInt(key, (Integer) value);
                    break;
                }
                case AUTO_SHUTDOWN_DURATION: {
                    set = boltCfgPrefs.putInt(key, (Integer) value);
                    break;
                }
                case USER_OUTDOOR_MODE: {
                    // Example: a value of 1 turns GPS on for the master profile; 0 or any other
                    // value turns it off.
                    set = boltCfgPrefs.putInt(key, (Integer) value);

                    if (set && profileId == MASTER_PROFILE_ID) {
                        // keep outdoor mode in synch with the GPS override cfg of the master profile
                        boolean autoGpsEnabled = (int) value == 1;
                        StdCfgProfile.setGpsEnabled(boltId, MASTER_PROFILE_ID, autoGpsEnabled);
                    }
                    break;
                }
                default:
                    break;
            }

            if (set) {
                // Unlike the standard store, the device update time is written only after a
                // successful write, with the current time.
                mPrefs.setUpdateTimeMs(boltId, profileId, cfgType, TimeInstant.nowMs());
                onBoltCfgChanged(boltId, profileId, cfgType, reason);
            }
        } catch (Exception e) {
            if (!"ADB".equals(reason)) {
                Log.d(TAG, "setValue Exception", e);
                e.printStackTrace();
            }
            return null;
        }

        return set;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Json Encoding
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public synchronized void toJson(@NonNull JsonWriter writer, boolean detailed) throws IOException {
        // Writes the base manager's JSON, then all standard configs for paired sensors, then the
        // device configs inside a "bolt" object.
        super.toJson(writer, detailed);

        StdSensorQuery allPaired = new StdSensorQuery()
                .isPairedToAny();

        Array<StdSensor> stdSensors = StdSensorManager.get().getSensors(allPaired);

        StdCfgJsonUtils.toJson_All_StdCfgs(writer, this, stdSensors);

        writer.beginObject("bolt");
        {
            StdCfgJsonUtils.toJson_All_ElemntCfgs(writer, this, stdSensors);
        }
        writer.endObject();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Protected API
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Copies the system locale and time format into the user values, sets the first day of week to
     * Monday, sets the native string locale from the language, and ends with a TIME_ZONE
     * broadcast. Subclasses that do not let the system drive these settings return false from
     * isSystemMasterOfLocaleAndTimeCfg, and the method returns early.
     */
    protected synchronized void checkSetCfgLocaleAndTimeFmtFromSystem(String reason) {
        if (!isSystemMasterOfLocaleAndTimeCfg()) {
            Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem not supported reason=" + reason);
            return;
        }

        Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem reason=" + reason);

        Context context = getContext();
        Locale locale = LocaleUtils.getDefault();
        String tag = "checkSetCfgLocaleAndTimeFmtFromSystem-" + reason;

        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeFormat(context);
        // The localized pattern of the system's time format is what gets stored as TIME_FMT.
        String timeFmt = sdf.toLocalizedPattern();
        Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem locale=" + locale);
        Log.v(TAG, "checkSetCfgLocaleAndTimeFmtFromSystem timeFmt=" + timeFmt);

        setUserLocale(locale, tag);
        StdCfgUser.setTimeFormat(timeFmt, tag);
        // The first day of week is Monday whatever the system locale.
        StdCfgUser.setFirstDayOfWeek(Calendar.MONDAY, tag);

        int cruxStrLocale = CruxDefnResources.getCruxLocaleFromString(locale.getLanguage());
        // Any lookup result of 204 or more is replaced by 34 before it is applied.
        if (cruxStrLocale >= 204) {
            cruxStrLocale = 34;
        }
        CruxDefnResources.setCruxStrLocale(cruxStrLocale);

        // TIME_ZONE is never stored, so this broadcast with profile 0 is the only notice listeners
        // get that the zone may have changed.
        onStdCfgChanged(null, 0, StdCfgType.TIME_ZONE, tag);
    }

    @Nullable
    protected String getAppTokenOverride(@NonNull StdCfgType cfgType) {
        // Hook with no override: a null device id stays null and the phone-side store is read.
        synchronized (this) {
            // No override by default; subclasses may return an app token
            return null;
        }
    }

    @NonNull
    protected synchronized StdCfgSnapshot getCfgSnapshot() {
        StdCfgSnapshot snapshot = new StdCfgSnapshot();
        snapshot.addAutoLapMode(StdCfgProfile.getAutoLapMode(null, null));
        snapshot.addAutoPause(StdCfgProfile.getAutoPauseSpeedMps(null, null) > 0);
        snapshot.addMetric_Elevation(StdCfgUser.isMetric_Elevation());
        snapshot.addMetric_SpeedDistance(StdCfgUser.isMetric_SpeedDistance());
        snapshot.addMetric_Temperature(StdCfgUser.isMetric_Temperature());
        snapshot.addMetric_Weight(StdCfgUser.isMetric_Weight());
        snapshot.addIncludeZeros_Cadence(StdCfgProfile.isIncludeZerosInAvgCadence(null, null));
        snapshot.addIncludeZeros_Power(StdCfgProfile.isIncludeZerosInAvgPower(null, null));
        return snapshot;
    }

    protected byte[] getValue_SYNC_STATUS(@NonNull Prefs bBoltPrefs, @NonNull String key, @Nullable String boltId, int type) {
        // The device id and type are passed for subclasses; this version returns the stored bytes
        // or an empty array.
        return bBoltPrefs.getByteArray(key, EMPTY_BYTE_ARRAY);
    }

    protected boolean isSystemMasterOfLocaleAndTimeCfg() {
        // Default lets system locale and time events drive the user settings.
        synchronized (this) {
            // True by default; subclasses may override
            return true;
        }
    }

    protected void onBoltCfgChanged(@NonNull String boltId, int profileId, @NonNull BoltCfg.BBoltCfg cfgType, @NonNull String reason) {
        // Only broadcasts; unlike companion changes, device changes do not touch the track config.
        Listener.notifyBoltCfgChanged(getContext(), boltId, profileId, cfgType, reason);
    }

    protected void onCompCfgChanged(@NonNull BoltCfg.BCompCfg cfgType, @NonNull String reason) {
        // The track config is updated before the broadcast, so listeners that read it on receipt
        // see the new value.
        mStdTrackCfg.onCompCfgChanged(cfgType);
        Listener.notifyCompCfgChanged(getContext(), cfgType, reason);
    }

    protected void onSensorCfgChanged(@NonNull String boltId, int sensorId, @NonNull BoltCfg.BSensorCfg cfgType, @NonNull String reason) {
        Listener.notifySensorCfgChanged(getContext(), boltId, sensorId, cfgType, reason);
    }

    @Override
    protected synchronized void onStart() {
        Log.d(TAG, "onStart");
        Context context = getContext();
        mLocaleIntentListener.start(context);
        mTimeIntentListener.start(context);
        mCloudDaoListener.start(context);
        mStdKotlinCommonManagerListener.start(context);
        mStdCloudIdManagerListener.start(context);
        mTestReceiver.start(context);

        checkSetCfgLocaleAndTimeFmtFromSystem("onStart");
    }

    /**
     * Updates the track config, broadcasts the standard change, then the mapped companion type
     * (GENDER also announces MALE, which is read from it) and the mapped device type. A
     * speed/distance unit change also re-runs profile hydration for all profiles.
     */
    protected synchronized void onStdCfgChanged(String appToken, int profileId, @NonNull StdCfgType cfgType, @NonNull String reason) {
        mStdTrackCfg.onCfgChanged(profileId, cfgType);

        Listener.notifyStdCfgChanged(getContext(), appToken, profileId, cfgType, reason);

        BoltCfg.BCompCfg bCompCfg = cfgType.getBCompCfg();
        if (bCompCfg != null) {
            onCompCfgChanged(bCompCfg, reason);
            if (bCompCfg == BoltCfg.BCompCfg.GENDER) {
                onCompCfgChanged(BoltCfg.BCompCfg.MALE, reason); // MALE is derived from GENDER
            }
        }

        BoltCfg.BBoltCfg bBoltCfg = cfgType.getBBoltCfg();
        if (bBoltCfg != null) {
            onBoltCfgChanged(appToken, profileId, bBoltCfg, reason);
        }

        if (cfgType == StdCfgType.METRIC_SPEED_DISTANCE) {
            hydrateCfgFromKProfiles("onStdCfgChanged-METRIC_SPEED_DISTANCE");
        }
    }

    protected synchronized void onStdSensorCfgChanged(String appToken, int sensorId, @NonNull StdSensorCfgType cfgType, @NonNull String reason) {
        // Same order as standard changes: track config first, then the standard sensor broadcast,
        // then the mapped device-sensor broadcast if the type has one.
        mStdTrackCfg.onSensorCfgChanged(sensorId, cfgType);
        Listener.notifyStdSensorCfgChanged(getContext(), appToken, sensorId, cfgType, reason);

        BoltCfg.BSensorCfg bSensorCfg = cfgType.getBSensorCfg();
        if (bSensorCfg != null) {
            onSensorCfgChanged(appToken, sensorId, bSensorCfg, reason);
        }
    }

    @Override
    protected synchronized void onStop() {
        // Stops every listener started in onStart, so no resyncs or profile updates run while the
        // manager is stopped.
        Log.d(TAG, "onStop");
        mLocaleIntentListener.stop();
        mTimeIntentListener.stop();
        mCloudDaoListener.stop();
        mStdKotlinCommonManagerListener.stop();
        mStdCloudIdManagerListener.stop();
        mTestReceiver.stop();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Private API
    //////////////////////////////////////////////////////////////////////////////////////////////

    private synchronized void clearCachedSelectedProfileId(String reason, boolean notify) {
        // When notify is true, clearing also broadcasts PROFILE_ID for the master profile; an
        // already empty cache sends nothing. setValue for PROFILE_ID passes false because its own
        // broadcast follows.
        int selectedProfileId = mSelectedProfileId;
        if (selectedProfileId == Integer.MAX_VALUE) {
            Log.v(TAG, "clearCachedSelectedProfileId (nothing to do) [" + reason + "]");
        } else {
            Log.v(TAG, "clearCachedSelectedProfileId clearing", selectedProfileId, "[" + reason + "]");
            mSelectedProfileId = Integer.MAX_VALUE;
            if (notify) {
                onStdCfgChanged(null, MASTER_PROFILE_ID, StdCfgType.PROFILE_ID, reason + ">clearCachedSelectedProfileId");
            }
        }
    }

    /**
     * Reads a per-sensor value from the standard store for the app token, seeding a missing key
     * first. Gear configs are decoded, and missing or undecodable bytes give a config with zero
     * cogs.
     */
    private synchronized Object getValue(String appToken, @NonNull String key, @NonNull StdSensorCfgType cfgType) {
        Prefs stdPrefs = mPrefs.getStdPrefs(appToken);
        if (!stdPrefs.contains(key)) {
            StdCfgInitializer.initStdSensorCfgType(stdPrefs, cfgType, key);
        }
        switch (cfgType) {
            case CRANK_LENGTH_M:
            case CTF_SLOPE_NM_HZ:
                return stdPrefs.getFloat(key, 0);
            case DISPLAY_NAME:
            case LAST_CONNECTED_DATE:
                return stdPrefs.getString(key, "");
            case LAST_LIGHT_MODE:
                return stdPrefs.getInt(key, 5);
            case WHEEL_CIRC_MM:
            case SENSOR_LOCATION:
            case CTF_OFFSET_HZ:
                return stdPrefs.getInt(key, 0);
            case WHEEL_CIRC_AUTO_CAL:
                return stdPrefs.getBoolean(key, true);
            case HAS_CLIMB:
            case HAS_DIRCON:
                return stdPrefs.getBoolean(key, false);
            case REAR_GEAR_CFG: {
                byte[] gearCfgBytes = stdPrefs.getByteArray(key);
                // The zero-cog config returned here is what the device-sensor read turns into an
                // empty byte array.
                if (gearCfgBytes == null) {
                    Log.d(TAG, "cfg doesn't contain REAR_GEAR_CFG returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                }
                @Nullable CruxBikeGearCfg gearCfg = CruxBikeGearCfg.decode(gearCfgBytes, false);
                if (gearCfg == null) {
                    Log.e(TAG, "decoding", gearCfgBytes, " FAILED returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                }
                return gearCfg;
            }
            case FRONT_GEAR_CFG: {
                byte[] gearCfgBytes = stdPrefs.getByteArray(key);
                if (gearCfgBytes == null) {
                    Log.d(TAG, "cfg doesn't contain REAR_GEAR_CFG returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                }
                @Nullable CruxBikeGearCfg gearCfg = CruxBikeGearCfg.decode(gearCfgBytes, true);
                if (gearCfg == null) {
                    Log.e(TAG, "decoding REAR_GEAR_CFG", gearCfgBytes, " FAILED returning UNINIT_BIKE_GEAR_CFG");
                    return new CruxBikeGearCfg(true, 0);
                }
                return gearCfg;
            }
            case ENABLED_CLM_TYPES: {
                List<Integer> typeList = stdPrefs.getIntegerList(key);
                if (typeList != null) {
                    return typeList;
                }
                return new ArrayList<>();
            }
            case ODOMETER_M: {
                // Unset odometers read as 0xffffffff (4294967295). A stored -1 is removed and
                // reported as that same value, so later reads find no key and seed it again.
                long odometerM = stdPrefs.getLong(key, 0xffffffffL);
                if (odometerM == -1) {
                    stdPrefs.remove(key);
                    odometerM = 0xffffffffL;
                }
                return odometerM;
            }
            case CHARGE_COUNT:
                // An unset charge count reads as 0xffff (65535).
                return stdPrefs.getInt(key, 0xffff);
            case CLOUD_DEVICE_ID:
                return stdPrefs.getInt(key, -1);
            case GOPRO_MODEL_TYPE:
                return stdPrefs.getInt(key, 65535);
            default:
                throw new AssertionError(key);
        }
    }

    /**
     * Copies the current cloud identity into the companion store. When nobody is logged on it
     * writes user id 0, server type 255 and an empty token. Each write goes through setValue,
     * which broadcasts only when the stored value changes.
     */
    private void hydrateCfgFromCloudId(String reason) {
        CloudId cloudId = CloudId.getCurrent();
        Log.v(TAG, "hydrateCfgFromCloudId", cloudId, "[" + reason + "]");
        long userClId;
        int cloudServerType;
        String accessToken;
        if (cloudId != null) {
            userClId = cloudId.getUserClIdInt();
            cloudServerType = cloudId.getCruxBoltCloudServerType();
            accessToken = cloudId.getAccessToken();
        } else {
            userClId = 0L;
            cloudServerType = 255;
            accessToken = "";
        }

        String type = "StdCfgManager-" + reason + ">hydrateCfgFromCloudId";

        setValue(BoltCfg.BCompCfg.CLOUD_USER_ID, userClId, null, type);
        setValue(BoltCfg.BCompCfg.CLOUD_SERVER_TYPE, cloudServerType, null, type);
        setValue(BoltCfg.BCompCfg.CLOUD_ACCESS_TOKEN, accessToken, null, type);
    }

    /**
     * Shared writer for both sensor-id forms. The update time under updateTimeKey is written
     * whenever no exception occurs, even when the value was unchanged or the type has no branch.
     */
    private synchronized boolean setValue(String appToken, @NonNull String key, @NonNull StdSensorCfgType cfgType, @NonNull Object value, @NonNull String reason, @NonNull String updateTimeKey) {
        boolean isSet = false;
        Prefs stdPrefs = mPrefs.getStdPrefs(appToken);
        try {
            switch (cfgType) {
                case DISPLAY_NAME:
                case LAST_CONNECTED_DATE:
                    isSet = stdPrefs.putString(key, (String) value);
                    break;
                case CRANK_LENGTH_M:
                case CTF_SLOPE_NM_HZ:
                    isSet = stdPrefs.putFloat(key, (Float) value);
                    break;
                case HAS_CLIMB:
                case HAS_DIRCON:
                case WHEEL_CIRC_AUTO_CAL:
                    isSet = stdPrefs.putBoolean(key, (Boolean) value);
                    break;
                case WHEEL_CIRC_MM:
                case SENSOR_LOCATION:
                case CTF_OFFSET_HZ:
                case LAST_LIGHT_MODE:
                case CHARGE_COUNT:
                case CLOUD_DEVICE_ID:
                case GOPRO_MODEL_TYPE:
                    isSet = stdPrefs.putInt(key, (Integer) value);
                    break;
                case FRONT_GEAR_CFG:
                case REAR_GEAR_CFG: {
                    @NonNull CruxBikeGearCfg cruxBikeGearCfg = (CruxBikeGearCfg) value;
                    byte[] bytes = cruxBikeGearCfg.encode();
                    // A gear config that encodes to no bytes is not stored, so the reader keeps
                    // returning the previous value or the zero-cog default.
                    if (bytes.length == 0) {
                        Log.e(TAG, "setValue cruxBikeGearCfg encode failed");
                        isSet = false;
                    } else {
                        isSet = stdPrefs.putByteArray(key, bytes);
                    }
                    break;
                }
                case ENABLED_CLM_TYPES: {
                    @NonNull List<Integer> typeList = (List<Integer>) value;
                    isSet = stdPrefs.putIntegerList(key, typeList);
                    break;
                }
                case ODOMETER_M: {
                    isSet = stdPrefs.putLong(key, (Long) value);
                    break;
                }
                default: {
                    break;
                }
            }
            stdPrefs.putLong(updateTimeKey, TimeInstant.nowMs());
        } catch (Exception e) {
            if (!"ADB".equals(reason)) {
                Log.d(TAG, "setValue Exception", e);
                e.printStackTrace();
            }
        }
        return isSet;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Singleton
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static synchronized StdCfgManager get() {
        // Uses the instance set by the constructor when one exists; otherwise asks StdApp for the
        // registered manager.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCfgManager.class);
        }
        return sInstance;
    }

    public static synchronized void initForUnitTest(@NonNull Context context) {
        if (sInstance == null) {
            // Prefers a manager already registered with StdApp and builds a new one only when none
            // exists; the constructor then sets sInstance.
            sInstance = StdApp.optManager(StdCfgManager.class);
            if (sInstance == null) {
                sInstance = new StdCfgManager(context);
            }
        }
    }

    public static void setLimitToStdElemntLocales(boolean limitToStdElemntLocales) {
        Log.v(TAG, "setLimitToStdElemntLocales");
        // Takes effect on the next setUserLocale call; locales already stored are kept.
        sLimitToStdElemntLocales.set(limitToStdElemntLocales);
    }

    protected boolean isPreferredSensorsFromProfileSupported() {
        // Default keeps preferred-sensor ids readable from profiles; returning false makes every
        // preferred-sensor read give -1.
        return true;
    }
}
