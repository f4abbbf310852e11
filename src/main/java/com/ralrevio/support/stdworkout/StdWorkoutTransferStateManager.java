/*
 * Stores each workout's transfer state per provider type in a Prefs store, and keeps two in-memory
 * sets of transfer providers that are only touched under the ML lock. Registered providers are
 * polled for progress and in-progress status and are told to start or retry transfers. A separate
 * active set admits providers of only one type at a time. Setters write the state code, and only
 * when it changes and the write succeeds do they send a local broadcast, which Listener subclasses
 * turn into callbacks. The query methods merge the local, Elemnt, TickrX and cloud states into
 * single answers for the UI. onStop empties both sets.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages transfer state of workouts.
 */
public class StdWorkoutTransferStateManager extends StdManager {
	
	private static final String TAG = "StdWorkoutTransferStateManager";

	/**
	 * Providers of workout transfers must implement this interface.
	 */
	public static interface StdWorkoutTransferStateProvider {

		/**
		 * The manager takes the maximum of this value over every registered provider, starting
		 * from -1.
		 */
		int getTransferProgress(StdWorkoutId workoutId);

		/**
		 * Used to keep the active set to one type and to label providers in logs.
		 */
		int getTransferProviderType();
		
		/**
		 * Receives the flag from the manager's isTransferInProgress unchanged.
		 */
		boolean isTransferInProgress(boolean activeTranferOnly);
		
		void retryTransfer(StdWorkoutId workoutId);
		
		/**
		 * The manager ORs these results with |=, which does not short-circuit, so every provider
		 * is started even after one returns true.
		 */
		boolean startTransfer();

		String toString();
		
	}

	/**
	 * These ints become the suffix of persisted preference keys. Renumbering them would orphan
	 * states that are already stored.
	 */
	public static class StdWorkoutTransferProviderType {
		
		public static final int ELEMNT = 0;
		
		public static final int TICKRX = 1;
		
		public static final int CLOUD = 2;
		
		public static final int LOCAL = 3;

		/**
		 * SOURCE retention means the IntDef is only a lint check, so an out-of-range int can still
		 * reach the default branch of toString at runtime.
		 */
		@Retention(RetentionPolicy.SOURCE)
		@IntDef({ELEMNT, TICKRX, CLOUD, LOCAL})
		public @interface StdWorkoutTransferProviderTypeEnum {
		}
		
		public static String toString(int providerType) {
			switch (providerType) {
			case StdWorkoutTransferProviderType.ELEMNT:
				return "ELEMNT";
			case StdWorkoutTransferProviderType.TICKRX:
				return "TICKRX";
			case StdWorkoutTransferProviderType.CLOUD:
				return "CLOUD";
			case StdWorkoutTransferProviderType.LOCAL:
				return "LOCAL";
			default:
				// An unknown value still yields a label, e.g. 7 gives "UNKNOWN_7".
				Log.assert_(providerType);
				return "UNKNOWN_" + providerType;
			}
		}
		
	}

	public static enum StdWorkoutTransferState {
		/**
		 * Codes are what get persisted, so each must stay unique and unchanged across builds.
		 */
		INCOMPLETE(0), COMPLETE(1), FAILED(2);

		public final static StdWorkoutTransferState[] VALUES = values();

		final static private SparseArray<StdWorkoutTransferState> CODE_LOOKUP = new SparseArray<>();
		
		static {
			for (StdWorkoutTransferState ct : VALUES) {
				// A duplicate code throws AssertionError during class initialization, so a clash
				// shows up on first use rather than as a silent overwrite.
				if (CODE_LOOKUP.indexOfKey(ct.code) >= 0) {
					throw new AssertionError("Non unique code " + ct.code);
				} else {
					CODE_LOOKUP.put(ct.code, ct);
				}
			}
		}

		private StdWorkoutTransferState(int code) {
			this.code = code;
		}

		public boolean complete() {
			return this == COMPLETE;
		}

		public boolean failed() {
			return this == FAILED;
		}

		public int getCode() {
			return code;
		}

		public boolean incomplete() {
			return this == INCOMPLETE;
		}

		/**
		 * Returns null for any unmapped code, including the -1 that the getters pass when no
		 * preference is stored; null therefore means no state recorded.
		 */
		public static StdWorkoutTransferState fromCode(int code) {
			return CODE_LOOKUP.get(code);
		}

