/*
 * Imports a file by its path through the shared KApp instance and turns the result into a status
 * on the view model. A successful import gets a success status whose message depends on the
 * detected file type, and a failed one goes through setFailedStatus.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import com.ralrevio.fitness.R
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessState
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkProcessStatus
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.datatypes.KFileImportResultStatus
import java.io.File
import kotlinx.coroutines.delay

internal suspend fun importFileAndReport(
    file: File,
    model: WFUniversalLinkHandlerViewModel,
    context: Context
){
    // Only the path string is passed, and the returned result supplies both an import status and a
    // file type.
    val importResult = KApp.get().importFile(file.path)
    when (importResult.status) {
        KFileImportResultStatus.SUCCESS -> {
            when (importResult.fileType) {
                KFitFile.COURSE -> {
                    // Only course imports wait half a second before the status is set, while
                    // activities and other types report at once.
                    delay(500L)
                    model._status.value = WFUniversalLinkProcessStatus(
                        WFUniversalLinkProcessState.SUCCESS,
                        context.getString(R.string.Route_imported)
                    )
                }
                KFitFile.ACTIVITY -> {
                    model._status.value = WFUniversalLinkProcessStatus(
                        WFUniversalLinkProcessState.SUCCESS,
                        context.getString(R.string.Workout_imported)
                    )
                }
                else -> model._status.value = WFUniversalLinkProcessStatus(
                    WFUniversalLinkProcessState.SUCCESS,
                    context.getString(R.string.File_import_complete)
                )
            }
        }
        // Unsupported files and file system errors share one parse-failure message, and any other
        // status gets the model's default failed title and description.
        KFileImportResultStatus.NOT_SUPPORTED,
        KFileImportResultStatus.FS_ERROR -> {
            model.setFailedStatus(
                context.getString(R.string.Failed_to_import),
                context.getString(R.string.Unable_to_parse_file)
            )
        }
        else -> model.setFailedStatus(
            WFUniversalLinkHandlerViewModel.defaultFailedStatusTitle(context),
            WFUniversalLinkHandlerViewModel.defaultFailedStatusDesc(context)
        )
    }
}
