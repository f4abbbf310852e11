package com.ralrevio.compose.data

import android.content.Context
import androidx.compose.runtime.Stable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Base class for Data Providers. They should all have stateflows
 * for data, refreshing, and initializing
 */
@Stable
abstract class WFRepositoryDataProvider<T>(initialValue: T) {

    // data
    @Stable
    val mData = MutableStateFlow(initialValue)

    /**
     * Read-only view for consumers; subclasses write through mData.
     */
    @Stable
    val data: StateFlow<T> = mData.asStateFlow()

    // start listening for data / local activity
    abstract fun start(context: Context)

    // stop all listening
    abstract fun stop()

    /**
     * Subclasses set this true while a reload runs and false when it finishes.
     */
    @Stable
    val mIsRefreshing = MutableStateFlow(false)

    @Stable
    val isRefreshing: StateFlow<Boolean> = mIsRefreshing.asStateFlow()

    /**
     * Starts true and nothing here clears it; a subclass must set it false.
     */
    @Stable
    val mInitializing = MutableStateFlow(true)

    @Stable
    val initializing: StateFlow<Boolean> = mInitializing.asStateFlow()

}
