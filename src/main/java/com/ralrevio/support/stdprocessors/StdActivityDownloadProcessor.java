/*
 * Downloads stored activities from a paired sensor and saves each as a workout in the local
 * database, driven by a small state machine. Host ticks, ActivityDownload listener callbacks and
 * background save tasks all become integer events that dispatch() hands, under the holder lock, to
 * the current State. Ready moves to DownloadingSummaries on USER_START. canDownload filters the
 * summaries into a shared DownloadQueue, DownloadingActivities fetches them and starts one
 * PopulateTask per activity, and Populating waits for those tasks before returning to Ready.
 * Finished saves are marked COMPLETE in StdWorkoutTransferStateManager, which canDownload consults
 * on later runs.
 */
package com.ralrevio.support.stdprocessors;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.TimeUtil;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.ActivityDownload;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityCloseReason;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityDetails;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityDownloadListener;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityDownloadResult;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivityMetrics;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySaveState;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.R;
import com.ralrevio.support.database.DatabaseProvider;
import com.ralrevio.support.database.FileManager;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager.StdWorkoutTransferState;
import com.ralrevio.support.stdworkout.WorkoutData;
import com.ralrevio.support.stdworkout.WorkoutRecord;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registers with the transfer state manager as a TransferProcessor, so per-workout progress
 * queries are answered from whichever State is current.
 */
public class StdActivityDownloadProcessor extends StdProcessor implements StdWorkoutTransferStateManager.TransferProcessor {

	/**
	 * Compared with the count of POLL events in DownloadingActivities; the 121st poll in that
	 * state returns to Ready.
	 */
	private static final long activityTimeoutSec = 120;

	/**
	 * Same limit for DownloadingSummaries: the 31st poll there ends the attempt.
	 */
	private static final long summariesTimeoutSec = 30;

	/**
	 * Activities shorter than this many seconds are skipped; a 4.9 s activity is never queued.
	 */
	private static final double minActivityDuration = 5;

	@NonNull
	private final Logger2 l = new Logger2("StdActivityDownloadProcessor");

	/**
	 * Lock object and owner of the current State; every read or replacement of the state goes
	 * through it, so listener callbacks, ticks and task completions see one state at a time.
	 */
	@NonNull
	private final StateHolder holder = new StateHolder();

	@NonNull
	private final ActivityDownload activityDownload;

	@NonNull
	private final ActivityDownloadListener downloadListener = new ActivityDownloadListener() {

		@Override
		public void onActivityDetails(ActivitySummary summary, ActivityDetails details) {
			l.debug("onDownloadActivity", summary, details);
			dispatch(EventNames.ACTIVITY_RECEIVED, details);
		}

		@Override
		public void onActivityFinished(@NonNull ActivitySummary summary, @NonNull ActivityDownloadResult result) {
			l.error("onDownloadActivityFailed", summary, result);
			dispatch(EventNames.DOWNLOAD_FAILED);
		}

		@Override
		public void onActivityProgress(ActivitySummary summary, int count, int total) {
			l.debug("onDownloadActivityProgress", summary, count, total);
			// The three values are read positionally by DownloadingActivitiesState as args[0],
			// args[1] and args[2].
			dispatch(EventNames.ACTIVITY_PROGRESS, summary, count, total);
		}

		@Override
		public void onActivityClosed(DateTime dateTime, ActivityCloseReason closeReason, ActivitySaveState saveState) {
			// Do nothing
		}

		@Override
		public void onActivityStarted(ActivitySummary activitySummary) {
			// Do nothing
		}

		@Override
		public void onBusyChanged(boolean isBusy) {
			// Do nothing
		}

		@Override
		public void onConnectionChanged(boolean isConnected) {
			// Do nothing
		}

		@Override
		public void onSummaryChanged(boolean isSummaryUpdate, ActivitySummary activitySummary) {
			// Do nothing
		}

		@Override
		public void onSummaryFinished(boolean isRecentlyFinished, ActivitySummary activitySummary) {
			// Do nothing
		}

		@Override
		public void onActivitiesFound(@NonNull Collection<ActivitySummary> summaries) {
			l.debug("onDownloadSummaries", summaries.size());
			dispatch(EventNames.SUMMARIES_RECEIVED, summaries);
		}

		@Override
		public void onResult(ActivityDownloadResult result) {
			l.error("onDownloadSummariesFailed", result);
			dispatch(EventNames.DOWNLOAD_FAILED);
		}

		@Override
		public void onProgress(int percent) {
			l.debug("onDownloadSummariesProgress", percent);
			// The percent becomes args[0] and is stored as summaryProgress.
			dispatch(EventNames.SUMMARIES_PROGRESS, percent);
		}

	};

