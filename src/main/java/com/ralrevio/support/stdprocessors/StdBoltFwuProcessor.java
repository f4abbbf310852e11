/*
 * Runs a firmware-upgrade state machine for a connected device and carries out the actions that
 * machine asks for. Connection changes, polls, hardware revision, configuration, network and
 * workout status, user interaction and BoltFile callbacks are each turned into a numbered event
 * for MyCruxRnnrFwuSm. In return, each onSm* callback does the work: it downloads a version file
 * and a package zip with Downloader, unzips the package on a background task, queries or deletes
 * files on the device, pushes the unpacked folder through StdBoltFileProcessor, or sends upgrade
 * actions through StdBoltCfgProcessor. Request ids, the remote path, versions, progress and the
 * download cancel flag live in one MustLock object, and every access to it synchronizes on it.
 * BoltFile and download callbacks use those ids to find the request they belong to. Observers
 * learn of changes through Parent.onFwuStatusChanged and then read getFwuStatus.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.net.NetworkInfo;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.ZipHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.crux.product_specific.rnnr.CruxRnnrFwuResult;
import com.ralrevio.crux.product_specific.rnnr.CruxRnnrFwuSm;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.support.analytics.StdAnalyticsEvent_ElemntFwuDownload;
import com.ralrevio.support.analytics.StdAnalyticsEvent_ElemntFwuPush;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudFwuResult;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdsensors.StdSensorFwuStatus;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements FWU.
 */
public class StdBoltFwuProcessor extends StdBoltProcessor {
	
	/**
	 * Pre-fetch delay in seconds used when the processor is not in foreground mode; sendCfgIntoSm
	 * passes the chosen delay to the state machine as event 32.
	 */
	private static final int PRE_FETCH_FILE_INFOS_DELAY_TIMEOUT_SHORT_SEC = 0;
	
	private static final int PRE_FETCH_FILE_INFOS_DELAY_TIMEOUT_LONG_SEC = 300;
	
	/**
	 * Sent to the state machine as event 31 on every sendCfgIntoSm call, whatever the foreground
	 * mode.
	 */
	private static final int PRE_START_DELAY_TIMEOUT_SEC = 30;
	
	/**
	 * Owner callbacks beyond the base processor's. onFwuStatusChanged fires after the recommended
	 * version, progress or final result changes, so that observers can call getFwuStatus again.
	 */
	public interface Parent extends StdBoltProcessor.Parent {

		public void onFwuStatusChanged();

	}
	
	/**
	 * Every action the machine requests comes back through MyCruxRnnrFwuSm into the onSm* methods
	 * of this instance.
	 */
	private final CruxRnnrFwuSm mCruxRnnrFwuSm; 
	
	/**
	 * Tags every BoltFile query and transfer, so that the listener can drop events that belong to
	 * other clients. Spaces are removed from the app token, so token "My Device" gives
	 * "StdFwu-MyDevice".
	 */
	private final String mBoltFileClientId;

	private final boolean mForeground;
	
	private final int mPreFetchDelaySec;
	
	/**
	 * The state machine must exist before handleOnConnect sends it event 1. The config listener
	 * starts before sendCfgIntoSm pushes the current profile, channel and delays, so a change made
	 * after that push is still forwarded.
	 */
	public StdBoltFwuProcessor(Parent parent, int cruxBoltType, boolean foreground) {
		super(parent, StdBoltFwuProcessor.class.getSimpleName());
		mBoltFileClientId = "StdFwu-" + parent.getAppToken().replaceAll(" ", "");
		mCruxRnnrFwuSm = new MyCruxRnnrFwuSm(cruxBoltType);
		mForeground = foreground;
		// Foreground mode waits 300 seconds before pre-fetching, while background mode waits 0.
		mPreFetchDelaySec = foreground ? PRE_FETCH_FILE_INFOS_DELAY_TIMEOUT_LONG_SEC : PRE_FETCH_FILE_INFOS_DELAY_TIMEOUT_SHORT_SEC; 
		
		handleOnConnect();
		
		mStdCfgManagerListener.start(parent.getContext());
		
		sendCfgIntoSm();
	}
	
	public void forceStart(boolean reset) {
		Log.v(TAG, "start");
		
		// With reset, the machine first gets a placeholder current version through event 18, the
		// same event onVersionReceivedFromElemnt uses. Its format depends on the bolt type, and
		// type 2 and types above 10 get none.
		if (reset) {
			// Feed a placeholder current version depending on the bolt type
			switch (getParent().getCruxBoltType()) {
			case 0:
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				mCruxRnnrFwuSm.handleEvent(18, "WF0-0");
				break;
			case 3:
				mCruxRnnrFwuSm.handleEvent(18, "0.0.0");
				break;
			default:
				break;
			}
		}
		
		// Event 23 is always sent, with or without reset.
		mCruxRnnrFwuSm.handleEvent(23);
	}
	
	public StdSensorFwuStatus getFwuStatus() {
		// The upgrade state is read outside the lock. The other three fields are copied under it,
		// so progress and both versions come from one consistent moment.
		final int upgradeState = mCruxRnnrFwuSm.getUpgradeState();
		
		synchronized (mustLock) {
			return new StdSensorFwuStatus(upgradeState, mustLock.progressPercent, mustLock.fwuVersionCurrent,
					mustLock.fwuVersionRecommended);
		}
	}
	
	/**
	 * Set by onSmComplete. It stays an empty string until the first upgrade run ends.
	 */
	private String mLastResult = "";
	
