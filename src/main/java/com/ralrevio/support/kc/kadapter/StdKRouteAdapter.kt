/*
 * Links route files in shared code to the native FIT tools and the StdRoute model.
 * convertAndSaveRouteToJson writes a JSON rendering of a source file. getFileType reads the FIT
 * file-type field. processRouteFile parses a file into a StdRoute, stamps it with the current
 * user's id, saves a FIT copy to the temporary location and returns the route as JSON text.
 */
package com.ralrevio.support.kc.kadapter

import com.ralrevio.common.log.Log
import com.ralrevio.cruxjni.crux.fit.CruxFitConverter
import com.ralrevio.cruxjni.crux.fit.CruxFitValueParser
import com.ralrevio.kotlin_common.adapter.KRouteAdapter
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.platform.file.KAFile
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.routes.factory.StdRouteFactory
import com.ralrevio.support.routes.model.StdRoute

class StdKRouteAdapter : KRouteAdapter {

    override fun convertAndSaveRouteToJson(source: KFile, destination: KFile) {
        CruxFitConverter.createWrapper(source.absolutePath)
            .writeJson(destination.absolutePath)
    }

    override fun getFileType(file: KFile): KFitFile {
        // Files whose extension is not fit are reported as COURSE without being opened.
        if (file.getExtension(false) != "fit") {
            return KFitFile.COURSE
        }

        val fitValueParser: CruxFitValueParser =
            CruxFitValueParser.createWrapper(file.absolutePath)

        // 7: FIT file type value
        fitValueParser.registerDataType(7)
        fitValueParser.parseAll()
        val code: Int =
            fitValueParser.getValueNum(7).toInt()
        // Codes with no matching KFitFile fall back to INVALID.
        return KFitFile.fromCode(code, KFitFile.INVALID)
    }

    /**
     * Every failure is logged and returns null, so null covers a missing CloudId, a non-KAFile
     * input, a parse failure and a failed save alike.
     */
    override fun processRouteFile(file: KFile, tmpRouteFileLocation: KFile): String? {
        // The current CloudId must exist before any parsing, because its user id is written into
        // the route.
        val cloudId: CloudId? = CloudId.getCurrent()
        if (cloudId == null) {
            Log.e(TAG, "processRouteFile", "no CloudId")
            return null
        }

        // Only a KAFile can supply the java.io.File that the route factory needs.
        if (file !is KAFile) {
            Log.e(TAG, "processRouteFile", "file is not a KAFile", file)
            return null
        }

        val stdRoute: StdRoute? = createStdRoute(file)
        if (stdRoute == null) {
            Log.e(TAG, "processRouteFile", "StdRoute is null")
            return null
        }

        // Points are completed before the user id is set and the FIT file is written.
        stdRoute.addPointsComplete()
        stdRoute.setUserClId(cloudId.getUserClId())

        if (!stdRoute.saveToFit(tmpRouteFileLocation.absolutePath)) {
            Log.e(TAG, "processRouteFile", "failed to save to fit", tmpRouteFileLocation)
            return null
        }

        // The returned JSON comes from the in-memory route, not from reading back the saved FIT
        // file.
        return stdRoute.toKJsonObject().toString()
    }

    private fun createStdRoute(file: KAFile): StdRoute? {
        return StdRouteFactory.fromFile(
            file.toFile(), 12, 14L,
            StdRouteFactory.StdRouteFileType.UNKNOWN
        )
    }

    companion object {
        private const val TAG = "StdKRouteAdapter"
    }
}
