/*
 * Checks several shared helpers, each in its own test. It covers the little-endian Encoder and
 * Decoder with Crc16, and unit conversions on Speed, Distance and Temperature. It also covers a
 * time-windowed MovAvg, JsonObjectOrArray parsing, and TimeInstant's next local midnight. Each
 * test builds its inputs and compares worked values.
 */
package com.ralrevio.common

import com.ralrevio.common.avg.MovAvg
import com.ralrevio.common.codecs.Crc16
import com.ralrevio.common.codecs.Decoder
import com.ralrevio.common.codecs.Encoder
import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.datatypes.Temperature
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.io.JsonObjectOrArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonRulesTest {

    /** Little-endian fields come back as written, latched values clamp, and the CRC is CCITT. */
    @Test
    fun codecsRoundTripAndCrc() {
        val e = Encoder()
        e.sint16(-1234)
        e.uint24(0xABCDEF)
        e.sint32(-123456789)
        e.stringWithLen("ELEMNT")
        e.uint16_latch(70000)
        val bytes = e.toByteArray()
        // As a 16-bit value, -1234 is 0xFB2E, so low byte first gives 0x2E then 0xFB.
        assertArrayEquals(byteArrayOf(0x2E, 0xFB.toByte()), bytes.copyOfRange(0, 2))
        val d = Decoder(bytes)
        assertEquals(-1234, d.sint16())
        assertEquals(0xABCDEF, d.uint24())
        assertEquals(-123456789, d.sint32())
        assertEquals("ELEMNT", d.stringWithLen())
        // 70000 is above 65535, so the latched write stored 0xFFFF.
        assertEquals(0xFFFF, d.uint16())
        // Nothing left means the string's length prefix and every field were read back in full.
        assertEquals(0, d.remaining())

        // "123456789" is the usual check input for CRC-16 variants, and 0x29B1 is the CCITT result
        // for it.
        assertEquals(0x29B1, Crc16().add("123456789".toByteArray()).finish())
    }

    @Test
    fun dataTypeUnitConversions() {
        val speed = Speed.fromKilometersPerHour(36.0)
        // 36 / 3.6 = 10 m/s.
        assertEquals(10.0, speed.asMps(), 1e-9)
        // A speed of 10 km/h is 60 / 10 = 6 minutes per kilometre.
        assertEquals(6.0, Speed.fromKilometersPerHour(10.0).asMinutesPerKilometer(), 1e-4)
        // A zero speed gives the fixed pace 99.999.
        assertEquals(99.999, Speed.ZERO.asMinutesPerKilometer(), 1e-9)
        // The expected value is 90 × 2.1 / 60.
        assertEquals(3.15, Speed.fromAngularSpeed(90.0, 2.1).asMps(), 1e-9)
        assertEquals(1609.344, Distance.mi_to_m(1.0), 1e-9)
        assertEquals(212.0, Temperature.fromDegreesCelsius(100.0).asDegreesFahrenheit(), 1e-9)
        assertEquals(-40.0, Temperature.fromDegreesFahrenheit(-40.0).asDegreesCelsius(), 1e-9)
    }

    /** Entries older than the period drop out, and a dropped extreme is looked for again. */
    @Test
    fun movingAverageWindow() {
        val avg = MovAvg(60_000)
        // With entries at 0 s and 30 s, the mean is (50 + 20) / 2 = 35, and a 30 s span is short
        // of the 60 s period.
        avg.add(0, 50.0).add(30_000, 20.0)
        assertEquals(35.0, avg.avg(-1.0), 1e-9)
        assertTrue(!avg.isFull)
        // At 70 s the entry from 0 s is more than 60 s old and drops out, leaving 20 and 30. The
        // mean becomes 25, and the max falls from 50 to 30, found again among what remains.
        avg.add(70_000, 30.0)
        assertTrue(avg.isFull)
        assertEquals(2, avg.count())
        assertEquals(25.0, avg.avg(-1.0), 1e-9)
        assertEquals(30.0, avg.max(-1.0), 1e-9)
        assertEquals(20.0, avg.min(-1.0), 1e-9)
        // 10 / 40 matches the rise from 20 to 30 over the 40 s between the two remaining entries.
        assertEquals(10.0 / 40.0, avg.accumAvg(-1.0), 1e-9)
    }

    /** A pretty-printed array, as servers send it, is read as an array. */
    @Test
    fun jsonArrayOverSeveralLines() {
        // The leading newline and the tab before the second element check that whitespace before
        // and inside the array is accepted.
        val json = JsonObjectOrArray.create("\n[\n  {\"a\": 1},\n\t{\"a\": 2}\n]\n")
        assertEquals(2, json!!.getJsonArray().length())
    }

    /** On the days the clocks change, the day that begins before the change still ends at local midnight. */
    @Test
    fun nextMidnightOnDaylightSavingDays() {
        val zone = TimeZone.getDefault()
        // The default zone is JVM-wide, so it is set only for these checks and restored in
        // finally, keeping it out of other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // The expected midnights lie 22 h and 23.5 h after the given instants, not a fixed 24
            // h step.
            assertEquals(1710129600000L, TimeInstant.fromMs(1710050400000L).getNextMidnight().asMs())
            assertEquals(1730696400000L, TimeInstant.fromMs(1730611800000L).getNextMidnight().asMs())
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
