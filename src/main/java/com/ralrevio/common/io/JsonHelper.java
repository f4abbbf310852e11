package com.ralrevio.common.io;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static methods for JSON.
 */
public class JsonHelper {

    private static final String TAG = "JsonHelper";

    /**
     * FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
     * LOCALE = Locale.US
     */
    private static final DateFormat ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    // Semi-public API /////////////////////////////////////////////////////////////////////////////

    public static JSONArray arrayFromStream(InputStream is) {
        String data = StreamHelper.fromStream(is);
        if (data == null) {
            Log.e(TAG, "fromStream StreamHelper.fromStream() return null");
            return null;
        }
        try {
            // Null is returned both when the stream can't be read and when its text is not a JSON
            // array.
            return new JSONArray(data);
        } catch (JSONException e) {
            Log.e(TAG, "fromStream JSONException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return boolean obtained from the specified key or defaultVal if not present or invalid type
     */
    public static boolean bool(JSONObject jo, String key, boolean defaultVal) {
        Object value = jo.opt(key);
        if (value != null) {
            if (value instanceof Boolean) {
                return (boolean) value;
            } else if (value instanceof Integer) {
                // Only Integer is accepted as a numeric flag, and only values above zero count as
                // true. A negative value is false, and a Long or Double falls through to the
                // default.
                return (int) value > 0;
            } else {
                Log.es(TAG, "Unexpected type for " + key + " " + value.getClass().getSimpleName());
            }
        }
        return defaultVal;
    }

    public static JSONObject copy(JSONObject source) {
        // Deep copy by serialising and reparsing, so the copy shares no nested objects with the
        // source. A null source or any parse failure returns null.
        try {
            return new JSONObject(source.toString());
        } catch (Exception e) {
            Log.e(TAG, "copy Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static String fixJsonKey(String key) {
        // Keeps only letters, digits, "_" and "-", and prefixes "_" when the result starts with a
        // digit. For example "3 km/h" becomes "3kmh" and then "_3kmh". A key with no allowed
        // characters becomes an empty string.
        key = key.replaceAll("[^a-zA-Z0-9_-]", "");
        if (key.matches("^\\d.*")) {
            key = "_" + key;
        }
        return key;
    }

    public static JSONObject fromFile(File file) {
        if (file == null) {
            Log.e(TAG, "fromFile no file");
            return null;
        }
        try {
            return JsonHelper.fromStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "fromStream FileNotFoundException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject fromStream(InputStream is) {
        String data = StreamHelper.fromStream(is);
        if (data == null) {
            Log.e(TAG, "fromStream StreamHelper.fromStream() return null");
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, "fromStream JSONException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static Object get(JSONArray ja, int index) {
        try {
            return ja.get(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONArray ja, int index) {
        try {
            return ja.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JsonObject getJsonObject(JSONArray ja, int index) {
        // Null is returned both for an out-of-range index and for an element that is not an
        // object.
        Object got = get(ja, index);

        if (got instanceof JSONObject) {
            return new JsonObject((JSONObject) got);
        }

        return null;
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }

    public static boolean isNull(Object value) {
        // JSONObject.NULL is the explicit JSON null value and counts as null, just like a missing
        // value.
        return value == null || JSONObject.NULL.equals(value);
    }

    /**
     * @return the JSON object or array represented by the specified InputStream, null if it could not be read
     */
    public static JsonObjectOrArray jsonFromStream(InputStream is) {
        String data = StreamHelper.fromStream(is);
        if (data == null) {
            Log.e(TAG, "fromStream StreamHelper.fromStream() return null");
            return null;
        }
        return JsonObjectOrArray.create(data);
    }

    public static JSONObject newJSONObject(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String nextName(JsonReader jr) throws JSONException {
        try {
            // IOException is rethrown as JSONException, so callers handle a single exception type.
            String name = jr.nextName();
            if (name == null) {
                throw new JSONException("No name");
            }
            return name;
        } catch (IOException e) {
            e.printStackTrace();
            throw new JSONException(e.getMessage());
        }
    }

    public static Boolean optBoolean(JSONObject jo, String key) {
        Object value = jo.opt(key);
        return toBoolean(value);
    }

    public static boolean optBoolean(JSONObject jo, String key, boolean defaultValue) {
        return bool(jo, key, defaultValue);
    }

    public static Number optNumber(JSONObject jo, String key) {
        Object value = jo.opt(key);
        return toNumber(value);
    }

    public static String optString(JSONObject jo, String key, String defaultValue) {
        String value = optString(jo, key);
        return value != null ? value : defaultValue;
    }

    /**
     * A non-string value such as a number gives null rather than its text.
     */
    public static String optString(JSONObject jo, String key) {
        Object value = jo.opt(key);
        if (isNull(value)) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    public static boolean put(JSONObject jo, String key, Object value) {
        try {
            Object current = jo.opt(key);
            jo.put(key, value);
            // Reports whether the stored value changed. A key that was absent before always counts
            // as a change.
            return current == null || !current.equals(value); // return did something change
        } catch (JSONException e) {
            Log.e(TAG, "put JSONException", e);
            e.printStackTrace();
            return false;
        }
    }

    public static Object query(JSONObject jo, String path) {
        return query(jo, path, false);
    }

    public static Boolean queryBool(JSONObject jo, String path) {
        Object found = query(jo, path);
        return toBoolean(found);
    }


    /**
     * @return boolean obtained from the specified path or defaultVal if not present
     */
    public static boolean queryBool(JSONObject jo, String path, boolean defaultVal) {
        Boolean found = queryBool(jo, path);
        return found != null ? found : defaultVal;
    }

    public static double queryDouble(JSONObject jo, String path, double defaultVal) {
        Double found = queryDouble(jo, path);
        return found != null ? found : defaultVal;
    }

    public static Double queryDouble(JSONObject jo, String path) {
        Number found = queryNumber(jo, path);
        return found != null ? found.doubleValue() : null;
    }

    public static Date queryISO8601Date(JSONObject jo, String path) {
        Object found = query(jo, path);
        return (found instanceof String) ? toISO8601Date((String) found) : null;
    }

    public static int queryInt(JSONObject jo, String path, int defaultVal) {
        Number got = queryNumber(jo, path);
        // intValue truncates, so a stored 2.9 returns 2. Numeric strings are converted through
        // toNumber first.
        return got != null ? got.intValue() : defaultVal;
    }

    public static Integer queryInt(JSONObject jo, String path) {
        Number found = queryNumber(jo, path);
        return found != null ? found.intValue() : null;
    }

    public static JSONArray queryJSONArray(JSONObject jo, String path) {
        Object found = query(jo, path);
        return (found instanceof JSONArray) ? (JSONArray) found : null;
    }

    public static JSONObject queryJSONObject(JSONObject jo, String path) {
        Object found = query(jo, path);
        return (found instanceof JSONObject) ? (JSONObject) found : null;
    }

    public static JsonArray queryJsonArray(JSONObject jo, String path) {
        JSONArray ja = queryJSONArray(jo, path);
        return ja != null ? new JsonArray(ja) : null;
    }

    public static JsonObject queryJsonObject(JSONObject jo, String path) {
        JSONObject jo2 = queryJSONObject(jo, path);
        return jo2 != null ? new JsonObject(jo2) : null;
    }

    public static Long queryLong(JSONObject jo, String path) {
        Number found = queryNumber(jo, path);
        return found != null ? found.longValue() : null;
    }

    public static long queryLong(JSONObject jo, String path, long defaultVal) {
        Number found = queryNumber(jo, path);
        return found != null ? found.longValue() : defaultVal;
    }

    public static Number queryNumber(JSONObject jo, String path, Number defaultval) {
        Number found = queryNumber(jo, path);
        return found != null ? found : defaultval;
    }

    public static Number queryNumber(JSONObject jo, String path) {
        Object found = query(jo, path);
        return toNumber(found);
    }

    public static String queryString(JSONObject jo, String path, String defaultVal) {
        String found = queryString(jo, path);
        return found != null ? found : defaultVal;
    }

    public static String queryString(JSONObject jo, String path) {
        Object found = query(jo, path);
        // Numbers are not converted to text, and empty strings arrive here as null, so both return
        // the default in the overload above.
        return (found instanceof String) ? (String) found : null;
    }

    /**
     * Static method that uses a passed JsonReader to get the next token, and if it's a boolean, will return its value. Otherwise will
     * ignore the value and return the default boolean value (this prevents an exception being thrown if the JsonObject's name is not a boolean).
     *
     * @param reader        positioned at header name
     * @param defaultValue  value to return if token is not a boolean
     * @return              token value
     * @throws IOException  thrown on error reading the stream
     */
    public static boolean readNextBoolean(JsonReader reader, boolean defaultValue) throws IOException {
        // A token of another type is skipped rather than left in place, so the reader stays
        // aligned on the next name whatever this value held. The reader must already be past the
        // name and positioned at the value.
        JsonToken token = reader.peek();
        if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * Static method that uses a passed JsonReader to get the next token, and if it's a double, will return its value. Otherwise will
     * ignore the value and return the default double value (this prevents an exception being thrown if the JsonObject's name is not a double).
     *
     * @param reader        positioned at header name
     * @param defaultValue  value to return if token is not a double
     * @return              token value
     * @throws IOException  thrown on error reading the stream
     */
    public static double readNextDouble(JsonReader reader, double defaultValue) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER) {
            return reader.nextDouble();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * Convenience method using the static method readNextDouble with the default value set to null.
     *
     * @param reader        positioned at header name
     * @return              token value or null is not valid
     * @throws IOException  thrown on error reading the stream
     */
    public static Double readNextDouble(JsonReader reader) throws IOException {
        Double ret;
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER) {
            ret = reader.nextDouble();
        } else {
            reader.skipValue();
            ret = null;
        }
        return ret;
    }

    /**
     * Static method that uses a passed JsonReader to get the next token, and if it's a number, will return its value as an int. Otherwise will
     * ignore the value and return the default int value (this prevents an exception being thrown if the JsonObject's name is not an int).
     *
     * @param reader        positioned at header name
     * @param defaultValue  value to return if token is not a number
     * @return              token value
     * @throws IOException  thrown on error reading the stream
     */
    public static int readNextInt(JsonReader reader, int defaultValue) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER) {
            // JsonReader.nextInt throws NumberFormatException when the number is fractional or
            // outside int range, so only a non-number token falls back to the default.
            return reader.nextInt();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * Convenience method using the static method readNextInt with the default value set to null.
     *
     * @param reader        positioned at header name
     * @return              token value or null is not valid
     * @throws IOException  thrown on error reading the stream
     */
    public static Integer readNextInt(JsonReader reader) throws IOException {
        Integer ret;
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER) {
            ret = reader.nextInt();
        } else {
            reader.skipValue();
            ret = null;
        }
        return ret;
    }

    /**
     * Utility method that will validate the next header to be an ISO 8601 formatted timestamp. The JsonReader must be positioned pointing to the
     * timestamp being expected (as opposed to positioned at the timestamp name).
     *
     * @param reader        positioned at header name
     * @return              parsed date or null if not an ISO 8601 formatted date
     * @throws IOException  thrown on error reading the stream
     */
    public static Date readNextISO8601Date(JsonReader reader) throws IOException {
        Date ret = null;
        // A value that is not a string or number is skipped and gives null. A string that is not
        // in the expected timestamp layout also gives null.
        String token = readNextString(reader);
        if (token != null) {
            ret = toISO8601Date(token);
        }
        return ret;
    }

    /**
     * Static method that uses a passed JsonReader to get the next token, and if it's a long, will return its value. Otherwise will
     * ignore the value and return the default long value (this prevents an exception being thrown if the JsonObject's name is not a long).
     *
     * @param reader        positioned at header name
     * @param defaultValue  value to return if token is not valid
     * @return              token value
     * @throws IOException  thrown on error reading the stream
     */
    public static long readNextLong(JsonReader reader, long defaultValue) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NUMBER) {
            // nextLong likewise throws for fractional numbers instead of returning the default.
            return reader.nextLong();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * Static method that uses a passed JsonReader to get the next token, and if it's a string or number, will return its value. Otherwise will
     * ignore the value and return null (this prevents an exception being thrown if the JsonObject's name is not a string).
     *
     * @param reader        positioned at header name
     * @return              token value or null if token is not a supported type
     * @throws IOException  thrown on error reading the stream
     */
    public static String readNextString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        // Numbers are accepted too and returned as their literal text.
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            return reader.nextString();
        } else {
            reader.skipValue();
            return null;
        }
    }

    public static Object remove(JSONObject jo, String path) {
        return query(jo, path, true);
    }

    public static Boolean toBoolean(Object obj) {
        if (isNull(obj)) {
            return null;
        }
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }
        // Same rule as bool(): an Integer above zero is true, zero or below is false, and other
        // numeric types give null.
        if (obj instanceof Integer) {
            return (int) obj > 0;
        }
        return null;
    }

    /**
     * Convenience method for converting an ISO8601 timestamp string into a Date type.
     *
     * @param token         string that represents an ISO 8601 formatted timestamp
     * @return              parsed date, or null if it could not be parsed
     */
    public static Date toISO8601Date(String token) {
        try {
            // Every "Z" is replaced, so a UTC suffix becomes "+00:00" and is then handled like an
            // explicit offset. The cut below assumes the exact layout "yyyy-MM-ddTHH:mm:ss+hh:mm":
            // characters 0-18 hold date and time, 19 the sign, 20-21 the hours and 22 the colon,
            // so "+02:00" becomes "+0200", which the "Z" pattern letter parses. Fractional seconds
            // or any other length drop the wrong character and parsing fails. Input shorter than
            // 23 characters throws, and null is returned.
            token = token.replace("Z", "+00:00");
            // drop the colon of the "+hh:mm" zone offset
            token = token.substring(0, 22) + token.substring(23);
            // SimpleDateFormat keeps parse state in the instance, so the shared formatter is only
            // used while holding its lock.
            synchronized (ISO8601_FORMAT) {
                return ISO8601_FORMAT.parse(token);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryISO8601Date Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static Number toNumber(Object obj) {
        if (isNull(obj)) {
            return null;
        }
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof String) {
            return Convert.toNumber((String) obj);
        }
        return null;
    }

    public static boolean writeToFile(JSONArray ja, File file) {
        return writeToFileInternal(ja, file);
    }

    public static boolean writeToFile(JSONObject jo, File file) {
        return writeToFileInternal(jo, file);
    }

    /**
     * Writes a JSONObject or JSONArray to a GZIP file without using the Android JsonWriter streaming class.
     *
     * @param obj       JSONObject or JSONArray to save
     * @param file      file to write JSON to
     * @return          true if successful, false otherwise
     */
    public static boolean writeToGZipFile(Object obj, File file) {
        if( !(obj instanceof JSONArray || obj instanceof JSONObject) ) {
            Log.e(TAG, "writeToFile not a JSONArray or JSONObject");
            return false;
        }

        Writer writer = null;
        try {
            // UTF-8 is set explicitly for the compressed output. The GZIP stream is finished by the
            // close before returning true, so a failed final flush returns false.
            writer = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8);
            writer.write(obj.toString());
            writer.close();
            return true;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "writeToGZipFile UnsupportedEncodingException", e.getMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeToGZipFile FileNotFoundException", e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "writeToGZipFile IOException", e.getMessage());
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "writeToGZipFile IOException (close)", e);
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Walks a ":"-separated path. Object segments are keys and array segments must parse as ints,
     * so "laps:0:speed" reads speed from the first element of laps. A missing key or an
     * out-of-range index throws JSONException, which yields null without logging. A bad index or a
     * null path is logged at verbose level and also yields null.
     */
    private static Object query(JSONObject jo, String path, boolean remove) {
        try {
            Object root = jo;
            String[] names = path.split(":");
            for (int i = 0; i < names.length; i++) {
                boolean last = (i == names.length - 1);
                String name = names[i];
                if (root instanceof JSONObject) {
                    JSONObject jo2 = (JSONObject) root;
                    Object child = jo2.get(name);
                    // Only the final segment is removed, and the value found before removal is
                    // still returned, so remove() hands back what it took out.
                    if (last && remove) {
                        jo2.remove(name);
                    }
                    root = child;
                } else if (root instanceof JSONArray) {
                    int index = Integer.parseInt(name);
                    JSONArray ja = (JSONArray) root;
                    Object child = ja.get(index);
                    if (last && remove) {
                        ja.remove(index);
                    }
                    root = child;
                } else {
                    return null;
                }
            }
            // Empty strings and JSONObject.NULL both come back as null, so every query* method
            // treats them like absent keys.
            if (root instanceof String && root.toString().isEmpty()) {
                return null;
            }
            return JSONObject.NULL.equals(root) ? null : root;
        } catch (JSONException e) {
            return null;
        } catch (Exception e) {
            Log.v(TAG, "query", path, "FAILED", e);
            return null;
        }
    }

    /**
     * Writes a JSONObject or JSONArray to a file using the Android JsonWriter streaming class.
     *
     * @param obj       JSONObject or JSONArray to save
     * @param file      file to write JSON to
     * @return          true if successful, false otherwise
     */
    private static boolean writeToFileInternal(Object obj, File file) {
        // Unlike writeToGZipFile, a wrong type here throws instead of returning false.
        if (!(obj instanceof JSONArray || obj instanceof JSONObject)) {
            throw new IllegalArgumentException(obj.getClass().getSimpleName());
        }

        boolean success = false;
        android.util.JsonWriter jw = null;
        try {
            jw = new android.util.JsonWriter(new BufferedWriter(new FileWriter(file)));
            writeToJsonWriter(jw, null, obj);
            success = true;
        } catch (IOException e) {
            Log.e(TAG, "writeToFileInternal IOException", e);
            e.printStackTrace();
        } catch (JSONException e) {
            Log.e(TAG, "writeToFileInternal JSONException", e);
            e.printStackTrace();
        } finally {
            if (jw != null) {
                try {
                    jw.close();
                } catch (IOException e) {
                    Log.e(TAG, "writeToFileInternal (close)", e);
                    e.printStackTrace();
                    success = false;
                }
            }
        }

        // The writer is closed in the finally block before this point, so the file is no longer
        // held open when a partial file from a failed write is deleted.
        if (!success) {
            boolean deleted = file.delete();
            Log.de(TAG, deleted, "writeToFileInternal delete", ToString.ok(deleted));
        }

        return success;
    }

    /**
     * Helper method that iterates through a nested JsonObject and adds each node's key and value to the JsonWriter.
     *
     * @param jw            JsonWriter to wrap a JsonObject
     * @param key           key for the current JsonObject
     * @param obj           value associated with the JsonObject key
     * @throws IOException  thrown on error writing the JsonObject to the stream
     * @throws JSONException thrown on invalid JsonObject read
     */
    private static void writeToJsonWriter(android.util.JsonWriter jw, String key, Object obj) throws IOException, JSONException {
        // The name is written before the value, so a child's key comes before its object or array.
        // Array elements are passed a null key and are written without one.
        if (key != null) {
            jw.name(key);
        }
        if (obj instanceof JSONObject) {
            JSONObject jo = (JSONObject) obj;
            jw.beginObject();
            Iterator<String> iter = jo.keys();
            if (iter != null) {
                while (iter.hasNext()) {
                    // The key parameter is reused for the child keys. This is safe only because
                    // this call's own name was already written above.
                    key = iter.next();
                    Object value = jo.get(key);
                    if (value != null) {
                        writeToJsonWriter(jw, key, value);
                    }
                }
            }
            jw.endObject();
        } else if (obj instanceof JSONArray) {
            JSONArray ja = (JSONArray) obj;
            jw.beginArray();
            int size = ja.length();
            for (int i = 0; i < size; i++) {
                Object value = ja.get(i);
                if (value != null) {
                    writeToJsonWriter(jw, null, value);
                }
            }
            jw.endArray();
        } else if (obj instanceof String) {
            jw.value((String) obj);
        } else if (obj instanceof Integer) {
            jw.value((Integer) obj);
        } else if (obj instanceof Number) {
            jw.value((Number) obj);
        } else if (obj instanceof Boolean) {
            jw.value(((Boolean) obj));
        } else {
            jw.nullValue();
        }
    }
}
