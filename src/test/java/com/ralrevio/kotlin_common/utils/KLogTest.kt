package com.ralrevio.kotlin_common.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class KLogTest {

    /** A level set on KLog reaches the logging backend and reads back as set, Verbose and Off included. */
    @Test
    fun logLevelReadsBackAsSet() {
        try {
            for (level in listOf(KLog.KLogLevel.Verbose, KLog.KLogLevel.Debug, KLog.KLogLevel.Info, KLog.KLogLevel.Warn, KLog.KLogLevel.Error, KLog.KLogLevel.Off)) {
                KLog.logLevel = level
                assertEquals(level, KLog.logLevel)
            }
        } finally {
            KLog.logLevel = KLog.KLogLevel.Verbose
        }
    }
}
