/*
 * Relays table-sync events from a native Crux sync processor to BoltSync listeners; processPacket
 * does nothing, so no packets are handled here. onCruxEvent receives a native event pointer and
 * reads the fields for each sync event id through the matching accessor class. It then passes
 * plain Java values to one notify method per event kind. For committed local rows it also clones
 * the native row and wraps it in the Java class for its table type before notifying. Each notify
 * method logs, then posts a Runnable to mCallbackHandler that calls every listener registered at
 * the time it runs.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltSync;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.CruxJniObject;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltAlert;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessApp;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFitnessProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPowerZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSavedLocation;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltSegment;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkout;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltSyncEventCommitLocalRow;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltSyncEventQueryLocalRows;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltSyncEventRowToken;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltSyncEventSyncComplete;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltSyncEventTableType;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSync;

import java.util.concurrent.CopyOnWriteArraySet;

public class BSyncHelper extends ControlPointHelper implements BoltSync {

	/**
	 * Copy-on-write set, so callbacks running on the handler can iterate it while listeners are
	 * added or removed from other threads.
	 */
	private final CopyOnWriteArraySet<BoltSync.Listener> mListeners = new CopyOnWriteArraySet<>();

	/**
	 * Native sync processor supplied by the caller and handed back unchanged by getCruxProcessor.
	 */
	private final CruxSensorProcessorBoltSync mProcessor;

	public BSyncHelper(CruxSensor sensor, CruxSensorProcessorBoltSync processor, Observer observer) {
		// Passes 0 as the code along with the sensor; this class writes no commands and only
		// consumes Crux events.
		super(observer, 0, sensor, "BSyncHelper");
		mProcessor = processor;
	}

	@Override
	public void addListener(BoltSync.Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public CruxSensorProcessorBoltSync getCruxProcessor() {
		return mProcessor;
	}

	@Override
	public void onCruxEvent(int eventType, int eventId, Object eventObject) {
		// Only BOLT_SYNC, the sync processor event, is handled. All other types are ignored.
		switch (eventType) {
		case CruxSensorEvent.BOLT_SYNC:
			// The event object carries a native pointer; 0 means there is nothing to read, so the
			// event is logged with its id and dropped before any accessor runs.
			long cpSyncEvent = Convert.objectToLongPtr(eventObject);
			if (cpSyncEvent == 0L) {
				Log.e(TAG, "onCruxEvent no cPtr syncEventType=" + eventId);
				return;
			}
			// Each id is read through the accessor class for its event shape. QUERY_LOCAL_ROW and
			// SYNC_ROW_COMPLETE share the row-token shape. Ids not listed are ignored.
			switch (eventId) {
			case CruxSensorProcessorBoltSync.CruxSensorBoltSyncEventType.SYNC_STARTED:
				// Every field is read here on the calling thread, so the posted callbacks hold
				// only Java values and never touch cpSyncEvent later.
				int event_sync_started_table_type = CruxSensorBoltSyncEventTableType.get_table_type(cpSyncEvent);
				notifySyncStarted(event_sync_started_table_type);
				break;
			case CruxSensorProcessorBoltSync.CruxSensorBoltSyncEventType.SYNC_COMPLETE:
				int event_sync_complete_table_type = CruxSensorBoltSyncEventSyncComplete.get_table_type(cpSyncEvent);
				// The result type is forwarded to listeners as a raw int and is not interpreted
				// here.
				int event_sync_complete_result_type = CruxSensorBoltSyncEventSyncComplete.get_result_type(cpSyncEvent);
				notifySyncComplete(event_sync_complete_table_type, event_sync_complete_result_type);
				break;
			case CruxSensorProcessorBoltSync.CruxSensorBoltSyncEventType.SYNC_ROW_COMPLETE:
				int event_sync_row_complete_table_type = CruxSensorBoltSyncEventRowToken.get_table_type(cpSyncEvent);
				String event_sync_row_complete_row_token = CruxSensorBoltSyncEventRowToken.get_row_token(cpSyncEvent);
				notifySyncRowComplete(event_sync_row_complete_table_type, event_sync_row_complete_row_token);
				break;
			case CruxSensorProcessorBoltSync.CruxSensorBoltSyncEventType.QUERY_LOCAL_ROW:
				int event_query_local_row_table_type = CruxSensorBoltSyncEventRowToken.get_table_type(cpSyncEvent);
				String event_query_local_row_row_token = CruxSensorBoltSyncEventRowToken.get_row_token(cpSyncEvent);
				notifyQueryLocalRow(event_query_local_row_table_type, event_query_local_row_row_token);
				break;
			case CruxSensorProcessorBoltSync.CruxSensorBoltSyncEventType.QUERY_LOCAL_ROWS:
				int event_query_local_rows_table_type = CruxSensorBoltSyncEventQueryLocalRows
						.get_table_type(cpSyncEvent);
				// The updated-after time in milliseconds is forwarded unchanged as the second
				// argument of onQueryLocalRows.
				long event_query_local_rows_updated_after_abs_time_ms = CruxSensorBoltSyncEventQueryLocalRows
						.get_updated_after_abs_time_ms(cpSyncEvent);
				notifyQueryLocalRows(event_query_local_rows_table_type, event_query_local_rows_updated_after_abs_time_ms);
				break;
			case CruxSensorProcessorBoltSync.CruxSensorBoltSyncEventType.COMMIT_LOCAL_ROW:
				int event_commit_local_row_table_type = CruxSensorBoltSyncEventCommitLocalRow
						.get_table_type(cpSyncEvent);
				long event_commit_local_row_row = CruxSensorBoltSyncEventCommitLocalRow.get_row(cpSyncEvent);
				// This flag is not acted on here; it is forwarded unchanged as the third argument
				// of onCommitLocalRow.
				boolean event_commit_local_row_handle_commit_local_row_complete = CruxSensorBoltSyncEventCommitLocalRow
						.get_call_handle_commit_local_row_complete(cpSyncEvent);
				// The row pointer passes through clone_row for its table type, and the wrapper
				// below is built on the pointer that call returns rather than on the event's own
				// row pointer.
				long row = CruxBoltTableType.clone_row(event_commit_local_row_table_type,
						event_commit_local_row_row);
				CruxJniObject rowObj = null;
				// Each table type code selects the wrapper class for its row. Other table types
				// leave rowObj null.
				switch (event_commit_local_row_table_type) {
				case CruxBoltTableType.POI:
					rowObj = CruxBoltPoi.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.ROUTES:
					rowObj = CruxBoltRoute.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.PLANS:
					rowObj = CruxBoltPlan.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.POWER_ZONE_CFGS:
					rowObj = CruxBoltPowerZoneCfg.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.BIKING_PROFILES:
					rowObj = CruxBoltBikingProfile.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.FITNESS_APPS:
					rowObj = CruxBoltFitnessApp.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.WORKOUT_PROFILES:
					rowObj = CruxBoltWorkoutProfile.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.HEARTRATE_ZONE_CFGS:
					rowObj = CruxBoltHeartrateZoneCfg.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.SEGMENTS:
					rowObj = CruxBoltSegment.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.WORKOUTS:
					rowObj = CruxBoltWorkout.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.ALERTS:
					rowObj = CruxBoltAlert.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.FITNESS_PROFILES:
					rowObj = CruxBoltFitnessProfile.createWrapperFromOwnedInstance(row);
					break;
				case CruxBoltTableType.SAVED_LOCATIONS:
					rowObj = CruxBoltSavedLocation.createWrapperFromOwnedInstance(row);
					break;
				default:
					rowObj = null;
					break;
				}
				// Listeners are notified only when a wrapper was built, so a row of an unlisted
				// table type produces no callback.
				if (rowObj != null) {
					notifyCommitLocalRow(event_commit_local_row_table_type, rowObj,
							event_commit_local_row_handle_commit_local_row_complete);
				}
				break;
			}
			break;
		}
	}

	@Override
	public void removeListener(BoltSync.Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();
		// Registers BoltSync only when feature 16 is enabled; otherwise an error is logged and no
		// capability is registered.
		if (Features.isEnabled(16)) {
			registerCapability(Capability.CapabilityType.BoltSync);
		} else {
			Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// NOOP
	}

	private void notifyCommitLocalRow(final int tableType, final CruxJniObject row,
			final boolean callHandleCommitLocalRow) {
		// CruxBoltTableType.toString turns the table code into readable text for the log only;
		// listeners still receive the raw int.
		Log.v(TAG, "notifyCommitLocalRow", CruxBoltTableType.toString(tableType), "callHandleCommitLocalRow="
				+ callHandleCommitLocalRow);
		// Returning before posting avoids queuing a Runnable that has no one to call; the same
		// check guards every notify method below.
		if (mListeners.isEmpty())
			return;
		// Every listener receives the same row object rather than a copy of its own.
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onCommitLocalRow(tableType, row, callHandleCommitLocalRow);
			}
		});
	}

	/**
	 * The row token is read through the same accessor as for SYNC_ROW_COMPLETE; the two
	 * notifications differ only in which listener method runs.
	 */
	private void notifyQueryLocalRow(final int tableType, final String rowToken) {
		Log.v(TAG, "notifyQueryLocalRow", CruxBoltTableType.toString(tableType), rowToken);
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onQueryLocalRow(tableType, rowToken);
			}
		});
	}

	/**
	 * The posted callback carries the table type and the updated-after time exactly as read from
	 * the event.
	 */
	private void notifyQueryLocalRows(final int tableType, final long updatedAfterAbsTimeMs) {
		Log.v(TAG, "notifyQueryLocalRows", CruxBoltTableType.toString(tableType), updatedAfterAbsTimeMs);
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onQueryLocalRows(tableType, updatedAfterAbsTimeMs);
			}
		});
	}

	/**
	 * The table type and result stay ints end to end; only the log line renders the table type as
	 * text.
	 */
	private void notifySyncComplete(final int tableType, final int resultType) {
		Log.v(TAG, "notifySyncComplete", CruxBoltTableType.toString(tableType), "resultType=" + resultType);
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSyncComplete(tableType, resultType);
			}
		});
	}

	/**
	 * Posted only after both the table type and the row token have been copied out of the native
	 * event.
	 */
	private void notifySyncRowComplete(final int tableType, final String rowToken) {
		Log.v(TAG, "notifySyncRowComplete", CruxBoltTableType.toString(tableType), rowToken);
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSyncRowComplete(tableType, rowToken);
			}
		});
	}

	/**
	 * A started notification carries only the table type, which is read through the table-type
	 * accessor.
	 */
	private void notifySyncStarted(final int tableType) {
		Log.v(TAG, "notifySyncStarted", CruxBoltTableType.toString(tableType));
		if (mListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Listener listener : mListeners)
					listener.onSyncStarted(tableType);
			}
		});
	}

}
