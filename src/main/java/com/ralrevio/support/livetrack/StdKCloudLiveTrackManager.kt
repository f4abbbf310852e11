/*
 * Watches live-track session events and shows or cancels a live-track issue notification. In debug
 * builds or alpha-plus profiles it also records a once-a-minute CSV row of network state, doze
 * state, ping result and the live-track manager's tracking stats, and hands each finished file to
 * the log-upload sync manager. onStart subscribes to the LIVE_TRACK bus: STARTED opens a CSV,
 * STOPPED closes it, and COMMS_DOWN and COMMS_UP show or cancel the notification. onPollBg writes
 * rows from an IO coroutine, so the CSV reference is shared across threads, and every read or swap
 * of it goes through the mustLock monitor. onStop unsubscribes and closes any open CSV.
 */
package com.ralrevio.support.livetrack

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.core.app.ActivityCompat

import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.android.PowerHelper
import com.ralrevio.common.log.CsvLogger
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.LogTable
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.KFeaturesAdapter
import com.ralrevio.kotlin_common.cloud.manager.KCloudLiveTrackManager
import com.ralrevio.support.cloud.StdCloudLogSyncManagerApp
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.managers.StdAppNotifManager
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.managers.StdPermissionChecker
import com.ralrevio.support.stdsensors.StdSensorManager

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StdKCloudLiveTrackManager(context: Context) : StdManager(context) {

    companion object {
        private const val TAG = "StdKCloudLiveTrackManager"

        /**
         * Turns the active network's capabilities into a short CSV label. It returns
         * "PermissionError" without asking ConnectivityManager when ACCESS_NETWORK_STATE is not
         * granted. Otherwise it tells apart no active network, no capabilities, no internet
         * capability, and internet that lacks NOT_RESTRICTED.
         */
        private fun getNetworkStateStr(context: Context) : String {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "PermissionError"
            }
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = connectivityManager.activeNetwork ?: return "NoNetwork"
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return "NoNetworkCaps"

            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)) {
                    return "Connected"
                } else {
                    return "Restricted"
                }
            } else {
                return "Disconnected"
            }
        }

        /**
         * Checks reachability by connecting to a fixed HTTPS URL on the IO dispatcher with a 5 s
         * connect timeout. A 200 response yields "OK", any other code yields its number as text
         * (for example "503"), and an IOException leaves "FAILED". The connection is disconnected
         * in finally whether or not connect succeeded.
         */
        private suspend fun getPingStr() : String = withContext(Dispatchers.IO) {
            var result = "FAILED"
            var connection: HttpURLConnection? = null
            try {
                val url = URL("https://www.google.com")
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.connect()
                result = connection.responseCode.let { if (it == 200) "OK" else it.toString() }
            } catch (e: IOException) {
            } finally {
                connection?.disconnect()
            }
            result
        }
    }

    /**
     * Column names shared by the CSV header and the logged LogTables; Feature is used only in the
     * logged table and is never added to the CSV.
     */
    private object Cols {
        const val TotalSec = "Sec"
        const val Idle = "Idle"

        const val NwState = "NwState"
        const val Doze = "Doze"
        const val DozePerm = "DozePerm"
        const val Ping = "Ping"
        const val Slow = "Slow"
        const val CommsDown = "CommsDown"
        const val CommsDownCount = "CommsDownCount"
        const val NoNw = "NoNw"
        const val SendOk = "SendOk"
        const val SendFail = "SendFail"

        const val Feature = "Feature"
    }

    /**
     * Its monitor guards csv, which the event handlers and the IO-thread row writer both read and
     * replace.
     */
    private class MustLock {
        var csv : CsvLogger? = null
    }

    private val mustLock = MustLock()

    override fun TAG() = TAG

    private val subscribers = mutableListOf<KAppEventBusSubscriber>()

    override fun onStart() {
        // The subscription is kept so onStop can unsubscribe it. The handler casts every
        // LIVE_TRACK event type to KCloudLiveTrackEventType, and values not listed fall through to
        // the empty else.
        subscribers.add(KApp.get().subscribe(KAppEventType.LIVE_TRACK) { kAppEventType, obj ->
            when (kAppEventType as KCloudLiveTrackManager.KCloudLiveTrackEventType) {
                KCloudLiveTrackManager.KCloudLiveTrackEventType.STARTED    -> onLiveTrackSessionStarted()
                KCloudLiveTrackManager.KCloudLiveTrackEventType.STOPPED    -> onLiveTrackSessionStopped()
                KCloudLiveTrackManager.KCloudLiveTrackEventType.COMMS_UP   -> onLiveTrackCommsUp()
                KCloudLiveTrackManager.KCloudLiveTrackEventType.COMMS_DOWN -> onLiveTrackCommsDown()
                else -> {}
            }
        })
    }

    override fun onStop() {
        subscribers.forEach { it.unsubscribe() }
        subscribers.clear()

        // Closing here also registers the partial file for upload, the same as a STOPPED event.
        stopCsv()
    }

    override fun onPollBg(pollCountSec: Long) {
        super.onPollBg(pollCountSec)
        // Runs only on poll counts that are multiples of 60, such as 60 or 120. Each time it
        // starts a fresh IO coroutine because checkWriteCsv suspends while the ping waits on the
        // network.
        if (pollCountSec % 60 == 0L) {
            CoroutineScope(Dispatchers.IO).launch {
                checkWriteCsv()
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////////////////////////////

    private fun onLiveTrackSessionStarted() {
        val hasDozePermissions = StdPermissionChecker.hasDozePermissions(context)
        Log.ve(TAG, hasDozePermissions, "onLiveTrackSessionStarted hasDozePermissions=$hasDozePermissions")
        // A missing doze permission raises the issue notification at once at session start; when
        // the permission is granted, any leftover notification is cancelled.
        showLiveTrackIssueNotif(!hasDozePermissions)
        checkStartCsv()
    }

    private fun onLiveTrackSessionStopped() {
        Log.v(TAG, "onLiveTrackSessionStopped")
        stopCsv()
    }

    private fun onLiveTrackCommsDown() {
        Log.e(TAG, "onLiveTrackCommsDown")
        showLiveTrackIssueNotif(true)
    }

    private fun onLiveTrackCommsUp() {
        Log.v(TAG, "onLiveTrackCommsUp")
        showLiveTrackIssueNotif(false)
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // CSV
    //////////////////////////////////////////////////////////////////////////////////////////

    private fun checkStartCsv() : Boolean {
        // Returns true when logging is not allowed, since there is nothing to do. It returns false
        // when the manager, app token, workout number or temp file is unavailable, and true once a
        // CSV is open.
        if (!isCsvLoggingAllowed()) {
            Log.v(TAG, "startCsv skipped (not allowed)")
            return true
        }

        // Closes and uploads any earlier session's CSV before the new one replaces it, so a second
        // STARTED does not drop an open file.
        stopCsv()

        val livetrackMgr = KCloudLiveTrackManager.opt() ?: return false
        val trackingAppToken = livetrackMgr.trackingAppToken ?: return false // do not create csv w/o appToken
        val trackingWorkoutNum = livetrackMgr.trackingWorkoutNum ?: return false // do not create csv w/o workoutNum

        // Spaces are stripped from the token, so token "ab cd" with workout 7 gives
        // "LT_abcd_7.csv".
        val csvFilename = "LT_" + trackingAppToken.replace(" ", "") + "_" + trackingWorkoutNum + ".csv"

        val csvFile = StdFileManager.get().getTmpFile(TAG, csvFilename) ?: return false
        Log.v(TAG, "startCsv " + csvFile)

        val builder = CsvLogger.Builder(csvFile, false)

        builder.addColumn(Cols.TotalSec)
        builder.addColumn(Cols.NwState)
        builder.addColumn(Cols.Doze)
        builder.addColumn(Cols.DozePerm)
        builder.addColumn(Cols.Ping)
        builder.addColumn(Cols.Idle)
        builder.addColumn(Cols.Slow)
        builder.addColumn(Cols.NoNw)
        builder.addColumn(Cols.CommsDown)
        builder.addColumn(Cols.CommsDownCount)
        builder.addColumn(Cols.SendOk)
        builder.addColumn(Cols.SendFail)

        // The logger is published under the lock so the IO-thread writer sees either no CSV or a
        // fully built one.
        synchronized(mustLock) {
            mustLock.csv = builder.build()
        }
        return true
    }

    private fun stopCsv() {
        // The field is cleared and the logger closed inside the lock, so a concurrent writer
        // cannot add a row to a closed logger. With no CSV open it returns early, so repeated
        // stops do nothing.
        val csvFile = synchronized(mustLock) {
            val csv = mustLock.csv ?: return
            Log.v(TAG, "stopCsv")
            mustLock.csv = null
            val file = csv.file
            csv.close()
            file
        }
        // Registered outside the lock under the file name without ".csv", for example "LT_abcd_7".
        StdCloudLogSyncManagerApp.get().registerLogUpload(csvFile, csvFile.name.replace(".csv", ""))
    }

    private suspend fun checkWriteCsv() {
        if (!isCsvLoggingAllowed()) {
            Log.v(TAG, "checkWriteCsv skipped (not allowed)")
            return
        }

        val context = context
        val isDeltaTransferEnabled = KFeaturesAdapter.get().isLiveTrackDeltaTransferEnabled()

        // These values are gathered and logged even when no CSV is open; only the CSV write
        // further down needs a session.
        val nwState = getNetworkStateStr(context)
        val doze = if (PowerHelper.isDozeMode(context)) "Dozing" else "Awake"
        val dozePerm = if (StdPermissionChecker.hasDozePermissions(context)) "Granted" else "Denied"
        // Suspends for up to the 5 s connect timeout, which is why this runs off the poll thread.
        val ping = getPingStr()

        val featureTable = LogTable(Cols.NwState, Cols.Doze, Cols.DozePerm, Cols.Ping, Cols.Feature)
        featureTable.addRow(
            nwState,
            doze,
            dozePerm,
            ping,
            isDeltaTransferEnabled
        )
        featureTable.log(TAG, "checkWriteCsv")

        val stats = KCloudLiveTrackManager.opt()?.trackingStats
        if (stats != null) {
            val statsTable = LogTable(
                Cols.TotalSec,
                Cols.Idle,
                Cols.NoNw,
                Cols.Slow,
                Cols.SendOk,
                Cols.SendFail,
                Cols.CommsDown,
                Cols.CommsDownCount
            )
            val idle = "${stats.idlePerc}% ${stats.idleSec}s"
            val noNw = "${stats.noNetworkPerc}% ${stats.noNetworkSec}s"
            val slowSend = "${stats.slowSendPerc}% ${stats.slowSendSec}s"
            val sendOk = "${stats.sendOkPerc}% ${stats.sendOk}"
            // The failure percentage is the complement of sendOkPerc; for example, 85 gives "15%"
            // next to the sendFailed count.
            val sendFail = "${100 - stats.sendOkPerc}% ${stats.sendFailed}"
            val commsDown = stats.isCommsDown.toString()
            val commsDownCount = stats.commsDownCount.toString()
            statsTable.addRow(stats.totalSec, idle, noNw, slowSend, sendOk, sendFail, commsDown, commsDownCount)
            statsTable.log(TAG, "checkWriteCsv")
        }

        synchronized(mustLock) {
            // With no open CSV the row is dropped. When stats is null, every stats column gets a
            // null cell while the network, doze and ping columns are still filled. Cells are set
            // by column name, so their order here does not have to match the header order.
            val csv = mustLock.csv ?: return
            csv.setCell(Cols.NwState,        nwState)
            csv.setCell(Cols.Doze,           doze)
            csv.setCell(Cols.DozePerm,       dozePerm)
            csv.setCell(Cols.Ping,           ping)
            csv.setCell(Cols.Idle,           stats?.idleSec)
            csv.setCell(Cols.TotalSec,       stats?.totalSec)
            csv.setCell(Cols.Slow,           stats?.slowSendSec)
            csv.setCell(Cols.NoNw,           stats?.noNetworkSec)
            csv.setCell(Cols.CommsDown,      stats?.isCommsDown)
            csv.setCell(Cols.CommsDownCount, stats?.commsDownCount)
            csv.setCell(Cols.SendOk,         stats?.sendOk)
            csv.setCell(Cols.SendFail,       stats?.sendFailed)
            csv.newLine()
        }
    }

    private fun isCsvLoggingAllowed() : Boolean {
        // Checked on every start and write, so a change of profile or build mode takes effect at
        // the next call.
        val appProfile = StdCfgApp.getAppProfile(null)
        return AppEnv.isDebug(context) || CruxAppProfileType.isAlphaPlus(appProfile)
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // NOTIFICATIONS
    //////////////////////////////////////////////////////////////////////////////////////////

    private fun showLiveTrackIssueNotif(show: Boolean) {
        Log.v(TAG, "showLiveTrackIssueNotif show=$show");

        // Showing the notification also reports the issue through StdSensorManager, but only when
        // a tracking token exists; hiding it only cancels the notification by its id.
        if (show) {
            StdAppNotifManager.get().showStdAppNotifLiveTrackIssue()

            val trackingAppToken = KCloudLiveTrackManager.opt()?.trackingAppToken
            if (trackingAppToken != null) {
                StdSensorManager.get().sendLiveTrackIssue(trackingAppToken)
            }
        } else {
            StdAppNotifManager.get().cancelNotif(91852)
        }
    }

}
