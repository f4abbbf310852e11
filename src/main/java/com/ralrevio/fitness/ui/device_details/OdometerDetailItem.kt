/*
 * A composable detail row that pairs the localized life odometer title with a detail string the
 * caller has already formatted.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

@Composable
fun OdometerDetailItem(detail: String) =
    WFIconTitleDetailItem(
        title = stringResource(R.string.Life_odometer),
        detail = detail,
    )
