/*
 * Connects the app's stored workouts to Health Connect by checking availability, requesting and
 * revoking permissions, and writing a decoded FIT workout as Health Connect records. A workout
 * gets here in one of two ways. The cloud sync listener launches an upload on the IO scope when a
 * newly created push is tagged with CONNECTED_APP_ID. A manual share first downloads a FIT file
 * into a temp file. Most methods check the experimental feature flag first and then create the
 * shared client lazily through checkInitializeHealthConnectClient. Uploads stop early, and report
 * success, when the workout says it was already shared.
 */
package com.ralrevio.fitness.manager.healthConnect

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.CyclingPedalingCadenceRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.PowerRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SpeedRecord
import androidx.health.connect.client.records.StepsCadenceRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.ToString
import com.ralrevio.connector.util.net.AsyncDownload
import com.ralrevio.connector.util.net.AsyncFileDownload
import com.ralrevio.fitness.utils.WFExperimentalFeature
import com.ralrevio.fitness.utils.webView.WFShareSiteData
import com.ralrevio.fitness.utils.webView.WFWebViewNativeShareSites
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.stdworkout.StdFitFile
import com.ralrevio.support.stdworkout.StdWorkoutFit
import com.ralrevio.support.stdworkout.StdWorkoutId
import java.io.File
import java.time.Duration
import java.util.Base64
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.health.connect.client.PermissionController

/**
 * Obtained through the companion get(), which asks StdApp for the registered instance; onStart
 * must have run before cloud pushes can trigger uploads.
 */
class WFHealthConnectWorkoutSyncManager(context: Context) : StdManager(context) {

    companion object {
        private const val TAG = "WFHealthConnectWorkoutSyncManager"
        /**
         * Passed unchanged to buildHealthConnectRecords on every upload.
         */
        private const val WRITE_LAP_INFO = false
        /**
         * A cloud push triggers a Health Connect upload only when its connected app id list
         * contains this value.
         */
        const val CONNECTED_APP_ID = 9999

        private const val HEALTH_CONNECT_PACKAGE_NAME = "com.google.android.apps.healthdata"
        /**
         * Opened in the Play Store app only when getAvailabilityStatus finds that the provider
         * needs an update and the caller asked for a launch.
         */
        private const val HEALTH_CONNECT_MARKET_URI = "market://details?id=${HEALTH_CONNECT_PACKAGE_NAME}&url=healthconnect%3A%2F%2Fonboarding"
        private const val HEALTH_CONNECT_ICON_ASSET_FILE_PATH = "shareSiteImages/healthConnect.png"

        /**
         * Candidate record types for an upload. One write permission is derived per type, so
         * adding a type here also adds it to the authorization request and to the isAuthorized
         * check.
         */
        private val RECORD_TYPES = setOf(
            CyclingPedalingCadenceRecord::class,
            DistanceRecord::class,
            ExerciseSessionRecord::class,
            HeartRateRecord::class,
            HeightRecord::class,
            PowerRecord::class,
            SpeedRecord::class,
            StepsCadenceRecord::class,
            StepsRecord::class,
            TotalCaloriesBurnedRecord::class,
            WeightRecord::class
        )

        /**
         * Returns the app-wide instance registered with StdApp, not a new manager.
         */
        @Synchronized fun get(): WFHealthConnectWorkoutSyncManager {
            return StdApp.getManager(WFHealthConnectWorkoutSyncManager::class.java)
        }

        /**
         * Returns the bundled icon as Base64 text, or null if reading or encoding throws. The
         * asset is opened before the try block, so a failure to open it propagates to the caller.
         * The stream is closed on both the success and the null path.
         */
        fun readShareSiteImageBase64(context: Context): String? {
            val inputStream = context.assets.open(HEALTH_CONNECT_ICON_ASSET_FILE_PATH)
            val bytes: String? = try {
                val bytes = inputStream.readBytes()
                val base64Data = Base64.getEncoder().encode(bytes)
                base64Data.toString(Charsets.UTF_8)
            } catch (t: Throwable) {
                Log.e(TAG, "readShareSiteImageBase64", "unable to read image")
                t.printStackTrace()
                null
            }
            inputStream.close()
            return bytes
        }

        /**
         * Only exercise sessions are read, because they are all that hasWorkoutBeenShared queries.
         */
        private val READ_PERMISSIONS = setOf(HealthPermission.getReadPermission(ExerciseSessionRecord::class))
        /**
         * One write permission per record type, so the 11 types give 11 write permissions.
         */
        private val WRITE_PERMISSIONS = RECORD_TYPES.map { HealthPermission.getWritePermission(it) }.toSet()
    }

