/*
 * Shows the settings screen through SettingsView inside a Scaffold and connects SettingsManager to
 * Android activity-result launchers, alert dialogs and bottom sheets. The launchers, the shared
 * MutableState flags and the caller callbacks are handed once to a WFSettingsListener, which is
 * started and stopped with the lifecycle while the view is active; the dialogs below are shown or
 * hidden purely by those flags. Picking a contact runs through a permission request, the system
 * contact picker and fetchContactInfoFromUri, then either adds the contact straight away or asks
 * which email to use. Changing the avatar runs through a camera or gallery sheet that produces a
 * temp file, and onAvatarChanged then decodes it, encodes it to Base64, uploads it through
 * KCloudUserSyncManager and reports the status back to the manager.
 */
package com.ralrevio.fitness.ui.view

import android.Manifest
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityOptionsCompat
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.img.BitmapHelper
import com.ralrevio.common.io.FileHelper
import com.ralrevio.common.io.UriHelper
import com.ralrevio.common.log.Log
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFBottomSheetTitleContent
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFOptionVector
import com.ralrevio.compose.ui.WFOptionsModalBottomSheet
import com.ralrevio.compose.ui.WFRoundedBorderedBottomSheetContent
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.rememberWFRoundedBorderedBottomSheetContentState
import com.ralrevio.compose.util.WFLifecycleHandler
import com.ralrevio.compose.util.WFPhotoUtils
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.compose.util.rememberWFCameraGalleryPickerState
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_Logout
import com.ralrevio.fitness.manager.healthConnect.rememberWFHealthConnectAuthorizationLauncher
import com.ralrevio.fitness.ui.activity.WFAuthenticationActivity
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.utils.WFMFEUtils
import com.ralrevio.fitness.utils.imePaddingMFE
import com.ralrevio.fitness.utils.webView.WFWebViewNativeShareSites
import com.ralrevio.kotlin_common.cloud.manager.KCloudUserSyncManager
import com.ralrevio.mfe.settings.SettingsManager
import com.ralrevio.mfe.settings.model.SettingsProps
import com.ralrevio.mfe.settings.model.event.SettingsChangeAvatarStatus
import com.ralrevio.mfe.settings.model.event.SettingsCloseEvent
import com.ralrevio.mfe.settings.model.event.SettingsEventEvent
import com.ralrevio.mfe.settings.model.event.SettingsRouteEvent
import com.ralrevio.mfe.settings.model.share.SettingsNativeContact
import com.ralrevio.mfe.settings.model.share.ShareServiceStatus
import com.ralrevio.mfe.settings.model.share.ShareServiceStatusResponse
import com.ralrevio.mfe.settings.ui.SettingsView
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.wsm.manager.WFAuthenticationManager
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.text.titlecase

/**
 * Used as the log tag and also as the group name given to getTmpFile when avatar temp files are
 * created.
 */
private const val TAG = "WFSettingsMFEView"

