/*
 * Takes each settings route event and drops it without any effect.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.mfe.settings.model.event.SettingsRouteEvent

internal object NoOpRouteEventHandler: (SettingsRouteEvent) -> Unit {

    override fun invoke(event: SettingsRouteEvent) {
    }
}
