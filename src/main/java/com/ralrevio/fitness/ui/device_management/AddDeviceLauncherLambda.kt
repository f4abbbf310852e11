package com.ralrevio.fitness.ui.device_management

/**
 * Lambda for add device launcher; the result is ignored
 */
internal object AddDeviceLauncherLambda : (Int?) -> Unit {
    /**
     * Any result, including null, is discarded; nothing runs when the launcher returns.
     */
    override fun invoke(result: Int?) {
    }
}
