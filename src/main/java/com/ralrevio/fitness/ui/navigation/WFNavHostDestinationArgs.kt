/*
 * Declares argument variants as one sealed hierarchy of kotlinx-serializable types, so a
 * base-typed value can be encoded and decoded polymorphically and matched exhaustively with when;
 * None carries no data.
 */
package com.ralrevio.fitness.ui.navigation

import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import kotlinx.serialization.Serializable

@Serializable
sealed class WFNavHostDestinationArgs {
    @Serializable
    data object None : WFNavHostDestinationArgs()

    @Serializable
    data class AppTokenArg(val appToken: String) : WFNavHostDestinationArgs()

    @Serializable
    data class EmailArg(val email: String) : WFNavHostDestinationArgs()

    @Serializable
    data class SensorIdArg(val sensorId: Int) : WFNavHostDestinationArgs()

    @Serializable
    data class SettingsRoute(val settingsRoute: String) : WFNavHostDestinationArgs()

    /**
     * When configId is omitted, it defaults to the empty string on both construction and decoding,
     * while sensorId and showFitResults must always be supplied.
     */
    @Serializable
    data class KickrBikeFit(
        val sensorId: Int,
        val configId: String = "",
        val showFitResults: Boolean,
    ) : WFNavHostDestinationArgs()

    @Serializable
    data class KickrBikeProfile(
        val sensorId: Int,
        val configId: String = "",
        val isCreatingNew: Boolean,
    ) : WFNavHostDestinationArgs()

    @Serializable
    data class SelectFirmware(
        val sensorId: Int,
        internal val remoteSensorIds: List<Int>,
        val updateProxy: Boolean,
    ) : WFNavHostDestinationArgs() {
        /**
         * The getter builds a new value from remoteSensorIds on every read, and with no backing
         * field it stays out of the serialized form.
         */
        val cruxBoltSensorId: CruxBoltSensorId
            get() = CruxBoltSensorId(remoteSensorIds)
    }
}