		private final int code;
	}
	
	/**
	 * Both sets are mutable and are read and written only inside synchronized (ML). providers is
	 * filled by registerProvider, and activeProviders by registerActiveProvider, with all active
	 * entries sharing one provider type.
	 */
	private static class MustLock {
		final Set<StdWorkoutTransferStateProvider> providers = new HashSet<>();
		final Set<StdWorkoutTransferStateProvider> activeProviders = new HashSet<>();
	}
		
	/**
	 * Produced by getUISummaryState; transferStateResolved may be null when no provider has
	 * recorded a state.
	 */
	public static class UISummaryState {
		StdWorkoutTransferState transferStateResolved;
		boolean showSummary;
		boolean includeSummary;
		boolean isCloudPushDirty;
		boolean isElemntFailed;
		
		public UISummaryState(@Nullable StdWorkoutTransferState transferStateResolved, 
				boolean showSummary, boolean includeSummary, boolean isCloudPushDirty, boolean isElemntFailed) {
			this.transferStateResolved = transferStateResolved;
			this.showSummary = showSummary;
			this.includeSummary = includeSummary;
			this.isCloudPushDirty = isCloudPushDirty;
			this.isElemntFailed = isElemntFailed;
		}
		
		@Nullable
		public StdWorkoutTransferState getTransferStateResolved() {
			return transferStateResolved;
		}
		
		public boolean isCloudPushDirty() {
			return isCloudPushDirty;
		}
		
		public boolean isElemntFailed() {
			return isElemntFailed;
		}
		
		public boolean isIncludeSummary() {
			return includeSummary;
		}
		
		public boolean isShowSummary() {
			return showSummary;
		}

		@Override
		public String toString() {
			// Labels includeSummary as addToSummary.
			return "[UISummaryState transferStateResolved " + transferStateResolved + 
					" showSummary=" + showSummary + " addToSummary=" + includeSummary + 
					" isCloudDirty=" + isCloudPushDirty + " isElemntFailed=" + isElemntFailed + "]";
		}
		
	}

		
	private static StdWorkoutTransferStateManager sInstance = null;
	
	/**
	 * Looks the instance up from StdApp once and caches it; synchronized so concurrent first calls
	 * share one instance.
	 */
	public static synchronized StdWorkoutTransferStateManager get() {
		if (sInstance == null) {
			sInstance = StdApp.getManager(StdWorkoutTransferStateManager.class);
		}
		return sInstance;
	}
	
	/**
	 * Does nothing if an instance is already cached. Otherwise it prefers a manager StdApp already
	 * holds and only constructs one when StdApp has none, and later get() calls return this
	 * instance.
	 */
	public static synchronized void initForUnitTest(@NonNull Context context) {
		if (sInstance == null) {
			sInstance = StdApp.optManager(StdWorkoutTransferStateManager.class);
			if (sInstance == null) {
				sInstance = new StdWorkoutTransferStateManager(context);
			}
		}
	}

	@NonNull
	private final StdWorkoutTransferStateManager.MustLock ML = new StdWorkoutTransferStateManager.MustLock();

	@NonNull
	private final Prefs mPrefs;

	public StdWorkoutTransferStateManager(Context context) {
		super(context);
		mPrefs = new Prefs(context, TAG);
	}

	public void clearTransferStates() {
		Log.v(TAG, "clearTransferStates");
		// Removes every stored state for all workouts and providers at once, and sends no
		// state-changed broadcast.
		mPrefs.clearAll();
	}

	public void deregisterActiveProvider(StdWorkoutTransferStateProvider provider) {
		final String providerStr = toString(provider);
		
		synchronized (ML) {
			// Deregistering a provider that is not active is a quiet no-op.
			if (!ML.activeProviders.contains(provider)) {
				Log.v(TAG, "deregisterActiveProvider not registered", providerStr);
				return; // ok
			}

			// If any active provider has a different type than this one, the method logs an error
			// and leaves the set and listeners untouched.
			for (StdWorkoutTransferStateProvider activeProvider : ML.activeProviders) {
				int activeProviderType = activeProvider.getTransferProviderType();
				int thisProviderType = provider.getTransferProviderType();
				
				if (thisProviderType != activeProviderType) {
					Log.e(TAG, "deregisterActiveProvider unexpected", providerStr, "active=" + toString(activeProvider));
					return;
				}
			}

			Log.v(TAG, "deregisterActiveProvider", providerStr);			
			ML.activeProviders.remove(provider);
			// The broadcast is sent while ML is still held.
			Listener.notifyActiveProviderDeregistered(getContext());
		}
	}

