/*
 * Suspends the calling coroutine for 300 milliseconds without blocking its thread.
 */
package com.ralrevio.fitness.ui.device_details

import kotlinx.coroutines.delay

internal suspend fun delayBeforeFirmwareUpdate() {
    delay(300)
}
