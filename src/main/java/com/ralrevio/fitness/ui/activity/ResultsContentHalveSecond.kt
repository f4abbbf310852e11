/*
 * Halves an integer by truncating division; 5 gives 2 and -5 gives -2.
 */
package com.ralrevio.fitness.ui.activity

internal object ResultsContentHalveSecond : (Int) -> Int {
    override fun invoke(height: Int): Int = height / 2
}
