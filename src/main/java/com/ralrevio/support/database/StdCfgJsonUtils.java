/*
 * Writes the configuration values held by a StdCfgManager into a JsonWriter in two parallel
 * layouts. One layout is driven by the BoltCfg enums and the other by StdCfgType and
 * StdSensorCfgType. Both entry points write a user section, a localApp section read with a null
 * app token, and a remoteApps array built from the local sensors that carry an app token. Each app
 * section holds its app-wide cfgs (profile id 65535), one object per profile id from StdCfgProfile
 * and one object per sensor id. Every helper writes named keys into an object the caller has
 * already opened, so begin and end calls must stay balanced around each call.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.CruxToJson;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.display.CruxDisplayCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltClimbCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltConnectionInfo;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooCloudSubscriptionStatus;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorLocation;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no state beyond the log tag; every method is static and either package-visible or private.
 */
public class StdCfgJsonUtils {

    private static final String TAG = "StdCfgJsonUtils";

    /**
     * Populate json object with all ELEMNT cfgs.
     *
     * @param json json object to populate
     * @param cfgManager source of the value of each cfg
     * @param localSensors list of local sensors
     */
    static void toJson_All_ElemntCfgs(JsonWriter json, StdCfgManager cfgManager,
                                      Collection<StdSensor> localSensors) throws IOException {
        json.put("reference", "https://wiki.example/pages/cfg-types");

        json.beginObject("user");
        toJson_User_ElemntCfgs(json, cfgManager);
        json.endObject();

        // Sensor ids are gathered once and reused for the localApp sensors array. Because they
        // come from a HashSet, duplicates collapse and the array order follows the set's iteration
        // order rather than the order of localSensors.
        Collection<Integer> localSensorIds = getLocalSensorIds(localSensors);

        // A null token selects the local app. It is passed on to every getValue call and written
        // as the localApp's appToken key.
        String localAppToken = null;
        json.beginObject("localApp");
        toJson_App_ElemntCfgs(json, cfgManager, localAppToken, localSensorIds);
        json.endObject();

        // Remote apps are found through the local sensors, not through cfgManager. Each sensor
        // with a non-null token yields one entry, so two sensors sharing a token produce two
        // entries with the same token.
        json.beginArray("remoteApps");
        toJson_RemoteApps_ElemntCfgs(json, cfgManager, localSensors);
        json.endArray();
    }

