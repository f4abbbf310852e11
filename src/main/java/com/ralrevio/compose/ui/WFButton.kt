/*
 * Draws themed Material buttons. Three public WFButton overloads and the fixed-label WFFwuButton
 * all end in the private WFInternalButton, which sets a ripple color and draws a Material Button.
 * The text overload wraps the style overload in a Box so that a loading spinner can sit over the
 * label. The style overload turns a WFButtonStyle into background, content and disabled colors,
 * plus an optional divider-colored border. Colors, fonts and dimensions are read from WahooTheme
 * during composition, so every call must run inside that theme.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrevio.compose.theme.WahooTheme

/**
 * Default content padding shared by every overload and by WFInternalButton: 24dp on the start and
 * end sides and 12dp on the top and bottom, so an empty label still gets a 48dp by 24dp padded
 * area.
 */
val WFButtonContentPaddingTop = 12.dp
val WFButtonContentPaddingBottom = 12.dp
val WFButtonContentPaddingStart = 24.dp
val WFButtonContentPaddingEnd = 24.dp

/**
 * Passes every argument unchanged to WFInternalButton. Its only addition over a plain Material
 * Button is rippleColor. The default interactionSource is remembered at each call site, so each
 * button gets its own unless the caller shares one.
 */
@Composable
fun WFButton(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    border: BorderStroke? = null,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = PaddingValues(
        start = WFButtonContentPaddingStart,
        top = WFButtonContentPaddingTop,
        end = WFButtonContentPaddingEnd,
        bottom = WFButtonContentPaddingBottom,
    ),
    rippleColor: Color = WahooTheme.colors.primaryStatesSelected,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    WFInternalButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        elevation = elevation,
        shape = shape,
        border = border,
        colors = colors,
        contentPadding = contentPadding,
        rippleColor = rippleColor,
        content = content,
    )
}

/**
 * Renders a single-line text label through the style overload. textAlign, fontWeightOverride and
 * fontSizeOverride only reach the Text. isLoading does not change enabled or onClick; it only
 * empties the label and shows the spinner.
 */
@Composable
fun WFButton(
    modifier: Modifier = Modifier,
    style: WFButtonStyle = WFButtonStyle.PRIMARY,
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    fontWeightOverride: FontWeight? = null,
    fontSizeOverride: TextUnit? = null,
    enabled: Boolean = true,
    elevation: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(
        start = WFButtonContentPaddingStart,
        top = WFButtonContentPaddingTop,
        end = WFButtonContentPaddingEnd,
        bottom = WFButtonContentPaddingBottom,
    ),
    useStateBaseColors: Boolean = true,
    isLoading: Boolean = false,
    text: String,
    textAlign: TextAlign = TextAlign.Center,
    onClick: () -> Unit,
) {
    // The caller's modifier goes to the inner button, not to this Box. The Box only wraps the
    // button so that the spinner added after it is drawn on top, centered on the button.
    Box(contentAlignment = Alignment.Center) {
        WFButton(
            modifier = modifier,
            style = style,
            shape = shape,
            enabled = enabled,
            useStateBaseColors = useStateBaseColors,
            elevation = elevation,
            onClick = onClick,
            contentPadding = contentPadding,
        ) {
            // FLAT buttons use the regular font weight and every other style uses medium. A
            // non-null fontWeightOverride takes precedence over both.
            val font = WahooTheme.font
            val defaultFontWeight = font.weight.fontWeightsMedium
            val mainFontWeight = if (style == WFButtonStyle.FLAT) {
                font.weight.fontWeightsRegular
            } else {
                defaultFontWeight
            }

            Text(
                text = buildAnnotatedString {
                    // The pushed style covers everything appended afterwards. Nothing follows the
                    // append, so no matching pop is needed.
                    pushStyle(
                        SpanStyle(
                            fontFeatureSettings = WahooTheme.font.fontFeatureSettings,
                        )
                    )
                    // While loading, the label is emptied rather than removed. The text keeps its
                    // line height but its width becomes zero, so the button can narrow unless the
                    // modifier fixes its width.
                    append(if (isLoading) "" else text)
                },
                fontSize = fontSizeOverride ?: font.size.fontSizeBase,
                fontWeight = fontWeightOverride ?: mainFontWeight,
                fontFamily = WahooTheme.font.buttonFontFamily,
                letterSpacing = WahooTheme.font.buttonLetterSpacing,
                textAlign = textAlign,
            )
        }
        // Placed after the button in the Box, so when visible the spinner fades in over the
        // emptied button and fades out when isLoading turns false.
        WFAnimatedVisibility(
            visible = isLoading,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // A 28dp spinner with the 2dp stroke set below fits inside the default 24dp-tall
            // padded area of the button plus its text line height.
            val progressModifier = Modifier
                .size(28.dp)

            // This is a when expression with no else branch, so each WFButtonStyle value needs a
            // branch here as well as in the style overload. For each style it matches the enabled
            // content color chosen there, except for the two destructive variants, whose spinner
            // keeps the non-error contrast or text color.
            val progressColor = when (style) {
                WFButtonStyle.PRIMARY, WFButtonStyle.PRIMARY_BORDERED -> {
                    WahooTheme.colors.primaryContrast
                }

                WFButtonStyle.SECONDARY, WFButtonStyle.SECONDARY_BORDERED, WFButtonStyle.SECONDARY_BORDERED_DESTRUCTIVE -> {
                    WahooTheme.colors.secondaryContrast
                }

                WFButtonStyle.INFO -> {
                    WahooTheme.colors.infoContrast
                }

                WFButtonStyle.FLAT, WFButtonStyle.FLAT_BORDERED, WFButtonStyle.FLAT_BORDERED_DESTRUCTIVE -> {
                    WahooTheme.colors.textPrimary
                }

                WFButtonStyle.LIST_ITEM, WFButtonStyle.SHEET_LIST_ITEM -> WahooTheme.colors.primaryMain
            }

            CircularProgressIndicator(
                modifier = progressModifier,
                color = progressColor,
                strokeWidth = 2.dp,
            )
        }
    }
}