	@Nullable
	public Integer getRegisteredActiveProviderType() {
		Log.v(TAG, "getRegisteredActiveProvider");
		synchronized (ML) {
			if (!ML.activeProviders.isEmpty()) {
				// All active providers share one type, so the first one is enough
				for (StdWorkoutTransferStateProvider activeProvider : ML.activeProviders) {
					// Returns the type of whichever element iterates first.
					return activeProvider.getTransferProviderType();
				}
			}
			return null;
		}
	}

	// @return -1 if not in progress or nothing in progress
	public int getTransferProgress(@NonNull StdWorkoutId workoutId) {
		synchronized (ML) {
			// With providers reporting 20 and -1 the result is 20; with no providers it stays -1.
			int progress = -1;

			for (StdWorkoutTransferStateProvider provider : ML.providers) {
				progress = Math.max(progress, provider.getTransferProgress(workoutId));
			}

			return progress;
		}
	}

	@Nullable
	public StdWorkoutTransferState getTransferState(@NonNull StdWorkoutId workoutId,
			@StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		// A missing key reads as -1, which fromCode maps to null.
		return StdWorkoutTransferState.fromCode(mPrefs.getInt(toKey(workoutId.getAppToken(), workoutId.getWorkoutNum(), transferProviderType), -1));
	}

	@Nullable
	public StdWorkoutTransferState getTransferStateBtle(@NonNull StdWorkoutId workoutId) {
		// Elemnt wins whenever it has any state: Elemnt FAILED with TickrX COMPLETE returns
		// FAILED. TickrX is read only when Elemnt has nothing.
		StdWorkoutTransferState state = null;

		state = getTransferStateElemnt(workoutId);
		if (state != null) {
			return state;
		}

		state = getTransferStateTickrX(workoutId);
		if (state != null) {
			return state;
		}

		return null;
	}

	@Nullable
	public StdWorkoutTransferState getTransferStateCloud(@NonNull StdWorkoutId workoutId) {
		return getTransferState(workoutId, StdWorkoutTransferProviderType.CLOUD);
	}

	@Nullable
	public StdWorkoutTransferState getTransferStateElemnt(@NonNull StdWorkoutId workoutId) {
		return getTransferState(workoutId, StdWorkoutTransferProviderType.ELEMNT);
	}

	@Nullable
	public StdWorkoutTransferState getTransferStateLocal(@NonNull StdWorkoutId workoutId) {
		return getTransferState(workoutId, StdWorkoutTransferProviderType.LOCAL);
	}

	@Nullable
	public StdWorkoutTransferState getTransferStateTickrX(@NonNull StdWorkoutId workoutId) {
		return getTransferState(workoutId, StdWorkoutTransferProviderType.TICKRX);
	}
	
