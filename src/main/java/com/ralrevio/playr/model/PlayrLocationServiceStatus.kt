package com.ralrevio.playr.model

/**
 * Possible GPS scenarios.
 */
enum class PlayrLocationServiceStatus(val id: Int) {
    /**
     * Location should not be requested.
     */
    DISABLED(0),

    /**
     * Location can be requested but only "precise location" is false.
     * This will receive blurred location and should be handled accordingly.
     */
    ENABLED_WITHOUT_PRECISION(1),

    /**
     * Location can be requested and "precise location" is true.
     * This can be used to display all GPS locations.
     */
    ENABLED_WITH_PRECISION(2)
}
