package com.ralrevio.compose.util

import androidx.compose.animation.core.MutableTransitionState

/**
 * Wrapper on content that provides a [MutableTransitionState] to control a [AnimatedVisibility] composable. This
 * ensures that exiting composables are able to run their exit animations as they would otherwise not be included in state.
 *
 * @property visibility the [MutableTransitionState] that drives the enter/exit of the [item]
 * @property item the content to display in the AnimatedVisibility composable
 */
data class AnimatedItem<T>(
    val visibility: MutableTransitionState<Boolean>, val item: T,
) {
    // Equality and hashing depend only on the item, not on its visibility state
    override fun hashCode(): Int = item?.hashCode() ?: 0

    /**
     * Equality ignores visibility, matching hashCode. An item still counts as the same entry while
     * its transition state changes, for example during its exit animation.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AnimatedItem<*>

        if (item != other.item) return false

        return true
    }
}
