/*
 * Load stages; the web client sets Loading(0f) when a page starts and Finished when it ends.
 */
package com.ralrevio.compose.ui

sealed class WFWebViewLoadingState {
    object Initializing : WFWebViewLoadingState()
    data class Loading(
        val progress: Float,
    ) : WFWebViewLoadingState()
    object Finished : WFWebViewLoadingState()
}
