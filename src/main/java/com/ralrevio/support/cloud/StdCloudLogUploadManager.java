/*
 * Collects log files, compresses them into size-capped .gz archives and uploads each archive to
 * the cloud as a multipart POST, one upload at a time. uploadLogsToCloud gathers the files and
 * starts a ZipLogsTask. Each finished archive becomes an UploadRecord wrapped in an UploadLogItem
 * and goes into the UploadQueue, which also stores it as JSON in preferences so pending uploads
 * survive restarts. checkStartNextUpload takes one queued item and runs an UploadTask, whose
 * result returns through UploadQueue.onUploadFinished, which then starts the next upload. A Wi-Fi
 * listener reloads the queue and resumes uploading, and a workout live-state listener queues a log
 * upload when a workout stops being live.
 */
package com.ralrevio.support.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.app.AppHelper;
import com.ralrevio.common.app.AppPreferences;
import com.ralrevio.common.intents.WifiIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.StreamHelper;
import com.ralrevio.common.io.ZipHelper;
import com.ralrevio.common.log.LogFileWriter;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.net.HttpHelper;
import com.ralrevio.common.net.MultipartWriter;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkHelper;
import com.ralrevio.common.time.DateTime;
import com.ralrevio.support.database.AppInfo;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.BaseManager;
import com.ralrevio.support.managers.ManagerRegistry;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.WorkoutData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.OverridingMethodsMustInvokeSuper;

import org.json.JSONException;
import org.json.JSONObject;

public class StdCloudLogUploadManager extends BaseManager {

    @NonNull
	private static final String TAG = "StdCloudLogUploadManager";

    // *****************************************************************************************************************
    // UploadRecord - Persistent info required by the upload process.
    // *****************************************************************************************************************

    private static class UploadRecord {

        @NonNull
        final File zipFile;
        @NonNull
        final String fileName;
        @NonNull
        final String productName;
        @NonNull
        final String appVersion;
        @NonNull
        final String logLevel;
        @Nullable
        final WorkoutData workout;
        @NonNull
        final CloudId cloudId;
        final int cruxSyncType;

        UploadRecord(@NonNull File zipFile,
                     @NonNull String productName,
                     @NonNull String appVersion,
                     @NonNull String logLevel,
                     @Nullable WorkoutData workout,
                     @NonNull CloudId cloudId,
                     int cruxSyncType) {
            this.zipFile = zipFile;
            // The bare file name, not the path, is the queue key and the preferences key, so two
            // archives with the same name replace each other.
            this.fileName = zipFile.getName();
            this.productName = productName;
            this.appVersion = appVersion;
            this.logLevel = logLevel;
            this.workout = workout;
            this.cloudId = cloudId;
            this.cruxSyncType = cruxSyncType;
        }

        @NonNull
        String getFileName() {
            return fileName;
        }

        /**
         * Rebuilds a record from the JSON written by UploadLogItem.toJson, so the key strings must
         * match that method. The workout is not stored and always comes back null. Any missing key
         * or wrong type throws JSONException and the method returns null, which makes
         * UploadQueue.loadFromPrefs skip the entry.
         */
        @Nullable
        static UploadRecord fromJson(@NonNull JSONObject json) {

            Logger.info(TAG, "fromJson creation by JSON");

            try {
                String zipFilePath = json.getString("zipFilePath");
                assert zipFilePath != null;
                final File zipFile = new File(zipFilePath);

                String productName = json.getString("productName");
                assert productName != null;

                String appVersion = json.getString("applicationVersion");
                assert appVersion != null;

                String logLevel = json.getString("log_level");
                assert logLevel != null;

                int cloudUserId = json.getInt("cloudUserId");

                // The server type is stored as its numeric code and converted back here, matching
                // cloudServerType.getCode() in toJson.
                CloudServerType cloudServerType = CloudServerType.fromCode(json.getInt("cloudServerType"));
                assert cloudServerType != null;

                String cloudUserToken = json.getString("cloudUserToken");
                assert cloudUserToken != null;

                int cruxSyncType = json.getInt("cruxSyncType");

                CloudId cloudId = new CloudId(cloudUserId, cloudUserToken, cloudServerType);

                return new UploadRecord(zipFile, productName, appVersion, logLevel, null, cloudId, cruxSyncType);

            } catch (JSONException e) {
                Logger.error(TAG, "fromJson JSONException", e);
                e.printStackTrace();
                return null;
            }
        }
    }

