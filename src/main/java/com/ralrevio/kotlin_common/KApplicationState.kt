package com.ralrevio.kotlin_common

/**
 * Represents the state of the application
 */
public enum class KApplicationState {
    /**
     * A when over this enum is exhaustive with these two branches.
     */
    FOREGROUNDED,
    BACKGROUNDED,
}