@Composable
fun WFSettingsMFEView(
    modifier: Modifier = Modifier,
    settingsManager: SettingsManager = rememberSettingsManager(),
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    isActive: Boolean,
    isTabBarVisible: Boolean = false,
    route: String? = null,
    includeSafeAreaPadding: Boolean = false,
    onUnhandledSettingsRouteEvent: (SettingsRouteEvent) -> Unit = {},
    onHandleSettingsCloseEvent: (SettingsCloseEvent) -> Unit = {},
    onHandleSettingsEvent: (SettingsEventEvent) -> Unit = {},
    onHandleSettingsTreadmillShippingModeEvent: (Boolean, String) -> Unit = {_, _, -> },
    onBackPressed: () -> Unit
) {
  // This scope is tied to the composition, so coroutines started from launcher callbacks or sheets
  // are cancelled once the view leaves composition.
  val scope = rememberCoroutineScope()
  val context = LocalContext.current
  val activity = LocalActivity.current

  // These flags are shared with WFSettingsListener; setting one to true from there makes the
  // matching dialog or sheet below appear on the next recomposition.
  val isLoggingOut = remember { mutableStateOf(false) }
  val showPermissionsDialog = remember { mutableStateOf(false) }
  val isShowingChangeAvatarModal = remember { mutableStateOf(false) }
  // Read on every recomposition but used only when props are built: at first composition and when
  // the cloud id changes.
  val safeArea = WahooTheme.deviceSettings.navigationBarsHeightPx
  // A non-null value opens the email chooser sheet, and dismissing that sheet sets it back to
  // null.
  val selectContactEmailPromptInfo = remember { mutableStateOf<SelectContactEmailPromptInfo?>(null) }

  // A null Uri means the user cancelled the document picker, and nothing happens; otherwise the
  // import runs in the composition scope with the current activity.
  val fileExplorerLauncher =
      rememberLauncherForActivityResult(
          ActivityResultContracts.OpenDocument()) { result: Uri? ->
            result?.let { scope.launch { launchFileExplorerImport(result, activity) }  }
          }

  // A contact with a name and one email, for example one address, is added at once; with two or
  // more emails the user is asked to choose one. A blank name or an empty list shows an error
  // snackbar that receives the list. A null result (no Uri or a failed query) returns silently.
  val contactPickerLauncher =
      androidx.activity.compose.rememberLauncherForActivityResult(
          contract = ActivityResultContracts.PickContact()) { contactUri: Uri? ->
        val (displayName, contactInfo) = fetchContactInfoFromUri(context, contactUri) ?: return@rememberLauncherForActivityResult

        if (!displayName.isNullOrEmpty() && contactInfo.isNotEmpty()) {
          if (contactInfo.size == 1) {
            val (_, email) = contactInfo.first()
            addContactToLiveTrack(settingsManager, displayName, email)
          } else {
            selectContactEmailPromptInfo.value = SelectContactEmailPromptInfo(
              displayName = displayName,
              emails = contactInfo
            )
          }
        } else {
          scope.launch { ContactPickerErrorSnackbar(scaffoldState, context, contactInfo).show() }
        }
      }

  // Only a granted contacts permission opens the picker, with slide animations; a denial is
  // dropped without feedback.
  val contactsPermissionLauncher =
      androidx.activity.compose.rememberLauncherForActivityResult(
          contract = ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) return@rememberLauncherForActivityResult
            contactPickerLauncher.launch(
                null,
                ActivityOptionsCompat.makeCustomAnimation(
                    context,
                    com.ralrevio.fitness.R.anim.slide_right_to_left_in,
                    com.ralrevio.fitness.R.anim.slide_left_to_right_out))
          }

  // The refresh runs whether or not every permission was granted; only the log line differs, so
  // the web view re-reads the real permission state either way.
  val phonePermissionsLauncher =
      rememberLauncherForActivityResult(
          ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            val allPermissionsGranted = isGranted.all { it.value }
            if (allPermissionsGranted) settingsManager.triggerRefresh()
            else {
              Log.d(TAG, "phonePermissionsLauncher", "permission not granted")
              settingsManager.triggerRefresh()
            }
          }

  // remember without keys means later changes to route or includeSafeAreaPadding do not rebuild
  // the props; only the config listener below replaces them.
  val settingsProps = remember {
    mutableStateOf(getSettingsProps(route, safeArea, includeSafeAreaPadding))
  }

  // The Health Connect result is always reported as available, with the authorization flag taken
  // from the launcher result.
  val healthConnectPermissionsLauncher = rememberWFHealthConnectAuthorizationLauncher { isAuth ->
    settingsManager.sendShareServiceStatus(
        getShareServiceStatusResponse(WFWebViewNativeShareSites.HEALTH_CONNECT.key, true, isAuth))
  }

  // Kept in remembered state so the same listener instance is started in onCreate and stopped in
  // onDestroy; it rebuilds the props when the cloud id config changes, using the route and padding
  // values captured at first composition.
  val stdCfgManagerListener = remember {
    mutableStateOf(
        object : StdCfgManager.Listener() {
          override fun onCfgChanged(
              appToken: String?,
              profileId: Int,
              cfgType: StdCfgType,
              intentTag: String?
          ) {
            if (cfgType == StdCfgType.APP_CLOUD_ID) {
              settingsProps.value = getSettingsProps(route, safeArea, includeSafeAreaPadding)
            }
          }
        })
  }
  // Built once, so the callbacks and launchers captured here come from the first composition;
  // lambdas passed in on later recompositions are not seen by the listener.
  val settingsListener = remember {
    mutableStateOf(
        WFSettingsListener(
            onBackPressed,
            activity,
            onUnhandledSettingsRouteEvent,
            context,
            contactPickerLauncher,
            contactsPermissionLauncher,
            fileExplorerLauncher,
            onHandleSettingsEvent,
            scope,
            scaffoldState,
            onHandleSettingsTreadmillShippingModeEvent,
            isLoggingOut,
            isShowingChangeAvatarModal,
            onHandleSettingsCloseEvent,
            phonePermissionsLauncher,
            showPermissionsDialog,
            settingsManager,
            healthConnectPermissionsLauncher))
  }

  // The lifecycle hooks exist only while the view is active, so listeners are started and stopped
  // and refreshes are triggered only for the active view. An exception during the resume refresh
  // is logged instead of crashing.
  if (isActive) {
      WFLifecycleHandler(
          onResume = {
              try {
                  settingsManager.triggerRefresh()
              } catch (e: Exception) {
                  Log.e(TAG, e, "onResume")
              }
          },
          onCreate = {

              stdCfgManagerListener.value.start(context)
              settingsListener.value.start(context)
          },
          onDestroy = {
              stdCfgManagerListener.value.stop()
              settingsListener.value.stop()
          }
      )
  }

  // While the view is active, system back goes to the manager first; the caller's onBackPressed is
  // handed to the listener rather than called here.
  BackHandler(enabled = isActive) { settingsManager.onBackPressed() }

  // The Scaffold's snackbar host is the target of every snackbar built from scaffoldState in this
  // file.
  Scaffold(
      modifier = modifier.statusBarsPadding(),
      scaffoldState = scaffoldState,
      snackbarHost = { WFSnackBarHost(hostState = it) },
      backgroundColor = WahooTheme.colors.backgroundDefault,
  ) { innerPadding ->
    SettingsView(
        settingsProps = settingsProps.value,
        settingsManager = settingsManager,
        modifier =
            Modifier.fillMaxSize().imePaddingMFE(additionalPadding = if (isTabBarVisible) 66.dp else 0.dp)
                .padding(innerPadding))
  }

  // The sheet closes either through the user dismissing it, which only clears the flag, or through
  // the content reporting a result.
  if (isShowingChangeAvatarModal.value) {
    val sheetState = rememberWFModalBottomSheetDialogState()
    WFModalBottomSheetDialog(
        onDismissRequest = { isShowingChangeAvatarModal.value = false },
        sheetState = sheetState,
    ) {
      ChangeAvatarBottomSheetContent(
          manager = settingsManager,
          onDismissRequest =  { file ->
            scope.launch {
              // The sheet hides before the flag clears so that its animation can finish;
              // onAvatarChanged then receives the file, where null leads to a cancelled status.
              sheetState.hide()
              isShowingChangeAvatarModal.value = false
              onAvatarChanged(settingsManager, file)
            }
          },
          scaffoldState = scaffoldState)
    }
  }

  // Confirming tracks the logout event, deauthorizes and opens the authentication activity.
  // Dismissing or cancelling only clears the flag.
  if (isLoggingOut.value) {
    WFAlertDialog(
        title = stringResource(id = com.ralrevio.fitness.R.string.Log_out),
        description = stringResource(id = com.ralrevio.fitness.R.string.Log_out_of_Wahoo_Fitness_Cloud_q),
        confirmText = stringResource(id = com.ralrevio.fitness.R.string.Log_out),
        confirmTextColor = WahooTheme.colors.errorMain,
        onConfirm = {
          StdAnalyticsManager.trackEvent(StdAnalyticsEvent_Logout())
          isLoggingOut.value = false
          WFAuthenticationManager.get().deauthorize()
          WFAuthenticationActivity.launch(activity)
        },
        onDismiss = { isLoggingOut.value = false },
        cancelText = stringResource(id = com.ralrevio.fitness.R.string.Cancel),
        onCancel = { isLoggingOut.value = false})
  }

  // Confirming tries to open the notification listener settings; if that launch reports failure, a
  // not-available snackbar is shown instead.
  if (showPermissionsDialog.value) {
    WFAlertDialog(
        title = AppEnv.getAppName(activity),
        description = stringResource(id = com.ralrevio.fitness.R.string.notification_permissions_needed),
        confirmText = stringResource(id = com.ralrevio.fitness.R.string.Take_me_there),
        onConfirm = {
          showPermissionsDialog.value = false
            if(!WFIntentLauncher.launchNotificationListenerSettings(activity)){
              scope.launch { NotAvailableSnackbar(scaffoldState, activity).show() }
            }
        },
        onDismiss = { showPermissionsDialog.value = false },
        onCancel = { showPermissionsDialog.value = false })
  }

  // The contact is added as soon as an email is returned, outside the coroutine, so it does not
  // wait for the sheet to finish hiding; a null email adds nothing.
  selectContactEmailPromptInfo.value?.let { promptInfo ->
    val sheetState = rememberWFModalBottomSheetDialogState()
    WFModalBottomSheetDialog(
        onDismissRequest = { selectContactEmailPromptInfo.value = null},
        sheetState = sheetState
    ) {
      SelectContactEmailBottomSheetContent(
          promptInfo = promptInfo, onDismissRequest = { displayName, email ->
            scope.launch {
              sheetState.hide()
              selectContactEmailPromptInfo.value = null
            }
            if (email != null) addContactToLiveTrack(settingsManager, displayName, email)
          }
      )
    }
  }
}

