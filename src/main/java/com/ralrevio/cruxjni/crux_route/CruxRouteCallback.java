/*
 * Pairs a native route-event callback object, reached through a long handle, with an optional Java
 * Callback. notifyRouteEvent pushes an event into the native object, and onEventFromCrux hands an
 * event to the Java Callback when one was given. The natives here are instance methods, so the
 * native side receives this Java object as well as the handle. createWrapper is the only way to
 * build one, and destroy or finalize releases the handle.
 */
package com.ralrevio.cruxjni.crux_route;

import androidx.annotation.IntDef;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxRouteCallback implements CruxJniObject {
	@Override
	public long getBorrowedInstance() {
		// Unlike CruxRoute, this asks the native side which handle to lend out rather than
		// returning instance itself.
		return get_borrowed_instance(instance);
	}

	private long instance;
	private boolean instance_is_owned;

	private CruxRouteCallback() {
	}

	/**
	 * May be null, in which case onEventFromCrux drops events.
	 */
	private Callback callback;

	public static class CruxRouteEventType {
		public static final int ROUTE_INFO_CHANGED = 0;
		public static final int NAVIGATOR_STATE_CHANGED = 1;
		public static final int NAVIGATOR_LOCATION_PROCESSED = 2;
		public static final int NAVIGATOR_COURSE_POINT_IMMINENT = 3;
		public static final int NAVIGATOR_ROUTE_STARTED = 4;
		public static final int NAVIGATOR_ROUTE_COMPLETED = 5;
		public static final int NAVIGATOR_CLIMB_STARTED = 6;
		public static final int NAVIGATOR_CLIMB_COMPLETE = 7;
		public static final int NAVIGATOR_CLIMB_STATE_CHANGED = 8;
		public static final int NAVIGATOR_STREET_NAME_IMMINENT = 9;

		@IntDef({ROUTE_INFO_CHANGED,
				NAVIGATOR_STATE_CHANGED,
				NAVIGATOR_LOCATION_PROCESSED,
				NAVIGATOR_COURSE_POINT_IMMINENT,
				NAVIGATOR_ROUTE_STARTED,
				NAVIGATOR_ROUTE_COMPLETED,
				NAVIGATOR_CLIMB_STARTED,
				NAVIGATOR_CLIMB_COMPLETE,
				NAVIGATOR_CLIMB_STATE_CHANGED,
				NAVIGATOR_STREET_NAME_IMMINENT})
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxRouteEventTypeEnum {

		}

		/**
		 * Maps an event code to its constant name. Codes outside 0 to 9 give UNKNOWN_ plus the
		 * number, so 12 gives "UNKNOWN_12".
		 */
		public static String toString(@CruxRouteEventTypeEnum int routeEventType) {
			switch (routeEventType) {
				case ROUTE_INFO_CHANGED:
					return "ROUTE_INFO_CHANGED";
				case NAVIGATOR_STATE_CHANGED:
					return "NAVIGATOR_STATE_CHANGED";
				case NAVIGATOR_LOCATION_PROCESSED:
					return "NAVIGATOR_LOCATION_PROCESSED";
				case NAVIGATOR_COURSE_POINT_IMMINENT:
					return "NAVIGATOR_COURSE_POINT_IMMINENT";
				case NAVIGATOR_ROUTE_STARTED:
					return "NAVIGATOR_ROUTE_STARTED";
				case NAVIGATOR_ROUTE_COMPLETED:
					return "NAVIGATOR_ROUTE_COMPLETED";
				case NAVIGATOR_CLIMB_STARTED:
					return "NAVIGATOR_CLIMB_STARTED";
				case NAVIGATOR_CLIMB_COMPLETE:
					return "NAVIGATOR_CLIMB_COMPLETE";
				case NAVIGATOR_CLIMB_STATE_CHANGED:
					return "NAVIGATOR_CLIMB_STATE_CHANGED";
				case NAVIGATOR_STREET_NAME_IMMINENT:
					return "NAVIGATOR_STREET_NAME_IMMINENT";
				default:
					return "UNKNOWN_" + routeEventType;
			}
		}
	}

	public static CruxRouteCallback createWrapper(Callback callback) {
		CruxRouteCallback obj = new CruxRouteCallback();
		// create is an instance native here, called on the new object before its fields are set.
		obj.instance = obj.create();
		obj.instance_is_owned = true;
		obj.callback = callback;
		return obj;
	}

	/**
	 * Zeroing the handle keeps the later finalize call from releasing it a second time.
	 */
	public void destroy() {
		if (instance != 0 && instance_is_owned) {
			destroy(instance);
			instance = 0;
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		destroy();
	}

	/**
	 * Forwards the route handle, event code and point handle to the native object behind this
	 * wrapper's handle.
	 */
	public void notifyRouteEvent(long crux_route_ptr, @CruxRouteEventType.CruxRouteEventTypeEnum int route_event, long fitness_point_ptr) {
		notify_route_event(instance, crux_route_ptr, route_event, fitness_point_ptr);
	}


	/**
	 * Drops the event when no Callback was given to createWrapper.
	 */
	public final void onEventFromCrux(long crux_route_ptr, @CruxRouteEventType.CruxRouteEventTypeEnum int route_event, long fitness_point_ptr) {
		if (callback != null) {
			callback.onEventFromCrux(crux_route_ptr, route_event, fitness_point_ptr);
		}
	}


	private native long create();
	private native void destroy(long obj);
	private native long get_borrowed_instance(long obj);
	private native void notify_route_event(long obj, long crux_route_ptr, int route_event, long fitness_point_ptr);

	/**
	 * Its one method has an empty default body, so the interface has no abstract method and cannot
	 * be a lambda target. Implementers use a class or an anonymous class and override only what
	 * they need.
	 */
	public interface Callback {
		default void onEventFromCrux(long crux_route_ptr, @CruxRouteEventType.CruxRouteEventTypeEnum int route_event, long fitness_point_ptr) {

		}
	}

}
