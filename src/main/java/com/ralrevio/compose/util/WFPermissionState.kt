package com.ralrevio.compose.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Whether a runtime permission is held; a denied one tells if the system advises explaining it
 * before asking again.
 */
sealed interface WFPermissionStatus {
    data object Granted : WFPermissionStatus
    data class Denied(val shouldShowRationale: Boolean) : WFPermissionStatus
}

val WFPermissionStatus.isGranted: Boolean
    get() = this == WFPermissionStatus.Granted

val WFPermissionStatus.shouldShowRationale: Boolean
    get() = (this as? WFPermissionStatus.Denied)?.shouldShowRationale ?: false

/**
 * The state of one runtime permission. [status] is read again after each request and on each
 * resume, so a change made in the system settings shows too.
 */
@Stable
class WFPermissionState internal constructor(
    val permission: String,
    private val context: Context,
) {
    var status: WFPermissionStatus by mutableStateOf(currentStatus())
        private set

    internal var launcher: ManagedActivityResultLauncher<String, Boolean>? = null

    /**
     * Shows the system dialog asking for [permission]. Only valid while the composable that
     * remembered this state is in the composition.
     */
    fun launchPermissionRequest() {
        checkNotNull(launcher) { "The permission state is not in the composition" }.launch(permission)
    }

    internal fun refreshStatus() {
        status = currentStatus()
    }

    private fun currentStatus(): WFPermissionStatus =
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            WFPermissionStatus.Granted
        } else {
            WFPermissionStatus.Denied(
                context.findActivity()?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, permission) } ?: false
            )
        }

    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

/**
 * Remembers the state of [permission]; [onPermissionResult] gets the answer to each request.
 */
@Composable
fun rememberWFPermissionState(
    permission: String,
    onPermissionResult: (Boolean) -> Unit = {},
): WFPermissionState {
    val context = LocalContext.current
    val state = remember(permission) { WFPermissionState(permission, context) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        state.refreshStatus()
        onPermissionResult(isGranted)
    }
    DisposableEffect(state, launcher) {
        state.launcher = launcher
        onDispose { state.launcher = null }
    }
    WFLifecycleHandler(onResume = { state.refreshStatus() })
    return state
}
