package com.ralrevio.kotlin_common.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class KLogTest {

    /** A level set on KLog reaches the logging backend and reads back; Off enables nothing, which reads as Verbose. */
    @Test
    fun logLevelReadsBackAsSet() {
        try {
            for (level in listOf(KLog.KLogLevel.Debug, KLog.KLogLevel.Info, KLog.KLogLevel.Warn, KLog.KLogLevel.Error)) {
                KLog.logLevel = level
                assertEquals(level, KLog.logLevel)
            }
            KLog.logLevel = KLog.KLogLevel.Off
            assertEquals(KLog.KLogLevel.Verbose, KLog.logLevel)
        } finally {
            KLog.logLevel = KLog.KLogLevel.Verbose
        }
    }
}
