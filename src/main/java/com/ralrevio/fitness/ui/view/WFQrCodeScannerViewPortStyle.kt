/*
 * Plain constants for viewport style; no drawing behavior is defined here.
 */
package com.ralrevio.fitness.ui.view

enum class WFQrCodeScannerViewPortStyle {
    NONE,
    FULL,
    SPLIT,
}
