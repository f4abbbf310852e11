/*
 * Bridges a Bolt workout capability to the app's workout storage, live-state and cloud services.
 * Device events arrive through the BoltWorkout listener: status updates feed the live-state
 * manager, the cloud live track manager and a local broadcast, and transferred workout values are
 * written into StdPeriodDao records. While connected, the processor registers as a transfer-state
 * provider, so StdWorkoutTransferStateManager can query and start transfers through the
 * capability's processor. It also pushes locally deleted workout numbers and summary cloud ids to
 * the device, and the device's answers update the stored records.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.cruxjni.crux.location.CruxLocation;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltWorkout;
import com.ralrevio.cruxjni.crux.utility.CruxVector;
import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter;
import com.ralrevio.kotlin_common.cloud.manager.KCloudLiveTrackManager;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltWorkoutState;
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.elemnt.StdElemntPageDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.kc.adapter.KCloudWorkoutFileUploadAdapter;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.util.List;

/**
 * Handles workouts on a Bolt.
 * 
 */
public class StdBoltWorkoutProcessor extends StdBoltProcessor {

	/**
	 * Local-broadcast channel for workout state changes: notifyWorkoutStatusChanged packs the
	 * device token, workout number, new state and previous state into an intent, and onReceive
	 * unpacks them for subclasses that override onWorkoutStatusChanged.
	 */
	public static class Listener extends LocalIntentListener {

		private final static String PREFIX = "StdBoltWorkoutProcessor.";
		private final static String WORKOUT_STATUS_CHANGED = PREFIX + "WORKOUT_STATUS_CHANGED";

		/**
		 * The extra keys written here must match the keys read in onReceive, or receivers get the
		 * defaults instead.
		 */
		private static void notifyWorkoutStatusChanged(Context context, String elemntAppToken, int workoutNum, int workoutState, int prevWorkoutState) {
			Intent intent = new Intent(WORKOUT_STATUS_CHANGED);
			intent.putExtra("elemntAppToken", elemntAppToken);
			intent.putExtra("workoutNum", workoutNum);
			intent.putExtra("state", workoutState);
			intent.putExtra("prevState", prevWorkoutState);

			sendLocalBroadcast(context, intent);
		}

		@Override
		protected void onReceive(String action, Intent intent) {
			String elemntAppToken = intent.getStringExtra("elemntAppToken");
			
			// Intents without a token are dropped, so onWorkoutStatusChanged never receives a null
			// token.
			if (elemntAppToken == null) {
				return;
			}

			switch (action) {
			case WORKOUT_STATUS_CHANGED:
				// Missing extras fall back to workout number -1 and state 0.
				onWorkoutStatusChanged(elemntAppToken, intent.getIntExtra("workoutNum", -1), intent.getIntExtra("state", 0), intent.getIntExtra("prevState", 0));
				break;
			}
		}

		@Override
		protected void populateFilter(IntentFilter filter) {
			filter.addAction(WORKOUT_STATUS_CHANGED);
		}

		/**
		 * Does nothing by default; subclasses override it to react to state changes.
		 */
		protected void onWorkoutStatusChanged(String elemntAppToken, int workoutNum, int state, int prevState) {
		}
	}

	/**
	 * Adds the gate that onTransferStarting checks before it accepts a transfer from the device.
	 */
	public interface Parent extends StdBoltProcessor.Parent {
		boolean isElemntWorkoutTransferEnabled();
	}

	/**
	 * Holds the page definition; its monitor is also taken by isTransferInProgress, so that check
	 * and setBPageDefn never run at the same time.
	 */
	private final static class MustLock {
		StdElemntPageDefn pageDefn;
	}

	private final MustLock mustLock = new MustLock();

	private final BoltWorkout mCap;

