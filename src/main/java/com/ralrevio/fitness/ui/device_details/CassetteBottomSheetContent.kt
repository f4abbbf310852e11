/*
 * Renders the cassette selection sheet. It observes the view model's cassette options and the
 * current selection, then draws one CassetteOptionRow per option. Each row receives the sheet
 * state, the coroutine scope and the dismiss callback together with its option.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFModalBottomSheetDialogState
import com.ralrevio.fitness.viewmodel.WFKickrBikeProfileViewModel

/** The cassette bottom sheet: one radio row per cassette known for the current cog count. */
@Composable
internal fun CassetteBottomSheetContent(
    viewModel: WFKickrBikeProfileViewModel,
    sheetState: WFModalBottomSheetDialogState,
    onDismissRequest: () -> Unit,
) {
    // The scope is remembered across recompositions and handed to every row along with the sheet
    // state.
    val scope = rememberCoroutineScope()
    val options = viewModel.cassetteOptions.collectAsState()
    val selectedCassetteOption = viewModel.selectedCassetteOption.collectAsState()
    Column(modifier = Modifier.navigationBarsPadding()) {
        options.value.forEachIndexed { index, option ->
            if (index > 0) WFDivider()
            CassetteOptionRow(
                option = option,
                selectedCassetteOption = selectedCassetteOption,
                sheetState = sheetState,
                scope = scope,
                viewModel = viewModel,
                onDismissRequest = onDismissRequest
            ).Content()
        }
    }
}
