/*
 * Renders a filled check icon sized and tinted from WahooTheme, using the string held in a shared
 * mutable reference as its accessibility content description.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.compose.theme.WahooTheme
import kotlin.jvm.internal.Ref

/**
 * The reference's element is read each time the icon is invoked, so whatever value it holds at
 * that moment becomes the label.
 */
private class CfgItemCheckIconContent(private val displayName: Ref.ObjectRef<String>) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) = Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = displayName.element,
        modifier = Modifier.size(WahooTheme.dimens.iconSize),
        tint = WahooTheme.colors.infoMain,
    )
}
