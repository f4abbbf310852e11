/*
 * Owns one TextToSpeech engine whose life follows the manager: onStart creates the engine and
 * starts a broadcast receiver, and onStop shuts both down. Each spoken text takes transient audio
 * focus, which the utterance listener, stopSpeaking or a rejected request gives back. The engine
 * and AudioManager sit in one holder that is also the lock, and every read or change of them
 * happens inside blocks synchronized on it. Three broadcast actions can trigger or stop speech.
 */
package com.ralrevio.support.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.HashMap;

public class StdTextToSpeechManager extends StdManager {

    private static final String TAG = "StdTextToSpeechManager";
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Groups the fields that may only be touched while holding ML; requestTts sets the engine and
     * its AudioManager together, and releaseTts clears them together.
     */
    private final static class MustLock {
        TextToSpeech tts;
        AudioManager audioManager;
    }

    private final StdTextToSpeechManager.MustLock ML = new StdTextToSpeechManager.MustLock();

    public void speak(Object o, boolean interrupt) {
        // ToString.fromStrOrId turns o into the text to speak, using the manager's context, before
        // any check that the engine exists.
        String str = ToString.fromStrOrId(getContext(), o);

        // The engine reference is copied under the lock and used outside it, so the lock is not
        // held while speech is queued; a null copy means onStart has not run or onStop already
        // released the engine.
        final TextToSpeech tts;
        synchronized (ML) {
            tts = ML.tts;
        }

        if (tts == null) {
            Log.e(TAG, "speak not initialised", str, interrupt);
            return;
        }

        Log.d(TAG, "speak", str, interrupt);
        // Transient focus lets other audio resume afterwards; it is released in onDone, onError,
        // stopSpeaking, or below if the engine rejects the request.
        requestAudioFocus();
        String utteranceId = "Wahoo" + TimeInstant.nowMs();

        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        // QUEUE_FLUSH drops whatever is playing or pending before speaking, and QUEUE_ADD appends
        // after it; for example, interrupt=false while a sentence plays makes the new text follow
        // that sentence.
        int mode = interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;

        // Only a SUCCESS result counts as queued; any other result leaves no utterance whose
        // callbacks would release focus, hence the release just below.
        final boolean ok = tts.speak(str, mode, params) == TextToSpeech.SUCCESS;
        Log.de(TAG, ok, "speak", ToString.ok(ok), str, interrupt);
        if (!ok) {
            releaseAudioFocus();
        }
    }

    public void stopSpeaking() {
        synchronized (ML) {
            if (ML.tts == null) {
                Log.e(TAG, "stopSpeaking not initialised");
                return;
            }

            Log.d(TAG, "stopSpeaking");

            // Focus is released right after stopping, rather than being left to the progress
            // listener.
            ML.tts.stop();
            releaseAudioFocus();
        }
    }

    public StdTextToSpeechManager(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        requestTts();
        mTestReceiver.start(getContext());
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        releaseTts();
        mTestReceiver.stop();
    }

    private void releaseAudioFocus() {
        Log.d(TAG, "releaseAudioFocus");

        // AudioManager failures are logged and swallowed, so a focus problem does not propagate
        // into speak or releaseTts.
        try {
            synchronized (ML) {
                if (ML.audioManager != null) {
                    ML.audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "releaseAudioFocus Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    private void releaseTts() {
        synchronized (ML) {
            if (ML.tts == null) {
                Log.e(TAG, "releaseTts already released");
                return;
            }

            Log.d(TAG, "releaseTts");
            // The engine is stopped before shutdown, and focus is released before audioManager is
            // cleared, because releaseAudioFocus does nothing once audioManager is null.
            ML.tts.stop();
            ML.tts.shutdown();

            releaseAudioFocus();

            ML.tts = null;
            ML.audioManager = null;
        }
    }

    private void requestAudioFocus() {
        Log.d(TAG, "requestAudioFocus");

        // As with release, exceptions are only logged, and the request's result is ignored, so
        // speak goes ahead whether or not focus was granted.
        try {
            synchronized (ML) {
                if (ML.audioManager != null) {
                    ML.audioManager.requestAudioFocus(
                            mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "requestAudioFocus Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    private void requestTts() {
        synchronized (ML) {
            if (ML.tts != null) {
                Log.e(TAG, "requestTts already initialised");
                return;
            }

            Log.d(TAG, "requestTts");

            Context context = getContext();
            ML.audioManager = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
            ML.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    boolean ok = status == TextToSpeech.SUCCESS;
                    Log.de(TAG, ok, "<< OnInitListener onInit", ToString.ok(ok));

                    synchronized (ML) {
                        // If releaseTts ran before initialisation finished, the field is already
                        // null and no engine is left to attach the listener to.
                        if (ML.tts == null) {
                            return;
                        }

                        // The progress listener is attached whenever the engine is still held,
                        // whatever the init status.
                        ML.tts.setOnUtteranceProgressListener(mUtteranceProgressListener);
                    }
                }
            });
        }
    }

    private static StdTextToSpeechManager sInstance;

    public static StdTextToSpeechManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdTextToSpeechManager.class);
        return sInstance;
    }


     /**
      * Focus changes are only logged; speech is not paused or ducked in response.
      */
     private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener  = (focusChange)  -> {
         switch (focusChange) {
             case AudioManager.AUDIOFOCUS_GAIN:
                 Log.d(TAG, "<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_GAIN");
                 break;
             case AudioManager.AUDIOFOCUS_LOSS:
                 Log.d(TAG, "<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_LOSS");
                 break;
             case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                 Log.d(TAG, "<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                 break;
             case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                 Log.d(TAG, "<< OnAudioFocusChangeListener onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                 break;
         }
     };

    private final UtteranceProgressListener mUtteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            Log.d(TAG, "<< UtteranceProgressListener onStart", utteranceId);
        }

        @Override
        public void onDone(String utteranceId) {
            // Finishing or failing an utterance gives back the focus that speak requested.
            Log.d(TAG, "<< UtteranceProgressListener onDone", utteranceId);
            releaseAudioFocus();
        }

        @Override
        public void onError(String utteranceId) {
            Log.e(TAG, "<< UtteranceProgressListener onError", utteranceId);
            releaseAudioFocus();
        }
    };

    /**
     * Started in onStart and stopped in onStop, so these actions work only while the manager is
     * running.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        
        private static final String PREFIX = "com.ralrevio.support.audio.StdTextToSpeechManager.";
        private static final String SPEAK = PREFIX + "SPEAK";
        private static final String SPEAK_HI = PREFIX + "SPEAK_HI";
        private static final String STOP_SPEAKING = PREFIX + "STOP_SPEAKING";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            // Action names are PREFIX followed by SPEAK, SPEAK_HI or STOP_SPEAKING. For example,
            // SPEAK_HI with the extra msg="hello" calls speak("hello", true) and flushes any
            // queued speech, while an intent with no msg extra is ignored.
            switch (action) {
                case SPEAK: {
                    String str = intent.getStringExtra("msg");
                    if (str != null) {
                        speak(str, false);
                    }
                    break;
                }
                case SPEAK_HI: {
                    String str = intent.getStringExtra("msg");
                    if (str != null) {
                        speak(str, true);
                    }
                    break;
                }
                case STOP_SPEAKING: {
                    stopSpeaking();
                    break;
                }
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(SPEAK);
            filter.addAction(SPEAK_HI);
            filter.addAction(STOP_SPEAKING);
        }
    };
}
