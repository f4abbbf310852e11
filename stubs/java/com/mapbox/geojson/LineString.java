// Mapbox GeoJSON (com.mapbox.geojson), not served by any registry: a plain stand-in written from
// the app's callers. A line through a list of points.
package com.mapbox.geojson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineString implements Geometry {

    private final List<Point> points;

    private LineString(List<Point> points) {
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
    }

    public static LineString fromLngLats(List<Point> points) {
        return new LineString(points);
    }

    public List<Point> coordinates() {
        return points;
    }

    @Override
    public String type() {
        return "LineString";
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder("{\"type\":\"LineString\",\"coordinates\":[");
        for (int i = 0; i < points.size(); i++) {
            json.append(i == 0 ? "" : ",").append(points.get(i).position());
        }
        return json.append("]}").toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
