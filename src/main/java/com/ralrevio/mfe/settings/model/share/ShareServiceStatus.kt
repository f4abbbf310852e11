package com.ralrevio.mfe.settings.model.share

/**
 * Provides the available share statuses.
 */
enum class ShareServiceStatus {
    /**
     * Unknown.
     */
    unknown,
    /**
     * Renaming a constant changes its name() and breaks valueOf on the old spelling.
     */
    authorized,
    notAuthorized,
    notAvailable
}
