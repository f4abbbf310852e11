package com.ralrevio.support.map

/**
 * Style used by map instances.
 */
enum class StdMapStyle {
    /**
     * Passed to setMapThemeStyle together with a StdMapTheme value.
     */
    STANDARD,
    SATELLITE,
    HYBRID
}
