/*
 * Builds the app's color sets for Compose checkboxes, switches, sliders, radio buttons and filled
 * or outlined text fields, with every default drawn from WahooTheme.colors. Each function only
 * maps its parameters onto the library's own factory or constructor and holds no state, so call
 * order does not matter. Several disabled defaults are derived from earlier parameters in the same
 * list, because Kotlin evaluates defaults left to right. Overriding an enabled color therefore
 * also shifts the disabled colors built from it, unless the caller passes those too. Parameters
 * that a function does not expose keep the library's own defaults.
 */
package com.ralrevio.compose.util

import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.SliderColors
import androidx.compose.material.SliderDefaults
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.CheckboxColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFTextFieldDefaults

/**
 * Returns a material3 CheckboxColors built straight from its constructor, with disabled fills
 * taken from the material ContentAlpha and MaterialTheme surface. Both disabledCheckedBoxColor and
 * disabledIndeterminateBoxColor take checkedBoxColor, set its alpha to ContentAlpha.disabled, and
 * composite it over the surface. This gives an opaque color. For example, at alpha 0.38 a channel
 * of 1.0 over a surface channel of 0.0 becomes 0.38. The two disabled unchecked and indeterminate
 * borders follow uncheckedBorderColor the same way. disabledBorderColor is not derived and stays
 * at actionDisabled whatever the enabled colors are.
 */
@Composable
fun wfCheckboxColors(
    checkedCheckmarkColor: Color = Color.White,
    uncheckedCheckmarkColor: Color = Color.Transparent,
    checkedBoxColor: Color = WahooTheme.colors.infoMain,
    uncheckedBoxColor: Color = Color.Transparent,
    disabledCheckedBoxColor: Color =
        checkedBoxColor.copy(ContentAlpha.disabled)
            .compositeOver(MaterialTheme.colors.surface),
    disabledUncheckedBoxColor: Color = Color.Transparent,
    disabledIndeterminateBoxColor: Color =
        checkedBoxColor.copy(ContentAlpha.disabled)
            .compositeOver(MaterialTheme.colors.surface),
    checkedBorderColor: Color = WahooTheme.colors.infoMain,
    uncheckedBorderColor: Color = WahooTheme.colors.primaryMain,
    disabledBorderColor: Color = WahooTheme.colors.actionDisabled,
    disabledUncheckedBorderColor: Color= uncheckedBorderColor.copy(ContentAlpha.disabled)
        .compositeOver(MaterialTheme.colors.surface),
    disabledIndeterminateBorderColor: Color= uncheckedBorderColor.copy(ContentAlpha.disabled)
        .compositeOver(MaterialTheme.colors.surface)
) = CheckboxColors(
    checkedCheckmarkColor = checkedCheckmarkColor,
    uncheckedCheckmarkColor = uncheckedCheckmarkColor,
    checkedBoxColor = checkedBoxColor,
    uncheckedBoxColor = uncheckedBoxColor,
    disabledCheckedBoxColor = disabledCheckedBoxColor,
    disabledUncheckedBoxColor = disabledUncheckedBoxColor,
    disabledIndeterminateBoxColor = disabledIndeterminateBoxColor,
    checkedBorderColor = checkedBorderColor,
    uncheckedBorderColor = uncheckedBorderColor,
    disabledBorderColor = disabledBorderColor,
    disabledUncheckedBorderColor = disabledUncheckedBorderColor,
    disabledIndeterminateBorderColor = disabledIndeterminateBorderColor
)

/**
 * Passes the switch colors and the two track alphas to SwitchDefaults.colors. The checked track
 * alpha defaults to 0.54 and the unchecked one to 0.38. Each disabled thumb and track color is its
 * enabled counterpart, set to ContentAlpha.disabled and composited over MaterialTheme surface.
 * This makes the result opaque, and it tracks any override of the enabled color. Both checked
 * colors default to infoMain. The unchecked colors come from the theme's switch knob and slide
 * fills.
 */
@Composable
fun wFSwitchColors(
    checkedThumbColor: Color = WahooTheme.colors.infoMain,
    checkedTrackColor: Color = WahooTheme.colors.infoMain,
    checkedTrackAlpha: Float = 0.54f,
    uncheckedThumbColor: Color = WahooTheme.colors.switchKnobFill,
    uncheckedTrackColor: Color = WahooTheme.colors.switchSlideFill,
    uncheckedTrackAlpha: Float = 0.38f,
    disabledCheckedThumbColor: Color = checkedThumbColor
        .copy(alpha = ContentAlpha.disabled)
        .compositeOver(MaterialTheme.colors.surface),
    disabledCheckedTrackColor: Color = checkedTrackColor
        .copy(alpha = ContentAlpha.disabled)
        .compositeOver(MaterialTheme.colors.surface),
    disabledUncheckedThumbColor: Color = uncheckedThumbColor
        .copy(alpha = ContentAlpha.disabled)
        .compositeOver(MaterialTheme.colors.surface),
    disabledUncheckedTrackColor: Color = uncheckedTrackColor
        .copy(alpha = ContentAlpha.disabled)
        .compositeOver(MaterialTheme.colors.surface)
) = SwitchDefaults.colors(
    checkedThumbColor = checkedThumbColor,
    checkedTrackColor = checkedTrackColor,
    checkedTrackAlpha = checkedTrackAlpha,

    disabledCheckedThumbColor = disabledCheckedThumbColor,
    disabledCheckedTrackColor = disabledCheckedTrackColor,
    uncheckedThumbColor = uncheckedThumbColor,
    uncheckedTrackColor = uncheckedTrackColor,
    uncheckedTrackAlpha = uncheckedTrackAlpha,
    disabledUncheckedThumbColor = disabledUncheckedThumbColor,
    disabledUncheckedTrackColor = disabledUncheckedTrackColor
)


