package com.ralrevio.compose.theme

import androidx.compose.runtime.Immutable

/**
 * Theme constants - easier access to defaults shared between compose based-components.
 */
@Immutable
open class WFComposeThemeStrings
