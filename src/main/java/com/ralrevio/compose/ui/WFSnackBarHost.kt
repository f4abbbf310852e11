/*
 * Shows snackbars that carry structured content through the plain snackbar message string. The
 * show helpers build a WFSnackBarData, serialize it and pass the result as the message. The host
 * overloads read the message back with deserialize and draw WFSnackBarContent. Material and
 * material3 each get a matching pair of hosts and helpers, so both sides must agree on
 * WFSnackBarData's serialize and deserialize. Tapping the action text calls the library's
 * performAction, which resumes the suspended showSnackbar with an action-performed result.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme

/**
 * Default Material host: it delegates to the content overload and decodes the message on every
 * composition of a shown snackbar.
 */
@Composable
fun WFSnackBarHost(
    modifier: Modifier = Modifier,
    hostState: SnackbarHostState,
) = WFSnackBarHost(modifier = modifier, hostState = hostState) {
    // The onPerformAction lambda takes no parameter, so its it refers to the outer SnackbarData,
    // and the action goes to the snackbar being shown.
    WFSnackBarContent(data = it.deserialize(),
        onPerformAction = {
            it.performAction()
        })
}

/**
 * Adds the theme's bottom padding after the caller's modifier. The content lambda gets the raw
 * SnackbarData, so a caller can draw it without deserializing.
 */
@Composable
fun WFSnackBarHost(
    modifier: Modifier = Modifier,
    hostState: SnackbarHostState,
    content: @Composable (SnackbarData) -> Unit
) {
    SnackbarHost(
        hostState = hostState,
        modifier = modifier.padding(bottom = WahooTheme.dimens.verticalPadding),
        snackbar = { snackBarData -> content(snackBarData) }
    )
}

/**
 * Material3 counterpart of the default host. It must be paired with the material3 showSnackbar
 * helpers, not the Material ones.
 */
@Composable
fun WFSnackBarHost(
    modifier: Modifier = Modifier,
    hostState: androidx.compose.material3.SnackbarHostState,
) = WFSnackBarHost(modifier = modifier, hostState = hostState) {
    WFSnackBarContent(data = it.deserialize(),
        onPerformAction = {
            it.performAction()
        })
}

@Composable
fun WFSnackBarHost(
    modifier: Modifier = Modifier,
    hostState: androidx.compose.material3.SnackbarHostState,
    content: @Composable (androidx.compose.material3.SnackbarData) -> Unit
) {
    androidx.compose.material3.SnackbarHost(
        hostState = hostState,
        modifier = modifier.padding(bottom = WahooTheme.dimens.verticalPadding),
        snackbar = { snackBarData -> content(snackBarData) }
    )
}

/**
 * RoundedCornerShape(50) means 50 percent corners, so the ends stay fully round at any card
 * height. The horizontal inset comes from applyHorizontalPadding, using the screen width and a
 * 400.dp cap.
 */
@Composable
internal fun WFSnackBarContent(
    modifier: Modifier = Modifier,
    data: WFSnackBarData,
    onPerformAction: () -> Unit,
) = Card(
    modifier = modifier
        .navigationBarsPadding()
        .fillMaxWidth()
        .applyHorizontalPadding(viewWidth = WahooTheme.deviceSettings.screenWidthDp, maxViewWidth = 400.dp),
    shape = RoundedCornerShape(50),
    backgroundColor = data.type.backgroundColor(),
    elevation = WahooTheme.dimens.snackbarElevation,
    border = WFSheetCardBorderStroke
) {
    // The minimum height of 65.dp keeps a one-line snackbar the same height as a taller one.
    Row(
        modifier = Modifier
            .heightIn(min = 65.dp)
            .padding(
                start = WahooTheme.dimens.horizontalPadding,
                top = WahooTheme.dimens.listItemSpacing,
                end = WahooTheme.dimens.horizontalPaddingLg,
                bottom = WahooTheme.dimens.listItemSpacing
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When there is no title, the content description falls back to an empty string.
        Image(
            painter = painterResource(id = data.type.icon()),
            contentDescription = data.title.orEmpty(),
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            colorFilter = ColorFilter.tint(data.type.iconColor())
        )
        // weight(1f) lets the text column take all the leftover width, which pushes the action
        // text to the end of the row.
        Column(
            modifier = Modifier
                .weight(1.0f)
                .padding(start = WahooTheme.dimens.horizontalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title and message are each optional; if both are null, the column is empty and only
            // the icon and action show.
            data.title?.let {
                WFText(
                    text = it,
                    color = data.type.titleColor(),
                    fontSize = data.type.titleFontSize(),
                    fontWeight = data.type.titleWeight()
                )
            }
            data.message?.let {
                WFText(
                    text = it,
                    color = data.type.messageColor(),
                    fontSize = data.type.messageFontSize(),
                    fontWeight = data.type.messageWeight()
                )
            }
        }
        // The action text is drawn and clickable only when an action label was set.
        data.action?.let {
            WFText(modifier = Modifier.clickable {
                onPerformAction()
            },
                text = it,
                color = WahooTheme.colors.infoMain)
        }
    }
}

/**
 * Material keeps the text in message, while material3 keeps it in visuals.message, hence the two
 * extensions.
 */
fun SnackbarData.deserialize(): WFSnackBarData =
    WFSnackBarData.deserialize(message)

fun androidx.compose.material3.SnackbarData.deserialize(): WFSnackBarData =
    WFSnackBarData.deserialize(visuals.message)

/**
 * A CUSTOM payload carries only jsonData, with no title, message or action.
 */
suspend fun SnackbarHostState.showSnackbarCustom(
    jsonData: String? = null,
    duration: SnackbarDuration = SnackbarDuration.Short,
) = showSnackbar(
    message = WFSnackBarData(jsonData = jsonData, type = WFSnackBarType.CUSTOM).serialize(),
    duration = duration
)

/**
 * The constructor gets title, message, jsonData and action by position, an order that differs from
 * this function's own parameter order. Keep them matched if either signature changes.
 */
suspend fun SnackbarHostState.showSnackbar(
    title: String,
    message: String? = null,
    action: String? = null,
    jsonData: String? = null,
    type: WFSnackBarType,
    duration: SnackbarDuration = SnackbarDuration.Short,
) = showSnackbar(
    message = WFSnackBarData(title, message, jsonData, action, type = type).serialize(),
    duration = duration
)

/**
 * Material3 mirror of the helper above; it uses the same positional constructor order.
 */
suspend fun androidx.compose.material3.SnackbarHostState.showSnackbar(
    title: String,
    message: String? = null,
    action: String? = null,
    jsonData: String? = null,
    type: WFSnackBarType,
    duration: androidx.compose.material3.SnackbarDuration = androidx.compose.material3.SnackbarDuration.Short,
) = showSnackbar(
    message = WFSnackBarData(
        title, message, jsonData, action, type = type
    ).serialize(),
    duration = duration
)

/**
 * Material3 mirror of showSnackbarCustom.
 */
suspend fun androidx.compose.material3.SnackbarHostState.showSnackbarCustom(
    jsonData: String? = null,
    duration: androidx.compose.material3.SnackbarDuration = androidx.compose.material3.SnackbarDuration.Short,
) = showSnackbar(
    message = WFSnackBarData(jsonData = jsonData, type = WFSnackBarType.CUSTOM).serialize(),
    duration = duration
)
