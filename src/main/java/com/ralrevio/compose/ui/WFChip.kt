package com.ralrevio.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Chip
import androidx.compose.material.ChipColors
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * Use to display a chip button
 * @param modifier modifier of the component
 * @param icon button drawable icon. If 0 no icon will be displayed. Default is 0
 * @param text button label
 * @param isSelected boolean to indicate if chip is currently selected. Default is false
 * @param colors the colors of chip as per default Material
 * @param selectedColors the colors of chip as per default Material, when selected
 * @param shape the shape of chip as per default Material
 * @param onSelectionChanged callback that triggers when selected state changes, returns a boolean
 * value. Default is empty.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WFChip(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int = 0,
    text: String,
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    colors: ChipColors = ChipDefaults.chipColors(
        backgroundColor = WahooTheme.colors.actionSelected,
        contentColor = WahooTheme.colors.textPrimary,
        leadingIconContentColor = WahooTheme.colors.textPrimary,
        disabledBackgroundColor = WahooTheme.colors.actionSelected.copy(alpha = ContentAlpha.disabled),
        disabledContentColor = WahooTheme.colors.textPrimary.copy(alpha = ContentAlpha.disabled),
        disabledLeadingIconContentColor = WahooTheme.colors.textPrimary.copy(alpha = ContentAlpha.disabled)
    ),
    selectedColors: ChipColors = ChipDefaults.chipColors(
        backgroundColor = WahooTheme.colors.primaryMain,
        contentColor = WahooTheme.colors.primaryContrast,
        leadingIconContentColor = WahooTheme.colors.primaryContrast,
        disabledBackgroundColor = WahooTheme.colors.primaryMain.copy(alpha = ContentAlpha.disabled),
        disabledContentColor = WahooTheme.colors.primaryContrast.copy(alpha = ContentAlpha.disabled),
        disabledLeadingIconContentColor = WahooTheme.colors.primaryContrast.copy(alpha = ContentAlpha.disabled)
    ),
    isSelected: Boolean = false,
    onSelectionChanged: (Boolean) -> Unit = {}
) {

    // The chip's press ripple takes its colour from this provider, so it only applies to the Chip
    // inside this block. The colour follows the state before the tap: a selected chip ripples with
    // primaryStatesFocus, an unselected one with primaryStatesSelected.
    CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration(
        color = when(isSelected) {
            true -> WahooTheme.colors.primaryStatesFocus
            false -> WahooTheme.colors.primaryStatesSelected
        }
    )) {
        // This chip holds no selection state of its own. A tap only reports the opposite of
        // isSelected, so the caller must store that value and pass it back, or the chip will look
        // unchanged. The 40dp minimum height comes after the caller's modifier, so a height the
        // caller sets there takes precedence.
        Chip(
            onClick = { onSelectionChanged(!isSelected) },
            modifier = modifier
                .defaultMinSize(minHeight = 40.dp),
            shape = shape,
            colors = if (isSelected) { selectedColors } else { colors },
            leadingIcon = {
                if (icon != 0) {
                    // An icon of 0 means no image is drawn, since 0 is never a valid Android
                    // resource id. Image does not pick up the chip's content colour, so the tint
                    // is set here. It always uses the enabled-state icon colour from whichever
                    // colour set matches isSelected.
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(start = WahooTheme.dimens.horizontalPadding)
                            .size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(
                            color = if (isSelected)
                                selectedColors.leadingIconContentColor(true).value
                            else colors.leadingIconContentColor(true).value
                        )
                    )
                }
            },
            content = {
                // Title
                WFText(
                    modifier = Modifier.padding(paddingValues = PaddingValues(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)),
                    text = text,
                    color = if (isSelected)
                        selectedColors.contentColor(true).value
                    else colors.contentColor(true).value,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                )
            }
        )
    }
}

/**
 * Use to display a chip button, with border
 * @param modifier modifier of the component
 * @param icon button drawable icon. If 0 no icon will be displayed. Default is 0
 * @param leadingIcon option chip leading icon
 * @param text button label
 * @param isSelected boolean to indicate if chip is currently selected. Default is false
 * @param colors the colors of chip as per default Material
 * @param selectedColors the colors of chip as per default Material, when selected
 * @param shape the shape of chip as per default Material
 * @param onSelectionChanged callback that triggers when selected state changes, returns a boolean
 * value. Default is empty.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun WFBorderedChip(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int = 0,
    leadingIcon: (@Composable (() -> Unit))? = null,
    text: String,
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    border: BorderStroke = BorderStroke(
        width = WahooTheme.dimens.dividerSize,
        color = WahooTheme.colors.chipDefaultEnabledBorder
    ),
    selectedBorder: BorderStroke = BorderStroke(
        width = WahooTheme.dimens.dividerSize,
        color = WahooTheme.colors.successMain
    ),
    colors: ChipColors = ChipDefaults.chipColors(
        backgroundColor = Color.Transparent,
        contentColor = WahooTheme.colors.textSecondary,
        leadingIconContentColor = WahooTheme.colors.textSecondary,
        disabledBackgroundColor = Color.Transparent,
        disabledContentColor = WahooTheme.colors.textSecondary.copy(alpha = ContentAlpha.disabled),
        disabledLeadingIconContentColor = WahooTheme.colors.textSecondary.copy(alpha = ContentAlpha.disabled)
    ),
    selectedColors: ChipColors = ChipDefaults.chipColors(
        backgroundColor = Color.Transparent,
        contentColor = WahooTheme.colors.successMain,
        leadingIconContentColor = WahooTheme.colors.successMain,
        disabledBackgroundColor = Color.Transparent,
        disabledContentColor = WahooTheme.colors.successMain.copy(alpha = ContentAlpha.disabled),
        disabledLeadingIconContentColor = WahooTheme.colors.successMain.copy(alpha = ContentAlpha.disabled)
    ),
    isSelected: Boolean = false,
    onSelectionChanged: (Boolean) -> Unit = {}
) {

    // The ripple matches the border in use, so a tap ripples in the same colour as the current
    // outline: successMain when selected, chipDefaultEnabledBorder when not.
    CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration(
        color = when(isSelected) {
            true -> WahooTheme.colors.successMain
            false -> WahooTheme.colors.chipDefaultEnabledBorder
        }
    )) {
        // The border, colours and ripple all switch together on isSelected, so a custom
        // selectedBorder should stay in step with selectedColors. Like WFChip, selection is
        // controlled by the caller through onSelectionChanged.
        Chip(
            onClick = { onSelectionChanged(!isSelected) },
            modifier = modifier
                .defaultMinSize(minHeight = 40.dp),
            shape = shape,
            border = if (isSelected) { selectedBorder } else { border },
            colors = if (isSelected) { selectedColors } else { colors },
            leadingIcon = {
                if (icon != 0) {
                    // This resource icon sits in the chip's leading-icon slot. The composable
                    // leadingIcon parameter is a separate thing drawn inside the content before
                    // the text, so passing both shows two icons.
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(start = WahooTheme.dimens.horizontalPadding)
                            .size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(
                            color = if (isSelected)
                                selectedColors.leadingIconContentColor(true).value
                            else colors.leadingIconContentColor(true).value
                        )
                    )
                }
            },
            content = {
                leadingIcon?.invoke()
                // Title
                WFText(
                    modifier = Modifier.padding(paddingValues = PaddingValues(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)),
                    text = text,
                    color = if (isSelected)
                        selectedColors.contentColor(true).value
                    else colors.contentColor(true).value,
                    fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                    fontSize = WahooTheme.font.size.fontSizeSm,
                )
            }
        )
    }
}
