/*
 * Translates numeric workout type codes into Health Connect exercise type codes through a fixed
 * table, where several source codes can share one target code.
 */
package com.ralrevio.fitness.manager.healthConnect

object CruxWorkoutTypeHealthConnectUtils {
    // Maps a Crux workout type to a Health Connect exercise type; unmapped types give 0
    fun convertToHealthConnectWorkoutType(wt: Int): Int = when (wt) {
        49 -> 9
        // 255 is mapped to 0 explicitly, which is the same result as the else branch, so either
        // path gives 0.
        255 -> 0
        0, 11, 13, 14, 15, 16, 17 -> 8
        1, 3, 4 -> 56
        2, 18 -> 26
        5, 19 -> 57
        6, 7, 8 -> 79
        9, 10 -> 37
        12, 21 -> 9
        20 -> 25
        22 -> 54
        23 -> 69
        25 -> 74
        26 -> 73
        27 -> 62
        28, 29, 30 -> 61
        31 -> 60
        32, 33 -> 39
        34, 36, 40 -> 72
        35 -> 58
        37, 38, 39 -> 53
        41 -> 46
        42 -> 70
        43 -> 26
        44 -> 69
        45 -> 82
        46 -> 32
        56 -> 79
        57, 58 -> 69
        59, 71 -> 57
        60 -> 26
        61, 68 -> 9
        64, 70 -> 8
        66 -> 83
        67 -> 56
        else -> 0
    }
}
