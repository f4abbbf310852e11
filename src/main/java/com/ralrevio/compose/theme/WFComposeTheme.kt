/*
 * Provides the app's Compose theme: WFComposeTheme takes its colors, fonts, dimensions, drawables
 * and strings from WFComposeThemeManager by default, publishes them as composition locals and
 * wraps the content in a MaterialTheme. When popups are enabled it also gets a sensor action popup
 * view model, whose onShowActionPopup callback writes remembered state that makes
 * SensorActionPopup draw the chosen dialog over the content. A cloud auth listener is started on
 * resume and stopped on pause through WFViewModelLifecycleHandler. WFPreviewWrapper initialises
 * StdApp with a theme manager built from a given holder before drawing the theme, and
 * SensorActionPopup maps each action to one dialog.
 */
package com.ralrevio.compose.theme

import android.app.Application
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material.Colors
import androidx.compose.material.ElevationOverlay
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralrevio.compose.R
import com.ralrevio.compose.manager.WFComposeThemeManager
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.util.WFViewModelLifecycleHandler
import com.ralrevio.compose.viewModel.WFSensorActionPopopKickrMoveGradientData
import com.ralrevio.compose.viewModel.WFSensorActionPopup
import com.ralrevio.compose.viewModel.WFSensorActionPopupsViewModel
import com.ralrevio.compose.viewModel.WFSensorActionPopupsViewModel.ActionPopupInfo
import com.ralrevio.redesignr.WFComposeColorsBase
import com.ralrevio.support.cloud.StdCloudIdManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdDefnRequestRouter
import com.ralrevio.support.managers.StdLogcatFileSaverManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor

// Composable content that draws nothing
internal val emptyContent: @Composable () -> Unit = {}

/**
 * WFComposeTheme will be the main compose theme to set all internal local composition values
 * this theme is based off:
 * @see MaterialTheme
 *
 * uses CompositionLocalProvider to set the value of an [androidx.compose.runtime.CompositionLocal],
 * a [androidx.compose.runtime.ProvidedValue] for each [androidx.compose.runtime.CompositionLocal] we have.
 */
