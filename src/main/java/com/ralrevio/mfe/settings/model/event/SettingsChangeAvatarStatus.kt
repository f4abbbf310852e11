/*
 * States of an avatar change, with lower-case constant names.
 */
package com.ralrevio.mfe.settings.model.event

enum class SettingsChangeAvatarStatus {
    pending, success, cancelled, error
}
