/*
 * Pushes daily 24/7 activity totals (steps, distance, calories) into the Google Fit history store,
 * under write access to three aggregate data types. authorise asks the user for that access, and
 * checkAuthorised gates every push. insert247SummaryData walks day codes from the last pushed day
 * up to today. For each day it builds one data set per positive total through createDataSet and
 * inserts it asynchronously, with this object as the listener that reports each result to
 * analytics. Two prefs, a day code and a count of seconds into that day, carry the point where the
 * previous push stopped into the next call. disconnect disables Fit first and only then revokes
 * the sign-in access.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux._247.Crux247ActivityType;
import com.ralrevio.crux._247.Crux247Utils;
import com.ralrevio.crux._247.I247DaySummary;
import com.ralrevio.support.analytics.StdAnalyticsEvent_GFit247Push;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.util.Std247Utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GoogleFitClient247 implements OnSuccessListener<Void>, OnFailureListener {
  	private static final String TAG = "GoogleFitClient247";

	/**
	 * Passed to requestPermissions, so the calling activity receives the permission result under
	 * this code.
	 */
	public static final int REQUEST_CODE = 9761;
	/**
	 * Seconds into the last pushed day at which that push ended; it is read only for the first day
	 * of the loop, so that day posts only the part after it.
	 */
	private static final String LAST_UPDATED_PREFS_KEY = "LAST_UPDATED_PREF";
	/**
	 * Day code of the last push; while it is unset (0), only today is processed.
	 */
	private static final String LAST_UPDATED_DAY_CODE_KEY = "LAST_UPDATED_DAY_CODE_PREF";

	/**
	 * Holds the totals of the most recently built day; because insert callbacks run when their
	 * tasks complete, a success event may carry a later day's message.
	 */
	private String mAnalyticsMsg = "";	
	
	/**
	 * Google's permission flow runs for the account tied to the fitness options, and its result
	 * goes back to the activity under REQUEST_CODE.
	 */
	public void authorise(Activity activity) {
		GoogleSignIn.requestPermissions(activity, REQUEST_CODE, getGoogleSignInAccount(activity), getFitnessOptions());
	}
	
	/**
	 * True only when the account holds every write access listed in getFitnessOptions.
	 */
	public boolean checkAuthorised(Context ctx) {
		return GoogleSignIn.hasPermissions(getGoogleSignInAccount(ctx), getFitnessOptions());
	}

	/**
	 * Day codes are walked inclusively, so a last push on day 100 and today being 102 gives days
	 * 100, 101 and 102. Day 100 starts at its stored seconds, and the later days pass -1 so that
	 * their whole day is summarised.
	 */
	public void insert247SummaryData(final Context context) {
		Prefs prefs = new Prefs(context, TAG);
		if (!checkAuthorised(context)) {
			Log.v(TAG, "insert247SummaryData - not authorised to post to google fit 24/7");
			return;
		}
		// Iterate from the last updated day up to the current day and insert each day
		int lastUpdatedDayCode = prefs.getInt(LAST_UPDATED_DAY_CODE_KEY, 0);// default will be today
		int currentDayCode = Crux247Utils.getDayCodeNow();// get day code of today
			
		if (lastUpdatedDayCode == 0) lastUpdatedDayCode = currentDayCode;// will just do the current day

		CloudId cloudId = CloudId.getCurrent();
		for (int dayCode = lastUpdatedDayCode; dayCode <= currentDayCode; dayCode++) {
			int lastUpdated = -1;// Default for the days after the last updated day - want the whole day to post
			if (dayCode == lastUpdatedDayCode) lastUpdated = prefs.getInt(LAST_UPDATED_PREFS_KEY, 0);
			Log.v(TAG, "<< insert247DaySummary. DayCode="+currentDayCode+" lastUpdated="+lastUpdated+" lastUpdatedDayCode="+lastUpdatedDayCode);
			I247DaySummary daySummary = Std247Utils.createProvisionalDaySummary(dayCode, cloudId, lastUpdated);
			// A missing summary skips the day; when that day is today the prefs are not advanced,
			// so the next call starts again from the same day.
			if (daySummary == null) {
				Log.e(TAG, "insert247SummaryData daySummary is null");
				continue;
			}
			int daySeconds = daySummary.getDaySeconds();
			//startTime and endTime
			Calendar calndr = Crux247Utils.getCalendarFromDayCode(dayCode);//start of day
			long startTimeMilli = calndr.getTimeInMillis();
			// Example: a stored 3600 starts the window one hour after the start of the day; 0 or
			// -1 keeps it at the start of the day.
			if (lastUpdated > 0) startTimeMilli += 1000L * lastUpdated;
			// The end is measured from the start of the day, not from startTimeMilli, so
			// daySeconds 45000 ends the window 12.5 hours into the day; 0 means that a full 24
			// hours is used.
			if (daySeconds == 0) {
				calndr.add(Calendar.HOUR, 24);// add 24
			} else {
				calndr.add(Calendar.SECOND, daySeconds);			
			}
			long endTimeMilli = calndr.getTimeInMillis();
			
			// Only today's progress is stored, and it is written when the inserts are issued, not
			// when they succeed.
			if (dayCode == currentDayCode) {
				prefs.putInt(LAST_UPDATED_PREFS_KEY, daySeconds);
				prefs.putInt(LAST_UPDATED_DAY_CODE_KEY, currentDayCode);
			}
			
			// determine which values to post based on the share site settings
			float totalSteps = 0;
			float totalDistance = 0;
			float totalCal = 0;
			ShareSiteDataStore ssds = new ShareSiteDataStore(context);
			// When Google Fit is among the auto-enabled authorised share sites, no calories are
			// posted. Otherwise the totals are summed over every activity type. The second
			// argument of getValue picks the measure: 4 feeds steps, 2 feeds distance and 3 feeds
			// calories.
			if (ssds.getAutoEnabledAuthorizedSites().contains(ShareSiteType.GOOGLE_FIT)) {
				// only the steps and distance of activity type 5 are posted in this case
				Log.v(TAG, "insert247SummaryData isGoogleFitAllowedToUpload");
				
				float stepsValue = daySummary.getValue(5, 4);
				
				totalSteps = 2.0F * stepsValue;// each sample counts as two steps
				totalDistance = daySummary.getValue(5, 2);
			
			} else {
			// For each activity 
				totalSteps = 0;
				totalDistance = 0;
				totalCal = 0;
				
				for (int activity : Crux247ActivityType.VALUES) {
					float stepsValue = daySummary.getValue(activity, 4);
					float distance = daySummary.getValue(activity, 2);
					totalSteps += 2.0F * stepsValue;

					totalDistance += distance;
					// Calories leave out activity type 5, while its steps and distance are still
					// summed.
					if (activity != 5) {
						totalCal += daySummary.getValue(activity, 3);
					}
				}
			}
			//verify that total values do not exceed GoogleFit limits
			totalDistance = Math.min(totalDistance, 5.999999E06F);
			totalSteps = Math.min(totalSteps, 860000.0F);
			
			// Uses the default locale, and %f prints six decimals for each total.
			mAnalyticsMsg = String.format(Locale.getDefault(),
					"Google Fit updated: Steps=%f, Distance=%f, Calories=%f", totalSteps, totalDistance, totalCal);			
								
			HistoryClient fitnessHistoryClient = Fitness.getHistoryClient(context, getGoogleSignInAccount(context));

			//create and insert DataSets
			if (totalSteps > 0) {
				DataSet stepsSet = createDataSet(context, DataType.AGGREGATE_STEP_COUNT_DELTA, startTimeMilli, endTimeMilli, (int) totalSteps, 0);
				if (stepsSet != null) {
					// Each insert is a separate task whose callbacks fire on this object, so one
					// day can raise up to three analytics events.
					Task<Void> stepsTask = fitnessHistoryClient.insertData(stepsSet);
					stepsTask.addOnSuccessListener(this);
					stepsTask.addOnFailureListener(this);
					Log.v(TAG, "insert247SummaryData add stepsSet, totalSteps="+totalSteps);
				} else {
					Log.e(TAG, "insert247SummaryData no stepsSet");
				}
			}
			
			if (totalDistance > 0) {
				DataSet distanceSet = createDataSet(context, DataType.AGGREGATE_DISTANCE_DELTA, startTimeMilli, endTimeMilli, 0, totalDistance);
				if (distanceSet != null) {
					Task<Void> distanceTask = fitnessHistoryClient.insertData(distanceSet);
					distanceTask.addOnSuccessListener(this);
					distanceTask.addOnFailureListener(this);
					Log.v(TAG, "insert247SummaryData add distanceSet, totalDistance="+totalDistance);
				} else {
					Log.e(TAG, "insert247SummaryData no distanceSet");
				}
			}
			
			if (totalCal > 0) {
				DataSet calSet = createDataSet(context, DataType.AGGREGATE_CALORIES_EXPENDED, startTimeMilli, endTimeMilli, 0, totalCal);
				if (calSet != null) {
					Task<Void> calTask = fitnessHistoryClient.insertData(calSet);
					calTask.addOnSuccessListener(this);
					calTask.addOnFailureListener(this);
					Log.v(TAG, "insert247SummaryData add calSet, totalCal="+totalCal);
				} else {
					Log.e(TAG, "insert247SummaryData no calSet");
				}
			}
		}		
	}

	/**
	 * Revocation is chained inside the disable success listener, so a failed disable leaves access
	 * granted.
	 */
	public void disconnect(final Context context) {
		Fitness.getConfigClient(context, getGoogleSignInAccount(context)).disableFit()
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void unused) {
						Log.v(TAG, "Successfully disabled 24/7 Google Fit");
						// Revoke access when the fitness API has been disabled
						GoogleSignInOptions options = new GoogleSignInOptions.Builder()
								.addExtension(getFitnessOptions()).build();
						GoogleSignInClient client = GoogleSignIn.getClient(context, options);
						client.revokeAccess().addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void unused) {
								Log.v(TAG, "Successfully revoked access");
							}
						}).addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								// Status code 4 is logged as a successful revoke rather than as a
								// failure.
								if ((e instanceof ApiException) && ((ApiException)e).getStatusCode() == 4) {
									Log.v(TAG, "Successfully revoke access with status code 4");
								} else {
									Log.v(TAG, "Failed to revoke access, due to: "+ e.getLocalizedMessage());
								}
							}
						});
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.v(TAG, "Failed to disable 24/7 Google Fit");
					}
				});
	}

	@Override
	public void onFailure(Exception e) {
		Log.v(TAG, "onFailure", e);
		String eMsg = (e.getLocalizedMessage() != null) ? e.getLocalizedMessage() : "unknown error";		
		new StdAnalyticsEvent_GFit247Push(false, Crux247Utils.getDayCodeNow(), eMsg);
	}

	@Override
	public void onSuccess(Void success) {
		Log.v(TAG, "onSuccess - updated Steps");
		new StdAnalyticsEvent_GFit247Push(true, Crux247Utils.getDayCodeNow(), mAnalyticsMsg);
	}

  /**
   * Each data type gets its own raw source whose stream name is TAG plus the type, so steps,
   * distance and calories land in separate streams. One point spans the whole window; stepCount is
   * used only for steps, and totalVal only for distance and calories.
   */
  private static DataSet createDataSet(Context context, DataType dataType, long startMilliSeconds, long endMilliSeconds,
																	 int stepCount, float totalVal) {
  	String appPackageName = context.getPackageName();
		if (appPackageName == null) appPackageName = "com.ralrevio.boltcompanion";
		
    DataSource dataSrc = new DataSource.Builder()
        .setAppPackageName(appPackageName)
        .setDataType(dataType)
        .setStreamName(TAG + dataType.toString())
        .setType(DataSource.TYPE_RAW)
        .build();

    DataPoint.Builder dataPointBuilder = DataPoint.builder(dataSrc);
    if (DataType.AGGREGATE_CALORIES_EXPENDED.equals(dataType)) {
			dataPointBuilder.setField(Field.FIELD_CALORIES, totalVal);

    } else if (DataType.AGGREGATE_DISTANCE_DELTA.equals(dataType)) {
    	dataPointBuilder.setField(Field.FIELD_DISTANCE, totalVal);
    	
    } else if (DataType.AGGREGATE_STEP_COUNT_DELTA.equals(dataType)) {
			dataPointBuilder.setField(Field.FIELD_STEPS, stepCount);
    } 
		dataPointBuilder.setTimeInterval(startMilliSeconds, endMilliSeconds, TimeUnit.MILLISECONDS);
		DataPoint dataPoint = dataPointBuilder.build();
			
		DataSet.Builder dataSetBuilder = DataSet.builder(dataSrc);
		// Any exception from adding or building is logged and turned into null, which the callers
		// log and skip.
		try {
			dataSetBuilder.add(dataPoint);
			return dataSetBuilder.build();
		} catch (Exception ex) {
		 	Log.e(TAG, "createDataSet Exception", ex);
		 	ex.printStackTrace();
		 	return null;
		}
  }

  /**
   * Rebuilt on each call; it grants write access only, for the three aggregate types posted above.
   */
  private FitnessOptions getFitnessOptions() {
		return FitnessOptions.builder()
				.addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
				.addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
				.addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
				.build();
	}

	/**
	 * Returns the account bound to the fitness extension; it is used both for permission checks
	 * and for the history and config clients.
	 */
	private GoogleSignInAccount getGoogleSignInAccount(Context context) {
		return GoogleSignIn.getAccountForExtension(context, getFitnessOptions());
	}
}
