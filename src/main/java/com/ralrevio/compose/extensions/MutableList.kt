package com.ralrevio.compose.extensions

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Merge elements from [list] into this MutableList recycling elements to avoid extra memory allocation.
 * This is like a list.toMutableList but with elements recycling.
 */
fun <T> MutableList<T>.merge(list: List<T>, block: ((List<T>) -> Unit)? = null): MutableList<T> {
    // Afterward this list holds the same items as list, in order, and keeps its own identity.
    if (size < list.size) { // not enough items, need to add new items in the tail
        if (isNotEmpty()) {
            for (i in 0 until size) {
                this[i] = list[i] // reuse already existing elements
            }
        }
        // The range is fixed when the loop starts, so add growing size does not extend it.
        for (i in size until list.size) {
            add(list[i]) // add new elements
        }
    } else if (size > list.size) { // too much elements, need to remove items
        list.forEachIndexed { i, item ->
            this[i] = item // reuse elements but do not add a new
        }
        // The count is fixed before removing starts: size 5 and list size 3 removes two items. The
        // list never empties here, so removeLast cannot fail.
        for (i in 0 until size - list.size) {
            removeLast() // remove extra items
        }
    } else {
        list.forEachIndexed { i, item ->
            this[i] = item // reuse elements but do not add a new
        }
    }
    // block sees the already merged list, not the input.
    block?.invoke(this)
    return this
}

/**
 * Merge elements from [list] into this SnapshotStateList recycling elements to avoid extra memory allocation.
 * This is like a list.toSnapshotStateList but with elements recycling.
 */
fun <T> SnapshotStateList<T>.merge(
    list: List<T>,
    block: ((List<T>) -> Unit)? = null
): SnapshotStateList<T> {
    // The same merge as for MutableList, but every set, add and remove is a state write that
    // readers observe.
    if (size < list.size) { // not enough items, need to add new items in the tail
        if (isNotEmpty()) {
            for (i in 0 until size) {
                this[i] = list[i] // reuse already existing elements
            }
        }
        for (i in size until list.size) {
            add(list[i]) // add new elements
        }
    } else if (size > list.size) { // too much elements, need to remove items
        list.forEachIndexed { i, item ->
            this[i] = item // reuse elements but do not add a new
        }
        for (i in 0 until size - list.size) {
            removeLast() // remove extra items
        }
    } else {
        list.forEachIndexed { i, item ->
            this[i] = item // reuse elements but do not add a new
        }
    }
    block?.invoke(this)
    return this
}
