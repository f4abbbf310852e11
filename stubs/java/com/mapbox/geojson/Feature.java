// Mapbox GeoJSON (com.mapbox.geojson), not served by any registry: a plain stand-in written from
// the app's callers. A geometry with its properties.
package com.mapbox.geojson;

import org.json.JSONObject;

public final class Feature {

    private final Geometry geometry;
    private final JSONObject properties;

    Feature(Geometry geometry, JSONObject properties) {
        this.geometry = geometry;
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public Geometry geometry() {
        return geometry;
    }

    /** The property's text, or null when the feature has no such property. */
    public String getStringProperty(String key) {
        return properties.has(key) && !properties.isNull(key) ? properties.optString(key) : null;
    }
}