/**
 * remember has no keys, so one SettingsManager lives as long as this call site stays in
 * composition.
 */
@Composable
fun rememberSettingsManager(): SettingsManager {
  return remember { SettingsManager() }
}

/**
 * The safe-area height is passed only when padding is requested; otherwise null is passed.
 */
private fun getSettingsProps(route: String?, safeArea: Float, includeSafeAreaPadding: Boolean): SettingsProps {
    return WFMFEUtils.getSettingsProps(route, if(includeSafeAreaPadding) safeArea else null)
}

/**
 * Availability wins over authorization: (false, true) gives notAvailable, yet dataTypes is still
 * ["sharing"] because it depends only on isAuthorized. (true, true) gives authorized with
 * ["sharing"], and (true, false) gives notAuthorized with an empty list.
 */
internal fun getShareServiceStatusResponse(
    route: String,
    isAvailable: Boolean,
    isAuthorized: Boolean
): ShareServiceStatusResponse {
  val shareServiceStatus =
      when {
        !isAvailable -> ShareServiceStatus.notAvailable
        isAuthorized -> ShareServiceStatus.authorized
        else -> ShareServiceStatus.notAuthorized
      }
  val dataTypes = if (isAuthorized) listOf("sharing") else emptyList()

  return ShareServiceStatusResponse(route, shareServiceStatus, dataTypes)
}

