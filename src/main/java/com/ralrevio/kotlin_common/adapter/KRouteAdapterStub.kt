/*
 * Fallback route handling used without a host adapter; it performs no conversion or parsing.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.platform.file.KFile

internal object KRouteAdapterStub : KRouteAdapter {

    /**
     * Copies the source to the destination unconverted, in place of a JSON conversion.
     */
    override fun convertAndSaveRouteToJson(source: KFile, destination: KFile) {
        source.copy(destination)
    }

    override fun processRouteFile(file: KFile, tmpRouteFileLocation: KFile): String? {
        return null
    }

    /**
     * Reports every file as INVALID, whatever its content.
     */
    override fun getFileType(file: KFile): KFitFile {
        return KFitFile.INVALID
    }
}
