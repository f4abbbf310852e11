/*
 * A no-argument function object that, when invoked, opens one fixed help article in a Chrome
 * custom tab using the context it was built with.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.net.Uri
import com.ralrevio.fitness.utils.WFIntentLauncher

internal class HrGuideArticle(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        WFIntentLauncher.launchCustomChromeTab(
            context,
            Uri.parse("https://helpdesk.example/hc/en-us/articles/360011782359")
        )
    }
}
