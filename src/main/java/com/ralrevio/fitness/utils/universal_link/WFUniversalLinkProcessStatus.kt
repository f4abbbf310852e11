package com.ralrevio.fitness.utils.universal_link

/**
 * A wrapper class to represent the state of the universal link workflow
 */
data class WFUniversalLinkProcessStatus(
    val state: WFUniversalLinkProcessState,
    val title: String = "",
    val description: String = "",
    // A generic payload
    val data: Any? = null
)
