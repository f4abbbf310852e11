/*
 * Suspends the calling coroutine for one second, then returns.
 */
package com.ralrevio.fitness.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun createRouteDelay(scope: CoroutineScope) { delay(1000L); }
