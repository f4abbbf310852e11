/*
 * Renders one tappable row of the contact-email prompt, with the address stacked above its type
 * label. Tapping it passes the contact's display name and this row's address to onDismiss.
 * DismissWithoutEmail calls the same callback with a null address, so the caller can tell a chosen
 * email from a dismissal.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFText

/**
 * Shows an email and its type. Clicking it dismisses the prompt with the selected [email] address.
 */
@Composable
internal fun SelectContactEmailEntry(
    index: Int,
    email: ContactEmailInfo,
    modifier: Modifier,
    onDismiss: (String, String?) -> Unit,
    promptInfo: SelectContactEmailPromptInfo,
) {
    // The zero corner radius and empty content padding let rows sit flush against each other,
    // while the inner Column supplies the theme padding, so the padded area is part of the
    // button's click target.
    WFButton(
        modifier = modifier,
        style = WFButtonStyle.SHEET_LIST_ITEM,
        shape = RoundedCornerShape(0.dp),
        contentPadding = PaddingValues(),
        onClick = { onDismiss(promptInfo.displayName, email.email) },
    ) {
        // heightIn sets only a lower bound, so every row is at least minListItemHeight tall but
        // may grow with its text.
        Column(
            modifier = Modifier
                .heightIn(min = WahooTheme.dimens.minListItemHeight)
                .fillMaxWidth()
                .padding(
                    PaddingValues(
                        start = WahooTheme.dimens.horizontalPadding,
                        top = WahooTheme.dimens.verticalPadding,
                        end = WahooTheme.dimens.horizontalPadding,
                        bottom = WahooTheme.dimens.verticalPadding,
                    )
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            WFText(
                text = email.email,
            )

            // Padding on the top alone spaces the type label from the address, and the column's
            // own bottom padding closes the row.
            WFText(
                modifier = Modifier
                    .padding(
                        top = WahooTheme.dimens.verticalPaddingMd,
                    ),
                text = email.type,
                color = WahooTheme.colors.textSecondary,
                fontSize = WahooTheme.font.size.fontSizeSm,
            )
        }
    }
}