    /**
     * Assigned only in checkInitializeHealthConnectClient, which every method must pass before
     * touching the client; reading it earlier throws.
     */
    private lateinit var healthConnectClient: HealthConnectClient
    /**
     * Shared by listener-triggered uploads and manual shares; work runs on the IO dispatcher and
     * UI callbacks hop to Main explicitly.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Registered in onStart and unregistered in onStop, so cloud pushes only reach this manager
     * between those calls.
     */
    private val stdStdCloudWorkoutSyncManagerListener = object : StdCloudWorkoutSyncManager.Listener() {
        override fun onPrePush(
            stdWorkoutId: StdWorkoutId,
            connectedAppIds: List<Int>,
            isPushCreate: Boolean
        ) {
            Log.v(TAG, "<< StdCloudWorkoutSyncManager onPrePush", stdWorkoutId, ToString.obj(connectedAppIds), "isPushCreate=${isPushCreate}")
            // Only newly created cloud workouts are uploaded; pushes that update an existing
            // workout are ignored.
            if (!isPushCreate) { return }
            if (connectedAppIds.contains(CONNECTED_APP_ID)) {
                // Launched so the callback returns at once; the upload's Boolean result is not
                // used here.
                coroutineScope.launch {
                    uploadWorkout(stdWorkoutId)
                }
            }
        }
    }

    override fun TAG() = TAG

    override fun onStart() {
        stdStdCloudWorkoutSyncManagerListener.start(context)
    }

    override fun onStop() {
        stdStdCloudWorkoutSyncManagerListener.stop()
    }

