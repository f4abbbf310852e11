/*
 * Listens for a fixed set of broadcast actions and turns the extras of each one into a
 * configuration write, a profile selection, a state dump or a file hand-off. onReceive dispatches
 * on the action. Each case reads and checks its extras, then calls into StdCfgApp, StdCfgProfile,
 * the StdCfgManager singleton or StdFileManager and returns; bad input breaks out to one shared
 * error log. SET_BOOL, SET_INT and SET_FLOAT go through setValue1, which writes one BBoltCfg
 * value. SET_VALUE goes through setValue2, which matches names and targets as substrings and
 * writes every combination it finds.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.support.stdsensors.StdSensorElemnt;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives test intents (e.g. sent over ADB) that change configuration values
 */
public class StdCfgManagerTestReceiver extends GlobalIntentListener {

    private static final String TAG = "StdCfgManagerTestReceiver";

    static final String STD_PREFIX = "com.ralrevio.support.database.StdCfgManager.";

    /**
     * Two prefixes name the actions: most use STD_PREFIX, while SET_BOOL, SET_INT, SET_FLOAT and
     * RESTORE_FROM_CLOUD use ELEMNT_PREFIX.
     */
    static final String ELEMNT_PREFIX = "com.ralrevio.boltcommon.cfg.BCfgManager.";

    static final String SET_APP_PROFILE        = STD_PREFIX + "SET_APP_PROFILE";
    static final String SET_RELEASE_CHANNEL    = STD_PREFIX + "SET_RELEASE_CHANNEL";
    static final String SET_LOG_LEVEL          = STD_PREFIX + "SET_LOG_LEVEL";
    static final String ALLOW_STAGING_SERVER   = STD_PREFIX + "ALLOW_STAGING_SERVER";

    static final String SELECT_PROFILE         = STD_PREFIX + "SELECT_PROFILE";

    static final String SET_USER_BOOL          = STD_PREFIX + "SET_USER_BOOL";
    static final String SET_USER_INT           = STD_PREFIX + "SET_USER_INT";
    static final String SET_SENSOR_BOOL        = STD_PREFIX + "SET_SENSOR_BOOL";
    static final String SET_SENSOR_INT         = STD_PREFIX + "SET_SENSOR_INT";

    static final String GET_STATE              = STD_PREFIX + "GET_STATE";

    static final String SET_BOOL               = ELEMNT_PREFIX + "SET_BOOL";
    static final String SET_INT                = ELEMNT_PREFIX + "SET_INT";
    static final String SET_FLOAT              = ELEMNT_PREFIX + "SET_FLOAT";
    static final String RESTORE_FROM_CLOUD     = ELEMNT_PREFIX + "RESTORE_FROM_CLOUD";

    static final String SET_VALUE              = STD_PREFIX + "SET_VALUE";

    public StdCfgManagerTestReceiver() {

    }

    /**
     * Adds every action constant; an action missing here never reaches onReceive, even if the
     * switch has a case for it.
     */
    @Override
    protected void populateFilter(IntentFilter intentFilter) {
        intentFilter.addAction(SET_APP_PROFILE);
        intentFilter.addAction(SET_RELEASE_CHANNEL);
        intentFilter.addAction(SET_LOG_LEVEL);
        intentFilter.addAction(ALLOW_STAGING_SERVER);
        intentFilter.addAction(SELECT_PROFILE);
        intentFilter.addAction(SET_USER_BOOL);
        intentFilter.addAction(SET_USER_INT);
        intentFilter.addAction(SET_SENSOR_BOOL);
        intentFilter.addAction(SET_SENSOR_INT);
        intentFilter.addAction(GET_STATE);
        intentFilter.addAction(SET_BOOL);
        intentFilter.addAction(SET_INT);
        intentFilter.addAction(SET_FLOAT);
        intentFilter.addAction(RESTORE_FROM_CLOUD);
        intentFilter.addAction(SET_VALUE);
    }

