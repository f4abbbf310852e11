/*
 * Opens a named asset through the Activity's AssetManager and either parses its full text into a
 * JSONObject or wraps it in a streaming android.util.JsonReader, returning null when opening or
 * reading fails.
 */
package com.ralrevio.support.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils for JSON stuff in the app.
 */
public class StdJSONUtils {

    public static JSONObject loadJSONFromAsset(Activity activity, String filename) {
        String json;
        try {
            InputStream is = activity.getAssets().open(filename);

            // The buffer is sized from available(), and the loop reads until that many bytes
            // arrive or read returns 0 or -1; only the bytes actually read are decoded as UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            int offset = 0;
            int count;
            while (offset < size && (count = is.read(buffer, offset, size - offset)) > 0) {
                offset += count;
            }

            is.close();

            json = new String(buffer, 0, offset, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // Malformed JSON is printed and leaves obj null, so callers get null for both I/O and
        // parse failures.
        JSONObject obj = null;

        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static JsonReader loadJSONReaderFromAsset(Activity activity, String filename) {
        try {
            AssetManager mgr = activity.getAssets();

            if (mgr == null) {
                return null;
            } else {
                InputStream inStr = mgr.open(filename);
                InputStreamReader iSReader = null;

                iSReader = new InputStreamReader(inStr, "UTF-8");

                JsonReader reader = null;

                // The returned reader holds the asset stream open; the caller must close it.
                reader = new JsonReader(iSReader);

                return reader;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
