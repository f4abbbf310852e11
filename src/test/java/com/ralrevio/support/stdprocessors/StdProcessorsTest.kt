/*
 * Drives two standard processors without a device. The firmware-update test builds
 * StdBoltFwuProcessor over a reflection proxy for its Parent and calls its private state-machine
 * handlers by name, so renaming a handler breaks the test only at run time. The power test feeds
 * one bike power sample into StdPowerMovAvgSet and reads the FTP percentage derived from it.
 */
package com.ralrevio.support.stdprocessors

import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.fitness.failingOnCrash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class StdProcessorsTest {

    /** When the firmware-update state machine cancels the version download it started, there is a download to stop. */
    @Test
    fun versionDownloadCanBeCancelled() = failingOnCrash { crashes ->
        val app = RuntimeEnvironment.getApplication()
        // The proxy answers the Parent methods it names and gives 0, false or null for any other.
        // A Parent method returning another primitive type, such as long, would get null, which
        // cannot be unboxed, so the call would throw.
        val parent = Proxy.newProxyInstance(
            StdBoltFwuProcessor.Parent::class.java.classLoader, arrayOf(StdBoltFwuProcessor.Parent::class.java)
        ) { _, method, _ ->
            when (method.name) {
                "getContext" -> app
                "getAppToken" -> "ELEMNT 1234"
                "getLogPrefix", "getName", "toString" -> "bolt"
                else -> when (method.returnType) {
                    Int::class.javaPrimitiveType -> 0
                    Boolean::class.javaPrimitiveType -> false
                    else -> null
                }
            }
        } as StdBoltFwuProcessor.Parent
        val fwu = StdBoltFwuProcessor(parent, 0, false)
        // Looks up a declared method with one String parameter for each argument, makes it
        // accessible, and casts its result to Boolean.
        fun call(name: String, vararg args: String) = StdBoltFwuProcessor::class.java
            .getDeclaredMethod(name, *args.map { String::class.java }.toTypedArray())
            .apply { isAccessible = true }.invoke(fwu, *args) as Boolean

        assertTrue(call("onSmFetchVersion", "http://127.0.0.1:1/fwu/version.json"))
        // Cancelling must also return true, right after the fetch has started.
        assertTrue(call("onSmFetchVersionCancel"))
        crashes.run(5, 100)
    }

    /** The plain bike power as a percentage of FTP: 250 W at the default FTP of 200 W is 125 %. */
    @Test
    fun powerPercentOfFtpFollowsBikePower() {
        val set = StdPowerMovAvgSet()
        set.onCruxInstantData(1000, CruxDataType.POWER_BIKE, 250.0)
        val percent = set.getValue(CruxDefn.instant(CruxDataType.POWER_BIKE_PERCENT_FTP))
        assertNotNull(percent)
        assertEquals(125.0, percent!!.value!!, 1e-9)
    }
}