/**
 * Picks the colors for each style group, and a border for the bordered variants, then draws
 * through WFInternalButton. It never passes rippleColor, interactionSource or border, so those
 * keep their defaults. When useStateBaseColors is false, every group except INFO uses its enabled
 * colors for the disabled state too. In that case a disabled button looks the same as an enabled
 * one and differs only in that it ignores clicks.
 */
@Composable
fun WFButton(
    modifier: Modifier = Modifier,
    style: WFButtonStyle = WFButtonStyle.PRIMARY,
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    enabled: Boolean = true,
    useStateBaseColors: Boolean = true,
    elevation: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(
        start = WFButtonContentPaddingStart,
        top = WFButtonContentPaddingTop,
        end = WFButtonContentPaddingEnd,
        bottom = WFButtonContentPaddingBottom,
    ),
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    when (style) {
        WFButtonStyle.PRIMARY, WFButtonStyle.PRIMARY_BORDERED -> {
            // The border is chained after the caller's modifier rather than passed as Button's
            // border argument. It uses the same shape, so it follows rounded corners. Any padding
            // the caller adds sits outside the border.
            val paddedModifier = modifier.then(
                if (style == WFButtonStyle.PRIMARY_BORDERED) {
                    Modifier.border(
                        BorderStroke(WahooTheme.dimens.dividerSize, WahooTheme.colors.dividerDivider),
                        shape,
                    )
                } else {
                    Modifier
                }
            )

            // With useStateBaseColors false, a disabled PRIMARY keeps primaryMain, so its
            // background does not change when enabled flips.
            val disabledButtonBackgroundColor = if (useStateBaseColors) {
                WahooTheme.colors.actionDisabledBackground
            } else {
                WahooTheme.colors.primaryMain
            }
            val disabledTextColor = if (useStateBaseColors) {
                // copy replaces the alpha of textDisabled with ContentAlpha.disabled instead of
                // multiplying the existing alpha.
                WahooTheme.colors.textDisabled.copy(alpha = ContentAlpha.disabled)
            } else {
                WahooTheme.colors.primaryContrast
            }

            // The same Dp is given for the default, pressed, disabled, hovered and focused
            // elevations, so the button never rises or sinks with interaction.
            WFInternalButton(
                onClick = onClick,
                modifier = paddedModifier,
                enabled = enabled,
                elevation = ButtonDefaults.elevation(elevation, elevation, elevation, elevation, elevation),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = WahooTheme.colors.primaryMain,
                    contentColor = WahooTheme.colors.primaryContrast,
                    disabledBackgroundColor = disabledButtonBackgroundColor,
                    disabledContentColor = disabledTextColor,
                ),
                contentPadding = contentPadding,
            ) {
                content()
            }
        }

        WFButtonStyle.SECONDARY, WFButtonStyle.SECONDARY_BORDERED, WFButtonStyle.SECONDARY_BORDERED_DESTRUCTIVE -> {
            val paddedModifier = modifier.then(
                if (style == WFButtonStyle.SECONDARY_BORDERED || style == WFButtonStyle.SECONDARY_BORDERED_DESTRUCTIVE) {
                    Modifier.border(
                        BorderStroke(WahooTheme.dimens.dividerSize, WahooTheme.colors.dividerDivider),
                        shape,
                    )
                } else {
                    Modifier
                }
            )

            // Only the destructive variant switches the label to errorMain; its border stays the
            // divider color like the other bordered variants.
            val mainTextColor = when (style) {
                WFButtonStyle.SECONDARY_BORDERED_DESTRUCTIVE -> WahooTheme.colors.errorMain
                else -> WahooTheme.colors.secondaryContrast
            }

            // SECONDARY follows the same rule as PRIMARY: with state colors off, the disabled
            // background stays secondaryMain.
            val disabledButtonBackgroundColor = if (useStateBaseColors) {
                WahooTheme.colors.actionDisabledBackground
            } else {
                WahooTheme.colors.secondaryMain
            }
            // The non-state branch repeats the mainTextColor choice, so a disabled destructive
            // button still shows errorMain text.
            val disabledTextColor = if (useStateBaseColors) {
                WahooTheme.colors.textDisabled.copy(alpha = ContentAlpha.disabled)
            } else {
                when (style) {
                    WFButtonStyle.SECONDARY_BORDERED_DESTRUCTIVE -> WahooTheme.colors.errorMain
                    else -> WahooTheme.colors.secondaryContrast
                }
            }

            WFInternalButton(
                onClick = onClick,
                modifier = paddedModifier,
                enabled = enabled,
                elevation = ButtonDefaults.elevation(elevation, elevation, elevation, elevation, elevation),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = WahooTheme.colors.secondaryMain,
                    contentColor = mainTextColor,
                    disabledBackgroundColor = disabledButtonBackgroundColor,
                    disabledContentColor = disabledTextColor,
                ),
                contentPadding = contentPadding,
            ) {
                content()
            }
        }

        // INFO has no border and ignores useStateBaseColors. It sets no disabledContentColor, so a
        // disabled INFO label uses the ButtonDefaults disabled content color.
        WFButtonStyle.INFO -> {
            WFInternalButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                elevation = ButtonDefaults.elevation(elevation, elevation, elevation, elevation, elevation),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = WahooTheme.colors.infoMain,
                    contentColor = WahooTheme.colors.infoContrast,
                    disabledBackgroundColor = WahooTheme.colors.actionDisabledBackground,
                ),
                contentPadding = contentPadding,
            ) {
                content()
            }
        }

        // FLAT styles are transparent whether enabled or disabled, so no disabled background is
        // computed. The bordered variants rely on the border alone for an outline.
        WFButtonStyle.FLAT, WFButtonStyle.FLAT_BORDERED, WFButtonStyle.FLAT_BORDERED_DESTRUCTIVE -> {
            val paddedModifier = modifier.then(
                if (style == WFButtonStyle.FLAT_BORDERED || style == WFButtonStyle.FLAT_BORDERED_DESTRUCTIVE) {
                    Modifier.border(
                        BorderStroke(WahooTheme.dimens.dividerSize, WahooTheme.colors.dividerDivider),
                        shape,
                    )
                } else {
                    Modifier
                }
            )

            // For example, FLAT_BORDERED_DESTRUCTIVE gets errorMain text and a divider border,
            // while FLAT gets textPrimary text and no border.
            val mainTextColor = when (style) {
                WFButtonStyle.FLAT_BORDERED_DESTRUCTIVE -> WahooTheme.colors.errorMain
                else -> WahooTheme.colors.textPrimary
            }

            val disabledTextColor = if (useStateBaseColors) {
                WahooTheme.colors.textDisabled.copy(alpha = ContentAlpha.disabled)
            } else {
                when (style) {
                    WFButtonStyle.FLAT_BORDERED_DESTRUCTIVE -> WahooTheme.colors.errorMain
                    else -> WahooTheme.colors.textPrimary
                }
            }

            WFInternalButton(
                onClick = onClick,
                modifier = paddedModifier,
                enabled = enabled,
                elevation = ButtonDefaults.elevation(elevation, elevation, elevation, elevation, elevation),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color.Transparent,
                    contentColor = mainTextColor,
                    disabledBackgroundColor = Color.Transparent,
                    disabledContentColor = disabledTextColor,
                ),
                contentPadding = contentPadding,
            ) {
                content()
            }
        }

        // LIST_ITEM and SHEET_LIST_ITEM are handled identically here and never get a border,
        // whatever shape is passed.
        WFButtonStyle.LIST_ITEM, WFButtonStyle.SHEET_LIST_ITEM -> {
            val disabledButtonBackgroundColor = if (useStateBaseColors) {
                WahooTheme.colors.actionDisabledBackground
            } else {
                WahooTheme.colors.backgroundPaperElevation4
            }

            val disabledTextColor = if (useStateBaseColors) {
                WahooTheme.colors.textDisabled.copy(alpha = ContentAlpha.disabled)
            } else {
                WahooTheme.colors.textPrimary
            }

            // Uses the caller's modifier directly, because list items add no border.
            WFInternalButton(
                onClick = onClick,
                modifier = modifier,
                enabled = enabled,
                elevation = ButtonDefaults.elevation(elevation, elevation, elevation, elevation, elevation),
                shape = shape,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = WahooTheme.colors.backgroundPaperElevation4,
                    contentColor = WahooTheme.colors.textPrimary,
                    disabledBackgroundColor = disabledButtonBackgroundColor,
                    disabledContentColor = disabledTextColor,
                ),
                contentPadding = contentPadding,
            ) {
                content()
            }
        }
    }
}

