/*
 * Converts Int pixel counts and Dp values to sp, dp or pixels. The plain functions take a Density,
 * and the Composable getters read LocalDensity.current and pass it to them, so the getters work
 * only during composition.
 */
package com.ralrevio.compose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

fun Int.toSp(density: Density) = with(density) {
    // this@toSp names the extension receiver, because inside with(density) a plain this would be
    // the Density.
    this@toSp.toSp()
}

fun Int.toDp(density: Density) = with(density) {
    // The Int is read as pixels and divided by the density, so 30 at density 3.0 gives 10.dp.
    this@toDp.toDp()
}

fun Dp.toSp(density: Density) = with(density) {
    this@toSp.toSp()
}

fun Dp.toPx(density: Density) = with(density) {
    this@toPx.toPx()
}

val Int.toSp: TextUnit
    @Composable get() {
        val density = LocalDensity.current
        return this.toSp(density)
    }

val Int.toDp: Dp
    @Composable get() {
        val density = LocalDensity.current
        return this.toDp(density)
    }

val Dp.toSp: TextUnit
    @Composable get() {
        val density = LocalDensity.current
        return this.toSp(density)
    }

val Dp.toPx: Float
    @Composable get() {
        val density = LocalDensity.current
        return this.toPx(density)
    }
