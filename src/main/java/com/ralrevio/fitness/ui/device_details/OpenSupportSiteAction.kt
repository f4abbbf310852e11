/*
 * Opens a fixed support web page in a custom Chrome tab through WFIntentLauncher.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.net.Uri

import com.ralrevio.fitness.utils.WFIntentLauncher

internal class OpenSupportSiteAction(
    private val context: Context
) : (() -> Unit) {

    override fun invoke() {
        // The address is a constant parsed on each call; nothing from the sensor or context
        // changes it.
        val importantUrl: Uri = Uri.parse("https://support.vendor.example/hc/en-us")
        WFIntentLauncher.launchCustomChromeTab(context, importantUrl)
    }
}
