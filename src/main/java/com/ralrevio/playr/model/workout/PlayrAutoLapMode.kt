/*
 * Lists the three auto-lap modes: off, by distance, or by time.
 */
package com.ralrevio.playr.model.workout

enum class PlayrAutoLapMode {
    OFF,
    DISTANCE,
    TIME
}