	/**
	 * Java runs the field initializers after the super call and before this body, so
	 * mBoltWorkoutListener already exists when it is registered here.
	 */
	public StdBoltWorkoutProcessor(BoltWorkout cap, Parent parent) {
		super(parent, "StdBoltWorkoutProcessor");
		mCap = cap;
		mCap.addListener(mBoltWorkoutListener);
		// Pushes the stored deleted-workout numbers to the device as soon as the processor is
		// built.
		sendDeletedWorkoutNums();
	}

	public void addListener(BoltWorkout.Listener listener) {
		mCap.addListener(listener);
	}

	/**
	 * Returns null when no live workout is reported.
	 */
	public StdWorkoutId getLiveStdWorkoutId() {
		int liveWorkoutNum = getLiveWorkoutNum();

		if (liveWorkoutNum != -1) {
			return new StdWorkoutId(getElemntAppToken(), liveWorkoutNum);
		}

		return null;
	}

	/**
	 * Returns -1 when no status is known yet or the reported state is not live according to
	 * BoltWorkout.isWorkoutStateLive.
	 */
	public final int getLiveWorkoutNum() {
		BoltWorkout.BWorkoutStatus status = getWorkoutStatus();
		if (status != null) {
			if (BoltWorkout.isWorkoutStateLive(status.getWorkoutState())) {
				return status.getWorkoutNum();
			}
		}

		return -1;
	}

	public BoltWorkout.BWorkoutStatus getWorkoutStatus() {
		return mCap.getWorkoutStatus();
	}

	@Override
	public void onConnectionStateChanged(final HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
		super.onConnectionStateChanged(sensorConnectionState);

		// On CONNECTED, summary cloud ids are sent for workouts that need them; any other state
		// sends nothing.
		switch (sensorConnectionState) {
		case CONNECTED:
			sendSetSummaryClIds("onConnectionStateChanged");
			break;
		default:
			break;
		}

		StdWorkoutTransferStateManager transferStateManager = StdWorkoutTransferStateManager.get();

		// The provider is registered only while connected and unregistered for every other state,
		// so the transfer manager queries this device only while the link is up.
		if (sensorConnectionState == HardwareConnectorEnums.SensorConnectionState.CONNECTED) {
			transferStateManager.registerProvider(mStdWorkoutTransferStateProvider);
		} else {
			transferStateManager.unregisterProvider(mStdWorkoutTransferStateProvider);
		}
	}

	public void removeListener(BoltWorkout.Listener listener) {
		mCap.removeListener(listener);
	}

	@Override
	protected Parent getParent() {
		return (Parent) super.getParent();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Context context = getContext();

		// Both listeners call sendSetSummaryClIds when a cloud sync finishes; onStop stops them
		// again.
		mStdCloudWorkoutSyncManagerListener.start(context);
		mKCloudWorkoutFileUploadAdapterListener.start(context);
	}

	@Override
	protected void onStop() {
		super.onStop();

		mStdCloudWorkoutSyncManagerListener.stop();
		mKCloudWorkoutFileUploadAdapterListener.stop();
	}

	/**
	 * Queries deleted records for this device's token, packs their workout numbers as 16-bit
	 * values into a CruxVector, and sends the vector to the device in the asynchronous callback.
	 */
	public void sendDeletedWorkoutNums() {
		Log.v(TAG, "[BWDELWOS] >> StdPeriodDao query in sendDeletedWorkoutNums");
		StdPeriodDao.queryDeletedWorkouts(getElemntAppToken(), new StdPeriodDao.StdPeriodDaosCallback() {
			@Override
			public void onComplete(List<StdPeriodDao> daos) {
				Log.v(TAG, "[BWDELWOS] << StdPeriodDao onComplete in sendDeletedWorkoutNums", daos.size());
				CruxVector deletedWorkoutNums = CruxVector.createWrapper(2);
				for (StdPeriodDao dao : daos) {
					deletedWorkoutNums.appendInt16(dao.getStdWorkoutId().getWorkoutNum());
				}
				// 255 is returned when the request could not be sent
				boolean success = getProcessor().sendDeletedWorkoutNums(deletedWorkoutNums.getBorrowedInstance()) != 255;
				// The vector is destroyed right after the send returns, whether or not the send
				// succeeded.
				deletedWorkoutNums.destroy();
				Log.ve(TAG, success, "[BWDELWOS] sendDeletedWorkoutNums", ToString.ok(success));
			}
		});
	}

