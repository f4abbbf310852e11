/*
 * Two environments a settings props value can name: staging or production.
 */
package com.ralrevio.mfe.settings.model

enum class SettingsEnvironment {
    staging,
    production
}
