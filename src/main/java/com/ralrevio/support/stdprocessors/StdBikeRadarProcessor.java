/*
 * Wraps a BikeRadar capability and fans each of its device, error and target callbacks out to a
 * local broadcast through the nested Listener, to a sibling StdBikeLightProcessor found through
 * Parent.getProcessor, and, for errors, to analytics. While a session is live it keeps a wake lock
 * registered on the radar and a per-workout error event. Both are taken in the constructor if a
 * session is already live, and on START or START_RECOVERY. They are released on STOP or
 * CANCEL_RECOVERY, when the collected event is tracked. Each error change is also tracked straight
 * away as its own event.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.codecs.ant.CruxCodecAntRadar;
import com.ralrevio.support.analytics.StdAnalyticsEvent_RadarErrors;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;

public class StdBikeRadarProcessor extends StdProcessor {
	
	private static final String WAKE_LOCK_CLIENT_ID = "StdBikeRadarProcessor";
	
	/**
	 * Adds processor lookup so this processor can reach the light processor that shares its
	 * parent.
	 */
	public interface Parent extends StdProcessor.Parent {
		
		<T extends StdProcessor> T getProcessor(Class<T> clazz);
	}
	
	/**
	 * Subclasses override the protected on-methods to receive radar changes; every broadcast
	 * carries a sensorId extra, and the senders are private, so only this processor posts these
	 * actions.
	 */
	public static class Listener extends LocalIntentListener {

		private static final String PREFIX = "StdBikeRadarProcessor.";
		
		private static final String DEVICE_STATE_CHANGED = PREFIX + "DEVICE_STATE_CHANGED";
		
		private static final String ERROR_STATE_CHANGED = PREFIX + "ERROR_STATE_CHANGED";
		
		private static final String TARGET_STATE_CHANGED = PREFIX + "TARGET_STATE_CHANGED";
		
		@Override
		protected final void onReceive(String action, Intent intent) {
			switch (action) {
			case DEVICE_STATE_CHANGED:
				// -1 is the default when the extra is missing, so a broadcast without a sensorId
				// is ignored.
				int sensorId1 = intent.getIntExtra("sensorId", -1);
				if (sensorId1 != -1) {
					onDeviceStateChanged(sensorId1);
				}
				break;
			case ERROR_STATE_CHANGED:
				int sensorId2 = intent.getIntExtra("sensorId", -1);
				if (sensorId2 != -1) {
					// A missing code or level reads as 0, the value the light processor treats as
					// no error.
					int errorCode = intent.getIntExtra("errorCode", 0);
					int errorLevel = intent.getIntExtra("errorLevel", 0);
					onErrorStateChanged(sensorId2, errorCode, errorLevel);
				}
				break;
			case TARGET_STATE_CHANGED:
				int sensorId3 = intent.getIntExtra("sensorId", -1);
				if (sensorId3 != -1) {
					onTargetStateChanged(sensorId3);
				}
				break;
			}
		}
		
		@Override
		protected final void populateFilter(IntentFilter filter) {
			filter.addAction(DEVICE_STATE_CHANGED);
			filter.addAction(ERROR_STATE_CHANGED);
			filter.addAction(TARGET_STATE_CHANGED);
		}
		
		private static void notifyDeviceStateChanged(Context context, int sensorId) {
			Intent intent = new Intent(DEVICE_STATE_CHANGED);
			intent.putExtra("sensorId", sensorId);
			sendLocalBroadcast(context, intent);
		}
		
		private static void notifyErrorStateChanged(Context context, int sensorId, int errorCode, int errorLevel) {
			Intent intent = new Intent(ERROR_STATE_CHANGED);
			intent.putExtra("sensorId", sensorId);
			intent.putExtra("errorCode", errorCode);
			intent.putExtra("errorLevel", errorLevel);
			sendLocalBroadcast(context, intent);
		}
		
		private static void notifyTargetStateChanged1(Context context, int sensorId) {
			Intent intent = new Intent(TARGET_STATE_CHANGED);
			intent.putExtra("sensorId", sensorId);
			sendLocalBroadcast(context, intent);
		}
		
		/**
		 * Notifies listener of a device state change.
		 * 
		 * @param sensorId sensor id
		 * @see BikeRadar#getDeviceState()
		 */
		protected void onDeviceStateChanged(int sensorId) {}
		
		/**
		 * Notifies listener of an error state change.
		 * 
		 * @param sensorId sensor id
		 * @param errorCode error code
		 * @param errorLevel error level
		 */
		protected void onErrorStateChanged(int sensorId, int errorCode, int errorLevel) {}
		
		/**
		 * Notifies listener of a target state change.
		 * 
		 * @param sensorId sensor id
		 */
		protected void onTargetStateChanged(int sensorId) {}
	}
	
	private final BikeRadar mCap;
	
	/**
	 * Non-null only from a session start until its stop; it collects the error codes seen during
	 * one workout and is tracked and dropped at stop.
	 */
	private StdAnalyticsEvent_RadarErrors mRadarErrorWorkoutEvents = null;
	
	/**
	 * Each callback forwards to a private handler on the enclosing processor.
	 */
	private final BikeRadar.Listener mListener = new BikeRadar.Listener() {

		@Override
		public void onDeviceStateChanged() {
			Log.v(TAG, "<< BikeRadar onDeviceStateChanged");
			StdBikeRadarProcessor.this.onRadarDeviceStateChanged();
		}

		@Override
		public void onErrorStateChanged() {
			Log.v(TAG, "<< BikeRadar onErrorStateChanged");
			StdBikeRadarProcessor.this.onRadarErrorStateChanged();
		}

		@Override
		public void onTargetStateChanged() {
			Log.v(TAG, "<< BikeRadar onTargetStateChanged");
			StdBikeRadarProcessor.this.onRadarTargetStateChanged();
		}		
	};
	
	public StdBikeRadarProcessor(Parent parent, BikeRadar cap) {
		super(parent, "StdBikeRadarProcessor");
		
		mCap = cap; 
		mCap.addListener(mListener);
		
		// A processor created mid-session, when START has already passed, takes the wake lock and
		// the workout event at once.
		if (StdSessionManager.get().isLive()) {		
			mCap.registerWakeLock(WAKE_LOCK_CLIENT_ID);
			mRadarErrorWorkoutEvents = new StdAnalyticsEvent_RadarErrors();
		}
	}
	
	public Array<CruxBikeRadarTarget> getBikeRadarTargets() {
		return mCap.getBikeRadarTargets();
	}
	
	public int getErrorCode() {
		return mCap.getErrorCode();
	}
	
	public boolean hasBikeRadarTargets() {
		// True when at least one target is present.
		return !getBikeRadarTargets().isEmpty();
	}

	@Override
	public StdValue getValue(CruxDefn defn) {
		return null;
	}
	
	@Override
	public void onSessionEvent(StdWorkoutId stdTransitionId, com.ralrevio.support.stdworkout.StdSessionManager.Event event) {
		super.onSessionEvent(stdTransitionId, event);
		switch (event) {
		case START:
			mCap.registerWakeLock(WAKE_LOCK_CLIENT_ID);
			// START always begins a fresh event and discards any untracked one; START_RECOVERY
			// keeps an existing event so the same workout's errors continue.
			mRadarErrorWorkoutEvents = new StdAnalyticsEvent_RadarErrors();
			break;
		case START_RECOVERY:
			mCap.registerWakeLock(WAKE_LOCK_CLIENT_ID);
			if (mRadarErrorWorkoutEvents == null) {
				mRadarErrorWorkoutEvents = new StdAnalyticsEvent_RadarErrors();
			}
			break;
		case STOP:
		// Both end events release the wake lock and track the collected event once; nulling it
		// stops a second STOP or CANCEL_RECOVERY from tracking it again.
		case CANCEL_RECOVERY:
			mCap.deregisterWakeLock(WAKE_LOCK_CLIENT_ID);
			if (mRadarErrorWorkoutEvents != null) {
				StdAnalyticsManager.trackEvent(mRadarErrorWorkoutEvents);
				mRadarErrorWorkoutEvents = null;
			}
			break;
		}
	}
	
	@Override
	public void toJson(JsonWriter jw, boolean fullData) throws IOException {
		super.toJson(jw, fullData);
		
		Array<CruxBikeRadarTarget> targets = mCap.getBikeRadarTargets();
		jw.put("targets", targets.size());

		int errCode = mCap.getErrorCode();
		jw.put("errCode", CruxCodecAntRadar.CruxCodecAntRadarErrorCode.toString(errCode));
		
		int errLevel = mCap.getErrorLevel();
		jw.put("errLvl", CruxCodecAntRadar.CruxCodecAntRadarErrorLevel.toString(errLevel));
		
		int state = mCap.getDeviceState();
		jw.put("state", CruxCodecAntRadar.CruxCodecAntRadarDeviceState.toString(state));
		
		jw.put("cap", mCap.toString());
	}
	
	@Override
	protected Parent getParent() {
		// The constructor takes this Parent type, so the parent handed to super is of it.
		return (Parent) super.getParent();
	}
	
	private void onRadarDeviceStateChanged() {
		Listener.notifyDeviceStateChanged(getContext(), getSensorId());
	}
	
	/**
	 * Error code and level are read once and shared, so the broadcast, the light and analytics all
	 * see the same values.
	 */
	private void onRadarErrorStateChanged() {
		
		int 	errCode 	= mCap.getErrorCode();
		int 	errLvl 		= mCap.getErrorLevel();
		String	errCodeStr 	= CruxCodecAntRadar.CruxCodecAntRadarErrorCode.toString(errCode);
		String	errLvlStr 	= CruxCodecAntRadar.CruxCodecAntRadarErrorLevel.toString(errLvl);
		
		Log.e(TAG, "onRadarErrorStateChanged", errCodeStr, errLvlStr);
		
		Listener.notifyErrorStateChanged(getContext(), getSensorId(), errCode, errLvl);
		
		// getProcessor may return null when the parent has no light processor; the light step is
		// then skipped.
		StdBikeLightProcessor bikeLightProcessor = getParent().getProcessor(StdBikeLightProcessor.class);
		if (bikeLightProcessor != null) {
			bikeLightProcessor.handleRadarErrorStateChanged(errCode, errLvl);
		}
		
		if (mRadarErrorWorkoutEvents != null) {
			mRadarErrorWorkoutEvents.onErrorStateChanged(errCode);
		}
		// Tracked on every error change, whether or not a session is live.
		StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_RadarErrors(errCode, errLvl));
	}	
	
	private void onRadarTargetStateChanged() {
		Listener.notifyTargetStateChanged1(getContext(), getSensorId());
		
		StdBikeLightProcessor bikeLightProcessor = getParent().getProcessor(StdBikeLightProcessor.class);
		if (bikeLightProcessor != null) {
			// Passes whether the target list is non-empty; the light refreshes its auto-off
			// duration before storing the flag.
			bikeLightProcessor.handleRadarStateChanged(hasBikeRadarTargets());
		}
	}
}
