/*
 * Turns RWGPS route JSON into StdRoute objects backed by KCloudRoute records. Three streaming
 * entry points open a file with an Android JsonReader, walk down to each route object and hand it
 * to readNextRoute, which consumes that object's remaining keys and builds the route; the two list
 * decoders pass each result to an RWGPSFactoryCallback. The deprecated fromJson builds the same
 * result from an already parsed org.json object. Both paths send course points through the shared
 * createCoursePoint, which maps the type string to an int and tries to split the instruction into
 * a street, an exit number or nothing. Each public method owns the reader it opens and closes it
 * in its finally block.
 */
package com.ralrevio.support.routes.factory;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.KRouteIdUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.StdRoute;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for creating StdRoute objects from the RWGPS API JSON format.
 */
public class RWGPSFactory {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "RWGPSFactory";

    /**
     * Create a StdRoute from the JSON in a route file.
     *
     * @param file to load
     * @param loadDetail if true the data points are loaded into memory and are available via
     * getStdCrumbs() and getCoursePoints().
     * @return newly created StdRoute or null if error.
     */
    public static StdRoute decodeRouteFile(File file, boolean loadDetail) {
        Log.v(TAG, "decodeRouteFile", file, "loadDetail=" + loadDetail);

        // Stays null unless a readNextRoute call succeeds, so any exception thrown before that
        // makes the method return null.
        StdRoute ret = null;
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new FileReader(file));

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = JsonHelper.nextName(jsonReader);
                // Two layouts are accepted: the old one keeps the route fields at the top level
                // next to "id", and the new one nests them under "route".
                switch (nextName) {
                    // In the old layout readNextRoute consumes all keys after "id" up to the end
                    // of the object, so the outer loop then finds nothing left. Keys that come
                    // before "id" go to the default branch and are skipped, so the old layout
                    // depends on "id" appearing first.
                    case "id":
                        Log.v(TAG,  "decodeRouteFile decoding old format");
                        int id = jsonReader.nextInt();
                        ret = readNextRoute(jsonReader, id, loadDetail, false);
                        break;
                    case "route": // new format
                        Log.v(TAG,  "decodeRouteFile decoding new format");
                        jsonReader.beginObject();
                        // No id is passed here; readNextRoute has to find "id" inside the nested
                        // object or it returns null.
                        ret = readNextRoute(jsonReader, null, loadDetail, false);
                        jsonReader.endObject();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            Log.e(TAG, "decodeRouteFile Exception", e);
            e.printStackTrace();
        } finally {
            // The reader is null when the FileReader constructor threw, for example when the file
            // is missing, so there is nothing to close.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.ve(TAG, ret != null, "decodeRouteFile", ret);
        return ret;
    }

    /**
     * Receives each route that the list decoders build. It is called synchronously, inside the
     * decode loop, before decodeRoutes or decodePinnedRoutes returns, and it is never passed null.
     */
    public static interface RWGPSFactoryCallback {
        public void onRoute(StdRoute stdRoute);
    }

