/*
 * Wraps a ComponentActivity as a no-argument function that finishes that activity when called.
 */
package com.ralrevio.fitness.ui.quick_start

import androidx.activity.ComponentActivity

internal class FinishActivityAction(
    private val activity: ComponentActivity,
) : () -> Unit {
    override fun invoke() = activity.finish()
}
