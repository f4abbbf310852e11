/*
 * Connects a BoltNotif capability to phone-side events in both directions. sendNotification drops
 * duplicates, then routes each notification by type code to a call, email or message send, and
 * each send is tagged with an 8-bit rolling event id. Call updates that carry the same id as the
 * previous call reuse that call's event id. Device callbacks arrive through mBoltNotifListener:
 * remote media commands are rebroadcast through the nested Listener, and a find-my-phone request
 * plays an alarm sound at maximum volume and vibrates through FindMyPhoneHelper. Shared counters
 * and the helper live in MustLock and are used under its monitor.
 */
package com.ralrevio.support.stdprocessors;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.ralrevio.common.android.PermissionChecker;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.bolt.BoltNotif;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;
import com.ralrevio.support.R;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.elemnt.StdElemntNotification;
import com.ralrevio.support.intents.LocalIntentListener;

public class StdBoltNotifProcessor extends StdBoltProcessor {

    private final BoltNotif mCap;

    /**
     * Single monitor for the shared state; every access to its fields in this class is inside
     * synchronized (ML).
     */
    private final MustLock ML = new MustLock();

    private static class MustLock { // Fields that MUST be locked prior to access
        /**
         * Holds every notification passed to sendNotification; addUnique returns false for a
         * repeat, which is then treated as already sent.
         */
        final Array<StdElemntNotification> sentNotifications = new Array<>();
        /**
         * Rolling counter in the range 0..255; it starts at 0, so the first id handed out is 1.
         */
        int notifEventId = 0;
        /**
         * Together with lastEventId, this records the most recent call notification, so later
         * updates for the same call can reuse its event id.
         */
        int lastCallId = 0;
        int lastEventId = 0;
        /**
         * Created on the first find-my-phone request and reused for every later one.
         */
        FindMyPhoneHelper findMyPhoneHelper;
    }

    public StdBoltNotifProcessor(BoltNotif cap,
                                 Parent parent) {
        super(parent, "StdBoltNotifProcessor");
        mCap = cap;
        // mBoltNotifListener is a field initializer, so it has already been assigned when the
        // constructor body runs, after super() returns.
        mCap.addListener(mBoltNotifListener);
    }

    public boolean sendFindMyElemnt() {
        boolean ok = mCap.sendFindMyElemnt();

        StdAnalyticsEvent stdAnalyticsEvent = StdAnalyticsEvent.create("FindMyELEMNT");

        // The key includes the bolt type name, which splits request results per device type; the
        // device's reply is recorded under the same event name with a "response-result-" key.
        StringBuilder request = new StringBuilder("request-result-");
        request.append(CruxBoltType.toString(getCruxBoltType()));

        stdAnalyticsEvent.putProperty(request.toString(), ok ? "SUCCESS" : "FAILED");

        StdAnalyticsManager.trackEvent(stdAnalyticsEvent);

        Log.de(TAG, ok, "sendFindMyElemnt", ToString.ok(ok));

        return ok;
    }

    public boolean sendLiveTrackIssue() {
        // Each live-track issue uses a fresh event id.
        boolean ok = mCap.sendLiveTrackIssue(nextNotifEventId());
        Log.de(TAG, ok, "sendLiveTrackIssue", ToString.ok(ok));
        return ok;
    }