	public String getLastResult() {
		return mLastResult;
	}
	
	/**
	 * Replaced with a "MM/dd HH:mm" timestamp each time onSmFetchVersion starts a version
	 * download.
	 */
	private String mLastSyncTime = "Not synced yet (this connection)";
	
	public String getLastSyncTime() {
		return mLastSyncTime;
	}
	
	@Override
	public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
		Log.v(TAG, "onConnectionStateChanged", sensorConnectionState);
		super.onConnectionStateChanged(sensorConnectionState);
		
		// On connect, this repeats the constructor sequence so the machine gets event 1 and the
		// full config again. On disconnect it sends event 2 and stops the config listener, so
		// config changes are not forwarded until the next connect sends them anew.
		if (sensorConnectionState.isConnected()) {
			handleOnConnect();
			Context ctx = getParent().getContext();
			mStdCfgManagerListener.start(ctx);
			sendCfgIntoSm();
		} else {
			mCruxRnnrFwuSm.handleEvent(2);
			mStdCfgManagerListener.stop();
		}
	}
	
	@Override
	public void onDeviceInfoChanged(DeviceInfo.Type type, String value) {
		// Only HARDWARE_REVISION is forwarded. A numeric value such as "3" becomes event 22 with
		// 3, and a non-numeric one is logged and dropped.
		switch (type) {
		case HARDWARE_REVISION:
			final Integer hardwareRevision = Convert.toInt(value);
			if (hardwareRevision != null) {
				Log.v(TAG, "onDeviceInfoChanged", type, value);
				mCruxRnnrFwuSm.handleEvent(22, hardwareRevision.intValue());
			} else {
				Log.e(TAG, "onDeviceInfoChanged invalid", type, value);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPoll(long timeUtcMs) {
		super.onPoll(timeUtcMs);
		// Forwarded after the base class has handled the poll, so the machine gets event 12 once
		// per poll tick.
		mCruxRnnrFwuSm.handleEvent(12);
	}
	
	public void onUserInteraction() {
		Log.v(TAG, "onUserInteraction");
		// Event 26 is also sent when the LAST_INTERACTION_TIME_SEC config changes, so both paths
		// look the same to the machine.
		mCruxRnnrFwuSm.handleEvent(26);
	}
	
	public boolean upgradeFirmware() {
		Log.v(TAG, "upgradeFirmware");
		// Returns whatever the state machine reports for event 15.
		return mCruxRnnrFwuSm.handleEvent(15);
	}
	
	@Override
	protected Parent getParent() {
		return (Parent) super.getParent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		final Context ctx = getContext();
		
		// The workout listener runs only between onStart and onStop.
		workoutProcessorListener.start(ctx);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Also stops the network listener that onSmNetworkCheck starts when no network is
		// available.
		networkIntentListener.stop();
		workoutProcessorListener.stop();
	}
	
	public void onUpgradeStateReceivedFromElemnt(int upgradeState) {
		Log.v(TAG, "onUpgradeStateReceivedFromElemnt", CruxBoltUpgradeState.toString(upgradeState));
		// Forwarded unchanged as event 27, and the state name is used only for the log.
		mCruxRnnrFwuSm.handleEvent(27, upgradeState);
	}
	
	public void onVersionReceivedFromElemnt(String version) {
		Log.v(TAG, "onVersionReceivedFromElemnt", version);
		
		synchronized (mustLock) {
			// Stored before the event goes out, so a status read triggered by the state machine
			// already sees this version.
			mustLock.fwuVersionCurrent = version;
		}
		
		mCruxRnnrFwuSm.handleEvent(18, version);
	}

	/// PRIVATE
	
	private final LocalIntentListener workoutProcessorListener = new StdBoltWorkoutProcessor.Listener() {

		// Ignores workouts of other app tokens. Status 0 becomes event 28 and any other status
		// becomes event 29.
		@Override
		protected void onWorkoutStatusChanged(String elemntAppToken, int workoutType, int status,
				int numStates) {
			if (!elemntAppToken.equals(getElemntAppToken()))
				return;
			
			Log.v(TAG, "<< StdBoltWorkoutProcessor onWorkoutStatusChanged", elemntAppToken, workoutType,
					status);
			
			if (status == 0) {
				mCruxRnnrFwuSm.handleEvent(28);
			} else {
				mCruxRnnrFwuSm.handleEvent(29);
			}
		}
		
	};
	
	/**
	 * Holds the state shared by state machine callbacks, downloader callbacks and the BoltFile
	 * listener. Every access in this class synchronizes on the single instance.
	 */
	private static class MustLock {
		/**
		 * Request ids of the delete transfers still pending. onFileTransferComplete removes them
		 * one by one.
		 */
		final Set<Integer> deleteTransferIds = new HashSet<Integer>();
		// 255 means no request registered
		int folderTransferId = 255;
		int fileInfosQueryId = 255;
		/**
		 * Set by onSmFetchFileInfos. onSmPushPackage refuses to push while it is still null.
		 */
		String remotePath;
		String fwuVersionCurrent;
		String fwuVersionRecommended;
		/**
		 * Cancel flag of the most recent download, either version or package. Setting it to true
		 * asks Downloader to stop. The two downloads share this field, so only the latest one can
		 * be cancelled.
		 */
		AtomicBoolean download;
		/**
		 * -1 means no progress to report. onSmComplete resets it to -1.
		 */
		int progressPercent = -1;
	}
	
	private final MustLock mustLock = new MustLock();
	
	/**
	 * Unzips on a background thread and reports back on completion. On success it sends event 6
	 * with the folder to push, using the "update" subfolder if the zip had one. On failure it
	 * sends event 7 and deletes the zip, because onSmFetchPackageFromNet would otherwise reuse the
	 * bad file instead of downloading again.
	 */
	private void onPackageFileAvailable(final File packageZipFile, 
			final File tmpPackageUnzipFolder) {
		new AsyncTask<Void, Void, String>(TAG.tag, "onPackageFileAvailable") {
			@Override
			protected String onBackground(Void[] params) {
				boolean unzipsOk = false;

				try {
					// Any exception is caught and logged, so a failure takes the same null-result
					// path as a null return from unzipFile.
					final File unzipped = ZipHelper.unzipFile(packageZipFile, tmpPackageUnzipFolder);
					unzipsOk = (unzipped != null);
					Log.ve(TAG, unzipsOk, "onPackageFileAvailable unzipFile", ToString.ok(unzipsOk));
				} catch (Exception e) {
					Log.e(TAG, "onPackageFileAvailable Exception", e);
					e.printStackTrace();
				}
				
				if (unzipsOk) {
					final String unzippedPath = tmpPackageUnzipFolder.getPath();
					
					final String updatePath = unzippedPath + "/update";
					
					// For example, if the zip unpacks to <tmp>/update/..., the state machine is
					// given <tmp>/update rather than <tmp>.
					if (new File(updatePath).isDirectory()) { // Zip file contained an "update" subfolder	
						return updatePath;
					} else {
						return unzippedPath;
					}
				} else {
					return null; // unzip failed
				}
			}
			
			@Override
			protected void onComplete(String unzippedPath, boolean cancelled) {
				final boolean unzipped = unzippedPath != null;
				
				Log.ve(TAG, unzipped, "onPackageFileAvailable", ToString.ok(unzipped));
				
				if (unzipped) {
					mCruxRnnrFwuSm.handleEvent(6, unzippedPath);
				} else {
					mCruxRnnrFwuSm.handleEvent(7);
	
					final boolean deleted = packageZipFile.delete(); // Delete zip file as corrupt/
																		// bad
					Log.ve(TAG, deleted, "onPackageFileAvailable delete", ToString.ok(deleted), packageZipFile);
				}

			}
		}.start(new Void[0]);
	}
	
	/**
	 * CruxRnnrFwuSm calls this when the upgrade process has ended.
	 */
	private boolean onSmComplete(int result) {
		// Records the result, sends an analytics event and a cloud report, clears the recommended
		// version and progress, and notifies the parent.
		final String fwuResult = CruxRnnrFwuResult.toString(result);
		
		Log.v(TAG, "onSmComplete", fwuResult);
		
		mLastResult = fwuResult;
		
		// -----------------------------------------------------------------------------------------
		// Update analytics with summary of FWU result
		// -----------------------------------------------------------------------------------------
		final int cruxBoltType = getParent().getCruxBoltType();
		StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_ElemntFwuPush(cruxBoltType, fwuResult, mForeground));
		final int cloudResult = CloudFwuResult.fromCruxRnnrFwuResult(result);
		// The cloud result code is mapped from the state machine's result code before sending.
		CloudFwuResult.send(getContext(), getParent().getSensorId(), cloudResult, Integer.valueOf(1));

		synchronized (mustLock) {
			mustLock.fwuVersionRecommended = null;
			mustLock.progressPercent = -1;
			
			// The parent is notified while the lock is held. Java monitors are reentrant, so a
			// getFwuStatus call on the same thread does not block.
			getParent().onFwuStatusChanged();
		}
		
		// The cached zip tree is removed only for result 3. After any other result the zip stays,
		// and onSmFetchPackageFromNet can reuse it.
		if (result == 3) {
			// Try to clean up zip
			final File rnnrFwuZipFolder = StdFileManager.get().getRnnrFwuZipFolder(null);
			Log.v(TAG, "onSmComplete deleting", rnnrFwuZipFolder);
			if (rnnrFwuZipFolder != null) {
				FileHelper.deleteFolder(rnnrFwuZipFolder);
			}
		}
		
		return true;
	}
	
	/**
	 * Registers one delete transfer of type 4 per comma-separated path, replacing any earlier
	 * batch of ids. For "a,b" two ids are stored. Java's split drops trailing empty parts, so
	 * "a,b," also gives two. When the last id completes, the listener sends event 19. Returns
	 * false only when no file processor is present.
	 */
	private boolean onSmDeleteFiles(String deletions) {
		Log.v(TAG, "onSmDeleteFiles");
		
		final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);
		
		if (boltFile == null) {
			Log.e(TAG, "onSmDeleteFiles no boltFile");
			return false;
		}

		final String[] array = deletions.split(",");
		
		Log.v(TAG, "onSmDeleteFiles registering", array.length, "deletions");

		synchronized (mustLock) {
			
			mustLock.deleteTransferIds.clear();
			
			for (String deletion : array) {
				final int deleteTransferId = boltFile.registerFileTransfer(
						4, mBoltFileClientId, 50, "", deletion);
				
				Log.v(TAG, "onSmDeleteFiles registerFileTransfer delete", deletion, "reqId="
						+ deleteTransferId);
				
				mustLock.deleteTransferIds.add(deleteTransferId);
			}
			
			return true;
		}
	}
	
	/**
	 * CruxRnnrFwuSm calls this to get the information it needs to know
	 * whether the zip has been downloaded already.
	 */
	private boolean onSmFetchFileInfos(String remoteFolder, int checksumAlgo) {
		// Saves the remote folder for the later push and asks the device for a recursive file
		// list, depth 255. The answer arrives in mBoltFileListener.onFileInfos, which matches it
		// against fileInfosQueryId.
		Log.v(TAG, "onSmFetchFileInfos", remoteFolder, checksumAlgo);
		
		final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);
		
		if (boltFile == null) {
			Log.e(TAG, "onSmFetchFileInfos no boltFile");
			return false;
		}

		synchronized (mustLock) {
			
			mustLock.remotePath = remoteFolder;
			
			final CruxBoltFileQuery fileQuery = BoltFile.createQuery(mBoltFileClientId, 
						mustLock.remotePath);
			fileQuery.setMaxDepth(255);
			
			// Algorithm 1 asks for MD5 and 2 asks for CRC32. Any other value asks for no checksum,
			// so onFileInfos then sends empty checksums.
			switch (checksumAlgo) {
			case 1:
				fileQuery.setReturnMd5(true);
				break;
			case 2:
				fileQuery.setReturnCrc32(true);
				break;
			default:
				break;
			}

			/*
			 * Start Bolt File request and return immediately with a reqId.
			 * Transfer process might take a long time.
			 */
			boltFile.addListener(mBoltFileListener);
			mustLock.fileInfosQueryId = boltFile.sendGetFileInfos(fileQuery);
			
			// 255 is the "no request registered" id, so a returned 255 means the query was not
			// sent.
			final boolean sent = mustLock.fileInfosQueryId != 255;
			
			Log.ve(TAG, sent, "onSmFetchFileInfos sendGetFileInfos", ToString.ok(sent), 
					"reqId=" + mustLock.fileInfosQueryId);
			
			return sent;
		}
	}
	
	private boolean onSmFetchFileInfosCancel() {
		Log.e(TAG, "onSmFetchFileInfosCancel NOT IMPLEMENTED");
		return true;
	}
	
	/**
	 * Cancels ongoing network download.
	 */
	private boolean onSmFetchPackageCancel() {
		// Stops whichever download is currently held in mustLock.download, since the package and
		// version downloads share that field. Returns false when none is held.
		Log.v(TAG, "onSmFetchPackageCancel");
		
		synchronized (mustLock) {
			if (mustLock.download != null) {
				mustLock.download.set(true);
				mustLock.download = null;
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * CruxRnnrFwuSm calls this to fetch the fwu package from server.
	 */
	private boolean onSmFetchPackageFromNet(final String packageUrl) {
		// Takes the last two URL path segments as a folder name and a zip name. For
		// "x/y/T1/pkg.zip", the zip is looked up as pkg.zip inside getRnnrFwuZipFolder("T1"). If
		// the zip already exists it is unzipped at once. Otherwise the zip folders are cleared and
		// the file is downloaded.
		Log.v(TAG, "onSmFetchPackageFromNet", packageUrl);

		final StdFileManager fileMgr = StdFileManager.get();

		final String split[] = packageUrl.split("/");
		final int numPackageUrlParts = split.length;
		// A URL with no "/" splits into one part, so "pkg.zip" is rejected.
		if (numPackageUrlParts < 2) {
			Log.e(TAG, "onSmFetchPackageFromNet invalid packageUrl", packageUrl);
			return false;
		}
		
		final String timestamp = split[numPackageUrlParts - 2];
		final String zipFilename = split[numPackageUrlParts - 1];

		final String appToken = getParent().getAppToken();
		
		final File tmpPackageZipUnzipFolder = fileMgr.getTmpFolder("RnnrFwu/" + appToken);
		final File rnnrFwuZipFolder = fileMgr.getRnnrFwuZipFolder(timestamp);
		final File rnnrFwuZipParentFolder = fileMgr.getRnnrFwuZipFolder(null);

		if ((rnnrFwuZipFolder == null) || (tmpPackageZipUnzipFolder == null)
				|| (rnnrFwuZipParentFolder == null)) {
			
			Log.e(TAG, "onSmFetchPackageFromNet FS error");
			return false;
		}
		
		final File packageZipFile = new File(rnnrFwuZipFolder, zipFilename);
		
		if (!packageZipFile.isFile()) {
			
			// -------------------------------------------------------------------------------------
			// Cleanup zip files that DO NOT match what the app currently requires
			// -------------------------------------------------------------------------------------
			Log.v(TAG, "onSmFetchPackageFromNet need to download", packageZipFile);
			
			// Clears everything under the zip parent folder, so older packages with other folder
			// names do not pile up.
			final int numDeleted = FileHelper.deleteFolder(rnnrFwuZipParentFolder, false);
			Log.v(TAG, "onSmFetchPackageFromNet", numDeleted, "zips deleted");

			// -------------------------------------------------------------------------------------
			// Download new zip file that matches what the app currently requires
			// -------------------------------------------------------------------------------------
			Log.v(TAG, ">> Downloader downloadAsync in onSmFetchPackageFromNet");
			// Callbacks arrive asynchronously. The cancel flag is stored once downloadAsync
			// returns, under the lock.
			final AtomicBoolean download = Downloader.downloadAsync(packageUrl, packageZipFile, new Downloader.DownloadCallback() {
				
				@Override
				protected void onComplete(Downloader.DownloadResult downloadResult) {
					final boolean downloadOK = downloadResult.success();
					Log.ve(TAG, downloadOK, "<< Downloader downloadAsync onComplete in onSmFetchPackageFromNet",
							downloadResult);
					
					if (downloadOK) {
						onPackageFileAvailable(packageZipFile, tmpPackageZipUnzipFolder);
					} else {
						// A failed download sends event 7 and removes the partial file, so the
						// next attempt does not take it for a finished zip.
						mCruxRnnrFwuSm.handleEvent(7);

						final boolean deleted = packageZipFile.delete(); // Delete zip file is
																			// corrupt/ bad
						
						Log.ve(TAG, deleted, "onSmFetchPackageFromNet delete", ToString.ok(deleted), packageZipFile);
					}

				}
				
				@Override
				protected void onProgress(int progressPercent) {
					// Each progress step updates the stored percent, notifies the parent and sends
					// event 30, all under the lock.
					synchronized (mustLock) {
						mustLock.progressPercent = progressPercent;
						StdBoltFwuProcessor.this.getParent().onFwuStatusChanged();
						mCruxRnnrFwuSm.handleEvent(30);
					}
				}

			});
			synchronized (mustLock) {
				mustLock.download = download;
			}

		} else {
			
			// -------------------------------------------------------------------------------------
			// Latest FWU zip already downloaded
			// -------------------------------------------------------------------------------------
			Log.v(TAG, "onSmFetchPackageFromNet already downloaded", packageZipFile);
			onPackageFileAvailable(packageZipFile, tmpPackageZipUnzipFolder);
			
		}
		
		return true;
	}
	
	/**
	 * CruxRnnrFwuSm calls this to fetch the current version information from the server.
	 */
	private boolean onSmFetchVersion(String versionUrl) {
		// The local file name comes from the app token, so "My Device" gives
		// "btle_fwu_version_my_device.json". An existing copy is deleted first. On success the
		// absolute path goes out as event 4. On failure event 5 goes out and the file is deleted.
		// Every completion, good or bad, is also sent to analytics.
		Log.v(TAG, "onSmFetchVersion", versionUrl);
		
		mLastSyncTime = TimeInstant.now().format("MM/dd HH:mm");
		
		final String appToken = getElemntAppToken().toLowerCase().replace(" ", "_");
		final String filename = "btle_fwu_version_" + appToken + ".json";

		final File file = StdFileManager.get().getTmpFile(TAG.tag, filename);
		
		if (file == null) {
			Log.e(TAG, "onSmFetchVersion FS error");
			return false;
		}
		
		// If the delete fails, this only logs a warning, and the download still goes ahead into
		// the same file.
		if (file.exists() && !file.delete()) {
			Log.w(TAG, "onSmFetchVersion delete FAILED", file);
		}
		
		Log.v(TAG, ">> Downloader downloadAsync in onSmFetchVersion");
		final AtomicBoolean download = Downloader.downloadAsync(versionUrl, file, new Downloader.DownloadCallback() {
			
			@Override
			protected void onComplete(Downloader.DownloadResult downloadResult) {
				final boolean downloadOK = downloadResult.success();
				Log.ve(TAG, downloadOK, "<< Downloader downloadAsync onComplete in onSmFetchVersion",
						downloadResult);
				
				final String path = file.getAbsolutePath();
				
				if (downloadOK) {
					mCruxRnnrFwuSm.handleEvent(4, path);
				} else {
					mCruxRnnrFwuSm.handleEvent(5);

					final boolean deleted = file.delete(); // Delete bad file
					
					Log.ve(TAG, deleted, "onSmFetchVersion delete", ToString.ok(deleted), file);
				}
				
				// -----------------------------------------------------------------------------------------
				// Update analytics with summary of FWU download result
				// -----------------------------------------------------------------------------------------
				final int cruxBoltType = StdBoltFwuProcessor.this.getCruxBoltType();
				StdAnalyticsManager.trackEvent(
						new StdAnalyticsEvent_ElemntFwuDownload(cruxBoltType, downloadResult.toString(),
								mForeground));
			}
		});
		synchronized (mustLock) {
			mustLock.download = download;
		}
		
		return true;
	}
	
	/**
	 * Cancels ongoing network download.
	 */
	private boolean onSmFetchVersionCancel() {
		// Works the same way as onSmFetchPackageCancel: it sets the shared cancel flag and forgets
		// it.
		Log.v(TAG, "onSmFetchVersionCancel");

		synchronized (mustLock) {
			if (mustLock.download != null) {
				mustLock.download.set(true);
				mustLock.download = null;
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * We need to be able to use the internet.
	 */
	private boolean onSmNetworkCheck() {
		// When no network is present, the one-shot network listener is started. Its first
		// connection callback sends event 3, so the machine learns when it can try again.
		final boolean networkAvailable = NetworkChecker.isNetworkAvailable(getContext(), false);
		
		Log.v(TAG, "onSmNetworkCheck networkAvailable=" + networkAvailable);
		
		if (!networkAvailable) {
			networkIntentListener.start(getContext());
		}
		
		return networkAvailable;
	}
	
	/**
	 * Update progress to observers.
	 */
	private boolean onSmProgress(int upgradeState, int percent) {
		// Only the percent is kept; the upgrade state is logged, and getFwuStatus reads the state
		// from the machine itself.
		Log.v(TAG, "onSmProgress", CruxBoltUpgradeState.toString(upgradeState), percent);
		
		synchronized (mustLock) {
			mustLock.progressPercent = percent;
		}
		
		getParent().onFwuStatusChanged();
		
		return true;
	}
	
	/**
	 * CruxRnnrFwuSm instructs to send directory over to ELEMNT.
	 */
	private boolean onSmPushPackage(String localFolder) {
		// Pushes the local folder recursively, depth 255, to the remote path saved by
		// onSmFetchFileInfos, as folder transfer type 2. Progress comes to onFileTransferProgress
		// and the end to onFolderTransferComplete. Returns false without a file processor or a
		// remote path, or when the returned id is 255.
		Log.v(TAG, "onSmPushPackage", localFolder);

		final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);

		if (boltFile == null) {
			Log.e(TAG, "onSmPushPackage no boltFile");
			return false;
		}

		synchronized (mustLock) {
			if (mustLock.remotePath == null) {
				Log.e(TAG, "onSmPushPackage no remote path");
				return false;
			}
			
			final CruxBoltFileQuery fileQuery = BoltFile.createQuery(mBoltFileClientId, localFolder);
			fileQuery.setMaxDepth(255);
			
			mustLock.folderTransferId = boltFile.registerFolderTransfer(2,
					mBoltFileClientId, 50, fileQuery, mustLock.remotePath);
			
			boltFile.addListener(mBoltFileListener);
			
			final boolean sent = mustLock.folderTransferId != 255;
			
			return sent;
		}
	}
	
	/**
	 * Cancels ongoing ble file push.
	 */
	private boolean onSmPushPackageCancel() {
		// Cancels the folder transfer only if one is registered, then resets the id to 255 so a
		// second cancel returns false.
		Log.v(TAG, "onSmPushPackageCancel");

		final StdBoltFileProcessor boltFile = getParent().getProcessor(StdBoltFileProcessor.class);

		if (boltFile == null) {
			Log.e(TAG, "onSmPushPackageCancel no boltFile");
			return false;
		}

		synchronized (mustLock) {
			if (mustLock.folderTransferId != 255) {
				boltFile.cancelFolderTransfer(mustLock.folderTransferId);
				mustLock.folderTransferId = 255;
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * CruxRnnrFwuSm informs me of the recommended FWU version.
	 */
	private boolean onSmRecommendedVersion(String version) {
		// Stored for getFwuStatus until onSmComplete clears it.
		Log.v(TAG, "onSmRecommendedVersion", version);
		
		synchronized (mustLock) {
			mustLock.fwuVersionRecommended = version;
		}
		
		getParent().onFwuStatusChanged();
		
		return true;
	}
	
	/**
	 * CruxRnnrFwuSm instructs us to send action to the bolt.
	 */
	private boolean onSmSendUpgradeAction(int boltUpgradeAction) {
		// Returns false when no config processor is present, otherwise that processor's own
		// result.
		Log.v(TAG, "onSmSendUpgradeAction", boltUpgradeAction);
		
		final StdBoltCfgProcessor boltCfg = getParent().getProcessor(StdBoltCfgProcessor.class);
		
		if (boltCfg == null) {
			Log.e(TAG, "onSmSendUpgradeAction no boltCfg");
			return false;
		} else {
			return boltCfg.sendUpgradeAction(boltUpgradeAction);
		}
	}
	
	/**
	 * CruxRnnrFwuSm instructs us to send version query to the bolt.
	 */
	private boolean onSmSendVersionQuery() {
		// Sends nothing to the device. The current version reaches the machine through
		// onVersionReceivedFromElemnt.
		Log.v(TAG, "onSmSendVersionQuery ");
		return true;
	}
	
	/**
	 * Listens for config changes, started on connect and stopped on disconnect. A change of
	 * LAST_INTERACTION_TIME_SEC is treated as user interaction, event 26. A change of APP_PROFILE
	 * or RELEASE_CHANNEL re-sends the whole config through sendCfgIntoSm.
	 */
	private final LocalIntentListener mStdCfgManagerListener = new StdCfgManager.Listener() {
		@Override
		protected void onBoltCfgChanged(final String appToken, final int channelNumber,
				final BoltCfg.BBoltCfg bBoltCfg, final String newValue) {
			
			switch (bBoltCfg) {
			case LAST_INTERACTION_TIME_SEC:
				Log.v(TAG, "<< CFG onBoltCfgChanged", 
						StdCfgUtils.getStr(appToken, channelNumber, bBoltCfg, newValue));
				mCruxRnnrFwuSm.handleEvent(26);
				break;
			default:
				break;
			}
		}
		
		@Override
		protected void onCfgChanged(String appToken, int channelNumber, StdCfgType cfgType, String newValue) {
			switch (cfgType) {
			case APP_PROFILE:
			case RELEASE_CHANNEL:
				Log.v(TAG, "<< BCCfgManager onCfgChanged", cfgType);
				sendCfgIntoSm();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Sends all four values every time, in the order profile, release channel, start delay,
	 * pre-fetch delay. In foreground mode, for example, event 31 gets 30 and event 32 gets 300.
	 */
	private void sendCfgIntoSm() {
		final String appToken = getElemntAppToken();
		
		final int appProfile = StdCfgApp.getAppProfile(appToken);
		final String releaseChannel = StdCfgApp.getReleaseChannel(appToken);
		
		mCruxRnnrFwuSm.handleEvent(24, appProfile);
		mCruxRnnrFwuSm.handleEvent(25, releaseChannel);
		mCruxRnnrFwuSm.handleEvent(31,
				PRE_START_DELAY_TIMEOUT_SEC);
		mCruxRnnrFwuSm.handleEvent(32,
				mPreFetchDelaySec);
	}
	
	/**
	 * If this SD config file exists, handleOnConnect skips event 1. Every other event still
	 * reaches the state machine.
	 */
	private static final String STD_CFG_SM_DISABLE_FILE = "cfg_StdBoltFwuProcessor_Disable";
	
	private void handleOnConnect() {
		
		if (StdFileManager.isSdCfgFileExists(STD_CFG_SM_DISABLE_FILE)) {
			Log.w(TAG, "handleOnConnect SM disabled");
			return;
		}
		
		mCruxRnnrFwuSm.handleEvent(1);
	}
	
	/**
	 * One-shot: it stops itself after its first connection callback.
	 */
	private final NetworkIntentListener networkIntentListener = new NetworkIntentListener() {
		
		@Override
		protected void onNetworkConnected(NetworkInfo.State theState) {
			Log.v(TAG, "<< NetworkIntentListener onNetworkConnected", theState);
			mCruxRnnrFwuSm.handleEvent(3);
			networkIntentListener.stop();
		}
	};
	
	private final BoltFile.Listener mBoltFileListener = new BoltFile.Listener() {

		// -----------------------------------------------------------------------------------------
		// For file infos
		// -----------------------------------------------------------------------------------------
		@Override
		public void onFileInfos(BoltFile.BoltFileInfosEvent event) {
			// Builds "path=checksum," entries and sends them as event 8. An MD5 "ab12" for
			// /fw/a.bin gives "/fw/a.bin=AB12,". A CRC-only value of 255 gives "/fw/a.bin=ff,",
			// and a file with neither gives "/fw/a.bin=,". A null list sends an empty string.
			if (!event.isMine(mBoltFileClientId))
				return;

			synchronized (mustLock) {
				// Replies to older or unknown queries of this client are dropped. Only the id
				// saved by onSmFetchFileInfos counts.
				if (!event.isMine(mustLock.fileInfosQueryId)) {
					Log.e(TAG, "<< BoltFile onFileInfos unexpected", event, "expecting="
							+ mustLock.fileInfosQueryId);
					return;
				}

				Log.ve(TAG, event.ok(), "<< BoltFile onFileInfos", event);

				final StringBuilder md5sCsv = new StringBuilder();

				if (event.fileInfos != null) {
					Log.v(TAG, "onBoltFileFileInfos", event.fileInfos.size(), "fileInfos");

					for (CruxBoltFileInfoV2 fileInfo : event.fileInfos) {
						final String path = fileInfo.getPath();
						
						final boolean hasMd5 = fileInfo.hasMd5();
						final String md5 = fileInfo.getMd5().toUpperCase();
						
						final boolean hasCrc = fileInfo.hasCrc32();
						final long crc32 = fileInfo.getCrc32();

						final String md5orNo = hasMd5 ? md5 : "no-md5";
						final String crcOrNo = hasCrc ? "" + crc32 : "no-crc32";
						Log.v(TAG, "onBoltFileFileInfos", path, md5orNo, crcOrNo);
						
						md5sCsv.append(path);
						md5sCsv.append("=");
						
						if (hasMd5) {
							md5sCsv.append(md5);
						} else if (hasCrc) {
							// The CRC is written in lowercase hex, unlike the MD5, which is
							// upper-cased.
							md5sCsv.append(Long.toHexString(crc32));
						}
						
						md5sCsv.append(",");
					}
				} else {
					Log.w(TAG, "onBoltFileFileInfos no fileInfos");
				}

				mCruxRnnrFwuSm.handleEvent(8, md5sCsv.toString());
			}
		}

		@Override
		public void onFileInfosProgress(BoltFile.BoltFileInfosProgressEvent event) {
			if (!event.isMine(mBoltFileClientId)) {
				Log.v(TAG, "<< BoltFile onFileInfosProgress not mine", event);
				return;
			}

			synchronized (mustLock) {
				if (!event.isMine(mustLock.fileInfosQueryId)) {
					Log.e(TAG, "<< BoltFile onFileInfosProgress unexpected", event, "expecting="
							+ mustLock.fileInfosQueryId);
					return;
				}
			}
			
			Log.v(TAG, "<< BoltFile onFileInfosProgress", event);
			// Each matching progress event is passed on as event 21 with 0.
			mCruxRnnrFwuSm.handleEvent(21, 0);
		}

		// -----------------------------------------------------------------------------------------
		// For delete
		// -----------------------------------------------------------------------------------------
		@Override
		public void onFileTransferComplete(BoltFile.BoltFileTransferCompleteEvent event) {
			if (!event.isMine(mBoltFileClientId)) {
				Log.v(TAG, "<< BoltFile onFileTransferComplete not mine", event);
				return;
			}
			
			// The transfer type picks the branch. Type 4 matches the deletions registered in
			// onSmDeleteFiles, and type 2 matches the folder push registered in onSmPushPackage.
			switch (event.transferType) {
			case 4:
				final boolean lastFile;
				
				synchronized (mustLock) {
					// An empty set means no deletion batch is pending, so the event is ignored.
					if (mustLock.deleteTransferIds.isEmpty()) {
						Log.e(TAG, "<< BoltFile onFileTransferComplete no deleteTransferIds");
						return;
					}
				
					mustLock.deleteTransferIds.remove(event.reqId);
					
					Log.v(TAG, "<< BoltFile onFileTransferComplete",
							mustLock.deleteTransferIds.size(), "deletions remaining");
					
					// With two deletions pending, the first completion sends only event 21 with
					// 100. The second empties the set and also sends event 19.
					lastFile = mustLock.deleteTransferIds.isEmpty();
				}
				
				mCruxRnnrFwuSm.handleEvent(21, 100);

				if (lastFile) { // last deletion completed
					mCruxRnnrFwuSm.handleEvent(19);
				}
				break;
				
				// -----------------------------------------------------------------------------------------
				// For push
				// -----------------------------------------------------------------------------------------
			case 2:
				synchronized (mustLock) {
					// Only files belonging to the current folder transfer count.
					if (!event.isFolderTransfer(mustLock.folderTransferId)) {
						Log.e(TAG, "<< BoltFile onFileTransferComplete unexpected", event,
								"expected folderTransfer=" + mustLock.folderTransferId);
						return;
					}
				}
				
				mCruxRnnrFwuSm.handleEvent(21, 0);
				break;
			default:
				break;
			}				
		}
		
		@Override
		public void onFileTransferProgress(BoltFile.BoltFileTransferProgressEvent event) {
			if (!event.isMine(mBoltFileClientId))
				return;
			
			Log.v(TAG, "<< BoltFile onFileTransferProgress", event);
			
			synchronized (mustLock) {
				if (!event.isFolderTransfer(mustLock.folderTransferId)) {
					Log.e(TAG, "<< BoltFile onFileTransferProgress unexpected", event,
							"expected folderTransfer=" + mustLock.folderTransferId);
					return;
				}
			}
			
			// The byte delta of each matching transfer step is passed to the machine as event 21.
			mCruxRnnrFwuSm.handleEvent(21,
					event.deltaBytes);

		}
		
		@Override
		public void onFolderTransferComplete(BoltFile.BoltFileFolderTransferCompleteEvent event) {
			if (!event.isMine(mBoltFileClientId))
				return;
			
			Log.v(TAG, "<< BoltFile onFolderTransferComplete", event);
			
			// After event 10, the id goes back to 255, so a later onSmPushPackageCancel finds
			// nothing to cancel and returns false.
			mCruxRnnrFwuSm.handleEvent(10);
			
			synchronized (mustLock) {
				mustLock.folderTransferId = 255;
			}
		}
	};

	/// CRUX RNNR FWU SM PRIVATE ///
	
	private class MyCruxRnnrFwuSm extends CruxRnnrFwuSm {

		/**
		 * Every override forwards straight to the onSm* method of the same name on the outer
		 * instance. The string passed to onFetchPackage is used as the package URL, and the one
		 * passed to onFetchVersion as the version URL.
		 */
		MyCruxRnnrFwuSm(int cruxBoltType) {
			super(0, "", cruxBoltType);
		}

		@Override
		protected boolean onComplete(int result) {
			return StdBoltFwuProcessor.this.onSmComplete(result);
		}

		@Override
		protected boolean onDeleteFiles(String deleteFiles) {
			return StdBoltFwuProcessor.this.onSmDeleteFiles(deleteFiles);
		}

		@Override
		protected boolean onFetchFileInfos(String remoteFolder, int checksumAlgo) {
			return StdBoltFwuProcessor.this.onSmFetchFileInfos(remoteFolder, checksumAlgo);
		}

		@Override
		protected boolean onFetchFileInfosCancel() {
			return StdBoltFwuProcessor.this.onSmFetchFileInfosCancel();
		}

		@Override
		protected boolean onFetchPackage(String remoteFolder) {
			return StdBoltFwuProcessor.this.onSmFetchPackageFromNet(remoteFolder);
		}

		@Override
		protected boolean onFetchPackageCancel() {
			return StdBoltFwuProcessor.this.onSmFetchPackageCancel();
		}

		@Override
		protected boolean onFetchVersion(String productName) {
			return StdBoltFwuProcessor.this.onSmFetchVersion(productName);
		}

		@Override
		protected boolean onFetchVersionCancel() {
			return StdBoltFwuProcessor.this.onSmFetchVersionCancel();
		}

		@Override
		protected boolean onNetworkCheck() {
			return StdBoltFwuProcessor.this.onSmNetworkCheck();
		}
		
		@Override
		protected boolean onProgress(int upgradeState, int percent) {
			return StdBoltFwuProcessor.this.onSmProgress(upgradeState, percent);
		}

		@Override
		protected boolean onPushPackage(String localFolder) {
			return StdBoltFwuProcessor.this.onSmPushPackage(localFolder);
		}

		@Override
		protected boolean onPushPackageCancel() {
			return StdBoltFwuProcessor.this.onSmPushPackageCancel();
		}

		@Override
		protected boolean onRecommendedVersion(String version) {
			return StdBoltFwuProcessor.this.onSmRecommendedVersion(version);
		}
		
		@Override
		protected boolean onSendUpgradeAction(int boltUpgradeAction) {
			return StdBoltFwuProcessor.this.onSmSendUpgradeAction(boltUpgradeAction);
		}

		@Override
		protected boolean onSendVersionQuery() {
			return StdBoltFwuProcessor.this.onSmSendVersionQuery();
		}
		
	}

}
