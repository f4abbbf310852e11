/*
 * Streams JSON into an android.util.JsonWriter with null-aware helpers for numbers, strings,
 * enums, maps, time values, nested org.json trees and objects that write themselves through
 * IJsonWriter. The usual sequence is create(file), which opens the root object, then named put
 * calls, then close(), which ends that root object and closes the stream. Named puts emit a name
 * before the value, so they belong inside an object, while the unnamed forms write bare values for
 * use inside arrays. A single static date format is shared by every instance and is locked while
 * in use.
 */
package com.ralrevio.common.io;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWriter {

    private static final String TAG = "JsonWriter";

    /**
     * SimpleDateFormat keeps mutable state and is shared by every instance, so putTimeMs formats
     * only while holding a lock on it.
     */
    private static final SimpleDateFormat DATE_FMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // Fixed to GMT so the trailing literal 'Z' in the pattern matches the written time.
        DATE_FMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Implementers write their own name/value pairs into an object the caller has already begun
     * and will end; trim is passed through unchanged.
     */
    public interface IJsonWriter {
        void toJson(JsonWriter jsonWriter, boolean trim) throws IOException;
    }

    private final android.util.JsonWriter mJsonWriter;

    public JsonWriter(android.util.JsonWriter jsonWriter) {
        mJsonWriter = jsonWriter;
    }

    public void beginArray(String name) throws IOException {
        mJsonWriter.name(name);
        mJsonWriter.beginArray();
    }

    public void beginArray() throws IOException {
        mJsonWriter.beginArray();
    }

    public void beginObject(String name) throws IOException {
        mJsonWriter.name(name);
        mJsonWriter.beginObject();
    }

    public void beginObject() throws IOException {
        mJsonWriter.beginObject();
    }

    /**
     * Pairs with create(File): ends the root object it opened, then closes the stream. A failing
     * endObject is only logged, so the close is still attempted.
     */
    public void close() {
        try {
            mJsonWriter.endObject();
        } catch (IOException e) {
            Log.e(TAG, "close IOException (endObject)", e);
            e.printStackTrace();
        }

        try {
            mJsonWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "close IOException (close)", e);
            e.printStackTrace();
        }
    }

    public void endArray() throws IOException {
        mJsonWriter.endArray();
    }

    public void endObject() throws IOException {
        mJsonWriter.endObject();
    }

    public void put(String name, Number number) throws IOException {
        mJsonWriter.name(name);
        if (number != null) {
            mJsonWriter.value(number);
        } else {
            mJsonWriter.nullValue();
        }
    }

    public void put(String name, int value) throws IOException {
        mJsonWriter.name(name);
        mJsonWriter.value(value);
    }

    public void put(Number number) throws IOException {
        mJsonWriter.value(number);
    }

    /**
     * A null value writes nothing at all, so inside an array that element is left out instead of
     * written as null.
     */
    public void put(String value) throws IOException {
        if (value != null)
            mJsonWriter.value(value);
    }

    public void put(String name, TimePeriod period) throws IOException {
        mJsonWriter.name(name);
        if (period != null) {
            mJsonWriter.value(period.toString());
        } else {
            mJsonWriter.nullValue();
        }
    }

    public void put(String name, long value) throws IOException {
        mJsonWriter.name(name);
        mJsonWriter.value(value);
    }

    public void put(String name, Boolean value) throws IOException {
        mJsonWriter.name(name);
        if (value != null) {
            mJsonWriter.value(value);
        } else {
            mJsonWriter.nullValue();
        }
    }

    public void put(Boolean value) throws IOException {
        mJsonWriter.value(value);
    }

    public void put(String name, String value) throws IOException {
        mJsonWriter.name(name);
        if (value != null) {
            mJsonWriter.value(value);
        } else {
            mJsonWriter.nullValue();
        }
    }

    /**
     * Each entry goes through put(String, String), so a null map value becomes a JSON null under
     * its key.
     */
    public void put(String name, Map<String, String> map) throws IOException {
        mJsonWriter.name(name);
        if (map != null) {
            mJsonWriter.beginObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
            mJsonWriter.endObject();
        } else {
            mJsonWriter.nullValue();
        }
    }

    /**
     * Writes name(), not toString(); putArrayOfEnums below uses toString().
     */
    public void put(String name, Enum<?> value) throws IOException {
        mJsonWriter.name(name);
        if (value != null) {
            mJsonWriter.value(value.name());
        } else {
            mJsonWriter.nullValue();
        }
    }

    public void put(String name, IJsonWriter value, boolean trim) throws IOException {
        mJsonWriter.name(name);
        if (value != null) {
            mJsonWriter.beginObject();
            value.toJson(this, trim);
            mJsonWriter.endObject();
        } else {
            mJsonWriter.nullValue();
        }
    }

    /**
     * Copies an org.json object key by key, recursing into nested objects and arrays. A null name
     * begins an unnamed object, which is how array elements are written. Integer, Long and Double
     * resolve to put(String, Number); any other value type, for example JSONObject.NULL, becomes a
     * JSON null.
     */
    public void put(String name, JSONObject value) throws IOException, JSONException {
        if (name != null) {
            beginObject(name);
        } else {
            beginObject();
        }

        Iterator<String> keyIter = value.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            Object val = value.get(key);
            if (val instanceof JSONObject) {
                put(key, (JSONObject) val);
            } else if (val instanceof JSONArray) {
                put(key, (JSONArray) val);
            } else if (val instanceof String) {
                put(key, (String) val);
            } else if (val instanceof Boolean) {
                put(key, (Boolean) val);
            } else if (val instanceof Integer) {
                put(key, (Integer) val);
            } else if (val instanceof Long) {
                put(key, (Long) val);
            } else if (val instanceof Double) {
                put(key, (Double) val);
            } else {
                putNull(key);
            }
        }
        endObject();
    }

    /**
     * Array counterpart of the object copy: elements are written in index order with no names,
     * nested containers go through the null-name forms, and unhandled types become null.
     */
    public void put(String name, JSONArray value) throws IOException, JSONException {
        if (name != null) {
            beginArray(name);
        } else {
            beginArray();
        }

        for (int i = 0; i < value.length(); i++) {
            Object val = value.get(i);
            if (val instanceof JSONObject) {
                put(null, (JSONObject) val);
            } else if (val instanceof JSONArray) {
                put(null, (JSONArray) val);
            } else if (val instanceof String) {
                put((String) val);
            } else if (val instanceof Boolean) {
                put((Boolean) val);
            } else if (val instanceof Integer) {
                mJsonWriter.value((Integer) val);
            } else if (val instanceof Long) {
                mJsonWriter.value((Long) val);
            } else if (val instanceof Double) {
                mJsonWriter.value((Double) val);
            } else {
                mJsonWriter.nullValue();
            }
        }
        endArray();
    }

    public void putArrayOfEnums(String name, Collection<? extends Enum<?>> c) throws IOException {
        beginArray(name);
        for (Enum<?> w : c) {
            mJsonWriter.value(w.toString());
        }
        endArray();
    }

    /**
     * Each integer is written as its string, so a collection of 1 and 2 gives ["1","2"]. A null
     * collection yields an empty array.
     */
    public void putArrayOfInts(String name, Collection<? extends Integer> c) throws IOException {
        beginArray(name);
        if (c != null) {
            for (Integer w : c) {
                mJsonWriter.value(w.toString());
            }
        }
        endArray();
    }

    /**
     * A null collection yields an empty array and null elements are skipped. Every other element
     * is wrapped in its own begin/end object, so toJson only has to write fields.
     */
    public void putArrayOfObjects(String name, Collection<? extends IJsonWriter> c, boolean trim) throws IOException {
        beginArray(name);
        if (c != null) {
            for (IJsonWriter o : c) {
                if (o != null) {
                    mJsonWriter.beginObject();
                    o.toJson(this, trim);
                    mJsonWriter.endObject();
                }
            }
        }
        endArray();
    }

    public void putArrayOfStrings(String name, Collection<? extends String> c) throws IOException {
        beginArray(name);
        for (String s : c) {
            mJsonWriter.value(s);
        }
        endArray();
    }

    public void putNull(String name) throws IOException {
        mJsonWriter.name(name);
        mJsonWriter.nullValue();
    }

    /**
     * Zero counts as no time and is written as null. Any other value is formatted with the shared
     * GMT pattern while holding its lock.
     */
    public void putTimeMs(String name, long ms) throws IOException {
        mJsonWriter.name(name);
        if (ms != 0) {
            synchronized (DATE_FMT) {
                mJsonWriter.value(TimeInstant.fromMs(ms).format(DATE_FMT));
            }
        } else {
            mJsonWriter.nullValue();
        }
    }

    public void setIndent(String indent) {
        mJsonWriter.setIndent(indent);
    }

    /**
     * Builds FileWriter, then BufferedWriter, then android.util.JsonWriter, and begins the root
     * object before returning. Callers therefore start with named puts and must finish with
     * close(). A null file or an IOException while opening gives null.
     */
    public static JsonWriter create(File file) {
        if (file == null) {
            Log.e(TAG, "create no file");
            return null;
        }

        Log.v(TAG, "create", file);

        try {
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            android.util.JsonWriter jsonWriter = new android.util.JsonWriter(bufferedWriter);
            jsonWriter.beginObject();
            return new JsonWriter(jsonWriter);
        } catch (IOException e) {
            Log.e(TAG, "create IOException", e);
            e.printStackTrace();
        }

        return null;
    }
}
