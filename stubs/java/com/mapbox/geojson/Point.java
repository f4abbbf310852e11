// Mapbox GeoJSON (com.mapbox.geojson), not served by any registry: a plain stand-in written from
// the app's callers. A longitude/latitude position.
package com.mapbox.geojson;

import java.util.Arrays;
import java.util.List;

/**
 * Equality compares the coordinates with ==, so a point with a NaN coordinate never equals itself,
 * whereas the library's Point compares them as a list of Double, where NaN equals NaN.
 */
public final class Point implements Geometry {

    private final double longitude;
    private final double latitude;

    private Point(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public static Point fromLngLat(double longitude, double latitude) {
        return new Point(longitude, latitude);
    }

    public double longitude() {
        return longitude;
    }

    public double latitude() {
        return latitude;
    }

    public List<Double> coordinates() {
        return Arrays.asList(longitude, latitude);
    }

    @Override
    public String type() {
        return "Point";
    }

    @Override
    public String toJson() {
        return "{\"type\":\"Point\",\"coordinates\":" + position() + "}";
    }

    String position() {
        return "[" + longitude + "," + latitude + "]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).longitude == longitude && ((Point) o).latitude == latitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(longitude) * 31 + Double.hashCode(latitude);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
