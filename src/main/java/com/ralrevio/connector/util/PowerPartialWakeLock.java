package com.ralrevio.connector.util;

import android.content.Context;
import android.os.PowerManager;

import com.ralrevio.common.log.Log;

/**
 * A partial wake lock that keeps the CPU running while it is held. It is not reference counted:
 * acquiring a held lock or releasing a free one does nothing.
 */
public class PowerPartialWakeLock {

    private final String tag;

    private PowerManager.WakeLock wakeLock;

    public PowerPartialWakeLock(String tag) {
        this.tag = tag;
    }

    public synchronized void acquire(Context context) {
        if (isHeld()) {
            return;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                Log.e(tag, "acquire no PowerManager");
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PowerPartialWakeLock:" + tag);
            wakeLock.setReferenceCounted(false);
        }
        Log.v(tag, "PowerPartialWakeLock acquire");
        wakeLock.acquire();
    }

    /**
     * Acquires the lock if acquire is true, else releases it.
     */
    public void acquire(Context context, boolean acquire) {
        if (acquire) {
            acquire(context);
        } else {
            release();
        }
    }

    public synchronized void release() {
        if (isHeld()) {
            Log.v(tag, "PowerPartialWakeLock release");
            wakeLock.release();
        }
    }

    public synchronized boolean isHeld() {
        return wakeLock != null && wakeLock.isHeld();
    }
}
