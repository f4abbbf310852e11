package com.ralrevio.crux

import com.ralrevio.crux.codecs.bolt.CruxBoltRaceRunCfg
import com.ralrevio.crux.codecs.json.CruxJsonDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
}