	//****************************************************************//
	//	StdProcessor Implementation
	//****************************************************************//

	@NonNull
	@Override
	protected ProcessorState getState() {
		// The host doubles as the processor state, so the base class sees the same object that
		// getHost() returns.
		return getHost();
	}

	public StdActivityDownloadProcessor(@NonNull ProcessorHost host, @NonNull ActivityDownload activityDownload) {
		super(host);
		this.activityDownload = activityDownload;
		// Registers before starting; if the sensor is not paired, start() returns UNEXPECTED_EVENT
		// and the processor stays in Ready until a CONNECTED change calls start() again.
		StdWorkoutTransferStateManager.get().addProcessor(this);
		start();
	}

	/**
	 * Percent of activities downloaded, or -1 from any state that does not track it.
	 */
	public int getActivityProgress() {
		synchronized (holder) {
			return holder.current.getActivityProgress();
		}
	}

	/**
	 * Only DownloadingSummaries reports a value; the other states give -1.
	 */
	public int getSummaryProgress() {
		synchronized (holder) {
			return holder.current.getSummaryProgress();
		}
	}

	//****************************************************************//
	//	StdWorkoutTransferStateManager.TransferProcessor Implementation
	//****************************************************************//

	@Override
	public int getTransferProgress(@NonNull WorkoutData workoutData) {
		// The workoutData argument is not used: every workout reports the progress of the batch
		// now downloading.
		synchronized (holder) {
			return holder.current.getActivityProgress();
		}
	}

	@Override
	public boolean isProgressKnown() {
		synchronized (holder) {
			return holder.current.isProgressKnown();
		}
	}

	@Override
	public void onSensorConnectionStateChanged(@NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
		super.onSensorConnectionStateChanged(sensorConnectionState);

		final StdWorkoutTransferStateManager tx = StdWorkoutTransferStateManager.get();

		// Any listed state other than CONNECTED unregisters the processor from the manager, while
		// CONNECTED re-registers it and retries start(). Values not listed here change nothing.
		switch (sensorConnectionState) {
		case CONNECTING:
		case DISCONNECTING:
		case DISCONNECTED:
			tx.removeProcessor(this);
			break;
		case CONNECTED:
			tx.addProcessor(this);
			start();
			break;
		}
	}

	@Override
	public void onTick(long nowMillis) {
		super.onTick(nowMillis);
		// Each tick becomes one POLL, which the downloading states count toward their timeouts.
		dispatch(EventNames.POLL);
	}

	@Override
	public void retryTransfer(@NonNull WorkoutData workoutData) {
		// Retry requests are only logged; the next start() re-reads summaries and queues any
		// activity whose key is not yet COMPLETE.
		l.error("retryTransfer not supported", workoutData);
	}

	@NonNull
	public Result start() {
		// Unpaired sensors are refused before an event reaches the state machine. Otherwise
		// USER_START gives OK from Ready and BUSY from any downloading or populating state.
		if (getHost().isSensorPaired() == false) {
			l.error("start Sensor is not paired");
			return Result.UNEXPECTED_EVENT;
		}
		l.debug("start");
		return dispatch(EventNames.USER_START);
	}

	@Override
	public boolean startIfReady() {
		// True only when the event gives OK, so BUSY counts as not started.
		return start().isOk();
	}

	//****************************************************************//
	//	Accessor
	//****************************************************************//

	@NonNull
	@Override
	protected Logger2 getLogger() {
		return l;
	}

	@NonNull
	protected ProcessorHost getHost() {
		return (ProcessorHost)super.getState();
	}