	public void setBPageDefn(StdElemntPageDefn pageDefn) {
		Log.v(TAG, "setBPageDefn", pageDefn);
		// Written under mustLock, the same lock that isTransferInProgress holds.
		synchronized (mustLock) {
			mustLock.pageDefn = pageDefn;
		}
	}

	/**
	 * Looks up the record for this workout or creates it, stores every averaged value, and pushes
	 * location and type to the live services when the workout is the live one, then commits. For
	 * example, if the status reports workout 7 as live, a commit for workout 7 updates live
	 * location and type, while a commit for workout 6 only updates the stored record.
	 */
	private void commitWorkoutValues(final int workoutNum, final long startTimeMs, final List<CruxDefnValue> workoutValues, final BoltWorkout.BWorkoutStatus workoutStatus) {
		final int userClId = CloudId.getCurrentUserClIdInt();

		final String elemntAppToken = getElemntAppToken();

		final StdWorkoutId stdWorkoutId = new StdWorkoutId(elemntAppToken, workoutNum);

		Log.v(TAG, "[BWT] >> StdPeriodDao query in commitWorkoutValues", stdWorkoutId);

		StdPeriodDao.queryWorkout(stdWorkoutId, new StdPeriodDao.StdPeriodDaoCallback() {
			@Override
			public void onPreComplete(StdPeriodDao dao) {
				Log.v(TAG, "[BWT] << StdPeriodDao onPreComplete in commitWorkoutValues", dao);

				if (dao == null) {
					// A newly created record is also marked transfer-incomplete, so the transfer
					// state manager knows about it before the transfer finishes.
					dao = StdPeriodDao.createWorkout(userClId, elemntAppToken, workoutNum, startTimeMs);
					Log.v(TAG, "[BWT] commitWorkoutValues creating workout", dao);
					StdWorkoutTransferStateManager.get().setTransferStateIncomplete(stdWorkoutId, 0);
				} else {
					Log.v(TAG, "[BWT] commitWorkoutValues updating workout", dao);
				}

				Double lat = null;
				Double lon = null;
				Double workoutType = null;

				for (CruxDefnValue defnValue : workoutValues) {
					CruxDefn defn = defnValue.getCruxDefn();
					CruxDataType dataType = defn.getCruxDataType();
					CruxAvgType avgType = defn.getCruxAvgType();
					Double value = defnValue.getValue();

					// Values whose average type is NONE are not stored in the record; for LAT and
					// LON they are only kept for the live location below.
					if ((value != null) && (avgType != CruxAvgType.NONE)) {
						dao.put(dataType, avgType, value);

						CruxDataType genericDataType = dataType.getGenericType();
						// When the data type has a generic type, the same value is stored a second
						// time under that generic type.
						if (genericDataType != null) {
							dao.put(genericDataType, avgType, value);
						}
					}

					if (value != null) {
						if ((dataType == CruxDataType.LAT) && (avgType == CruxAvgType.NONE)) {
							lat = value;
						} else if ((dataType == CruxDataType.LON) && (avgType == CruxAvgType.NONE)) {
							lon = value;
						} else if ((dataType == CruxDataType.WORKOUT_TYPE) && (avgType == CruxAvgType.LAST)) {
							workoutType = value;
						}
					}
				}

				// Without a received status these fallbacks are used, and a live match then
				// depends on isWorkoutStateLive for state 0.
				int liveWorkoutNum = (workoutStatus != null) ? workoutStatus.getWorkoutNum() : -1;
				int liveWorkoutState = (workoutStatus != null) ? workoutStatus.getWorkoutState() : 0;
				boolean isLive = (liveWorkoutNum == workoutNum) && BoltWorkout.isWorkoutStateLive(liveWorkoutState);
				KCloudLiveTrackManager kCloudLiveTrackManager = KCloudLiveTrackManager.opt();

				// Both coordinates are needed; a lone latitude or longitude is not published.
				if (isLive && (lat != null) && (lon != null)) {
					Log.v(TAG, "[BWT] commitWorkoutValues live location", lat, lon);
					StdWorkoutLiveStateManager.get().setLiveLocation(stdWorkoutId, new GeoLocation(lat, lon));

					if (kCloudLiveTrackManager != null) {
						kCloudLiveTrackManager.setWorkoutLocation(elemntAppToken, workoutNum, lat, lon);
					}
				}

				if (isLive && (workoutType != null) && (kCloudLiveTrackManager != null)) {
					KCruxWorkoutType type = KCruxWorkoutType.fromCode(workoutType.intValue());
					// Codes that KCruxWorkoutType.fromCode does not map return null and are
					// skipped.
					if (type != null) {
						kCloudLiveTrackManager.setWorkoutType(elemntAppToken, workoutNum, type);
					}
				}

				// The commit comes after all puts and live updates, in the same pre-complete
				// callback.
				dao.commit(TAG.tag);
			}
		});
	}

