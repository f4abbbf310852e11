package com.ralrevio.common.net;

import android.os.Looper;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class HostResolver {

    private static final String TAG = "HostResolver";

    public interface ResolveListener {

        /**
         * May be called on main thread.
         */
        void onComplete();

    }

    /**
     * Maps hostname to the uptime in ms of its last successful lookup. It is shared by all
     * threads, so every access is under synchronized (sCache).
     */
    private static final Map<String, Long> sCache = new HashMap<>();

    /**
     * Tries to resolve the host name, up to five attempts with a one second pause after each failure.
     * <p>
     * BLOCKING
     */
    public static void resolveHost(String hostname) {
        // Can block for five lookups plus about five seconds of sleep, so it must not run on the
        // main thread.
        ThreadChecker.assertWorker();

        // A success within the last 20 seconds skips the lookup entirely.
        if (isRecentlyResolved(hostname)) {
            return;
        }

        int retries = 0;
        final int maxRetries = 5;

        while (retries < maxRetries) {
            retries++;
            try {
                InetAddress address = InetAddress.getByName(hostname);
                if (retries == 1) {
                    Log.v(TAG, "resolveHost", hostname, "resolved to", address, "on first attempt");
                } else {
                    Log.w(TAG, "resolveHost " + hostname + " resolved to", address, "on attempt", retries);
                }

                // Only successes are recorded. After five failures nothing is cached, so the next
                // call tries again.
                synchronized (sCache) {
                    sCache.put(hostname, TimePeriod.upTimeMs());
                }

                return;
            } catch (UnknownHostException e) {
                Log.w(TAG, "resolveHost UnknownHostException", hostname, "resolution failed on attempt", retries);

                try {
                    // The pause also follows the fifth failure, just before the loop ends.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Invokes the ResolveListener when the host is already resolved, or once the
     * resolution attempts have finished. Nothing is invoked if the current thread has no looper.
     * <p>
     * NON-BLOCKING
     */
    public static void resolveHostSafe(final String hostname, final ResolveListener listener) {
        if (isRecentlyResolved(hostname)) {
            listener.onComplete();

        } else { // Value is not cached

            final Looper looper = Looper.myLooper();

            // Without a looper the listener is never called.
            if (looper == null) {
                Log.e(TAG, "resolveHostSafe no looper");

            } else if (looper.equals(Looper.getMainLooper())) { // The main thread must not block
                // On the main thread the lookup runs in a background task, and the listener is
                // called from its onComplete.
                new AsyncTask<Void, Void, Void>(TAG, "resolveHostSafe") {

                    @Override
                    protected Void onBackground(final Void[] params) {
                        resolveHost(hostname);
                        return null;
                    }

                    @Override
                    protected void onComplete(Void result,
                                              boolean interruptedWhileInBackground) {
                        listener.onComplete();
                    }
                }.start();

            } else {
                // On any other looper thread the lookup runs inline, and the listener is called on
                // that same thread.
                resolveHost(hostname);
                listener.onComplete();
            }
        }
    }

    /**
     * @return true if the host was resolved within the last 20 seconds
     */
    private static boolean isRecentlyResolved(String hostname) {
        synchronized (sCache) {
            Long resolutionMs = sCache.get(hostname);
            if (resolutionMs != null) {
                // Stale entries stay in the map but count as not resolved.
                if (TimePeriod.upTimeHasElapsed(resolutionMs, 20000L)) {
                    // Previously resolved but now stale
                } else {
                    return true; // Previously resolved
                }
            }

            return false;
        }
    }
}
