// Mapbox annotation plugin (com.mapbox.maps.plugin.annotation), not served by any registry: a
// plain stand-in for the type that the first commit's own AnnotationOptions names.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.geojson.Geometry;

public interface AnnotationManager<G extends Geometry, T extends Annotation<G>, S extends AnnotationOptions<G, T>, D, U, V, I> {
}