/**
 * A fixed, always-enabled PRIMARY button with a hard-coded label. CornerSize(50) is 50 percent of
 * the shorter side, so both ends are fully rounded into a pill.
 */
@Composable
fun WFFwuButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    WFButton(
        modifier = modifier,
        style = WFButtonStyle.PRIMARY,
        shape = RoundedCornerShape(CornerSize(50)),
        enabled = true,
        onClick = onClick,
    ) {
        // The label uses the heading font at 20sp and skips the button font, letter spacing and
        // feature settings that the text overload applies.
        Text(
            text = "STATS",
            fontSize = 20.sp,
            fontFamily = WahooTheme.font.headingFontFamily,
        )
    }
}

/**
 * The only place a Material Button is drawn. It passes its parameters through unchanged, apart
 * from rippleColor, which it supplies through a composition local.
 */
@Composable
private fun WFInternalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    elevation: ButtonElevation? = ButtonDefaults.elevation(),
    shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
    border: BorderStroke? = null,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentPadding: PaddingValues = PaddingValues(
        start = WFButtonContentPaddingStart,
        top = WFButtonContentPaddingTop,
        end = WFButtonContentPaddingEnd,
        bottom = WFButtonContentPaddingBottom,
    ),
    rippleColor: Color = WahooTheme.colors.primaryStatesSelected,
    content: @Composable RowScope.() -> Unit,
) {
    // The provided RippleConfiguration reaches the Button's press indication and everything
    // composed inside it. Nested ripple-using composables in content inherit rippleColor, but
    // siblings outside this button do not.
    CompositionLocalProvider(
        LocalRippleConfiguration provides RippleConfiguration(color = rippleColor),
    ) {
        Button(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            interactionSource = interactionSource,
            elevation = elevation,
            shape = shape,
            border = border,
            colors = colors,
            contentPadding = contentPadding,
        ) {
            // content is invoked in the Button's RowScope. The style overload's plain lambdas run
            // here too, so several children placed in them are laid out in a row.
            content()
        }
    }
}
