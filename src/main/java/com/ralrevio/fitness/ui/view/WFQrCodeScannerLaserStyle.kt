/*
 * Plain constants for laser style; no drawing behavior is defined here.
 */
package com.ralrevio.fitness.ui.view

enum class WFQrCodeScannerLaserStyle {
    NONE,
    LINE,
    DASHED,
}