@Composable
fun WFComposeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    defaults: WFComposeThemeDefaults = WFComposeThemeDefaults(),
    colors: Colors = WFComposeThemeManager
        .get()
        .getColors(darkTheme),
    extendedColors: WFComposeColorsBase = WFComposeThemeManager
        .get()
        .getExtendedColors(darkTheme),
    elevationOverlay: ElevationOverlay? = WFComposeThemeManager
        .get()
        .elevationOverlay,
    font: WFComposeThemeFont = WFComposeThemeManager.get().font,
    dimens: WFComposeThemeDimens = WFComposeThemeManager.get().dimens,
    drawables: WFComposeThemeDrawables = WFComposeThemeManager.get().drawables,
    strings: WFComposeThemeStrings = WFComposeThemeManager.get().strings,
    deviceSettings: (Boolean) -> WFComposeDeviceSettings = { hasSoftKeys ->
        WFComposeDeviceSettings(hasSoftKeys)
    },
    content: @Composable() () -> Unit
) {
    val context = LocalContext.current
    // The bottom system bar inset is the test: an inset of 48.dp gives true, while 16.dp or 24.dp
    // gives false.
    val hasSoftKeys = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding() > 24.dp

    // Holds the latest popup request; the starting NONE action matches no dialog in
    // SensorActionPopup, so nothing would be drawn even if the flag were set.
    var actionInfo by remember {
        mutableStateOf(
            ActionPopupInfo(
                WFSensorActionPopup.NONE
            )
        )
    }
    // Turned on by onShowActionPopup and off by the dialog's onDismiss; actionInfo is not reset,
    // so it keeps the last request.
    var showActionDialog by remember {
        mutableStateOf(false)
    }

    // With popups disabled this is null, so listOfNotNull gives the lifecycle handler an empty
    // list and the popup block below never runs.
    val sensorActionPopupsModel = if (defaults.sensorActionPopupDefaults.supportsPopup) {
        // Writing both remembered states triggers recomposition, which then draws
        // SensorActionPopup with the new info.
        val onShowActionPopup: (ActionPopupInfo) -> Unit = { info ->
            actionInfo = info
            showActionDialog = true
        }
        val owner = LocalViewModelStoreOwner.current
        val sensorActionPopupsViewModel: WFSensorActionPopupsViewModel =
            if (owner == null) {
                // Fails fast when there is no owner, since the view model needs a store to live
                // in.
                throw java.lang.IllegalStateException(
                    "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
                )
            } else {
                viewModel(
                    modelClass = WFSensorActionPopupsViewModel::class,
                    viewModelStoreOwner = owner,
                    factory = InitializerViewModelFactoryBuilder()
                        .apply {
                            // This initializer runs only when the owner's store has no
                            // WFSensorActionPopupsViewModel yet, and the model is kept when the
                            // activity is recreated. It therefore gets the application context,
                            // and the state setters are set on it in every composition below.
                            addInitializer(WFSensorActionPopupsViewModel::class) {
                                WFSensorActionPopupsViewModel(
                                    context = context.applicationContext,
                                    defaults = defaults.sensorActionPopupDefaults,
                                    onShowActionPopup = onShowActionPopup
                                )
                            }
                        }
                        .build(),
                    extras = if (owner is HasDefaultViewModelProviderFactory) {
                        // The owner's default creation extras are passed when it offers them;
                        // otherwise empty extras are used.
                        owner.defaultViewModelCreationExtras
                    } else {
                        CreationExtras.Empty
                    }
                )
            }
            sensorActionPopupsViewModel.also { it.onShowActionPopup = onShowActionPopup }
    } else null


    // Remembered with no key, so the same listener instance is started and stopped on every resume
    // and pause, and it keeps calling onCloudAuthError on the defaults from the first composition.
    val cloudIdManagerListener by remember {
        mutableStateOf(object : StdCloudIdManager.Listener() {
            override fun onCloudAuthError() = defaults.onCloudAuthError()
        })
    }

    // onCreate is remembered per defaults instance, so a new check lambda is built only when the
    // defaults object changes.
    WFViewModelLifecycleHandler(
        viewModels = listOfNotNull(sensorActionPopupsModel),
        onCreate = remember(defaults) {
            {
                // opt may return null, in which case the auth error check is skipped.
                val cloudIdManager = StdCloudIdManager.opt()
                // Reports an auth error that the manager already holds when the screen is created,
                // separately from errors the listener reports while resumed.
                if (cloudIdManager != null && cloudIdManager.hasAuthError()) {
                    defaults.onCloudAuthError()
                }
            }
        },
        onResume = {
            cloudIdManagerListener.start(context)
        },
        onPause = {
            cloudIdManagerListener.stop()
        }
    )

    // Turning font scaling off keeps the pixel density but forces fontScale to 1f, so sp sizes
    // match dp: with density 2.75 and a system font scale of 1.3, 16.sp becomes 44px instead of
    // 57.2px.
    val appDensity = if (defaults.isFontScalingEnabled) {
        LocalDensity.current
    } else {
        Density(LocalDensity.current.density, 1f)
    }

    // The deviceSettings factory is called on each composition with the current soft key result,
    // so the provided settings follow inset changes.
    CompositionLocalProvider(
        LocalDensity provides appDensity,
        LocalWahooThemeColors provides extendedColors,
        LocalElevationOverlay provides elevationOverlay,
        LocalWahooThemeFont provides font,
        LocalWahooThemeDimens provides dimens,
        LocalWahooDeviceSettings provides deviceSettings(hasSoftKeys),
        LocalWahooThemeDrawables provides drawables,
        LocalWahooThemeStrings provides strings
    ) {
        // MaterialTheme sits inside the provider, so the content and the popup see both the
        // Material colors and the custom locals.
        MaterialTheme(
            colors = colors
        ) {
            content()

            // the sensor action popup was created alongside the model, but it might not need to show a popup
            if (sensorActionPopupsModel != null && showActionDialog) {
                // Drawn after the content inside the same theme; onDismiss only clears the flag,
                // which removes the dialog from composition.
                SensorActionPopup(
                    viewModel = sensorActionPopupsModel,
                    info = actionInfo,
                    onDismiss = {
                        showActionDialog = false
                    }
                )
            }
        }
    }
}

/**
 * wrap previews in a theme to init the StdDefnRequestRouter there, as well as to set the
 * mocked WFComposeTheme and simulate the theme specific to the themeHolder
 */
