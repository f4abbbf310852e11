package com.ralrevio.fitness.utils.universal_link

import java.io.File

/**
 * Data of the IMPORT_FILE status: the shared file, already copied into the app's temporary folder.
 */
data class WFUniversalLinkDataRouteImportFile(
    val file: File
)
