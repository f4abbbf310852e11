/*
 * Resolves the app's storage locations (sub-folders of the internal files directory, the external
 * app folder, the tmp folder and the log folders), creating folders on demand and returning null
 * when a base directory is unavailable or a folder cannot be made. One instance is held in a
 * static field, filled lazily from StdApp by get(). onStart and onStop register and unregister
 * broadcast hooks that list folders or copy files into the external adb folder. Once all managers
 * have started, a background pass moves earlier log files into their ready sub-folders and prunes
 * old files. Helpers also build time-stamped names, find split FIT session files, make
 * FileProvider URIs and write JSON dumps for adb.
 */
package com.ralrevio.support.database;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.crux.fit.CruxFitSessionSplitter;
import com.ralrevio.kotlin_common.platform.file.KAFile;
import com.ralrevio.kotlin_common.platform.file.KFile;
import com.ralrevio.kotlin_common.platform.file.KFileManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.KPlanUtils;
import com.ralrevio.support.cloud.KRouteUtils;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StdFileManager extends StdManager {
	private static final String TAG = "StdFileManager";

	/**
	 * True when a file with this name exists at the SD root, as checked by
	 * FileHelper.isSdRootFileExists.
	 */
	public static boolean isExtraNmeaEnabled() {
		return isSdCfgFileExists("cfg_GpsHal_BSSL");
	}

	/**
	 * Enabling writes the fixed string into toFile with the append flag false. Disabling deletes
	 * toFile only when it exists and is a regular file, so a directory at that path is left alone.
	 * A null toFile makes either branch do nothing.
	 */
	public static void enableExtraNmea(boolean enable, File toFile) {
		if (enable) {
			if (toFile != null) {
				FileHelper.writeString(toFile, "0x60020EF", false);
			}
		} else {
			if ((toFile != null) && (toFile.exists()) && (toFile.isFile())) toFile.delete();
		}
	}

	public StdFileManager(Context context) {
		super(context);
	}

	/**
	 * Replaces at most one kind of token per call. The chain checks ${PLANS}, ${ROUTES},
	 * ${SEGMENTS}, ${BACKUPS} and ${BoltFileTest} in that order, stops at the first one present
	 * and replaces each occurrence of it. When the matching folder is null, the error is logged
	 * and the path comes back with the token still in it. Example: "${PLANS}/a.json" becomes
	 * "<plans folder path>/a.json". A null path throws on contains.
	 */
	public String fixSpecialFolderTokens(String path) {
		if (path.contains("${PLANS}")) {
			File plansFolder = KPlanUtils.getPlansFolder();
			if (plansFolder != null) {
				path = path.replace("${PLANS}", plansFolder.getPath());
			} else {
				Log.e(TAG, "fixSpecialFolderTokens no plansFolder");
			}
		} else if (path.contains("${ROUTES}")) {
			File routesFolder = KRouteUtils.getRoutesFolder();
			if (routesFolder != null) {
				path = path.replace("${ROUTES}", routesFolder.getPath());
			} else {
				Log.e(TAG, "fixSpecialFolderTokens no routesFolder");
			}
		} else if (path.contains("${SEGMENTS}")) {
			File segmentsFolder = getSegmentsFolder();
			if (segmentsFolder != null) {
				path = path.replace("${SEGMENTS}", segmentsFolder.getPath());
			} else {
				Log.e(TAG, "fixSpecialFolderTokens no segmentsFolder");
			}
		} else if (path.contains("${BACKUPS}")) {
			File cfgBackupsFolder = getBackupToCloudFolder();
			if (cfgBackupsFolder != null) {
				path = path.replace("${BACKUPS}", cfgBackupsFolder.getPath());
			} else {
				Log.e(TAG, "fixSpecialFolderTokens no cfgBackupsFolder");
			}
		} else if (path.contains("${BoltFileTest}")) {
			File testFolder = getBoltFileTestFolder();
			if (testFolder != null) {
				path = path.replace("${BoltFileTest}", testFolder.getPath());
			} else {
				Log.e(TAG, "fixSpecialFolderTokens no testFolder");
			}
		}

		return path;
	}

	/**
	 * Builds "<filesDir>/<path>" and creates it with mkdirs if it is missing. Returns null when
	 * the context has no files directory, when the path exists as a non-directory, or when
	 * creation fails.
	 */
	public static File getInternalFolder(Context context, String path) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			return null;
		}

		return checkInitFolder(filesDir, path, true);
	}
	
	/**
	 * The pattern gives a fixed-width prefix with the most significant field first, so names
	 * sharing the same suffix sort lexically in time order. The prefix ends with an underscore
	 * that separates it from name.
	 */
	public static String getTimeStampedFilename(TimeInstant now, String name) {
		return now.format("yyyyMMdd_HHmmss_") + name;
	}

	public static String getTimeStampedFilename(String name) {
		return getTimeStampedFilename(TimeInstant.now(), name);
	}

	/*
	 * managers
	 */

	public static synchronized StdFileManager get() {
		// Resolved once from StdApp and cached in sInstance; the method is synchronized so
		// concurrent first calls do not race on the field.
		if (sInstance == null) {
			sInstance = StdApp.getManager(StdFileManager.class);
		}
		return sInstance;
	}

	/**
	 * Prefers an instance already registered with StdApp through optManager and falls back to
	 * constructing one directly from the given context. Does nothing once sInstance is set.
	 */
	public static synchronized void initForUnitTest(Context context) {
		if (sInstance == null) {
			sInstance = StdApp.optManager(StdFileManager.class);
			if (sInstance == null) {
				sInstance = new StdFileManager(context);
			}
		}
	}

	@Override
	protected void onStart() {
		// Registers the ADB hooks below for as long as the manager is started; onStop unregisters
		// them.
		mTestReceiver.start(getContext());
	}
	
	@Override
	protected void onStop() {
		mTestReceiver.stop();
	}

	// ADB test hooks: list folder contents or copy a file to the adb dump folder
	private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
		// Full action names are these constants. Extras are read by name: folderType for
		// LIST_FILES, and path and outFilename for COPY_FILE_TO_ADB_FOLDER.
		static final String PREFIX = "com.ralrevio.support.database.StdFileManager.";

		static final String LIST_FILES = PREFIX + "LIST_FILES";
		static final String COPY_FILE_TO_ADB_FOLDER = PREFIX + "COPY_FILE_TO_ADB_FOLDER";

		@Override
		protected void populateFilter(IntentFilter filter) {
			filter.addAction(LIST_FILES);
			filter.addAction(COPY_FILE_TO_ADB_FOLDER);
		}

		@Override
		protected void onReceive(String action, Intent data) {
			Log.w(TAG, "<< ADB", action);

			// Each handled case returns on success. Every fall-through via break reaches the
			// FAILED log below, including an unknown folderType, a missing extra or a rejected
			// destination.
			switch (action) {
			case LIST_FILES: {
				// Accepted values are logs (the base log folder, not ready or tmp), activities
				// (the fit folder), plans and routes.
				String folderType = data.getStringExtra("folderType");
				if (folderType != null) {
					switch (folderType) {
					case "logs":
						dumpFiles(getLogFolder(null));
						return;
					case "activities":
						dumpFiles(getFitFolder());
						return;
					case "plans":
						dumpFiles(KPlanUtils.getPlansFolder());
						return;
					case "routes":
						dumpFiles(KRouteUtils.getRoutesFolder());
						return;
					}
				}
				break;
			}
			case COPY_FILE_TO_ADB_FOLDER: {
				String path = data.getStringExtra("path");
				String outFilename = data.getStringExtra("outFilename");

				// The copy goes to the StdFileManager sub-folder of the adb dump folder.
				// outFilename is rejected unless its canonical path lies inside that folder, so a
				// name such as "../x" fails the check.
				if (path != null && outFilename != null) {
					File file = new File(path);
					File adbDumpFolder = getAdbDumpFolder(TAG);
					File outFile = new File(adbDumpFolder, outFilename);
					if (adbDumpFolder != null && isInFolder(adbDumpFolder, outFile)) {
						FileHelper.copy(file, outFile);
						return;
					}
				}
				break;
			}
			}

			Log.e(TAG, "onReceive", action, "FAILED");
		}

		// Canonical paths resolve ".." and links before comparing. The trailing separator stops a
		// sibling with a longer name from matching: for folder /d/adb, "/d/adbX/f" does not start
		// with "/d/adb/". Any IOException counts as outside.
		private boolean isInFolder(File folder, File file) {
			try {
				String folderPath = folder.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(folderPath);
			} catch (IOException e) {
				Log.e(TAG, "isInFolder IOException", e);
				return false;
			}
		}

		private void dumpFiles(File folder) {
			try {
				// The output file name is fixed, so each listing replaces the previous one, which
				// is deleted first.
				File outFile = getAdbDumpFile(TAG+".LIST_FILES.json");
				if (outFile == null) {
					Log.e(TAG, "dumpFiles no outFile");
					return;
				}

				FileHelper.deleteFile(outFile);

				String outPath = outFile.getPath();
				Log.v(TAG, "dumpFiles outPath=" + outPath);

				// With no folder to list, the file is still written, holding an empty JSON array,
				// so the reader sees a fresh result rather than a stale one.
				if (folder == null) {
					Log.e(TAG, "dumpFiles no folder");
					FileHelper.writeString(new File(outPath), "[]");
					return;
				}

				List<File> files = FileHelper.listFilesRecursive(folder);
				FileHelper.sortFilesByLastModified(files, false);

				JSONObject root = new JSONObject();

				JSONArray filesArray = new JSONArray();
				// Output shape is {"path": folder, "files": [{"path", "length", "lastModified"}]},
				// with entries in the order left by sortFilesByLastModified.
				String prefix = folder.getPath();

				root.put("path", prefix);
				root.put("files", filesArray);
				
				for (File file : files) {
					JSONObject fileJson = new JSONObject();
					filesArray.put(fileJson);

					// Stripping the folder prefix leaves a relative path with its leading
					// separator: folder /x/fit and file /x/fit/a/b.fit give "/a/b.fit".
					fileJson.put("path", file.getPath().replace(prefix, ""));
					fileJson.put("length", file.length());
					fileJson.put("lastModified", TimeInstant.fromMs(file.lastModified()).toString());
				}

				FileHelper.writeString(new File(outPath), root.toString());
			} catch (JSONException e) {
				Log.e(TAG, "dumpFiles JSONException", e);
				e.printStackTrace();
			}
		}
	};

	/*
	 * base methods
	 */

	protected static File checkInitFolder(String path, boolean create) {
		// Unlike the Context-based getInternalFolder, these overloads let the caller choose
		// whether to create the folder.
		return checkInitFolder(new File(path), create);
	}
	
	protected static File checkInitFolder(File folder, String subFolder, boolean create) {
		// Joins with "/" onto the absolute path, so subFolder may hold several levels, such as
		// "logs/ready".
		return checkInitFolder(folder.getAbsolutePath() + "/" + subFolder, create);
	}

	/**
	 * Returns the folder when it is already a directory. Otherwise, only if create is set, it
	 * makes the folder and any missing parents. Null means the folder is absent with create false,
	 * exists as a file, or mkdirs failed.
	 */
	public static File checkInitFolder(File folder,  boolean create) {
		if (folder.isDirectory()) {
			return folder;
		} else if (create) {
			if (folder.mkdirs()) {
				return folder;
			}
		}
		
		return null;
	}

	@Override
	public void onAllStarted() {
		// Storage housekeeping runs in the background through initStorageAsync rather than on the
		// calling thread.
		initStorageAsync();
	}

	/**
	 * /data/data/<package-name>/files/
	 */
	public File getInternalFile(String filename, boolean timeStamp) {
		// Unlike the folder getters, this neither creates anything nor checks that the file
		// exists. It only joins filesDir and the name, time-stamped when requested.
		File internalFolder = getContext().getFilesDir();

		if (internalFolder == null) {
			return null;
		}

		if (timeStamp) filename = getTimeStampedFilename(filename);

		return new File(internalFolder, filename);
	}

	/**
	 * Null when the tmp folder cannot be made; the tmp folder is created as a side effect.
	 */
	public File getTmpFile(String filename, boolean timeStamp) {
		File tmpFolder = getTmpFolder();
		if (tmpFolder != null) {
			if (timeStamp) filename = getTimeStampedFilename(filename);
			return new File(tmpFolder, filename);
		}
		return null;
	}

	public File getBackupToCloudFolder() {
		return getInternalFolder("BCBoltBackups");
	}

	public File getBoltFileTestFolder() {
		return getInternalFolder("BoltFileTest");
	}

	public final File getExternalFile(String filename) {
		File dataDir = getExternalFolder();
		if (dataDir == null) {
			return null;
		}

		return new File(dataDir, filename);
	}

	public File getExternalFolder() {
		return FileHelper.getExternalFolder(getContext(), null);
	}

	public final File getExternalFolder(String path, boolean create) {
		File dataDir = getExternalFolder();
		if (dataDir == null) {
			return null;
		}

		return checkInitFolder(dataDir, path, create);
	}

	public File get247FitFolderElemnt(String elemntId) {
		// Spaces in the id become underscores, so "A B" maps to "_247FitElemnt/A_B"; the folder is
		// created.
		String folder = "_247FitElemnt/" + elemntId.replace(' ', '_');
		return getInternalFolder(folder);
	}

	public File get247FitFolderUser(CloudId cloudId) {
		String user;
		// The folder name is "<server type>-<user id>". Without a cloud id, files go to a shared
		// "orphans" folder.
		if (cloudId != null) {
			user = "" + cloudId.getCloudServerType() + "-" + cloudId.getUserClId();
		} else {
			user = "orphans";
		}
		String folder = "_247FitUser/" + user;
		return getInternalFolder(folder);
	}

	/**
	 * /data/data/<package-name>/files/CruxTrackCfg/WorkoutSummaries
	 * 
	 * @return the folder or null if the file system is not ready
	 */
	public File getCruxTrackCfgSummaryFolder() {
		return getInternalFolder("CruxTrackCfg/WorkoutSummaries");
	}

    public File getCruxTrackCfgRouteManagerFolder() {
        return getInternalFolder("CruxTrackCfg/RouteManager");
    }

	public File getCruxTrackCfgSensorManagerFolder() {
		return getInternalFolder("CruxTrackCfg/SensorManager");
	}

	/**
	 * /data/data/<package-name>/files/CruxTrackCfg/SensorManager/bolt_sync
	 * 
	 * @return the file or null if the file system is not ready
	 */
	public File getCruxBoltCfgSyncerFolder() {
		// Only the parent folder is created; bolt_sync itself is returned without being made or
		// checked.
		File folder = getCruxTrackCfgSensorManagerFolder();
		return folder != null ? new File(folder, "bolt_sync") : null;
	}

	public File getFitnessAppThumbnailFile(long appId) {
		// Delegates to KFileManager and converts with toFile, so any KFile that is not a KAFile
		// yields null.
		KFile kFile = KFileManager.Companion.get().getFitnessAppThumbnailFile(appId);
		if (kFile == null) return null;
		return toFile(kFile);
	}

	public File getAvatarFolder() {
		return getInternalFolder("avatar");
	}

	public File getBackupFitFolder() {
		return getInternalFolder("fitbackup");
	}

	/**
	 * initStorageSync still resolves this getter, which creates the folder, and then deletes the
	 * whole folder on each run.
	 */
	@Deprecated
	public File getFitDeltasFolder() {
		return getInternalFolder("fitdeltas");
	}

    public File getElemntFitDeltasBaseFolder() {
        // Null when the sensor manager folder cannot be made; otherwise the delta sub-folder is
        // created.
        final File cruxTrackCfgSensorManagerFolder = getCruxTrackCfgSensorManagerFolder();
        if (cruxTrackCfgSensorManagerFolder == null) {
            return null;
        }
        return checkInitFolder(cruxTrackCfgSensorManagerFolder, "bolt_workout_delta_encoder", true);
    }

	/**
	 * /data/data/<package-name>/files/fit
	 * 
	 * @return the folder or null if the file system is not ready
	 */
	public File getFitFolder() {
		return getInternalFolder("fit");
	}

	public File getFitSplitsFolder() {
		// Lives under tmp, so its contents fall under the tmp pruning in initStorageSync.
		return getTmpFolder("fit/splits");
	}

	/**
	 * @return the folder to store spindown results
	 */
	public File getSpindownResultsFolder() {
		return getInternalFolder("StdCloudSpindownResultsSyncManager");
	}

	public File getLogFile(String filename, boolean timeStamp) {
		// New log files go to the tmp log sub-folder; initStorageSync later moves them to ready.
		File logFolder = getLogFolder(false);
		if (logFolder == null) {
			return null;
		}

		if (timeStamp) filename = getTimeStampedFilename(filename);

		return new File(logFolder, filename);
	}

	/**
	 * Returns the folder where the app log files are written<br>
	 * External storage is used when an SD cfg file requests it
	 * 
	 * @param ready
	 *            - null for the base folder, true for the ready sub-folder,
	 *            false for the tmp sub-folder
	 * @return the folder or null on file system error
	 */
	public File getLogFolder(Boolean ready) {
		// Both branches create the folder. If either SD cfg file exists, external storage is used
		// under the same relative sub-folder names.
		String subFolder;

		if (ready == null) {
			subFolder = "logs";
		} else if (ready) {
			subFolder = "logs/ready";
		} else {
			subFolder = "logs/tmp";
		}

		if (!isSdCfgFileExists("cfg_SuperUser") && !isSdCfgFileExists("cfg_BoltappLogToSd")) {
			return getInternalFolder(subFolder);
		} else {
			return getExternalFolder(subFolder, true);
		}
	}

    /**
     * initStorageSync uses this as the size limit when pruning the ready log folder.
     */
    public int getLogFolderMaxSizeMb() {
        return 100;
    }

	/**
	 * Returns the folder where the sensor log files are written
	 * 
	 * @param ready
	 *            - null for the base folder, true for the ready sub-folder,
	 *            false for the tmp sub-folder
	 * @return the folder or null on file system error
	 */
	public File getSensorLogFolder(Boolean ready) {
		String subFolder;

		if (ready == null) {
			subFolder = "logs-sensors";
		} else if (ready) {
			subFolder = "logs-sensors/ready";
		} else {
			subFolder = "logs-sensors/tmp";
		}

		// Always internal storage; unlike app logs, no SD cfg file switches it to external.
		return getInternalFolder(subFolder);
	}

	public File getLogUploadCrashFolder() {
		return getInternalFolder("crash");
	}

	public File getMapsFolder() {
		return getInternalFolder("maps");
	}

	public final String getMapPackDataFileName() {
		return "mappack-gzip.json";
	}

	public final File getMapPackFile(Integer mapPackId) {
		// Only the maps folder is created; the per-pack folder and the data file are not. A null
		// id gives maps/mappack-gzip.json, and id 7 gives maps/7/mappack-gzip.json.
		File mapsFolder = getMapsFolder();

		if (mapsFolder == null) {
			Log.e(TAG, "getMapPackFile FS error");
			return null;
		}

		if (mapPackId != null) {
			File packFolder = new File(mapsFolder, String.valueOf(mapPackId));
			return new File(packFolder, getMapPackDataFileName());
		} else {
			return new File(mapsFolder, getMapPackDataFileName());
		}
	}

	/**
	 * @return the folder or null if not available
	 */
	public File getSegmentsFolder() {
		// Null when KFileManager has no segments folder or returns a KFile that is not a KAFile.
		return toFile(KFileManager.Companion.get().getSegmentsFolder());
	}

	public File getRnnrFwuZipFolder(String fwType) {
		if (fwType != null) {
			return getInternalFolder("RnnrFwuZips/" + fwType);
		} else {
			return getInternalFolder("RnnrFwuZips");
		}
	}

	public File getConnectedAppIconsFolder() {
		return getInternalFolder("connected_app_icons");
	}

	/**
	 * Internal tmp folder
	 * 
	 * @return the folder or null on file system error
	 */
	public File getTmpFolder() {
		return getTmpFolder(null);
	}

	public File getTmpFolder(String subDir) {
		// The tmp folder and any requested sub-folder are created on demand; a null subDir returns
		// tmp itself.
		File tmpFolder = getInternalFolder("tmp");
		if (tmpFolder == null) {
			return null;
		} else if (subDir == null) {
			return tmpFolder;
		} else {
			return checkInitFolder(tmpFolder, subDir, true);
		}
	}

	public File getTmpFile(String subDir, String filename) {
		File outFolder = getTmpFolder(subDir);
		return outFolder != null ? new File(outFolder, filename) : null;
	}

	public File getTmpFile(String filename) {
		return getTmpFile(null, filename);
	}

	public File getTmpFile(String subDir, String filename, boolean timeStamp) {
		File outFolder = getTmpFolder(subDir);

		if (timeStamp) filename = getTimeStampedFilename(filename);

		return outFolder != null ? new File(outFolder, filename) : null;
	}

	public File getSessionFile(final String zipFilename, final StdWorkoutId workoutId, int sessionIdx) {
		// Looks for an already split session file first. Only on a miss is the zip split into the
		// splits folder, followed by a second lookup. Null when the folder is missing, the split
		// fails or no match appears.
		File splitFolder = getFitSplitsFolder();
		if (splitFolder == null) {
			Log.e(TAG, "getSessionFile FS error");
			return null;
		}

		File splitFile = getSessionFile(splitFolder, workoutId, sessionIdx);
		if (splitFile != null) return splitFile;

		String splitFolderPath = splitFolder.getPath();
		CruxFitSessionSplitter splitter = new CruxFitSessionSplitter(zipFilename, splitFolderPath);
		if (splitter.splitFile()) {
			splitFile = getSessionFile(splitFolder, workoutId, sessionIdx);
			if (splitFile != null) return splitFile;
		}

		return null;
	}

	/**
	 * Two filters apply. The name must contain "<appToken>-<workoutNum>", and it must end with the
	 * session index zero-padded to three digits plus ".fit", so sessionIdx 4 looks for a name
	 * ending "004.fit". The first match in listing order wins.
	 */
	private File getSessionFile(File splitFolder, final StdWorkoutId workoutId, int sessionIdx) {
		final FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				if (name.contains(workoutId.getAppToken() + "-" + workoutId.getWorkoutNum())) return true;
				return false;
			}
		};
		List<File> fileList = FileHelper.listFiles(splitFolder, filter);

		// The US locale keeps the digits ASCII whatever the device locale.
		String sessIdx = String.format(LocaleUtils.US, "%03d", sessionIdx);

		for (File splitFile : fileList) {
			if (splitFile.getName().endsWith(sessIdx + ".fit")) {
				return splitFile;
			}
		}

		return null;
	}

	public File getThumbnailFolder() {
		return getInternalFolder("Thumbnails");
	}

	public File getThumbnailsRectFolder(boolean dark) {
		// All thumbnail variants live under tmp, so the tmp pruning in initStorageSync applies to
		// them.
		if (dark) return getTmpFolder("thumbnails/rect/dark");
		else return getTmpFolder("thumbnails/rect");
	}

	public File getThumbnailsSquareFolder(boolean dark) {
		if (dark) return getTmpFolder("thumbnails/square/dark");
		else return getTmpFolder("thumbnails/square");
	}

	public File getThumbnailsRectFolder() {
		return getThumbnailsRectFolder(false);
	}

	/**
	 * True only when the workout's first FIT file in the fit folder has a backup counterpart in
	 * the backup folder that exists as a regular file. A missing folder or workout file gives
	 * false.
	 */
	public boolean hasFitWorkoutBackup(StdWorkoutId workoutId) {
		File fitFolder = getFitFolder();
		if (fitFolder == null) {
			Log.e(TAG, "hasFitWorkoutBackup no fitFolder");
			return false;
		}

		File backupFolder = getBackupFitFolder();
		if (backupFolder == null) {
			Log.e(TAG, "hasFitWorkoutBackup no backupFolder");
			return false;
		}

		StdFitFile workoutFile = StdFitFile.queryFirst(fitFolder, workoutId);
		if (workoutFile == null) {
			Log.e(TAG, "hasFitWorkoutBackup no stdFitFile", workoutId);
			return false;
		}

		StdFitFile backupFile = workoutFile.queryBackupFile(backupFolder);

		if (backupFile != null) {
			File file = backupFile.getFile();
			if (file.isFile()) {
				return true;
			}
		}

		return false;
	}

	public void initStorageAsync() {
		// The work runs in onBackground, where the worker-thread assertion in initStorageSync is
		// expected to hold; onComplete only logs.
		post(new StdManager.StdRunnable<Object>(TAG() + "-initStorageAsync") {

			@Override
			protected Object onBackground() {
				Log.v(TAG, "<< onBackground in initStorageSync");

				initStorageSync();

				return null;
			}

			@Override
			protected void onComplete(Object result) {
				Log.v(TAG, ">> onComplete in initStorageSync");
			}
		});
	}

	protected void initStorageSync() {
		// Must run on a worker thread because it blocks on file moves and deletes.
		ThreadChecker.assertWorker();

		long nowMs = TimePeriod.upTimeMs();

		// Free space is sampled before and after the run. The logged "freed" figure is therefore
		// the change in free space, not a count of deleted bytes.
		long bytesBefore = FileHelper.getFreeSpaceBytes(getContext(), null);

		Log.v(TAG, "initStorageSync");

		// Move log files to /ready sub-folder

		moveAllFiles(getLogFolder(false), getLogFolder(true), "APP");

		moveAllFiles(getSensorLogFolder(false), getSensorLogFolder(true), "SENSOR");

		// Delete old files

		TimePeriod myLogFileAge = TimePeriod.fromDays(2.0);
		// These ages feed the pruning calls below: two days for tmp, seven for logs and crash
		// reports, and thirty for FIT backups.
		TimePeriod defaultLogFileAge = TimePeriod.fromDays(7.0);
		TimePeriod queuedWorkoutAge = TimePeriod.fromDays(30.0);

		// Remove deltas folders

		FileHelper.deleteFolder(getFitDeltasFolder());

		// Both deltas getters create their folder before it is deleted, so an empty folder is made
		// and then removed when none existed.
		FileHelper.deleteFolder(getElemntFitDeltasBaseFolder());

		// Arguments are the folder, the maximum file age and a size limit; for ready logs the
		// limit comes from getLogFolderMaxSizeMb. The remaining limits are tmp 10, sensor logs 50,
		// crash 5 and FIT backups 2. The last argument is -1 in every call.
		FileHelper.deleteOldFiles(getLogFolder(true), defaultLogFileAge, getLogFolderMaxSizeMb(), -1);
		FileHelper.deleteOldFiles(getTmpFolder(), myLogFileAge, 10, -1);
		FileHelper.deleteOldFiles(getSensorLogFolder(true), defaultLogFileAge, 50, -1);
		FileHelper.deleteOldFiles(getLogUploadCrashFolder(), defaultLogFileAge, 5, -1);
		FileHelper.deleteOldFiles(getBackupFitFolder(), queuedWorkoutAge, 2, -1);

		long bytesAfter = FileHelper.getFreeSpaceBytes(getContext(), null);

		Log.v(TAG, "initStorageSync took", TimePeriod.upTimeElapsedMs(nowMs), "ms, freed",
				FileHelper.getReadableSize(bytesAfter - bytesBefore));
	}

	/**
	 * A null folder, which signals a storage error, aborts with a log. Files found anywhere under
	 * srcFolder land directly in dstFolder under their own names, so the sub-folder structure is
	 * not kept.
	 */
	private static void moveAllFiles(final File srcFolder, final File dstFolder, String id) {
		if (srcFolder == null || dstFolder == null) {
			Log.e(TAG, "moveAllFiles FS error");
			return;
		}

		final String logFileName = LogcatFileSaver.getLogFileName();
		// A one-element array lets the anonymous listener increment a count that the enclosing
		// method reads afterwards. It counts every attempted move, whatever the result.
		final int[] moved = { 0 };

		FileHelper.listFilesRecursive(srcFolder, new FileHelper.ListFilesRecursiveListener() {
			@Override
			public void onFile(File srcFile) {
				// The current logcat file is still being written
				if (srcFile.getName().equals(logFileName)) return;

				File dstFile = new File(dstFolder, srcFile.getName());

				FileHelper.Result result = FileHelper.move(srcFile, dstFile);

				Log.ve(TAG, result.success(), "moveAllFiles move", result, srcFile, dstFile);
				moved[0]++;
			}

			@Override
			public void onDir(File dir) {
			}
		});

		Log.v(TAG, "moveAllFiles", id, moved[0], "files moved");
	}

	/**
	 * The authority is "<package name>.fileprovider", which must match the FileProvider the app
	 * declares. FileProvider throws for a file outside its configured paths; that exception and
	 * any other turn into null.
	 */
	public static Uri getFileProviderContentUriForFile(Context context, File file) {
		if (file == null) {
			return null;
		}

		try {
			String authority = context.getPackageName() + ".fileprovider";
			return FileProvider.getUriForFile(context, authority, file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Filled by get() or initForUnitTest; both synchronize on the class.
	 */
	private static StdFileManager sInstance;

	public static boolean isSdCfgFileExists(String file) {
		return FileHelper.isSdRootFileExists(file);
	}

	/**
	 * Adds ".json" when it is missing and writes JSON indented by two spaces. The writer closes
	 * even if toJson throws. Any exception gives null; otherwise the written file is returned.
	 */
	public File writeJsonToAdb(String filename, JsonWriter.IJsonWriter jsonWriter, boolean verbose) {
		try {

			if (!filename.endsWith(".json")) {
				filename += ".json";
			}

			File outFile = getAdbDumpFile(filename);
			JsonWriter writer = JsonWriter.create(outFile);
			try {
				writer.setIndent("  ");

				jsonWriter.toJson(writer, verbose);
			} finally {
				writer.close();
			}

			return outFile;
		} catch (Exception e) {
			Log.e(TAG, "onReceive Exception", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Both adb helpers create the external "adb" folder. This one returns a file directly inside
	 * it without creating the file.
	 */
	public File getAdbDumpFile(String filename) {
		File folder = getExternalFolder("adb", true);
		return folder != null ? new File(folder, filename) : null;
	}

	public File getAdbDumpFolder(String path) {
		// Returns adb/<path> after creating it, or null if the external folder or the creation
		// fails.
		File folder = getExternalFolder("adb", true);
		return folder != null ? checkInitFolder(new File(folder, path), true) : null;
	}

	public File getInternalFolder(String path) {
		return getInternalFolder(getContext(), path);
	}

	@Override
	protected String TAG() {
		return TAG;
	}

	/**
	 * Only a KAFile converts; null or any other KFile kind yields null.
	 */
	public static File toFile(KFile kFile) {
		if (kFile instanceof KAFile) {
			KAFile kAFile = (KAFile) kFile;
			return kAFile.toFile();
		}
		return null;
	}
}