    /**
     * Revokes every Health Connect permission the app holds. It returns false only when the
     * feature flag is off or no client can be created.
     */
    suspend fun deauthorize(): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "deauthorize", "Health Connect is not enabled")
            return false
        }

        Log.v(TAG, "deauthorize")
        if (!checkInitializeHealthConnectClient()) {
            Log.e(TAG, "deauthorize", "unable to initialize HealthConnectClient")
            return false
        }

        val permissions = mutableSetOf<String>()
        permissions.addAll(READ_PERMISSIONS)
        permissions.addAll(WRITE_PERMISSIONS)
        val permissionController = healthConnectClient.permissionController
        permissionController.revokeAllPermissions()
        return true
    }

    /**
     * Maps the SDK status to the app's three states. If launchIfUpdateRequired is true and an
     * update is needed, it also opens the Play Store as a side effect.
     */
    fun getAvailabilityStatus(launchIfUpdateRequired: Boolean): HealthConnectAvailabilityStatus {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "getAvailabilityStatus", "Health Connect is not enabled")
            return HealthConnectAvailabilityStatus.NOT_AVAILABLE
        }

        // Any status other than the two unavailable codes is treated as AVAILABLE.
        return when (HealthConnectClient.getSdkStatus(context, HEALTH_CONNECT_PACKAGE_NAME)) {
            HealthConnectClient.SDK_UNAVAILABLE -> {
                Log.w(TAG, "isAvailable", "${HEALTH_CONNECT_PACKAGE_NAME} is not available")
                HealthConnectAvailabilityStatus.NOT_AVAILABLE
            }

            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                Log.w(TAG, "isAvailable", "${HEALTH_CONNECT_PACKAGE_NAME} update is required. Launching App Store=${launchIfUpdateRequired}")
                if (launchIfUpdateRequired) {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW).apply {
                            setPackage("com.android.vending")
                            data = Uri.parse(HEALTH_CONNECT_MARKET_URI)
                            putExtra("overlay", true)
                            putExtra("callerId", context.packageName)
                            // Needed because the manager's context is not necessarily an Activity,
                            // and starting an activity from a non-Activity context requires a new
                            // task.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    )
                }
                HealthConnectAvailabilityStatus.UPDATE_REQUIRED
            }

            else -> HealthConnectAvailabilityStatus.AVAILABLE
        }
    }

    /**
     * Downloads the shared FIT file, decodes it and uploads it. When the feature flag is off,
     * onFailure runs synchronously on the caller's thread; on every later path the callbacks are
     * delivered on the Main dispatcher.
     */
    fun handleShareManualWorkoutUpload(shareSiteData: WFShareSiteData, onSuccess: () -> Unit, onFailure: () -> Unit) {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "handleShareManualWorkoutUpload", "Health Connect is not enabled")
            onFailure()
            return
        }

        coroutineScope.launch {
            // Only shares aimed at Health Connect are handled; any other share target fails
            // immediately.
            if (shareSiteData.type != WFWebViewNativeShareSites.HEALTH_CONNECT) { withContext(Dispatchers.Main) { onFailure() }; return@launch }
            val metaData = shareSiteData.metadata
            val fitFileDownloadUrl = metaData?.url
            if (fitFileDownloadUrl == null) { Log.e(TAG, "downloadWorkoutForUpload", "invalid url"); withContext(Dispatchers.Main) { onFailure() }; return@launch }
            // The file name includes the current time in milliseconds, so repeated shares get
            // distinct temp files.
            val tempFile = StdFileManager.get().getTmpFile(TAG(), "manualShare-${TimeInstant.now().asMs()}.fit")
            if (tempFile == null) { Log.e(TAG, "downloadWorkoutForUpload", "FS error"); withContext(Dispatchers.Main) { onFailure() }; return@launch } // dat error case

            Log.v(TAG, "handleShareManualWorkoutUpload", shareSiteData)
            // The download starts only when begin() is called at the end; its observer callbacks
            // go back through coroutineScope before switching to Main.
            AsyncFileDownload(fitFileDownloadUrl, tempFile, context, object : AsyncFileDownload.Observer {
                override fun onDownloadProgressChanged(download: AsyncFileDownload, progressPercent: Int) {}
                override fun onDownloadFailed(download: AsyncFileDownload, error: AsyncDownload.AsyncDownloadError) {
                    coroutineScope.launch {
                        withContext(Dispatchers.Main) {
                            onFailure()
                        }
                    }
                }

                override fun onDownloadComplete(download: AsyncFileDownload, file: File) {
                    coroutineScope.launch {
                        Log.v(TAG, "handleShareManualWorkoutUpload", ">> importing $file", shareSiteData)
                        // The file is decoded on the IO scope, and a null result counts as
                        // failure.
                        val stdWorkoutFit = StdWorkoutFit.decodeSync(file, null, -1)
                        if (stdWorkoutFit == null) { Log.e(TAG, "uploadWorkout", "unable to decode $file"); withContext(Dispatchers.Main) { onFailure() }; return@launch }
                        // Calls the private overload directly, skipping the stored-workout lookup
                        // that the id-based upload performs.
                        if (uploadWorkout(stdWorkoutFit)) {
                            withContext(Dispatchers.Main) {
                                onSuccess()
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                onFailure()
                            }
                        }
                    }
                }
            }).begin()
        }
    }

    /**
     * Reports whether a Health Connect exercise session within the workout's time window has a
     * clientRecordId equal to summaryToken. It returns false when the flag is off, the client is
     * unavailable, the read permission is missing, or the read fails.
     */
    suspend fun hasWorkoutBeenShared(summaryToken: String?, startTime: TimeInstant, durationSec: Double): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "hasBeenShared", "Health Connect is not enabled")
            return false
        }

        if (!checkInitializeHealthConnectClient()) {
            Log.e(TAG, "hasWorkoutBeenShared", "unable to initialize HealthConnectClient")
            return false
        }

        val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()
        if (!grantedPermissions.containsAll(READ_PERMISSIONS)) {
            Log.e(TAG, "hasWorkoutBeenShared", "Missing READ permission")
            return false
        }

        // search range starts one day before the workout start
        val startInstant = startTime.asDate().toInstant().minus(Duration.ofDays(1))
        // The window runs from one day before the start to start plus duration, because the extra
        // day added here cancels the day subtracted above. For example, a start of 10:00 and 3600
        // s give a window from 10:00 the previous day to 11:00 the same day.
        val endInstant = startInstant.plusSeconds(durationSec.toLong()).plus(Duration.ofDays(1))
        // The window can only be reversed when durationSec is below -86400.
        if (endInstant.isBefore(startInstant)) { // dat error case
            Log.e(TAG, "hasWorkoutBeenShared", "Invalid time span", startInstant, endInstant)
            return false
        }
        // The empty origin filter accepts records from any app. Only the first page, up to 1000
        // sessions, is examined, since the next page token is never followed.
        val readRequest = ReadRecordsRequest(recordType = ExerciseSessionRecord::class, timeRangeFilter = TimeRangeFilter.between(startInstant, endInstant), dataOriginFilter = setOf(), ascendingOrder = true, pageSize = 1000, pageToken = null)
        var isAlreadySynced = false
        try {
            healthConnectClient.readRecords(readRequest).let { response ->
                for (record in response.records) {
                    // A null summaryToken never matches, so the result is then always false.
                    if ((summaryToken != null) && (record.metadata.clientRecordId == summaryToken)) {
                        isAlreadySynced = true
                        break
                    }
                }
            }
        } catch (error: RemoteException) {
            // A failed read reports not shared instead of throwing.
            Log.e(TAG, error, "hasWorkoutBeenShared", "Reading not permitted in background")
        }
        return isAlreadySynced
    }

    /**
     * True when at least one write permission is granted. For example, holding only the heart-rate
     * write permission is enough, even without the exercise-session write permission.
     */
    suspend fun isAuthorized(): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "isAuthorized", "Health Connect is not enabled")
            return false
        }

        if (!checkInitializeHealthConnectClient()) {
            Log.e(TAG, "hasWorkoutBeenShared", "unable to initialize HealthConnectClient")
            return false
        }

        val permissionController = healthConnectClient.permissionController
        val permissionsGranted = permissionController.getGrantedPermissions()
        val writePermission: Set<String> = permissionsGranted.intersect(WRITE_PERMISSIONS)
        return writePermission.isNotEmpty()
    }

    /**
     * Asks for all read and write permissions through the launcher. True only means the request
     * was launched; the outcome arrives in the launcher's callback.
     */
    fun requestAuthorization(launcher: ManagedActivityResultLauncher<Set<String>, Set<String>>): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "requestAuthorization", "Health Connect is not enabled")
            return false
        }

        if (!checkInitializeHealthConnectClient()) {
            Log.e(TAG, "authorize", "unable to initialize HealthConnectClient")
            return false
        }

        Log.v(TAG, "requestAuthorization")
        val permissions = mutableSetOf<String>()
        permissions.addAll(READ_PERMISSIONS)
        permissions.addAll(WRITE_PERMISSIONS)
        launcher.launch(permissions)
        return true
    }

    /**
     * Finds the workout's FIT file in the fit folder, decodes it and passes it to the private
     * overload. False means the flag is off, permissions are missing, or the file could not be
     * found or decoded.
     */
    suspend fun uploadWorkout(stdWorkoutId: StdWorkoutId): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "uploadWorkout", "Health Connect is not enabled")
            return false
        }

        // isAuthorized also initializes the client, so this check can run before
        // checkInitializeHealthConnectClient.
        if (!isAuthorized()) {
            Log.e(TAG, "saveWorkout", "Unauthorized, missing permissions")
            return false
        }

        val folder = StdFileManager.get().getFitFolder()
        if (folder == null) { Log.e(TAG, "uploadWorkout", "FS error", stdWorkoutId); return false } // dat error case

        val stdPeriodDao = StdFitFile.queryFirst(folder, stdWorkoutId)
        if (stdPeriodDao == null) {
            Log.w(TAG, "uploadWorkout", "unable to find StdPeriodDao for $stdWorkoutId")
            return false
        }

        val stdWorkoutFit = StdWorkoutFit.decodeSync(stdPeriodDao)
        if (stdWorkoutFit == null) {
            Log.e(TAG, "uploadWorkout", "unable to decode $stdPeriodDao")
            return false
        }

        return uploadWorkout(stdWorkoutFit)
    }

    /**
     * Creates the client once and caches it. Only AVAILABLE creates it, so UPDATE_REQUIRED returns
     * false here even though isAvailable() treats it as available.
     */
    private fun checkInitializeHealthConnectClient(): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "checkInitializeHealthConnectClient", "Health Connect is not enabled")
            return false
        }

        if (::healthConnectClient.isInitialized) { return true }
        // Passing false means this internal check never opens the Play Store.
        when (getAvailabilityStatus(false)) {
            HealthConnectAvailabilityStatus.AVAILABLE -> {
                healthConnectClient = HealthConnectClient.getOrCreate(context)
                return true
            }
            else -> {
                Log.w(TAG, "checkInitializeHealthConnectClient", "Health Connect is unavailable or an update is required")
                return false
            }
        }
    }

    /**
     * Steps run in order: flag, client, authorization, already-shared check, record building,
     * insert. Returning true for an already-shared workout means repeated pushes do not insert it
     * again.
     */
    private suspend fun uploadWorkout(stdWorkoutFit: StdWorkoutFit): Boolean {
        if (!WFExperimentalFeature.HEALTH_CONNECT.isEnabled(context)) {
            Log.e(TAG, "uploadWorkout", "Health Connect is not enabled")
            return false
        }

        Log.v(TAG, "uploadWorkout", stdWorkoutFit)
        if (!checkInitializeHealthConnectClient()) {
            Log.e(TAG, "uploadWorkout", "unable to initialize HealthConnectClient")
            return false
        }

        if (!isAuthorized()) {
            Log.e(TAG, "uploadWorkout", "Unauthorized, missing permissions")
            return false
        }

        try {
            val hasBeenShared = stdWorkoutFit.hasBeenSharedToHealthConnect(healthConnectClient)
            if (hasBeenShared) {
                Log.w(TAG, "uploadWorkout", "workout has already been shared to Health Connect, notifying of success", stdWorkoutFit)
                return true
            }
        } catch (error: RemoteException) {
            Log.e(TAG, error, "uploadWorkout", "Reading not permitted in background")
            return false
        }

        val recordTypes: Set<KClass<out Record>> = RECORD_TYPES
        val permissionController = healthConnectClient.permissionController
        val grantedPermissions = permissionController.getGrantedPermissions()
        val records: List<Record> = stdWorkoutFit.buildHealthConnectRecords(recordTypes, grantedPermissions, WRITE_LAP_INFO)
        // An empty record list is treated as a failed upload.
        if (records.isEmpty()) {
            Log.w(TAG, "uploadWorkout", ">> buildRecords no records")
            return false
        }
        // Remote and security failures return false; any other exception propagates to the caller.
        try {
            healthConnectClient.insertRecords(records)
        } catch (error: RemoteException) {
            Log.e(TAG, error, "uploadWorkout", "Writing not permitted in background")
            return false
        } catch (error: SecurityException) {
            Log.e(TAG, error, "uploadWorkout", "Missing write permission")
            return false
        }
        return true
    }

}

/**
 * Remembers a launcher for the Health Connect permission request; onAuthorized gets true when the
 * returned set of granted permissions is non-empty.
 */
@Composable
fun rememberWFHealthConnectAuthorizationLauncher(onAuthorized: (Boolean) -> Unit): ManagedActivityResultLauncher<Set<String>, Set<String>> =
    rememberLauncherForActivityResult(
        contract = PermissionController.createRequestPermissionResultContract()
    ) { onAuthorized(it.isNotEmpty()) }