	private CruxSensorProcessorBoltWorkout getProcessor() {
		return mCap.getProcessor();
	}

	private final LocalIntentListener mStdCloudWorkoutSyncManagerListener = new StdCloudWorkoutSyncManager.Listener() {
		@Override
		protected void onSyncComplete(boolean isFirstSync) {
			Log.v(TAG, "<< StdCloudWorkoutSyncManager onSyncComplete", isFirstSync);
			sendSetSummaryClIds("StdCloudWorkoutSyncManager onSyncComplete");
		}
	};

	private final LocalIntentListener mKCloudWorkoutFileUploadAdapterListener = new KCloudWorkoutFileUploadAdapter.Listener() {
		@Override
		public void onSyncComplete() {
			Log.v(TAG, "<< KCloudWorkoutFileUploadAdapter onSyncComplete");
			sendSetSummaryClIds("KCloudWorkoutFileUploadAdapter onSyncComplete");
		}
	};

	/**
	 * Lets StdWorkoutTransferStateManager read progress, check for a running transfer, and start
	 * or retry transfers through this device's processor.
	 */
	private final StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider mStdWorkoutTransferStateProvider = new StdWorkoutTransferStateManager.StdWorkoutTransferStateProvider() {
		@Override
		public int getTransferProgress(StdWorkoutId stdWorkoutId) {
			String appToken = getElemntAppToken();
			// Ids from other devices get -1, as does any workout other than the one being
			// transferred.
			if (!appToken.equals(stdWorkoutId.getAppToken())) {
				return -1;
			}

			CruxSensorProcessorBoltWorkout processor = getProcessor();

			if (processor.getTransferringWorkoutNum() != stdWorkoutId.getWorkoutNum()) {
				return -1;
			}

			int transferProgress = processor.getTransferProgress();
			// Values outside 0 to 100 become -1; for example 42 is returned as 42, and 120 becomes
			// -1.
			return (transferProgress >= 0) && (transferProgress <= 100) ? transferProgress : -1;
		}

		@Override
		public boolean isTransferInProgress(boolean checkForLiveWorkoutCollision) {
			synchronized (mustLock) {
				CruxSensorProcessorBoltWorkout processor = getProcessor();
				if (!processor.isTransferring()) {
					return false;
				}

				if (checkForLiveWorkoutCollision) {
					StdWorkoutId liveStdWorkoutId = StdWorkoutLiveStateManager.get().getLiveStdWorkoutId();

					String liveWorkoutAppToken = liveStdWorkoutId != null ? liveStdWorkoutId.getAppToken() : null;
					// With no live workout, liveWorkoutAppToken is null, and String.equals(null)
					// is false, so the collision test fails whatever this number is.
					int liveWorkoutNum = liveStdWorkoutId != null ? liveStdWorkoutId.getWorkoutNum() : 65535;

					String transferringAppToken = getElemntAppToken();
					int transferringWorkoutNum = processor.getTransferringWorkoutNum();

					// The transfer is of the live workout itself
					if (transferringAppToken.equals(liveWorkoutAppToken) && (transferringWorkoutNum == liveWorkoutNum)) {
						return false;
					}
				}

				return true;
			}
		}

		@Override
		public boolean startTransfer() {
			Log.v(TAG, "[BWT] << StdWorkoutTransferStateProvider startTransfer");
			return startElemntWorkoutTransfer("StdWorkoutTransferStateProvider-startTransfer");
		}

		@Override
		public void retryTransfer(StdWorkoutId stdWorkoutId) {
			String appToken = getElemntAppToken();
			// Ids from other devices are rejected with an error log.
			if (!stdWorkoutId.getAppToken().equals(appToken)) {
				Log.e(TAG, "retryTransfer appTokens do not match", stdWorkoutId, appToken);
				return;
			}
			Log.w(TAG, "[BWT] << StdWorkoutTransferStateProvider retryTransfer not supported (yet)", stdWorkoutId);
			// The id is not passed on; a general transfer is started on this device's processor.
			startElemntWorkoutTransfer("StdWorkoutTransferStateProvider-retryTransfer");
		}

		@Override
		public String toString() {
			return "StdSensorElemnt-" + getElemntAppToken();
		}

		@Override
		public int getTransferProviderType() {
			return 0;
		}
	};

