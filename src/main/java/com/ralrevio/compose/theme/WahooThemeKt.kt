/*
 * Declares the composition locals behind WahooTheme, one for each theme aspect. Each default
 * lambda runs only when a local is read with no provider above it, and then fetches the value from
 * the object returned by WFComposeThemeManager.get().
 */
@file:JvmName("WahooThemeKt")

package com.ralrevio.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrevio.compose.manager.WFComposeThemeManager
import com.ralrevio.redesignr.WFComposeColorsBase

/**
 * Because staticCompositionLocalOf does not track individual reads, providing a new value
 * recomposes the whole provided subtree rather than only the composables that read it.
 */
val LocalWahooThemeColors: ProvidableCompositionLocal<WFComposeColorsBase> = staticCompositionLocalOf { WFComposeThemeManager.get().getExtendedColors() }
val LocalWahooThemeDimens: ProvidableCompositionLocal<WFComposeThemeDimens> = staticCompositionLocalOf { WFComposeThemeManager.get().dimens }
val LocalWahooThemeFont: ProvidableCompositionLocal<WFComposeThemeFont> = staticCompositionLocalOf { WFComposeThemeManager.get().font }
val LocalWahooDeviceSettings: ProvidableCompositionLocal<WFComposeDeviceSettings> = staticCompositionLocalOf { WFComposeThemeManager.get().deviceSettings }
val LocalWahooThemeDrawables: ProvidableCompositionLocal<WFComposeThemeDrawables> = staticCompositionLocalOf { WFComposeThemeManager.get().drawables }
val LocalWahooThemeStrings: ProvidableCompositionLocal<WFComposeThemeStrings> = staticCompositionLocalOf { WFComposeThemeManager.get().strings }
