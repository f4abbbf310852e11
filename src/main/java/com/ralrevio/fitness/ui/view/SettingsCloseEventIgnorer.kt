/*
 * Takes each settings close event and drops it without any effect.
 */
package com.ralrevio.fitness.ui.view

import com.ralrevio.mfe.settings.model.event.SettingsCloseEvent

internal object SettingsCloseEventIgnorer: (SettingsCloseEvent) -> Unit {
    override fun invoke(event: SettingsCloseEvent) { }
}