    public boolean sendNotification(StdElemntNotification stdNotif) {
        Log.v(TAG, "sendNotification", stdNotif);

        // Only the duplicate check is done under the lock; the send itself runs outside it.
        synchronized (ML) {
            // The notification is recorded before its fields are checked, so one that is rejected
            // below is reported as a duplicate if it is submitted again.
            if (!ML.sentNotifications.addUnique(stdNotif)) {
                Log.v(TAG, "sendNotification ignore dup", stdNotif);
                // A duplicate returns true, so callers see it as a successful send.
                return true;
            }
        }

        // The type codes are 0 message, 1 incoming call, 2 missed, 3 answered, 4 ended and 5
        // email; any other code returns false without sending.
        switch (stdNotif.getType()) {
            case 1: { // incoming call
                String name = stdNotif.getStr(0);
                String number = stdNotif.getStr(1);
                // Only the name is required; the number may be null, in which case
                // sendCallIncoming shows the name.
                if (name != null) {
                    return sendCallIncoming(stdNotif.getId(), name, number);
                }
                Log.e(TAG, "sendNotification bad", stdNotif);
                return false;
            }
            case 2: // missed call
                return sendCallMissed(stdNotif.getId());
            case 3: // answered call
                return sendCallAnswered(stdNotif.getId());
            case 4: // ended call
                return sendCallEnded(stdNotif.getId());
            case 5: { // email received
                String from = stdNotif.getStr(0);
                String subjet = stdNotif.getStr(1);
                String message = stdNotif.getStr(2);
                // All three strings are required; even then, sendEmailReceived returns false when
                // the device lacks feature 35.
                if (from != null && subjet != null && message != null) {
                    return sendEmailReceived(from, subjet, message);
                }
                Log.e(TAG, "sendNotification bad", stdNotif);
                return false;
            }
            case 0: { // message received
                String name = stdNotif.getStr(0);
                String message = stdNotif.getStr(1);
                if (name != null && message != null) {
                    return sendMsgReceived(name, message);
                }
                Log.e(TAG, "sendNotification bad", stdNotif);
                return false;
            }
            default:
                return false;
        }
    }

    public boolean sendRemoteMediaInfo(long streamPos) {
        boolean ok = mCap.sendRemoteMediaInfo(streamPos);
        Log.de(TAG, ok, "sendRemoteMediaInfo sendRemoteMediaInfo", ToString.ok(ok));
        return ok;
    }

    /**
     * Local-broadcast receiver for remote media commands from the device. populateFilter limits it
     * to the one action, and subclasses override onRemoteMedaCmd to act on the event type.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdBoltNotifProcessor.";

        private static final String REMOTE_MEDIA_CMD = PREFIX + "REMOTE_MEDIA_CMD";


        @Override
        protected void onReceive(String action,
                                 Intent intent) {
            switch (action) {
                case REMOTE_MEDIA_CMD: {
                    // If the extra is absent, -1 is passed on as the event type.
                    int eventType = intent.getIntExtra("eventType", -1);
                    onRemoteMedaCmd(eventType);
                    break;
                }
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(REMOTE_MEDIA_CMD);
        }

        /**
         * Called from mBoltNotifListener with the processor's context; the command reaches every
         * registered Listener through onReceive.
         */
        private static void notifyRemoteMedaCmd(Context context, int eventType) {
            Intent intent = new Intent(REMOTE_MEDIA_CMD);
            intent.putExtra("eventType", eventType);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Does nothing by default; subclasses supply the behaviour.
         */
        protected void onRemoteMedaCmd(int eventType) {
        }
    }

    private final BoltNotif.Listener mBoltNotifListener = new BoltNotif.Listener() {

        @Override
        public void onNotifFindMyElemntReqRsp(final int result) {
            Log.v(TAG, "onNotifFindMyElemntReqRsp result=" + result);
            StdAnalyticsEvent stdAnalyticsEvent = StdAnalyticsEvent.create("FindMyELEMNT");

            StringBuilder response = new StringBuilder("response-result-");
            response.append(CruxBoltType.toString(getCruxBoltType()));

            // The device's result code is stored as the property value, paired with the request
            // result logged by sendFindMyElemnt.
            stdAnalyticsEvent.putProperty(response.toString(), result);

            StdAnalyticsManager.trackEvent(stdAnalyticsEvent);
        }

        @Override
        public void onNotifFindMyPhoneReq() {
            Log.v(TAG, "onNotifyFindMyPhoneReq");
            startFindMyPhoneNotification();
        }

        // Results for individual notification events are ignored.
        @Override
        public void onNotifReqRsp(int notifEventId,
                                  int result) {
        }

        @Override
        public void onNotifRemoteMediaCommand(int remoteMediaType) {
            Log.v(TAG, "onNotifRemoteMediaCommand", remoteMediaType);
            Listener.notifyRemoteMedaCmd(getContext(), remoteMediaType);
        }
    };

