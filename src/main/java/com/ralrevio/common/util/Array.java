/*
 * Extends ArrayList so that index-based access degrades instead of throwing. An out-of-range `get`
 * or `remove(int)` returns null, a failing `remove(Object)` returns false, and an insert at a bad
 * index appends instead. The remaining helpers build on these: first and last access, pops, unique
 * adds, repeated removal, sorting with optional duplicate removal, and int-array conversion.
 */
package com.ralrevio.common.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An array, (kotlin) safe version of ArrayList
 */
public class Array<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public Array() {
    }

    /**
     * Drains the iterator fully, leaving it exhausted.
     */
    public Array(@NonNull Iterator<T> iter) {
        while (iter.hasNext()) {
            add(iter.next());
        }
    }

    public Array(@NonNull Collection<T> col) {
        super(col);
    }

    public Array(@NonNull SparseArray<T> sparseArray) {
        // Copies values in the SparseArray's index order; keys are not kept.
        addAll(sparseArray);
    }

    public Array(@NonNull T[] ar) {
        addAll(ar);
    }

    //
    // Safe
    //

    @Override
    public void add(int location, @NonNull T object) {
        // An insert outside 0..size, for example `add(10, x)` on a list of 3, is appended at the
        // end instead of throwing.
        try {
            super.add(location, object);
        } catch (Exception ignored) {
            add(object);
        }
    }

    @NonNull
    public Array<T> addAll(@NonNull SparseArray<T> sparseArray) {
        final int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            add(sparseArray.valueAt(i));
        }
        return this;
    }

    @NonNull
    public Array<T> addAll(@NonNull T[] ar) {
        for (T t : ar) {
            add(t);
        }
        return this;
    }

    /**
     * Add object to the List if not already there.
     *
     * @return true if the object was added, false if it was already contained
     */
    public boolean addUnique(@NonNull T object) {
        if (!contains(object)) {
            add(object);
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public T get(int index) {
        // `get(-1)` or `get(size())` returns null. A stored null element looks the same as an
        // out-of-range index.
        return (index >= 0 && index < size()) ? super.get(index) : null;
    }

    @Nullable
    public T getFirst() {
        return (size() > 0) ? get(0) : null;
    }

    @Nullable
    public T getLast() {
        return getLast(0);
    }

    @Nullable
    public T getLast(int index) {
        // Counts back from the end: with 5 elements, `getLast(1)` returns index 3. An index at or
        // beyond the size returns null.
        final int size = size();
        return (size > index) ? get(size - 1 - index) : null;
    }

    @Nullable
    public T getLastNonNull() {
        return getLast();
    }

    @Nullable
    public T getNonNull(int index) {
        return get(index);
    }

    @NonNull
    public T getOrThrow(int index) {
        // Unlike `get`, an out-of-range index here throws instead of returning null.
        if (index >= 0 && index < size()) {
            return super.get(index);
        } else {
            throw new ArrayIndexOutOfBoundsException("Index " + index);
        }
    }

    public boolean hasElements() {
        return !isEmpty();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    @Nullable
    public T popFirst() {
        // Removing index 0 shifts every remaining element down by one.
        return isNotEmpty() ? remove(0) : null;
    }

    @Nullable
    public T popLast() {
        return isNotEmpty() ? remove(size() - 1) : null;
    }

    @Override
    @Nullable
    public T remove(int index) {
        try {
            // Out-of-range indexes return null here, which is what lets `popFirst` and `popLast`
            // stay null-safe.
            return super.remove(index);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean remove(@Nullable Object object) {
        try {
            return super.remove(object);
        } catch (Exception ignored) {
            return false;
        }
    }

    @SuppressWarnings("unused")
    public int removeAll(@NonNull T object) {
        int i = 0;
        // Each pass removes only the first match, so [a, b, a] with a returns 2 after two passes.
        while (contains(object)) {
            remove(object);
            i++;
        }
        return i;
    }

    //
    // Sorting
    //

    @SuppressWarnings("unused")
    public void sortKeepDups(@NonNull Comparator<T> comparator) {
        Collections.sort(this, comparator);
    }

    @SuppressWarnings("unused")
    public void sortRemoveDups(@NonNull Comparator<T> comparator) {
        // Sorting first makes equal elements adjacent, so one pass comparing each element to the
        // last kept one removes the duplicates. [3, 1, 3, 2] becomes [1, 2, 3].
        Collections.sort(this, comparator);

        T previous = null;

        Iterator<T> it = iterator();
        while (it.hasNext()) {
            final T next = it.next();
            if ((previous != null) && (comparator.compare(previous, next) == 0)) {
                // Removes through the iterator, which is the only way to delete while iterating
                // without a concurrent-modification error.
                it.remove();
            } else {
                previous = next;
            }
        }
    }

    //
    // STATICS
    //

    public static Array<Integer> fromInts(int[] values) {
        Array<Integer> list = new Array<>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    public static int[] toInts(@NonNull List<Integer> list) {
        final int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each element is unboxed, so a null element in the list throws NullPointerException.
            result[i] = list.get(i);
        }
        return result;
    }
}
