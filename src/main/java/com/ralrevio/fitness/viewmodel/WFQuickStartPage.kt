/*
 * Quick start pages, with a helper that picks the page after WiFi setup and firmware update:
 * PACE_DISPLAY for a treadmill, otherwise WIFI.
 */
package com.ralrevio.fitness.viewmodel

import com.ralrevio.connector.conn.connections.params.ProductType

enum class WFQuickStartPage {
    WIFI,
    FWU,
    PACE_DISPLAY,
    ;

    companion object {
        @Suppress("KotlinConstantConditions")
        fun devEasterEggGetPageAfterWifiSetupAndFwu(productType: ProductType) = when (productType) {
            ProductType.WAHOO_TREADMILL -> PACE_DISPLAY
            else -> WIFI
        }
    }
}
