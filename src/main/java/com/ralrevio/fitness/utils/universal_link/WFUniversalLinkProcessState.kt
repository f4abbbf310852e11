package com.ralrevio.fitness.utils.universal_link

/**
 * Represent the state of the universal link workflow
 */
enum class WFUniversalLinkProcessState {
    IN_PROGRESS,

    /**
     * Indicates that the workflow is currently importing a file
     */
    IMPORT_FILE,

    /**
     * Indicates that the workflow is attempting to import a route from a map url
     */
    IMPORT_ROUTE_FROM_MAP,

    /**
     * Fired when the hardware is up to date
     */
    FW_UP_TO_DATE,

    /**
     * Fired when the process fails to find a sensor
     */
    FAILED_TO_FIND_SENSOR,

    /**
     * Fired when the process fails to fetch fw update metadata
     */
    FAILED_TO_FETCH_FW,

    /**
     * Represents a failed workflow
     */
    FAILED,

    /**
     * Fired when a valid update exists
     */
    PERFORM_FWU,

    /**
     * Fired to indicate that we should launch the quick start workflow
     */
    QUICK_START,

    /**
     * Fired to indicate that we should open a selected sensor
     */
    SELECT_SENSOR,

    /**
     * Fired to indicate a successful workflow
     */
    SUCCESS;

    /**
     * Each flag is true for exactly one state. isFailed covers only FAILED, so a check for any
     * failure must also test isFailedToFindSensor and isFailedToFetchFw.
     */
    val isImportFile get() = this == IMPORT_FILE
    val isImportRouteFromMap get() = this == IMPORT_ROUTE_FROM_MAP
    val isFailed get() = this == FAILED
    val isFailedToFindSensor get() = this == FAILED_TO_FIND_SENSOR
    val isFailedToFetchFw get() = this == FAILED_TO_FETCH_FW
    val inProgress get() = this == IN_PROGRESS
    val isQuickStart get() = this == QUICK_START
    val isSuccess get() = this == SUCCESS
    val fwUpToDate get() = this == FW_UP_TO_DATE
    val performFwu get() = this == PERFORM_FWU
    val selectSensor get() = this == SELECT_SENSOR
}
