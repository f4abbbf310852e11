/*
 * Wraps the system photo picker and camera capture behind one Compose state object. The composable
 * registers both activity-result launchers and forwards their results to the caller's callbacks.
 * It remembers the state keyed on those launchers. Callers launch through the state's methods;
 * picked URIs and capture success arrive later through the callbacks rather than as return values.
 * The camera path launches only when CAMERA permission is already granted, while the gallery path
 * launches unconditionally.
 */
package com.ralrevio.compose.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

@Composable
fun rememberWFCameraGalleryPickerState(
    onImageSelected: (Uri?) -> Unit,
    onPhotoCaptured: (Boolean) -> Unit
): WFCameraGalleryPickerState {
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        onImageSelected(uri)
    }

    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture()
    ) { success ->
        onPhotoCaptured(success)
    }

    // Keyed on both launchers, so a new launcher instance yields a fresh state instead of a stale
    // reference.
    return remember(imagePickerLauncher, cameraLauncher) {
        WFCameraGalleryPickerState(imagePickerLauncher, cameraLauncher)
    }
}

class WFCameraGalleryPickerState(
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>
) {
    companion object {
        private const val TAG = "WFPhotoState"
    }

    /**
     * Returns true when permission is granted, even if a null uri means launchCamera starts
     * nothing; it never requests the permission, only checks it.
     */
    fun checkCameraPermissionAndLaunch(
        context: Context,
        uri: Uri?
    ): Boolean {
        var res = false
        val cameraPermission = Manifest.permission.CAMERA
        val permissionCheckResult = ContextCompat.checkSelfPermission(context, cameraPermission)
        if (permissionCheckResult == PackageManager.PERMISSION_GRANTED) {
            launchCamera(uri)
            res = true
        }
        return res

    }

    /**
     * No permission is checked here; the picker is launched and true is always returned.
     */
    fun checkExternalStoragePermissionAndLaunch(
        context: Context,
        media: ActivityResultContracts.PickVisualMedia.VisualMediaType = ActivityResultContracts.PickVisualMedia.ImageOnly,
        options: ActivityOptionsCompat? = null
    ): Boolean {
        launchImagePicker(media, options)
        return true
    }

    /**
     * The chosen Uri, or null if the user backs out, is delivered to onImageSelected.
     */
    fun launchImagePicker(
        media: ActivityResultContracts.PickVisualMedia.VisualMediaType = ActivityResultContracts.PickVisualMedia.ImageOnly,
        options: ActivityOptionsCompat? = null
    ) {
        imagePickerLauncher.launch(
            PickVisualMediaRequest(media),
            options
        )
    }

    /**
     * The capture's success flag reaches onPhotoCaptured, not this caller.
     */
    fun launchCamera(uri: Uri?) {
        // TakePicture needs a file to write to, so without one nothing is launched.
        cameraLauncher.launch(uri ?: return)
    }
}
