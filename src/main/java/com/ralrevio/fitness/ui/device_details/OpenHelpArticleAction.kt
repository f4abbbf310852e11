/*
 * A no-argument click callback that opens a fixed help article in a custom tab through
 * WFIntentLauncher, using the context it was built with.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.net.Uri

import com.ralrevio.fitness.utils.WFIntentLauncher

internal class OpenHelpArticleAction(
    private val context: Context
): () -> Unit {
    override fun invoke() {
        WFIntentLauncher.launchCustomChromeTab(
            context,
            Uri.parse("https://support.example/hc/en-us/articles/204281454")
        )
    }
}
