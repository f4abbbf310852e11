package com.ralrevio.kotlin_common

/**
 * Represents the state of the application protected data
 */
public enum class KApplicationProtectedDataState {
    /**
     * Only AVAILABLE makes isAvailable return true.
     */
    AVAILABLE,
    NOT_AVAILABLE;

    /**
     * @return Is the application protected data available
     */
    public val isAvailable
        get() = this == AVAILABLE
}
