/*
 * Owns the hardware connector, the current WorkoutSession and the location and data helpers for
 * the app's sensor work, and hands clients a SensorManagerBinder on bind. onCreate initializes
 * settings, the database and the key store before building the connector and starting the other
 * helpers; onDestroy shuts them down and nulls the connector. Most sensor methods check the
 * connector and report through ErrorReporter instead of calling it when it is null. A session must
 * be started with startNewSession before startWorkoutForeground, which reads its profile, posts
 * the workout notification and takes a partial wake lock that stopWorkoutForeground releases.
 */
package com.ralrevio.fitness.sensor.management;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.ralrevio.common.location.LocationTracker;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnector;
import com.ralrevio.connector.HardwareConnectorListener;
import com.ralrevio.connector.conn.connections.ConnectionParams;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.SensorProduct;
import com.ralrevio.connector.discovery.types.DiscoveryFilter;
import com.ralrevio.connector.discovery.types.DiscoveryResult;
import com.ralrevio.fitness.AppSettings;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.data.model.Profile;
import com.ralrevio.fitness.data.model.User;
import com.ralrevio.fitness.ui.workout.WorkoutActivity;
import com.ralrevio.fitness.util.DataHelper;
import com.ralrevio.fitness.util.DatabaseManager;
import com.ralrevio.fitness.util.ErrorReporter;
import com.ralrevio.fitness.util.KeyManager;
import com.ralrevio.support.manager.SupportManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the hardware connector and the current workout session,
 * and keeps a running workout in the foreground.
 */
public class SensorManagerService extends Service {

	final static Logger LOG = new Logger("SensorManagerService");
	
	public static final String EXTRA_DEVICE = "com.ralrevio.fitness.extra.DEVICE";
	
	public static final String ACTION_FIRMWARE_UPDATE_REQUIRED = "com.ralrevio.fitness.action.FIRMWARE_UPDATE_REQUIRED";
	
	public static final long TIMEOUT_MS = 5*60*1000; // 5 minutes
		
	/**
	 * Created and acquired in startWorkoutForeground; it is null until then, so
	 * stopWorkoutForeground needs a prior start call.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	private final SensorManagerListener listener = new SensorManagerListenerImpl(this);
	
	/**
	 * True only between startWorkoutForeground and stopWorkoutForeground; onTaskRemoved reads it
	 * to decide whether to stop.
	 */
	boolean foregrounded = false;
	
	/**
	 * Counts onBind and onUnbind calls and is only logged. Android calls onBind once per distinct
	 * intent and reuses the binder for later clients, so this is not a count of clients.
	 */
	private int bindCount = 0;
	
	private HardwareConnector hardwareConnector;
	
	private final IBinder binder = new SensorManagerBinder(this);
	
	private final HardwareConnectorListener hardwareListener = new SensorConnectorListener(this);
	
	private final DataHelper dataHelper = new DataHelper(); 
	
	private final LocationTracker locationTracker = new LocationTracker();
	
	/**
	 * Null until startNewSession succeeds; nothing in this class clears it.
	 */
	WorkoutSession session;
	
	public WorkoutSession getSession() {
		return session;
	}

    @Override
	public IBinder onBind(Intent intent) {
	    bindCount++;
	    LOG.d("onBind",bindCount);
	    return binder;
	}

    @Override
	public void onCreate() {
		LOG.d("onCreate");
		
		// These initializations come first because later steps read them, such as
		// AppSettings.isLocationEnabled just below, and because other classes, for example
		// BasicAuthShareSite through KeyManager and DatabaseManager, depend on them being ready.
		AppSettings.init(this);
		DatabaseManager.init(this);
		KeyManager.init(this);
		
		hardwareConnector = new HardwareConnector(this,hardwareListener);
		
		dataHelper.start(this);
		
		if (AppSettings.isLocationEnabled()) {
    	    Criteria criteria = new Criteria();
    	    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    	    LocationManager m = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	    // Asks only among enabled providers for one with fine accuracy; the result can be null
    	    // when none is enabled and is passed to the tracker as is.
    	    String provider = m.getBestProvider(criteria, true);
    		locationTracker.start(this,provider);
		}
		
		listener.start(this);
		
		SupportManager.start(this);
	}

	@Override
	public void onDestroy() {
		LOG.d("onDestroy");
		// Nulling the connector after shutdown makes the guarded methods below report an error
		// instead of using a shut-down connector.
		hardwareConnector.shutdown();
		hardwareConnector = null;
		
		dataHelper.stop();		
		locationTracker.stop();
		
		listener.stop();
		 
	}

	@Override
	public void onLowMemory() {
		LOG.e("onLowMemory");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
	    LOG.d("onTaskRemoved");
	    // When the user removes the app's task, the service stops itself only if a session exists
	    // and is not in the foreground; a foreground workout keeps running, and without a session
	    // the service stays alive.
	    if (session != null && !foregrounded) {
	    	LOG.d("onTaskRemoved not foregrounded, calling stopSelf()");
	    	this.stopSelf();
	    }
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		bindCount--;
		LOG.d("onUnbind",bindCount);
		// Returning false means Android will not call onRebind for later binds.
		return false;
	}
		
