package com.ralrevio.kotlin_common.platform.file

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class KFileTest {

    /** A dot in a folder's name is no extension of the file inside it. */
    @Test
    fun extensionComesFromTheFileNameOnly() {
        assertNull(KAFile("logs/dir.v2/file").getExtension(false))
        assertEquals(".json", KAFile("logs/dir.v2/123.json").getExtension(true))
    }
}
