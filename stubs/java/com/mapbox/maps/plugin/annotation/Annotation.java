// Mapbox annotation plugin (com.mapbox.maps.plugin.annotation), not served by any registry: a
// plain stand-in for the type that the first commit's own annotation interfaces name.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.geojson.Geometry;

public abstract class Annotation<G extends Geometry> {
}
