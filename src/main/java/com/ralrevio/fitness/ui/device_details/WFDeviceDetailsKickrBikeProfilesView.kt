/*
 * Shows a card listing the bike profile configurations collected from the profiles view model,
 * with a check mark on the one whose id matches the selected id and a button below the list for
 * registering a new profile. Each row (CfgItem) builds a title and a gearing and shifting summary
 * from its configuration. Tapping a row sets row-local state that opens a bottom sheet of select,
 * edit and delete options (ModalBottomSheetContent). The sheet's dismiss callback is given both of
 * the row's flags, and a second flag shows a delete confirmation that launches deleteCfgProfile in
 * the row's coroutine scope.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFAlertDialog
import com.ralrevio.compose.ui.WFAnimatedVisibility
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFModalBottomSheetDialog
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.compose.ui.WFOption
import com.ralrevio.compose.ui.WFOptionsModalBottomSheet
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.rememberWFModalBottomSheetDialogState
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfilesViewModel
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import kotlinx.coroutines.launch

/**
 * Lays out the header and card, passing the selection state and the delete permission down to each
 * row.
 */
@Composable
fun WFDeviceDetailsKickrBikeProfilesView(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    navController: NavHostController,
) {
    val context = LocalContext.current

    // Both flows are read with collectAsState, so any new selected id or list emission recomposes
    // the card.
    val selectedProfileCfgId by bikeProfilesViewModel.selectedProfileCfgId.collectAsState()
    val profileCfgs by bikeProfilesViewModel.profileCfgs.collectAsState()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val bikeProfilesText = stringResource(id = R.string.Bike_profiles)
        WFHeader(text = bikeProfilesText, paddingValues = wfHeaderPadding(0.dp))
        WFCard(
            content = {
                Column(
                    modifier = Modifier.animateContentSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Dividers go only before rows after the first, so n profiles get n-1 dividers
                    // between them.
                    profileCfgs.forEachIndexed { index, cfg ->
                        if (index > 0) {
                            WFDivider()
                        }
                        // isSelected requires a non-null id, so a profile without an id is never
                        // marked, even when the selected id is also null. canDelete is false when
                        // only one profile exists, which keeps the delete option out of that row's
                        // sheet.
                        CfgItem(
                            viewModel = viewModel,
                            bikeProfilesViewModel = bikeProfilesViewModel,
                            navController = navController,
                            cfg = cfg,
                            isSelected = (cfg.id != null && cfg.id == selectedProfileCfgId),
                            canDelete = (profileCfgs.size > 1)
                        )
                    }
                    // This divider separates the list from the button and is drawn even when the
                    // list is empty.
                    WFDivider()
                    val newProfileText = stringResource(id = R.string.New_profile)
                    // The click handler is whatever RegisterNewKickrBikeProfileAction builds from
                    // the sensor view model and the nav controller, created during composition.
                    WFButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = WahooTheme.dimens.horizontalPadding,
                                top = WahooTheme.dimens.verticalPadding,
                                end = WahooTheme.dimens.horizontalPadding,
                                bottom = WahooTheme.dimens.verticalPadding
                            ),
                        style = WFButtonStyle.SECONDARY,
                        shape = RoundedCornerShape(50),
                        text = newProfileText,
                        onClick = RegisterNewKickrBikeProfileAction(viewModel, navController)
                    )
                }
            }
        )
    }

}

/**
 * Draws one profile row and owns the state for its option sheet and its delete confirmation.
 */
