/*
 * Lists the states a share service can report, unknown included.
 */
package com.ralrevio.mfe.lobby.model.share

enum class ShareServiceStatus {
    unknown,
    authorized,
    notAuthorized,
    notAvailable
}
