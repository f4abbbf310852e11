/*
 * Holds two non-null values and compares pairs by those values.
 */
package com.ralrevio.common.util;

import androidx.annotation.NonNull;

import java.util.Objects;

/** An immutable pair of two non-null values. */
public class PairNonNull<F, S> {

    @NonNull
    public final F first;

    @NonNull
    public final S second;

    public PairNonNull(@NonNull F first, @NonNull S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Any PairNonNull can match whatever its type parameters, while null and other types give
        // false.
        if (!(o instanceof PairNonNull)) return false;
        PairNonNull<?, ?> p = (PairNonNull<?, ?>) o;
        // Calling equals on first and second relies on both being non-null.
        return first.equals(p.first) && second.equals(p.second);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since both use only first and second.
        return Objects.hash(first, second);
    }

    @NonNull
    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
