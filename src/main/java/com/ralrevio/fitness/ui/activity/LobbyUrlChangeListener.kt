package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState

/**
 * Writes changes of the lobby URL input to the [WFDeveloperActivity] lobby URL [MutableState]
 */
class LobbyUrlChangeListener constructor(private val lobbyUrl: MutableState<String>) : Function1<String,
        Unit> {
    /**
     * Stores each input value as is, with no trimming or validation.
     */
    override operator fun invoke(it: String) {
        lobbyUrl.value = it
    }
}
