/*
 * Callback that opens the California privacy notice page through the supplied UriHandler.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.ui.platform.UriHandler

internal class OpenCaliforniaPrivacyNotice(
    private val uriHandler: UriHandler,
) : () -> Unit {
    override fun invoke() = uriHandler.openUri("https://www.acme.example/privacy-notice-for-californians")
}
