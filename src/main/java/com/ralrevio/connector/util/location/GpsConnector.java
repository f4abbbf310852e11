/*
 * Wraps the Android GPS provider. start registers one LocationListener with LocationManager, and
 * each fix is optionally corrected by a GpsLocationFixer, stored as the latest location and speed,
 * and posted to two listener sets on a callback Handler. All mutable state lives in the ML object
 * and is read and written under its lock, so getSpeedData and getLocation see consistent values.
 * ML.context doubles as the started flag: start does nothing while it is set, and stop does
 * nothing until it is set. stop clears both listener sets, so listeners must be added again after
 * each restart.
 */
package com.ralrevio.connector.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.capabilities.SpeedProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GpsConnector implements SpeedProvider {

	private static final String TAG = "GpsConnector";

	/**
	 * Listener used to receive Location updates.
	 */
	public interface Listener {

		/** Called when new location data is available. */
		public void onLocation(Location location);

	}

	/**
	 * Listener callbacks are posted to this handler instead of being invoked inline, so they are
	 * not called from inside the synchronized block in onLocationChanged.
	 */
	private final Handler mCallbackHandler = new Handler(TAG);

	/**
	 * Copy-on-write sets let posted runnables iterate while other threads add or remove listeners,
	 * and adding the same listener twice keeps one entry.
	 */
	private final Set<Listener> mGpsDataListeners = new CopyOnWriteArraySet<Listener>();

	// ------------------------------------------------------------------------------------------
	// DATA
	// ------------------------------------------------------------------------------------------

	private static class MustLock {
		Location location;
		SpeedProvider.Data gpsSpeedData;
		Context context;
		Gps.GpsLocationFixer gpsLocationFixer;
	}

	/**
	 * Single lock object guarding every field of MustLock; take it before reading or writing any
	 * of them.
	 */
	private final MustLock ML = new MustLock();

	public GpsConnector() {
	}

	/**
	 * Set a Listener to be notified of new GPS Data.
	 * 
	 * @param listener to receive call backs.
	 */
	public GpsConnector addListener(Listener listener) {
		mGpsDataListeners.add(listener);
		// Returns this so calls can be chained after construction.
		return this;
	}

	/**
	 * Remove a Location Listener.
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		mGpsDataListeners.remove(listener);
	}

	// ------------------------------------------------------------------------------------------
	// SpeedProvider Implementation
	// ------------------------------------------------------------------------------------------

	private final Set<SpeedProvider.Listener> mSpeedProviderListeners = new CopyOnWriteArraySet<SpeedProvider.Listener>();

	@Override
	public void addListener(SpeedProvider.Listener listener) {
		mSpeedProviderListeners.add(listener);
	}

	@Override
	public void removeListener(SpeedProvider.Listener listener) {
		mSpeedProviderListeners.remove(listener);
	}

	@Override
	public SpeedProvider.Data getSpeedData() {
		synchronized (ML) {
			// Null until the first fix arrives, and it keeps its last value after stop, because
			// stop does not clear it.
			return ML.gpsSpeedData;
		}
	}

	// ------------------------------------------------------------------------------------------
	// GPS
	// ------------------------------------------------------------------------------------------

	public Location getLocation(boolean allowLastKnown) {
		synchronized (ML) {
			// A stored fix, including one kept from an earlier run since stop does not clear it,
			// wins over the system's last known location.
			if (ML.location != null) {
				return ML.location;
			}

			// Falls back to the passive provider only while started, because ML.context is null
			// otherwise; a connector that is not started and has no fix returns null.
			if (allowLastKnown && ML.context != null) {
				return getLastKnownLocation(ML.context, ML.gpsLocationFixer);
			}

			return null;
		}
	}

	private final LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location == null)
				return;

			synchronized (ML) {
				if (ML.gpsLocationFixer != null) {
					// The fixer mutates the Location in place before speed is read, so both speed
					// data and location listeners see the corrected fix.
					ML.gpsLocationFixer.fixLocation(location);
				}

				final float speed = location.getSpeed();

				Log.v(TAG, "onLocationChanged", location, speed);

				final long nowMs = TimeInstant.nowMs();
				// The speed timestamp is the local receive time, not the Location's own time.
				ML.gpsSpeedData = new SpeedProvider.Data(nowMs, speed);
				// Speed notifications are posted before location notifications for the same fix.
				notifyGpsSpeedData(ML.gpsSpeedData);

				ML.location = location;
				notifyLocation(ML.location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

	};

	/**
	 * Start receiving updates.
	 * 
	 * @param context The Context to use when accessing LocationManager.
	 * @param gpsLocationFixer The GpsLocationFixer to be used to update all Locations received by LocationListener(s).
	 *            This may be null.
	 * @return boolean.
	 */
	@SuppressWarnings("deprecation")
	public boolean start(Context context, Gps.GpsLocationFixer gpsLocationFixer) {
		synchronized (ML) {
			// A non-null context means already started; a second start keeps the first context and
			// fixer and ignores the new ones.
			if (ML.context != null) {
				Log.v(TAG, "start already started");
				return true;
			}

			Log.v(TAG, "start");

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				Log.e(TAG, "start no locationManager");
				return false;
			}

			// Without fine location permission start fails and leaves the state unset, so a later
			// start can try again.
			if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "start no permission");
				return false;
			}

			try {
				// Zero minimum time and zero minimum distance ask for every GPS update.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
			} catch (Exception e) {
				Log.e(TAG, "start Exception", e);
				e.printStackTrace();
				return false;
			}

			// Recorded only after registration succeeds, so every failure path above leaves the
			// connector stopped.
			ML.context = context;
			ML.gpsLocationFixer = gpsLocationFixer;
		}

		return true;
	}

	/**
	 * Stop receiving updates.
	 */
	@SuppressWarnings("deprecation")
	public void stop() {
		final Context context;

		synchronized (ML) {
			if (ML.context == null) {
				Log.v(TAG, "stop already stopped");
				return;
			}

			Log.v(TAG, "stop");

			// The context is copied out and the state is cleared under the lock; unregistration
			// below runs outside it.
			context = ML.context;
			ML.context = null;
			ML.gpsLocationFixer = null;
		}

		// Any runnable already posted that runs after this iterates an empty set and delivers
		// nothing.
		mGpsDataListeners.clear();
		mSpeedProviderListeners.clear();

		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			Log.e(TAG, "stop no LocationManager");
			return;
		}

		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "stop no permissions");
			return;
		}

		locationManager.removeUpdates(mLocationListener);
	}

	private void notifyGpsSpeedData(final SpeedProvider.Data data) {
		Log.v(TAG, "notifyGpsSpeedData", data);

		// Skips the post when nobody listens; data is final, so each runnable delivers the values
		// it was created with.
		if (mSpeedProviderListeners.isEmpty()) {
			return;
		}

		mCallbackHandler.post(new Runnable() {

			@Override
			public void run() {
				for (SpeedProvider.Listener listener : mSpeedProviderListeners) {
					listener.onSpeedData(data);
				}
			}

		});
	}

	private void notifyLocation(final Location location) {
		Log.v(TAG, "notifyLocation", location);

		if (mGpsDataListeners.isEmpty()) {
			return;
		}

		mCallbackHandler.post(new Runnable() {

			@Override
			public void run() {
				for (Listener listener : mGpsDataListeners) {
					listener.onLocation(location);
				}
			}

		});
	}

	/**
	 * @param context The Application Context.
	 * @param gpsLocationFixer The GpsLocationFixer to be used to update the Location if not null.
	 * @return The last known Location recived if available.
	 */
	public static Location getLastKnownLocation(Context context, Gps.GpsLocationFixer gpsLocationFixer) {
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return null;
		}

		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}

		// Reads the passive provider's cached fix without requesting a new one.
		Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (passiveLocation == null) {
			return null;
		} else {
			if (gpsLocationFixer != null) {
				// The correction is applied to the returned object in place before the caller sees
				// it.
				gpsLocationFixer.fixLocation(passiveLocation);
			}
			return passiveLocation;
		}
	}

	/**
	 * @param context The Application Context.
	 * @return true if the location services are enabled.
	 */
	public static boolean isLocationServicesEnabled(Context context) {
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			Log.e(TAG, "isLocationServicesEnabled no locationManager");
			return false;
		}

		boolean gpsEnabled;
		boolean networkEnabled;

		// A provider that throws is treated as disabled
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			Log.e(TAG, "isLocationServicesEnabled no GPS_PROVIDER", e);
			gpsEnabled = false;
		}

		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			Log.e(TAG, "isLocationServicesEnabled no NETWORK_PROVIDER", e);
			networkEnabled = false;
		}

		// True if either provider is on; for example, GPS off and network on still returns true.
		return gpsEnabled || networkEnabled;
	}

}
