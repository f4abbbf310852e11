/*
 * Builds a "SensorPairing" event recording where pairing started and, when known, whether
 * onboarding finished. The origin integers are checked at compile time through IntDef, and
 * getString turns them into text.
 */
package com.ralrevio.support.analytics;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdAnalyticsEvent_SensorPairing extends StdAnalyticsEvent {

  public static class SensorPairingOriginType {

    public static final int QUICK_PAIR = 0;
    public static final int ONBOARDING = 1;
    public static final int SETTINGS = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({QUICK_PAIR, ONBOARDING, SETTINGS})
    public @interface SensorPairingOriginTypeEnum {

    }

    @NonNull
    public static String getString(@SensorPairingOriginTypeEnum int type) {
      switch (type) {
      case QUICK_PAIR:
        return "QuickPair";
      case ONBOARDING:
        return "Onboarding";
      case SETTINGS:
        return "Settings";
      default:
        return "Unknown";
      }
    }
  }


  public StdAnalyticsEvent_SensorPairing(@SensorPairingOriginType.SensorPairingOriginTypeEnum int origin,
      @Nullable Boolean onboardingCompleted) {
    super("SensorPairing");
    putProperty("Origin", SensorPairingOriginType.getString(origin));
    // A null flag leaves out the OnboardingCompleted property entirely. true gives "Completed" and
    // false gives "Cancelled".
    if (onboardingCompleted != null) {
      putProperty("OnboardingCompleted", onboardingCompleted ? "Completed" : "Cancelled");
    }
  }
}