    ///////////////////// private methods ////////////////////////////


    private int nextNotifEventId() {
        synchronized (ML) {
            // The counter wraps with the 0xFF mask, for example 255 + 1 = 256, and 256 & 0xFF = 0.
            ML.notifEventId = (ML.notifEventId + 1) & 0xFF;
            return ML.notifEventId;
        }
    }

    private boolean sendCallAnswered(int stdNotifId) {
        int notifEventId;
        synchronized (ML) {
            // A new call id takes a fresh event id, and a repeat of the last call id reuses the
            // stored one. For example, incoming for call 7 gets 12, answered for 7 reuses 12, and
            // a call 8 then takes 13.
            if (stdNotifId != ML.lastCallId) {
                // nextNotifEventId enters the same monitor again; Java allows this because the
                // current thread already holds it.
                notifEventId = nextNotifEventId();
            } else {
                notifEventId = ML.lastEventId;
            }

            ML.lastCallId = stdNotifId;
            ML.lastEventId = notifEventId;
        }

        boolean ok = mCap.sendCallAnswered(notifEventId);
        Log.de(TAG, ok, "sendCallAnswered", ToString.ok(ok));
        return ok;
    }

    private boolean sendCallEnded(int stdNotifId) {
        int notifEventId;
        synchronized (ML) {
            // Uses the same call-id rule as sendCallAnswered, so the ended event matches that
            // call's earlier events.
            if (stdNotifId != ML.lastCallId) {
                notifEventId = nextNotifEventId();
            } else {
                notifEventId = ML.lastEventId;
            }

            ML.lastCallId = stdNotifId;
            ML.lastEventId = notifEventId;
        }

        boolean ok = mCap.sendCallEnded(notifEventId);
        Log.de(TAG, ok, "sendCallEnded", ToString.ok(ok));
        return ok;
    }

    private boolean sendCallIncoming(int stdNotifId,
                                     String name,
                                     String number) {
        Log.d(TAG, "sendCallIncoming", stdNotifId, name, number);

        // The number is preferred over the name whenever it is present; only the number or the
        // name is sent, never both.
        String displayName = number != null ? number : name;

        int notifEventId;
        synchronized (ML) {
            // Uses the same call-id rule as sendCallAnswered; an incoming notification for a new
            // call id starts a new event id.
            if (stdNotifId != ML.lastCallId) {
                notifEventId = nextNotifEventId();
            } else {
                notifEventId = ML.lastEventId;
            }
            ML.lastCallId = stdNotifId;
            ML.lastEventId = notifEventId;
        }
        boolean ok = mCap.sendCallIncoming(notifEventId, displayName);

        StringBuilder sb = new StringBuilder("sendCallIncoming");
        sb.append(" ").append(stdNotifId);
        Log.de(TAG, ok, sb.toString(), name, number, ToString.ok(ok));

        return ok;
    }

    private boolean sendCallMissed(int stdNotifId) {
        int notifEventId;
        synchronized (ML) {
            // Uses the same call-id rule as sendCallAnswered.
            if (stdNotifId != ML.lastCallId) {
                notifEventId = nextNotifEventId();
            } else {
                notifEventId = ML.lastEventId;
            }

            ML.lastCallId = stdNotifId;
            ML.lastEventId = notifEventId;
        }

        boolean ok = mCap.sendCallMissed(notifEventId);
        Log.de(TAG, ok, "sendCallMissed", ToString.ok(ok));
        return ok;
    }

