/*
 * Turns events from the settings screen into native actions: starting activities, opening pickers
 * and permission prompts, setting Compose state flags, or passing the event back to callbacks the
 * host supplies. Each overridden SettingsListener hook looks at one field (route type, event id,
 * permission type or share-service key) and picks a single path. The launchers and MutableState
 * objects belong to the host, so picker and permission results come back through the host's
 * launcher callbacks, not through this class. Suspending work runs in the host's scope; Health
 * Connect is the only share service handled.
 */
package com.ralrevio.fitness.ui.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import com.ralrevio.fitness.R
import com.ralrevio.fitness.manager.healthConnect.WFHealthConnectWorkoutSyncManager
import com.ralrevio.fitness.ui.activity.WFAttributionsActivity
import com.ralrevio.fitness.ui.activity.WFPlayrActivity
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.webView.WFWebViewNativeShareSites
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageEventData
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageEventId
import com.ralrevio.fitness.utils.webView.WFWebViewPostMessageRouteType
import com.ralrevio.fitness.viewmodel.WFUniversalLinkHandlerViewModel
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.event.SettingsAuthorizeShareServiceEvent
import com.ralrevio.mfe.settings.model.event.SettingsCloseEvent
import com.ralrevio.mfe.settings.model.event.SettingsDeauthorizeShareServiceEvent
import com.ralrevio.mfe.settings.model.event.SettingsEventEvent
import com.ralrevio.mfe.settings.model.event.SettingsListener
import com.ralrevio.mfe.settings.model.event.SettingsRequestPermissionType
import com.ralrevio.mfe.settings.model.event.SettingsRequestShareServiceStatusEvent
import com.ralrevio.mfe.settings.model.event.SettingsRouteEvent
import com.ralrevio.mfe.settings.model.event.SettingsStartPlanEvent
import com.ralrevio.mfe.settings.model.event.SettingsStartRouteEvent
import com.ralrevio.support.managers.StdPermissionChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Listener implementation for settings events
 */