    @Override
    protected void onReceive(@NonNull String action, @NonNull Intent intent) {
        // Each received action is logged at warn level before any checking, so every test command
        // shows up in the log.
        Log.w(TAG, "onReceive", action);

        // Each case either returns after applying its change or breaks on bad input, so only
        // failures reach the error log after the switch.
        switch (action) {
            case SET_APP_PROFILE: {
                String profile = intent.getStringExtra("profile");
                if (profile == null) {
                    break;
                }
                // fromKey gives null for a profile key it does not know, and that counts as bad
                // input.
                Integer appProfileCodeInt = CruxAppProfileType.fromKey(profile);
                if (appProfileCodeInt == null) {
                    break;
                }
                StdCfgApp.setAppProfile(null, appProfileCodeInt);
                return;
            }
            case SET_RELEASE_CHANNEL: {
                String value = intent.getStringExtra("releaseChannel");
                if (value == null) {
                    break;
                }
                StdCfgApp.setReleaseChannel(null, value);
                return;
            }
            case SET_LOG_LEVEL: {
                // -1 is both the default and the "missing" marker, so a log level of -1 can't be
                // set this way.
                int level = intent.getIntExtra("level", -1);
                if (level == -1) {
                    break;
                }
                StdCfgApp.setLogLevel(null, level);
                return;
            }
            case ALLOW_STAGING_SERVER: {
                Boolean allowed = getBoolean(intent, "allowed");
                if (allowed == null) {
                    break;
                }
                cfg().setUserValue(StdCfgType.WAHOOCLOUD_STAGING_PERMITTED, allowed, null, TAG + "-ADB");
                return;
            }
            case SELECT_PROFILE: {
                // -1 marks a missing profileId, so a profile with id -1 can't be selected.
                int profileId = intent.getIntExtra("profileId", -1);
                if (profileId == -1) {
                    break;
                }
                StdCfgProfile.selectProfile(null, profileId, "ADB");
                return;
            }
            case SET_USER_BOOL: {
                // The type code defaults to -1 when absent; a null from fromCode or from
                // getBoolean makes the case fail.
                StdCfgType stdCfgType = StdCfgType.fromCode(intent.getIntExtra("stdCfgTypeCode", -1));
                Boolean userValue = getBoolean(intent, "value");
                if (stdCfgType == null || userValue == null) {
                    break;
                }
                cfg().setUserValue(stdCfgType, userValue, null, TAG + "-ADB");
                return;
            }
            case SET_USER_INT: {
                StdCfgType stdCfgType = StdCfgType.fromCode(intent.getIntExtra("stdCfgTypeCode", -1));
                // Integer.MAX_VALUE marks a missing value, so that exact number can't be written
                // through this action.
                int userValue = intent.getIntExtra("value", Integer.MAX_VALUE);
                if (stdCfgType == null || userValue == Integer.MAX_VALUE) {
                    break;
                }
                cfg().setUserValue(stdCfgType, userValue, null, TAG + "-ADB");
                return;
            }
            case SET_SENSOR_BOOL: {
                // sensorId is passed on as read, -1 when the extra is absent; only the type and
                // value are checked.
                int sensorId = intent.getIntExtra("sensorId", -1);
                StdSensorCfgType stdCfgType = StdSensorCfgType.fromCode(intent.getIntExtra("stdSensorCfgTypeCode", -1));
                Boolean value = getBoolean(intent, "value");
                if (stdCfgType == null || value == null) {
                    break;
                }
                cfg().setValue(null, sensorId, stdCfgType, value, null);
                return;
            }
            case SET_SENSOR_INT: {
                int sensorId = intent.getIntExtra("sensorId", -1);
                StdSensorCfgType stdCfgType = StdSensorCfgType.fromCode(intent.getIntExtra("stdSensorCfgTypeCode", -1));
                int value = intent.getIntExtra("value", Integer.MAX_VALUE);
                if (stdCfgType == null || value == Integer.MAX_VALUE) {
                    break;
                }
                cfg().setValue(null, sensorId, stdCfgType, value, null);
                return;
            }
            case GET_STATE: {
                StdFileManager standardFileManager = StdFileManager.get();
                // Writes a JSON dump of the whole manager under the fixed name
                // StdCfgManager.STATE.json.
                standardFileManager.writeJsonToAdb("StdCfgManager.STATE.json", cfg(), true);
                return;
            }
            // The three typed actions share one handler, which chooses how to read "val" from the
            // action.
            case SET_BOOL:
            case SET_INT:
            case SET_FLOAT:
                setValue1(action, intent);
                return;
            case RESTORE_FROM_CLOUD: {
                StdFileManager standardFileManager = StdFileManager.get();
                // Expects a file named restoreFromCloud.bin already placed in the ADB dump
                // location; the case fails if it is missing, is not a regular file, or no backup
                // folder exists.
                File dumpFile = standardFileManager.getAdbDumpFile("restoreFromCloud.bin");
                File backupToCloudFolder = standardFileManager.getBackupToCloudFolder();
                if (dumpFile == null || !dumpFile.isFile() || backupToCloudFolder == null) {
                    break;
                }
                File cloudBackupFile = new File(backupToCloudFolder, "restoreFromCloud.bin");
                // The file is moved into the backup folder under the same name, and its new path
                // is then sent on a local PUSH_TRANSFER_COMPLETE broadcast.
                FileHelper.move(dumpFile, cloudBackupFile, true);
                Intent intent2 = new Intent("BFileCharacteristic.PUSH_TRANSFER_COMPLETE");
                intent2.putExtra("filePath", cloudBackupFile.getPath());
                Context context = getStartContext();
                // Without a start context no broadcast is sent, but the case still returns without
                // logging a failure.
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                }
                return;
            }
            case SET_VALUE: {
                setValue2(intent);
                return;
            }
        }