    /**
     * Decode ALL the routes in the JSON file containing the users list of routes.
     * This does not load any of the routes detail eg getStdCrumbs() will be empty.
     */
    public static int decodeRoutes(File file, RWGPSFactoryCallback cb) {
        JsonReader jsonReader = null;
        int routeCount = 0;
        try {
            // Expects an object whose "results" array holds route objects directly; any other
            // top-level key is skipped.
            jsonReader = new JsonReader(new FileReader(file));

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = JsonHelper.nextName(jsonReader);
                switch (nextName) {
                    case "results":
                        jsonReader.beginArray(); // routes [{},{},{},]
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject(); // {
                            // loadDetail is false, so track and course points are skipped. pinned
                            // is false, so every route decoded here has its pinned flag cleared.
                            StdRoute stdRoute = readNextRoute(jsonReader, null, false, false);
                            if (stdRoute != null) {
                                cb.onRoute(stdRoute);
                            }
                            // The count covers every array element, including those for which
                            // readNextRoute returned null, so it can be larger than the number of
                            // callback calls.
                            routeCount++;
                            jsonReader.endObject(); // }
                        }
                        jsonReader.endArray();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            Log.e(TAG, "decodeRoutes Exception", e);
            e.printStackTrace();
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return routeCount;
    }

    /**
     * Decode ALL the routes in the JSON file containing the users list of pinned routes.
     * This does not load any of the routes detail eg getStdCrumbs() will be empty.
     */
    public static int decodePinnedRoutes(File file, RWGPSFactoryCallback cb) {
        JsonReader jsonReader = null;
        int routeCount = 0;
        try {
            // Here each element of "results" is a wrapper object whose route sits under a "route"
            // key; the wrapper's other keys are skipped.
            jsonReader = new JsonReader(new FileReader(file));

            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = JsonHelper.nextName(jsonReader);
                switch (nextName) {
                    case "results":
                        jsonReader.beginArray(); // routes [{},{},{},]
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject(); // {
                            while (jsonReader.hasNext()) {
                                String name = JsonHelper.nextName(jsonReader);
                                switch (name) {
                                    case "route":
                                        jsonReader.beginObject();
                                        // The final true marks every route decoded from this file
                                        // as pinned; this is the only difference from decodeRoutes
                                        // besides the wrapper.
                                        StdRoute stdRoute = readNextRoute(jsonReader, null, false,
                                                                          true);
                                        if (stdRoute != null) {
                                            cb.onRoute(stdRoute);
                                        }
                                        // Only wrapper elements that contain "route" are counted,
                                        // and a failed route is still counted.
                                        routeCount++;
                                        jsonReader.endObject();
                                        break;
                                    default:
                                        jsonReader.skipValue();
                                        break;
                                }
                            }
                            jsonReader.endObject(); // }
                        }
                        jsonReader.endArray();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
        } catch (Exception e) {
            Log.e(TAG, "decodePinnedRoutes Exception", e);
            e.printStackTrace();
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return routeCount;
    }

    /**
     * Reads keys until the end of the current object; the caller must have opened it already and
     * must close it afterwards. rwgpsId carries an id the caller already read, and an "id" key
     * inside the object overrides it. Unknown keys are skipped, so fields may come in any order.
     */
    private static StdRoute readNextRoute(JsonReader jsonReader, Integer rwgpsId,
                                          boolean loadDetail, boolean pinned) throws IOException,
                                                                                     JSONException {
        Integer id = rwgpsId;
        String name = null;
        Double distanceM = null;
        Double elevationM = null;
        Date updatedAt = null;
        Double firstLat = null;
        Double firstLon = null;
        List<StdCrumb> stdCrumbs = new ArrayList<>();
        List<CoursePoint> coursePoints = new ArrayList<>();

        // A key that appears more than once simply overwrites the earlier value; the last
        // occurrence wins.
        while (jsonReader.hasNext()) {
            String nextName = JsonHelper.nextName(jsonReader);
            switch (nextName) {
                case "id":
                    id = JsonHelper.readNextInt(jsonReader);
                    Log.v(TAG, "readNextRoute id", id);
                    break;

                case "name":
                    name = JsonHelper.readNextString(jsonReader);
                    Log.v(TAG, "readNextRoute name", name);
                    break;

                // The top-level "distance" and the "metrics" distance write to the same variable,
                // so whichever comes later in the object wins. The same holds for the two
                // elevation keys.
                case "distance":
                    distanceM = JsonHelper.readNextDouble(jsonReader);
                    Log.v(TAG, "readNextRoute distance", distanceM);
                    break;

                case "elevation_gain":
                    elevationM = JsonHelper.readNextDouble(jsonReader);
                    Log.v(TAG, "readNextRoute elevation", elevationM);
                    break;

                // A string is parsed as an ISO 8601 date and a number is taken as seconds since
                // the epoch. For example 1700 becomes a Date of 1,700,000 ms. Any other token is
                // logged and skipped, leaving updatedAt null.
                case "updated_at":
                    JsonToken peek = jsonReader.peek();
                    if (peek == JsonToken.STRING) {
                        updatedAt = JsonHelper.readNextISO8601Date(jsonReader);
                    } else if (peek == JsonToken.NUMBER) {
                        // Reading the number as a long keeps the multiplication by 1000 in long
                        // arithmetic.
                        long updatedAtSeconds = jsonReader.nextLong();
                        updatedAt = new Date(updatedAtSeconds * 1000);
                    } else {
                        Log.e(TAG, "readNextRoute bad date", peek);
                        jsonReader.skipValue();
                    }
                    Log.v(TAG, "readNextRoute updatedAt", updatedAt);
                    break;

                // The description is read only so that it is consumed and logged; it is not
                // stored.
                case "description":
                    String description = JsonHelper.readNextString(jsonReader);
                    Log.v(TAG, "readNextRoute description", description);
                    break;

                case "first_lat":
                    firstLat = JsonHelper.readNextDouble(jsonReader);
                    Log.v(TAG, "readNextRoute startLat", firstLat);
                    break;

                case "first_lng":
                    firstLon = JsonHelper.readNextDouble(jsonReader);
                    Log.v(TAG, "readNextRoute startLon", firstLon);
                    break;

                // When detail is not wanted, skipValue steps over the whole array without building
                // crumbs, which keeps list decoding cheap.
                case "track_points":
                    if (!loadDetail) {
                        Log.v(TAG, "readNextRoute skipping track_points");
                        jsonReader.skipValue();
                    } else {
                        jsonReader.beginArray(); // track_points [{},{},{},]
                        // Starts at 0, so points at the start of the track that have no "e" get
                        // elevation 0 until the first point that has one.
                        double lastEle = 0;
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject(); // {x:, y:, }
                            Double lat = null;
                            Double lon = null;
                            Double ele = null;
                            Double dist = null;
                            while (jsonReader.hasNext()) {
                                String loc = JsonHelper.nextName(jsonReader);
                                // "y" is the latitude and "x" the longitude, matching how StdCrumb
                                // and GeoLocation are built below.
                                switch (loc) {
                                    case "y":
                                        lat = JsonHelper.readNextDouble(jsonReader);
                                        break;
                                    case "x":
                                        lon = JsonHelper.readNextDouble(jsonReader);
                                        break;
                                    case "e":
                                        ele = JsonHelper.readNextDouble(jsonReader);
                                        if (ele != null) {
                                            lastEle = ele;
                                        }
                                        break;
                                    case "d":
                                        dist = JsonHelper.readNextDouble(jsonReader);
                                        break;
                                    default:
                                        jsonReader.skipValue();
                                        break;
                                }
                            }
                            // A point without "d" gets distance 0 instead of being dropped.
                            if (dist == null) {
                                dist = 0d;
                            }
                            // A point missing either coordinate is skipped with a warning while
                            // the rest of the track is kept; fromJson instead rejects the whole
                            // route in this case.
                            if ((lat != null) && (lon != null)) {
                                // points without an elevation reuse the last known one
                                StdCrumb stdCrumb = new StdCrumb(lat, lon, lastEle, dist);
                                stdCrumbs.add(stdCrumb);
                            } else {
                                Log.w(TAG, "readNextRoute missing lat/lon");
                            }
                            jsonReader.endObject();
                        }
                        jsonReader.endArray();
                        Log.v(TAG, "readNextRoute", stdCrumbs.size(), "crumbs");
                    }
                    break;

                case "course_points":
                    if (!loadDetail) {
                        Log.v(TAG, "readNextRoute skipping course_points");
                        jsonReader.skipValue();
                    } else {
                        jsonReader.beginArray(); // course_points [{},{},{},]
                        while (jsonReader.hasNext()) {
                            jsonReader.beginObject(); // {x:, y:, }
                            // The reader is already inside the point object, and
                            // readNextCoursePoint reads only its keys; the endObject that follows
                            // closes it here.
                            CoursePoint coursePoint = readNextCoursePoint(jsonReader);
                            jsonReader.endObject();
                            // Invalid course points are dropped and the others are kept.
                            if (coursePoint != null) {
                                coursePoints.add(coursePoint);
                            } else {
                                Log.w(TAG, "readNextRoute bad coursePoint");
                            }
                        }
                        jsonReader.endArray();
                        Log.v(TAG, "readNextRoute", coursePoints.size(), "coursePoints");
                    }
                    break;

                // Only "distance" and "ele_gain" are taken from the metrics object; other metrics
                // are skipped.
                case "metrics":
                    jsonReader.beginObject(); // metrics {}
                    while (jsonReader.hasNext()) {
                        String loc = JsonHelper.nextName(jsonReader);
                        switch (loc) {
                            case "distance":
                                distanceM = JsonHelper.readNextDouble(jsonReader);
                                Log.v(TAG, "readNextRoute metrics:distance", distanceM);
                                break;
                            case "ele_gain":
                                elevationM = JsonHelper.readNextDouble(jsonReader);
                                Log.v(TAG, "readNextRoute metrics:elevation", elevationM);
                                break;
                            default:
                                jsonReader.skipValue();
                                break;
                        }
                    }
                    jsonReader.endObject();
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }


        // Both the id and the name are required; without either, no KCloudRoute is looked up and
        // the route is not built.
        if (id == null) {
            Log.e(TAG, "readNextRoute no id");
            return null;
        }

        if (name == null) {
            Log.e(TAG, "readNextRoute no name");
            return null;
        }


        // The key combines the RWGPS provider type with the numeric id as a string; for example
        // 123 becomes "123".
        KCloudRoute.KRouteId cloudRouteId = KRouteIdUtils.create(CruxBoltRouteProviderType.RIDE_WITH_GPS, "" + id);

        // Every route built here is given the BIKING workout group.
        KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(cloudRouteId, name,
                                                            KCruxWorkoutTypeGroup.BIKING);

        // Fields that are absent leave whatever the KCloudRoute already holds untouched, because
        // their setters are only called for non-null values.
        if (distanceM != null) {
            kCloudRoute.setDistanceM(distanceM);
        }
        if (elevationM != null) {
            kCloudRoute.setAscentM(elevationM);
        }

        if ((firstLat != null) && (firstLon != null)) {
            kCloudRoute.setStartLocation(firstLat, firstLon);
        }

        // Unlike the optional fields, the pinned flag is always written, so the caller's choice
        // replaces any earlier value.
        kCloudRoute.setPinned(pinned);

        if (updatedAt != null) {
            kCloudRoute.setProviderUpdateTimeMs(updatedAt.getTime());
        }

        StdRoute stdRoute = new StdRoute(kCloudRoute);
        stdRoute.setName(name);
        // The crumb and course point lists are set even when detail was skipped, in which case
        // they are empty.
        stdRoute.setStdCrumbs(stdCrumbs);
        stdRoute.setCoursePoints(coursePoints, false);

        return stdRoute;
    }

    /**
     * Patterns for non-roundabout instructions. Each one captures the street name in a group,
     * which streetNameFromInstruction or the else branch of createCoursePoint reads. For example
     * "Turn left onto Pine Rd" gives "Pine Rd" in group 2 of REGEX_ONTO_PATTERN.
     */
    private static final Pattern REGEX_ONTO_PATTERN = Pattern.compile("(.*?) onto (.*)");
    private static final Pattern REGEX_BECOMES = Pattern.compile("becomes (.*)");
    private static final Pattern REGEX_CONTINUE_ONTO = Pattern.compile("continue onto (.*)");
    private static final Pattern REGEX_TOWARD = Pattern.compile("toward (.*)");
    private static final Pattern REGEX_TO_STAY_ON = Pattern.compile("to stay on (.*)");
    private static final Pattern REGEX_TO_CONTINUE_ON = Pattern.compile("to continue on (.*)");

    /**
     * Collects the course point keys of the current object without validating them;
     * createCoursePoint decides whether they form a usable point. The caller opens and closes the
     * object.
     */
    private static CoursePoint readNextCoursePoint(JsonReader jsonReader) throws
            IOException, JSONException {
        Double lat = null;
        Double lon = null;
        Double distanceM = null;
        String typeStr = null;
        String rawInstruction = null;

        while (jsonReader.hasNext()) {
            String nextName = JsonHelper.nextName(jsonReader);
            switch (nextName) {
                case "y":
                    lat = JsonHelper.readNextDouble(jsonReader);
                    break;
                case "x":
                    lon = JsonHelper.readNextDouble(jsonReader);
                    break;
                case "d":
                    distanceM = JsonHelper.readNextDouble(jsonReader);
                    break;
                case "t":
                    typeStr = JsonHelper.readNextString(jsonReader);
                    break;
                case "n":
                    rawInstruction = JsonHelper.readNextString(jsonReader);
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        return createCoursePoint(lat, lon, distanceM, typeStr, rawInstruction);
    }

    @Deprecated
    public static StdRoute fromJson(JSONObject json, boolean loadDetail) {
        // Start time, used only for the duration logged at the end.
        final long upTimeMs = TimePeriod.upTimeMs();

        Integer id = JsonHelper.queryInt(json, "id");
        if (id == null) {
            Log.e(TAG, "fromJson invalid id in JSON");
            return null;
        }
        String context = "fromJson " + id;

        String name = JsonHelper.queryString(json, "name");
        if (name == null) {
            Log.e(TAG, context, "invalid name in JSON");
            return null;
        }

        Log.d(TAG, context, name, "loadDetail=" + loadDetail);

        KCloudRoute.KRouteId cloudRouteId = KRouteIdUtils.create(CruxBoltRouteProviderType.RIDE_WITH_GPS, "" + id);

        KCloudRoute kCloudRoute = KRouteUtils.queryOrCreate(cloudRouteId, name,
                                                            KCruxWorkoutTypeGroup.BIKING);

        JsonHelper.queryString(json, "description");
        // In this format the pinned flag comes from "wf_starred" and defaults to false when the
        // key is absent.
        boolean wf_starred = JsonHelper.bool(json, "wf_starred", false);
        kCloudRoute.setPinned(wf_starred);

        Double distance;
        Double elevation_gain;

        // The presence of a "metrics" key alone decides the source. If it exists but lacks
        // distance or ele_gain, the top-level values are not tried as a fallback.
        if (json.has("metrics")) {
            Log.v(TAG, context, "loading distance from metrics sub-json");

            distance = JsonHelper.queryDouble(json, "metrics:distance");
            elevation_gain = JsonHelper.queryDouble(json, "metrics:ele_gain");

        } else {
            Log.v(TAG, context, "loading distance from top level");

            distance = JsonHelper.queryDouble(json, "distance");
            elevation_gain = JsonHelper.queryDouble(json, "elevation_gain");
        }

        if (distance != null) {
            kCloudRoute.setDistanceM(distance);
        }

        if (elevation_gain != null) {
            kCloudRoute.setAscentM(elevation_gain);
        }

        Double first_lat = JsonHelper.queryDouble(json, "first_lat");
        Double first_lng = JsonHelper.queryDouble(json, "first_lng");
        if ((first_lat != null) && (first_lng != null)) {
            kCloudRoute.setStartLocation(first_lat, first_lng);
        }

        Date updatedAt = JsonHelper.queryISO8601Date(json, "updated_at");
        if (updatedAt == null) {
            Log.v(TAG, context, "updatedAt not ISO8601 date, trying from integer value");
            // Fallback for the numeric form. Multiplying by 1000L makes the result a long; in int
            // arithmetic any value above 2,147,483 seconds would overflow.
            Integer updated_at_s = JsonHelper.queryInt(json, "updated_at");
            if (updated_at_s != null) {
                updatedAt = new Date(updated_at_s * 1000L);
            }
        }

        if (updatedAt != null) {
            Log.v(TAG, context, "updatedAt", updatedAt);
            kCloudRoute.setProviderUpdateTimeMs(updatedAt.getTime());
        }

        StdRoute stdRoute = new StdRoute(kCloudRoute);
        stdRoute.setName(name);

        // Unlike readNextRoute, a missing "track_points" or "course_points" array makes
        // getJSONArray throw. The catch below then turns that into a null result for the whole
        // route.
        if (loadDetail) {
            Log.v(TAG, context, "loading crumbs");
            try {
                JSONArray track_points = json.getJSONArray("track_points");
                List<StdCrumb> stdCrumbs = new ArrayList<>(track_points.length());

                // Carries the last known elevation forward, just as lastEle does in readNextRoute;
                // points before the first elevation get 0.
                double elePrev = 0;

                for (int idx = 0; idx < track_points.length(); idx++) {
                    // The cast assumes every element is an object; a non-object element throws
                    // ClassCastException, which the JSONException catch does not handle.
                    JSONObject jsonPoint = (JSONObject) track_points.get(idx);

                    Double aLat = JsonHelper.queryDouble(jsonPoint, "y");
                    Double aLng = JsonHelper.queryDouble(jsonPoint, "x");
                    Double aEle = JsonHelper.queryDouble(jsonPoint, "e");
                    Double aDist = JsonHelper.queryDouble(jsonPoint, "d");

                    // In this path a single point without coordinates rejects the whole route, not
                    // just that point.
                    if ((aLng == null) || (aLat == null)) {
                        Log.e(TAG, context, "invalid lat/lng in point", aLng, aLat);
                        return null;
                    }

                    if (aDist == null) {
                        aDist = 0d;
                    }

                    if (aEle == null) {
                        aEle = elePrev;
                    } else {
                        elePrev = aEle;
                    }

                    StdCrumb stdCrumb = new StdCrumb(aLat, aLng, aEle, aDist);
                    stdCrumbs.add(stdCrumb);
                }

                stdRoute.setStdCrumbs(stdCrumbs);

                List<CoursePoint> coursePoints = new ArrayList<>();

                JSONArray course_points = json.getJSONArray("course_points");
                for (int idx = 0; idx < course_points.length(); idx++) {
                    JSONObject jsonPoint = (JSONObject) course_points.get(idx);

                    // Uses the JSONObject overload, which pulls the same keys and applies the same
                    // checks as the streaming path.
                    CoursePoint coursePoint = createCoursePoint(jsonPoint);
                    if (coursePoint != null) {
                        Log.v(TAG, context, "adding", coursePoint);
                        coursePoints.add(coursePoint);
                    }
                }

                stdRoute.setCoursePoints(coursePoints, false);
            } catch (JSONException e) {
                Log.w(TAG, context, "JSONException", e);
                e.printStackTrace();
                return null;
            }
        }

        Log.v(TAG, context, "took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");

        return stdRoute;
    }

    /**
     * Returns a regex for turn types whose plain wording adds nothing beyond the type itself.
     * createCoursePoint matches it against the whole lowercased instruction. For example, type 5
     * with "Keep left" gives "keep left", which matches, so the text is dropped. Types without an
     * entry return null, which skips this check.
     */
    private static String basicInstructionPattern(int type) {
        switch (type) {
            case 5:
                return "(keep left|turn slight left)";
            case 1:
                return "(keep right|turn slight right)";
            case 12:
                return "continue";
            case 6:
                return "turn left";
            case 2:
                return "turn right";
            case 7:
                return "turn sharp left";
            case 3:
                return "turn sharp right";
            default:
                return null;
        }
    }


    /**
     * Adapter for fromJson: pulls the same y, x, d, t and n fields from a parsed object and
     * delegates to the shared builder.
     */
    private static CoursePoint createCoursePoint(JSONObject jsonPoint) {
        Double lat = JsonHelper.queryDouble(jsonPoint, "y");
        Double lon = JsonHelper.queryDouble(jsonPoint, "x");
        Double distanceM = JsonHelper.queryDouble(jsonPoint, "d");
        String typeStr = JsonHelper.queryString(jsonPoint, "t");
        String rawInstruction = JsonHelper.queryString(jsonPoint, "n");

        return createCoursePoint(lat, lon, distanceM, typeStr, rawInstruction);
    }

    /**
     * Returns null when any of the five inputs is missing, checked in the order lon, lat,
     * distance, instruction, type. Otherwise it builds a CoursePoint whose type may differ from
     * the mapped type string and whose instruction is null whenever the text was fully explained
     * by the type, a street or an exit number.
     */
    private static CoursePoint createCoursePoint(Double lat, Double lon,
                                                 Double distanceM,
                                                 String typeStr,
                                                 String rawInstruction) {
        if (lon == null) {
            Log.e(TAG, "createCoursePoint no x");
            return null;
        }

        if (lat == null) {
            Log.e(TAG, "createCoursePoint no y");
            return null;
        }

        if (distanceM == null) {
            Log.e(TAG, "createCoursePoint no distanceM");
            return null;
        }

        if (rawInstruction == null) {
            Log.e(TAG, "createCoursePoint no rawInstruction");
            return null;
        }

        if (typeStr == null) {
            Log.e(TAG, "createCoursePoint no t");
            return null;
        }

        int type = typeFromRWGPSString(typeStr);
        // the raw instruction is kept only when it could not be broken down
        String instruction = rawInstruction;
        String street = null;
        String exitNo = null;

        String basicInstruction = basicInstructionPattern(type);
        // String.matches must cover the entire string, so "Turn left onto Pine Rd" with type 6
        // does not match "turn left" and falls through to street extraction below.
        if (basicInstruction != null && rawInstruction.toLowerCase().matches(basicInstruction)) {
            instruction = null;
        } else {
            // Only the listed turn types go through text parsing; every other type, and any listed
            // type whose text matches none of the branches, keeps the raw instruction.
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 11:
                case 12:
                case 25:
                case 26:
                    // Both checks are case sensitive, and so are the REGEX_* patterns, which start
                    // with a capital "At".
                    if ((rawInstruction.contains("roundabout")) || (rawInstruction.contains(
                            "traffic circle"))) {
                        // 11 is the roundabout type
                        Matcher matcher = REGEX_1.matcher(rawInstruction);
                        if (matcher.find()) {
                            type = 11;
                            exitNo = matcher.group(2);
                            street = matcher.group(3);
                            instruction = null;
                            // Each break here leaves the whole switch, skipping the remaining
                            // patterns and the fallback below.
                            break;
                        }
                        matcher = REGEX_2.matcher(rawInstruction);
                        if (matcher.find()) {
                            type = 11;
                            exitNo = matcher.group(2);
                            instruction = null;
                            break;
                        }
                        // Example: "At the roundabout, take the 3rd exit onto Elm Rd" gives exit
                        // "3" and street "Elm Rd". The exit number is a single digit from 1 to 9.
                        matcher = REGEX_3.matcher(rawInstruction);
                        if (matcher.find()) {
                            type = 11;
                            exitNo = matcher.group(2);
                            street = matcher.group(3);
                            instruction = null;
                            break;
                        }
                        // Catches "take the 1st exit and stay on Oak Ave", which REGEX_3 rejects
                        // because there is no "exit onto".
                        matcher = REGEX_4.matcher(rawInstruction);
                        if (matcher.find()) {
                            type = 11;
                            exitNo = matcher.group(2);
                            street = matcher.group(3);
                            instruction = null;
                            break;
                        }
                        matcher = REGEX_5.matcher(rawInstruction);
                        if (matcher.find()) {
                            // The turn word picks the type: "right" gives 25, "left" gives 26, and
                            // anything else, including an empty capture, gives 11.
                            String turn = matcher.group(2);

                            if (turn != null) {
                                if (turn.equalsIgnoreCase("right")) {
                                    type = 25;
                                } else if (turn.equalsIgnoreCase("left")) {
                                    type = 26;
                                } else {
                                    type = 11;
                                }
                            } else {
                                type = 11;
                            }
                            street = matcher.group(3);
                            instruction = null;
                            break;
                        }

                        // Example: "At the traffic circle, continue straight to stay on Bay Rd"
                        // gives street "Bay Rd" and no exit number.
                        matcher = REGEX_6.matcher(rawInstruction);
                        if (matcher.find()) {
                            type = 11;
                            street = matcher.group(2);
                            instruction = null;
                            break;
                        }

                        // No pattern matched: the type is still forced to 11, but the raw
                        // instruction is kept for display.
                        type = 11;
                        Log.w(TAG, "createCoursePoint unknown roundabout instruction ",
                              rawInstruction);
                    } else if (rawInstruction.contains("U-turn")) {
                        type = 4;
                        break;
                    } else if (rawInstruction.contains("becomes")) {
                        street = streetNameFromInstruction(rawInstruction, REGEX_BECOMES);
                        instruction = null;
                        break;
                    } else if (rawInstruction.contains("continue onto")) {
                        street = streetNameFromInstruction(rawInstruction, REGEX_CONTINUE_ONTO);
                        instruction = null;
                        break;
                    } else if (rawInstruction.contains("toward")) {
                        street = streetNameFromInstruction(rawInstruction, REGEX_TOWARD);
                        instruction = null;
                        break;
                    } else if (rawInstruction.contains("to stay on")) {
                        street = streetNameFromInstruction(rawInstruction, REGEX_TO_STAY_ON);
                        instruction = null;
                        break;
                    } else if (rawInstruction.contains("to continue on")) {
                        street = streetNameFromInstruction(rawInstruction, REGEX_TO_CONTINUE_ON);
                        instruction = null;
                        break;
                    } else {
                        // Last resort: the non-greedy first group stops at the first " onto ", so
                        // everything after it becomes the street.
                        Matcher matcher = REGEX_ONTO_PATTERN.matcher(rawInstruction);
                        if (matcher.find()) {
                            street = matcher.group(2);
                            instruction = null;
                        } else {
                            Log.w(TAG, "createCoursePoint cannot parse instruction", type,
                                  rawInstruction);
                        }
                    }
                    break;
            }
        }

        // A zero distance is only logged; the point is still built.
        if (distanceM == 0) {
            Log.w(TAG, "createCoursePoint distance is 0");
        }

        // The third GeoLocation argument is passed as null.
        GeoLocation geoLocation = new GeoLocation(lat, lon, null);

        return new CoursePoint(type, geoLocation, distanceM, instruction, street, exitNo);
    }

    /**
     * Returns group 1 of the first match anywhere in the text, or null when the pattern is not
     * found. Callers clear the instruction either way, so a null street leaves the point with
     * neither text nor street.
     */
    private static String streetNameFromInstruction(String instruction,
                                                    Pattern pattern) {

        Matcher matcher = pattern.matcher(instruction);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Maps an RWGPS course point type string to a CoursePoint type value.
     */
    private static int typeFromRWGPSString(String str) {
        // The comparisons ignore case, so "slight Left" also accepts "slight left", and both the
        // "slight" and "slightly" spellings are accepted. An unrecognised string logs a warning
        // and returns 0, the same value as "generic".
        if (str.equalsIgnoreCase("right")) {
            return 2;
        } else if (str.equalsIgnoreCase("left")) {
            return 6;
        } else if (str.equalsIgnoreCase("sharp right") || str.equalsIgnoreCase("sharply right")) {
            return 3;
        } else if (str.equalsIgnoreCase("sharp left") || str.equalsIgnoreCase("sharply left")) {
            return 7;
        } else if (str.equalsIgnoreCase("slight Left") || str.equalsIgnoreCase("slightly left")) {
            return 5;
        } else if (str.equalsIgnoreCase("slight right") || str.equalsIgnoreCase("slightly right")) {
            return 1;
        } else if (str.equalsIgnoreCase("straight")) {
            return 12;
        } else if (str.equalsIgnoreCase("danger")) {
            return 13;
        } else if (str.equalsIgnoreCase("generic")) {
            return 0;
        } else if (str.equalsIgnoreCase("summit")) {
            return 14;
        } else if (str.equalsIgnoreCase("valley")) {
            return 15;
        } else if (str.equalsIgnoreCase("water")) {
            return 16;
        } else if (str.equalsIgnoreCase("food")) {
            return 17;
        } else if (str.equalsIgnoreCase("first aid")) {
            return 18;
        } else if (str.equalsIgnoreCase("1st category")) {
            return 22;
        } else if (str.equalsIgnoreCase("2nd category")) {
            return 21;
        } else if (str.equalsIgnoreCase("3rd category")) {
            return 20;
        } else if (str.equalsIgnoreCase("4th category")) {
            return 19;
        } else if (str.equalsIgnoreCase("hors category")) {
            return 23;
        } else if (str.equalsIgnoreCase("sprint")) {
            return 24;
        } else {
            Log.w(TAG, "Unknown Type", str);
            return 0;
        }
    }

    /**
     * Roundabout patterns, tried in numbered order by createCoursePoint. Group 1 is always the
     * roundabout or traffic circle word; group 2 is the exit number or turn word, and group 3 the
     * street, except in REGEX_6, where group 2 is the street.
     */
    private static final Pattern REGEX_1 = Pattern.compile(
            "At (roundabout|traffic circle), take exit" + " (.*?) onto (.*)");
    private static final Pattern REGEX_2 = Pattern.compile(
            "At (roundabout|traffic circle), take exit (.*)");
    private static final Pattern REGEX_3 = Pattern.compile(
            "At the (roundabout|traffic circle), take the " + "([1-9]).*?exit onto (.*)");
    private static final Pattern REGEX_4 = Pattern.compile(
            "At the (roundabout|traffic circle), take the " + "([1-9]).*?exit and stay on (.*)");
    private static final Pattern REGEX_5 = Pattern.compile(
            "At the (roundabout|traffic circle), turn " + "(.*?) onto (.*)");
    private static final Pattern REGEX_6 = Pattern.compile(
            "At the (roundabout|traffic circle), continue " + "straight to stay on (.*)");
}