    // *****************************************************************************************************************
    // UploadLogItem - A zipped log file queued for upload.
    // *****************************************************************************************************************

    private class UploadLogItem {

        static final int MAX_RETRIES = 3;

        @NonNull
        static final String TAG = "StdCloudLogUploadManager-UploadLogItem";

        @NonNull
        final UploadRecord uploadRecord;        // File to upload and other persistent info required by the upload operation
        int attempts = 0;                       // Simple retry

        int getMaxRetries() {
            return MAX_RETRIES;
        }

        int getAttempts() {
            return attempts;
        }

        int incrementAttempts() {
            return ++attempts;
        }

        UploadLogItem(@NonNull UploadRecord uploadRecord) {
            Logger.info(TAG, "UploadLogItem creation by StdLogFileUpload");
            this.uploadRecord = uploadRecord;
        }

        @NonNull
        JSONObject toJson() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("zipFilePath", uploadRecord.zipFile.getAbsolutePath());
            json.put("productName", uploadRecord.productName);
            json.put("applicationVersion", uploadRecord.appVersion);
            json.put("log_level", uploadRecord.logLevel);

            CloudId cloudId = uploadRecord.cloudId;

            json.put("cloudUserId", cloudId.getUserId());

            CloudServerType cloudServerType = cloudId.getServerType();
            json.put("cloudServerType", cloudServerType.getCode());

            json.put("cloudUserToken", cloudId.getUserToken());

            json.put("cruxSyncType", uploadRecord.cruxSyncType);

            return json;
        }

        void upload() {
            // Starts a fresh AsyncTask on each call, since an AsyncTask instance can only be
            // executed once.
            new UploadTask(uploadRecord).execute();
        }