	/**
	 * Check that the activity bounds do not overlap with any existing workout.
	 */
	private boolean canDownload(@NonNull ActivitySummary summary) {
		// Here getDetails() yields the start time and getSource() the duration.
		final DateTime start = summary.getDetails();
		final TimeUtil duration = summary.getSource();

		// Check if this activity is too short to bother downloading.
		if (duration.asSeconds() < minActivityDuration) {
			l.verbose("canDownloadActivity too short", summary);
			return false;
		}

		// Check if this activity has already been downloaded
		final long startMillis = start.getMs();
		// The key is the sensor name plus the start second, the same key that POPULATE_COMPLETE
		// marks COMPLETE, so an activity saved on an earlier run is filtered out here.
		final WorkoutData workoutKey = toWorkoutKey(startMillis);
		final StdWorkoutTransferState state = StdWorkoutTransferStateManager.get().getTransferState(workoutKey);
		if (state == StdWorkoutTransferState.COMPLETE) {
			l.verbose("canDownloadActivity already downloaded previously", summary);
			return false;
		}

		// Check that the activity will not overlap any existing workout
		final long endMillis = startMillis + duration.asMs();
		// Candidate workouts are those the query returns between the start day's startOfDay and
		// endOfDay.
		final DateTime before = start.startOfDay();
		final DateTime after = start.endOfDay();

		for (WorkoutRecord workout : WorkoutRecord.query(before.getMs(), after.getMs(), true)) {
			final long existingStartMillis = workout.getStartTimeMs();
			final long existingEndMillis = existingStartMillis + workout.getDurationMs();

			// With an existing workout from 10:00 to 10:30: 09:00–09:30 passes here, 09:50–10:05
			// and 09:50–10:40 hit overlap #1, any 10:00 start is the same start, 10:10–10:20 is
			// overlap #2, 10:10–10:40 is overlap #4, and 10:40–11:00 passes below.
			if (startMillis < existingStartMillis && endMillis < existingStartMillis) {
				continue; // OK
			} else if (startMillis < existingStartMillis && endMillis > existingStartMillis) {
				l.verbose("canDownloadActivity", summary, "overlap #1 with", workout);
				return false;
			} else if (startMillis == existingStartMillis) {
				l.verbose("canDownloadActivity", summary, "same start time as", workout);
				return false;
			} else if (startMillis > existingStartMillis && endMillis <= existingEndMillis) {
				l.verbose("canDownloadActivity", summary, "overlap #2 with", workout);
				return false;
			} else if (startMillis < existingStartMillis && endMillis > existingEndMillis) {
				l.verbose("canDownloadActivity", summary, "overlap #3 with", workout);
				return false;
			} else if (startMillis < existingEndMillis && endMillis > existingEndMillis) {
				l.verbose("canDownloadActivity", summary, "overlap #4 with", workout);
				return false;
			} else if (startMillis > existingEndMillis && endMillis > existingEndMillis) {
				continue; // OK
			} else {
				l.error("canDownloadActivity unexpected comparison", summary, workout);
			}
		}

		return true;
	}

	@NonNull
	private WorkoutData toWorkoutKey(long startMillis) {
		// The start time is truncated to whole seconds, so 1234567 ms becomes 1234.
		return new WorkoutData(getHost().getSensorName(), (int)(startMillis / 1000));
	}

	//****************************************************************//
	//	StateMachine
	//****************************************************************//

	@NonNull
	private Result dispatch(int eventName, @NonNull Object ...args) {
		// Events are handled one at a time under the holder lock; a state's dispatch may call
		// setState, which re-enters the same lock.
		synchronized (holder) {
			return holder.current.dispatch(eventName, args);
		}
	}

	private boolean setState(@NonNull State newState) {
		synchronized (holder) {
			l.debug("setState", holder.current, "to", newState);
			// The new State's constructor has already run, including any device call it made,
			// before it becomes current.
			holder.current = newState;
			// The prefix makes later log lines carry the state name.
			l.setPrefix(newState.toString());
			return true;
		}
	}

	//****************************************************************//
	//	State
	//****************************************************************//

	private class StateHolder {

		@NonNull
		State current = new ReadyState();

	}

	private abstract class State {

		/**
		 * Counts POLL events seen while this state is current; each new state starts again from
		 * zero.
		 */
		int timeoutTicks = 0;

		@NonNull
		protected final DownloadQueue queue;

		public State(@NonNull DownloadQueue queue) {
			this.queue = queue;
		}

		@NonNull
		abstract Result dispatch(@EventNames.T int eventName, @NonNull Object ...args);

		@NonNull
		Result reportUnexpected(@EventNames.T int eventName) {
			l.error("Unexpected event", EventNames.nameOf(eventName));
			return Result.UNEXPECTED_EVENT;
		}