    /**
     * Populate json object with std cfgs.
     *
     * @param json json object to populate
     * @param cfgManager source of the value of each cfg
     * @param localSensors list of local sensors
     */
    static void toJson_All_StdCfgs(JsonWriter json, StdCfgManager cfgManager,
                                   Collection<StdSensor> localSensors) throws IOException {
        // Unlike the variant above, all output goes inside a single "std" object and no reference
        // key is written, so the caller's open object gains exactly one key.
        json.beginObject("std");

        json.beginObject("user");
        toJson_User_StdCfgs(json, cfgManager);
        json.endObject();

        Collection<Integer> localSensorIds = getLocalSensorIds(localSensors);

        String localAppToken = null;
        json.beginObject("localApp");
        toJson_App_StdCfgs(json, cfgManager, localAppToken, localSensorIds);
        json.endObject();

        json.beginArray("remoteApps");
        toJson_RemoteApps_StdCfgs(json, cfgManager, localSensors);
        json.endArray();

        json.endObject();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///    Helpers
    //////////////////////////////////////////////////////////////////////////////////////

    private static Collection<Integer> getLocalSensorIds(Collection<StdSensor> localSensors) {
        // Two local sensors reporting the same id give one entry.
        Set<Integer> localSensorIds = new HashSet<>();
        for (StdSensor localSensor : localSensors) {
            localSensorIds.add(localSensor.getSensorId());
        }
        return localSensorIds;
    }

    private static Collection<Integer> getRemoteSensorIds(StdSensor localSensor) {
        Set<Integer> remoteSensorIds = new HashSet<>();
        // Ids come from getRemoteOnlySensorId rather than getSensorId, so a remote app's sensors
        // array uses the ids of its remote-only sensors.
        for (StdRemoteSensor remoteSensor : localSensor.getRemoteOnlySensors(true)) {
            remoteSensorIds.add(remoteSensor.getRemoteOnlySensorId());
        }
        return remoteSensorIds;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///    Element -> Json
    //////////////////////////////////////////////////////////////////////////////////////

    private static void toJson_App_ElemntCfgs(JsonWriter json,
                                              StdCfgManager cfgManager,
                                              String appToken,
                                              Collection<Integer> sensorIds) throws IOException {
        // The token is written first so each app object can be matched to the token its values
        // were read with.
        json.put("appToken", appToken);

        // 65535 denotes the app-wide (non-profile) cfgs
        json.beginObject("app");
        // Passing 65535 also makes toJson_Profile_ElemntCfgs omit the profileId key for this
        // block.
        toJson_Profile_ElemntCfgs(json, cfgManager, appToken, 65535);
        json.endObject();

        // Each profile becomes an anonymous object in the profiles array; an empty list yields an
        // empty array.
        List<Integer> profileIds = StdCfgProfile.getProfileIds(appToken, false, false);
        json.beginArray("profiles");
        for (Integer profileId : profileIds) {
            json.beginObject();
            toJson_Profile_ElemntCfgs(json, cfgManager, appToken, profileId);
            json.endObject();
        }
        json.endArray();

        // Every id in sensorIds gets an object here, whether or not any cfg was ever set for it.
        json.beginArray("sensors");
        for (Integer sensorId : sensorIds) {
            json.beginObject();
            toJson_Sensor_ElemntCfgs(json, cfgManager, appToken, sensorId);
            json.endObject();
        }
        json.endArray();
    }

    /**
     * Same shape as toJson_App_ElemntCfgs. Passing false for foToComp restricts the app and
     * profile blocks to cfg types of category 1 or 2.
     */
    private static void toJson_App_StdCfgs(JsonWriter json,
                                           StdCfgManager cfgManager,
                                           String appToken,
                                           Collection<Integer> sensorIds) throws IOException {
        json.put("appToken", appToken);

        // 65535 denotes the app-wide (non-profile) cfgs
        json.beginObject("app");
        toJson_Profile_StdCfgs(json, cfgManager, appToken, false, 65535);
        json.endObject();

        Collection<Integer> profileIds = StdCfgProfile.getProfileIds(appToken, false, false);
        json.beginArray("profiles");
        for (Integer profileId : profileIds) {
            json.beginObject();
            toJson_Profile_StdCfgs(json, cfgManager, appToken, false, profileId);
            json.endObject();
        }
        json.endArray();

        json.beginArray("sensors");
        for (Integer sensorId : sensorIds) {
            json.beginObject();
            toJson_Sensor_StdCfgs(json, cfgManager, appToken, sensorId);
            json.endObject();
        }
        json.endArray();
    }

    /**
     * Picks a typed put by runtime class. A null value is logged as a warning and written as JSON
     * null, so a missing value keeps its key. A type other than Number, String or Boolean falls
     * back to its toString text.
     */
    private static void toJson_CfgValue(JsonWriter json, String name, Object value) throws IOException {
        if (value == null) {
            Log.w(TAG, "populateJson_CfgValue no value", name);
            json.putNull(name);
        } else if (value instanceof Number) {
            json.put(name, (Number) value);
        } else if (value instanceof String) {
            json.put(name, (String) value);
        } else if (value instanceof Boolean) {
            json.put(name, (Boolean) value);
        } else {
            json.put(name, value.toString());
        }
    }

    private static void toJson_Profile_ElemntCfgs(JsonWriter json,
                                                  StdCfgManager cfgManager,
                                                  String appToken,
                                                  int profileId) throws IOException {
        // Only real profiles carry a profileId key; for example, profile 3 writes "profileId": 3
        // before its cfgs, while the 65535 block writes none.
        if (profileId != 65535) {
            json.put("profileId", profileId);
        }

        // Every BBoltCfg value is written, whether or not it was ever updated, unlike the user
        // section, which filters on update time.
        for (BoltCfg.BBoltCfg cfgType : BoltCfg.BBoltCfg.VALUES) {
            String cfgName = cfgType.name();
            Object value = cfgManager.getValue(appToken, profileId, cfgType);
            // Cases that write their own output end with continue, which skips the generic write
            // below. Any type without a case reaches toJson_CfgValue.
            switch (cfgType) {
                case WORKOUT_TYPE:
                    // The cast to int requires the stored value to be a non-null Integer;
                    // otherwise unboxing or the cast throws.
                    json.put(cfgName, CruxWorkoutType_.CruxWorkoutType.toString((int) value));
                    continue;
                case DISPLAY_CFG:
                    CruxDisplayCfg displayCfg = new CruxDisplayCfg();
                    // The raw bytes are decoded into a fresh CruxDisplayCfg, which then writes its
                    // own fields inside a nested object.
                    displayCfg.decode((byte[]) value);
                    json.beginObject(cfgName);
                    displayCfg.toJson(json, true);
                    json.endObject();
                    continue;
                case CLIMB_CFG:
                    // Climb cfg bytes are decoded by StdCfgUtils and written as a nested object by
                    // CruxToJson.
                    CruxBoltClimbCfg climbCfg = StdCfgUtils.decodeCruxBoltClimbCfg((byte[]) value);
                    json.beginObject(cfgName);
                    CruxToJson.cruxBoltClimbCfg(json, climbCfg);
                    json.endObject();
                    continue;
                case CONNECTION_INFO:
                    CruxBoltConnectionInfo connInfo = StdCfgUtils.decodeCruxBoltConnectionInfo((byte[]) value);
                    json.beginObject(cfgName);
                    // Only the interval and the packets-per-interval fields of the decoded
                    // connection info are written.
                    json.put("intervalMs", connInfo.getIntervalMs());
                    json.put("packetsPerInterval", connInfo.getPacketsPerInterval());
                    json.endObject();
                    continue;
            }

            toJson_CfgValue(json, cfgName, value);
        }
    }

    private static void toJson_Profile_StdCfgs(JsonWriter json,
                                               StdCfgManager cfgManager,
                                               String appToken,
                                               boolean foToComp,
                                               int profileId) throws IOException {
        if (profileId != 65535) {
            json.put("profileId", profileId);
        }

        for (StdCfgType cfgType : StdCfgType.VALUES) {
            int category = cfgType.getCategory();
            // Category filter: with foToComp true only category 0 types are written, used for the
            // user section. With false only categories 1 and 2 are written, used for app and
            // profile blocks. A type of any other category is written in neither place.
            boolean write = foToComp ? category == 0 : (category == 1 || category == 2);
            if (write) {
                String cfgName = cfgType.name();
                // For the user section this read uses a null token and profile id 65535.
                Object value = cfgManager.getValue(appToken, profileId, cfgType);
                switch (cfgType) {
                    case WORKOUT_TYPE:
                        json.put(cfgName, CruxWorkoutType_.CruxWorkoutType.toString((int) value));
                        // Unlike the sensor methods, a converted value here is written directly
                        // and the loop moves on, so it never passes through toJson_CfgValue.
                        continue;
                    case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                        json.put(cfgName, CruxWahooCloudSubscriptionStatus.toString((int) value));
                        continue;
                }
                toJson_CfgValue(json, cfgName, value);
            }
        }
    }

    private static void toJson_RemoteApps_ElemntCfgs(JsonWriter json,
                                                     StdCfgManager cfgManager,
                                                     Collection<StdSensor> localSensors) throws IOException {
        // Sensors without an app token are skipped and add nothing to the remoteApps array.
        for (StdSensor localSensor : localSensors) {
            String appToken = localSensor.getAppToken();
            if (appToken != null) {
                Collection<Integer> sensorIds = getRemoteSensorIds(localSensor);
                json.beginObject();
                toJson_App_ElemntCfgs(json, cfgManager, appToken, sensorIds);
                json.endObject();
            }
        }
    }

    private static void toJson_RemoteApps_StdCfgs(JsonWriter json,
                                                  StdCfgManager cfgManager,
                                                  Collection<StdSensor> localSensors) throws IOException {
        for (StdSensor localSensor : localSensors) {
            String appToken = localSensor.getAppToken();
            if (appToken != null) {
                Collection<Integer> sensorIds = getRemoteSensorIds(localSensor);
                json.beginObject();
                toJson_App_StdCfgs(json, cfgManager, appToken, sensorIds);
                json.endObject();
            }
        }
    }

    private static void toJson_Sensor_ElemntCfgs(JsonWriter json,
                                                 StdCfgManager cfgManager,
                                                 String appToken,
                                                 int sensorId) throws IOException {
        // The sensor id is written first so each sensor object identifies which id the following
        // cfgs belong to.
        json.put("sensorId", sensorId);

        // Every BSensorCfg type is written for each sensor, including ones never set.
        for (BoltCfg.BSensorCfg sensorCfg : BoltCfg.BSensorCfg.VALUES) {
            String cfgName = sensorCfg.name();
            Object value = cfgManager.getValue(appToken, sensorId, sensorCfg);
            switch (sensorCfg) {
                case FRONT_GEAR_CFG:
                case REAR_GEAR_CFG:
                    // Both gear cfgs share one decoder; the flag tells it whether the bytes
                    // describe the front gearing.
                    boolean frontWheel = sensorCfg == BoltCfg.BSensorCfg.FRONT_GEAR_CFG;
                    CruxBikeGearCfg gearCfg = CruxBikeGearCfg.decode((byte[]) value, frontWheel);
                    json.beginObject(cfgName);
                    CruxToJson.cruxBikeGearCfg(json, gearCfg);
                    json.endObject();
                    continue;
                case SENSOR_LOCATION:
                    // The location int is replaced by its string form, and break rather than
                    // continue sends that string through toJson_CfgValue.
                    value = CruxSensorLocation.toString((int) value);
                    break;
            }

            toJson_CfgValue(json, cfgName, value);
        }
    }

    private static void toJson_Sensor_StdCfgs(JsonWriter json,
                                              StdCfgManager cfgManager,
                                              String appToken,
                                              int sensorId) throws IOException {
        json.put("sensorId", sensorId);

        for (StdSensorCfgType sensorCfgType : StdSensorCfgType.VALUES) {
            // Only cfgs with a positive update time for this sensor id are written, so a cfg that
            // was never set is left out instead of being written as null.
            if (cfgManager.getUpdateTimeMs(sensorCfgType, sensorId) > 0) {
                String cfgName = sensorCfgType.name();
                Object value = cfgManager.getValue(appToken, sensorId, sensorCfgType);
                switch (sensorCfgType) {
                    case FRONT_GEAR_CFG:
                    case REAR_GEAR_CFG:
                        // Here getValue already returns a decoded CruxBikeGearCfg, so no byte
                        // decoding is needed, unlike in the BSensorCfg path.
                        CruxBikeGearCfg gearCfg = (CruxBikeGearCfg) value;
                        json.beginObject(cfgName);
                        CruxToJson.cruxBikeGearCfg(json, gearCfg);
                        json.endObject();
                        continue;
                    case SENSOR_LOCATION:
                        value = CruxSensorLocation.toString((int) value);
                        break;
                }

                toJson_CfgValue(json, cfgName, value);
            }
        }
    }

    private static void toJson_User_ElemntCfgs(JsonWriter json, StdCfgManager cfgManager) throws IOException {
        for (BoltCfg.BCompCfg cfgType : BoltCfg.BCompCfg.VALUES) {
            // Only computer cfgs with a positive update time are written; never-set ones are
            // omitted.
            if (cfgManager.getUpdateTimeMs(cfgType) > 0) {
                String cfgName = cfgType.name();
                Object value = cfgManager.getValue(cfgType);
                switch (cfgType) {
                    case WAHOO_CLOUD_SUBSCRIPTION_STATUS:
                        // The subscription status int is written as its string name and skips the
                        // generic write.
                        json.put(cfgName, CruxWahooCloudSubscriptionStatus.toString((int) value));
                        continue;
                }
                toJson_CfgValue(json, cfgName, value);
            }
        }
    }

    private static void toJson_User_StdCfgs(JsonWriter json, StdCfgManager cfgManager) throws IOException {
        // User std cfgs are the category 0 types, read with a null token and the app-wide id
        // 65535, so no profileId key appears.
        toJson_Profile_StdCfgs(json, cfgManager, null, true, 65535);
    }

}