	@NonNull
	public UISummaryState getUISummaryState(@NonNull StdWorkoutId workoutId) {
		// Files only
		StdWorkoutTransferState transferStateLocal = getTransferStateLocal(workoutId);

		// BTLE (Elemnt & TickrX, combine to represent btle)
		StdWorkoutTransferState transferStateElemnt = getTransferStateElemnt(workoutId);
		StdWorkoutTransferState transferStateTickrX = getTransferStateTickrX(workoutId);

		// Cloud
		StdWorkoutTransferState transferStateCloud = getTransferStateCloud(workoutId);

		// Prefer elemnt transfer state over tickrx
		if (transferStateElemnt != null) {
			// From here transferStateTickrX holds the combined BTLE state, matching what
			// getTransferStateBtle returns.
			transferStateTickrX = transferStateElemnt;
		}

		boolean isCloudDirty = isCloudPushDirty(transferStateLocal, transferStateTickrX, transferStateCloud);
		// Taken from the raw Elemnt state, not the combined one.
		boolean isElemntFailed = transferStateElemnt == StdWorkoutTransferState.FAILED;

		UISummaryState result = null;

		// If there is local, use it
		if (transferStateLocal != null) { 
			// Any local state produces a result, so an INCOMPLETE or FAILED local state yields
			// show and include both false and skips the BTLE branch below.
			boolean showTransferProgress = transferStateLocal == StdWorkoutTransferState.COMPLETE;
			boolean addToSummary = showTransferProgress;
			result = new UISummaryState(transferStateLocal, showTransferProgress, addToSummary, isCloudDirty, isElemntFailed);
		}

		// No local state
		if (result == null) {
			// If btle transfer complete show btle transfer progress in summary
			if (transferStateTickrX != null && transferStateTickrX.complete()) {
				result = new UISummaryState(transferStateTickrX, true, true, isCloudDirty, isElemntFailed);
			}
		}

		// A complete cloud transfer overrides the states above
		if (transferStateCloud != null) {
			// Runs after the local and BTLE choices, so a complete cloud state replaces even a
			// complete local one.
			if (transferStateCloud.complete()) {
				result = new UISummaryState(transferStateCloud, true, true, isCloudDirty, isElemntFailed);
			}			
		}

		if (result == null) {
			// Nothing complete - so see if we show btle
			if (transferStateTickrX != null) {
				result = new UISummaryState(transferStateTickrX, true, false, isCloudDirty, isElemntFailed);
			} else {
				// The resolved state here is the cloud state, which may be null, INCOMPLETE or
				// FAILED, and nothing is shown.
				result = new UISummaryState(transferStateCloud, false, false, isCloudDirty, isElemntFailed);
			}			
		}
		
		return result;
	}

	public boolean isBtleTransferRequired(@NonNull StdWorkoutId workoutId) {
		StdWorkoutTransferState local = getTransferStateLocal(workoutId);
		// Any local state, even FAILED, rules out a BTLE transfer.
		if (local != null) {
			return false; // already have local file
		}

		StdWorkoutTransferState cloud = getTransferStateCloud(workoutId);
		if (cloud == StdWorkoutTransferState.COMPLETE) {
			return false; // already transferred to cloud
		}

		// workouts that previously failed or are already complete will be skipped
		StdWorkoutTransferState btle = getTransferStateBtle(workoutId);
		// Only a null or INCOMPLETE combined BTLE state still requires a transfer.
		return btle != StdWorkoutTransferState.FAILED && btle != StdWorkoutTransferState.COMPLETE;
	}

	public boolean isCloudPushDirty(@NonNull StdWorkoutId workoutId) {
		StdWorkoutTransferState local = getTransferStateLocal(workoutId);		
		StdWorkoutTransferState btle = getTransferStateBtle(workoutId);
		StdWorkoutTransferState cloud = getTransferStateCloud(workoutId);
		
		// Uses the same Elemnt-over-TickrX combination as getUISummaryState, so both report the
		// same dirty flag.
		return isCloudPushDirty(local, btle, cloud);
	}

	public boolean isComplete(@NonNull StdWorkoutId workoutId) {
		// True when local, combined BTLE or cloud is COMPLETE, checked in that order.
		if (getTransferStateLocal(workoutId) == StdWorkoutTransferState.COMPLETE) {
			return true;
		}

		if (getTransferStateBtle(workoutId) == StdWorkoutTransferState.COMPLETE) {
			return true;
		}

		if (getTransferStateCloud(workoutId) == StdWorkoutTransferState.COMPLETE) {
			return true;
		}

		return false;
	}
	
	// Return true if any provider has a transfer in progress
	public boolean isTransferInProgress(boolean activeTransferOnly) {
		synchronized (ML) {
			for (StdWorkoutTransferStateProvider provider : ML.providers) {
				// Stops at the first provider that reports true.
				if (provider.isTransferInProgress(activeTransferOnly)) {
					return true;
				}
			}
			return false;
		}
	}

	public boolean isTransferredElemnt(@NonNull StdWorkoutId workoutId) {
		// True for any stored Elemnt state, including INCOMPLETE and FAILED.
		return getTransferState(workoutId, StdWorkoutTransferProviderType.ELEMNT) != null;
	}
	