	/**
	 * Returns null, after reporting, when the connector is missing, so callers must handle a null
	 * connection.
	 */
	public SensorConnection getSensorConnection(SensorProduct id) {
		SensorConnection result = null;
		if ( hardwareConnector != null) {
			result = hardwareConnector.getSensorConnection(id);
		} else {
			ErrorReporter.getInstance(this).report(LOG.getTag(), "getSensorConnection", "mHardwareConnector is null" );
		}
		return result;
	}
	
	public boolean isDiscovering() {
		boolean isDiscovering = false;
		if ( hardwareConnector != null) {
			isDiscovering = hardwareConnector.isDiscovering();
		} else {
			ErrorReporter.getInstance(this).report(LOG.getTag(), "isDiscovering", "mHardwareConnector is null" );
		}
		return isDiscovering;
	}
	
	public SensorConnection connectSensor(SensorProduct product, ConnectionParams connectParams) {
		SensorConnection result = hardwareConnector.connectSensor(product,connectParams);
		return result;
	}
	
	/**
	 * Starts sensor discovery.
	 */
	public DiscoveryResult startDiscovery( DiscoveryFilter filter) {
		
		// FAILED is the result when there is no connector to start discovery on.
		DiscoveryResult result = DiscoveryResult.FAILED;
		if ( hardwareConnector != null) {
			result = hardwareConnector.startDiscovery(filter);
		} else {
			ErrorReporter.getInstance(this).report(LOG.getTag(), "startDiscovery", "mHardwareConnector is null" );
		}
		return result;
	}
	
	public void stopDiscovery() {
		LOG.d("stopDiscovery");
		if ( hardwareConnector != null) {
			hardwareConnector.stopDiscovery();
		} else {
			ErrorReporter.getInstance(this).report(LOG.getTag(), "stopDiscovery", "mHardwareConnector is null" );
		}
	}
	
	public Collection<SensorConnection> getSensorConnections() {
		
		Collection<SensorConnection> result;
		
		if (hardwareConnector != null) {
			result = hardwareConnector.getSensorConnections();
		} else {		
			ErrorReporter.getInstance(this).report(LOG.getTag(), "getConnectedSensorConnections", "mHardwareConnector is null" );
			// An empty list is returned instead of null so callers can iterate without a check.
			result = new ArrayList<SensorConnection>();
		}
		return result;
	}

	/**
	 * The null checks on profile and user only run when a connector exists; without one the call
	 * just reports. A second call while a session exists keeps the existing session and logs a
	 * warning.
	 */
	public void startNewSession(Profile workoutProfile,User activeUser) {
		LOG.d("startNewSession",workoutProfile);
		if ( hardwareConnector != null) {
			if (workoutProfile == null) {
				throw new IllegalArgumentException("Profile cannot be null");
			}
			if (activeUser == null) {
				throw new IllegalArgumentException("User cannot be null");
			}
			if (session == null) {
				LOG.d("startNewSession",workoutProfile, activeUser );
				session = new WorkoutSession(this,workoutProfile, activeUser,hardwareConnector);
			} else {
				LOG.w("startNewSession called while session already exists");
			}
		} else {
			ErrorReporter.getInstance(this).report(LOG.getTag(), "startNewSession", "mHardwareConnector is null" );
		}
	}
	
    /**
     * Requires a current session. The notification's tap opens WorkoutActivity on top of its
     * parent stack, and the wake lock keeps the CPU running until stopWorkoutForeground.
     */
    public void startWorkoutForeground() {		
		LOG.d("startWorkoutForeground");

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(this, WorkoutActivity.class);
		// Creates the PendingIntent
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(WorkoutActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notifyIntent);
		PendingIntent notifyPendingIntent =
						stackBuilder.getPendingIntent(
										0,
										PendingIntent.FLAG_UPDATE_CURRENT
								);
		// Reads the workout type from the session's profile, so this throws if startNewSession has
		// not created a session yet.
		int drawableId = session.getProfile().getWorkoutType().getIconId(); 
				
		@SuppressWarnings("deprecation")
		Notification n = new Notification.Builder(SensorManagerService.this)
				.setContentTitle("Acme Trainer")
				.setContentText("Acme Trainer is tracking your workout.")
				.setContentIntent(notifyPendingIntent)
				.setSmallIcon(R.drawable.ic_stat_workout)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), drawableId))
				.build();
				
		// Uses notification id 1, distinct from the 324 used by OfflineWorkoutService.
		startForeground(1, n);
		foregrounded = true;

		// Keeps the CPU running while the workout is tracked
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps only the CPU awake; it is acquired without a timeout, so it
		// stays held until released.
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ConnectedState");
		mWakeLock.acquire();
	}
	
	public void stopWorkoutForeground() {
	    LOG.d("stopWorkoutForeground");
	    // Releasing a wake lock that is not held throws, so the isHeld check guards against a
	    // second stop call.
	    if (mWakeLock.isHeld()) {
	    	mWakeLock.release();
	    }
		// Passing true also removes the workout notification.
		stopForeground(true);
		foregrounded = false;
	}
	
}
