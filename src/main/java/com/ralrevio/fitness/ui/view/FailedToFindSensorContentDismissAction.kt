/*
 * A singleton dismiss callback for sensor-not-found content that does nothing when invoked.
 */
package com.ralrevio.fitness.ui.view

internal object FailedToFindSensorContentDismissAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
