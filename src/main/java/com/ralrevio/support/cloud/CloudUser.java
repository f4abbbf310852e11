/*
 * Wraps a user profile held as server JSON and maps it to and from the app's standard config
 * types, converting units and formats on the way. Reads and writes go straight to the JSON from
 * the base object, so setCfgValue changes are only local until save() uploads them. save() copies
 * that JSON, strips it down to the postable keys, sends it under a "user" key and rebuilds a
 * CloudUser from the response, while fetch() builds one from a GET of the same user URL. create()
 * is the only way to construct an instance and it needs both an "id" and a non-empty "token" in
 * the JSON.
 */
package com.ralrevio.support.cloud;

import android.graphics.Bitmap;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.img.BitmapHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.database.StdCfgType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CloudUser extends CloudObject implements CloudCfgProvider {
    private static final String TAG = "CloudUser";

    /**
     * Config types this provider answers for; supportsCfgType checks membership here, and
     * getCfgValue has a case for each of them.
     */
    public static final Collection<StdCfgType> CFG_ITEMS = Arrays.asList(
            StdCfgType.EMAIL,
            StdCfgType.FIRST_NAME,
            StdCfgType.LAST_NAME,
            StdCfgType.DOB,
            StdCfgType.WEIGHT_HG,
            StdCfgType.HEIGHT_CM,
            StdCfgType.GENDER,
            StdCfgType.AVATAR_PATH,
            StdCfgType.LOCALE,
            StdCfgType.TODAYS_PLAN_WORLD_TOUR);

    /**
     * Shared date-only pattern for the "birth" field, used by both getDob and setDob; each use
     * locks on it because SimpleDateFormat is not safe for concurrent use.
     */
    private static final SimpleDateFormat DOB_FMT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public String getAvatarUrlStr() {
        // Reads the nested "url" inside the "avatar" object and returns "" when it is absent, so
        // callers never get null here.
        return JsonHelper.queryString(getJson(), "avatar:url", "");
    }

    @Override
    public Object getCfgValue(StdCfgType cfgType) {
        switch (cfgType) {
            case EMAIL:
                return getEmail();
            case FIRST_NAME:
                return getFirstName();
            case LAST_NAME:
                return getLastName();
            case DOB:
                return getDob();
            case HEIGHT_CM:
                return getHeightCm();
            case WEIGHT_HG:
                return getWeightHg();
            case GENDER:
                return getGender();
            case AVATAR_PATH:
                return getAvatarUrlStr();
            case LOCALE:
                return getLocale();
            case TODAYS_PLAN_WORLD_TOUR:
                return getTodaysPlanWorldTourEnabled();
            default:
                return null;
        }
    }

    public TimeInstant getDob() {
        // A missing "birth" gives null; a text that does not parse, such as "12/04/1980", is
        // logged and also gives null, while "1980-04-12" parses to midnight of that day in the
        // formatter's time zone.
        String dobStr = getDobStr();
        if (dobStr == null) {
            return null;
        }
        synchronized (DOB_FMT) {
            try {
                Date date = DOB_FMT.parse(dobStr);
                if (date != null) {
                    return TimeInstant.fromDate(date);
                }
            } catch (ParseException e) {
                Log.e(TAG, "getUserDob ParseException", e);
                e.printStackTrace();
            }
            return null;
        }
    }

    public String getDobStr() {
        return JsonHelper.optString(getJson(), "birth");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getFirstName() {
        return getString("first");
    }

    public Integer getGender() {
        // Only the int part of the stored number is kept.
        Number gender = getInteger("gender");
        if (gender == null) {
            return null;
        }
        return gender.intValue();
    }

    public Integer getHeightCm() {
        // Height is stored in metres and handed out as whole centimetres, rounded to the nearest
        // one; for example, a converted 175.4 becomes 175.
        Double heightM = getHeightM();
        if (heightM == null) {
            return null;
        }
        return (int) Math.round(Distance.m_to_cm(heightM));
    }

    public Double getHeightM() {
        return getDouble("height");
    }

    public String getLastName() {
            return JsonHelper.optString(getJson(), "last");
    }

    public String getLiveTrackToken() {
        return getString("livetrack_token");
    }

    public Integer getWeightHg() {
        // Weight is stored in kilograms and handed out as whole hectograms, using the same
        // round-to-nearest rule as height.
        Double weightKg = getWeightKg();
        if (weightKg == null) {
            return null;
        }
        return (int) Math.round(Weight.kg_to_hg(weightKg));
    }

    public Double getWeightKg() {
        return getDouble("weight");
    }

    @SuppressWarnings("unchecked")
    public void save(final CloudObjectCallback<CloudUser> callback) {
        final int userClId = getCloudId().getUserClIdInt();
        final KCloudServerType cloudServerType = getCloudId().getCloudServerType();

        final CloudUrl url = CloudServerType.getUserUrl(userClId, cloudServerType);
        final CloudRequest putCloudRequest = new CloudRequest(url, 0, getAccessToken(), TAG);

        // Filtering works on a copy so that keys dropped before posting, such as "id" or an avatar
        // object, stay in this object's own JSON.
        final JSONObject jsonObject = JsonHelper.copy(getJson());
        if (jsonObject == null) {
            Log.e(TAG, "save JsonHelper.copy FAILED");
            if (callback != null) {
                callback.onComplete(NetResult.INVALID_JSON, null);
            }
            return;
        }

        filterInvalidPostFields(jsonObject);

        putCloudRequest.set("user", jsonObject);

        Log.d(TAG, ">> CloudRequest executeAsync in save");
        putCloudRequest.executeAsync(new NetResult.NetResultCallback() {

            // Carries the user built in onPreComplete over to onComplete; it stays null when the
            // request failed, the response had no JSON or create rejected it.
            private CloudUser cloudUser;

            @Override
            public void onComplete(NetResult netResult) {
                Log.de(TAG, netResult.success(), "<< CloudRequest executeAsync in save", netResult);
                if (callback != null) {
                    callback.onComplete(netResult, cloudUser);
                }
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                if (netResult.success() && (netResult.getJSONObject() != null)) {
                    // create refuses JSON without a non-empty "token", so the current access token
                    // is written into the response before it is parsed.
                    JsonHelper.put(netResult.getJSONObject(), "token", getAccessToken());
                    cloudUser = CloudUser.create(netResult.getJSONObject(), cloudServerType);
                    if (callback != null) {
                        callback.onPreComplete(netResult, cloudUser);
                    }
                } else {
                    if (callback != null) {
                        callback.onPreComplete(netResult, null);
                    }
                }
            }
        });
    }

    @Override
    public void save(final NetResult.NetResultCallback callback) {
        // Adapts the typed save to a plain NetResult callback and drops the rebuilt user; this
        // callback must not be null, because it is called without a check.
        save(new CloudObjectCallback<CloudUser>() {

            @Override
            public void onComplete(NetResult netResult, CloudUser cloudUser) {
                callback.onComplete(netResult);
            }

            @Override

            public void onPreComplete(NetResult netResult, CloudUser cloudUser) {
                callback.onPreComplete(netResult);
            }
        });
    }

    public boolean setAvatarPath(String imgPath) {
        // Decoding and encoding the image is blocking work, so this must run on a worker thread.
        ThreadChecker.assertWorker();

        // Decode scaled to 300 x 300
        Bitmap bm = BitmapHelper.decodeFile(imgPath, 300, 300);

        if (bm == null) {
            Log.e(TAG, "setAvatarPath decodeFile FAILED", imgPath);
            return false;
        }

        String base64Img = BitmapHelper.toBase64Str(bm, "");

        // An empty Base64 string is treated as a failed encode.
        if (base64Img.isEmpty()) {
            Log.e(TAG, "setAvatarPath toBase64Str FAILED", imgPath);
            return false;
        }

        Log.d(TAG, "setAvatarPath", imgPath);

        // The avatar is stored as a data-URI string; filterInvalidPostFields keeps "avatar" only
        // in this string form, so this is what lets a new image be posted.
        return JsonHelper.put(getJson(), "avatar", "data:image/jpg;base64," + base64Img);
    }

    @Override
    public boolean setCfgValue(StdCfgType cfgType, Object value) {
        // Each value must be of the type its case casts to, for example Integer for HEIGHT_CM and
        // Locale for LOCALE, or a ClassCastException follows. EMAIL always returns false, and
        // TODAYS_PLAN_WORLD_TOUR, although it is in CFG_ITEMS, falls to the default branch and
        // returns false.
        ThreadChecker.assertWorker();
        switch (cfgType) {
            case EMAIL:
                return setEmail((String) value);
            case FIRST_NAME:
                return setFirstName((String) value);
            case LAST_NAME:
                return setLastName((String) value);
            case DOB:
                return setDob((TimeInstant) value);
            case HEIGHT_CM:
                return setHeightCm((Integer) value);
            case WEIGHT_HG:
                return setWeightHg((Integer) value);
            case GENDER:
                return setGender((Integer) value);
            case AVATAR_PATH:
                return setAvatarPath((String) value);
            case LOCALE:
                return setLocale((Locale) value);
            default:
                Log.e(TAG, "setCfgValue unexpected", cfgType);
                return false;
        }
    }

    @Override
    public boolean supportsCfgType(StdCfgType cfgType) {
        return CFG_ITEMS.contains(cfgType);
    }

    @Override
    public String toString() {
        return "CloudUser [" + getCloudId() + "]";
    }

    public static CloudUser getCurrent() {
        // Returns null when no user sync manager is available.
        StdCloudUserSyncManager userSyncManager = StdCloudUserSyncManager.opt();
        return userSyncManager != null ? userSyncManager.getCloudUser() : null;
    }

    // ================================================================================
    // Private
    // ================================================================================

    private Locale getLocale() {
        // Prefers a hyphenated "locale" tag and only falls back to combining a plain language code
        // with "country" when the tag has no hyphen. For example, "en-GB-x" gives
        // Locale("en","GB","x"), "en-GB" gives Locale("en","GB"), and "en" with "country" "GB"
        // gives the same.
        String userLangCode = getString("locale");
        String userCoutnryCode = getString("country");
        if (userLangCode != null && userLangCode.contains("-")) {
            // Stored as a hyphenated tag such as "en-GB"
            String[] parts = userLangCode.split("-", 3);
            if (parts.length == 3) {
                return new Locale(parts[0], parts[1], parts[2]);
            }
            return new Locale(parts[0], parts[1]);
        } else if (userLangCode != null && userCoutnryCode != null) {
            return new Locale(userLangCode, userCoutnryCode);
        } else if (userLangCode != null) {
            return new Locale(userLangCode);
        } else {
            return null;
        }
    }

    private boolean getTodaysPlanWorldTourEnabled() {
        // A missing "user_advanced_setting" object, or a missing flag inside it, counts as
        // disabled.
        JsonObject userAdvancedSettings = queryJsonObject("user_advanced_setting");
        if (userAdvancedSettings == null) {
            return false;
        } else {
            return userAdvancedSettings.getBoolean("todays_plan_world_tour", false);
        }
    }

    private boolean setEmail(String value) {
        // Email can not be updated in app.
        return false;
    }

    private boolean setDob(TimeInstant dateTime) {
        synchronized (DOB_FMT) {
            // Shares the parse lock with getDob because the same formatter instance is used.
            String dob = dateTime.format(DOB_FMT);
            return JsonHelper.put(getJson(), "birth", dob);
        }
    }

    private boolean setFirstName(String value) {
        return JsonHelper.put(getJson(), "first", value);
    }

    private boolean setGender(int gender) {
        return JsonHelper.put(getJson(), "gender", gender);
    }

    private boolean setHeightCm(int cm) {
        // Converts the centimetre input back to metres, the unit that getHeightM reads.
        return JsonHelper.put(getJson(), "height", Distance.cm_to_m(cm));
    }

    private boolean setLastName(String value) {
        return JsonHelper.put(getJson(), "last", value);
    }

    private boolean setLocale(Locale locale) {
        boolean ok;
        JSONObject jsonData = getJson();
        // Locale.toString() uses underscores, so "en_GB" is stored as "en-GB", the hyphenated form
        // that getLocale splits.
        ok = JsonHelper.put(jsonData, "locale", locale.toString().replaceAll("_", "-"));
        final String country = locale.getCountry();
        // Only fill in the country when none is set yet
        if (jsonData.isNull("country")) {
            // The result is true if either put succeeded.
            ok = ok | JsonHelper.put(jsonData, "country", country);
        }
        return ok;
    }

    private boolean setWeightHg(int hg) {
        // Stored in kilograms, the unit that getWeightKg reads.
        return JsonHelper.put(getJson(), "weight", Weight.hg_to_kg(hg));
    }

    // ================================================================================
    // CloudUser callback
    // ================================================================================

    public static class CloudUserCallback {
        /**
         * Both hooks do nothing by default, so a subclass overrides only the ones it needs.
         */
        public void onPreComplete(NetResult netResult, CloudUser cloudUser) {
        }

        public void onComplete(NetResult netResult, CloudUser cloudUser) {
        }
    }

    // ================================================================================
    // Accessors / Modifiers
    // ================================================================================

    private CloudUser(CloudId cloudId, JSONObject jsonData) {
        super(cloudId, jsonData);
    }

    public static CloudUser create(JSONObject jsonObject, KCloudServerType cloudServerType) {
        // Integer.MIN_VALUE marks a missing or non-numeric "id", and that case gives null.
        final int userClId = jsonObject.optInt("id", Integer.MIN_VALUE);

        if (userClId == Integer.MIN_VALUE) {
            Log.e(TAG, "create invalid userId");
            return null;
        }

        String accessToken = JsonHelper.optString(jsonObject, "token");
        // Both null and "" are rejected, so any CloudUser this method returns has an id and a
        // usable access token.
        if ((accessToken == null) || accessToken.isEmpty()) {
            Log.e(TAG, "create invalid accessToken");
            return null;
        }

        CloudId cloudId = new CloudId(userClId, accessToken, cloudServerType);
        return new CloudUser(cloudId, jsonObject);
    }

    public static void fetch(final CloudId cloudId, final CloudUserCallback callback) {
        final KCloudServerType cloudServerType = cloudId.getCloudServerType();
        final CloudUrl url = CloudServerType.getUserUrl(cloudId.getUserClIdInt(), cloudServerType);
        // The callback must be non-null, since both hooks call it without a check.
        final CloudRequest getCloudRequest = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);

        Log.d(TAG, ">> CloudRequest executeAsync in fetch");
        getCloudRequest.executeAsync(new NetResult.NetResultCallback() {
            private CloudUser cloudUser;

            @Override
            public void onComplete(NetResult netResult) {
                Log.de(TAG, netResult.success(), "<< CloudRequest executeAsync in fetch", netResult);
                callback.onComplete(netResult, cloudUser);
            }

            @Override
            public void onPreComplete(NetResult netResult) {
                if (netResult.success() && (netResult.getJSONObject() != null)) {
                    // Puts the caller's token into the response before parsing, for the same
                    // reason as in save: create needs it.
                    JsonHelper.put(netResult.getJSONObject(), "token", cloudId.getAccessToken());
                    cloudUser = CloudUser.create(netResult.getJSONObject(), cloudServerType);
                    callback.onPreComplete(netResult, cloudUser);
                } else {
                    callback.onPreComplete(netResult, null);
                }
            }
        });
    }

    /**
     * Removes all keys that may not be posted
     */
    public static void filterInvalidPostFields(JSONObject jsonObject) {
        // Keeps only keys in VALID_POST_KEYS; removing through the key iterator deletes each other
        // key from the object itself, so the caller's JSON is changed in place.
        Iterator<String> i = jsonObject.keys();
        while (i.hasNext()) {
            String key = i.next();
            if (key != null) {
                if (!VALID_POST_KEYS.contains(key)) {
                    i.remove();
                }
            }
        }

        Object avatarJsonData = JsonHelper.query(jsonObject, "avatar");
        // An "avatar" that is a JSON object is the server's own description of the image, not a
        // newly set data string, so it is removed even though "avatar" is an allowed key.
        if (avatarJsonData instanceof JSONObject) {
            // An avatar object rather than a data string was not set locally, so leave it out
            Log.d(TAG, "save removing avatar");
            JsonHelper.remove(jsonObject, "avatar");
        } else {
            Log.d(TAG, "save including avatar (must have been set)");
        }
    }

    public static List<String> getValidJsonPostKeys() {
        // Returns the same fixed-size list the filter uses, so elements set through it change what
        // filterInvalidPostFields keeps.
        return VALID_POST_KEYS;
    }

    /**
     * Allow-list of top-level keys that may be sent in a user save; anything else in the JSON is
     * stripped before posting.
     */
    private static final List<String> VALID_POST_KEYS = Arrays.asList("first", "last",
            "display_name", "password", "mobile", "email", "height", "weight", "birth", "gender",
            "avatar", "mailing_list", "team_sky", "fitness_app_id", "locale", "country");
}