/**
 * The contact is sent as a one-element list.
 */
internal fun addContactToLiveTrack(manager: SettingsManager, name: String, email: String) =
    manager.sendGetNativeContactsResponse(
        listOf(SettingsNativeContact(name = name, email = email)),
    )

/**
 * A null file reports cancelled right away. Otherwise the work runs on IO, and each failure (no
 * sync manager, undecodable image, empty Base64) reports error and stops. Only a successful upload
 * call is followed by success.
 */
internal suspend fun onAvatarChanged(manager: SettingsManager, pictureFile: File?) {

  val filePath = pictureFile?.path

  // Every status update switches to Main, even when called from inside the IO block below, so the
  // manager is only called on the main thread.
  suspend fun updateStatus(status: SettingsChangeAvatarStatus) =
      withContext(Dispatchers.Main) { manager.sendChangeAvatarStatus(status) }

  if (filePath == null) {
    updateStatus(SettingsChangeAvatarStatus.cancelled)
    return
  }

  withContext(Dispatchers.IO) {
    val cloudUserSyncManager = KCloudUserSyncManager.opt()
    if (cloudUserSyncManager == null) {
      updateStatus(SettingsChangeAvatarStatus.error)
      return@withContext
    }

    // The file is decoded with 300 and 300 passed as the size arguments; null means the bitmap
    // could not be produced.
    val bitmap = BitmapHelper.decodeFile(filePath, 300, 300)
    if (bitmap == null) {
      Log.e(TAG, "onAvatarChanged decodeFile FAILED", filePath)
      updateStatus(SettingsChangeAvatarStatus.error)
      return@withContext
    }
    // An empty encoded string is treated as failure, so nothing is uploaded.
    val avatar = BitmapHelper.toBase64Str(bitmap, "")
    if (avatar.isEmpty()) {
      Log.e(TAG, "onAvatarChanged toBase64Str FAILED", filePath)
      updateStatus(SettingsChangeAvatarStatus.error)
      return@withContext
    }
    Log.d(TAG, "setAvatarPath", filePath)
    // The upload runs on the IO dispatcher, and success is reported after this call returns.
    cloudUserSyncManager.updateUserAvatar(avatar)
    updateStatus(SettingsChangeAvatarStatus.success)
  }
}