        Log.e(TAG, "onReceive", action, "FAILED");
    }

    /**
     * Writes one BBoltCfg value for a device named in the intent. It needs the string extras
     * cfgType and boltId and an extra "val". The value is applied only when cfgType is "B" and
     * cfgCode resolves through BBoltCfg.fromCode; it is then always written at profile 65535 with
     * source "adb". Every failure logs its own error and returns, so none of them reaches the
     * error log in onReceive.
     */
    private void setValue1(@NonNull String action, @NonNull Intent intent) {
        String cfgType = intent.getStringExtra("cfgType");
        if (cfgType == null) {
            Log.e(TAG, "setValue invalid cfgType");
            return;
        }

        String elemntAppToken = intent.getStringExtra("boltId");
        if (elemntAppToken == null) {
            Log.e(TAG, "setValue invalid elemntAppToken");
            return;
        }
        // Underscores become spaces, so "my_unit" becomes "my unit"; a boltId that is empty after
        // this turns into null, which StdCfgPrefs stores with an empty boltId.
        elemntAppToken = elemntAppToken.replace("_", " ");
        if (elemntAppToken.isEmpty()) {
            elemntAppToken = null;
        }

        int cfgCode = intent.getIntExtra("cfgCode", -1);
        BoltCfg.BBoltCfg boltCfg = null;
        if (cfgType.equals("B")) {
            boltCfg = BoltCfg.BBoltCfg.fromCode(cfgCode);
        }

        if (!intent.hasExtra("val")) {
            Log.e(TAG, "setValue no val");
            return;
        }

        Object val = null;
        if (action.equals(SET_BOOL)) {
            // For SET_BOOL the extra is read as an int: only 1 gives true, and 0, 2 or any other
            // number gives false.
            val = (intent.getIntExtra("val", 0) == 1);
        }
        if (action.equals(SET_INT)) {
            val = intent.getIntExtra("val", 0);
        }
        if (action.equals(SET_FLOAT)) {
            val = intent.getFloatExtra("val", 0);
        }

        // cfgCode defaults to -1 when absent, and a code that fromCode can't resolve leaves
        // boltCfg null, so the value is only logged.
        if (cfgType.equals("B") && boltCfg != null && val != null) {
            cfg().setValue(elemntAppToken, 65535, boltCfg, val, "adb");
        } else {
            Log.e(TAG, "setValue FAILED cfgType=" + cfgType, "cfgCode=" + cfgCode, "val=" + val);
        }
    }

    /**
     * Builds a new mutable set holding the app token of each device StdSensorManager lists;
     * duplicate tokens collapse into one entry, and setValue2 adds to the set.
     */
    private static Set<String> getAllElemntAppTokens() {
        Set<String> tokens = new HashSet<>();
        for (StdSensorElemnt element : StdSensorManager.get().getElemnts()) {
            tokens.add(element.getAppToken());
        }
        return tokens;
    }

    /**
     * Bulk setter driven by three string extras, name, value and target, all lower-cased and
     * matched as substrings. The target picks device tokens and profile ids. The name picks
     * StdCfgType constants, plus BBoltCfg and BCompCfg constants that have no StdCfgType mapping.
     * The value string is tried as a string, int, float and boolean. Each combination is written,
     * and any exception is swallowed, so a value of the wrong type for a setting is skipped
     * without a log.
     */
    private void setValue2(@NonNull Intent intent) {
        String nameStr = intent.getStringExtra("name");
        String valStr = intent.getStringExtra("value");
        String targetStr = intent.getStringExtra("target");

        // All three extras are required, but an empty string is accepted; an empty target skips
        // the search.
        if (nameStr == null || valStr == null || targetStr == null) {
            Log.e(TAG, "setValue2 bad args", nameStr, valStr, targetStr);
            return;
        }

        nameStr = nameStr.toLowerCase();
        valStr = valStr.toLowerCase();
        targetStr = targetStr.toLowerCase();

        final Set<String> elemntAppTokens = new HashSet<>();
        final Set<Integer> profileIds = new HashSet<>();

        if (!targetStr.isEmpty()) {
            Set<String> allElemntAppTokens = getAllElemntAppTokens();
            // null is added so that profiles of the local config, which uses a null token, are
            // searched too; null itself is never matched as a token because of the check below.
            allElemntAppTokens.add(null);
            for (String appToken : allElemntAppTokens) {
                String tokenStr = appToken;
                if (tokenStr != null) {
                    if (tokenStr.toLowerCase().contains(targetStr)) {
                        elemntAppTokens.add(appToken);
                    }
                }
                for (int profileId : StdCfgProfile.getProfileIds(appToken)) {
                    // The name is prefixed with "profile ", so the target "profile" matches every
                    // profile, and a profile named "Road" matches the target "profile road".
                    String name = "profile " + StdCfgProfile.getProfileName(appToken, profileId).toLowerCase();
                    if (name.contains(targetStr)) {
                        profileIds.add(profileId);
                    }
                }
            }
        }

        // When no token matched, or the target was empty, only the local (null) token is written.
        if (elemntAppTokens.isEmpty()) {
            elemntAppTokens.add(null);
        }
        // 65535 is the id for which StdCfgPrefs builds keys without a profile part; it is used
        // when no profile name matched.
        if (profileIds.isEmpty()) {
            profileIds.add(65535);
        }

        Set<StdCfgType> stdCfgTypes = new HashSet<>();
        for (StdCfgType stdCfgType : StdCfgType.VALUES) {
            if (stdCfgType.toString().toLowerCase().contains(nameStr)) {
                stdCfgTypes.add(stdCfgType);
            }
        }

        Set<BoltCfg.BBoltCfg> boltCfgTypes = new HashSet<>();
        for (BoltCfg.BBoltCfg boltCfgType : BoltCfg.BBoltCfg.VALUES) {
            // BBoltCfg constants with a StdCfgType counterpart are skipped, so only those without
            // one are written through the Bolt path.
            if (StdCfgUtils.getStdCfgType(boltCfgType) == null) {
                if (boltCfgType.toString().toLowerCase().contains(nameStr)) {
                    boltCfgTypes.add(boltCfgType);
                }
            }
        }

        Set<BoltCfg.BCompCfg> compCfgTypes = new HashSet<>();
        for (BoltCfg.BCompCfg compCfgType : BoltCfg.BCompCfg.VALUES) {
            if (StdCfgUtils.getStdCfgType(compCfgType) == null) {
                if (compCfgType.toString().toLowerCase().contains(nameStr)) {
                    compCfgTypes.add(compCfgType);
                }
            }
        }

        // Every form of the value is tried against every setting; conversions that return null are
        // skipped in the loop below.
        List<Object> values = new ArrayList<>();
        values.add(valStr);
        values.add(Convert.toInt(valStr));
        values.add(Convert.toFloat(valStr));
        values.add(Convert.toBoolean(valStr));

        Log.v(TAG, "setValue2 nameStr=      " + nameStr);
        Log.v(TAG, "setValue2 valueStr=     " + valStr);
        Log.v(TAG, "setValue2 targetStr=    " + targetStr);
        Log.v(TAG, "setValue2 appTokens=    " + elemntAppTokens);
        Log.v(TAG, "setValue2 profileIds=   " + profileIds);
        Log.v(TAG, "setValue2 stdCfgTypes=  " + stdCfgTypes);
        Log.v(TAG, "setValue2 boltCfgTypes= " + boltCfgTypes);
        Log.v(TAG, "setValue2 compCfgTypes= " + compCfgTypes);
        Log.v(TAG, "setValue2 values=       " + values);

        final StdCfgManager cfg = cfg();

        // The writes multiply: 2 tokens, 1 profile, 3 non-null values and 1 matching StdCfgType
        // give 6 StdCfgType write attempts.
        for (String appToken : elemntAppTokens) {
            for (int profileId : profileIds) {
                for (Object val : values) {
                    if (val == null) {
                        continue;
                    }

                    for (StdCfgType stdCfgType : stdCfgTypes) {
                        try {
                            cfg.setValue(appToken, profileId, stdCfgType, val, null, "ADB");
                        } catch (Exception ignored) {
                        }
                    }

                    for (BoltCfg.BBoltCfg bCfg : boltCfgTypes) {
                        try {
                            cfg.setValue(appToken, profileId, bCfg, val, "ADB");
                        } catch (Exception ignored) {
                        }
                    }

                    // BCompCfg writes take no token or profile, so the same value is written again
                    // for each token and profile pair.
                    for (BoltCfg.BCompCfg bCfg : compCfgTypes) {
                        try {
                            cfg.setValue(bCfg, val, null, "ADB");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    private static StdCfgManager cfg() {
        return StdCfgManager.get();
    }

    /**
     * Reads an int extra: 0 gives false, 1 gives true, and an absent extra (-1) or any other
     * number gives null.
     */
    private static Boolean getBoolean(@NonNull Intent intent, @NonNull String key) {
        int value = intent.getIntExtra(key, -1);
        switch (value) {
            case 0:
                return false;
            case 1:
                return true;
        }
        return null;
    }

}
