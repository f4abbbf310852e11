package com.ralrevio.support.share

import org.junit.Assert.assertEquals
import org.junit.Test

class GoogleFitAggrDataTypeTest {

    /** Google Fit takes speeds in m/s, as the workout holds them: the speed summary posts them unscaled, as the speed samples do. */
    @Test
    fun speedSummaryIsPostedInMetresPerSecond() {
        assertEquals(1f, GoogleFitAggrDataType.SPEED_SUMMARY.multiplier, 0f)
        assertEquals(GoogleFitInstDataType.SPEED.multiplier, GoogleFitAggrDataType.SPEED_SUMMARY.multiplier, 0f)
    }
}
