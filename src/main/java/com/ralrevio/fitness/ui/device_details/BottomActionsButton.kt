/*
 * Draws the full-width bottom button, whose label and action both follow the done flag: Done with
 * back navigation once finished, Try again with a new spindown otherwise.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFSpindownViewModel

/**
 * Corner size 50 is a percent of the height, so the ends are fully round; a new BottomActionClick
 * is built on each composition from the current done flag.
 */
@Composable
internal fun BottomActionsButton(
    done: Boolean,
    onBackPressed: () -> Unit,
    viewModel: WFSpindownViewModel
) = WFButton(

            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPadding
                ),
            shape = RoundedCornerShape(50),
            text = if (done) stringResource(R.string.Done) else stringResource(R.string.Try_again),
            onClick = BottomActionClick(done, onBackPressed, viewModel)
        )