@Composable
private fun CfgItem(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    navController: NavHostController,
    cfg: CruxKickrBikeProfileCfg,
    isSelected: Boolean,
    canDelete: Boolean,
) {
    // The scope is tied to this row's composition, so the delete coroutine launched from it is
    // cancelled if the row leaves the composition.
    val scope = rememberCoroutineScope()

    // Both flags are held with remember, so they survive recomposition but are reset if the row is
    // recreated.
    val isShowingModal = remember { mutableStateOf(false) }
    val isShowingDelete = remember { mutableStateOf(false) }

    // The title is the getName(true) value or empty, with a non-empty getName(false) value
    // appended in parentheses, for example "Road (Alt)".
    var name = cfg.getName(true) ?: ""
    val secondaryName = cfg.getName(false)
    if (!secondaryName.isNullOrEmpty()) {
        name = name + " (" + secondaryName + ")"
    }

    WFButton(
        modifier = modifier,
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        onClick = { isShowingModal.value = true },
        content = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.horizontalPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    WFText(
                        text = name,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium
                    )

                    // The summary reads as front cogs, then rear cog info, then a line break, then
                    // the shifting description.
                    val sb = StringBuilder()

                    val frontGearCfg = cfg.getGearCfg(true)

                    // The tooth counts are joined with "/" and no trailing slash; a front
                    // configuration with cogs of 50 and 34 gives "50/34, ".
                    for (i in 0 until frontGearCfg.cogCount) {
                        sb.append(frontGearCfg.getCogToothCount(i))
                        if (i != frontGearCfg.cogCount - 1) {
                            sb.append("/")
                        }
                    }
                    sb.append(", ")

                    val rearGearCfg = cfg.getGearCfg(false)

                    // The last-index tooth count is printed before the index-0 tooth count. With
                    // 11 cogs where index 0 has 28 and index 10 has 11, this gives "11spd,
                    // 11-28T".
                    val cogText = String.format(
                        "%dspd, %d-%dT",
                        rearGearCfg.cogCount,
                        rearGearCfg.getCogToothCount(rearGearCfg.cogCount-1),
                        rearGearCfg.getCogToothCount(0))
                    sb.append(cogText)
                    // The trailing newline moves the shifting description onto its own line.
                    sb.append(", \n")

                    // Maps the profile's shifting type code to its display text
                    val shiftingCfgResourceId = when(cfg.shiftingCfgType) {
                        // Case 0 formats the mechanical-type text into the brand template and
                        // appends it directly. It then yields null, so the lookup below adds
                        // nothing more.
                        0 -> {
                            val shimanoAndroidText = stringResource(id = R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX)
                            val mechanicalText = stringResource(id = R.string.bike_config_shifting_option_shimano_mechanical_type)
                            val shimanoBrandAndAppletText = String.format(shimanoAndroidText, mechanicalText)
                            sb.append(shimanoBrandAndAppletText)

                            null
                        }
                        1 -> {
                            R.string.bike_config_shifting_option_shimano_synchro
                        }
                        2 -> {
                            R.string.bike_config_shifting_option_sram_etap
                        }
                        3 -> {
                            R.string.bike_config_shifting_option_sram_mechanical
                        }
                        4 -> {
                            R.string.bike_config_shifting_option_campagnolo
                        }
                        // Code 255 shows the same text as code 1.
                        255 -> {
                            R.string.bike_config_shifting_option_shimano_synchro
                        }
                        else -> {
                            // Unknown codes add no shifting text, so the summary ends with ", \n".
                            null
                        }
                    }

                    // stringResource is only called for a non-null id, because case 0 has already
                    // appended its own text.
                    shiftingCfgResourceId?.let { resourceId ->
                        val shiftingText = stringResource(id = resourceId)
                        sb.append(shiftingText)
                    }

                    WFText(
                        text = sb.toString(),
                        color = WahooTheme.colors.textSecondary,
                    )
                }

                // The check mark fades in or out when the selection changes instead of appearing
                // abruptly.
                WFAnimatedVisibility(
                    visible = isSelected,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = name
                    )
                }
            }
        }
    )

    // The sheet is composed only while the flag is set. Its state is remembered inside this
    // branch, so each opening starts from a fresh sheet state.
    if (isShowingModal.value) {
        val sheetState = rememberWFModalBottomSheetDialogState()

        WFModalBottomSheetDialog(
            onDismissRequest = { isShowingModal.value = false },
            sheetState = sheetState,
            content = {
                ModalBottomSheetContent(
                    viewModel = viewModel,
                    bikeProfilesViewModel = bikeProfilesViewModel,
                    navController = navController,
                    sheetState = sheetState,
                    onDismissRequest = remember {
                        // Wrapping the callback in remember keeps one instance, bound to this
                        // row's two flags, across recompositions of the sheet.
                        CfgItemDismissCallback(
                            isShowingModal = isShowingModal,
                            isShowingDelete = isShowingDelete
                        )
                    },
                    cfg = cfg,
                    isSelected = isSelected,
                    canDelete = canDelete
                )
            }
        )
    }

    if (isShowingDelete.value) {
        // The dialog title uses only the primary name, unlike the row and sheet titles.
        val deleteAlertTitle = stringResource(R.string.bike_profiles_confirm_deletion_titleX_android_v2, cfg.getName(true) ?: "")
        val deleteAlertMessage = stringResource(R.string.bike_profiles_confirm_deletion_message_v2)
        val deleteText = stringResource(R.string.Delete)
        val cancelText = stringResource(R.string.Cancel)

        WFAlertDialog(
            title = deleteAlertTitle,
            description = deleteAlertMessage,
            confirmText = deleteText,
            confirmTextColor = WahooTheme.colors.errorMain,
            onConfirm = {
                scope.launch {
                    // Deletion runs in a coroutine and receives the delete flag along with the
                    // configuration.
                    deleteCfgProfile(bikeProfilesViewModel, cfg, isShowingDelete)
                }
            },
            cancelText = cancelText,
            onCancel = { isShowingDelete.value = false },
            onDismiss = { isShowingDelete.value = false }
        )
    }
}

