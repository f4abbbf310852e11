/*
 * Enumerates the two page transition types callers can choose between.
 */
package com.ralrevio.compose.util

enum class PageTransitionType {
    SLIDE_ENTER_FADE_EXIT,
    SLIDE_ENTER_SLIDE_EXIT
}
