/*
 * Turns a file link into an import prompt for the user. After a one-second pause, it copies the
 * URI's content with copyFileToTmpFolder, passing expectedFileType along. It then publishes either
 * IMPORT_FILE status holding the temporary file, or a failed status built from localized strings.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import android.net.Uri
import com.ralrevio.common.log.Log
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataRouteImportFile
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import kotlinx.coroutines.delay

internal suspend fun WFUniversalLinkHandlerViewModel.processImportFile(uri: Uri?, context: Context, expectedFileType: KFitFile?) {
    delay(1_000)

    // A null URI fails with the same title and message as a bad copy, but nothing is logged.
    if (uri == null) {
        val title = context.getString(R.string.Failed_to_import)
        val message = context.getString(R.string.Unable_to_copy_file_into_app)
        setFailedStatus(title, message)
        return
    }
    // A null result, a missing file or an empty file fails the import, and is logged.
    val tmpFitFile = copyFileToTmpFolder(uri, expectedFileType)
    // Only an existing, non-empty file goes to IMPORT_FILE status.
    if (tmpFitFile != null && tmpFitFile.exists() && tmpFitFile.length() > 0) {
        val msg = context.getString(R.string.Import_file_into_Wahoo_Fitness_app_q)
        // The copied file travels as the status data for whoever handles IMPORT_FILE.
        _status.value = WFUniversalLinkProcessStatus(
            WFUniversalLinkProcessState.IMPORT_FILE,
            msg,
            data = WFUniversalLinkDataRouteImportFile(tmpFitFile)
        )
    } else {
        // tmpFitFile is passed to the log even when it is null.
        Log.e("WFUniversalLinkHandlerViewModel", "parseUri bad file", tmpFitFile)
        val title = context.getString(R.string.Failed_to_import)
        val message = context.getString(R.string.Unable_to_copy_file_into_app)
        setFailedStatus(title, message)
    }
}
