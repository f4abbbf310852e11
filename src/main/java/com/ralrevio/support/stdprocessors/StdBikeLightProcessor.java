/*
 * Wraps a BikeLight capability: it exposes the light's mode, type and auto-off duration, keeps the
 * sensor's stored location in step with the light type, and switches the light automatically
 * around workouts. When auto control is enabled, a session start or a reconnect during a workout
 * restores the last stored mode, which also needs GPS to be enabled, and a session stop sends mode
 * 0. Every mode sent through sendSetCruxSensorLightMode first stores the current nonzero mode, so
 * a later restore can use it. The radar config is cached under the ML lock and cleared on
 * RADAR_CFG changes, and StdBikeRadarProcessor feeds radar error and target changes in through the
 * two package-private handlers. mSessionMgrListener is started in onStart and stopped in onStop.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.BikeLight;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRadarCfg;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorLight;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;

public class StdBikeLightProcessor extends StdProcessor {
	
	/**
	 * Holds state guarded by synchronizing on ML; a null radarCfg means the next getRadarCfg
	 * reloads it from StdCfgApp.
	 */
	private static class MustLock {
		CruxBoltRadarCfg 	radarCfg;
	}
	
	private final BikeLight mCap;
	
	private final MustLock ML = new MustLock();
	
	public StdBikeLightProcessor(Parent parent, BikeLight cap) {
		super(parent, "StdBikeLightProcessor");
		
		mCap = cap;
		
		// Re-derives the stored location whenever the light reports a state change; the direct
		// call below sets it once at construction.
		mCap.addListener(new BikeLight.Listener() {
			
			@Override
			public void onStateChanged() {
				updateLocationInSensorCfg();
			}
		});
		
		updateLocationInSensorCfg();
	}
	
	public int getAutoOffDurationSec() {
		// Integer division truncates, so 2500 ms reports as 2 s.
		return mCap.getAutoOffDurationMs() / 1000;
	}

	public int getLightMode() {
		return mCap.getCruxSensorLightMode();
	}
	
	public int getLightType() {
		return mCap.getCruxSensorLightType();
	}
	
	public int getNextLightMode() {
		return mCap.getNextLightMode();
	}
	
	public int getNextLightModeFromMode(int lightMode) {
		return mCap.getNextLightModeFromMode(lightMode);
	}
	
	@Override
	public StdValue getValue(CruxDefn defn) {
		return null;
	}
	
	@Override
	public void onCfgChanged_StdCfgType(StdCfgType type) {
		switch (type) {
		case RADAR_CFG:
			// Dropping the cache makes getRadarCfg reload, so the following
			// updateAutoOffDurationMs uses the new auto-off value.
			synchronized (ML) {
				ML.radarCfg = null;
			}
			updateAutoOffDurationMs();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
		super.onConnectionStateChanged(connectionState);
		
		if (connectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED) {
			
			// The workout state is a Boolean that may be null, and null is treated as no workout
			// in progress.
			Boolean workoutInProgress = StdSessionManager.get().getWorkoutState();
			
			// Only a generic bike light is restored on reconnect, and only while a workout runs.
			if ((workoutInProgress != null) && workoutInProgress && (getParent().getProductType() == ProductType.GENERIC_BIKE_LIGHT)) {
				StdCfgManager.get();
				if (StdCfgApp.isAutoControlBikeLightsEnabled(null) && StdCfgProfile.isGpsEnabled(null, null)) {
					Log.d(TAG, "onConnectionStateChanged AutoControl BikeLight ON");
					int lastLightMode = StdCfgSensor.getLastLightMode(null, getSensorId());
					sendSetCruxSensorLightMode(lastLightMode);
				}
			}
		}
	}
	
	public void sendSetCruxSensorLightMode(int lightMode) {
		
		// Saves the mode being replaced unless it is 0: a light in mode 3 switched off with 0
		// stores 3, which onSessionStart or a reconnect later restores; 0 is never stored, so a
		// restore never switches the light off.
		int currentLightMode = mCap.getCruxSensorLightMode();
		
		if (currentLightMode != 0) {
			StdCfgSensor.setLastLightMode(null, getSensorId(), currentLightMode);
		}
		
		mCap.sendSetCruxSensorLightMode(lightMode);
	}
	
	@Override
	public void toJson(JsonWriter jw, boolean fullData) throws IOException {
		super.toJson(jw, fullData);
		
		int autoOffDurationMs = mCap.getAutoOffDurationMs();
		jw.put("autoOffMs", autoOffDurationMs);

		int lightMode = mCap.getCruxSensorLightMode();
		jw.put("mode", CruxSensorProcessorLight.CruxSensorLightMode.toString(lightMode));

		int nextLightMode = mCap.getNextLightMode();
		jw.put("nextMode", CruxSensorProcessorLight.CruxSensorLightMode.toString(nextLightMode));
		
		jw.put("cap", mCap.toString());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Session START and STOP reach this processor only between onStart and onStop.
		mSessionMgrListener.start(getContext());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mSessionMgrListener.stop();
	}
	
	void handleRadarErrorStateChanged(int errorCode, int errorLevel) {
		Log.v(TAG, "handleRadarErrorStateChanged errorCode=" + errorCode, "errorLevel=" + errorLevel);
		
		// Only a zero code with a zero level clears the targets flag; any other combination sets
		// it to true.
		if ((errorCode == 0) && 
				(errorLevel == 0)) {
			mCap.setHasRadarTargets(false);
		} else {
			mCap.setHasRadarTargets(true);
		}
	}
	
	void handleRadarStateChanged(boolean hasRadarTargets) {
		Log.v(TAG, "handleRadarStateChanged hasRadarTargets=" + hasRadarTargets);

		// The auto-off duration is refreshed from the radar config before the target flag is
		// updated.
		updateAutoOffDurationMs();
		
		mCap.setHasRadarTargets(hasRadarTargets);
	}
	
	private final StdSessionManager.Listener mSessionMgrListener = new StdSessionManager.Listener() {
		@Override
		protected void onSessionEvent(StdWorkoutId stdTransitionId, com.ralrevio.support.stdworkout.StdSessionManager.Event event, String reason) {
			super.onSessionEvent(stdTransitionId, event, reason);
			switch (event) {
			case START:
				onSessionStart();
				break;
			case START_RECOVERY:
				// StdBikeLightProcessor ignores START_RECOVERY
				break;
			case STOP:
				onSessionStop();
				break;
			case CANCEL_RECOVERY:
				// StdBikeLightProcessor ignores CANCEL_RECOVERY
				break;
			}
		}
	};
	
	/**
	 * Check and load happen under the ML lock, so a RADAR_CFG reset cannot run between the null
	 * test and the return.
	 */
	private CruxBoltRadarCfg getRadarCfg() {
		synchronized (ML) {
			if (ML.radarCfg == null) {
				ML.radarCfg = StdCfgApp.getRadarCfg(null);
			}
			return ML.radarCfg;
		}
	}
	
	/**
	 * Unlike the reconnect path, this restores only when the light is currently off (mode 0), so a
	 * mode already set on the light is kept.
	 */
	private void onSessionStart() {
		StdCfgManager.get();
		if (StdCfgApp.isAutoControlBikeLightsEnabled(null) && StdCfgProfile.isGpsEnabled(null, null)) {
			Log.d(TAG, "onSessionStart AutoControl BikeLight ON");
			if (getLightMode() == 0) {
				int lastLightMode = StdCfgSensor.getLastLightMode(null, getSensorId());
				sendSetCruxSensorLightMode(lastLightMode);
			}
		}
	}
	
	/**
	 * Switching off needs only auto control, not GPS.
	 */
	private void onSessionStop() {
		Log.d(TAG, "onSessionStop");
		
		if (StdCfgApp.isAutoControlBikeLightsEnabled(null)) {
			Log.d(TAG, "onSessionStop AutoControl BikeLight OFF");
			sendSetCruxSensorLightMode(0);
		}
	}
	
	private void updateAutoOffDurationMs() {		
		int autoOffDurationSec = getRadarCfg().getLightAutoOffDurationSec();
		// Converts seconds to milliseconds, e.g. 30 becomes 30000.
		mCap.setAutoOffDurationMs(autoOffDurationSec * 1000);
	}	
	
	private void updateLocationInSensorCfg() {
		int lightType = mCap.getCruxSensorLightType();
		Log.v(TAG, "updateLocationInSensorCfg lightType=" + lightType);
		// Light types 0 and 1 map to fixed location values; any other type keeps the location
		// already stored.
		switch (lightType) {
		case 0:
			StdCfgSensor.setLocation(null, getSensorId(), 4);
			break;
		case 1:
			StdCfgSensor.setLocation(null, getSensorId(), 12);
			break;
		default:
			// do nothing - leave existing setting
			break;
		}
	}
}
