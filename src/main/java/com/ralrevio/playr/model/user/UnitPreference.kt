/*
 * Lists metric and imperial unit choices, each paired with a fixed integer id.
 */
package com.ralrevio.playr.model.user

enum class UnitPreference(
    val id: Int,
) {
    METRIC(0),
    IMPERIAL(1),
}
