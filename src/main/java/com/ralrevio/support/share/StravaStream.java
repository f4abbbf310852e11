/*
 * Downloads per-sample data streams for an activity or route into a JSON file in an internal
 * folder chosen by source, and later replays that file value by value to a callback. fetch, load
 * and delete all resolve the same path through createFile, so a file written by fetch is the one
 * load finds and delete removes. loadOrFetch tries the local file first and falls back to fetch.
 * The callback variants run the blocking versions on an AsyncTask and pass the result, which may
 * be null, to a StravaStreamCallback. loop reads the file as an array of objects that each name a
 * stream type and hold a data array, and turns each element into the Java type that stream type
 * implies.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.JsonReader;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.support.database.StdFileManager;

import java.io.File;
import java.io.FileReader;
import java.net.HttpURLConnection;

import org.json.JSONException;

/**
 * An instance only wraps a file path and reads nothing until loop is called; each loop opens its
 * own reader, so one instance can be looped more than once.
 */
public class StravaStream {
    private static final String TAG = "StravaStream";

    /**
     * Chooses both the API collection and the local subfolder for a stream; getKey supplies the
     * path segment used in both places.
     */
    public enum StravaStreamSource {
        ACTIVITY, ROUTE;

        public String getKey() {
            switch (this) {
                case ROUTE:
                    return "routes";
                case ACTIVITY:
                    return "activities";
                // With only two constants this branch can't be reached; it logs an assertion and
                // returns a fixed fallback key.
                default:
                    Log.assert_(this);
                    return "unrecognized";
            }
        }
    }

    /**
     * Each key is the stream name used in the request path and also in the "type" field of the
     * downloaded JSON, which is how fromKey maps a response back to a constant.
     */
    public enum StravaStreamType {
        TIME("time"),
        LOCATIONS("latlng"),
        DISTANCE("distance"),
        ALTITUDE("altitude"),
        VELOCITY_SMOOTH("velocity_smooth"),
        HEARTRATE("heartrate"),
        CADENCE("cadence"),
        WATTS("watts"),
        TEMP("temp"),
        MOVING("moving"),
        GRADE_SMOOTH("grade_smooth");

        /**
         * Cached result of values(), so lookups and the ACTIVITY request don't allocate a new
         * array on each call; it keeps declaration order, which is the order of keys in the
         * request.
         */
        public static final StravaStreamType[] VALUES = StravaStreamType.values();

        private final String mKey;

        StravaStreamType(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        public boolean isAltitude() {
            return (this == ALTITUDE);
        }

        public boolean isLocation() {
            return (this == LOCATIONS);
        }

        /**
         * Example: fromKey("watts", TIME) gives WATTS, while an unknown key such as "power" falls
         * back to TIME.
         */
        public static StravaStreamType fromKey(String key, StravaStreamType defaultValue) {
            StravaStreamType result = fromKey(key);
            if (result != null) return result;
            return defaultValue;
        }

        /**
         * Linear search over every constant that returns null when nothing matches; because the
         * comparison is mKey.equals(key), a null key also yields null rather than throwing.
         */
        public static StravaStreamType fromKey(String key) {
            for (StravaStreamType fit : VALUES) {
                if (fit.mKey.equals(key)) {
                    return fit;
                }
            }
            return null;
        }

        /**
         * Joins the keys with commas and strips the trailing comma. LOCATIONS, ALTITUDE, DISTANCE
         * gives "latlng,altitude,distance", and no arguments give an empty string.
         */
        private static String getStreamTypesStr(StravaStreamType... streamTypes) {
            StringBuilder builder = new StringBuilder();
            for (StravaStreamType streamType : streamTypes) {
                builder.append(streamType.getKey())
                       .append(",");
            }
            String streamTypesStr = builder.toString().replaceAll(",$", "");
            return new StringBuilder(streamTypesStr).toString();
        }
    }

    /**
     * Return true from onValue to stop the loop. index starts at 0 in each stream's data array.
     */
    public interface StravaStreamLoopCallback {
        boolean onValue(@NonNull StravaStreamType streamType, int index, @NonNull Object ojb);
    }

    public interface StravaStreamCallback {
        void onComplete(@Nullable StravaStream stravaStream);
    }

    @NonNull private final File mFile;

    private StravaStream(@NonNull File file) {
        mFile = file;
    }

