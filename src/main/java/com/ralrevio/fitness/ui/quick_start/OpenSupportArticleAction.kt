/*
 * When invoked, opens a fixed support article through WFIntentLauncher.launchCustomChromeTab,
 * using the context captured at construction.
 */
package com.ralrevio.fitness.ui.quick_start

import android.content.Context
import android.net.Uri
import com.ralrevio.fitness.utils.WFIntentLauncher

class OpenSupportArticleAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val url =
            "https://support.example/hc/en-us/articles/19206720317202"
        WFIntentLauncher.launchCustomChromeTab(context, Uri.parse(url))
    }

}
