package com.ralrevio.crux

import com.ralrevio.crux.codecs.bolt.CruxBoltRaceRunCfg
import com.ralrevio.crux.codecs.json.CruxJsonDecoder
import com.ralrevio.cruxjni.crux.utility.CruxPrefs
import com.ralrevio.cruxjni.crux_cloud.strava.CruxStravaCloud.CruxStravaCloudActivityType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CruxNativeStandInTest {

    /** CruxObject loads CruxAndroid (the stand-in); the natives of Java and Kotlin wrappers answer zero. */
    @Test
    fun cruxObjectLoadsTheLibraryAndItsNativeCallsAnswer() {
        assertTrue(CruxObject.checkLoadCrux())
        val decoder = CruxJsonDecoder()
        assertEquals(0L, decoder.mCppObj)
        assertEquals(false, CruxObject.log_heap())
        assertFalse(CruxBoltRaceRunCfg(true).decode(byteArrayOf(1, 2)))
    }

    /** copyValueFrom takes the other store's whole handle, as getBorrowedInstance gives it, and reaches its native. */
    @Test
    fun cruxPrefsCopyValueFromTakesTheOtherHandleAsLong() {
        assertTrue(CruxObject.checkLoadCrux())
        val other = CruxPrefs.createWrapperFromBorrowedInstance(0x1_0000_0001L)
        val copy = CruxPrefs::class.java.getMethod("copyValueFrom", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
        assertEquals(false, copy.invoke(CruxPrefs.createWrapperFromBorrowedInstance(0L), 1L, other.borrowedInstance))
    }

    /** Yoga has an activity code of its own, so it is not taken as golf. */
    @Test
    fun stravaYogaActivityCodeDiffersFromGolf() {
        assertNotEquals(CruxStravaCloudActivityType.GOLF, CruxStravaCloudActivityType.YOGA)
    }
}
