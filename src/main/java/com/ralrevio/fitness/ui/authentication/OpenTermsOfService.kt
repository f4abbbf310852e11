/*
 * Callback that opens the terms of service page through the supplied UriHandler.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.ui.platform.UriHandler

internal class OpenTermsOfService(
    private val uriHandler: UriHandler,
) : () -> Unit {
    override fun invoke() = uriHandler.openUri("https://www.acme.example/terms-of-service")
}