    private boolean sendEmailReceived(String from,
                                      String subject,
                                      String message) {
        // Emails are sent only when the parent reports feature 35; otherwise the method returns
        // false without advancing the event counter.
        if (!getParent().isSupported(35)) {
            Log.v(TAG, "sendEmailReceived email not supported");
            return false;
        } else {
            boolean ok = mCap.sendEmailReceived(nextNotifEventId(), from, subject, message);
            Log.de(TAG, ok, "sendEmailReceived", ToString.ok(ok));
            return ok;
        }
    }

    private boolean sendMsgReceived(String name,
                                    String message) {
        // The same feature 35 check selects the V2 message format, and the choice is reported in
        // analytics as the bolt type name followed by "-V2" or "-V1".
        boolean useMsgDataGroupItemV2 = getParent().isSupported(35);

        StdAnalyticsEvent stdAnalyticsEvent = StdAnalyticsEvent.create("BoltNotifMsgReceived");
        StringBuilder type = new StringBuilder();
        type.append(CruxBoltType.toString(getCruxBoltType()));
        type.append("-").append(useMsgDataGroupItemV2 ? "V2" : "V1");

        stdAnalyticsEvent.putProperty("type", type.toString());

        StdAnalyticsManager.trackEvent(stdAnalyticsEvent);

        // Every message takes a new event id, unlike call notifications.
        boolean ok = mCap.sendMsgReceived(nextNotifEventId(), name, message, useMsgDataGroupItemV2);
        Log.de(TAG, ok, "sendMsgReceived", ToString.ok(ok));
        return ok;
    }

