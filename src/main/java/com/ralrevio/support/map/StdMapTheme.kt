package com.ralrevio.support.map

/**
 * Theme used by map instances.
 */
enum class StdMapTheme {
    /**
     * Chosen independently of StdMapStyle; setMapThemeStyle takes both.
     */
    LIGHT,
    DARK
}
