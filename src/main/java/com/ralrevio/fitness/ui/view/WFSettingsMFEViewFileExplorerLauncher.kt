package com.ralrevio.fitness.ui.view

import android.net.Uri
import androidx.activity.ComponentActivity
import com.ralrevio.fitness.utils.universal_link.WFUniversalLink
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkPath
import kotlinx.coroutines.delay

/**
 * Waits briefly, then notifies listeners of an import-route link for the picked file.
 */
suspend fun launchFileExplorerImport(uri: Uri, activity: ComponentActivity) {
    // Fixed 500 ms pause before the link is sent; the calling coroutine stays suspended for that
    // time.
    delay(500)
    WFUniversalLink.create(WFUniversalLinkPath.IMPORT_ROUTE, uri).notifyListeners(activity)
}
