/*
 * Delegates route file work to the host: JSON conversion from a source to a destination file,
 * detecting a file's KFitFile type, and processing a file through a temporary location. get() logs
 * an error and returns KRouteAdapterStub when KApp has none registered.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.utils.KLog

/**
 * KRouteAdapter provides Route specific processing.
 */
interface KRouteAdapter : KAdapter {

    fun convertAndSaveRouteToJson(source: KFile, destination: KFile)
    fun getFileType(file: KFile): KFitFile
    /**
     * The result is nullable, and the stub always returns null.
     */
    fun processRouteFile(file: KFile, tmpRouteFileLocation: KFile): String?

    companion object {
        private const val TAG = "KRouteAdapter"
        fun get(): KRouteAdapter = KApp.get().getAdapter(KRouteAdapter::class) ?: run {
            KLog.e(TAG, "no KRouteAdapter, using stub")
            KRouteAdapterStub
        }
    }
}