internal class WFSettingsListener(
    private val onBackPressed: () -> Unit,
    private val activity: ComponentActivity,
    private val onUnhandledSettingsRouteEvent: (SettingsRouteEvent) -> Unit,
    private val context: Context,
    private val contactPickerLauncher: ManagedActivityResultLauncher<Void?, Uri?>,
    private val contactsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val fileExplorerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val onHandleSettingsEvent: (SettingsEventEvent) -> Unit,
    private val scope: CoroutineScope,
    private val scaffoldState: ScaffoldState,
    private val onHandleSettingsTreadmillShippingModeEvent: (
        unlockShippingMode: Boolean,
        tosVersion: String
    ) -> Unit,
    private val isLoggingOut: MutableState<Boolean>,
    private val isShowingChangeAvatarModal: MutableState<Boolean>,
    private val onHandleSettingsCloseEvent: (SettingsCloseEvent) -> Unit,
    private val phonePermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val showPermissionsDialog: MutableState<Boolean>,
    private val settingsManager: SettingsManager,
    private val healthConnectPermissionsLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>
) : SettingsListener() {

    /**
     * Only HOME and ATTRIBUTIONS are handled here. Every other value returned by fromString falls
     * to the host callback with the original event, unchanged.
     */
    override fun onSettingsRoute(settingsRouteEvent: SettingsRouteEvent) {
        when (WFWebViewPostMessageRouteType.fromString(settingsRouteEvent.routeType)) {
            WFWebViewPostMessageRouteType.HOME -> onBackPressed()
            WFWebViewPostMessageRouteType.ATTRIBUTIONS -> {
                WFAttributionsActivity.launch(activity)
            }

            else -> onUnhandledSettingsRouteEvent(settingsRouteEvent)
        }
    }

    override fun onSettingsStartRoute(settingsStartRouteEvent: SettingsStartRouteEvent) {
        // A null isRouteReversed is treated as false, meaning forward.
        val launchParams = WFPlayrActivity.Companion.LaunchParams(
            workoutId = settingsStartRouteEvent.workoutId,
            routeId = settingsStartRouteEvent.routeId,
            routeToken = settingsStartRouteEvent.routeToken,
            isRouteReversed = settingsStartRouteEvent.isRouteReversed ?: false
        )
        // The route-start fields alone pick what the player opens; planId is omitted, so it keeps
        // the LaunchParams default.
        WFPlayrActivity.launch(activity, launchParams)
    }

    override fun onSettingsStartPlan(settingsStartPlanEvent: SettingsStartPlanEvent) {
        // This is the plan counterpart of onSettingsStartRoute: only planId and workoutId are set,
        // and the route fields keep their defaults.
        val launchParams = WFPlayrActivity.Companion.LaunchParams(
            planId = settingsStartPlanEvent.planId,
            workoutId = settingsStartPlanEvent.workoutId
        )
        WFPlayrActivity.launch(activity, launchParams)
    }

    /**
     * The picker opens only when READ_CONTACTS is already granted. Otherwise only the permission
     * prompt is launched, and this method does not retry. Whether the picker follows a grant
     * depends on the host's contactsPermissionLauncher callback.
     */
    override fun onSettingsGetNativeContactsEvent() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            contactPickerLauncher.launch(
                input = null,
                options = ActivityOptionsCompat.makeCustomAnimation(
                    context,
                    R.anim.slide_right_to_left_in,
                    R.anim.slide_left_to_right_out
                )
            )
        } else {
            contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        }
    }

    override fun onSettingsEvent(settingsEventEvent: SettingsEventEvent) {
        when (settingsEventEvent.eventId) {
            WFWebViewPostMessageEventId.IMPORT_ROUTE.id -> {
                // The document picker is limited to the view model's supported file types; the
                // chosen Uri, or null on cancel, goes to the host's callback.
                fileExplorerLauncher.launch(WFUniversalLinkHandlerViewModel.sSupportedFileTypes)
            }

            WFWebViewPostMessageEventId.SHARE_ROUTE.id -> {
                val data = WFWebViewPostMessageEventData(settingsEventEvent.eventData)
                // Without a routeId the event is dropped with no snackbar or other feedback.
                val routeId = data.routeId ?: return
                // shareRoute suspends, so it runs in the host scope. If that scope is cancelled
                // first, the share and its error snackbar never happen.
                scope.launch {
                    shareRoute(activity, routeId, scaffoldState)
                }
            }

            WFWebViewPostMessageEventId.SHARE_LIVE_TRACK_LINK.id -> {
                val data = WFWebViewPostMessageEventData(settingsEventEvent.eventData)
                val liveTrackLink = data.liveTrackLink
                // A null or empty link is dropped silently. Only a non-empty string reaches the
                // share intent.
                if (liveTrackLink.isNullOrEmpty()) {
                    return
                } else {
                    WFIntentLauncher.shareLiveTrackLink(activity, liveTrackLink)
                }
            }

            else -> {
                // Unrecognised event ids are forwarded whole, so the host can read eventData
                // itself.
                onHandleSettingsEvent(settingsEventEvent)
            }
        }
    }

    override fun onSettingsTreadmillShippingModeEvent(
        unlockShippingMode: Boolean,
        tosVersion: String
    ) {
        onHandleSettingsTreadmillShippingModeEvent(unlockShippingMode, tosVersion)
    }

    override fun onSettingsLogout() {
        // This only sets the flag to true and nothing here resets it, so whoever reads
        // isLoggingOut does the logout and clears the flag.
        isLoggingOut.value = true
    }

    override fun onSettingsChangeAvatar() {
        // Like logout, this only raises a flag; the host decides when the avatar modal is shown
        // and dismissed.
        isShowingChangeAvatarModal.value = true
    }

    override fun onSettingsClose(settingsCloseEvent: SettingsCloseEvent) {
        onHandleSettingsCloseEvent(settingsCloseEvent)
    }

    override fun onSettingsRequestPermissionEvent(permissionType: SettingsRequestPermissionType) {
        // Types not listed below fall to the empty else branch and are ignored, with no reply to
        // the settings screen.
        when (permissionType) {
            // Message and email notifications show only the host's dialog. No system permission is
            // requested for them here.
            SettingsRequestPermissionType.msgNotifications, SettingsRequestPermissionType.emailNotifications -> {
                showPermissionsDialog.value = true
            }

            SettingsRequestPermissionType.phoneNotifications -> {
                // All three permissions go in one system request, and the host callback receives a
                // map from each permission name to whether it was granted. READ_CONTACTS is also
                // requested by onSettingsGetNativeContactsEvent.
                phonePermissionsLauncher.launch(
                    arrayOf(
                        android.Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.READ_CALL_LOG,
                        android.Manifest.permission.READ_CONTACTS
                    )
                )
            }

            SettingsRequestPermissionType.batteryUnrestricted -> {
                // Battery-optimisation handling is delegated with the activity, which is needed to
                // start any system screen.
                StdPermissionChecker.checkRequestDozePermissions(activity)
            }

            else -> {
            }
        }
    }

    override fun onSettingsRequestShareServiceStatus(settingsRequestShareServiceStatusEvent: SettingsRequestShareServiceStatusEvent) {
        // Share types other than Health Connect get no status reply at all.
        if (settingsRequestShareServiceStatusEvent.type == WFWebViewNativeShareSites.HEALTH_CONNECT.key) {
            scope.launch {
                requestShareServiceStatus(settingsRequestShareServiceStatusEvent, settingsManager)
            }
        }
    }

    override fun onSettingsAuthorizeShareService(settingsAuthorizeShareServiceEvent: SettingsAuthorizeShareServiceEvent) {
        // The same key filter is applied as in the status request; other services are ignored
        // without a reply.
        if (settingsAuthorizeShareServiceEvent.type == WFWebViewNativeShareSites.HEALTH_CONNECT.key) {
            // 1) Get the sync manager for Health Connect
            val manager = WFHealthConnectWorkoutSyncManager.get()
            // 2) Check availability
            val availabilityStatus = manager.getAvailabilityStatus(true)
            // When the service is available, no status is sent from here. The permission request
            // runs through the host's launcher, and any later status update has to come from that
            // launcher's result handling.
            if (availabilityStatus.isAvailable()) {
                // 3) Request permissions to read and write to Health Connect
                manager.requestAuthorization(healthConnectPermissionsLauncher)
            } else {
                // In this branch isAvailable() is false, so the reply always reports isAvailable
                // false and isAuthorized false. For example, an unavailable Health Connect tells
                // the settings screen at once that it is neither available nor authorised.
                val shareServiceStatus = getShareServiceStatusResponse(
                    route = settingsAuthorizeShareServiceEvent.type,
                    isAvailable = availabilityStatus.isAvailable(),
                    isAuthorized = false
                )
                settingsManager.sendShareServiceStatus(shareServiceStatus)
            }
        }
    }

    override fun onSettingsDeauthorizeShareService(settingsDeauthorizeShareServiceEvent: SettingsDeauthorizeShareServiceEvent) {
        if (settingsDeauthorizeShareServiceEvent.type == WFWebViewNativeShareSites.HEALTH_CONNECT.key) {
            // Deauthorisation is handed to a suspend helper in the host scope, so it finishes
            // after this method returns.
            scope.launch {
                deauthorizeShareService(settingsDeauthorizeShareServiceEvent, settingsManager)
            }
        }
    }

    /**
     * Shares the route off the main thread; when it cannot be shared, an error snackbar is shown on
     * Main, as the lobby does for the same event.
     */
    private suspend fun shareRoute(activity: ComponentActivity, routeId: Long, scaffoldState: ScaffoldState) {
        // WFIntentLauncher.shareRoute returns a Boolean, and false means the route was not shared.
        // Execution resumes on the calling coroutine's dispatcher afterwards, so the snackbar is
        // not shown from the IO pool.
        val shared = withContext(Dispatchers.IO) { WFIntentLauncher.shareRoute(activity, routeId) }
        if (!shared) {
            // The message comes from a string resource, so it follows the app's locale.
            scaffoldState.snackbarHostState.showSnackbar(
                title = activity.getString(R.string.Looks_like_something_went_wrong_Please_try_again),
                type = WFSnackBarType.ERROR,
                duration = SnackbarDuration.Short
            )
        }
    }
}
