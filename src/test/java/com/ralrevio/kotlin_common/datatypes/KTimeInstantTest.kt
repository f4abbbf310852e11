package com.ralrevio.kotlin_common.datatypes

import org.junit.Assert.assertEquals
import org.junit.Test

class KTimeInstantTest {

    /** The cloud's time stamps: what formatForCloud writes, cloudStrToMs reads back to the millisecond. */
    @Test
    fun cloudTimeStampSurvivesItsRoundTrip() {
        val ms = 1_720_000_123_456L
        val str = KTimeInstant.fromMs(ms).formatForCloud()
        assertEquals("2024-07-03T09:48:43.456Z", str)
        assertEquals(ms, KTimeInstant.cloudStrToMs(str))
    }
}
