/*
 * Lowercase constants whose names are serialized as-is in LobbyProps.environment.
 */
package com.ralrevio.mfe.lobby.model

enum class LobbyEnvironment {
    staging,
    production
}