/**
 * Both the sheet's own dismissal and its close button call onDismissRequest with a null email,
 * which the caller treats as choosing nothing. Each entry receives the same callback together with
 * its index.
 */
@Composable
private fun SelectContactEmailBottomSheetContent(
    modifier: Modifier = Modifier,
    promptInfo: SelectContactEmailPromptInfo,
    onDismissRequest: (String, String?) -> Unit
) {

  // The state's dismiss action reports the contact's name with no email, so swiping the sheet away
  // adds nothing.
  val state = rememberWFRoundedBorderedBottomSheetContentState {
    onDismissRequest(promptInfo.displayName, null)
  }

  // The subtitle resource is lowercased and then only its first character is title-cased; for
  // example "ABC DEF" becomes "Abc def". The contact's display name is used as the title.
  WFRoundedBorderedBottomSheetContent(
      modifier = modifier,
      state = state,
      titleContent =
          {
            val title = stringResource(id = com.ralrevio.fitness.R.string.SELECT_EMAIL_ADDRESS)
              .lowercase(Locale.getDefault())

            WFBottomSheetTitleContent(
                title = promptInfo.displayName,
                subtitle = title.replaceFirstChar { it.titlecase(Locale.getDefault()) },
                onClose = { onDismissRequest(promptInfo.displayName, null) })
          },
      content =
          {
            item {
              // All emails are emitted inside a single lazy item rather than as one item per
              // email.
              promptInfo.emails.forEachIndexed { index, email ->
                SelectContactEmailEntry(
                    index = index,
                    email = email,
                    modifier = Modifier,
                    onDismiss = onDismissRequest,
                    promptInfo = promptInfo)
              }
            }
          })
}

/**
 * Option 0 takes a photo and option 1 picks from the library. Each path first asks for permission
 * if needed, produces a temp file, sends pending on success and then calls onDismissRequest with
 * the file, or with null on failure or denial.
 */
