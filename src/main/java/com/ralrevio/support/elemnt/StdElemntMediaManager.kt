/*
 * Bridges the phone's active media session to connected sensors that support media control. It
 * holds one MediaControllerCompat, copies its playback state, track metadata and volume into a
 * single shared media-info request, and sends that request to every eligible sensor after a 500 ms
 * debounce. Sensor connection changes and config changes call refreshConnectionState, which
 * creates the session helper, volume listener and controller while eligible sensors exist and
 * tears them all down when none remain. Commands from StdBoltNotifProcessor, and debug intents,
 * reach the controller's transport controls through processRemoteMediaCommand and requestAction.
 * start must run first, and it registers nothing unless notifications are permitted.
 */
package com.ralrevio.support.elemnt

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.intents.GlobalIntentListener
import com.ralrevio.common.log.Log
import com.ralrevio.common.threading.Handler
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.bolt.BoltCfg
import com.ralrevio.crux.CruxToString
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq
import com.ralrevio.support.R
import com.ralrevio.support.analytics.StdAnalyticsEvent
import com.ralrevio.support.analytics.StdAnalyticsManager
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgUtils
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManagerBackground
import com.ralrevio.support.stdprocessors.StdBoltNotifProcessor
import com.ralrevio.support.stdsensors.StdSensorBgRivalManager
import com.ralrevio.support.stdsensors.StdSensorElemnt
import com.ralrevio.support.stdsensors.StdSensorManager
import java.util.concurrent.TimeUnit

/**
 * Monitor any active foreground Audio App to proxy media info to the ELEMNT.
 */
class StdElemntMediaManager(context: Context) : StdManagerBackground(context) {

    /**
     * The controller for the currently active media session, or null when none is bound. Its
     * non-null state gates both requestAction and sendRemoteMediaInfo. It is replaced only through
     * setMediaControllerWithToken, which keeps mMediaControllerCallback registered on at most this
     * one controller.
     */
    private var mMediaController: MediaControllerCompat? = null

    /**
     * Created lazily by refreshConnectionState while eligible sensors exist and media access is
     * permitted. It supplies the active session token and reports session changes. It is set back
     * to null when no sensor remains.
     */
    private var mStdElemntMediaSessionHelper: StdElemntMediaSessionHelper? = null

    /**
     * Reports volume changes into onVolumeChanged. It has the same lifetime as the session helper,
     * but it is created without the permission check.
     */
    private var mStdElemntMediaVolumeListener: StdElemntMediaVolumeListener? = null

    /**
     * The one request object that every setter in this class writes into and that each send
     * transmits whole. When the controller is released it is passed to destroy() and replaced with
     * a fresh create(), so its fields are reset.
     */
    private var mRemoteMediaInfoReq = CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.create()

    override fun TAG() = "StdElemntMediaManager"

    //:: Lifecycle

    override fun onStartForeground() {
        Log.v(TAG, "onStartForeground")
        // Both start hooks call start, which is safe to repeat because each listener is started
        // only if it is not already running.
        start()
    }

    override fun onStartBackground() {
        Log.v(TAG, "onStartBackground")
        start()
    }

    override fun onStopForeground() {
        Log.v(TAG, "onStopForeground")

    }

    override fun onStopBackground() {
        Log.v(TAG, "onStopBackground")

    }

    //:: Media