    /**
     * Reads the file with a pull parser rather than loading it whole. Each object's "type" must
     * come before its "data". Returns true only after the whole file has been consumed. A missing
     * file, a parse error, an unknown type or a cancellation all end in the catch block, so each
     * of them returns false.
     */
    public boolean loop(@NonNull StravaStreamLoopCallback cb) {
        try (JsonReader jsonReader = new JsonReader(new FileReader(mFile))) {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                Log.v(TAG, "loop new stream");
                jsonReader.beginObject();

                // Reset for every object so a "data" array can't reuse the type of the previous
                // stream.
                StravaStreamType streamType = null;

                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    Log.v(TAG, "loop json elemnt found", name);
                    if (name == null) {
                        Log.e(TAG, "loop no name");
                    } else if (name.equals("type")) {
                        String keyFromName = JsonHelper.readNextString(jsonReader);
                        if (keyFromName != null) {
                            streamType = StravaStreamType.fromKey(keyFromName);
                        }
                        Log.v(TAG, "loop type", keyFromName, streamType);
                        // fromKey returns null for a key it doesn't know, so one unsupported
                        // stream abandons the whole file.
                        if (streamType == null) {
                            throw new JSONException("unrecognized type " + keyFromName);
                        }
                    } else if (name.equals("data")) {
                        // Without a type the element shape is unknown, so data that comes before
                        // its type also abandons the loop.
                        if (streamType == null) {
                            throw new JSONException("data with no type");
                        }
                        jsonReader.beginArray();

                        // Counts the values delivered in this data array; it is the index the
                        // callback receives.
                        int i = 0;
                        while (jsonReader.hasNext()) {
                            boolean cancel = false;
                            switch (streamType) {
                                // Each location is a nested pair [lat, lng], delivered as a
                                // double[2]. A missing number reads as 0.0 because of the default
                                // passed in.
                                case LOCATIONS: {
                                    jsonReader.beginArray();
                                    double lat = JsonHelper.readNextDouble(jsonReader, 0.0d);
                                    double lng = JsonHelper.readNextDouble(jsonReader, 0.0d);
                                    cancel = cb.onValue(streamType, i++, new double[] { lat, lng });
                                    jsonReader.endArray();
                                    break;
                                }
                                case DISTANCE:
                                case ALTITUDE:
                                case VELOCITY_SMOOTH:
                                case GRADE_SMOOTH:
                                    // Autoboxed to Double for the Object parameter. The integer
                                    // and boolean cases below arrive as Integer and Boolean, so a
                                    // callback must cast according to streamType.
                                    double dblValue = JsonHelper.readNextDouble(jsonReader, 0.0d);
                                    cancel = cb.onValue(streamType, i++, dblValue);
                                    break;
                                case TIME:
                                case HEARTRATE:
                                case CADENCE:
                                case WATTS:
                                case TEMP:
                                    int intValue = JsonHelper.readNextInt(jsonReader, 0);
                                    cancel = cb.onValue(streamType, i++, intValue);
                                    break;
                                case MOVING:
                                    boolean boolValue = JsonHelper.readNextBoolean(jsonReader, false);
                                    cancel = cb.onValue(streamType, i++, boolValue);
                                    break;
                            }

                            // Cancellation is raised as an exception so try-with-resources still
                            // closes the reader; the caller sees it as false, the same as a
                            // failure.
                            if (cancel) {
                                throw new JSONException("loop canceled");
                            }
                        }
                        jsonReader.endArray();
                    } else {
                        // Fields other than type and data are read and only logged, which moves
                        // the reader on to the next name.
                        String nextString = JsonHelper.readNextString(jsonReader);
                        Log.v(TAG, "loop", name, nextString);
                    }
                }
                jsonReader.endObject();
            }
            jsonReader.endArray();
            return true;

        } catch (Exception e) {
            Log.e(TAG, "loop Exception", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the file was already absent or was removed, and false only when the folder
     * can't be resolved or the delete fails.
     */
    public static boolean delete(@NonNull StravaStreamSource source, @NonNull String id) {
        File filePath = createFile(source, id);
        if (filePath == null) {
            Log.e(TAG, "delete FS error", source, id);
            return false;
        }
        if (filePath.isFile()) {
            if (!filePath.delete()) {
                Log.e(TAG, "delete delete FAILED", filePath);
                return false;
            }
        }
        Log.d(TAG, "delete OK", source, id);
        return true;
    }

    /**
     * This should 100% only be called from a worker thread.
     *
     * @return a StravaStream object or null if unable to load
     */
    @WorkerThread
    public static StravaStream fetch(@NonNull final Context context,
                                     @NonNull StravaStreamSource source,
                                     @NonNull String id) {

        // Network and file I/O below block, so this enforces a non-UI thread.
        ThreadChecker.assertWorker();
        if (!NetworkChecker.isNetworkAvailable(context)) {
            Log.e(TAG, "fetchSync no network", source, id);
            return null;
        }

        ShareSiteDataStore shareStore = new ShareSiteDataStore(context);
        final String accessToken = shareStore.getAccessToken(ShareSiteType.STRAVA);
        if (accessToken == null) {
            Log.e(TAG, "fetchSync not authorized", source, id);
            return null;
        }

        File filePath = createFile(source, id);
        if (filePath == null) {
            Log.e(TAG, "fetchSync FS error", source, id);
            return null;
        }

        // Any earlier file is removed before the request. If it can't be removed the fetch stops,
        // rather than returning a stream over an old file.
        if (filePath.isFile()) {
            if (!filePath.delete()) {
                Log.e(TAG, "fetchSync delete FAILED", filePath);
                return null;
            }
        }

        // GET /activities/{id}/streams/{types}
        String streamTypesStr = "";
        // Activities request every stream type; routes request only locations, altitude and
        // distance.
        switch (source) {
            case ACTIVITY:
                streamTypesStr = StravaStreamType.getStreamTypesStr(StravaStreamType.VALUES);
                break;
            case ROUTE:
                streamTypesStr = StravaStreamType.getStreamTypesStr(StravaStreamType.LOCATIONS,
                                                                    StravaStreamType.ALTITUDE,
                                                                    StravaStreamType.DISTANCE);
                break;
        }

        String host = "https://www.strava.com/api/v3/";
        // Example: ROUTE with id 42 requests routes/42/streams/latlng,altitude,distance under the
        // API host.
        final String url = host + source.getKey() + "/" + id + "/streams/" + streamTypesStr;

        Log.d(TAG, "fetchSync downloading", url);

        Downloader.DownloadCallback downloadCallback = new Downloader.DownloadCallback() {

            @Override
            protected void onPreConnect(@NonNull HttpURLConnection httpURLConnection) {
                // Set in onPreConnect because HttpURLConnection rejects new request headers once
                // it is connected.
                httpURLConnection.setRequestProperty("Authorization", "access_token " + accessToken);
            }
        };

        // The response body is written straight into filePath. Nothing is parsed here; problems in
        // the content only show up later, when loop returns false.
        Downloader.DownloadResult result = Downloader.downloadSync(url, filePath, null, downloadCallback);

        if (!result.success()) {
            Log.e(TAG, "fetchSync downloadSync", result);
            return null;
        }

        Log.d(TAG, "fetchSync downloadSync OK");
        return new StravaStream(filePath);
    }

    /**
     * Asynchronous form: runs the blocking fetch in the background and passes its result, null on
     * any failure, to cb.onComplete.
     */
    public static void fetch(@NonNull final Context context,
                             @NonNull final StravaStreamSource source,
                             @NonNull final String id,
                             @NonNull final StravaStreamCallback cb) {

        new AsyncTask<Void, Void, StravaStream>(TAG, "fetch") {
            @Override
            protected StravaStream onBackground(Void[] params) {
                return fetch(context, source, id);
            }

            @Override
            protected void onComplete(StravaStream result, boolean cancelled) {
                cb.onComplete(result);
            }
        }.start();
    }

    /**
     * createFile treats a null folder from this call as a file-system error.
     */
    public static File getStravaStreamsFolder(@NonNull final StravaStreamSource source) {
        final StdFileManager fileManager = StdFileManager.get();
        return fileManager.getInternalFolder("/strava/streams/" + source.getKey());
    }

    /**
     * This should 100% only be called from a worker thread.
     *
     * @return a StravaStream object or null if not found
     */
    @WorkerThread
    public static StravaStream load(@NonNull final Context context,
                                    @NonNull StravaStreamSource source,
                                    @NonNull String id) {

        ThreadChecker.assertWorker();

        File filePath = createFile(source, id);
        if (filePath == null) {
            Log.e(TAG, "load FS error", source, id);
            return null;
        }

        // Only the file's existence is checked. A missing file gives null without any network
        // access.
        if (!filePath.isFile()) {
            return null;
        }

        Log.d(TAG, "load file found", filePath);
        return new StravaStream(filePath);
    }

    /**
     * Asynchronous form of loadOrFetch, delivering the same nullable result to cb.
     */
    public static void loadOrFetch(@NonNull final Context context,
                                   @NonNull final StravaStreamSource source,
                                   @NonNull final String id,
                                   @NonNull final StravaStreamCallback cb) {
        new AsyncTask<Void, Void, StravaStream>(TAG, "loadOrFetch") {
            @Override
            protected StravaStream onBackground(Void[] params) {
                return loadOrFetch(context, source, id);
            }

            @Override
            protected void onComplete(StravaStream result, boolean cancelled) {
                cb.onComplete(result);
            }
        }.start();
    }

    /**
     * This should 100% only be called from a worker thread.
     *
     * @return a StravaStream object or null if not found and unable to load
     */
    @WorkerThread
    public static StravaStream loadOrFetch(@NonNull final Context context,
                                           @NonNull StravaStreamSource source,
                                           @NonNull String id) {

        ThreadChecker.assertWorker();

        // A local file is returned as it is, whatever its age; the network is used only when no
        // file exists.
        StravaStream stravaStream = load(context, source, id);

        if (stravaStream != null) {
            Log.d(TAG, "loadOrFetch load complete", source, id);
            return stravaStream;
        }

        Log.d(TAG, "loadOrFetchSync file not found, fetching", source, id);

        return fetch(context, source, id);
    }

    @Nullable
    private static File createFile(@NonNull final StravaStreamSource source,
                                   @NonNull String id) {
        final File folder = getStravaStreamsFolder(source);
        if (folder == null) {
            Log.e(TAG, "createFile FS error");
            return null;
        }
        // Example: ROUTE with id 42 becomes 42.json in the routes streams folder; the id is used
        // in the file name unchanged.
        return new File(folder, id + ".json");
    }


}
