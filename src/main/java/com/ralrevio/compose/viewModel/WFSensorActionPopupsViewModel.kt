package com.ralrevio.compose.viewModel

import android.content.Context
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager

/**
 * This ViewModel listens to Wahoo Fitness sensor state changes and shows the appropriate action popup:
 * - Climb Adapter Note for Kickr Move
 * - Gradient change for Kickr Move
 *
 * @property defaults Defaults for the view model.
 * @property onShowActionPopup Callback that is called when action popup needs to be shown
 */
class WFSensorActionPopupsViewModel(
    context: Context,
    private val defaults: WFSensorActionPopupDefaults,
    var onShowActionPopup: (ActionPopupInfo) -> Unit,
) : WFComposeViewModel() {

    companion object {
        private const val TAG = "WFSensorActionPopupsViewModel"
        /**
         * The per-sensor suffix is appended at use, so each Move gets its own shown-once flag,
         * e.g. "...-KickrMoveGradient-12".
         */
        private const val PREFS_KEY_KICKR_MOVE_GRADIENT = "$TAG-KickrMoveGradient"
    }

    // Listen to Sensor updates
    private val stdSensorListener = WFSensorActionPopupsViewModelStdSensorListener()

    // Listen for sensor changes
    private val mRemoteSensorProcessorListener: StdRemoteSensorProcessor.Listener =
        object : StdRemoteSensorProcessor.Listener() {
            // Runs on every remote sensor status update; the shown-once preference keeps repeated
            // calls from showing the note twice.
            override fun onSensorStatus(proxySensorId: Int, remoteSensorId: CruxBoltSensorId) {
                checkShowKickrMoveClimbAdapterNote(proxySensorId)
            }
        }

    // Misc
    private val prefs = Prefs(context, TAG)

    //
    // Start / Stop
    //

    override fun TAG() = TAG

    /**
     * onStop must mirror these conditions, so the shake detector is only unregistered when it was
     * registered.
     */
    override fun onStart(context: Context) {
        stdSensorListener.start(context)
        mRemoteSensorProcessorListener.start(context)
        // If share logs is enabled, start listening to shake events
        if (defaults.isShareLogsPromptEnabled) {
            // shakeDetector is built at construction, so it exists here despite being declared
            // further down.
            shakeDetector.start(context)
        }
    }

    override fun onStop(context: Context) {
        stdSensorListener.stop()
        mRemoteSensorProcessorListener.stop()
        // If share logs is enabled, stop listening to shake events
        if (defaults.isShareLogsPromptEnabled) {
            shakeDetector.stop(context)
        }


    }

    //
    // Share Logs
    //

    private var shakeDetector = WFShakeDetector {
        onShowActionPopup(ActionPopupInfo(WFSensorActionPopup.SHARE_LOGS))
    }

    private fun alertTest() {
        onShowActionPopup(ActionPopupInfo(WFSensorActionPopup.TEST))
    }

    //
    // Kickr Move
    //

    /**
     * Check if we should show the Climb Adapter Note for the given sensor ID. If the sensor ID is the KICKR Move,
     * is paired and has a KICKR Climb attached, but the Move Gradient popup has not been shown for this sensor ID,
     * then show the Climb Adapter Note.
     */
    fun checkShowKickrMoveClimbAdapterNote(sensorId: Int) {
        // This gate covers only the climb adapter note; showKickrMoveGradientChange does not check
        // it.
        if (!defaults.isKickrMoveOffsetPopupEnabled) {
            Log.d(TAG, "checkShowKickrMoveGradientChange", "Move gradient action popup is disabled")
            return
        }
        // If the sensor is not KICKR Move, then return.
        val sensor = StdSensorManager.get().getSensor(sensorId) ?: return
        // Unknown sensor ids and non-Move products both end here without touching the preference.
        if (sensor.productType != ProductType.WAHOO_KICKR_MOVE) {
            return
        }
        // If the MOVE is not paired.
        if (!StdSensorProfileManager.get().isPairedToAny(sensorId)) {
            return
        }
        // If the move gradient popup has already been shown for this sensor ID, then return.
        if (prefs.getBoolean("$PREFS_KEY_KICKR_MOVE_GRADIENT-$sensorId", false)) {
            return
        }
        // If the MOVE is not paired to a climb, then return.
        if (sensor.getRemoteSensorOfType(ProductType.WAHOO_KICKR_CLIMB) == null) {
            // Returns before the preference is written, so a Climb attached later still triggers
            // the note on a later status update.
            return
        }

        // Show the climb adapter note
        onShowActionPopup(
            ActionPopupInfo(
                action = WFSensorActionPopup.KICKR_MOVE_CLIMB_ADAPTER_NOTE,
                data = WFSensorActionPopopKickrMoveGradientData(sensor)
            )
        )
        // Set the preference to true so that this action popup is not shown again
        prefs.putBoolean("$PREFS_KEY_KICKR_MOVE_GRADIENT-$sensorId", true)
    }

    /**
     * Shows Kickr Move gradient change popup.
     */
    public fun showKickrMoveGradientChange(sensorId: Int) {
        // If the sensor is not KICKR Move, then return.
        val sensor = StdSensorManager.get().getSensor(sensorId) ?: return
        // No defaults check and no shown-once flag, so every call for a Move shows the gradient
        // popup.
        if (sensor.productType != ProductType.WAHOO_KICKR_MOVE) {
            return
        }

        // Show the gradient change popup
        onShowActionPopup(
            ActionPopupInfo(
                action = WFSensorActionPopup.KICKR_MOVE_GRADIENT,
                data = WFSensorActionPopopKickrMoveGradientData(sensor)
            )
        )
    }

    /**
     * data is WFSensorActionPopopKickrMoveGradientData for the Kickr Move actions and null for
     * TEST and SHARE_LOGS.
     */
    open class ActionPopupInfo(
        val action: WFSensorActionPopup,
        val data : Any? = null
    )

}
