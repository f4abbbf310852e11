package com.ralrevio.connector.util.location;

import android.content.Context;
import android.location.Location;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.capabilities.Gps;

/**
 * Waits for one Location that meets the accuracy limits, or for the timeout, then stops itself.
 * Its listener is added only once, in the constructor, and GpsConnector.stop drops it, so after
 * stop a later start can only end in onTimeout.
 */
public class GpsLocationRequest {

	private final String TAG;

	private final Handler mHandler;
	
	private final GpsConnector mGpsConnector;

	private boolean mIsActive;

	private final Integer mHorizontalAccuracyM;
	private final Integer mVerticalAccuracyM;
	private final Integer mTimeoutMs;
	private final GpsLocationRequestCallback mCallback;

	/**
	 * Callbacks which the client will provide to GpsLocationRequest.
	 */
	public interface GpsLocationRequestCallback {
		/**
		 * Called when a Location is received with sufficient accuracy as defined in the acceptableHorizontalAccuracyM
		 * and acceptableVerticalAccuracyM.
		 * 
		 * @param location Location.
		 */
		public void onLocation(Location location);

		/**
		 * Called if there is a time out trying to obtain a Location with sufficient accuracy.
		 * 
		 * @param bestLocation The most recent Location received, or the last known Location if none was received. Its
		 *            horizontal or vertical accuracy may not be within the requested limits. This may be null.
		 */
		public void onTimeout(Location bestLocation);
	}

	/**
	 * @param acceptableHorizontalAccuracyM Location must be <= this. If not set, any Location event will be treated as
	 *            the Location.
	 * @param acceptableVerticalAccuracyM Location must be <= this. If not set, any Location event will be treated as
	 *            the Location.
	 * @param timeoutMs After this amount of time the call back will be called with the most recent Location, the last
	 *            known Location, or null. If not set, the callback will only be called once we have a Location meeting
	 *            the accuracy requirements.
	 * @param callback Callback to be given when we receive an acceptable Location or a timeout waiting for one.
	 * @param loggingName TAG is "GpsLocationRequest-"+loggingName.
	 */
	public GpsLocationRequest(Integer acceptableHorizontalAccuracyM,
							  Integer acceptableVerticalAccuracyM, 
							  Integer timeoutMs,
			GpsLocationRequestCallback callback, String loggingName) {
		TAG = "GpsLocationRequest-" + loggingName;
		mHandler = Handler.main(TAG);
		
		mHorizontalAccuracyM = acceptableHorizontalAccuracyM;
		mVerticalAccuracyM = acceptableVerticalAccuracyM;
		mTimeoutMs = timeoutMs;
		mCallback = callback;
		mGpsConnector = new GpsConnector();
		mGpsConnector.addListener(new GpsConnector.Listener() {

			@Override
			public void onLocation(Location location) {
				GpsLocationRequest.this.onLocation(location);
			}
			
		});
	}

	/**
	 * @return The most recent Location received, the last known Location, or null.
	 */
	public Location getLocation() {
		return mGpsConnector.getLocation(true);
	}

	/**
	 * @return true if we are trying to obtain a Location to meet our criteria, false if we have a Location or timed
	 *         out.
	 */
	public boolean isActive() {
		return mIsActive;
	}

	public void start(Context context, Gps.GpsLocationFixer gpsLocationFixer) {
		Log.v(TAG, "start");
		mIsActive = true;
		// The result of start is ignored. If it fails, the timeout still fires when set, and with
		// no timeout no callback is made.
		mGpsConnector.start(context, gpsLocationFixer);
		if (mTimeoutMs != null) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onTimeout();
				}
			}, mTimeoutMs);
		}
	}
	
	public void stop() {
		Log.v(TAG, "stop");
		mGpsConnector.stop();
		// Removing the pending timeout here means the request ends with a single callback.
		mHandler.removeCallbacksAndMessages(null);
		mIsActive = false;
	}
	
	private void onLocation(Location location) {
		if (mHorizontalAccuracyM != null) {
			if (!location.hasAccuracy()) {
				Log.v(TAG, "onLocation", location, "no horizontal accuracy");
				return;
			}

			// Accuracies are in meters and equality passes: with a limit of 10, 10.0 is accepted
			// and 12.5 is rejected. A fix with no accuracy is rejected whenever a limit is set.
			if (location.getAccuracy() > mHorizontalAccuracyM) {
				Log.v(TAG, "onLocation", location, "insufficient horizontal accuracy");
				return;
			}
		}
		
		if (mVerticalAccuracyM != null) {
			if (!location.hasVerticalAccuracy()) {
				Log.v(TAG, "onLocation", location, "no verical accuracy");
				return;
			}

			if (location.getVerticalAccuracyMeters() > mVerticalAccuracyM) {
				Log.v(TAG, "onLocation", location, "insufficient verical accuracy");
				return;
			}
		}
		
		Log.v(TAG, "onLocation", location);
		mCallback.onLocation(location);
		stop();
	}
	
	private void onTimeout() {
		// This must be read before stop(), because stop clears the connector's context and the
		// last-known fallback then returns null.
		final Location location = getLocation();
		Log.v(TAG, "onTimeout", location);
		mCallback.onTimeout(location);
		stop();
	}

}
