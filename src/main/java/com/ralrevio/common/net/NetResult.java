/*
 * Carries the outcome of a network request: an int code from NetResultType, an optional content
 * object, and the optional HTTP response code and message. The accessors turn the content into
 * whichever JSON form the caller asks for. They accept a JsonObjectOrArray, the JsonObject or
 * JsonArray wrappers, or raw org.json values, and return null for anything else. Shared constants
 * cover common outcomes. NetResultCallback has empty hooks for callers to override.
 */
package com.ralrevio.common.net;

import com.ralrevio.common.io.JsonArray;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetResult {

    public static class NetResultType {

        /**
         * Kept only in source, this annotation marks int parameters that are meant to hold one of
         * the codes below.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetResultTypeEnum {
        }

        public static final int SUCCESS = 0;
        public static final int NOT_LOGGED_IN = 1;
        public static final int MALFORMED_URL = 2;
        public static final int PROTOCOL_ERROR = 3;
        public static final int IO_ERROR = 4;
        public static final int INVALID_RSP_CODE = 5;
        public static final int INVALID_JSON = 6;
        public static final int NETWORK_UNAVAILABLE = 7;
        public static final int CANCELLED = 8;

        public static String toString(@NetResultTypeEnum int resultType) {
            switch (resultType) {
                case SUCCESS:
                    return "SUCCESS";
                case NOT_LOGGED_IN:
                    return "NOT_LOGGED_IN";
                case MALFORMED_URL:
                    return "MALFORMED_URL";
                case PROTOCOL_ERROR:
                    return "PROTOCOL_ERROR";
                case IO_ERROR:
                    return "IO_ERROR";
                case INVALID_RSP_CODE:
                    return "INVALID_RSP_CODE";
                case INVALID_JSON:
                    return "INVALID_JSON";
                case NETWORK_UNAVAILABLE:
                    return "NETWORK_UNAVAILABLE";
                case CANCELLED:
                    return "CANCELLED";
                default:
                    // Codes outside the list trigger an assertion but still produce text; for
                    // example, 9 gives "UNKNOWN_9".
                    Log.assert_(resultType);
                    return "UNKNOWN_" + resultType;
            }
        }

        public static boolean success(@NetResultTypeEnum int resultType) {
            return resultType == SUCCESS;
        }
    }

    public static class NetResultCallback {

        /**
         * Both hooks are empty, so a subclass overrides only the ones it needs.
         */
        public void onPreComplete(NetResult result) {

        }

        public void onComplete(NetResult result) {

        }
    }

    /**
     * Holds an empty JSON object rather than null, so success() on this constant is true.
     */
    public static final NetResult SUCCESS = new NetResult(NetResultType.SUCCESS, new JsonObjectOrArray(new JsonObject(new JSONObject())), null, null);

    /**
     * These failure constants carry no content, HTTP code or message.
     */
    public static final NetResult NOT_LOGGED_IN = new NetResult(NetResultType.NOT_LOGGED_IN, null, null, null);

    public static final NetResult INVALID_JSON = new NetResult(NetResultType.INVALID_JSON, null, null, null);

    public static final NetResult NETWORK_UNAVAILABLE = new NetResult(NetResultType.NETWORK_UNAVAILABLE, null, null, null);

    private final int mResultType;

    private final Object mContent;

    private final Integer mHttpRspCode;

    private final String mHttpRspMsg;

    public NetResult(int resultType, Object content, Integer httpRspCode, String httpRspMsg) {
        mResultType = resultType;
        mContent = content;
        mHttpRspCode = httpRspCode;
        mHttpRspMsg = httpRspMsg;
    }

    public Integer getHttpRspCode() {
        return mHttpRspCode;
    }

    /**
     * Falls back only when no HTTP code was recorded; for example, a null code with a fallback of
     * -1 returns -1.
     */
    public int getHttpRspCode(int resultTypeDefault) {
        Integer httpRspCode = getHttpRspCode();
        return (httpRspCode != null) ? httpRspCode : resultTypeDefault;
    }

    public String getHttpRspMsg() {
        return mHttpRspMsg;
    }

    /**
     * A JsonObjectOrArray decides for itself, a JsonArray wrapper yields its raw array, and
     * object-typed content gives null.
     */
    public JSONArray getJSONArray() {
        if (mContent instanceof JsonObjectOrArray) {
            JsonObjectOrArray content = (JsonObjectOrArray) mContent;
            return content.getJSONArray();
        } else if (mContent instanceof JsonArray) {
            JsonArray content = (JsonArray) mContent;
            return content.getRaw();
        } else if (mContent instanceof JSONArray) {
            return (JSONArray) mContent;
        } else {
            return null;
        }
    }

    public JSONObject getJSONObject() {
        if (mContent instanceof JsonObjectOrArray) {
            JsonObjectOrArray content = (JsonObjectOrArray) mContent;
            return content.getJSONObject();
        } else if (mContent instanceof JsonObject) {
            JsonObject content = (JsonObject) mContent;
            return content.getRaw();
        } else if (mContent instanceof JSONObject) {
            return (JSONObject) mContent;
        } else {
            return null;
        }
    }

    public JsonArray getJsonArray() {
        if (mContent instanceof JsonObjectOrArray) {
            JsonObjectOrArray content = (JsonObjectOrArray) mContent;
            return content.getJsonArray();
        } else if (mContent instanceof JsonArray) {
            return (JsonArray) mContent;
        } else if (mContent instanceof JSONArray) {
            // Raw content is wrapped in a new JsonArray on each call.
            return new JsonArray((JSONArray) mContent);
        } else {
            return null;
        }
    }

    public JsonObject getJsonObject() {
        if (mContent instanceof JsonObjectOrArray) {
            JsonObjectOrArray content = (JsonObjectOrArray) mContent;
            return content.getJsonObject();
        } else if (mContent instanceof JsonObject) {
            return (JsonObject) mContent;
        } else if (mContent instanceof JSONObject) {
            // Raw content is wrapped in a new JsonObject on each call.
            return new JsonObject((JSONObject) mContent);
        } else {
            return null;
        }
    }

    public int getResultType() {
        return mResultType;
    }

    public boolean isUnauthorized401() {
        // The null check must come first, because comparing the Integer with 401 unboxes it.
        return mResultType == NetResultType.INVALID_RSP_CODE && mHttpRspCode != null && mHttpRspCode == 401;
    }

    public boolean success() {
        // A SUCCESS code alone is not enough; for example, new NetResult(SUCCESS, null, 200, "OK")
        // returns false because it has no content.
        return NetResultType.success(mResultType) && mContent != null;
    }

    @Override
    public String toString() {
        // A missing code or message prints as "null", for example "NetResult [INVALID_RSP_CODE 401
        // Unauthorized]" or "NetResult [SUCCESS null null]".
        return "NetResult [" + NetResultType.toString(mResultType) + " " + mHttpRspCode + " " + mHttpRspMsg + "]";
    }
}