    /**
     * Plays the bundled find_my_phone sound on the alarm stream at maximum volume and vibrates for
     * 10 s. It schedules a cleanup 10 s later that restores the volume and releases audio focus.
     */
    private class FindMyPhoneHelper {
        private AudioAttributes audioAttributes;
        private SoundPool soundPool;
        private Integer soundId;
        private AudioFocusRequest audioFocusRequest;
        // Volume to restore while a cleanup is still pending, null otherwise.
        private volatile Integer savedVolume;
        private final SoundPool.OnLoadCompleteListener loadCompleteListener =
                new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool,
                                               int sampleId,
                                               int status) {
                        Log.v(TAG, "FindMyPhoneHelper - onLoadComplete");

                        // A non-zero status means the load failed, so neither sound nor vibration
                        // starts.
                        if (status != 0) {
                            Log.e(TAG, "FindMyPhoneHelper - failed to load sound with status: " + status);
                            return;
                        }

                        playSoundAndVibrate();
                    }
                };

        public FindMyPhoneHelper() {
            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
            // Alarm usage sends the sound through the alarm stream, which is the stream whose
            // volume playSoundAndVibrate raises and restores.
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_ALARM);
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            AudioAttributes audioAttributes = audioAttributesBuilder.build();
            if (audioAttributes == null) {
                Log.e(TAG, "FindMyPhoneHelper no audioAttributes");
                return;
            }
            this.audioAttributes = audioAttributes;
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            // One stream is enough because only the single find_my_phone sound is ever played.
            soundPoolBuilder.setMaxStreams(1);
            soundPoolBuilder.setAudioAttributes(this.audioAttributes);
            SoundPool soundPool = soundPoolBuilder.build();
            if (soundPool == null) {
                Log.e(TAG, "FindMyPhoneHelper no soundPool");
                return;
            }
            this.soundPool = soundPool;
        }

        public void playSoundAndVibrate() {
            Context context = getContext();

            // The first call only loads the sound; playback starts on a later call once soundId is
            // set.
            if (soundId == null) {
                Log.v(TAG, "playSoundAndVibrate loading sound");
                // Load the sound; the completion callback will call this method again
                soundId = soundPool.load(context, R.raw.find_my_phone, 1);
                soundPool.setOnLoadCompleteListener(loadCompleteListener);
                if (soundId == 0) {
                    Log.e(TAG, "playSoundAndVibrate no soundId");
                }
            } else {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // If an earlier cleanup is still pending, the volume it saved is reused instead of
                // reading the current, already maximized level. For example, with user volume 3
                // and maximum 7, the first play saves 3 and sets 7; a repeat within 10 s also
                // restores 3.
                final Integer pendingVolume = savedVolume;
                final int initialVolume = pendingVolume != null ? pendingVolume
                        : audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                int modeAndroidUO = audioManager.getMode();
                // During a phone call or a communication session, nothing plays, nothing vibrates
                // and no cleanup is scheduled.
                if (modeAndroidUO == AudioManager.MODE_IN_COMMUNICATION || modeAndroidUO == AudioManager.MODE_IN_CALL) {
                    Log.w(TAG, "playSoundAndVibrate in call/communication, skip playing sound");
                } else {
                    // Focus is requested only when other audio is playing; transient exclusive
                    // focus asks other players to stay silent until focus is abandoned.
                    if (audioManager.isMusicActive()) {
                        Log.v(TAG, "playSoundAndVibrate (sdk26+) requesting audio focus");
                        AudioFocusRequest.Builder audioFocusRequestBuilder =
                                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
                        audioFocusRequestBuilder.setAudioAttributes(audioAttributes);
                        AudioFocusRequest audioFocusRequest = audioFocusRequestBuilder.build();
                        if (audioFocusRequest == null) {
                            Log.e(TAG, "playSoundAndVibrate (sdk26+) no audioFocusRequest");
                            // Returns before the volume is changed, so in this case there is
                            // nothing to restore.
                            return;
                        }
                        this.audioFocusRequest = audioFocusRequest;
                        int requestAudioFocusResult =
                                audioManager.requestAudioFocus(this.audioFocusRequest);
                        Log.v(TAG, "playSoundAndVibrate (sdk26+) requestAudioFocusResult=" + requestAudioFocusResult);
                        // A denied focus request is only logged; the sound still plays.
                        if (requestAudioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Log.e(TAG, "playSoundAndVibrate requestAudioFocused FAILED");
                        }
                    }
                    // Saved before the volume is raised, so that a repeat request within the
                    // cleanup window can read the level from before play.
                    savedVolume = initialVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                    Log.v(TAG, "playSoundAndVibrate play soundId=" + soundId);
                    // Plays at full left and right volume, priority 0, no loop and normal rate
                    // 1.0.
                    soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);

                    if (PermissionChecker.has(context, Manifest.permission.VIBRATE)) {
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        if (v.hasVibrator()) {
                            Log.v(TAG, "playSoundAndVibrate (sdk26+) vibrate");
                            // The 10000 ms vibration matches the 10 s cleanup delay below.
                            v.vibrate(VibrationEffect.createOneShot(10000, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                    } else {
                        Log.w(TAG, "playSoundAndVibrate vibrate not permitted by app");
                    }

                    // Schedule cleanup
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "playSoundAndVibrate cleaning up");
                            // Restore the initial volume
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, initialVolume, 0);
                            // Clearing the value marks that no cleanup is pending, so the next
                            // play reads the live volume again.
                            savedVolume = null;

                            // Abandon audio focus
                            if (audioFocusRequest != null) {
                                Log.v(TAG, "Cleanup - Abandoning audio focus for >= Android Oreo");
                                audioManager.abandonAudioFocusRequest(audioFocusRequest);
                                // Cleared so that a later cleanup without a new focus request does
                                // not abandon focus twice.
                                audioFocusRequest = null;
                            }
                        }
                    }, 10000);
                }
            }
        }
    }

    /**
     * The helper is kept between requests so the sound is loaded only once; on the first request,
     * playback starts from the load callback.
     */
    private void startFindMyPhoneNotification() {
        Log.v(TAG, "startFindMyPhoneNotification");

        synchronized (ML) {
            if (ML.findMyPhoneHelper == null) {
                ML.findMyPhoneHelper = new FindMyPhoneHelper();
            }
            ML.findMyPhoneHelper.playSoundAndVibrate();
        }
    }
}
