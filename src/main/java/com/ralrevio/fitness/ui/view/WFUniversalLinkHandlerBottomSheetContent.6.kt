/*
 * Renders the body of a bottom sheet, chosen by the sheet state's modal type. Only the Firmware
 * type draws anything: its uiState picks among an upgrade offer, an update in progress, an
 * up-to-date screen and a checking screen. Profile, null and any other firmware state leave the
 * sheet empty. Data flows one way, from the state into child composables, and the Firmware type's
 * update and dismiss callbacks are handed down unchanged. Dismissal goes through onDismissModal,
 * which takes a function: some children receive onDismissModal itself, while others call it with
 * an empty lambda.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.fitness.R
import com.ralrevio.support.stdsensors.StdSensor
import java.util.Date

/**
 * Keeps no state of its own and redraws from whatever state it is given. Branches that need no
 * follow-up after dismissal pass onDismissModal an empty lambda.
 */
@Composable
fun WFUniversalLinkHandlerBottomSheetContent(
    state: WFUniversalLinkHandlerBottomSheetState,
    onDismissModal: ((() -> Unit) -> Unit)
) {
    // Read once into a local so the is-checks below smart cast type to Firmware inside its branch.
    val type = state.modalType
    when (type) {
        is Firmware -> {
            // Binding the subject to uiState lets each branch use it already smart cast to the
            // class it matched.
            when (val uiState = type.uiState) {
                is UiStateFirmwareUpgrade -> {
                    val status = uiState.status
                    // Never assigned, so the unlockable card below always receives no date.
                    val date: Date? = null
                    // The four upgrade statuses build the same content from the same fields and
                    // differ only in messageState. An Unlockable status switches to a separate
                    // card instead.
                    when (status) {
                        is UpnpStandard -> {

                            FirmwareUpgradeContent(
                                currentFirmwareVersion = uiState.currentFirmwareVersionString,
                                messageState = FirmwareUpgradeContentMessageState.Standard,
                                device = uiState.sensor,
                                latestFirmwareVersion = uiState.latestVersionString,
                                updateFirmwareCallback = type.firmwareUpdateCallback,
                                dismissFirmwareCallback = type.firmwareDismissCallback,
                                onDismissModal = onDismissModal
                            )
                        }

                        // Mixes positional and named arguments, which Kotlin accepts only because
                        // every argument sits in its declared position.
                        UpnpMinimal -> FirmwareUpgradeContent(
                            uiState.currentFirmwareVersionString,
                            latestFirmwareVersion = uiState.latestVersionString,
                            messageState = FirmwareUpgradeContentMessageState.Minimal,
                            device = uiState.sensor,
                            updateFirmwareCallback = type.firmwareUpdateCallback,
                            dismissFirmwareCallback = type.firmwareDismissCallback,
                            onDismissModal
                        )

                        UpnpBlocked -> FirmwareUpgradeContent(
                            uiState.currentFirmwareVersionString,
                            latestFirmwareVersion = uiState.latestVersionString,
                            messageState = FirmwareUpgradeContentMessageState.Blocked,
                            device = uiState.sensor,
                            updateFirmwareCallback = type.firmwareUpdateCallback,
                            dismissFirmwareCallback = type.firmwareDismissCallback,
                            onDismissModal
                        )

                        UpnpCritical -> FirmwareUpgradeContent(
                            uiState.currentFirmwareVersionString,
                            latestFirmwareVersion = uiState.latestVersionString,
                            messageState = FirmwareUpgradeContentMessageState.Critical,
                            device = uiState.sensor,
                            updateFirmwareCallback = type.firmwareUpdateCallback,
                            dismissFirmwareCallback = type.firmwareDismissCallback,
                            onDismissModal
                        )

                        // The card's own dismiss action closes the sheet with no follow-up work.
                        UpnpUnlockable -> FirmwareCardUnlockableContent(date) {
                            onDismissModal {}
                        }
                    }
                }

                is UiStateFirmwareUpdate -> {
                    // The update's own status is passed straight through, and date is fixed to
                    // null.
                    FirmwareUpdatingContent(
                        status = uiState.status,
                        device = uiState.sensor,
                        date = null
                    ) {
                        onDismissModal {}
                    }
                }

                is UiStateFirmwareLatest -> {
                    // title holds a string resource id that is resolved here, while message is
                    // passed on as it is.
                    FirmwareUpToDateContent(
                        title = stringResource(id = uiState.title),
                        description = uiState.message,
                        device = uiState.sensor,
                        onDismissModal = onDismissModal
                    )
                }

                is UiStateFirmwareLoading -> {
                    // Takes no inputs and is shown while the firmware check is still loading.
                    FirmwareCheckingContent()
                }

                else -> {

                }
            }
        }

        is Profile -> {

        }

        // When there is no modal type, the sheet draws nothing, the same as for Profile.
        null -> {

        }
    }

}