@Composable
private fun ChangeAvatarBottomSheetContent(
    modifier: Modifier = Modifier,
    manager: SettingsManager,
    onDismissRequest: (File?) -> Unit,
    scaffoldState: ScaffoldState
) {
  val scope = rememberCoroutineScope()
  val context = LocalContext.current
  val avatarPictureFile = remember { mutableStateOf<File?>(null) }
  // Without a selection, disposing the sheet sends cancelled. onClose also sets this flag because
  // onDismissRequest(null) already leads the caller to send cancelled, so the status is not sent
  // twice.
  val didSelectOption = remember { mutableStateOf(false) }
  DisposableEffect(Unit) {
    onDispose {
      // Closing the sheet without picking an option cancels the avatar change
      if (!didSelectOption.value) manager.sendChangeAvatarStatus(SettingsChangeAvatarStatus.cancelled)
    }
  }

  // The gallery result is copied into a fresh temp file. If the Uri is null, has no real path, the
  // temp file can't be created or the copy does not succeed, the result is null, which leads to
  // cancelled downstream.
  val imagePickerState =
      rememberWFCameraGalleryPickerState(
          onImageSelected = { uri ->
            Log.d(TAG, "onImageSelected", "success", uri)
            var selectedPictureFile: File? = null
            if (uri != null) {
              val uriFile = UriHelper.getRealPathFromURI(context, uri)
              if (uriFile != null) {
                // This local temp file is separate from the avatarPictureFile state, which only
                // the camera path uses.
                val avatarPictureFile = createCameraPictureFile()
                if (avatarPictureFile != null) {
                  val result = FileHelper.copy(File(uriFile), avatarPictureFile)
                  if (result != FileHelper.Result.SUCCESS)
                      Log.e(TAG, "onImageSelected", result, uri)
                  else {
                    Log.d(TAG, "onImageSelected", avatarPictureFile.path)
                    selectedPictureFile = avatarPictureFile
                  }
                }
              }
            }

            if (selectedPictureFile != null)
                manager.sendChangeAvatarStatus(SettingsChangeAvatarStatus.pending)
            onDismissRequest(selectedPictureFile)
          },
          onPhotoCaptured = { success ->
            Log.d(TAG, "onPhotoCaptured", "success", success, avatarPictureFile.value)
            var selectedPictureFile: File? = null
            val pictureFile = avatarPictureFile.value
            if (success && pictureFile != null) {
              // The state file was set by getCameraPictureUriAndSetFile before the camera
              // launched. Only a successful capture keeps it, after the rotate-and-resave step is
              // started in the scope.
              val filePath = pictureFile.path
              Log.d(TAG, "onPhotoCaptured", filePath)
              WFPhotoUtils.rotatePhotoAndResave(filePath, scope)
              selectedPictureFile = avatarPictureFile.value
            }

            if (selectedPictureFile != null)
                manager.sendChangeAvatarStatus(SettingsChangeAvatarStatus.pending)
            avatarPictureFile.value = null
            onDismissRequest(selectedPictureFile)
          })

  // A denial shows a snackbar and dismisses with null, so the caller reports the avatar change as
  // cancelled.
  val choosePhotoPermissionsLauncher =
      rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) imagePickerState.launchImagePicker()
        else {
          Log.d(TAG, "choosePhotoPermissionsLauncher", "permission not granted")
          scope.launch { showChoosePhotoPermissionsNotAvailable(scaffoldState, context) }
          onDismissRequest(null)
        }
      }

  // Once permission is granted, a new temp file and content Uri are created just before the camera
  // launches.
  val takePhotoPermissionsLauncher =
      rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted)
            imagePickerState.launchCamera(
                getCameraPictureUriAndSetFile(context, avatarPictureFile))
        else {
          Log.d(TAG, "takePhotoPermissionsLauncher", "permission not granted")
          scope.launch { showTakePhotoPermissionsNotAvailable(scaffoldState, context) }
          onDismissRequest(null)
        }
      }
  val title =
      stringResource(
          id = com.ralrevio.fitness.R.string.New_Profile_Photo,
      )
  val takePhotoButton =
      stringResource(
          id = com.ralrevio.fitness.R.string.Take_Photo,
      )
  val choosePhotoFromLibraryButton =
      stringResource(
          id = com.ralrevio.fitness.R.string.Choose_photo_from_library,
      )

  // The keys 0 and 1 must match the branches in onOptionSelected.
  val options =
      listOf(
          WFOptionVector(
              icon = Icons.Filled.PhotoCamera, text = takePhotoButton, key = 0),
          WFOptionVector(
              icon = Icons.Filled.PhotoLibrary, text = choosePhotoFromLibraryButton, key = 1))

  WFOptionsModalBottomSheet(
      modifier = modifier,
      title = title,
      options = options,
      onOptionSelected = { option ->
        when (option.key) {
          // The Uri argument is evaluated before the check, so the state holds a new temp file
          // even when the permission is missing. A false return means the permission must be
          // requested, and the grant path then creates another file.
          0 -> {
            didSelectOption.value = true
            if (!imagePickerState.checkCameraPermissionAndLaunch(
                context, getCameraPictureUriAndSetFile(context, avatarPictureFile))) {
              takePhotoPermissionsLauncher.launch(Manifest.permission.CAMERA)
            }
          }
          1 -> {
            didSelectOption.value = true
            // A false return means storage permission is missing, so the request goes through
            // choosePhotoPermissionsLauncher, which opens the picker once permission is granted.
            if (!imagePickerState.checkExternalStoragePermissionAndLaunch(context)) {
              choosePhotoPermissionsLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
          }
        }
      },
      onClose = {
        didSelectOption.value = true
        onDismissRequest(null)
      }
  )
}