    fun processRemoteMediaCommand(eventType: Int) {
        // The event codes come from the remote side. Only 3 to 7 map to actions; any other value
        // is logged and dropped.
        when (eventType) {
            // play/pause toggle
            3 -> {
                mMediaController?.playbackState?.apply {
                    // Only PAUSED or STOPPED leads to play. Every other state, including NONE and
                    // BUFFERING, leads to pause. Example: STATE_PLAYING (3) sends REQUEST_PAUSE.
                    // Nothing happens when there is no controller or it reports no playback state.
                    var action = if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED) {
                        REQUEST_PLAY
                    } else {
                        REQUEST_PAUSE
                    }
                    requestAction(action)
                }
            }

            // skip forward
            4 -> {
                mMediaController?.apply {
                    // The false argument selects the command set. For an app in that set, skip
                    // seeks within the current item instead of changing tracks.
                    if (isNonMusicAudioApp(this.packageName, false)) {
                        requestAction(REQUEST_FAST_FORWARD)
                    } else {
                        requestAction(REQUEST_SKIP_TO_NEXT)
                    }
                }
            }

            // volume up
            5 -> {
                requestAction(REQUEST_VOLUME_UP)
            }

            // volume down
            6 -> {
                requestAction(REQUEST_VOLUME_DOWN)
            }

            // skip backward
            7 -> {
                mMediaController?.apply {
                    if (isNonMusicAudioApp(this.packageName, false)) {
                        requestAction(REQUEST_REWIND)
                    } else {
                        requestAction(REQUEST_SKIP_TO_PREVIOUS)
                    }
                }
            }

            else -> {
                Log.v(TAG, "processRemoteMediaCommand - unsupported event type '$eventType', ignoring.")
            }
        }
    }

    private fun start() {
        Log.v(TAG, "start")

        // Returns before any listener is registered. Until a later onStart call passes this check,
        // no commands, sensor connection changes or config changes are handled.
        if (!StdElemntNotificationManager.isNotificationsPermitted(context)) {
            Log.e(TAG, "start StdElemntNotificationManager not permitted")
            return
        }

        // The intent test receiver is registered only in debug builds.
        if (AppEnv.isDebug(context)) {
            if (!mTestReceiver.isRunning()) {
                mTestReceiver.start(context)
            }
        }

        if (!mStdSensorElemntListener.isRunning()) {
            mStdSensorElemntListener.start(context)
        }

        if (!mStdBoltNotifProcessorListener.isRunning()) {
            mStdBoltNotifProcessorListener.start(context)
        }

        if (!mStdCfgManagerListener.isRunning()) {
            mStdCfgManagerListener.start(context)
        }
    }

    /**
     * Takes one of the REQUEST_* names. It does nothing when no controller is bound. A volume
     * flags value of 0 means no system volume UI is shown.
     */
    private fun requestAction(action: String) {
        Log.v(TAG, "requestAction $action")
        val mediaController = mMediaController ?: run {
            Log.v(TAG, "requestAction no mediaController")
            return
        }

        when (action) {
            REQUEST_PLAY -> mediaController.transportControls.play()
            REQUEST_PAUSE -> mediaController.transportControls.pause()
            REQUEST_SKIP_TO_NEXT -> mediaController.transportControls.skipToNext()
            REQUEST_FAST_FORWARD -> mediaController.transportControls.fastForward()
            REQUEST_REWIND -> mediaController.transportControls.rewind()
            REQUEST_SKIP_TO_PREVIOUS -> mediaController.transportControls.skipToPrevious()
            REQUEST_VOLUME_UP -> mediaController.adjustVolume(AudioManager.ADJUST_RAISE, 0)
            REQUEST_VOLUME_DOWN -> mediaController.adjustVolume(AudioManager.ADJUST_LOWER, 0)
            else -> Log.e(TAG, "requestAction unsupported action $action")
        }
    }

    private fun setMediaControllerWithToken(token: MediaSessionCompat.Token?) {
        // The null path releases the controller. The reset request is sent before mMediaController
        // is cleared, because sendRemoteMediaInfo returns early when the controller is null, so
        // the order of these steps matters. A second release with no controller returns at once.
        if (token == null) {
            if (mMediaController == null) {
                Log.v(TAG, "setMediaControllerWithToken already released")
                return
            }
            Log.v(TAG, "setMediaControllerWithToken release")
            CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.destroy(mRemoteMediaInfoReq)
            mRemoteMediaInfoReq = CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.create()
            sendRemoteMediaInfo("Releasing Media Controller")

            mMediaController?.unregisterCallback(mMediaControllerCallback)
            mMediaController = null
            return
        }

        Log.v(TAG, "setMediaControllerWithToken request")
        // Unregisters from the old controller first, so it stops writing into the shared request
        // once the new one is bound.
        mMediaController?.unregisterCallback(mMediaControllerCallback)

        // If creation throws, the field stays null and no callback is registered, which leaves the
        // manager with no controller.
        mMediaController = try {
            MediaControllerCompat(context, token)
        } catch (e: RemoteException) {
            Log.e(TAG, "setMediaControllerWithToken failed to create new mediaController", e)
            mMediaController = null
            return
        }

        mMediaController?.apply {

            Log.d(TAG, "setMediaControllerWithToken mediaController for '$packageName' requested successfully")
            // This resource string is the source name used when the package's label cannot be
            // loaded.
            val defaultMusicSource = context.resources.getString(R.string.Audio_App)
            val pm = context.packageManager
            val packageName = this.packageName
            var applicationInfo: ApplicationInfo? = null
            try {
                // A NameNotFoundException leaves applicationInfo null, so the fallback name is
                // used. It also records an analytics event that carries the package name. A second
                // event with the package name is tracked on every successful bind.
                applicationInfo = pm.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, e.message)
                e.printStackTrace()
                val errorEvent = StdAnalyticsEvent.create(TAG)
                errorEvent.putProperty("PackageNameNotInManfest", packageName)
                StdAnalyticsManager.trackEvent(errorEvent)

            }
            val event = StdAnalyticsEvent.create(TAG)
            event.putProperty("PackageName", packageName)
            StdAnalyticsManager.trackEvent(event)
            val name = applicationInfo?.loadLabel(pm)?.toString() ?: defaultMusicSource

            CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_media_source(mRemoteMediaInfoReq, name)
            // The true argument selects the display set. Every package in the command set is also
            // in the display set, which holds two more. For those two extra apps, the sensor is
            // told the source is not music, while skip still changes tracks.
            CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_is_music(mRemoteMediaInfoReq, !isNonMusicAudioApp(packageName, true))

            // Registering does not deliver the current values, so state, metadata and volume are
            // pushed through the same handlers by hand. This fills the request at once instead of
            // waiting for the next change.
            registerCallback(mMediaControllerCallback)
            playbackState?.apply {
                mMediaControllerCallback.onPlaybackStateChanged(this)
            }
            metadata?.apply {
                mMediaControllerCallback.onMetadataChanged(this)
            }
            playbackInfo?.apply {
                onVolumeChanged(currentVolume, maxVolume)
            }
        }
    }

    //:: Connection status

    private fun refreshConnectionState(reason: String) {
        // Called from sensor connection changes and config changes. Each component is created only
        // if it is missing, so repeated calls are cheap. Each call with sensors present schedules
        // a fresh send.
        Log.v(TAG, "refreshConnectionState [$reason]")

        if (getElemntsForMediaControl().any()) {
            if (mStdElemntMediaSessionHelper == null) {
                // opt() may return null. That case is treated the same as not permitted, and no
                // session helper is created.
                if (StdElemntNotificationManager.opt()?.isMediaPermitted == true) {
                    Log.v(TAG, "refreshConnectionState requesting mediaSessionHelper")
                    mStdElemntMediaSessionHelper = StdElemntMediaSessionHelper(context)
                    mStdElemntMediaSessionHelper?.addListener(mStdElemntMediaSessionHelperListener)
                } else {
                    Log.v(TAG, "refreshConnectionState cannot request mediaSessionHelper, not permitted")
                }
            }

            if (mStdElemntMediaVolumeListener == null) {
                Log.v(TAG, "refreshConnectionState requesting volumeChangeHelper")
                mStdElemntMediaVolumeListener = StdElemntMediaVolumeListener(context)
                mStdElemntMediaVolumeListener?.addListener(mVolumeChangeHelperListener)
            }

            if (mMediaController == null) {
                // Without a session helper the token is null and no controller is bound. Later
                // session changes arrive through mStdElemntMediaSessionHelperListener.
                val token = mStdElemntMediaSessionHelper?.getActiveMediaSessionToken(context)
                if (token != null) {
                    Log.v(TAG, "refreshConnectionState requesting mediaController")
                    setMediaControllerWithToken(token)
                } else {
                    Log.v(TAG, "refreshConnectionState cannot request mediaController, no token")
                }
            }

            sendRemoteMediaInfoSoon("refreshConnectionState")

        } else {
            Log.v(TAG, "refreshConnectionState no elemnts, releasing mediaController")
            // Teardown releases the controller first. Its reset send stops at the empty-sensor
            // check, because no sensors remain at this point.
            setMediaControllerWithToken(null)

            if (mStdElemntMediaSessionHelper != null) {
                Log.v(TAG, "refreshConnectionState releasing mediaSessionHelper")
                mStdElemntMediaSessionHelper?.removeListener(mStdElemntMediaSessionHelperListener)
                mStdElemntMediaSessionHelper?.removeCallbacks()
                mStdElemntMediaSessionHelper = null
            }

            if (mStdElemntMediaVolumeListener != null) {
                Log.v(TAG, "refreshConnectionState releasing volumeChangeHelper")
                mStdElemntMediaVolumeListener?.removeListener(mVolumeChangeHelperListener)
                mStdElemntMediaVolumeListener?.removeCallbacks()
                mStdElemntMediaVolumeListener = null
            }
        }
    }

    /**
     * Used only for the debounced send. That is why sendRemoteMediaInfoSoon can clear everything
     * queued on it.
     */
    private val mSendRemoteInfoHandler = Handler(TAG)

    private fun sendRemoteMediaInfoSoon(reason: String) {
        Log.v(TAG, "sendRemoteMediaInfoSoon [$reason]")
        // Debounces sends. Every pending send is dropped and one new send is queued 500 ms out.
        // Example: a state change, a metadata change and a volume change 100 ms apart produce a
        // single send, about 500 ms after the last one, logged with the last reason.
        mSendRemoteInfoHandler.removeCallbacksAndMessages(null);
        mSendRemoteInfoHandler.postDelayed({
            sendRemoteMediaInfo(reason)
        }, 500)
    }

    /**
     * Requires a bound controller and at least one eligible sensor. Otherwise it returns without
     * sending.
     */
    private fun sendRemoteMediaInfo(reason: String) {
        Log.v(TAG, "sendRemoteMediaInfo [$reason]")

        if (mMediaController == null) {
            Log.w(TAG, "sendRemoteMediaInfo no mMediaController");
            return
        }

        val elemnts = getElemntsForMediaControl()

        if (elemnts.isEmpty()) {
            Log.v(TAG, "sendRemoteMediaInfo no elemnts")
            return
        }

        // The request is converted to text once for logging. The same object is then sent to each
        // sensor.
        val mediaInfoReqStr = CruxToString.cruxCodecBtleBoltNotifPacketRemoteMediaInfoReq(mRemoteMediaInfoReq)

        for (elemnt in elemnts) {
            val boltNotifProcessor = elemnt.getProcessor(StdBoltNotifProcessor::class.java)
            // A sensor without this processor is logged and skipped. The loop goes on to the
            // remaining sensors.
            if (boltNotifProcessor == null) {
                Log.e(TAG, "sendRemoteMediaInfo no StdBoltNotifProcessor $elemnt")
            } else {
                Log.d(TAG, "sendRemoteMediaInfo sending $mediaInfoReqStr to $elemnt")
                boltNotifProcessor.sendRemoteMediaInfo(mRemoteMediaInfoReq)
            }
        }
    }

    private fun getElemntsForMediaControl(): List<StdSensorElemnt> {
        // 62 is the media control capability
        val elemnts = StdSensorManager.get().getElemnts(true).filter { it.isSupported(62) }.toMutableList()

        // The value from StdSensorBgRivalManager is used only as a fallback, when no other sensor
        // qualifies. It never appears alongside them.
        if (!elemnts.any()) {
            val bcBgWatch = StdSensorBgRivalManager.opt()?.bcBgWatch
            if (bcBgWatch != null && bcBgWatch.isSupported(62))
            {
                elemnts.add(bcBgWatch)
            }
        }
        return elemnts
    }

    private fun onVolumeChanged(currentVolume: Int, maxVolume: Int) {
        // A zero maximum would divide by zero in the next step, so the update is dropped.
        if (maxVolume == 0) {
            Log.e(TAG, "onVolumeChanged unexpected maxVolume=0")
            return
        }
        // Scales to a whole percent with integer division, then clamps to 0..100. Example: 7 of 15
        // gives 700 / 15 = 46.
        val volume = (100 * currentVolume / maxVolume).coerceIn(0..100)
        CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_volume(mRemoteMediaInfoReq, volume)
        // Re-runs the playback-state handler so the request's state, rate and position are
        // refreshed together with the new volume.
        mMediaController?.playbackState?.apply { // Send off another mediaInfo
            mMediaControllerCallback.onPlaybackStateChanged(this)
        }
        sendRemoteMediaInfoSoon("onVolumeChanged $currentVolume/$maxVolume");
    }

    //:: Listeners

    private val mStdElemntMediaSessionHelperListener = object : StdElemntMediaSessionHelper.Listener {
        override fun onActiveSessionChanged(sessionToken: MediaSessionCompat.Token?) {
            Log.d(TAG, "onActiveSessionsChanged requesting mediaController")
            // A null token from the helper releases the controller, the same as
            // onSessionDestroyed.
            setMediaControllerWithToken(sessionToken)
        }
    }

    private val mVolumeChangeHelperListener = object : StdElemntMediaVolumeListener.Listener {
        override fun onVolumeChanged(currentVolume: Int, maxVolume: Int) {
            Log.d(TAG, "BCVolumeChangeHelper.Listener onVolumeChanged - calling BCMediaManager onVolumeChanged")
            this@StdElemntMediaManager.onVolumeChanged(currentVolume, maxVolume)
        }
    }

    private val mStdSensorElemntListener = object : StdSensorElemnt.Listener() {

        override fun onConnectionStateChanged(sensorId: Int, state: HardwareConnectorEnums.SensorConnectionState) {
            Log.d(TAG, "<< StdSensorElemnt onConnectionStateChanged", sensorId, state)
            // Only CONNECTED and DISCONNECTED re-evaluate the sensor set. Intermediate states are
            // ignored.
            when (state) {
                HardwareConnectorEnums.SensorConnectionState.CONNECTED,
                HardwareConnectorEnums.SensorConnectionState.DISCONNECTED -> refreshConnectionState("onConnectionStateChanged")
                else -> return
            }
        }
    }

    private val mStdBoltNotifProcessorListener = object : StdBoltNotifProcessor.Listener() {

        override fun onRemoteMedaCmd(eventType: Int) {
            Log.d(TAG, "<< StdBoltNotifProcessor onRemoteMedaCmd", eventType)
            // Forwards the raw event code. Unsupported codes are filtered in
            // processRemoteMediaCommand.
            processRemoteMediaCommand(eventType)
        }
    }

    private val mStdCfgManagerListener = object : StdCfgManager.Listener() {

        override fun onBoltCfgChanged(elemntAppToken: String?, profileId: Int, boltCfg: BoltCfg.BBoltCfg, intentTag: String?) {
            // Only a BOLTAPP_VERSION change re-runs refreshConnectionState. Every other config key
            // is ignored.
            when (boltCfg) {
                BoltCfg.BBoltCfg.BOLTAPP_VERSION -> {
                    Log.v(TAG, "<< CFG onBoltCfgChanged", StdCfgUtils.getStr(elemntAppToken, profileId, boltCfg, intentTag))
                    refreshConnectionState("onBoltCfgChanged")
                }
                else -> return
            }
        }
    }

    /**
     * Both data handlers read from mMediaController rather than from their argument. A mismatch
     * between the two is only logged, and the controller's current values win.
     */
    private val mMediaControllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat) {
            Log.d(TAG, "<< MediaControllerCallback onPlaybackStateChanged "
                + getPlaybackStateString(playbackState.state))
            // This handler is also called directly from setMediaControllerWithToken and
            // onVolumeChanged with the controller's own state, so a mismatch there is not
            // expected.
            if (playbackState.state != mMediaController?.playbackState?.state) {
                Log.w(TAG, "onPlaybackStateChanged state mismatch [" + playbackState.state + "] [" + mMediaController?.playbackState?.state + "]")
            }

            mMediaController?.playbackState?.apply {
                CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_playback_state(mRemoteMediaInfoReq, state)
                // Rate is sent in steps of 0.05 and truncated by toInt. Example: speed 1.0 gives
                // 20, and 0.0 gives 0.
                CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_playback_rate(mRemoteMediaInfoReq, (playbackSpeed / 0.05f).toInt())
                // Milliseconds are truncated to whole seconds. Example: 61500 ms becomes 61.
                CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_playback_position_sec(mRemoteMediaInfoReq, TimeUnit.MILLISECONDS.toSeconds(position))
                sendRemoteMediaInfoSoon("onPlaybackStateChanged");
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (metadata?.description?.toString() != mMediaController?.metadata?.description?.toString()) {
                Log.w(TAG, "onMetadataChanged description mismatch [" + metadata?.description + "] [" + mMediaController?.metadata?.description + "]")
            }

            mMediaController?.metadata?.apply {
                CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_track_title(mRemoteMediaInfoReq, getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                // When the artist is missing, the display subtitle is used. If both are null, null
                // is passed.
                CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_artist_name(mRemoteMediaInfoReq, getString(MediaMetadataCompat.METADATA_KEY_ARTIST) ?: getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
                // getLong returns 0 when no duration is set, so the duration becomes 0 seconds.
                val duration = getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq.set_track_duration_sec(mRemoteMediaInfoReq, TimeUnit.MILLISECONDS.toSeconds(duration))
                sendRemoteMediaInfoSoon("onMetadataChanged");
            }
        }

        override fun onSessionDestroyed() {
            Log.d(TAG, "onSessionDestroyed, releasing mediaController")
            // Releasing sends the reset request to sensors and clears the controller. A new
            // controller is bound only on a later session change or refreshConnectionState.
            setMediaControllerWithToken(null)
        }
    }

    //:: Test receiver

    private val mTestReceiver = object : GlobalIntentListener() {

        // Each accepted action is this prefix followed by a REQUEST_* name. onReceive and
        // populateFilter must list the same names, or an action will either never arrive or be
        // ignored.
        val PREFIX = "com.ralrevio.boltcompanion.service.BCMediaManager."

        // Actions that match none of the names are ignored. Each matching action is passed to
        // requestAction with no further checks.
        override fun onReceive(action: String, intent: Intent) {
            Log.w(TAG, "onReceive", action)
            if (action == PREFIX + REQUEST_PLAY) {
                requestAction(REQUEST_PLAY)
            } else if (action == PREFIX + REQUEST_PAUSE) {
                requestAction(REQUEST_PAUSE)
            } else if (action == PREFIX + REQUEST_SKIP_TO_NEXT) {
                requestAction(REQUEST_SKIP_TO_NEXT)
            } else if (action == PREFIX + REQUEST_FAST_FORWARD) {
                requestAction(REQUEST_FAST_FORWARD)
            } else if (action == PREFIX + REQUEST_VOLUME_UP) {
                requestAction(REQUEST_VOLUME_UP)
            } else if (action == PREFIX + REQUEST_VOLUME_DOWN) {
                requestAction(REQUEST_VOLUME_DOWN)
            } else if (action == PREFIX + REQUEST_SKIP_TO_PREVIOUS) {
                requestAction(REQUEST_SKIP_TO_PREVIOUS)
            } else if (action == PREFIX + REQUEST_REWIND) {
                requestAction(REQUEST_REWIND)
            }
        }

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(PREFIX + REQUEST_PLAY)
            filter.addAction(PREFIX + REQUEST_PAUSE)
            filter.addAction(PREFIX + REQUEST_SKIP_TO_NEXT)
            filter.addAction(PREFIX + REQUEST_FAST_FORWARD)
            filter.addAction(PREFIX + REQUEST_VOLUME_UP)
            filter.addAction(PREFIX + REQUEST_VOLUME_DOWN)
            filter.addAction(PREFIX + REQUEST_SKIP_TO_PREVIOUS)
            filter.addAction(PREFIX + REQUEST_REWIND)
        }
    }

    companion object {

        const val REQUEST_PLAY = "REQUEST_PLAY"
        const val REQUEST_PAUSE = "REQUEST_PAUSE"
        const val REQUEST_SKIP_TO_NEXT = "REQUEST_SKIP_TO_NEXT"
        const val REQUEST_FAST_FORWARD = "REQUEST_FAST_FORWARD"
        const val REQUEST_VOLUME_UP = "REQUEST_VOLUME_UP"
        const val REQUEST_VOLUME_DOWN = "REQUEST_VOLUME_DOWN"
        const val REQUEST_SKIP_TO_PREVIOUS = "REQUEST_SKIP_TO_PREVIOUS"
        const val REQUEST_REWIND = "REQUEST_REWIND"

        /**
         * isDisplay picks the set. True selects the set used for the is_music flag, and false
         * selects the set that turns skip into seek.
         */
        @JvmStatic
        private fun isNonMusicAudioApp(packageName: String, isDisplay: Boolean): Boolean {
            return (if (isDisplay) nonMusicAudioAppsDisplay else nonMusicAudioApps).contains(packageName)
        }

        @JvmStatic
        private fun getPlaybackStateString(playbackState: Int): String {
            // Used only for logging. An unlisted value is shown as UNKNOWN_ followed by its
            // number.
            return when (playbackState) {
                PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
                PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
                PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
                PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
                PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
                PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
                PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
                PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
                PlaybackStateCompat.STATE_CONNECTING -> "STATE_CONNECTING"
                PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> "STATE_SKIPPING_TO_PREVIOUS"
                PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> "STATE_SKIPPING_TO_NEXT"
                PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> "STATE_SKIPPING_TO_QUEUE_ITEM"
                else -> "UNKNOWN_$playbackState"
            }
        }

        private const val TAG = "StdElemntMediaManager"

        private var sInstance: StdElemntMediaManager? = null

        /**
         * @return the StdElemntMediaManager singleton.
         */
        @JvmStatic
        @Synchronized
        fun get(): StdElemntMediaManager {
            // The instance is looked up from StdApp on first call and cached. The !! throws if
            // getManager returned null, and a later call will try again.
            if (sInstance == null) {
                sInstance = StdApp.getManager(StdElemntMediaManager::class.java)
            }
            return sInstance!!
        }

        // Third party audio apps (podcasts, audiobooks, radio) that are not reported to the ELEMNT as music.
        private val nonMusicAudioApps = setOf(
            "com.google.android.apps.podcasts",
            "com.google.android.googlequicksearchbox",
            "com.bambuna.podcastaddict",
            "com.podbean.app.podcast",
            "de.danoeh.antennapod",
            "com.sonnet.app",
            "com.laughable",
            "com.ximalaya.ting.himalaya",
            "fm.castbox.audiobook.radio.podcast",
            "com.radiopublic.android",
            "com.serialboxpublish.serialbox",
            "com.audible.application",
            "mindmine.audiobook",
            "com.audiobooks.androidapp",
            "com.google.android.apps.books",
            "com.kobobooks.android",
            "com.acmeandroid.listen",
            "de.ph1b.audiobook",
            "com.bn.nook.audio",
            "com.audiobooksnow.app",
            "mdmt.sabp.free",
            "mobi.beyondpod",
            "com.amazon.kindle",
            "tunein.player"
        )

        // Third party audio apps that are not shown as music on the ELEMNT display.
        private val nonMusicAudioAppsDisplay = setOf(
            "au.com.shiftyjelly.pocketcasts",
            "com.google.android.apps.podcasts",
            "com.google.android.googlequicksearchbox",
            "com.bambuna.podcastaddict",
            "com.podbean.app.podcast",
            "de.danoeh.antennapod",
            "com.sonnet.app",
            "com.laughable",
            "com.ximalaya.ting.himalaya",
            "fm.castbox.audiobook.radio.podcast",
            "com.radiopublic.android",
            "com.serialboxpublish.serialbox",
            "com.audible.application",
            "mindmine.audiobook",
            "com.audiobooks.androidapp",
            "com.google.android.apps.books",
            "com.kobobooks.android",
            "ak.alizandro.smartaudiobookplayer",
            "com.acmeandroid.listen",
            "de.ph1b.audiobook",
            "com.bn.nook.audio",
            "com.audiobooksnow.app",
            "mdmt.sabp.free",
            "mobi.beyondpod",
            "com.amazon.kindle",
            "tunein.player"
        )
    }
}
