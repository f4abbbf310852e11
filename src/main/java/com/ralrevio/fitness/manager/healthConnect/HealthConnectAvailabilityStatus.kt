/*
 * Health Connect availability states, where a provider that needs an update still counts as
 * available.
 */
package com.ralrevio.fitness.manager.healthConnect

enum class HealthConnectAvailabilityStatus  {
    AVAILABLE, UPDATE_REQUIRED, NOT_AVAILABLE;
    fun isAvailable(): Boolean {
        return this == AVAILABLE || this == UPDATE_REQUIRED
    }
}
