// Mapbox GeoJSON (com.mapbox.geojson), not served by any registry: a plain stand-in written from
// the app's callers. Reads the features of a GeoJSON text (Point and LineString geometries).
package com.mapbox.geojson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FeatureCollection {

    private final List<Feature> features;

    private FeatureCollection(List<Feature> features) {
        this.features = Collections.unmodifiableList(features);
    }

    /** A FeatureCollection, a single Feature or a bare geometry. */
    public static FeatureCollection fromJson(String json) {
        List<Feature> features = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            if ("FeatureCollection".equals(root.optString("type"))) {
                JSONArray array = root.getJSONArray("features");
                for (int i = 0; i < array.length(); i++) {
                    features.add(feature(array.getJSONObject(i)));
                }
            } else if ("Feature".equals(root.optString("type"))) {
                features.add(feature(root));
            } else {
                features.add(new Feature(geometry(root), null));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid GeoJSON", e);
        }
        return new FeatureCollection(features);
    }

    public List<Feature> features() {
        return features;
    }

    private static Feature feature(JSONObject json) throws JSONException {
        JSONObject geometry = json.optJSONObject("geometry");
        return new Feature(geometry == null ? null : geometry(geometry), json.optJSONObject("properties"));
    }

    private static Geometry geometry(JSONObject json) throws JSONException {
        JSONArray coordinates = json.getJSONArray("coordinates");
        switch (json.getString("type")) {
            case "Point":
                return point(coordinates);
            case "LineString":
                List<Point> points = new ArrayList<>();
                for (int i = 0; i < coordinates.length(); i++) {
                    points.add(point(coordinates.getJSONArray(i)));
                }
                return LineString.fromLngLats(points);
            default:
                // Any other geometry type, such as Polygon, ends as IllegalArgumentException from
                // fromJson, whereas Mapbox GeoJSON reads every GeoJSON geometry type.
                throw new JSONException("Unsupported geometry " + json.getString("type"));
        }
    }

    private static Point point(JSONArray position) throws JSONException {
        // A third coordinate, the altitude, is dropped, while Mapbox GeoJSON keeps it on the
        // Point.
        return Point.fromLngLat(position.getDouble(0), position.getDouble(1));
    }
}
