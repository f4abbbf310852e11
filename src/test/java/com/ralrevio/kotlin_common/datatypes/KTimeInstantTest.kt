package com.ralrevio.kotlin_common.datatypes

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class KTimeInstantTest {

    /** The cloud's time stamps: what formatForCloud writes, cloudStrToMs reads back to the millisecond. */
    @Test
    fun cloudTimeStampSurvivesItsRoundTrip() {
        val ms = 1_720_000_123_456L
        val str = KTimeInstant.fromMs(ms).formatForCloud()
        assertEquals("2024-07-03T09:48:43.456Z", str)
        assertEquals(ms, KTimeInstant.cloudStrToMs(str))
    }

    /** On the days the clocks change, the day that begins before the change still ends at local midnight. */
    @Test
    fun nextMidnightOnDaylightSavingDays() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            assertEquals(1710129600000L, KTimeInstant.fromMs(1710050400000L).getNextMidnight().asMs())
            assertEquals(1730696400000L, KTimeInstant.fromMs(1730611800000L).getNextMidnight().asMs())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Midnights and years count from the instant itself: its own offset, its exact midnight, its age. */
    @Test
    fun midnightsAndYearsCountFromTheInstant() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            // 23:30 the evening before the clocks go forward, seen at 23:30 the day they did
            assertEquals(1L, KTimeInstant.fromMs(1710045000000L).getAgeInMidnights(KTimeInstant.fromMs(1710127800000L)))
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            assertEquals(1719964800000L, KTimeInstant.fromMs(1_720_000_123_456L).previousMidnight.asMs())
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals(10, KTimeInstant.fromMs(KTimeInstant.nowMs() - (10.5 * 3.1556952E10).toLong()).getAgeInYears())
    }
}
