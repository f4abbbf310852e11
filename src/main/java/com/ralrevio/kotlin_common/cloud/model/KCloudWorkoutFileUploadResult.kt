/*
 * Pairs an uploaded workout file with the upload record returned for it.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.platform.file.KFile

data class KCloudWorkoutFileUploadResult(
    val file: KFile,
    val upload: KCloudWorkoutFileUpload
)