/**
 * The state is set before the Uri is returned so that onPhotoCaptured can find the file the camera
 * writes to.
 */
private fun getCameraPictureUriAndSetFile(context: Context, avatarPictureFile: MutableState<File?>): Uri {
  avatarPictureFile.value = createCameraPictureFile()
  return StdFileManager.getFileProviderContentUriForFile(
      context,
      avatarPictureFile.value)
}

/**
 * The current time in milliseconds makes each name unique per call; a null return means no temp
 * file was available.
 */
private fun createCameraPictureFile(): File? {
  return StdFileManager.get()
    .getTmpFile(TAG, "avatar" + "-${TimeInstant.nowMs()}.jpg")
}

/**
 * Returns null when the Uri is null or when either query yields no cursor. Otherwise it returns
 * the display name (null if there is no row) with a list of email entries, which stays empty when
 * there are no emails and may be partial if an exception stops the loop.
 */
private fun fetchContactInfoFromUri(
    context: Context,
    uri: Uri?
): Pair<String?, List<ContactEmailInfo>>? {

  // A cancelled picker delivers a null Uri, which ends the lookup before any query.
  uri ?: return null

  val contentResolver = context.contentResolver
  val contactInfo = mutableListOf<ContactEmailInfo>()
  var displayName: String? = null

  // Fetch contact display name and ID
  contentResolver.query(
      uri, arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID), null, null, null)
      ?.use { cursor ->
        try {
          // Only the first row is read; a pick yields one contact, so there is nothing more to
          // read.
          if (cursor.moveToFirst()) {
            displayName = cursor.getString(
                cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
            val contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))

            // Emails are looked up by the contact id from the first query, because the picked Uri
            // refers to the contact and not to its data rows.
            val emailCursor =
                contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    arrayOf(
                        ContactsContract.CommonDataKinds.Email.DATA,
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.LABEL),
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    arrayOf(contactId),
                    null) ?: return null

            // Cache column indices
            val emailIndex = emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA)
            // Column indices are looked up once, outside the loop, and a missing column throws
            // into the catch below.
            val typeIndex = emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.TYPE)
            val labelIndex = emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.LABEL)

            // Loop through all emails
            while (emailCursor.moveToNext()) {
              val email = emailCursor.getString(emailIndex)
              val type = emailCursor.getInt(typeIndex)
              val label = emailCursor.getString(labelIndex)
              // For a custom type, the row's own label is used; otherwise the platform's localized
              // name for the type is used.
              val typeLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.resources, type, label)

              contactInfo.add(ContactEmailInfo(typeLabel.toString(), email))
            }
            // This close is reached only without an exception; the outer cursor is closed by use
            // in every case.
            emailCursor.close()
          }
        } catch (e: Exception) {
          // A failure is logged, and the name and any emails read so far are still returned.
          Log.e(TAG, e, "fetchContactInfoFromUri")
        }

        // Return the display name and list of emails
        return Pair(displayName, contactInfo)
      }

  // Return null if the contact could not be queried
  return null
}