	public boolean registerActiveProvider(StdWorkoutTransferStateProvider provider) {
		final String providerStr = toString(provider);

		synchronized (ML) {
			int providerType = provider.getTransferProviderType();

			// A provider of the same type is always admitted. Re-adding the same provider leaves
			// the set unchanged but still returns true and broadcasts again.
			if (!ML.activeProviders.isEmpty()) { 
				for (StdWorkoutTransferStateProvider activeProvider : ML.activeProviders) {
					// Only allow active providers of the same type
					if (providerType != activeProvider.getTransferProviderType()) {
						Log.v(TAG, "registerActiveProvider", providerStr, "denied, busy with", toString(activeProvider));
						return false;
					}
				}
			}

			Log.v(TAG, "registerActiveProvider", providerStr);

			ML.activeProviders.add(provider);
			Listener.notifyActiveProviderRegistered(getContext());
			return true;
		}
	}
	
	public void registerProvider(StdWorkoutTransferStateProvider provider) {
		Log.v(TAG, "registerProvider", provider);
		synchronized (ML) {
			ML.providers.add(provider);
		}
	}

	public void retryTransfer(@NonNull StdWorkoutId workoutId) {
		Log.v(TAG, "retryTransfer", workoutId);
		// Only when Elemnt has a recorded state does this delete the local FIT file, commit the
		// workout period and reset Elemnt to INCOMPLETE, all before any provider's retryTransfer
		// runs.
		if (isTransferredElemnt(workoutId)) {
			// Delete the local file
			File fitFolder = StdFileManager.get().getFitFolder();
			if (fitFolder != null) {
				StdFitFile fitFile = StdFitFile.queryFirst(fitFolder, workoutId);
				if (fitFile != null) {
					File file = fitFile.getFile();
					// A failed delete is only logged; the commit and state reset still run.
					boolean ok = file.delete();
					Log.de(TAG, ok, "retryTransfer delete", file, ToString.ok(ok));
				}
			}
			
			// Commit the workout period
			StdPeriodDao periodDao = StdPeriodDao.queryWorkout(workoutId);
			if (periodDao != null) {
				periodDao.commit(TAG);
			}
			
			setTransferStateIncomplete(workoutId, StdWorkoutTransferProviderType.ELEMNT);
		}
		
		// For each provider retry transfer 
		synchronized (ML) {
			// Every registered provider is asked to retry, whatever its type.
			for (StdWorkoutTransferStateProvider provider : ML.providers) {
				provider.retryTransfer(workoutId);
			}
		}
	}
	
	public void setTransferPartComplete(StdWorkoutId stdWorkoutId, boolean complete, @NonNull String intentTag, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		// Only broadcasts; nothing is persisted.
		Listener.notifyTransferPartComplete(getContext(), stdWorkoutId, complete, intentTag, transferProviderType);
	}

	public void setTransferProgress(@NonNull StdWorkoutId workoutId, int percentComplete, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		// Progress is not stored; getTransferProgress polls the providers instead.
		Listener.notifyTransferProgressChanged(getContext(), workoutId, percentComplete, transferProviderType);
	}

	public void setTransferState(@NonNull StdWorkoutId workoutId, @NonNull StdWorkoutTransferState newState, 
			@StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		Log.v(TAG, "setTransferState", workoutId, newState, StdWorkoutTransferProviderType.toString(transferProviderType));
		int newCode = newState.getCode();

		// A missing key reads as -1, which matches no code, so the first write always happens. The
		// broadcast is sent only if putInt reports success.
		if (mPrefs.getInt(toKey(workoutId, transferProviderType), -1) != newCode) {
			if (mPrefs.putInt(toKey(workoutId, transferProviderType), newCode)) {
				Listener.notifyTransferStateChanged(getContext(), workoutId, newState, transferProviderType);
			}
		} else {
			Log.v(TAG, "setTransferState already set");
		}
	}

	public void setTransferStateComplete(@NonNull StdWorkoutId workoutId, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		setTransferState(workoutId, StdWorkoutTransferState.COMPLETE, transferProviderType);
	}

	public void setTransferStateIncomplete(@NonNull StdWorkoutId workoutId, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		setTransferState(workoutId, StdWorkoutTransferState.INCOMPLETE, transferProviderType);
	}

	public void setTransferStateFailed(@NonNull StdWorkoutId workoutId, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		setTransferState(workoutId, StdWorkoutTransferState.FAILED, transferProviderType);
	}

	public boolean startTransfer() {
		Log.v(TAG, "startTransfer");
		synchronized (ML) {
			boolean ok = false;

			for (StdWorkoutTransferStateProvider provider : ML.providers) {
				// |= calls every provider even after one has returned true.
				ok |= provider.startTransfer();
			}

			return ok;
		}
	}

