/*
 * Fetches the live-segment JSON for one Strava segment using the stored access token, caches it as
 * <providerId>.json in the internal live_segments folder, and reads it back through
 * CruxStravaLiveSegment callbacks. loadOrFetch uses the cached file unless forceFetch is set or no
 * file exists, and only then calls fetch. fetch removes the old file before downloading and
 * removes a partial file after a failed download. An instance holds only its file plus the KOM
 * name and time that decodeEffortData fills in for the getters. Every load, fetch and loop method
 * asserts that it runs on a worker thread.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.crux.share.CruxStravaLiveSegment;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.factory.StravaFactory;
import com.ralrevio.support.segments.StdSegmentDao;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * Live-Segment data of one Strava segment, fetched once and cached on disk as a JSON file.
 */
public class StravaLiveSegment {
	
	private static final String TAG = "StravaLiveSegment";
	
	/**
	 * The constructor does not check this file, so it may be missing when a method runs; each
	 * reader checks exists() before parsing.
	 */
	private final File mFile;
	
	/**
	 * mKomAthleteName is null until decodeEffortData runs, and afterwards it is an empty string if
	 * no effort has type 5 or 6.
	 */
	private int mKomTimeSec = 0;
	private String mKomAthleteName;
	
	public StravaLiveSegment(File file) {
		mFile = file;
	}
	
	public boolean decodeEffortData() {
		// The fields are reset before the existence check, so a missing file or a file with no KOM
		// effort leaves no values from an earlier call. The method returns false for a missing
		// file and otherwise returns the result of loopEfforts.
		mKomAthleteName = "";
		mKomTimeSec = 0;
		
		if (!mFile.exists()) {
			Log.e(TAG, "file doesn't exist");
			return false;
		}
		
		return loopEfforts(new CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback() {

			@Override
			public void onEffort(String athleteName, int effortType, int timeSec) {
				// Effort types 5 and 6 hold the KOM effort
				if (effortType == 5 || effortType == 6) {
					// If several efforts match, the last one reported overwrites the earlier ones.
					mKomAthleteName = athleteName;
					mKomTimeSec = timeSec;
				}
			}
		});
	}
	
	public File getFile() {
		return mFile;
	}
	
	public int getKomTimeSec() {
		return mKomTimeSec;
	}
	
	public String getKomAthleteName() {
		return mKomAthleteName;
	}
	
	/**
	 * Forwards all three callbacks to a single CruxStravaLiveSegment.loop call over the file and
	 * returns its result.
	 */
	public boolean loop(CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback effortsCallback,
			CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointEffortsCallback pointEffortsCallback,
			CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointsCallback pointsCallback) {
		
		ThreadChecker.assertWorker();
		
		if (!mFile.exists()) {
			Log.e(TAG, "file doesn't exist");
			return false;
		}
		
		// The anonymous subclass only overrides TAG(), so the parser logs under this class's tag.
		CruxStravaLiveSegment segment = new CruxStravaLiveSegment() {

			@Override
			protected String TAG() {
				return StravaLiveSegment.TAG;
			}
		};
		
		return segment.loop(mFile, effortsCallback, pointEffortsCallback, pointsCallback);
	}
	
	/**
	 * Same pattern as loop, but only efforts are walked. decodeEffortData relies on this method.
	 */
	public boolean loopEfforts(CruxStravaLiveSegment.CruxStravaLiveSegmentLoopEffortsCallback callback) {
		ThreadChecker.assertWorker();
		
		if (!mFile.exists()) {
			Log.e(TAG, "loopEfforts file doesn't exist");
			return false;
		}
		
		CruxStravaLiveSegment segment = new CruxStravaLiveSegment() {

			@Override
			protected String TAG() {
				return StravaLiveSegment.TAG;
			}
		};
		
		return segment.loopEfforts(mFile, callback);
	}
	
	/**
	 * Walks only the point efforts and returns false when the file is missing.
	 */
	public boolean loopPointEfforts(CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointEffortsCallback callback) {
		ThreadChecker.assertWorker();
		
		if (!mFile.exists()) {
			Log.e(TAG, "file doesn't exist");
			return false;
		}
		
		CruxStravaLiveSegment segment = new CruxStravaLiveSegment() {

			@Override
			protected String TAG() {
				return StravaLiveSegment.TAG;
			}
		};
		
		return segment.loopPointEfforts(mFile, callback);
	}
	
	/**
	 * Walks only the track points. loadCrumbsFromJson uses it to build crumbs.
	 */
	public boolean loopPoints(CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointsCallback callback) {
		ThreadChecker.assertWorker();
		
		if (!mFile.exists()) {
			Log.e(TAG, "file doesn't exist");
			return false;
		}
		
		CruxStravaLiveSegment segment = new CruxStravaLiveSegment() {

			@Override
			protected String TAG() {
				return StravaLiveSegment.TAG;
			}
		};
		
		return segment.loopPoints(mFile, callback);
	}

	/**
	 * Returns true if no file remains afterwards, including when none existed. It returns false
	 * only if the folder can't be resolved or delete() fails.
	 */
	public static boolean deleteJsonFile(String segmentProviderId) {
		File file = getJsonFile(segmentProviderId);
		if (file == null) {
			Log.e(TAG, "deleteJsonFile FS error", segmentProviderId);
			return false;
		}
		
		if (file.isFile()) {
			if (!file.delete()) {
				Log.e(TAG, "deleteJsonFile FAILED", file);
				return false;
			}
		}

		Log.v(TAG, "deleteJsonFile OK", segmentProviderId);
		return true;
	}

