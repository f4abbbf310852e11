package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.Percent;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.analytics.StdAnalyticsEvent_WorkoutConnection;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;
import java.util.Arrays;

/**
 * This is an anomalous processor - it is driven directly from the connection not a capability.
 * It tracks connection quality during a workout for analytics and confirmation of the sensor.
 */
public class StdConnectionProcessor extends StdProcessor {

	private final MustLock ML = new MustLock();

	private static class MustLock {
		// tracks connection quality during a workout
		boolean workoutActive;
		/**
		 * Indexed by SensorConnectionState.getCode(), so every state code must fall in 0..3.
		 */
		final int[] secInStatesWhileWorkoutActive = new int[4];

		int dropCount;
		boolean confirmed = false;

		// current connection state, tallied on each poll while a workout is active
		HardwareConnectorEnums.SensorConnectionState state = HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
	}

	public StdConnectionProcessor(Parent parent) {
		super(parent, "StdConnectionProcessor");
		// Seeded from the live session, so a processor created mid-workout starts tallying at
		// once.
		ML.workoutActive = StdSessionManager.get().isLiveActive();
	}

	/** @return true once the sensor has been connected for at least 50% of the time after 1 km of the workout */
	public boolean isConfirmedForWorkout() {
		synchronized (ML) {
			return ML.confirmed;
		}
	}

	@Override
	public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState newState) {
		super.onConnectionStateChanged(newState);
		synchronized (ML) {
			// can lock on this as it's only used internally to count drop count - doesn't call up to the Parent
			ML.state = newState;
			// Every move to CONNECTING during an active workout counts as one drop, including the
			// first connect attempt after DISCONNECTED.
			if (ML.workoutActive && ML.state == HardwareConnectorEnums.SensorConnectionState.CONNECTING) {
				ML.dropCount++;
			}
		}
	}

	@Override
	public void onPoll(long seqNum) {
		super.onPoll(seqNum);
		synchronized (ML) {
			// can lock on this as it's only used internally for analytics - doesn't call up to the Parent
			if (ML.workoutActive) {
				// tally how long we've spent in each state.
				ML.secInStatesWhileWorkoutActive[ML.state.getCode()] += 1;
			}
			// Runs on seqNum 4, 14, 24 and so on: once every 10 polls. The nested lock on ML in
			// checkConfirmSensorForWorkout is re-entrant.
			if (seqNum % 10 == 4) {
				checkConfirmSensorForWorkout();
			}
		}
	}

	@Override
	public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
		synchronized (ML) {
			// can lock on this as it's only used internally for analytics - doesn't call up to the Parent
			ML.workoutActive = StdSessionManager.get().isLiveActive();
			switch (event) {
			case START:
				Arrays.fill(ML.secInStatesWhileWorkoutActive, 0);
				ML.dropCount = 0;
				ML.confirmed = false;
				break;
			case STOP:
				int secondsConnected = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.CONNECTED.getCode()];
				int secondsConnecting = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.CONNECTING.getCode()];
				int dropCount = ML.dropCount;

				ProductType productType = getParent().getProductType();

				StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_WorkoutConnection(getContext(), productType, secondsConnected, secondsConnecting,
						dropCount));

				// Cleared after reporting, so the next workout's totals and confirmation start
				// from zero.
				Arrays.fill(ML.secInStatesWhileWorkoutActive, 0);
				ML.dropCount = 0;
				ML.confirmed = false;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void toJson(JsonWriter writer, boolean verbose) throws IOException {
		super.toJson(writer, verbose);
		synchronized (ML) {
			int secondsConnected = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.CONNECTED.getCode()];
			int secondsConnecting = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.CONNECTING.getCode()];

			// DISCONNECTING and DISCONNECTED are reported together and are left out of the
			// percentage.
			int secondsReleased = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.DISCONNECTING.getCode()]
					+ ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.DISCONNECTED.getCode()];

			int secondsTotal = secondsConnected + secondsConnecting;
			// Counts only connected plus connecting time. For example, 30 connected and 10
			// connecting gives 75. A zero total reports 0 instead of dividing by zero.
			int percConnected = secondsTotal > 0 ? secondsConnected * 100 / secondsTotal : 0;

			writer.put("connectedPerc", percConnected);
			writer.put("connectedSec", secondsConnected);
			writer.put("connectingSec", secondsConnecting);
			writer.put("releasedSec", secondsReleased);

			writer.put("confirmed", ML.confirmed);
		}
	}

	@Override
	public StdValue getValue(CruxDefn cruxDefn) {
		return null;
	}

	@Override
	protected Parent getParent() {
		return super.getParent();
	}

	///////////////////////////////////////////////////////////////////////
	// Internals
	///////////////////////////////////////////////////////////////////////

	// The sensor is confirmed once it has been connected for at least 50% of the time after 1 km of the workout
	private void checkConfirmSensorForWorkout() {
		synchronized (ML) {
			// Once set, confirmation holds until a START or STOP event clears it.
			if (ML.confirmed) {
				return;
			}

			// The cast truncates, so 999.9 m reads as 999 and the check still waits.
			int distanceM = (int) StdApp.getValue(CruxDefn.WORKOUT_DISTANCE).getValue(0.0);

			// Wait until at least 1 km of the workout has elapsed to confirm this sensor
			if (distanceM < 1000) {
				return;
			} else {
				int secondsConnected = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.CONNECTED.getCode()];
				int secondsConnecting = ML.secInStatesWhileWorkoutActive[HardwareConnectorEnums.SensorConnectionState.CONNECTING.getCode()];

				int secondsTotal = secondsConnected + secondsConnecting;
				int percConnected = Percent.to_percent(secondsConnected, secondsTotal);

				// For example, 60 s connected and 40 s connecting gives 60%, which confirms the
				// sensor.
				if (percConnected >= 50) {
					Log.v(TAG, "checkConfirmSensorForWorkout confirmed, connected for", percConnected + "% of " + distanceM + "m");
					ML.confirmed = true;
				} else {
					Log.v(TAG, "checkConfirmSensorForWorkout not yet confirmed, connected for", percConnected + "% of " + distanceM + "m");
				}
			}
		}
	}

}
