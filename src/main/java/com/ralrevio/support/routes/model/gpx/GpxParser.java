/*
 * Reads a GPX XML stream into a Gpx object by recursive descent with a pull parser. parse
 * positions the parser on the root element, and readGpx walks its children, handing each known
 * element to a reader that consumes it up to and including its own end tag, while skip discards
 * unknown subtrees. Tracks and routes both become Track objects, and a route gets a single
 * segment; waypoints become course points. Points whose coordinates are missing or unparsable are
 * dropped rather than failing the parse, while malformed XML surfaces as XmlPullParserException.
 */
package com.ralrevio.support.routes.model.gpx;

import android.util.Xml;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.support.routes.model.CoursePoint;
import com.ralrevio.support.routes.model.gpx.Gpx.Track;
import com.ralrevio.support.routes.model.gpx.Gpx.TrackPoint;
import com.ralrevio.support.routes.model.gpx.Gpx.TrackSegment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GpxParser {

    private static final String TAG = "GpxParser";

    // We don't use namespaces
    private static final String ns = null;

    /**
     * Parses a GPX document from the stream. The stream is always closed.
     *
     * @param inputStream
     * @return the parsed Gpx
     */
    public static Gpx parse(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the XML declaration or
            // byte order mark; nextTag then skips leading whitespace and leaves the parser on the
            // root start tag, which readGpx requires to be gpx.
            String encoding = null;
            parser.setInput(inputStream, encoding);
            parser.nextTag();
            return readGpx(parser);
        } finally {
            inputStream.close();
        }
    }

    private static Gpx readGpx(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Track> tracks = new ArrayList<>();
        List<CoursePoint> coursePoints = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "gpx");

        String name = null;

        // Each child reader returns with the parser on that child's end tag, so the next END_TAG
        // seen here is the closing gpx tag; text and other events between children are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            Log.v(TAG, "readGpx", tagName);
            switch (tagName) {
                case "rte":
                    tracks.add(readRoute(parser));
                    break;
                case "trk":
                    tracks.add(readTrack(parser));
                    break;
                case "metadata":
                    // A later metadata element replaces the name, and a metadata element with no
                    // name child resets it to null.
                    name = readNameFromMetaData(parser);
                    break;
                case "wpt":
                    CoursePoint coursePoint = readWaypointPoint(parser);
                    if (coursePoint != null) {
                        coursePoints.add(coursePoint);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        // The first non-empty track name wins over the metadata name: metadata name Ride with
        // tracks named "" and Loop gives Loop, and with no metadata and only unnamed tracks the
        // name stays null. Track names default to "", so isEmpty never sees null here.
        for (Track track : tracks) {
            String trkName = track.getName();
            if (!trkName.isEmpty()) {
                name = trkName;
                break;
            }
        }

        Log.v(TAG, "readGpx " + name, tracks.size(), "tracks", coursePoints.size(), "coursePoints");

        return new Gpx(name, tracks, coursePoints);
    }

    private static CoursePoint readWaypointPoint(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "wpt");
        return readCoursePoint(parser);
    }


    private static String readNameFromMetaData(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "metadata");

        // Returns the text of the last name child, or null when there is none; all other children
        // are skipped.
        String name = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("name")) {
                name = readText(parser, tagName);
            } else {
                skip(parser);
            }
        }

        return name;
    }

    private static Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackSegment> segments = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "trk");

        // Defaults to empty rather than null so that readGpx can test track names with isEmpty.
        String name = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName) {
                case "trkseg":
                    // Segments are kept in document order, including segments that end up with no
                    // points.
                    segments.add(readTrackSegment(parser));
                    break;
                case "name":
                    String trkName = readText(parser, tagName);
                    if (trkName != null) {
                        name = trkName;
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        return new Track(name, segments);
    }

    private static Track readRoute(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackPoint> trackPoints = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "rte");

        String name = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName) {
                case "rtept":
                    TrackPoint trackPoint = readRoutePoint(parser);
                    if (trackPoint != null) {
                        trackPoints.add(trackPoint);
                    }
                    break;
                case "name":
                    String routeName = readText(parser, tagName);
                    if (routeName != null) {
                        name = routeName;
                    }
                    break;
                // The route number is read and thrown away; unlike skip, readText throws if the
                // element holds anything besides text.
                case "number":
                    readText(parser, tagName);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        // Routes have no segments, so create a single TrackSegment for the entire route.
        TrackSegment[] segments = new TrackSegment[1];
        // All route points go into one segment, wrapped in a mutable list like the one readTrack
        // builds.
        segments[0] = new TrackSegment(trackPoints);
        return new Track(name, new ArrayList<>(Arrays.asList(segments)));
    }

    private static TrackSegment readTrackSegment(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<TrackPoint> trackPoints = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "trkseg");

        // Only trkpt children contribute, and points that readPoint rejects are left out, so a
        // segment may be empty.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("trkpt")) {
                TrackPoint trackPoint = readTrackPoint(parser);
                if (trackPoint != null) {
                    trackPoints.add(trackPoint);
                }
            } else {
                skip(parser);
            }
        }

        return new TrackSegment(trackPoints);
    }

    private static TrackPoint readTrackPoint(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "trkpt");
        return readPoint(parser);
    }

    private static TrackPoint readRoutePoint(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "rtept");
        return readPoint(parser);
    }

    private static CoursePoint readCoursePoint(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Attributes must be read while the parser is still on the wpt start tag; once next()
        // moves on they are no longer available.
        String latStr = parser.getAttributeValue(null, "lat");
        String lonStr = parser.getAttributeValue(null, "lon");
        // These defaults apply when the waypoint has no name child or no desc child.
        String typeStr = "other";
        String nameStr = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            switch (tagName) {
                // The name element's text becomes the type string mapped by getTypeFromGpxString,
                // while the desc text, converted from HTML to plain text, becomes the course
                // point's name.
                case "name":
                    String type = readText(parser, tagName);
                    if (type != null) {
                        typeStr = type;
                    }

                    break;
                case "desc":
                    String name = readText(parser, tagName);
                    if (name != null) {
                        nameStr = Convert.htmlToPlainText(name);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        // Missing and unconvertible coordinates are logged separately; in both cases null is
        // returned and readGpx drops the waypoint.
        if ((latStr != null) && (lonStr != null)) {
            Double lat = Convert.toDouble(latStr);
            Double lon = Convert.toDouble(lonStr);

            if ((lat != null) && (lon != null)) {
                GeoLocation geoLocation = new GeoLocation(lat, lon, null);
                CoursePoint coursePoint = new CoursePoint(
                        CoursePoint.getTypeFromGpxString(typeStr),
                        geoLocation,
                        0.0,
                        nameStr,
                        null,
                        null
                );
                return coursePoint;
            } else {
                Log.e(TAG, "readWptPoint invalid lat/lon", "latStr=" + latStr, "lonStr=" + lonStr);
                return null;
            }
        } else {
            Log.e(TAG, "readWptPoint no lat/lon", "latStr=" + latStr, "lonStr=" + lonStr);
            return null;
        }
    }

    private static TrackPoint readPoint(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String latStr = parser.getAttributeValue(null, "lat");
        String lonStr = parser.getAttributeValue(null, "lon");
        Double ele = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            if (tagName.equals("ele")) {
                String text = readText(parser, tagName);
                if ((text == null) || (text.length() == 0)) {
                    // An empty elevation clears any earlier value
                    ele = null;
                    continue;
                }
                ele = Convert.toDouble(text);
            } else {
                skip(parser);
            }
        }

        // If either conversion yields null, the point is dropped without a log entry, whereas
        // missing lat or lon attributes are logged; for example lat="12.5" with no lon is logged
        // and dropped.
        if ((latStr != null) && (lonStr != null)) {
            Double lat = Convert.toDouble(latStr);
            Double lon = Convert.toDouble(lonStr);
            if ((lat == null) || (lon == null)) {
                return null;
            }
            return new TrackPoint(lat, lon, ele);
        } else {
            Log.e(TAG, "readTrackPoint Invalid lat/lon value", "lat", latStr, "lon", lonStr);
            return null;
        }
    }

    /**
     * Returns the text of a text-only element and leaves the parser on its end tag:
     * <name>Loop</name> gives Loop, and an empty <name/> gives "" because next() already lands on
     * the end tag. An element that holds a child element fails the final require with
     * XmlPullParserException.
     */
    private static String readText(XmlPullParser parser, String tagName)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves from the text to the end tag, throwing if a start tag comes next instead.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return result;
    }

    /**
     * Discards the current element and everything inside it by counting depth, ending on its
     * matching end tag. For <ext><a/><b>x</b></ext> the depth goes 1, 2, 1, 2, 1, 0, and text
     * events leave it unchanged.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starting anywhere but on a start tag would throw off the depth count, so that case is
        // rejected with IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
