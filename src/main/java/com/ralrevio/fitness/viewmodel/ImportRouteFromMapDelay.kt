/*
 * Suspends the calling coroutine for one second, then returns.
 */
package com.ralrevio.fitness.viewmodel

import kotlinx.coroutines.delay

internal class ImportRouteFromMapDelay() {

    suspend operator fun invoke() {
        delay(1000)
    }
}
