package com.ralrevio.kotlin_common.datatypes

/**
 * Status of a file import
 *
 * @property success If true the file import was successful.
 */
enum class KFileImportResultStatus {

    /**
     * Generic failure to import
     */
    FAILED,

    /**
     * Any failed filesystem operation
     */
    FS_ERROR,

    /**
     * Failure for invalid generated json
     */
    INVALID_JSON,

    /**
     * Failure for missing or unavailable adapter
     */
    MISSING_ADAPTER,

    /**
     * Failure for not authenticated access to import file
     */
    NOT_AUTHENTICATED,

    /**
     * Failure to import for any unsupported type
     */
    NOT_SUPPORTED,

    /**
     * Successful import of file
     */
    SUCCESS;

    /**
     * Only SUCCESS counts as success. Every other value, including FS_ERROR and MISSING_ADAPTER,
     * is a kind of failure.
     */
    val success: Boolean
        get() = this == SUCCESS
}
