// Mapbox bindgen (com.mapbox.bindgen), not served by any registry: a plain stand-in written from
// the app's callers. Either a value or an error.
package com.mapbox.bindgen;

public final class Expected<E, V> {

    private final E error;
    private final V value;

    public Expected(E error, V value) {
        this.error = error;
        this.value = value;
    }

    public E getError() {
        return error;
    }

    public V getValue() {
        return value;
    }
}
