/*
 * Builds and sends "BCBgWatchV2" analytics events, each from a static sender that creates a fresh
 * event, adds bucketed properties and passes it to StdAnalyticsManager.trackEvent. Process-kill
 * reports bucket the alive time in minutes. Broadcast and pending-intent reports take their key
 * from the last segment of the intent action, and send nothing when no key can be found. No state
 * is shared between calls.
 */
package com.ralrevio.support.analytics;

import java.util.concurrent.TimeUnit;

/**
 * This event is used to report background process kills
 *
 * @see "BCBgWatchV2"
 */
public class StdAnalyticsEvent_BCBgWatch extends StdAnalyticsEvent {

    public StdAnalyticsEvent_BCBgWatch() {
        super("BCBgWatchV2");
    }

    // Properties recorded:
    //
    // OnBGKillDet-AliveTime                   - Duration alive
    // OnBGKillDet-WasIdle                     - Was the app idle
    //
    // OnBGKillDet-FromForeground-AliveTime    - Duration alive if from App Switched To Background
    // OnBGKillDet-FromForeground-WasIdle      - Was idle if from App Switched To Background
    //
    // OnBGKillDet-FromNoProcess-AliveTime     - Duration alive if from No Process
    // OnBGKillDet-FromNoProcess-WasIdle       - Was idle if from No Process
    public static void sendEvent_OnBGProcessKillDetected(int durationAliveMins,
                                                         boolean isFromProcessOnAppSwitchedToBG,
                                                         boolean isIdle) {

        // Called with an int, so this class's int overload is chosen over the inherited long one;
        // both bucket alike, e.g. 3 gives "3 mins" and 45 gives "31-60 mins".
        String durationAliveMinsStr = getDurationMinsStr(durationAliveMins);

        StdAnalyticsEvent_BCBgWatch analyticsEvent = new StdAnalyticsEvent_BCBgWatch();

        analyticsEvent.putProperty("OnBGKillDet-AliveTime", durationAliveMinsStr);
        analyticsEvent.putProperty("OnBGKillDet-WasIdle", isIdle);

        // The same values are written again under origin-specific keys, so both the totals and the
        // split by origin can be read from one event.
        if (isFromProcessOnAppSwitchedToBG) {
            analyticsEvent.putProperty("OnBGKillDet-FromForeground-AliveTime", durationAliveMinsStr);
            analyticsEvent.putProperty("OnBGKillDet-FromForeground-WasIdle", isIdle);
        } else {
            analyticsEvent.putProperty("OnBGKillDet-FromNoProcess-AliveTime", durationAliveMinsStr);
            analyticsEvent.putProperty("OnBGKillDet-FromNoProcess-WasIdle", isIdle);
        }

        StdAnalyticsManager.trackEvent(analyticsEvent);
    }

    public static void sendEvent_OnHandleBroadcastIntent(String action, String auxInfo) {

        final String key = getKeyFromIntentAction(action);
        // Actions without a dot yield no key, and nothing is sent.
        if (key == null) return;

        StdAnalyticsEvent_BCBgWatch analyticsEvent = new StdAnalyticsEvent_BCBgWatch();
        analyticsEvent.putProperty(key + "-OnHandleBroadcastIntent-State", auxInfo);

        StdAnalyticsManager.trackEvent(analyticsEvent);
    }

    public static void sendEvent_OnProcessPendingBGIntent(String action, long delayMs, boolean isScrambled) {

        final String key = getKeyFromIntentAction(action);
        if (key == null) return;

        StdAnalyticsEvent_BCBgWatch analyticsEvent = new StdAnalyticsEvent_BCBgWatch();
        analyticsEvent.putProperty(key + "-OnProcPendingBGIntentDelayMs", getDurationSecsStr(delayMs));

        // Scrambled delays get an extra key holding the same bucket, so they can be filtered apart
        // from the plain delay property.
        if (isScrambled)
            analyticsEvent.putProperty(key + "-OnProcPendingBGIntentDelayMs-Scrambled", getDurationSecsStr(delayMs));

        StdAnalyticsManager.trackEvent(analyticsEvent);
    }

    private static String getKeyFromIntentAction(String action) {
        // Takes the text after the last dot, e.g. "android.intent.action.BOOT_COMPLETED" gives
        // "BOOT_COMPLETED"; an action ending in a dot gives an empty key, which is still used.
        final int index = action.lastIndexOf(".");
        if (index == -1) return null;

        final int offset = index + 1;
        if (offset > action.length()) return null;

        return action.substring(offset);
    }

    public static String getDurationMinsStr(int minutes) {
        if (minutes <= 5) return minutes + " mins";
        if (minutes <= 10) return "6-10 mins";
        if (minutes <= 15) return "11-15 mins";
        if (minutes <= 20) return "16-20 mins";
        if (minutes <= 25) return "21-25 mins";
        if (minutes <= 30) return "26-30 mins";
        if (minutes <= TimeUnit.HOURS.toMinutes(1)) return "31-60 mins";
        if (minutes <= TimeUnit.HOURS.toMinutes(3)) return "1-3 hours";
        return "> 3 hours";
    }

    /**
     * Checks the thresholds in order, so the first match wins: 2999 ms gives "< 3 secs", 7000 ms
     * "5-10 secs", 10500 ms "11-15 secs", 45 s "30-60 secs" and 20 minutes "11-30 mins"; anything
     * over three hours gives "> 3 hours".
     */
    public static String getDurationSecsStr(long durationMs) {

        if (durationMs < TimeUnit.SECONDS.toMillis(3)) return "< 3 secs";
        if (durationMs < TimeUnit.SECONDS.toMillis(5)) return "< 5 secs";
        if (durationMs <= TimeUnit.SECONDS.toMillis(10)) return "5-10 secs";
        if (durationMs <= TimeUnit.SECONDS.toMillis(15)) return "11-15 secs";
        if (durationMs <= TimeUnit.SECONDS.toMillis(20)) return "16-20 secs";
        if (durationMs <= TimeUnit.SECONDS.toMillis(25)) return "21-25 secs";
        if (durationMs <= TimeUnit.SECONDS.toMillis(30)) return "25-30 secs";
        if (durationMs <= TimeUnit.MINUTES.toMillis(1)) return "30-60 secs";
        if (durationMs <= TimeUnit.MINUTES.toMillis(10)) return "1-10 mins";
        if (durationMs <= TimeUnit.MINUTES.toMillis(30)) return "11-30 mins";
        if (durationMs <= TimeUnit.HOURS.toMillis(1)) return "30 -60 mins";
        if (durationMs <= TimeUnit.HOURS.toMillis(3)) return "1-3 hours";

        return "> 3 hours";
    }

}
