/*
 * Wraps Compose's AnimatedContent so a page value can be swapped with an animated transition,
 * defaulting to wfPageTransition. One overload takes any page type and needs the caller to supply
 * a page count and a push flag. The enum overload works out its default from the enum ordinals
 * instead.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.ralrevio.compose.util.wfPageTransition

/* ******************************************************************************************* */

/** Sample usage:
 *
 *     enum class Page { One, Two, Three }
 *
 *     var page by remember { mutableStateOf(Page.One) }
 *
 *     WFAnimatedContentPager(
 *       page = page
 *     ) {
 *       when (it) {
 *         Page.One -> Text("Page One")
 *         Page.Two -> Text("Page Two")
 *         Page.Three -> Text("Page Three")
 *       }
 *     }
 */
@Composable
fun <P> WFAnimatedContentPager(
    modifier: Modifier = Modifier,
    page: P,
    pageCount: Int,
    isPushingPage: Boolean,
    transitionSpec: AnimatedContentTransitionScope<P>.() -> ContentTransform = { wfPageTransition(isPushingPage, pageCount.toFloat()) },
    content: @Composable AnimatedContentScope.(P) -> Unit
) {
    // Because the default spec reads isPushingPage, the caller must update that flag together with
    // each change of page.
    AnimatedContent(page, modifier, transitionSpec, label = "", content = content)
}

/**
 * The default passes target then initial ordinal, so moving from Page.One to Page.Three calls
 * wfPageTransition(2, 0).
 */
@Composable
fun <S, P:Enum<S>> WFAnimatedContentPager(
    modifier: Modifier = Modifier,
    page: P,
    transitionSpec: AnimatedContentTransitionScope<P>.() -> ContentTransform = { wfPageTransition( targetState.ordinal,  initialState.ordinal) },
    content: @Composable AnimatedContentScope.(P) -> Unit
) {
    // Only the default transition differs from the general overload.
    AnimatedContent(page, modifier, transitionSpec, label = "", content = content)
}

/* ******************************************************************************************* */
