/*
 * Merges new items into the list a MutableLiveData holds, then sets a copy of the merged list as
 * the value so observers receive a new object; a null value is set to null again.
 */
package com.ralrevio.compose.extensions

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.MutableLiveData

fun <T>MutableLiveData<MutableList<T>>.mergeMutable(list: List<T>, block: ((List<T>) -> Unit)? = null) {
    this.value = this.value?.merge(list, block)?.toMutableList()
}

fun <T>MutableLiveData<SnapshotStateList<T>>.mergeSnapshot(list: List<T>, block: ((List<T>) -> Unit)? = null) {
    this.value = this.value?.merge(list, block)?.toMutableStateList()
}

fun <T>MutableLiveData<T>.apply(newValue: T) {
    this.value = newValue
}
