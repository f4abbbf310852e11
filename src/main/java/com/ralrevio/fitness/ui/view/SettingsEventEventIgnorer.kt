/*
 * Takes each settings event and drops it without any effect.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.mfe.settings.model.event.SettingsEventEvent

internal object SettingsEventEventIgnorer : (SettingsEventEvent) -> Unit {
    override fun invoke(eventArgs: SettingsEventEvent) { }
}
