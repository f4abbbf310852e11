/*
 * Draws one local notification as a list row that can be swiped away to remove it or tapped to act
 * on it. Swiping to the end side triggers a NotificationDismissAction built from the passed
 * context. The row body is a full-width button whose click runs a NotificationTapAction tied to
 * the enclosing WFNotificationsActivity. Inside the button, an optional icon sits beside a column
 * with the title and the description, all sized and colored from WahooTheme.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFSwipeToDismiss
import com.ralrevio.compose.ui.WFSwipeToDismissActionConfig
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.notification.WFLocalNotification

/**
 * The passed context serves two purposes: the dismiss callback keeps it, and it also resolves the
 * icon description, title and description strings below.
 */
@Composable
internal fun WFNotificationsActivity.NotificationItemSwipeContent(context: Context, notification: WFLocalNotification) =
    WFSwipeToDismiss(
        endActionsConfig = WFSwipeToDismissActionConfig(
            onDismiss = NotificationDismissAction(notification, context),
            threshold = 0.4f,
            background = WahooTheme.colors.errorMain,
            icon = Icons.Default.Delete,
            iconText = stringResource(id = R.string.Remove),
            iconTint = WahooTheme.colors.errorContrast,
            stayDismissed = true,
            swapColorsOnThreshold = false,
        )
    ) {
        // Zero corner radius and empty content padding let the button fill the swipe area edge to
        // edge, while the Row below adds the spacing. When notification.actionable is false the
        // button is disabled, so the tap action never runs for that row.
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            style = WFButtonStyle.LIST_ITEM,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            enabled = notification.actionable,
            onClick = NotificationTapAction(notification, this),
        ) {
            val dimens = WahooTheme.dimens
            Row(
                modifier = Modifier.fillMaxWidth().padding(
                    start = dimens.horizontalPadding,
                    top = dimens.verticalPadding,
                    end = dimens.horizontalPadding,
                    bottom = dimens.verticalPadding
                ),
                horizontalArrangement = Arrangement.spacedBy(dimens.listItemSpacing),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Zero is never a valid Android resource id. In that case the Image is skipped
                // rather than handed to painterResource, and the text column moves to the row's
                // start.
                val icon = notification.icon(false)
                if (icon != 0) {
                    // The title also serves as the accessibility description. The icon is tinted
                    // with the secondary text color only when applyIconColorFilter() returns true.
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = notification.title(context),
                        modifier = Modifier.size(dimens.iconSizeXLg),
                        colorFilter = if (notification.applyIconColorFilter())
                            ColorFilter.tint(WahooTheme.colors.textSecondary)
                        else null
                    )
                }
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    WFText(
                        text = notification.title(context),
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeMd
                    )
                    // The line height is the small font size multiplied by the prose line-height
                    // factor, so it follows the theme's small size.
                    WFText(
                        text = notification.description(context),
                        color = WahooTheme.colors.textSecondary,
                        fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        fontSize = WahooTheme.font.size.fontSizeSm,
                        lineHeight = WahooTheme.font.size.fontSizeSm * WahooTheme.font.lineHeight.lineHeightsProseSm
                    )
                }
            }
        }
    }