		public abstract boolean isProgressKnown();

		@NonNull
		@Override
		public abstract String toString();

		public int getActivityProgress() {
			// -1 marks progress as unknown.
			return -1;
		}

		public int getSummaryProgress() {
			return -1;
		}

	}

	private class ReadyState extends State {

		/**
		 * Ignores the given queue and starts with a new, empty one. It also detaches the listener,
		 * so device callbacks stop reaching the state machine until the next start.
		 */
		ReadyState(@NonNull DownloadQueue queue) {
			super(new DownloadQueue());
			l.debug("removing ActivityDownload listener");
			activityDownload.removeListener(downloadListener);
		}

		/**
		 * Used for the initial state, before any listener has been attached.
		 */
		ReadyState() {
			super(new DownloadQueue());
		}

		@Override
		Result dispatch(@EventNames.T int eventName, @NonNull Object ...args) {
			l.debug("<<", eventName);

			switch (eventName) {
			case EventNames.POLL:
				return Result.OK;

			case EventNames.ACTIVITY_PROGRESS:
			case EventNames.ACTIVITY_RECEIVED:
			case EventNames.DOWNLOAD_FAILED:
			case EventNames.POPULATE_COMPLETE:
			case EventNames.SUMMARIES_PROGRESS:
			case EventNames.SUMMARIES_RECEIVED:
				return reportUnexpected(eventName);

			case EventNames.USER_START: {
				final State next = new DownloadingSummariesState(queue);
				// The DownloadingSummaries constructor may already have fallen back to a new Ready
				// state; this check keeps that fallback instead of installing the failed state.
				if (holder.current == this) {
					setState(next);
				}
				return Result.OK;
			}

			default:
				Logger2.unexpected(EventNames.nameOf(eventName));
				return Result.UNEXPECTED_EVENT;
			}
		}

		@Override
		public boolean isProgressKnown() {
			return false;
		}

		@NonNull
		@Override
		public String toString() {
			return "Ready";
		}

	}

	private class DownloadingSummariesState extends State {

		int summaryProgress = -1;

		DownloadingSummariesState(@NonNull DownloadQueue queue) {
			super(queue);

			// The listener is attached before the device's result is read, so the callbacks that
			// follow arrive as events. A failing result switches to Ready from inside this
			// constructor.
			activityDownload.addListener(downloadListener);

			final ActivityDownloadResult result = activityDownload.getResult();
			if (result.isSuccess() == false) {
				l.error("downloadSummaries returned", result);
				setState(new ReadyState(queue));
			}
		}

		@Override
		Result dispatch(@EventNames.T int eventName, @NonNull Object ...args) {
			if (eventName != EventNames.SUMMARIES_PROGRESS) {
				l.debug("<<", eventName);
			}

			switch (eventName) {
			case EventNames.ACTIVITY_PROGRESS:
			case EventNames.ACTIVITY_RECEIVED:
				return reportUnexpected(eventName);

			case EventNames.DOWNLOAD_FAILED:
				l.error("failure during download summaries");
				setState(new ReadyState(queue));
				return Result.DOWNLOAD_ERROR;
			case EventNames.SUMMARIES_PROGRESS: {
				// args[0] is the percent boxed by the listener's onProgress.
				summaryProgress = (int)args[0];
				return Result.OK;
			}
			case EventNames.SUMMARIES_RECEIVED: {
				@SuppressWarnings("unchecked")
				final Collection<ActivitySummary> summaries = (Collection<ActivitySummary>)args[0];

				assert(summaries != null);

				// Each summary is checked by canDownload, and those that pass are appended in the
				// order the device reported them.
				for (ActivitySummary summary : summaries) {
					if (canDownload(summary)) {
						l.debug("can download", summary);
						queue.pendingActivities.add(summary);
					} else {
						l.debug("cannot download", summary);
					}
				}

				// An empty list ends the run in Ready without another device request.
				if (queue.pendingActivities.isEmpty()) {
					l.debug("nothing to download, database is up to date");
					setState(new ReadyState(queue));
					return Result.OK;
				}

				l.debug("need to download", queue.pendingActivities.size(), "workouts from device");
				final State next = new DownloadingActivitiesState(queue);
				// Same guard as in Ready: a failing downloadActivities call in the constructor has
				// already switched to Ready.
				if (holder.current == this) {
					setState(next);
				}
				return Result.OK;
			}
			case EventNames.POLL: {
				timeoutTicks++;
				// The 31st POLL here exceeds summariesTimeoutSec and abandons the attempt.
				if (timeoutTicks > summariesTimeoutSec) {
					l.error("timeout", timeoutTicks, "sec");
					setState(new ReadyState(queue));
				}
				return Result.OK;
			}
			case EventNames.USER_START:
				// A second start while busy is refused, not queued.
				return Result.BUSY;
			case EventNames.POPULATE_COMPLETE:
				return reportUnexpected(eventName);
			default:
				Logger2.unexpected(eventName);
				return Result.UNEXPECTED_EVENT;
			}
		}

