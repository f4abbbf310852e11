package com.ralrevio.kotlin_common

/**
 * Used to identify the build version.
 */
public object KVersionInfo {

    /**
     * The library version
     */
    public const val version: String = "1.4.7"
}
