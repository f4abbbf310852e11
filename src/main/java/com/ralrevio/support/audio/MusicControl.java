/*
 * Simulates a hardware media button press by sending a key-down and key-up pair, for play/pause or
 * next track, through the AudioManager. The AudioManager passes them on to whichever app currently
 * handles media keys, and each method returns true once both events are dispatched.
 */
package com.ralrevio.support.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.ralrevio.common.log.Log;

public class MusicControl {
    static final String TAG = "MusicControl";

    public static boolean isMusicControlSupported() {
        return true;
    }

    public static boolean sendPlayPause(Context context) {
        if (isMusicControlSupported()) {
            Log.d(TAG, "sendPlayPause");
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Both events share one uptime base, with the down event stamped one millisecond
            // before the up event so the pair reads as one short press: an uptime of 5000 gives
            // down at 4999 and up at 5000.
            long uptime = SystemClock.uptimeMillis();

            KeyEvent eventdown = new KeyEvent(uptime - 1, uptime - 1,
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            // Down is dispatched before up, matching the order a physical press produces.
            mAudioManager.dispatchMediaKeyEvent(eventdown);

            KeyEvent eventup = new KeyEvent(uptime, uptime,
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
            mAudioManager.dispatchMediaKeyEvent(eventup);

            return true;
        } else {
            Log.e(TAG, "sendPlayPause not available on SDK 18 or below");
            return false;
        }
    }

    public static boolean sendSkip(Context context) {
        if (isMusicControlSupported()) {
            Log.d(TAG, "sendSkip");
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            long uptime = SystemClock.uptimeMillis();

            // Same two-event sequence as sendPlayPause, but with KEYCODE_MEDIA_NEXT so the
            // receiving player moves to the next track.
            KeyEvent eventdown = new KeyEvent(uptime - 1, uptime - 1,
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            mAudioManager.dispatchMediaKeyEvent(eventdown);

            KeyEvent eventup = new KeyEvent(uptime, uptime,
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
            mAudioManager.dispatchMediaKeyEvent(eventup);

            return true;
        } else {
            Log.e(TAG, "sendSkip not available on SDK 18 or below");
            return false;
        }
    }
}
