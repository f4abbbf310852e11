package com.ralrevio.kotlin_common.datatypes

import com.ralrevio.kotlin_common.crux.gen.KFitFile

/**
 * Represents the result of importing a file to the app.
 *
 * @property status Status of the file import
 * @property fileType File type
 * @property data The parsed imported contents
 */
data class KFileImportResult(
    val status: KFileImportResultStatus,
    val fileType: KFitFile,
    val data: Any? = null
)
