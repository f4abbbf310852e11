package com.mapbox.maps.plugin.annotation;

import com.mapbox.geojson.Geometry;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(d1 = "\0&\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\t\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00e6\u0080\u0001\u0018\0*\b\b\0\u0010\u0001*\u00020\u0002*\u000e\b\u0001\u0010\u0003*\b\u0012\u0004\u0012\u0002H\u00010\u00042\u00020\u0005J=\u0010\u0006\u001a\u00028\u00012\u0006\u0010\u0007\u001a\u00020\b2&\u0010\t\u001a\"\u0012\u0004\u0012\u00028\0\u0012\u0004\u0012\u00028\u0001\u0012\u0002\b\u0003\u0012\u0002\b\u0003\u0012\u0002\b\u0003\u0012\u0002\b\u0003\u0012\u0002\b\u00030\nH&\u00a2\u0006\u0002\u0010\u000b\u00a8\u0006\f", d2 = {"Lcom/mapbox/maps/plugin/annotation/AnnotationOptions;", "G", "Lcom/mapbox/geojson/Geometry;", "T", "Lcom/mapbox/maps/plugin/annotation/Annotation;", "", "build", "id", "", "annotationManager", "Lcom/mapbox/maps/plugin/annotation/AnnotationManager;", "(JLcom/mapbox/maps/plugin/annotation/AnnotationManager;)Lcom/mapbox/maps/plugin/annotation/Annotation;", "sdk-base_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public interface AnnotationOptions<G extends Geometry, T extends Annotation<G>> {
    @NotNull
    T build(long id, @NotNull AnnotationManager<G, T, ?, ?, ?, ?, ?> annotationManager);
}