		@Override
		public int getSummaryProgress() {
			return summaryProgress;
		}

		@Override
		public boolean isProgressKnown() {
			return summaryProgress != -1;
		}

		@NonNull
		@Override
		public String toString() {
			return "DownloadingSummaries";
		}

	}

	private class DownloadingActivitiesState extends State {

		/**
		 * Both stay -1 until the first ACTIVITY_PROGRESS, which keeps isProgressKnown false.
		 */
		private int activityCount = -1;
		private int activityTotal = -1;

		DownloadingActivitiesState(@NonNull DownloadQueue queue) {
			super(queue);
			// Requests every pending summary in one call.
			final ActivityDownloadResult result =
					activityDownload.downloadActivities(queue.pendingActivities);
			if (result.isSuccess() == false) {
				l.error("downloadActivities returned", result);
				setState(new ReadyState(queue));
			}
		}

		@Override
		Result dispatch(@EventNames.T int eventName, @NonNull Object ...args) {
			if (eventName != EventNames.ACTIVITY_PROGRESS) {
				l.debug("<<", eventName);
			}

			switch (eventName) {
			case EventNames.ACTIVITY_RECEIVED: {
				final ActivityDetails activity = (ActivityDetails)args[0];
				assert(activity != null);

				// The task joins the queue before it runs, so Populating can wait for it. Its
				// completion comes back later as POPULATE_COMPLETE from onPostExecute, which
				// AsyncTask runs on the main thread.
				final PopulateTask task = new PopulateTask(activity);
				queue.populateTasks.add(task);
				task.execute(activity);

				// The device reporting not busy after this activity is taken as the end of the
				// batch, and the outstanding saves are then awaited in Populating.
				if (activityDownload.isBusy() == true) {
					l.debug("more downloading required");
				} else {
					l.debug("downloading done");
					setState(new PopulatingState(queue));
				}

				return Result.OK;
			}
			case EventNames.ACTIVITY_PROGRESS: {
				final ActivitySummary summary = (ActivitySummary)args[0];
				assert(summary != null);
				// args[1] and args[2] are the count and total from onActivityProgress.
				activityCount = (int)args[1];
				activityTotal = (int)args[2];
				return Result.OK;
			}
			case EventNames.DOWNLOAD_FAILED:
				l.error("failure during download activities");
				setState(new ReadyState(queue));
				return Result.DOWNLOAD_ERROR;
			case EventNames.POLL:
				timeoutTicks++;
				if (timeoutTicks > activityTimeoutSec) {
					l.error("timeout", timeoutTicks, "sec");
					setState(new ReadyState(queue));
				}
				return Result.OK;
			case EventNames.USER_START:
				return Result.BUSY;
			case EventNames.SUMMARIES_PROGRESS:
			case EventNames.SUMMARIES_RECEIVED:
				return reportUnexpected(eventName);
			case EventNames.POPULATE_COMPLETE: {
				final PopulateTask task = (PopulateTask)args[0];
				assert(task != null);

				// A save that finishes while activities are still downloading is marked COMPLETE
				// here, so canDownload skips it on later runs, and the state stays as it is.
				queue.populateTasks.remove(task);

				final ActivitySummary summary = task.activity.getSummary();
				final long startMillis = summary.getDetails().getMs();
				final WorkoutData workout = toWorkoutKey(startMillis);
				final StdWorkoutTransferStateManager tx = StdWorkoutTransferStateManager.get();

				tx.setTransferState(workout, StdWorkoutTransferState.COMPLETE);
				tx.notifyChanged(workout, true);
				return Result.OK;
			}

			default:
				Logger2.unexpected(EventNames.nameOf(eventName));
				return Result.UNEXPECTED_EVENT;
			}
		}

