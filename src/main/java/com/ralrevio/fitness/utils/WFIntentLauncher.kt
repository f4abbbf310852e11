/*
 * Starts platform activities from a Context to open web links and deep links, launch companion
 * apps, show settings screens and share content. Links that match the deep-link scheme go to a
 * plain view intent, and if that fails the companion app is opened by package. Other links open in
 * a Custom Tab, and if that fails a plain view intent is used. App launches use the package's
 * launch intent, or its store page when there is none. Route sharing looks up the route and copies
 * it to a temporary file in the caller's coroutine context, then switches to the main dispatcher
 * only to start the chooser.
 */
package com.ralrevio.fitness.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.browser.customtabs.CustomTabsIntent
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.fitness.R
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.platform.file.KAFile
import com.ralrevio.support.database.StdFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WFIntentLauncher {

    private const val TAG = "WFIntentLauncher"

    private const val PACKAGE_NAME_BACA = "com.ralrevio.boltcompanion"
    private const val PACKAGE_NAME_SYSTM = "com.RalreVio.SYSTM"

    fun isSystmDeepLink(url: String) = """^(systm)://.*$""".toRegex().matches(url)

    fun launchCustomChromeTab(
        context: Context,
        uri: Uri
    ) {
        val urlString = uri.toString()

        // Deep links skip the Custom Tab. Any exception from the view intent, not only a missing
        // handler, falls through to opening the app by package, and that in turn falls back to the
        // store page.
        if (isSystmDeepLink(urlString)) {
            try {
                launchExternalUri(context, uri)
            } catch (e: Exception) {
                Log.e(TAG, "launchExternalUri", e)
                e.printStackTrace()
                launchSYSTM(context) // Open the app.
            }
        } else {
            // Only ActivityNotFoundException is caught here, so any other failure from launchUrl
            // propagates to the caller.
            try {
                val customTabsIntent = CustomTabsIntent.Builder().enableUrlBarHiding().build()
                customTabsIntent.launchUrl(context, uri)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "launchCustomChromeTab", e)
                e.printStackTrace()
                context.startActivity(Intent(Intent.ACTION_VIEW, uri)) // Open a new browser.
            }
        }
    }

    fun launchBACA(context: Context) = launchApp(context, PACKAGE_NAME_BACA)

    fun launchSYSTM(context: Context) = launchApp(context, PACKAGE_NAME_SYSTM)

    /**
     * Opens this app's details page in system settings. NEW_TASK lets a non-Activity context start
     * it, and NO_HISTORY with EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
     * and the recents list.
     */
    fun launchSettings(context: Context) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            data = Uri.parse("package:" + context.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(this)
        }
    }

    /**
     * Nothing checks for a handler first, so a missing one throws ActivityNotFoundException to the
     * caller; launchCustomChromeTab relies on that to reach its fallback.
     */
    fun launchExternalUri(
        context: Context,
        uri: Uri
    ) {
        Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(this)
        }
    }

    /**
     * Returns true only after starting the screen. When the availability check fails it logs and
     * returns false without starting anything.
     */
    fun launchNotificationListenerSettings(activity: Activity): Boolean {
        val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)

        return if (AppEnv.isActivityAvailable(activity, intent)) {
            activity.startActivity(intent)
            true
        } else {
            Log.e(TAG, "launchNotificationListenerSettings isActivityAvailable() FAILED")
            false
        }
    }

    fun shareLiveTrackLink(
        context: Context,
        link: String
    ) {
        // Sends the link as plain text through a chooser titled with the Live_Track string.
        val sendIntent = Intent().apply {
            putExtra(Intent.EXTRA_TEXT, link)
            action = Intent.ACTION_SEND
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.Live_Track))
        context.startActivity(shareIntent)
    }

    /**
     * Each lookup step logs and returns false at the first failure: no route for the id, a local
     * file that is not a KAFile, no temporary file, a failed copy or no content Uri. True means
     * only that the chooser was started.
     */
    suspend fun shareRoute(
        context: Context,
        routeClId: Long
    ): Boolean {
        val route = KCloudRoute.Local.queryClId(routeClId)

        if (route == null) {
            Log.e(TAG, "shareRoute no route found for", routeClId)
            return false
        }

        val routeFile = route.localFile

        if (routeFile !is KAFile) {
            Log.e(TAG, "shareRoute no route file found for", route)
            return false
        }

        // The route is shared from a temporary copy named after the route, and the content Uri is
        // built from that temporary file rather than from the route's own local file.
        val routeTmpFile = StdFileManager.get().getTmpFile(TAG, route.getName())

        if (routeTmpFile == null) {
            Log.e(TAG, "shareRoute no route tmp file")
            return false
        }

        val copiedTmpFile = routeFile.copy(routeTmpFile.path)

        if (copiedTmpFile == null) {
            Log.e(TAG, "shareRoute unable to copy route file to tmp", route, routeTmpFile)
            return false
        }

        val copiedTmpFileUri =
            StdFileManager.getFileProviderContentUriForFile(context, routeTmpFile)

        if (copiedTmpFileUri == null) {
            Log.e(TAG, "shareRoute unable to create Uri to share for", route)
            return false
        }

        // Only the chooser start runs on the main dispatcher. READ_URI_PERMISSION lets the
        // receiving app open the content Uri.
        withContext(Dispatchers.Main) {
            val sendIntent = Intent().apply {
                putExtra(Intent.EXTRA_SUBJECT, route.getName())
                putExtra(Intent.EXTRA_STREAM, copiedTmpFileUri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                action = Intent.ACTION_SEND
                type = "application/octet-stream"
            }

            val shareIntent =
                Intent.createChooser(sendIntent, context.getString(R.string.routes_Share_route))
            context.startActivity(shareIntent)
        }

        return true
    }

    /**
     * CLEAR_TOP is added to the installed app's launch intent. With no launch intent, the store
     * page is opened at "details?id=" followed by the package name.
     */
    private fun launchApp(
        context: Context,
        packageName: String
    ) {
        val packageManager = context.packageManager
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)

        if (launchIntent != null) {
            // - App is installed and launchable
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(launchIntent)
        } else {
            // - App is not installed, open Google Play Store
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }
}