	/**
	 * Builds crumbs from the cached points when a JSON file exists and otherwise decodes the DAO's
	 * polyline. It never downloads. If the file exists but parsing stops early, whatever crumbs
	 * were collected are returned.
	 */
	public static Array<StdCrumb> loadCrumbsFromJson(StdSegmentDao segmentDao) {
		final Array<StdCrumb> crumbs = new Array<>();
		
		StravaLiveSegment lsSegment = StravaLiveSegment.loadJsonFile(segmentDao.getProviderId());
		if (lsSegment != null) {
			lsSegment.loopPoints(new CruxStravaLiveSegment.CruxStravaLiveSegmentLoopPointsCallback() {

				@Override
				public void onPoint(int pointIndex, double latitudeDeg, double longitudeDeg, Double elevationM) {
					// Each crumb is added before it is looked up by pointIndex. The crumb that
					// receives the elevation is the one just added only when points arrive in
					// order starting at index 0.
					crumbs.add(new StdCrumb(latitudeDeg, longitudeDeg, null, null));
					if (elevationM != null) {
						StdCrumb crumb = crumbs.get(pointIndex);
						if (crumb == null) {
							Log.e(TAG, "loadCrumbsFromJson crumb count mismatch", pointIndex, crumbs.size());
						} else {
							crumb.setElevationM(elevationM);
						}
					}
				}
			});
		} else {
			Log.v(TAG, "loadCrumbsFromJson using locations from polyline");
			crumbs.addAll(StravaFactory.crumbsFromPolyline(segmentDao.getPolyLine()));
		}
		
		return crumbs;
	}

	/**
	 * Checks the local cache only. It returns null if the folder can't be resolved or no file
	 * exists, and never downloads.
	 */
	public static StravaLiveSegment loadJsonFile(String segmentProviderId) {
		Log.v(TAG, "loadJsonFile", segmentProviderId);
		
		ThreadChecker.assertWorker();
		
		File file = getJsonFile(segmentProviderId);
		if (file == null) {
			Log.v(TAG, "loadJsonFile FS error", segmentProviderId);
			return null;
		}
		
		if (!file.isFile()) {
			Log.v(TAG, "loadJsonFile file not found", ToString.path(file));
			return null;
		}
		
		Log.v(TAG, "loadJsonFile file found", ToString.path(file));
		return new StravaLiveSegment(file);
	}
	
	public static StravaLiveSegment loadOrFetch(Context context, String segmentProviderId, boolean forceFetch) {
		Log.v(TAG, "loadOrFetch", segmentProviderId);
		
		ThreadChecker.assertWorker();
		
		// Example: with forceFetch true the cache is skipped, so an existing file is deleted and
		// downloaded again inside fetch.
		if (!forceFetch) {
			StravaLiveSegment lsSegment = loadJsonFile(segmentProviderId);
			if (lsSegment != null) {
				Log.v(TAG, "loadOrFetch load complete", segmentProviderId);
				return lsSegment;
			}
		}
		
		Log.v(TAG, "loadOrFetchSync file not found or forceFetch=" + forceFetch, " fetching", segmentProviderId);
		return fetch(context, segmentProviderId);
	}
	
	/**
	 * Returns null if there is no access token, the provider id is empty, the folder is missing,
	 * the old file can't be deleted, or the download fails.
	 */
	private static StravaLiveSegment fetch(final Context context, String segmentProviderId) {
		Log.v(TAG, "fetch");
		
		ThreadChecker.assertWorker();
		
		final String accessToken = new StravaClient(context).getAccessToken();
		if (accessToken == null) {
			Log.e(TAG, "fetch no accessToken");
			return null;
		}

		if (segmentProviderId.isEmpty()) {
			Log.e(TAG, "fetch providerId is empty");
			return null;
		}
		
		String url = "https://www.strava.com/api/v3/live/segments/" + segmentProviderId;
		
		File file = getJsonFile(segmentProviderId);
		if (file == null) {
			Log.e(TAG, "fetch FS error");
			return null;
		}
		
		// Deleting before the download means a failed fetch can't leave the previous copy to be
		// loaded as if it were fresh.
		if (file.isFile()) {
			if (!file.delete()) {
				Log.e(TAG, "fetch delete FAILED", file);
				return null;
			}
		}
		
		Downloader.DownloadResult pResult = Downloader.downloadSync(url, file, null, new Downloader.DownloadCallback() {
			@Override
			protected void onPreConnect(HttpURLConnection urlConnection) {
				urlConnection.setRequestProperty("Authorization","access_token " + accessToken);
			}
		});
		
		if (!pResult.success()) {
			Log.w(TAG, "fetch downloadSync", pResult);
			// Removes a partial download so loadJsonFile won't later treat it as a valid cache.
			// The result of delete() is not checked here.
			if (file.isFile()) {
				file.delete();
			}
			return null;
		}
		
		return new StravaLiveSegment(file);
	}
	
	/**
	 * Example: provider id 12345 maps to 12345.json inside the /strava/live_segments/ internal
	 * folder. Returns null when StdFileManager gives no folder.
	 */
	private static File getJsonFile(String segmentProviderId) {
		File folder = StdFileManager.get().getInternalFolder("/strava/live_segments/");
		if (folder == null) {
			Log.e(TAG, "getJsonFile FS error");
			return null;
		}
		return new File(folder, segmentProviderId + ".json");
	}

}