		@Override
		public int getActivityProgress() {
			// Integer percent: 3 of 8 gives 300 / 8 = 37; with no total yet the result is -1.
			return activityTotal > 0 ? activityCount * 100 / activityTotal : -1;
		}

		@Override
		public boolean isProgressKnown() {
			return activityTotal != -1;
		}

		@NonNull
		@Override
		public String toString() {
			return "DownloadingActivities";
		}

	}

	private class PopulatingState extends State {

		public PopulatingState(@NonNull DownloadQueue queue) {
			super(queue);
		}

		@Override
		Result dispatch(@EventNames.T int eventName, @NonNull Object ...args) {
			switch (eventName) {
			case EventNames.ACTIVITY_PROGRESS:
			case EventNames.ACTIVITY_RECEIVED:
				return reportUnexpected(eventName);
			case EventNames.DOWNLOAD_FAILED:
				return reportUnexpected(eventName);
			case EventNames.POLL:
				return Result.OK;
			case EventNames.USER_START:
				return Result.BUSY;
			case EventNames.SUMMARIES_PROGRESS:
			case EventNames.SUMMARIES_RECEIVED:
				return reportUnexpected(eventName);
			case EventNames.POPULATE_COMPLETE: {
				final PopulateTask task = (PopulateTask)args[0];
				queue.populateTasks.remove(task);
				final WorkoutData workout = toWorkoutKey(task.activity.getSummary().getDetails().getMs());
				StdWorkoutTransferStateManager.get().setTransferState(workout, StdWorkoutTransferState.COMPLETE);
				StdWorkoutTransferStateManager.get().notifyChanged(workout, true);
				// The last outstanding task returns the processor to Ready. A task that finishes
				// after a fallback to Ready is reported as unexpected there, and its workout is
				// not marked COMPLETE.
				if (queue.populateTasks.isEmpty()) {
					setState(new ReadyState(queue));
				}
				return Result.OK;
			}

			default:
				Logger2.unexpected(EventNames.nameOf(eventName));
				return Result.UNEXPECTED_EVENT;
			}
		}

		@Override
		public int getActivityProgress() {
			// Downloading is over in this state, so activity progress reads 100 while the saves
			// finish.
			return 100;
		}

		@Override
		public boolean isProgressKnown() {
			return true;
		}

		@NonNull
		@Override
		public String toString() {
			return "Populating";
		}

	}

	/**
	 * Outcome of a dispatched event; startIfReady counts only OK as success.
	 */
	public enum Result {
		BUSY,
		DEVICE_TIMEOUT,
		DOWNLOAD_ERROR,
		OK,
		UNEXPECTED_EVENT;

		public boolean isOk() {
			return this == OK;
		}
	}

	/**
	 * Bookkeeping for one run: the summaries chosen for download and the save tasks not yet
	 * completed. It is touched only inside dispatch, under the holder lock.
	 */
	private class DownloadQueue {

		@NonNull
		final Set<PopulateTask> populateTasks = new HashSet<PopulateTask>();

		@NonNull
		final List<ActivitySummary> pendingActivities = new ArrayList<ActivitySummary>();

	}

	/**
	 * Saves one downloaded activity as a workout off the calling thread, then reports back through
	 * POPULATE_COMPLETE. As an inner class it holds the outer processor, and the lint warning for
	 * that is suppressed.
	 */
	@SuppressLint("StaticFieldLeak")
	private class PopulateTask extends AsyncTask<ActivityDetails, Void, Void> {

		@NonNull
		final ActivityDetails activity;