        /*
            On success the zip file is deleted, otherwise it is moved back to the log folder.
         */
        void onUploadFinished(@NonNull NetResult.NetResultType result) {
            // A file moved back keeps its .gz suffix, so the filter in uploadLogsToCloud does not
            // zip it again, and because its preferences entry is removed it is not re-queued.
            if (result == NetResult.NetResultType.SUCCESS) {
                final boolean deleteResult = uploadRecord.zipFile.delete();
                Logger.info(TAG, "onUploadFinished OK delete zip file result", deleteResult, "file", uploadRecord.zipFile.getAbsolutePath());
                setState(StdCloudLogUploadState.SENT, 0);
            } else {
                assert logDir != null;
                final boolean cleanupResult = FileHelper.moveFile(uploadRecord.zipFile, new File(logDir.getAbsolutePath() + "/" + uploadRecord.zipFile.getName()));
                Logger.info("onUploadFinished result", result, "zipFile move result", cleanupResult);
                setState(StdCloudLogUploadState.SEND_ERR, 0);
            }
        }
    }

    // *****************************************************************************************************************
    // UploadQueue - List of files to upload with management of the upload queue.
    // *****************************************************************************************************************

    private class UploadQueue {

        @NonNull
        static final String TAG = "StdCloudLogUploadManager-UploadQueue";

        @NonNull
        final Map<String, UploadLogItem> items = new HashMap<>();

        /**
         * Set by checkStartNextUpload and cleared in onUploadFinished. While it is non-null, no
         * other upload is started.
         */
        @Nullable
        UploadLogItem current = null;

        @NonNull
        final AppPreferences persistentStore;

        UploadQueue(@NonNull Context context) {
            this.persistentStore = new AppPreferences(context, TAG);
            loadFromPrefs();
        }

        /**
         * Rebuilds the in-memory map from every string value in the preferences store. An entry
         * whose zip file no longer exists is removed from the store. Entries with JSON that cannot
         * be parsed are logged and left in place. current is not touched, so an upload in flight
         * still reports back normally.
         */
        void loadFromPrefs() {

            items.clear();

            Set<? extends Map.Entry<String, ?>> entries = persistentStore.getSharedPreferences().getAll().entrySet();

            Logger.info(TAG, "populateFromPrefs", entries.size(), "persistent entries found");

            for (Map.Entry<String, ?> entry : entries) {

                Object jsonString = entry.getValue();

                if (jsonString instanceof String) {
                    try {
                        JSONObject uploadItemJson = new JSONObject((String) jsonString);

                        Logger.info(TAG, "populateFromPrefs adding by JSON", uploadItemJson);

                        UploadRecord uploadRecord = UploadRecord.fromJson(uploadItemJson);

                        if (uploadRecord != null) {

                            if (uploadRecord.zipFile.exists()) {

                                UploadLogItem uploadItem = new UploadLogItem(uploadRecord);

                                String key = uploadItem.uploadRecord.getFileName();

                                items.put(key, uploadItem);

                            } else {
                                Logger.error(TAG, "populateFromPrefs Upload item null removing from persistent queue");
                                persistentStore.remove(uploadRecord.getFileName());
                            }
                        }

                    } catch (JSONException e) {
                        Logger.error(TAG, "populateFromPrefs JSONException", e);
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Adds to memory first, then persists. If toJson fails, the item is uploaded only in this
         * process and is lost on restart.
         */
        void enqueue(@NonNull UploadLogItem item) {

            Logger.info(TAG, "add", item);

            String key = item.uploadRecord.getFileName();
            items.put(key, item);

            try {
                String json = item.toJson().toString();
                assert json != null;
                Logger.info(TAG, "add json", json);
                persistentStore.putString(key, json);

            } catch (JSONException e) {
                Logger.error(TAG, "add JSONException", e);
                e.printStackTrace();
            }
        }

        boolean isEmpty() {
            return items.isEmpty();
        }

        boolean contains(@NonNull String filename) {
            return items.containsKey(filename);
        }

        int size() {
            return items.size();
        }

        /**
         * Ends the current upload. NETWORK_UNAVAILABLE leaves the zip file and its preferences
         * entry alone, so the item comes back on the next reloadQueue, which the Wi-Fi listener
         * calls. Every other result, including errors, hands cleanup to the item and removes the
         * stored entry, so failed uploads are not retried from the queue. In both cases the
         * in-memory entry is dropped, current is cleared and the next upload is tried.
         */
        void onUploadFinished(@NonNull NetResult.NetResultType result) {

            if (current == null) {
                Logger.error(TAG, "onUploadFinished mCurrentItem null");
                return;
            }

            String logFileKey = current.uploadRecord.getFileName();

            if (result == NetResult.NetResultType.NETWORK_UNAVAILABLE) {
                Logger.info(TAG, "onUploadFinished", result, "retry later", current);

            } else {
                current.onUploadFinished(result);
                Logger.info(TAG, "onUploadFinished removing from persistent queue upload result was", result);
                persistentStore.remove(logFileKey);
            }

            // Removing the item from memory even when a retry is planned keeps
            // checkStartNextUpload from picking the same item again right away while the network
            // is down.
            items.remove(current.uploadRecord.getFileName());
            current = null;

            checkStartNextUpload();
        }
    }

    // *****************************************************************************************************************
    // UploadTask - Actually sends the zipped log to the cloud.
    // *****************************************************************************************************************

	@SuppressLint("StaticFieldLeak")
	private class UploadTask extends AsyncTask<Void, Void, NetResult.NetResultType> {

		@NonNull
		private static final String TAG = "StdCloudLogUploadManager-UploadTask";

		@NonNull
		private final UploadRecord uploadRecord;

		UploadTask(@NonNull UploadRecord uploadRecord) {
			this.uploadRecord = uploadRecord;
		}

		@Nullable
		@Override
		protected NetResult.NetResultType doInBackground(Void... params) {

			Logger.info(TAG, "doInBackground");

			if (!registerWakeLock(true)) {
				Logger.info(TAG,"doInBackground registerWakeLock FAILED");
				setState(StdCloudLogUploadState.NO_WIFI, 0);
				return NetResult.NetResultType.NETWORK_UNAVAILABLE;
			}

			if (!NetworkHelper.isWifiConnected(getContext())) {
				Logger.info(TAG,"doInBackground wifi not connected yet, waiting...");
				setState(StdCloudLogUploadState.WAIT_WIFI, 0);
				return NetResult.NetResultType.NETWORK_UNAVAILABLE;
			}

			setState(StdCloudLogUploadState.SENDING_LOG, 0);

			HttpURLConnection connection = null;

			final CloudServerType cloudServerType = uploadRecord.cloudId.getServerType();

			String appVersion = uploadRecord.appVersion;
			String buildVersion = "";

			// Splits the version at its last dot, e.g. "3.1.42" gives app version "3.1" and build
			// "42". With no dot, or a dot only at index 0, the whole string stays as the version
			// and the build is empty.
			int dotIndex = uploadRecord.appVersion.lastIndexOf(".");

			if (dotIndex > 0) {
				appVersion = uploadRecord.appVersion.substring(0, dotIndex);
				buildVersion = uploadRecord.appVersion.substring(dotIndex + 1);
			}

			NetResult.NetResultType retVal;

			try {
				// The upload URL depends on the server type, the sync type and the cloud identity.
				final URL url = new URL(cloudServerType.getLogUploadUrl(uploadRecord.cruxSyncType, uploadRecord.cloudId));

				connection = HttpHelper.createConnection(url, "POST");
				// Both timeouts are 200000 ms, which is 200 seconds, to allow for large archives.
				connection.setConnectTimeout(200000);
				connection.setReadTimeout(200000);
				connection.setDoOutput(true);
				connection.setDoInput(true);

				// Cloud authentication
				connection.setRequestProperty("WF-USER-TOKEN", uploadRecord.cloudId.getUserToken());

				final String boundary = "*****";
				connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Accept", "application/json");

				final DataOutputStream os = new DataOutputStream(connection.getOutputStream());
				MultipartWriter writer = new MultipartWriter(os, boundary);

				// Sync types 1 and 2 send version, build and log level as separate fields. Any
				// other type sends the rejoined version and a crashed_at value.
				boolean isLogUploadForCrux = (uploadRecord.cruxSyncType == 2) | (uploadRecord.cruxSyncType == 1);

				writer.addFile("file", uploadRecord.zipFile);
				writer.addField("app_name", uploadRecord.productName);
				if (isLogUploadForCrux) {
					writer.addField("app_version", appVersion);
					writer.addField("build_version", buildVersion);
					writer.addField("log_level", uploadRecord.logLevel);
				} else {
					writer.addField("app_version", appVersion + "." + buildVersion);
					// Sends the text before the last '-' of the zip name. uploadLogsToCloud builds
					// that name as the timestamp, '-', the month segment, then '_n.gz'.
					writer.addField("crashed_at", uploadRecord.fileName.substring(0, uploadRecord.fileName.lastIndexOf("-")));
				}
				// finish must run before getResponseCode, because reading the response ends the
				// request body.
				writer.finish();

				/**
				 * When the server responds 200 then also input stream can be fetched from http url connection
				 */
				final int responseCode = connection.getResponseCode();
				// Any status other than 200 counts as IO_ERROR, so UploadLogItem moves the zip
				// file back to the log folder instead of deleting it.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					final String responseMessage = connection.getResponseMessage();
					final JSONObject errorJsonObj = StreamHelper.readJson(connection.getErrorStream(), true);
					Logger.error(TAG,"doInBackground",responseCode,responseMessage,errorJsonObj);
					retVal = NetResult.NetResultType.IO_ERROR;
				} else {
					Logger.info(TAG,"doInBackground rspCode", responseCode, "OK");
					final JSONObject jsonObject = StreamHelper.readJson(connection.getInputStream(), true);
					Logger.info(TAG,"doInBackground ========");
					Logger.info(TAG,jsonObject);
					Logger.info(TAG,"doInBackground ========");
					retVal = NetResult.NetResultType.SUCCESS;
				}

			} catch (MalformedURLException e) {
				Logger.error(TAG,"doInBackground MalformedURLException", e);
				e.printStackTrace();
				retVal = NetResult.NetResultType.MALFORMED_URL;
			} catch (IOException e) {
				Logger.error(TAG,"doInBackground IOException",e);
				e.printStackTrace();
				retVal = NetResult.NetResultType.IO_ERROR;
			} catch (IllegalStateException e) {
				Logger.error(TAG,"doInBackground IllegalStateException", e);
				e.printStackTrace();
				retVal = NetResult.NetResultType.IO_ERROR;
			} catch (IllegalArgumentException e) {
				Logger.error(TAG,"doInBackground IllegalArgumentException", e);
				e.printStackTrace();
				retVal = NetResult.NetResultType.IO_ERROR;
			} finally {
				// The connection is closed on every path, including after exceptions.
				if (connection != null) {
					connection.disconnect();
				}
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(@NonNull NetResult.NetResultType result) {
			reportResult(result);
		}

		protected void reportResult(@NonNull NetResult.NetResultType result) {
			queue.onUploadFinished(result);
		}
	}

    // *****************************************************************************************************************
    // ZipLogsTask - Compresses the log files, splitting them so that each zip stays under 10MB
    // *****************************************************************************************************************

	@SuppressLint("StaticFieldLeak")
	private class ZipLogsTask extends AsyncTask<Void, Void, Void> {

		@NonNull
		private static final String TAG = "StdCloudLogUploadManager-ZipLogsTask";

		@NonNull
		private final File[] files;

		@NonNull
		private final String productName;

		@Nullable
		private final String appVersion;

		@NonNull
		private String zipBasePath;
		/**
		 * The limit is compared with the size in KB, computed as bytes / 1000, so 10000 means
		 * 10,000,000 bytes.
		 */
		private int _10MB = 10000;
		private int splitCount;

		@NonNull
		private final CloudId cloudId;

		@Nullable
		private final WorkoutData workout;

		private final int cruxSyncType;

		ZipLogsTask(@NonNull File[] files,
					@NonNull String productName,
					@Nullable String appVersion,
					@NonNull String zipBasePath,
					int splitCount,
					@NonNull CloudId cloudId,
					@Nullable WorkoutData workout,
					int cruxSyncType) {
			this.files = files;
			this.productName = productName;
			this.appVersion = appVersion;
			this.zipBasePath = zipBasePath;
			this.splitCount = splitCount;
			this.cloudId = cloudId;
			this.workout = workout;
			this.cruxSyncType = cruxSyncType;
		}

		@Override
		protected Void doInBackground(Void... params) {

			List<File[]> subLists = new ArrayList<>();
			setState(StdCloudLogUploadState.ZIPPING, 0);

			int fileCount = files.length;
			if (splitCount > fileCount) splitCount = fileCount;
			int splitSize = (int) Math.ceil((double) fileCount / (double) splitCount);

			for (int i = 0; i < splitCount; i++) {
				int indexFirst = i * splitSize;

				int subListCount = Math.min(fileCount - indexFirst, splitSize);
				int indexLast = indexFirst + subListCount;

				if (indexFirst > fileCount) indexFirst = fileCount;
				if (indexLast > fileCount) indexLast = fileCount;

				File[] subList = Arrays.copyOfRange(files, indexFirst, indexLast);
				subLists.add(subList);
			}

			for (int i = 0; i < splitCount; i++) {
				// Strips a trailing ".gz" before numbering, so a re-split of ".../base_1.gz"
				// produces ".../base_1_1.gz", ".../base_1_2.gz" and so on.
				if (zipBasePath.endsWith(".gz"))
					zipBasePath = zipBasePath.substring(0, zipBasePath.lastIndexOf(".gz"));
				final File zipPath = new File(zipBasePath + "_" + (i + 1) + ".gz");

				// Any stale archive with the same name is removed first, so the new zip does not
				// mix with old content.
				if (zipPath.isFile()) {
					final boolean result = zipPath.delete();
					if (!result) {
						Logger.warning(TAG, "doInBackground zip delete FAILED", zipPath);
					}
				}

				final File[] mFiles = subLists.get(i);
				assert mFiles != null;

				Logger.info(TAG, "doInBackground zipping...");

				ZipHelper.zip(mFiles, zipPath, new ZipHelper.Listener() {

					@Override
					public void onZipComplete(@Nullable File zipFile) {
						// A failed zip leaves the source logs in place and still tries to upload
						// whatever is already queued.
						if (zipFile == null) {
							Logger.error(TAG, "onZipComplete zipFiles FAILED");
							setState(StdCloudLogUploadState.ZIP_ERR, 0);
							registerWakeLock(false);
							checkStartNextUpload();
							return;
						}

						long zipSize = zipFile.length();  // Byte
						float fileSizeInKB = zipSize / 1000f;
						Logger.info(TAG, "onZipComplete zip file size ", fileSizeInKB, "KB");

						boolean isFileSizeTooLarge = (fileSizeInKB > _10MB);
						if (isFileSizeTooLarge) {
							setState(StdCloudLogUploadState.ZIP_ERR, 0);
							// A single file cannot be split further. The original log is deleted
							// and its oversized zip is copied into the log folder, where the .gz
							// filter keeps it from being picked up again, and the temporary zip is
							// deleted.
							if (mFiles.length == 1) {
								if (mFiles[0] == null) {
									Logger.error(TAG, "onZipComplete original file null");
									return;
								}
								assert logDir != null;
								boolean deleteResult = mFiles[0].delete();
								Logger.info(TAG, "onZipComplete delete result", deleteResult, "original file", mFiles[0]);

								FileHelper.copyFile(zipFile, new File(logDir.getAbsolutePath() + "/" + zipFile.getName()));

								Logger.info(TAG, "onZipComplete delete result", zipFile.delete(), "original file", zipPath);

								return;
							}

							Logger.info(TAG, "onZipComplete delete result", zipFile.delete(), "original file", zipPath);

							// Example: a 25000 KB archive gives ceil(25000 / 10000) = 3, so its
							// files are rezipped in three groups by a new task.
							int newSplitCount = (int) Math.ceil(fileSizeInKB / (float) _10MB);
							new ZipLogsTask(mFiles, productName, appVersion, zipPath.getAbsolutePath(), newSplitCount, cloudId, workout, cruxSyncType).execute();
							return;
						}

						// The source logs are deleted only after a zip within the limit exists, so
						// their content is now kept only in the queued archive.
						for (File file : mFiles) {
							// delete zipped files
							Logger.info(TAG, "onZipComplete delete result", file.delete(), "original file", file);
						}

						// This receives the deviceName_ argument of uploadLogsToCloud, so a
						// non-null value there is what gets recorded and sent as the version. When
						// it is null, the installed app's version name is used.
						String mAppVersion = appVersion == null ? AppHelper.getVersionName(getContext()) : appVersion;
						// Records the logger's current level as a name, which is sent as log_level
						// for sync types 1 and 2.
						String logLevel = levelName(Logger2.getLevel());
						UploadRecord uploadRecord = new UploadRecord(zipFile, productName, mAppVersion, logLevel, workout, cloudId, cruxSyncType);
						UploadLogItem item = new UploadLogItem(uploadRecord);
						queue.enqueue(item);

						setState(StdCloudLogUploadState.READY, 0);
						registerWakeLock(true);
						checkStartNextUpload();
					}
				});
			}
			return null;
		}
	}

    // *****************************************************************************************************************
    // WifiIntentListener - Ensure unsent logs are sent as soon as the wifi connection is restored
    // *****************************************************************************************************************

	@NonNull
	private final WifiIntentListener wifiListener = new WifiIntentListener() {
		// Reloading first brings back items that were dropped from memory after a
		// NETWORK_UNAVAILABLE result, and only then is the next upload started.
		@Override
		protected void onNetworkConnected(
				@NonNull NetworkInfo netInfo,
				@Nullable String SSID,
				@Nullable WifiInfo wifiInfo) {
			Logger.info(TAG, "<< WifiIntentListener onNetworkConnected");
			reloadQueue();
			checkStartNextUpload();
		}
	};

    // *****************************************************************************************************************
    // StdWorkoutLiveStateManager listener - Queues a log upload when a workout is no longer live
    // *****************************************************************************************************************

    @NonNull
    private final StdWorkoutLiveStateManager.Listener liveStateListener = new StdWorkoutLiveStateManager.Listener() {

        @Override
        protected void onNotLive(@NonNull WorkoutData workout) {
            Logger.info(TAG, "<< StdWorkoutLiveStateManager onNotLive", workout);

            queueWorkoutLogUpload(workout, null, AppInfo.get().getAppName(), null);
        }
    };

	// *****************************************************************************************************************
	// StdCloudLogUploadState
	// *****************************************************************************************************************

	protected enum StdCloudLogUploadState {

		FS_ERR,
        LOADING,
		NO_LOGS,
		NO_WIFI,
		READY,
		SEND_ERR,
		SENDING_LOG,
		SENDING_RECORD,
		SENT,
		TOO_BIG,
		WAIT_WIFI,
		ZIP_ERR,
		ZIPPING;

		/**
		 * True only for LOADING, SENDING_LOG, SENDING_RECORD and ZIPPING.
		 */
		public boolean isBusy() {
			switch (this) {
			case LOADING:
			case SENDING_LOG:
			case SENDING_RECORD:
			case ZIPPING:
				return true;
			case FS_ERR:
			case NO_LOGS:
			case NO_WIFI:
			case WAIT_WIFI:
			case READY:
			case SEND_ERR:
			case SENT:
			case TOO_BIG:
			case ZIP_ERR:
				return false;
			default:
				Logger2.unexpected(this);
				return false;
			}
		}
	}

	// *****************************************************************************************************************
	// StdCloudLogUploadManager instance
	// *****************************************************************************************************************

	@SuppressLint("StaticFieldLeak")
	private static StdCloudLogUploadManager instance;

	/**
	 * Resolved lazily from ManagerRegistry. The method is synchronized so that concurrent first
	 * calls see the same instance.
	 */
	@NonNull
	public static synchronized StdCloudLogUploadManager getInstance() {
		if (instance == null) {
			instance = ManagerRegistry.get(StdCloudLogUploadManager.class);
		}
		return instance;
	}

	// *****************************************************************************************************************
	// StdCloudLogUploadManager
	// *****************************************************************************************************************

	@NonNull
	private final UploadQueue queue;

	@NonNull
	private StdCloudLogUploadState state = StdCloudLogUploadState.READY;

	@Nullable
	private File logDir;

	@Nullable
	private File tmpFolder;

	/**
	 * Returns true here, so the wake-lock check in UploadTask always passes unless a subclass
	 * overrides it. Callers pass true when work starts and false when it ends or fails.
	 */
	protected boolean registerWakeLock(boolean register) {
	    return true;
	}

	/**
	 * The queue loads persisted uploads at construction, before onCreate sets the folders.
	 */
	public StdCloudLogUploadManager(@NonNull Context context) {
		super(context);
		queue = new UploadQueue(context);
	}

	@Override
	public void onCreate() {
		StdFileManager l = StdFileManager.get();
        logDir = l.getLogFolder();
		tmpFolder = l.getPrivateTmpFolder();
	}
	
	public void queueLogUpload(
			@NonNull String dirPath,
			@NonNull String productName,
			@NonNull String deviceName,
			@NonNull String month,
			int cruxSyncType) {
		
		// No workout is attached here. deviceName ends up in the version field of the record, as
		// noted in ZipLogsTask.
		uploadLogsToCloud(null, dirPath, productName, deviceName, month, cruxSyncType);
	}

	protected void queueWorkoutLogUpload(
            @Nullable WorkoutData workout,
            @Nullable String dirPath,
			@NonNull String productName,
			@Nullable String month) {

		// Uses sync type 2 and no device name, so the app's version name is sent.
		uploadLogsToCloud(workout, dirPath, productName, null, month, 2);
	}

	/**
	 * Runs only when no zip is in progress, the configured log level is 2 ("Verbose" in levelName)
	 * and a CloudId exists. It collects non-.gz files from dirPath, or from the log folder when
	 * dirPath is null, plus the direct children of any subfolder. Empty subfolders are deleted. It
	 * then starts zipping into the private tmp folder with a split count of 1, and splitting
	 * happens only if an archive comes out oversized.
	 */
	protected void uploadLogsToCloud(
			@Nullable WorkoutData workout,
			@Nullable String dirPath,
			@NonNull String productName,
			@Nullable String deviceName_,
			@Nullable String month_,
			int cruxSyncType) {

		if (getState() == StdCloudLogUploadState.ZIPPING) {
			Logger.error(TAG, "registerLogUploadToCloud currently zipping logs");
			return;
		}

		int level = StdCfgManager.get().getLogLevel();

		if (level != 2) {
			Logger.error(TAG, "registerLogUploadToCloud user log level not verbose");
			return;
		}

		final CloudId cloudId = CloudId.get(getContext());
		if (cloudId == null) {
			Logger.error(TAG, "registerLogUploadToCloud no CloudId can't upload to cloud without");
			return;
		}

		File dirPath__ = dirPath == null ? logDir : new File(dirPath);
		// A null month falls back to the app name with spaces replaced by '-', and this text
		// becomes the last part of the zip name.
		String month = month_ == null ? AppInfo.get().getAppName().replace(" ", "-") : month_;

		if (dirPath__ == null || month == null) {
			Logger.error(TAG, "registerLogUploadToCloud onSaveLogFileComplete FS ERROR");
			setState(StdCloudLogUploadState.FS_ERR, 0);
			registerWakeLock(false);
			return;
		}
		File[] logFiles = dirPath__.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Existing .gz archives are excluded, so zips moved back after failures are not
				// compressed again.
				return (name == null ? false : !(name.toLowerCase().endsWith(".gz")));
			}
		});

		if (logFiles == null) {
			Logger.error(TAG, "registerLogUploadToCloud logFilesUFiltered null");
			setState(StdCloudLogUploadState.NO_LOGS, 0);
			registerWakeLock(false);
			return;
		}

		// Get all the log files
		final List<File> files = new ArrayList<>();
		for (File f : logFiles) {
			if (f == null) {
				Logger.error(TAG, "registerLogUploadToCloud log file location null");
			} else if (f.isFile()) {
                files.add(f);
            } else if (f.isDirectory()) {
                File[] directoryFiles = f.listFiles();
                if (directoryFiles == null || directoryFiles.length == 0) {
                    Logger.debug(TAG, "registerLogUploadToCloud no files in directory", directoryFiles, f.delete());
                } else {
                    // Only one directory level is expanded, and the children are added as listed,
                    // whether they are files or folders.
                    files.addAll(Arrays.asList(directoryFiles));
                }
            }
		}

		if (files.size() == 0) {
			Logger.error(TAG, "registerLogUploadToCloud onSaveLogFileComplete no log files found");
			setState(StdCloudLogUploadState.NO_LOGS, 0);
			registerWakeLock(false);
			return;
		}

		// The zip files are written to the private tmp folder
		final File privateTmpFolder = tmpFolder;
		if (privateTmpFolder == null) {
			Logger.error(TAG, "registerLogUploadToCloud onSaveLogFileComplete no privateTmpFolder");
			setState(StdCloudLogUploadState.NO_LOGS, 0);
			registerWakeLock(false);
			return;
		}

		// Subtracts the local time zone offset from the current epoch seconds before formatting
		// the timestamp used in the zip name.
		long utcTime = (DateTime.nowMs() / 1000) - DateTime.now().getTimeZoneOffsetSec();

		String filePath = privateTmpFolder.getAbsolutePath();
		String cloudPathBase = filePath + "/" + DateTime.fromSec(utcTime).format("yyyy-MM-dd_HH:mm:ss") + "-" + month;
		// Flushes the log writer so pending log lines are on disk before the files are read and
		// deleted by zipping.
		LogFileWriter.flush();

		Logger.info(TAG, "registerLogUploadToCloud", files.size(), "log files found splitting and zipping...");
		new ZipLogsTask(files.toArray(new File[files.size()]), productName, deviceName_, cloudPathBase, 1, cloudId, workout, cruxSyncType).execute();
	}

	/**
	 * Starts at most one upload at a time. It does nothing if no network is available. With the
	 * wifi-only config file present, a network counts only if NetworkHelper accepts it under that
	 * flag. With an empty queue it sets READY and releases the wake lock.
	 */
	protected void checkStartNextUpload() {

        final boolean cfgWifiOnlyExists = StdFileManager.cfgExists("cfg_StdCloudLogUploadManager_WifiOnly");

		if (!NetworkHelper.isNetworkAvailable(getContext(), cfgWifiOnlyExists)) {
			Logger.info(TAG, "checkStartNextCloudLogUpload no network available cfgWifiOnlyExists is", cfgWifiOnlyExists);
			return;
		}

		if (queue.current != null) {
			Logger.info(TAG,"checkStartNextCloudLogUpload task already running");
		} else if (queue.size() > 0) {
			Logger.info(TAG,"checkStartNextCloudLogUpload starting next task");
			// Takes the first entry of a HashMap, so the order of uploads does not follow the
			// order in which items were queued.
			queue.current = queue.items.values().iterator().next();
			assert queue.current != null;
			queue.current.upload();
		} else {
			Logger.info(TAG,"checkStartNextCloudLogUpload no more tasks === uploads complete ===");
			setState(StdCloudLogUploadState.READY, 0);
			registerWakeLock(false);
		}
	}

	protected void reloadQueue() {
		queue.loadFromPrefs();
	}

	@NonNull
	protected String getAppVersion() {
		return AppInfo.get().getAppVersion();
	}

	/**
	 * Maps logger level numbers to names, e.g. 4 gives "Info". 6 and any unknown value give
	 * "Error".
	 */
	@NonNull
	private static String levelName(final int level) {
		switch (level) {
		case 2:
			return "Verbose";
		case 3:
			return "Debug";
		case 4:
			return "Info";
		case 5:
			return "Warning";
		case 6:
		default:
			return "Error";
		}
	}

	// ***************************************************************

	@NonNull
	protected StdCloudLogUploadState getState() {
		return state;
	}

	/**
	 * Only the state is stored. getState reads it back, and uploadLogsToCloud uses it to refuse a
	 * new run while ZIPPING.
	 */
	protected void setState(@NonNull StdCloudLogUploadState state, int level) {

		this.state = state;
	}

	// *****************************************************************************************************************
	// Lifecycle
	// *****************************************************************************************************************

    @OverridingMethodsMustInvokeSuper
	@Override
	protected void onStart() {
		// Both listeners run only between onStart and onStop, so Wi-Fi resumes and
		// workout-triggered uploads happen only in that window.
		Logger.info(TAG, "onStart");

		Context ctx = getContext();

		wifiListener.start(ctx);
		liveStateListener.start(ctx);
	}

    @OverridingMethodsMustInvokeSuper
	@Override
	protected void onStop() {
		Logger.info(TAG, "onStop");

		wifiListener.stop();
        liveStateListener.stop();
	}

}
