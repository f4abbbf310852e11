/*
 * Takes a flag and a string value and ignores both, so calling it does nothing.
 */
package com.ralrevio.fitness.ui.view

internal object ContactEmailFlagHandler: (Boolean, String) -> Unit {
    override fun invoke(flag: Boolean, value: String) {
    }
}
