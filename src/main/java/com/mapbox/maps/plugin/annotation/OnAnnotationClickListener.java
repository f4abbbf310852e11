package com.mapbox.maps.plugin.annotation;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(d1 = "\0\u0018\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u000b\n\u0002\b\u0003\b\u00e6\u0080\u0001\u0018\0*\f\b\0\u0010\u0001*\u0006\u0012\u0002\b\u00030\u00022\u00020\u0003J\u0015\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\u0007\u00a8\u0006\b", d2 = {"Lcom/mapbox/maps/plugin/annotation/OnAnnotationClickListener;", "T", "Lcom/mapbox/maps/plugin/annotation/Annotation;", "", "onAnnotationClick", "", "annotation", "(Lcom/mapbox/maps/plugin/annotation/Annotation;)Z", "sdk-base_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public interface OnAnnotationClickListener<T extends Annotation<?>> {
    boolean onAnnotationClick(@NotNull T annotation);
}
