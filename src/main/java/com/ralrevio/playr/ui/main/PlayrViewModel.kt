/*
 * Holds Playr screen state as LiveData: public read-only properties wrap private mutable holders,
 * three Boolean flags invert on each call, and one string is overwritten.
 */
package com.ralrevio.playr.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PlayrViewModel : ViewModel() {
    private val mutableMinimizedState = MutableLiveData(false)
    private val mutablePipEnabledState = MutableLiveData(false)
    private val mutableBluetoothPermissionDescription = MutableLiveData("")
    private val mutableBottomSheetShowingState = MutableLiveData(false)


    val minimized: LiveData<Boolean> get() = mutableMinimizedState


    val pipEnabled: LiveData<Boolean> get() = mutablePipEnabledState
    val bluetoothPermissionDescription: LiveData<String> get() = mutableBluetoothPermissionDescription
    val bottomSheetShowingState: LiveData<Boolean> get() = mutableBottomSheetShowingState

    fun toggleMinimize() {
        // The let skips the flip on a null value, which cannot occur here since the holder starts
        // at false.
        mutableMinimizedState.value?.let {
            mutableMinimizedState.value = it.not()
        }
    }

    /**
     * Inverts the flag like the other toggles, so a second call turns PiP back off.
     */
    fun enablePiP() {
        mutablePipEnabledState.value?.let {
            mutablePipEnabledState.value = !it
        }
    }

    fun toggleShowBottomSheet() {
        mutableBottomSheetShowingState.value?.let {
            mutableBottomSheetShowingState.value = it.not()
        }
    }

    fun updateBluetoothState(state: String) {
        // Assigning value needs the main thread and notifies active observers at once.
        mutableBluetoothPermissionDescription.value = state
    }
}