/**
 * Builds slider colors from the primary color for the thumb and active side and the secondary
 * color for the inactive side. The fixed alphas here are 0.38 and 0.12, not ContentAlpha.
 * copy(alpha = ...) replaces alpha rather than multiplying it. So the disabled inactive track is
 * inactiveTrackColor at exactly 0.12 alpha, whatever alpha that color had. The disabled active
 * tick is at 0.38, the same alpha the default active tick already has. Only the disabled thumb is
 * composited, over backgroundPaperElevation4, so it is opaque. The disabled track and tick colors
 * stay translucent and blend with whatever is drawn behind them.
 */
@Composable
fun wfSliderColors(
    thumbColor: Color = WahooTheme.colors.primaryMain,
    activeTrackColor: Color = WahooTheme.colors.primaryMain,
    activeTickColor: Color = WahooTheme.colors.primaryMain.copy(alpha = 0.38f),

    inactiveTrackColor: Color = WahooTheme.colors.secondaryMain,
    inactiveTickColor: Color = WahooTheme.colors.secondaryMain.copy(alpha = 0.38f),

    disabledThumbColor: Color = thumbColor
        .copy(alpha = 0.38f)
        .compositeOver(WahooTheme.colors.backgroundPaperElevation4),

    disabledActiveTrackColor: Color = activeTrackColor
        .copy(alpha = 0.38f),

    disabledActiveTickColor: Color = activeTickColor
        .copy(alpha = 0.38f),

    disabledInactiveTrackColor: Color = inactiveTrackColor
        .copy(alpha = 0.12f),

    disabledInactiveTickColor: Color = inactiveTickColor
        .copy(alpha = 0.38f)
) = SliderDefaults.colors(
    thumbColor = thumbColor,
    activeTrackColor = activeTrackColor,
    inactiveTrackColor = inactiveTrackColor,
    disabledThumbColor = disabledThumbColor,
    disabledActiveTrackColor = disabledActiveTrackColor,
    disabledInactiveTrackColor = disabledInactiveTrackColor,
    activeTickColor = activeTickColor,
    inactiveTickColor = inactiveTickColor,
    disabledActiveTickColor = disabledActiveTickColor,
    disabledInactiveTickColor = disabledInactiveTickColor
)


/**
 * Maps three colors onto RadioButtonDefaults.colors, with selected in infoMain. disabledColor has
 * the same default as unselectedColor, actionActive, but it is not derived from it. A caller who
 * overrides unselectedColor must also pass disabledColor to keep the two equal.
 */
@Composable
fun wfRadioButtonColors(
    selectedColor: Color = WahooTheme.colors.infoMain,
    unselectedColor: Color = WahooTheme.colors.actionActive,
    disabledColor: Color = WahooTheme.colors.actionActive

) = RadioButtonDefaults.colors(
    selectedColor = selectedColor,
    unselectedColor = unselectedColor,
    disabledColor = disabledColor
)

/**
 * Builds filled text field colors through TextFieldDefaults.textFieldColors, with the background
 * taken from WFTextFieldDefaults. Only errorCursorColor is exposed, so the normal cursor color is
 * the library default. The disabled indicator defaults to the same enabled outlined border color
 * as the unfocused one, so disabling a field does not change its underline color. Labels use
 * textPrimary when focused and textSecondary when unfocused. Error states use errorMain for the
 * cursor, indicator, icons and label.
 */