	public void unregisterProvider(StdWorkoutTransferStateProvider provider) {
		Log.v(TAG, "unregisterProvider", provider);
		synchronized (ML) {
			ML.providers.remove(provider);
		}
	}
	
	@Override
	protected void onStart() {
		
	}

	@Override
	protected void onStop() {
		synchronized (ML) {
			// Clears both sets without sending deregistration broadcasts.
			ML.providers.clear();
			ML.activeProviders.clear();
		}
	}

	@Override
	protected String TAG() {
		return TAG;
	}
	
	private boolean isCloudPushDirty(@Nullable StdWorkoutTransferState local, @Nullable StdWorkoutTransferState btle,
			@Nullable StdWorkoutTransferState cloud) {
		// True only when cloud is FAILED and either a local state exists or BTLE is COMPLETE. For
		// example, local INCOMPLETE with cloud FAILED gives true, while local null, BTLE
		// INCOMPLETE and cloud FAILED gives false.
		if (cloud != null) {
			if (local != null || btle == StdWorkoutTransferState.COMPLETE) {			
				if (cloud == StdWorkoutTransferState.FAILED) {
					return true;
				}
			}
		}
		return false;
	}
	
	@NonNull
	private static String toKey(@NonNull StdWorkoutId workoutId, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		return toKey(workoutId.getAppToken(), workoutId.getWorkoutNum(), transferProviderType);
	}
	
	@NonNull
	private static String toKey(@NonNull String appToken, int workoutNum, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
		switch(transferProviderType) {
		// With token "a" and workout 5, ELEMNT uses "a-5" while CLOUD uses "a-5-2".
		case StdWorkoutTransferProviderType.ELEMNT: // ELEMNT keys have no provider type suffix
			return appToken + "-" + workoutNum;
		default: 
			return appToken + "-" + workoutNum + "-" + transferProviderType;
		}
	}

	private static String toString(StdWorkoutTransferStateProvider provider) {
		// Produces labels such as "[CLOUD:" followed by the provider's own toString and "]".
		return "[" + StdWorkoutTransferProviderType.toString(provider.getTransferProviderType()) + ":" + provider + "]";
	}
	
	/**
	 * Subclasses override the on* hooks. onReceive checks the extras first and logs and drops any
	 * intent whose fields are missing.
	 */
	public static class Listener extends LocalIntentListener {

		private static final String PREFIX = "StdWorkoutTransferStateManager.";

		private static final String TRANSFER_STATE_CHANGED = PREFIX + "TRANSFER_STATE_CHANGED";
		
		private static final String TRANSFER_PROGRESS_CHANGED = PREFIX + "TRANSFER_PROGRESS_CHANGED";

		private static final String TRANSFER_PART_COMPLETE = PREFIX + "TRANSFER_PART_COMPLETE";
		
		private static final String ACTIVE_PROVIDER_REGISTERED = PREFIX + "ACTIVE_PROVIDER_REGISTERED";

		private static final String ACTIVE_PROVIDER_DEREGISTERED = PREFIX + "ACTIVE_PROVIDER_DEREGISTERED";
		