		PopulateTask(@NonNull ActivityDetails activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(ActivityDetails... params) {
			// params[0] is the same activity that execute(activity) passed, which is also stored
			// in the field.
			final ActivityDetails activity = params[0];

			// Returning early still runs onPostExecute, so this task's POPULATE_COMPLETE is
			// dispatched either way.
			if (activity == null) {
				l.error("PopulateTask doInBackground no activity");
				return null;
			}

			final List<ActivityMetrics> samples = activity.getLaps();

			if (samples.isEmpty()) {
				l.error("PopulateTask doInBackground no samples", activity);
				return null;
			}

			final ActivitySummary summary = activity.getSummary();

			final int workoutType;
			// Maps the activity type to the integer workout type given to StdSessionWorkout; any
			// type not listed gets 47.
			switch (summary.getActivityType()) {
			case RUNNING:
			case RUNNING_FILTERED:
				workoutType = 1;
				break;
			case CYCLING:
				workoutType = 0;
				break;
			case INDOOR_CYCLING:
				workoutType = 12;
				break;
			case SWIMMING:
				workoutType = 24;
				break;
			default:
				workoutType = 47;
				break;
			}

			final long startMillis = summary.getDetails().getMs();
			// Held in an AtomicLong so that the anonymous TimeSource below and the sample loop
			// share one mutable value.
			final AtomicLong lastTimestampMillis = new AtomicLong(startMillis);

			final StdDatabase db = DatabaseProvider.getDatabase();
			final File dir = FileManager.get().getWorkoutsDir();
			// A missing workouts directory ends the task with an AssertionError on the background
			// thread.
			if (dir == null) {
				throw new AssertionError("FS error");
			}

			final StdSessionWorkout.Settings cfg = StdCfgManager.get().getWorkoutSettings();
			final StdSessionWorkout workout =
					new StdSessionWorkout(cfg, startMillis, workoutType, null, dir, null);
			workout.setName(getContext()
					.getString(R.string.TICKRX_OFFLINE_WORKOUT));

			// The time source returns the latest sample timestamp, not the wall clock.
			workout.setTimeSource(new StdSessionWorkout.TimeSource() {
				@Override
				public long getTimeMs() {
					return lastTimestampMillis.get();
				}
			});

			// Each sample first moves the clock, then its value is added at that timestamp and the
			// workout is updated to it, so values and clock stay in step.
			for (ActivityMetrics sample : samples) {
				final long timestampMillis = sample.getTimeMs();
				lastTimestampMillis.set(timestampMillis);

				final double elapsedMinutes = sample.getHeartrate() / 60.0;

				workout.addValue(0, CruxDataType.HEARTRATE, timestampMillis, elapsedMinutes);
				workout.update(lastTimestampMillis.get());
			}

			// One save per activity, after all samples have been added.
			workout.save(db.getConnection(), true);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onPopulateComplete(result);
		}

		protected void onPopulateComplete(Void result) {
			// Passes this task as args[0], so the state can remove it from populateTasks and key
			// the workout by its start.
			dispatch(EventNames.POPULATE_COMPLETE, this);
		}
	}

	@Nullable
	@Override
	public StdValue getValue(@NonNull CruxDefn defn) {
		// Supplies no live values.
		return null;
	}

	@Override
	public String toString() {
		return "StdActivityDownloadProcessor";
	}

	static class EventNames {

		static final @T int ACTIVITY_PROGRESS = 0;
		static final @T int ACTIVITY_RECEIVED = 1;
		static final @T int DOWNLOAD_FAILED = 2;
		static final @T int SUMMARIES_PROGRESS = 3;
		static final @T int SUMMARIES_RECEIVED = 4;
		static final @T int POLL = 5;
		static final @T int USER_START = 6;
		static final @T int POPULATE_COMPLETE = 7;

		@Retention(RetentionPolicy.SOURCE)
		@IntDef({ ACTIVITY_PROGRESS, ACTIVITY_RECEIVED, DOWNLOAD_FAILED, SUMMARIES_PROGRESS,
				SUMMARIES_RECEIVED, POLL, USER_START, POPULATE_COMPLETE })
		@interface T {
		}

		@NonNull
		static String nameOf(@T int eventName) {
			switch (eventName) {
			case ACTIVITY_PROGRESS:
				return "activity_progress";
			case ACTIVITY_RECEIVED:
				return "activity_rcvd";
			case DOWNLOAD_FAILED:
				return "download_failed";
			case SUMMARIES_PROGRESS:
				return "summaries_progress";
			case SUMMARIES_RECEIVED:
				return "summaries_rcvd";
			case POLL:
				return "poll";
			case USER_START:
				return "user_start";
			case POPULATE_COMPLETE:
				return "populate_task_complete";
			default:
				Logger2.unexpected(eventName);
				return "";
			}
		}

    }

    /**
     * Host the processor runs in. It is also the ProcessorState returned by getState, and it
     * supplies the pairing status checked by start() and the sensor name used in workout keys.
     */
    public interface ProcessorHost extends ProcessorState {

		boolean isSensorPaired();

		@NonNull
		String getSensorName();

    }

}
