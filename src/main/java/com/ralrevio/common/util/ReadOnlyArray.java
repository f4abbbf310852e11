/*
 * Wraps an Array and exposes only reads on it, so holders can query size, membership and elements
 * but cannot add or remove; the constructors fill the wrapped Array once.
 */
package com.ralrevio.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ReadOnlyArray<T> {
    
    private final Array<T> inner = new Array<>();
    
    public ReadOnlyArray() { }

    public ReadOnlyArray(T t) {
        inner.add(t);
    }

    public ReadOnlyArray(Collection<T> c) {
        inner.addAll(c);
    }

    public int size() {
        return inner.size();
    }

    public boolean contains(T t) {
        return inner.contains(t);
    }

    public int indexOf(T t) {
        return inner.indexOf(t);
    }

    public boolean isEmpty() {
        return inner.isEmpty();
    }

    public T get(int i) {
        return inner.get(i);
    }
    
    public T getFirst() { return inner.getFirst(); }

    public T getLast() { return inner.getLast(); }

    public Array<T> copy() {
        return new Array<>(inner);
    }
    
    /**
     * Same values but ignore order and ignore duplicates.
     */
    public boolean sameValuesIgnoreOrderIgnoreDups(Collection<T> collection) {
        // Compares as hash sets, relying on equals and hashCode: contents [a, a, b] match a
        // collection [b, a], but [a, b] does not match [a].
        Set<T> set1 = new HashSet<>(inner);
        Set<T> set2 = new HashSet<>(collection);
        return set1.equals(set2);
    }

	public T getNonNull(int i) {
		return inner.get(i);
	}
}
