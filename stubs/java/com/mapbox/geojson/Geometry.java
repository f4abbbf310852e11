// Mapbox GeoJSON (com.mapbox.geojson), not served by any registry: a plain stand-in written from
// the app's callers. A geometry that holds its coordinates and writes itself as GeoJSON.
package com.mapbox.geojson;

public interface Geometry {

    String type();

    String toJson();
}