@Composable
fun wfTextFieldColors(
    backgroundColor: Color = WFTextFieldDefaults.backgroundColor,
    textColor: Color = WahooTheme.colors.textPrimary,
    disabledTextColor: Color = WahooTheme.colors.textDisabled,
    errorCursorColor: Color = WahooTheme.colors.errorMain,
    focusedIndicatorColor: Color = WahooTheme.colors.primaryMain,
    unfocusedIndicatorColor: Color = WahooTheme.colors.inputOutlinedEnabledBorder,
    disabledIndicatorColor: Color = WahooTheme.colors.inputOutlinedEnabledBorder,
    errorIndicatorColor: Color = WahooTheme.colors.errorMain,
    leadingIconColor: Color = WahooTheme.colors.textPrimary,
    disabledLeadingIconColor: Color = WahooTheme.colors.textDisabled,
    errorLeadingIconColor: Color = WahooTheme.colors.errorMain,
    trailingIconColor: Color = WahooTheme.colors.textPrimary,
    disabledTrailingIconColor: Color = WahooTheme.colors.textDisabled,
    errorTrailingIconColor: Color = WahooTheme.colors.errorMain,
    focusedLabelColor: Color = WahooTheme.colors.textPrimary,
    unfocusedLabelColor: Color = WahooTheme.colors.textSecondary,
    disabledLabelColor: Color = WahooTheme.colors.textDisabled,
    errorLabelColor: Color = WahooTheme.colors.errorMain,
    placeholderColor: Color = WahooTheme.colors.textSecondary,
    disabledPlaceholderColor: Color = WahooTheme.colors.textDisabled
) = TextFieldDefaults.textFieldColors(
    textColor = textColor,
    disabledTextColor = disabledTextColor,
    backgroundColor = backgroundColor,
    errorCursorColor = errorCursorColor,
    focusedIndicatorColor = focusedIndicatorColor,
    unfocusedIndicatorColor = unfocusedIndicatorColor,
    disabledIndicatorColor = disabledIndicatorColor,
    errorIndicatorColor = errorIndicatorColor,
    leadingIconColor = leadingIconColor,
    disabledLeadingIconColor = disabledLeadingIconColor,
    errorLeadingIconColor = errorLeadingIconColor,
    trailingIconColor = trailingIconColor,
    disabledTrailingIconColor = disabledTrailingIconColor,
    errorTrailingIconColor = errorTrailingIconColor,
    focusedLabelColor = focusedLabelColor,
    unfocusedLabelColor = unfocusedLabelColor,
    disabledLabelColor = disabledLabelColor,
    errorLabelColor = errorLabelColor,
    placeholderColor = placeholderColor,
    disabledPlaceholderColor = disabledPlaceholderColor
)

/**
 * Uses the same parameter names and defaults as wfTextFieldColors, minus backgroundColor, so a
 * call site can switch between filled and outlined fields unchanged. Each *IndicatorColor
 * parameter is passed as the matching *BorderColor of outlinedTextFieldColors. The outline
 * background and the normal cursor color keep the library defaults.
 */
@Composable
fun wfOutlinedTextFieldColors(
    textColor: Color = WahooTheme.colors.textPrimary,
    disabledTextColor: Color = WahooTheme.colors.textDisabled,
    errorCursorColor: Color = WahooTheme.colors.errorMain,
    focusedIndicatorColor: Color = WahooTheme.colors.primaryMain,
    unfocusedIndicatorColor: Color = WahooTheme.colors.inputOutlinedEnabledBorder,
    disabledIndicatorColor: Color = WahooTheme.colors.inputOutlinedEnabledBorder,
    errorIndicatorColor: Color = WahooTheme.colors.errorMain,
    leadingIconColor: Color = WahooTheme.colors.textPrimary,
    disabledLeadingIconColor: Color = WahooTheme.colors.textDisabled,
    errorLeadingIconColor: Color = WahooTheme.colors.errorMain,
    trailingIconColor: Color = WahooTheme.colors.textPrimary,
    disabledTrailingIconColor: Color = WahooTheme.colors.textDisabled,
    errorTrailingIconColor: Color = WahooTheme.colors.errorMain,
    focusedLabelColor: Color = WahooTheme.colors.textPrimary,
    unfocusedLabelColor: Color = WahooTheme.colors.textSecondary,
    disabledLabelColor: Color = WahooTheme.colors.textDisabled,
    errorLabelColor: Color = WahooTheme.colors.errorMain,
    placeholderColor: Color = WahooTheme.colors.textSecondary,
    disabledPlaceholderColor: Color = WahooTheme.colors.textDisabled
) = TextFieldDefaults.outlinedTextFieldColors(
        textColor = textColor,
        disabledTextColor = disabledTextColor,
        errorCursorColor = errorCursorColor,
        focusedBorderColor = focusedIndicatorColor,
        unfocusedBorderColor = unfocusedIndicatorColor,
        disabledBorderColor = disabledIndicatorColor,
        errorBorderColor = errorIndicatorColor,
        leadingIconColor = leadingIconColor,
        disabledLeadingIconColor = disabledLeadingIconColor,
        errorLeadingIconColor = errorLeadingIconColor,
        trailingIconColor = trailingIconColor,
        disabledTrailingIconColor = disabledTrailingIconColor,
        errorTrailingIconColor = errorTrailingIconColor,
        focusedLabelColor = focusedLabelColor,
        unfocusedLabelColor = unfocusedLabelColor,
        disabledLabelColor = disabledLabelColor,
        errorLabelColor = errorLabelColor,
        placeholderColor = placeholderColor,
        disabledPlaceholderColor = disabledPlaceholderColor
    )
