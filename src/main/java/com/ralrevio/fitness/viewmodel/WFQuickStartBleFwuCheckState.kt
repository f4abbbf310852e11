/*
 * States of the BLE firmware update check on the quick start screen.
 */
package com.ralrevio.fitness.viewmodel

enum class WFQuickStartBleFwuCheckState {
    CHECKING,
    AVAILABLE,
    UP_TO_DATE,
}