/**
 * Builds the option list for one profile's bottom sheet and routes a chosen option to
 * selectModalOption.
 */
@Composable
private fun ModalBottomSheetContent(
    modifier: Modifier = Modifier,
    viewModel: WFSensorViewModel,
    bikeProfilesViewModel: WFKickrBikeProfilesViewModel,
    navController: NavHostController,
    sheetState: WFModalBottomSheetDialogState,
    onDismissRequest: (Boolean) -> Unit,
    cfg: CruxKickrBikeProfileCfg,
    isSelected: Boolean,
    canDelete: Boolean
) {
    val scope = rememberCoroutineScope()

    val primaryName = cfg.getName(true) ?: ""
    val secondaryName = cfg.getName(false)
    // This gives the same combined title as the row, with the secondary name in parentheses only
    // when it is non-empty.
    val name = if (secondaryName != null && secondaryName.isNotEmpty()) primaryName + " (" + secondaryName + ")" else primaryName

    // The keys identify each action for selectModalOption: 0 is select, 1 is edit and 2 is delete.
    // For a selected profile with a sibling, the list is edit then delete; for the only profile,
    // when it is not selected, the list is select then edit.
    val options = mutableListOf<WFOption>()

    // The select option is left out when the profile is already selected.
    if (!isSelected) {
        val profileSelectionText = stringResource(R.string.title_workout_profiles_dialog)
        options.add(WFOption(
            text = profileSelectionText,
            key = 0
        ))
    }

    val editProfileText = stringResource(R.string.bike_profiles_view_edit_profile_button)
    options.add(WFOption(
        text = editProfileText,
        key = 1
    ))

    if (canDelete) {
        val deleteProfileText = stringResource(R.string.bike_profiles_delete_profile_button)
        options.add(WFOption(
            text = deleteProfileText,
            isDestructive = true,
            key = 2
        ))
    }

    // Each choice is handled inside scope.launch, and the same scope, the sheet state and the
    // dismiss callback are passed along.
    val onOptionSelected: (WFOption) -> Unit =
        { option: WFOption ->
            scope.launch {
                selectModalOption(
                    option = option,
                    sheetState = sheetState,
                    scope = scope,
                    onDismissRequest = onDismissRequest,
                    bikeProfilesViewModel = bikeProfilesViewModel,
                    cfg = cfg,
                    navController = navController,
                    viewModel = viewModel,
                )
            }
        }

    // Closing the sheet calls the dismiss callback with false.
    WFOptionsModalBottomSheet(
        modifier = modifier,
        title = name,
        options = options,
        onOptionSelected = onOptionSelected,
        onClose = { onDismissRequest(false) }
    )
}