		@Override
		protected final void onReceive(String action, Intent data) {
			switch (action) {
			case TRANSFER_STATE_CHANGED:
				StdWorkoutId workoutIdTsc = StdWorkoutId.fromIntent(data, "stdWorkoutId");
				int transferProviderTypeTsc = data.getIntExtra("transferProviderType", -1);
				// The state travels as a Serializable enum extra.
				StdWorkoutTransferState newState = (StdWorkoutTransferState) data.getSerializableExtra("state");
				if ((workoutIdTsc == null) || newState == null || transferProviderTypeTsc == -1) {
					Log.e(TAG, "onReceive bad args", action);
				} else {
					onTransferStateChanged(workoutIdTsc, newState, transferProviderTypeTsc);
				}
				break;
			case TRANSFER_PROGRESS_CHANGED:
				StdWorkoutId workoutId = StdWorkoutId.fromIntent(data, "stdWorkoutId");
				// -1 doubles as the missing-value sentinel, so a reported progress of -1 is
				// dropped as bad args.
				int percentComplete = data.getIntExtra("progressPercent", -1);
				int transferProviderType = data.getIntExtra("transferProviderType", -1);
				
				if (workoutId == null || percentComplete == -1 || transferProviderType == -1) {
					Log.e(TAG, "onReceive bad args", action);
				} else {
					onTransferProgressChanged(workoutId, percentComplete, transferProviderType);						
				}
				break;
			case TRANSFER_PART_COMPLETE:
				StdWorkoutId stdWorkoutIdPartComplete = StdWorkoutId.fromIntent(data, "stdWorkoutId");
				// isComplete defaults to false and is not validated.
				boolean complete = data.getBooleanExtra("isComplete", false);
				String intentTag = data.getStringExtra("intentTag");
				int transferProviderTypePartComplete = data.getIntExtra("transferProviderType", -1);
				
				if (stdWorkoutIdPartComplete == null || intentTag == null || transferProviderTypePartComplete == -1) {
					Log.e(TAG, "onReceive bad args", action);
				} else {
					onTransferPartComplete(stdWorkoutIdPartComplete, complete, intentTag, transferProviderTypePartComplete);
				}
				break;
			case ACTIVE_PROVIDER_REGISTERED:
				onActiveProviderRegistered();
				break;
			case ACTIVE_PROVIDER_DEREGISTERED:
				onActiveProviderDeregistered();
				break;
			}
		}

		@Override
		protected final void populateFilter(IntentFilter filter) {
			filter.addAction(TRANSFER_STATE_CHANGED);
			filter.addAction(TRANSFER_PROGRESS_CHANGED);
			filter.addAction(TRANSFER_PART_COMPLETE);
			filter.addAction(ACTIVE_PROVIDER_REGISTERED);
			filter.addAction(ACTIVE_PROVIDER_DEREGISTERED);
		}

		private static void notifyActiveProviderDeregistered(Context context) {
			sendLocalBroadcast(context, new Intent(ACTIVE_PROVIDER_DEREGISTERED));
		}

		private static void notifyActiveProviderRegistered(Context context) {
			sendLocalBroadcast(context, new Intent(ACTIVE_PROVIDER_REGISTERED));
		}

		private static void notifyTransferPartComplete(Context context, @NonNull StdWorkoutId stdWorkoutId, 
				boolean complete, @NonNull String intentTag, 
				@StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
			Intent data = new Intent(TRANSFER_PART_COMPLETE);
			// The extra key must match the one read by StdWorkoutId.fromIntent in onReceive.
			stdWorkoutId.populateIntent(data, "stdWorkoutId");
			data.putExtra("isComplete", complete);
			data.putExtra("intentTag", intentTag);
			data.putExtra("transferProviderType", transferProviderType);
			sendLocalBroadcast(context, data);
		}

		private static void notifyTransferProgressChanged(Context context, @NonNull StdWorkoutId workoutId,
				int percentComplete, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
			Intent data = new Intent(TRANSFER_PROGRESS_CHANGED);
			workoutId.populateIntent(data, "stdWorkoutId");
			data.putExtra("progressPercent", percentComplete);
			data.putExtra("transferProviderType", transferProviderType);
			sendLocalBroadcast(context, data);
		}

		private static void notifyTransferStateChanged(Context context, @NonNull StdWorkoutId workoutId, 
				@NonNull StdWorkoutTransferState state, @StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {
			Intent data = new Intent(TRANSFER_STATE_CHANGED);
			workoutId.populateIntent(data, "stdWorkoutId");
			data.putExtra("state", state);
			data.putExtra("transferProviderType", transferProviderType);
			sendLocalBroadcast(context, data);
		}
		
		/**
		 * Default hooks do nothing, so subclasses override only the events they need.
		 */
		protected void onActiveProviderDeregistered() {}

		protected void onActiveProviderRegistered() {}
		
		protected void onTransferPartComplete(@NonNull StdWorkoutId workoutId, boolean complete, @NonNull String intentTag, 
				@StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {}
		
		protected void onTransferProgressChanged(@NonNull StdWorkoutId workoutId, int percentComplete, 
				@StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {}
		
		protected void onTransferStateChanged(@NonNull StdWorkoutId workoutId, @NonNull StdWorkoutTransferState newState, 
				@StdWorkoutTransferProviderType.StdWorkoutTransferProviderTypeEnum int transferProviderType) {}

	}

}
