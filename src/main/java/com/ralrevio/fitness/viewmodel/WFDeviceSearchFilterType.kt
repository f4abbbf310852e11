/*
 * Lists the search filter choices, whose declared order matters because WFDeviceSearchCfg sends
 * them by ordinal.
 */
package com.ralrevio.fitness.viewmodel

enum class WFDeviceSearchFilterType {
    NONE,
    SENSOR,
    DEVICE
}
