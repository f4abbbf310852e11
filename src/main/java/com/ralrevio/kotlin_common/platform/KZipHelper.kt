package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.platform.file.KFile

interface KZipHelper {
    /**
     * Both methods report the outcome as a Boolean instead of returning the archive.
     */
    fun zip(files: List<KFile>, destination: KFile): Boolean
    fun zipFolder(folder: KFile, destination: KFile): Boolean
}

/** The zip helper of this platform, made on first use. */
val zipHelper: KZipHelper by lazy { getZipHelper() }