	/**
	 * The broadcast carries mWorkoutState as the previous state, so the field is updated only
	 * after the broadcast and the cloud update. Codes with no KCruxBoltWorkoutState mapping are
	 * sent to the cloud as NO_WORKOUT.
	 */
	private void onWorkoutStateChanged(int workoutNum, int newWorkoutState) {
		String elemntAppToken = getElemntAppToken();
		Listener.notifyWorkoutStatusChanged(getContext(), elemntAppToken, workoutNum, newWorkoutState, mWorkoutState);
		KCloudLiveTrackManager mgr = KCloudLiveTrackManager.opt();
		if (mgr != null) {
			mgr.setWorkoutState(elemntAppToken, workoutNum, KCruxBoltWorkoutState.fromCode(Integer.valueOf(newWorkoutState), KCruxBoltWorkoutState.NO_WORKOUT));
		}
		mWorkoutState = newWorkoutState;
	}

	/**
	 * Last state passed to onWorkoutStateChanged; it starts at 0 before any status arrives.
	 */
	private int mWorkoutState = 0;

	/**
	 * Receives every event from the Bolt workout capability; its lastStatus field is also read by
	 * the two commit paths to decide whether a workout is live.
	 */
	private final BoltWorkout.Listener mBoltWorkoutListener = new BoltWorkout.Listener() {

		@Override
		public void onLocation(CruxLocation location) {
			Log.v(TAG, "<< BoltWorkout onLocation", location);
		}

		@Override
		public void onSendSetSummaryClIdRsp(final int workoutNum, final long summaryClId) {
			Log.v(TAG, "[BWSUMCLID] << BoltWorkout onSendSetSummaryClIdRsp workoutNum=" + workoutNum, "summaryClId=" + summaryClId);
			String elemntAppToken = getElemntAppToken();

			Log.v(TAG, "[BWSUMCLID] >> StdPeriodDao query in onSendSetSummaryClIdRsp");
			StdPeriodDao.queryWorkout(elemntAppToken, workoutNum, new StdPeriodDao.StdPeriodDaoCallback() {
				@Override
				public void onPreComplete(StdPeriodDao dao) {
					Log.ve(TAG, dao != null, "[BWSUMCLID] << StdPeriodDao onPreComplete in onSendSetSummaryClIdRsp", dao);
					if (dao == null) {
						return;
					}

					if (dao.setElemntHasSummaryClId(true)) {
						dao.commitQuiet(TAG + "-BWSUMCLID");
					}
				}
			});
		}

		@Override
		public void onTransferCommitWorkoutData(int workoutNum, List<CruxDefnValue> defnValues) {
			Log.v(TAG, "[BWT] << BoltWorkout onTransferCommitWorkoutData workoutNum=" + workoutNum, "defnValues=" + defnValues.size());

			// -1 is the fallback when the values carry no start time; such data is dropped with an
			// error log, and no record is created.
			long startTimeMs = BoltWorkout.getStartTimeMs(defnValues, -1L);
			if (startTimeMs < 0) {
				Log.e(TAG, "[BWT] onTransferCommitWorkoutData no startTimeMs");
				return;
			}

			commitWorkoutValues(workoutNum, startTimeMs, defnValues, lastStatus);
		}

		@Override
		public void onTransferComplete(boolean isProcessingFinished, int filesWritten, int fitDeltaFailureCount, int fitFileTimeoutCount) {
			// Success needs finished processing with no delta failures and no timeouts. For
			// example, finished with 0 failures and 1 timeout gives false and also sends the
			// analytics event below.
			boolean isSuccess = isProcessingFinished && (fitDeltaFailureCount == 0) && (fitFileTimeoutCount == 0);
			Log.ve(TAG, isSuccess, "[BWT] << BoltWorkout onTransferComplete", ToString.ok(isProcessingFinished), "completed=" + filesWritten, "fail=" + fitDeltaFailureCount, "timeouts=" + fitFileTimeoutCount);
			// Deregistration runs whether or not the transfer succeeded, which frees the active
			// slot taken in onTransferStarting.
			StdWorkoutTransferStateManager.get().deregisterActiveProvider(mStdWorkoutTransferStateProvider);
			// When any file was written, the parent's 247 FIT puller is asked to sync, if the
			// parent has one.
			if (filesWritten > 0) {
				StdBolt247FitPullerProcessor processor = getParent().getProcessor(StdBolt247FitPullerProcessor.class);
				if (processor != null) {
					processor.startSync("[BWT] onTransferComplete");
				}
			}
			if (fitDeltaFailureCount > 0 || fitFileTimeoutCount > 0) {
				KAnalyticsAdapter.KAnalyticsEvent event = new KAnalyticsAdapter.KAnalyticsEvent("BtleWorkoutTransfer");
				event.putProperty("failCount", fitDeltaFailureCount);
				event.putProperty("timeoutCount", fitFileTimeoutCount);
				StdAnalyticsManager.trackEvent(event);
			}
		}

		@Override
		public void onTransferFileProgress(int workoutNum, int progressPct) {
			Log.v(TAG, "[BWT] << BoltWorkout onTransferFileProgress", workoutNum, progressPct + " %");
			StdWorkoutId stdWorkoutId = new StdWorkoutId(getElemntAppToken(), workoutNum);
			// Progress is reported to the transfer manager per file, keyed by this device's token
			// and the workout number.
			StdWorkoutTransferStateManager.get().setTransferProgress(stdWorkoutId, progressPct, 0);
		}

		@Override
		public void onTransferFitProcessed(int workoutNum, long startTimeMs, List<CruxDefnValue> defnValues, String fitPath) {
			Log.v(TAG, "[BWT] << BoltWorkout onTransferFitProcessed workoutNum=" + workoutNum, "defnValues=" + defnValues.size());

			// Values are committed first, then the workout is marked complete; the commit itself
			// finishes later in its query callback.
			commitWorkoutValues(workoutNum, startTimeMs, defnValues, lastStatus);

			StdWorkoutTransferStateManager.get()
					.setTransferStateComplete(new StdWorkoutId(getElemntAppToken(), workoutNum), 0);
		}

		@Override
		public void onTransferLiveFitUpdated(int workoutNum, String fitPath) {
			Log.v(TAG, "[BWT] << BoltWorkout onTransferLiveFitUpdated workoutNum=" + workoutNum, "fitPath=" + ToString.path(fitPath));
			StdWorkoutId stdWorkoutId = new StdWorkoutId(getElemntAppToken(), workoutNum);
			// A live FIT update marks only part of the transfer complete, with the flag set to
			// false.
			StdWorkoutTransferStateManager.get().setTransferPartComplete(stdWorkoutId, false, TAG.tag, 0);
		}

		@Override
		public boolean onTransferStarting() {
			if (!getParent().isElemntWorkoutTransferEnabled()) {
				Log.v(TAG, "[BWT] << BoltWorkout onTransferStarting deny transfer (parent)");
				return false;
			}

			if (!StdWorkoutTransferStateManager.get().registerActiveProvider(mStdWorkoutTransferStateProvider)) {
				Log.v(TAG, "[BWT] << BoltWorkout onTransferStarting deny transfer (StdWorkoutTransferStateManager)");
				return false;
			}

			return true;
		}

		// Previous status and workout number, kept for change detection and for the commit paths'
		// live check; both stay unset until the first status arrives.
		BoltWorkout.BWorkoutStatus lastStatus;
		int lastWorkoutNum = -1;

		@Override
		public void onWorkoutStatus(BoltWorkout.BWorkoutStatus workoutStatus) {
			Log.v(TAG, "<< BoltWorkout onWorkoutStatus", workoutStatus);

			String appToken = getElemntAppToken();
			int workoutNum = workoutStatus.getWorkoutNum();
			int workoutState = workoutStatus.getWorkoutState();

			StdWorkoutId stdWorkoutId = new StdWorkoutId(appToken, workoutNum);

			StdWorkoutLiveStateManager liveStateManager = StdWorkoutLiveStateManager.get();

			// State 0 clears the live workout for this device, 1 marks it active, and 2 and 3 mark
			// it paused; any other code leaves the live state unchanged.
			switch (workoutState) {
			case 0:
				liveStateManager.setStdWorkoutNotLive(appToken);
				break;

			case 1:
				liveStateManager.setStdWorkoutLiveState(stdWorkoutId, StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_ACTIVE, StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);
				break;

			case 2:
			case 3:
				liveStateManager.setStdWorkoutLiveState(stdWorkoutId, StdWorkoutLiveStateManager.StdWorkoutLiveState.LIVE_PAUSED, StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);
				break;
			}

			// For example, last status workout 5 in state 1, now workout 6: state 0 is first
			// reported for workout 5, so mWorkoutState becomes 0, and the following report for
			// workout 6 carries 0 as its previous state.
			if (lastWorkoutNum != -1 && lastWorkoutNum != workoutNum && lastStatus != null && lastStatus.getWorkoutState() != 0) {
				// The workout number changed while the previous workout was still reported: report it as ended
				Log.w(TAG, "onWorkoutStatus fudging NO_WORKOUT for [" + appToken + ":" + lastWorkoutNum + "]");
				onWorkoutStateChanged(lastWorkoutNum, 0);
			}

			// gpsEnabled is optional in the status, so it is forwarded only when present.
			if (workoutStatus.gpsEnabled != null) {
				KCloudLiveTrackManager cloudLiveDataManager = KCloudLiveTrackManager.opt();
				if (cloudLiveDataManager != null) {
					cloudLiveDataManager.setGpsEnabled(appToken, workoutStatus.gpsEnabled);
				}
			}

			// A status with the same number and state as the last one produces no broadcast or
			// cloud update.
			if (lastStatus == null || !equals(lastStatus, workoutStatus)) {
				onWorkoutStateChanged(workoutNum, workoutState);
			}

			lastWorkoutNum = workoutNum;
			lastStatus = workoutStatus;
		}

		// Compares only the workout number and state, so a change in gpsEnabled alone does not
		// count as a new status.
		private boolean equals(BoltWorkout.BWorkoutStatus last, BoltWorkout.BWorkoutStatus current) {
			if (last.getWorkoutNum() != current.getWorkoutNum()) {
				return false;
			}
			return (last.getWorkoutState() == current.getWorkoutState());
		}

		@Override
		public void onFitDeltaCreated(String fitDeltaPath) {
			Log.v(TAG, "[BWT] << BoltWorkout onFitDeltaCreated", ToString.path(fitDeltaPath));
		}

		@Override
		public void onDeletedWorkouts(List<Integer> deletedWorkoutNums) {
			final int deletedWorkouts = deletedWorkoutNums.size();
			Log.v(TAG, "[BWDELWOS] << BoltWorkout onDeletedWorkouts", deletedWorkouts);

			// An empty list returns before anything is posted to the database manager.
			if (deletedWorkouts == 0) {
				return;
			}

			StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>(TAG + "-onDeletedWorkouts") {
				@Override
				protected Void onBackground() {
					// Runs on the database manager's background task. Each listed workout is
					// deleted unless its record is missing or already marked deleted, so repeated
					// reports of the same number have no further effect.
					final long startTimeMs = TimePeriod.upTimeMs();
					final String appToken = getElemntAppToken();

					for (int deleteWorkoutNum : deletedWorkoutNums) {
						StdPeriodDao dao = StdPeriodDao.queryWorkout(appToken, deleteWorkoutNum);
						if (dao != null) {
							if (!dao.isDeleted()) {
								dao.delete(true, TAG.tag);
								Log.v(TAG, "[BWDELWOS] onDeletedWorkouts deleting", deleteWorkoutNum);
							} else {
								Log.v(TAG, "[BWDELWOS] onDeletedWorkouts already deleted", deleteWorkoutNum);
							}
						} else {
							Log.v(TAG, "[BWDELWOS] onDeletedWorkouts no workout", deleteWorkoutNum);
						}
					}

					Log.v(TAG, "[BWDELWOS] onDeletedWorkouts took", TimePeriod.upTimeElapsedMs(startTimeMs), "ms");
					return null;
				}
			});
		}
	};

	/**
	 * Sends the summary cloud id of each returned record to the device; the device answers through
	 * onSendSetSummaryClIdRsp, which marks the record.
	 */
	private void sendSetSummaryClIds(String reason) {
		Log.v(TAG, "[BWSUMCLID] >> StdPeriodDao query in sendSetSummaryClIds reason=[" + reason + "]");
		StdPeriodDao.queryWorkoutsNoElemntSummaryClId(getElemntAppToken(), new StdPeriodDao.StdPeriodDaosCallback() {
			@Override
			public void onPreComplete(List<StdPeriodDao> daos) {
				Log.v(TAG, "[BWSUMCLID] << StdPeriodDao onPreComplete in sendSetSummaryClIds", daos.size());
				CruxSensorProcessorBoltWorkout processor = getProcessor();
				for (StdPeriodDao dao : daos) {
					Log.v(TAG, "[BWSUMCLID] sendSetSummaryClIds", dao);
					processor.sendSetSummaryClid(dao.getStdWorkoutId().getWorkoutNum(), dao.getSummaryClId());
				}
			}
		});
	}

	/**
	 * Returns the processor's result unchanged, after logging it together with the reason.
	 */
	private boolean startElemntWorkoutTransfer(String reason) {
		boolean startTransfer = getProcessor().startTransfer();
		Log.ve(TAG, startTransfer, "[BWT] startElemntWorkoutTransfer startTransfer", ToString.ok(startTransfer), "[" + reason + "]");
		return startTransfer;
	}
}