@Composable
fun WFPreviewWrapper(
    darkTheme: Boolean = false,
    themeHolder: WFComposeThemeHolder = WFComposeThemeHolder(),
    content: @Composable () -> Unit = {}
) {
    val context = LocalContext.current

    // set up the StdDefnRequestRouter for the WFCompose library
    StdApp.init(
        Application(),
        StdDefnRequestRouter(context),
        WFComposeThemeManager(context, themeHolder)
    )

    // Only darkTheme and content are passed, so colors, fonts and the other theme values fall back
    // to defaults read through WFComposeThemeManager.get().
    WFComposeTheme(darkTheme = darkTheme, content = content)
}

/**
 * Picks one dialog from info.action, and each dialog's buttons and outside dismissal end by
 * calling onDismiss; NONE and any action with an empty or missing branch draw nothing.
 */
@Composable
private fun SensorActionPopup(
    viewModel: WFSensorActionPopupsViewModel,
    info: ActionPopupInfo,
    onDismiss: () -> Unit,
) {
    when (info.action) {
        // Every button and outside dismissal here only close the dialog.
        WFSensorActionPopup.TEST -> WFAlertDialog(
            title = "Test",
            description = "Testing to ensure we show something to the user at the appropriate time",
            confirmText = "End Test",
            onConfirm = onDismiss,
            cancelText = "Cancel",
            onCancel = onDismiss,
            onDismiss = onDismiss
        )
        // Confirming rotates the logcat file with a name that ends in the action's string form,
        // then closes the dialog; cancelling only closes it.
        WFSensorActionPopup.SHARE_LOGS -> WFAlertDialog(
            title = "We sense your frustrations!",
            description = "Share your logs with Northwind to help build a better experience for all athletes?",
            confirmText = stringResource(R.string.Yes),
            onConfirm = {
                StdLogcatFileSaverManager
                    .get()
                    .rotateLogFile("SensorActionPopup-${info.action}")
                onDismiss()
            },
            cancelText = stringResource(R.string.Cancel),
            onCancel = onDismiss,
            onDismiss = onDismiss
        )
        WFSensorActionPopup.FWU -> {
        }
        WFSensorActionPopup.KICKR_MOVE_GRADIENT -> {
            // The type check guards the cast inside onConfirm; with other data no dialog is drawn
            // and showActionDialog stays true until another request arrives.
            if (info.data is WFSensorActionPopopKickrMoveGradientData) {
                WFAlertDialog(
                    title = stringResource(R.string.kickr_move_climb_gradient_title),
                    description = stringResource(R.string.kickr_move_climb_gradient_text),
                    confirmText = stringResource(R.string.kickr_move_climb_gradient_confirm),
                    confirmTextColor = WahooTheme.colors.infoMain,
                    onConfirm = {
                        val processor =
                            (info.data as WFSensorActionPopopKickrMoveGradientData).sensor
                                .getProcessor(StdKickrAdvancedProcessor::class.java)
                        if (processor != null) {
                            processor.bikeType = processor.bikeType
                            processor.targetTilt = 0.0
                        }
                        onDismiss()
                    },
                    cancelText = stringResource(R.string.Cancel),
                    onCancel = onDismiss,
                    onDismiss = onDismiss
                )
            }
        }
        // Confirming closes this note and then asks the view model for the gradient change popup
        // for the same sensor id; closing first means that, if the view model raises that popup
        // through onShowActionPopup, its showActionDialog = true is the last write. The help
        // button only closes the note.
        WFSensorActionPopup.KICKR_MOVE_CLIMB_ADAPTER_NOTE -> {
            if (info.data is WFSensorActionPopopKickrMoveGradientData) {
                WFAlertDialog(
                    title = stringResource(R.string.kickr_move_adapter_title),
                    description = stringResource(R.string.kickr_move_adapter_text),
                    confirmText = stringResource(R.string.kickr_move_adapter_confirm),
                    confirmTextColor = WahooTheme.colors.infoMain,
                    onConfirm = {
                        onDismiss()
                        viewModel.showKickrMoveGradientChange((info.data as WFSensorActionPopopKickrMoveGradientData).sensor.sensorId)
                    },
                    cancelText = stringResource(R.string.action_help),
                    onCancel = onDismiss,
                    onDismiss = onDismiss
                )
            }
        }
        else -> {
        }
    }
}
