/*
 * Builds an analytics event for creating, updating or deleting a custom alert, named after the
 * action. It records the alert's threshold under a unit-specific key, along with its repeat flag,
 * title length and workout group. Only the title's length is kept, not its text.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdAnalyticsEvent_CustomAlerts extends StdAnalyticsEvent {

	public static class EventType {

		@Retention(RetentionPolicy.SOURCE)
		public @interface EventTypeEnum {
		}

		public static final int CREATE = 0;
		public static final int UPDATE = 1;
		public static final int DELETE = 2;

		/**
		 * Turns an action code into the event-name suffix, e.g. UPDATE yields
		 * "CustomAlerts-Update". An unknown code such as 5 is passed to Log.assert_ and yields
		 * "Unknown_5".
		 */
		public static String toString(@EventTypeEnum int eventType) {
			switch (eventType) {
				case CREATE: return "Create";
				case UPDATE: return "Update";
				case DELETE: return "Delete";
				default:
					Log.assert_(eventType);
					return "Unknown_" + eventType;
			}
		}
	}

    public StdAnalyticsEvent_CustomAlerts(@EventType.EventTypeEnum int eventType, String title, float value, int intervalType, boolean repeating, int workoutGroup) {
        super("CustomAlerts-" + EventType.toString(eventType));
        // The interval type picks the key for value: 1 is seconds, 2 metres, 4 kilocalories, and 0
        // or 3 unknown-interval. Any other type stores no value.
        switch (intervalType) {
            case 0:
                putProperty("unknown-interval", value);
                break ;
            case 1:
                putProperty("duration-sec", value);
                break ;
            case 2:
                putProperty("distance-m", value);
                break ;
            case 3:
                putProperty("unknown-interval", value);
                break ;
            case 4:
                putProperty("calories-kcal", value);
                break ;
            default:
                break ;
        }
        putProperty("repeating", repeating);
        putProperty("enabled", true);
        putProperty("provider-type", "WAHOO");
        // title must be non-null, since its length is read directly.
        putProperty("title-length", title.length());
        putProperty("workout-group", CruxWorkoutType_.CruxWorkoutTypeGroup.toString(workoutGroup));
    }
}
