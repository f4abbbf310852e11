/*
 * Callback that opens the privacy policy page through the supplied UriHandler.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.ui.platform.UriHandler

internal class OpenPrivacyPolicy(
    private val uriHandler: UriHandler,
) : () -> Unit {
    override fun invoke() = uriHandler.openUri("https://www.acme.example/privacy-policy")
}
