/*
 * Runs the sync of offline-recorded workouts as a started, non-bindable service that itself binds
 * to SensorManagerService on creation. Progress is the average of the progress of the entries in
 * tasks; checkUpdateProgress recomputes it, sends it through SensorListener and refreshes a
 * foreground notification, but only when the value has changed. setState drives the life cycle:
 * entering SYNCING puts the service in the foreground at zero progress, and entering DONE removes
 * the notification, unbinds and stops the service. The notification builder doubles as the flag
 * that tells whether the service is currently in the foreground.
 */
package com.ralrevio.fitness.sensor.management;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.history.WorkoutHistoryActivity;
import com.ralrevio.fitness.ui.workout.WorkoutActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs workouts recorded while offline. Binds to {@link SensorManagerService}
 * and shows the sync progress in a foreground notification.
 */
public class OfflineWorkoutService extends Service {
    static final Logger LOG = new Logger("OfflineWorkoutService");
     
	/**
	 * The same id is used for startForeground and for notify, so each progress update replaces the
	 * foreground notification instead of posting a new one.
	 */
	private final static int     NOTIFICATION_ID = 324;
	
    /**
     * Last progress value sent, or -1 before the first one, so the first computed value (0 to 100)
     * always differs and is always reported.
     */
    private int lastProgress = -1;
    /**
     * Non-null exactly while the service is in the foreground; checkUpdateForeground creates it
     * and checkStopForeground clears it.
     */
    private NotificationCompat.Builder notificationBuilder;
    final List<OfflineSyncTask> tasks = new ArrayList<OfflineSyncTask>();
    final OfflineSyncListener listener = new OfflineSyncListener.Impl(this);    
    private final ServiceBinder serviceBinder = new ServiceBinder.Impl(this,"SensorManagerService");
    /**
     * Starts in WAITING_BIND; setState accepts only SYNCING and DONE as new states.
     */
    private SyncState state = SyncState.WAITING_BIND;
    
    int progress; // Current progress
    
	@Override
	public IBinder onBind(Intent intent) {
	    // Returning null means clients cannot bind to this service; it is only started, via start.
	    return null;
	}

	@Override
	public void onCreate() {
	    LOG.d("onCreate");
	    super.onCreate();
	    // The bind is requested on creation; onDestroy undoes it.
	    serviceBinder.bind(this, SensorManagerService.class);
	}

	@Override
	public void onDestroy() {
	    LOG.d("onDestroy");
	    super.onDestroy();
		serviceBinder.unbind();
	}

	SensorManagerService getSensorManagerService() {
		return (SensorManagerService) serviceBinder.getService();
	}

	/**
	 * Safe to call more than once: the null check makes a second call only log, and clearing the
	 * builder lets a later sync go into the foreground again.
	 */
	private void checkStopForeground() {
		if (notificationBuilder != null) {
			LOG.d("checkStopForeground stopForeground");
			this.stopForeground(true);
			notificationBuilder = null;
		} else {
			LOG.d("checkStopForeground stopForeground already called");
		}
	}
	
	/**
	 * On the first call builds the notification, whose tap opens the workout history with
	 * WorkoutActivity's parent stack behind it, and enters the foreground. Each call then updates
	 * the progress bar and text.
	 */
	private void checkUpdateForeground(int progress) {
		if (notificationBuilder == null) {
			LOG.d("checkUpdateForeground startForeground");

			notificationBuilder = new NotificationCompat.Builder(this);
			notificationBuilder.a(R.drawable.ic_stat_workout);
			notificationBuilder.a(getString(R.string.syncing_offline_workouts));
			notificationBuilder.e(getString(R.string.syncing_offline_workouts));

			// Creates an Intent for the Activity
			Intent notifyIntent = new Intent(this, WorkoutHistoryActivity.class);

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
			notificationBuilder.a(notifyPendingIntent);
			startForeground(NOTIFICATION_ID, notificationBuilder.c());
		}
		
		// Indeterminate unless 0 < progress < 100
		boolean indeterminate = progress <= 0 || progress >= 100;

		notificationBuilder.setProgress(100, progress, indeterminate);
		// Below 100 the downloading text is shown; at 100 the populating text replaces it.
		if (progress < 100) {
			notificationBuilder.b(getString(R.string.syncing_offline_workouts_downloading));
		} else {
			notificationBuilder.b(getString(R.string.syncing_offline_workouts_populating));
		}

		// Updates the posted notification
		NotificationManager notifyMgr = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
		notifyMgr.notify(NOTIFICATION_ID, notificationBuilder.c());
	}

	/**
	 * Only acts while SYNCING; in any other state it just logs an error. Unchanged values are
	 * neither re-sent nor re-posted, which avoids repeated notification updates.
	 */
	final void checkUpdateProgress() {	        
	    if (state == SyncState.SYNCING) {
	        int newProgress = computeProgress();
	        if (newProgress != lastProgress) {
	            SensorListener.sendSyncProgress(this, newProgress); 
	            checkUpdateForeground(newProgress);
	        }
	        // Stored even when unchanged; this has no effect beyond keeping lastProgress current.
	        lastProgress = newProgress;
	    } else {
	        LOG.e("checkUpdateProgress called in unexpected state", state);
	    }	    
	}
	
    /**
     * Integer average with negative task progress counted as 0; no tasks counts as finished. For
     * example tasks at 50, -1 and 100 give (50 + 0 + 100) / 3 = 50, and 33 and 34 give 67 / 2 = 33
     * because the division truncates.
     */
    private int computeProgress() {
        if (tasks.isEmpty()) {
            return 100;
        } else {
            int sum = 0;
            int count=0;
            for (OfflineSyncTask t : tasks) {
            	sum += Math.max(t.getProgress(),0);
                count++;
            }   
            return sum/count ;
        }
    }
	
	@Deprecated
	private static final long LEGACY_LAST_CHECK_MS = 0;
    @Deprecated
	final void saveSyncTime() {
    	LOG.d("saveTime saving last sync time");
        SharedPreferences sharedPrefs = getSharedPreferences("OfflineWorkoutService", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong("lastCheckTimeMs", System.currentTimeMillis());
        // commit writes synchronously before returning.
        editor.commit();
    }
    
    public boolean isSyncing() {
        return state == SyncState.SYNCING;
    }
    
    /**
     * Each transition triggers its side effects at once; any state other than SYNCING or DONE,
     * including WAITING_BIND, fails with an AssertionError.
     */
    private void setState(SyncState state) {
        LOG.d("setState", this.state, ">>", state);
    	this.state = state;
    	
    	if (this.state == SyncState.SYNCING) {
    	    checkUpdateForeground(0);
    	} else if (this.state == SyncState.DONE) {
    		checkStopForeground();
    		
    		// Reset so that a later sync reports its first progress value even if it equals the
    		// last one sent here.
    		lastProgress = -1;
    		
    		// The binding is released and the service stopped as part of finishing, so no further
    		// sync work runs after DONE.
    		serviceBinder.unbind();
    		OfflineWorkoutService.this.stopSelf();
    	} else {
    		throw new AssertionError();
    	}
    }
    
    /**
     * Starting, rather than binding, is the only way in, since onBind returns null.
     */
    public static void start(Context ctx) {
    	Intent i = new Intent(ctx,OfflineWorkoutService.class);
    	ctx.startService(i);
    }
}
