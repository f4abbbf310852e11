/*
 * Halves an integer by truncating division, so 7 gives 3 and -7 gives -3.
 */
package com.ralrevio.fitness.ui.activity

internal object ResultsContentHalveFirst : (Int) -> Int {
    override fun invoke(width: Int): Int = width / 2
}
