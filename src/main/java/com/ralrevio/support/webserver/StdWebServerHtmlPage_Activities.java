/*
 * Serves an HTML admin page that lists stored workout activities with sorting, year and files-only
 * filters, and per-row actions. onWebRequest dispatches on the action id: ajax actions change the
 * database, change the filter state or schedule a cloud sync, and return an ajax response; the two
 * download actions return a FIT file or a JSON conversion of it; any other action renders the
 * table through addActivities. The filter state lives in fields of the page instance, so every
 * request to this page shares it and it persists between page loads. Both download actions accept
 * only a path that resolves inside the FIT folder.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.cruxjni.crux.fit.CruxFitConverter;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudWorkoutFileUpload;
import com.ralrevio.support.cloud.StdCloudWorkoutSyncManager;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdWebServerHtmlPage_Activities extends StdWebServerHtmlPage {

	/**
	 * Used as the log tag and also as the label passed to delete, commit and temp-file calls.
	 */
	private static final String TAG = "StdWebServerHtmlPage_Activities";

	/**
	 * Year filter applied when rows are rendered; 0 means all years. Set by the ajaxYearFilter
	 * action.
	 */
	private int mYear = 0;
	/**
	 * When true, rows without a FIT file are skipped. Each ajaxFileFilter request flips it, so a
	 * second click undoes the first.
	 */
	private boolean mFilesOnly = false;

	public StdWebServerHtmlPage_Activities() {
		super("DB:Activities", "Activities");
	}

	@Override
	protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session) {
		resetHtml();
		final String actionId = getActionId(session);

		Log.v(TAG, "onWebRequest actionId=" + actionId);

		switch (actionId) {
			case "ajaxYearFilter":
				// A missing year parameter gives 0 through the default, which clears the filter.
				mYear = getParamInt(session, "year", 0);
				return getAjaxResponse(null);
			case "ajaxFileFilter":
				mFilesOnly = !mFilesOnly;
				return getAjaxResponse(null);
			case "ajaxCleanDb":
				return ajaxCleanDb(session);
			case "ajaxUploadActivity":
				return ajaxUploadActivity(session);
			case "ajaxTouchActivity":
				return ajaxTouchActivity(session);
			case "ajaxSoftDelActivity":
				return ajaxSoftDelActivity(session);
			case "ajaxHardDelActivity":
				return ajaxHardDelActivity(session);
			case "ajaxElemntSummaryClId":
				return ajaxElemntSummaryClId(session);
			case "ajaxSyncActivitiesHttp":
				return ajaxSyncActivitiesHttp();
			case "ajaxSyncActivitiesHttpAll":
				return ajaxSyncActivitiesHttpAll();
			case "downloadFit":
				return downloadFit(session);
			case "DownloadJson":
				return downloadJson(session);
			default:
				addActivities(session);
				return getHtmlResponse();
		}
	}

	private void addActivities(NanoHTTPD.IHTTPSession session) {
		// getParam returns "" when sortBy is missing, and "" reaches the default StartTime case
		// below.
		final String sortBy = getParam(session, "sortBy");
		// Any sortMode other than exactly "asc", including a missing one, sorts descending.
		final boolean asc = getParam(session, "sortMode").equals("asc");

		addH4("HTTP Sync");
		addAjaxButton("Sync", "ajaxSyncActivitiesHttp");
		addAjaxButton("Sync All", "ajaxSyncActivitiesHttpAll");
		addNewLine();

		addH4("BTLE Sync");
		addAjaxButton("Sync", "AjaxSyncActivitiesBtle");
		addAjaxButton("Sync All", "AjaxSyncActivitiesBtleAll");
		addNewLine();

		final List<StdPeriodDao> allActivities = StdPeriodDao.queryWorkouts();
		Log.v(TAG, "addActivities", allActivities.size(), "activities");

		// Collections.sort is stable, so the later sort by the chosen column keeps this
		// newest-first order among equal keys.
		Collections.sort(allActivities, new Comparator<StdPeriodDao>() { // always secondary sort by date
			@Override
			public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
				// Negating the comparison puts the newest activity at index 0 and the oldest last;
				// the year range below relies on that order.
				return Long.compare(lhs.getStartTimeMs(), rhs.getStartTimeMs()) * -1;
			}
		});

		int minYear = 0;
		int maxYear = 0;
		// With no activities both years stay 0, so the year loop is skipped and only the All
		// button is drawn.
		if (!allActivities.isEmpty()) {
			// For example, activities from 2021 and 2023 give minYear 2021 and maxYear 2023,
			// producing buttons for 2021, 2022 and 2023.
			final TimeInstant minDate = allActivities.get(allActivities.size() - 1).getStartTime();
			final TimeInstant maxDate = allActivities.get(0).getStartTime();
			minYear = minDate.getYear();
			maxYear = maxDate.getYear();
		}

		switch (sortBy) {
			case "Name":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						String lhsName = lhs.getName();
						String rhsName = rhs.getName();
						// Null names compare as empty, so they sort first when ascending and last
						// when descending.
						if (lhsName == null) lhsName = "";
						if (rhsName == null) rhsName = "";
						int compare = lhsName.toLowerCase().compareTo(rhsName.toLowerCase());
						// Each comparator multiplies by -1 for descending, reversing its order.
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "Duration":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						long lhsDur = lhs.getTotalDurationMs();
						long rhsDur = rhs.getTotalDurationMs();
						int compare = Long.compare(lhsDur, rhsDur);
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "Token":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						String lhsToken = lhs.getCloudWorkoutToken();
						String rhsToken = rhs.getCloudWorkoutToken();
						int compare = lhsToken.toLowerCase().compareTo(rhsToken.toLowerCase());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "UpdateTime":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						int compare = Long.compare(lhs.getUpdateTimeMs(), rhs.getUpdateTimeMs());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "Exists":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						// false compares below true, so ascending puts rows that are not
						// soft-deleted first.
						int compare = Boolean.compare(lhs.isDeleted(), rhs.isDeleted());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "TransferState":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						// Sorts on the same composite string shown in the TransferState column.
						String lhsToken = getTransferStateStr(lhs);
						String rhsToken = getTransferStateStr(rhs);
						int compare = lhsToken.toLowerCase().compareTo(rhsToken.toLowerCase());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "SumClId":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						int compare = Integer.compare(lhs.getSummaryClId(), rhs.getSummaryClId());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "UserId":
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						int compare = Integer.compare(lhs.getUserClId(), rhs.getUserClId());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
			case "StartTime":
			default:
				Collections.sort(allActivities, new Comparator<StdPeriodDao>() {
					@Override
					public int compare(StdPeriodDao lhs, StdPeriodDao rhs) {
						int compare = Long.compare(lhs.getStartTimeMs(), rhs.getStartTimeMs());
						return compare * (asc ? 1 : -1);
					}
				});
				break;
		}

		addH4("Filters");

		if (minYear > 0) {
			for (int y = minYear; y <= maxYear; y++) {
				// The selected year gets a tick prefix; for any other year the "" prefix plus
				// space is trimmed, leaving just "2022".
				String txt = ((y == mYear ? "\u2705" : "") + " " + y).trim();
				addAjaxButton(txt, "ajaxYearFilter", "year", "" + y);
			}
		}
		addAjaxButton("All", "ajaxYearFilter", "year", "0");
		addNewLine();

		addAjaxButton("Files", "ajaxFileFilter");
		addNewLine();

		addH4("Activities");
		// Both buttons call ajaxCleanDb; duration 0 and duration 60 select its two different
		// cleaning branches.
		addAjaxButton("Clean (soft del)", "ajaxCleanDb", "duration", "0");
		addAjaxButton("Clean (<60s)", "ajaxCleanDb", "duration", "60");
		addNewLine();

		// The CRC covers every activity in the current sort order, before the year and file
		// filters apply, so changing the sort column can change it even when no record changed.
		final Crc16 updateTimeCrc = new Crc16(); // create a CRC of all the UpdateTimes so that we can tell if anything has changed
		for (final StdPeriodDao activity : allActivities) {
			updateTimeCrc.add((activity.getUpdateTimeMs() + "").getBytes());
		}
		addH4("UpdateTime CRC: " + updateTimeCrc.finish());

		startTableWithSortV2("Sort", !asc, "UserId", "SumClId", "StartTime", "UpdateTime", "Duration", "Name", "Token", "Exists", "ElSumClId", "TransferState", "TZ", "More", "File");
		for (final StdPeriodDao activity : allActivities) {
			// Filters on the year of the start time; a row from 2022 is hidden while mYear is
			// 2023.
			if (mYear != 0 && activity.getStartTime().getYear() != mYear) continue;

			// The FIT file is looked up for each row, and a null result both hides the row in
			// files-only mode and leaves the File cell empty.
			final File fitFile = getFitFile(activity);
			if (mFilesOnly && fitFile == null) continue;

			final boolean softDeleted = activity.isDeleted();

			// process fields
			final String dbId = activity.getDbId() + "";

			startTableRow(softDeleted);
			{
				final boolean elemntHasSumClId = activity.getElemntHasSummaryClId();
				activity.getPeriodType();
				activity.getCruxWorkoutType();
				activity.getFtp();
				activity.getLapIndex();
				activity.getSessionIndex();
				final int summaryClId = activity.getSummaryClId();
				final int userClId = activity.getUserCloudId();
				activity.getActiveDurationMs();
				activity.getPausedDurationMs();
				final long startTime = activity.getStartTimeMs();
				final long totalDur = activity.getTotalDurationMs();
				final long updateTime = activity.getUpdateTimeMs();
				activity.getRemoteSummaryUpdateTimeSec();
				activity.getStdWorkoutId();
				final String name = activity.getName();
				final String token = activity.getCloudWorkoutToken();

				final String state = getTransferStateStr(activity);

				addTableCellToRow(userClId);
				addTableCellToRow(summaryClId);
				addTableCellToRow_TimeMs(startTime);
				addTableCellToRow_TimeMs(updateTime);
				addTableCellToRow(TimePeriod.fromMs(totalDur));
				addTableCellToRow(name);
				addTableCellToRow(token);
				addTableCellToRow(!softDeleted);
				// The cell shows the flag as a tick or a cross; clicking it always sets the flag
				// to false, whatever its current value.
				addTableCellToRow_AjaxButton(elemntHasSumClId ? "\u2705" : "\u274c", "ajaxElemntSummaryClId", "dbId", dbId);
				addTableCellToRow(state);
				addTableCellToRow(activity.getTimeZoneId());
				// Each button sends this row's dbId, which getActivityFromParams resolves back to
				// the record.
				startTableCellInRow();
				{
					addAjaxButton("Soft", "ajaxSoftDelActivity", "dbId", dbId);
					addAjaxButton("Hard", "ajaxHardDelActivity", "dbId", dbId);
					addAjaxButton("Touch", "ajaxTouchActivity", "dbId", dbId);
					addAjaxButton("Upload", "ajaxUploadActivity", "dbId", dbId);
				}
				endTableCellInRow();
				startTableCellInRow();
				{
					if (fitFile != null) {
						// The FIT file's path is sent as fitPath and checked against the FIT
						// folder again when the link is followed.
						addActionLinkWithParams("FIT", "downloadFit", "fitPath", fitFile.getPath());
						addHtml("-");
						addActionLinkWithParams("JSON", "DownloadJson", "fitPath", fitFile.getPath());
					}
				}
				endTableCellInRow();
			}
			endTableRow();
		}
		endTable();
	}

	private NanoHTTPD.Response ajaxSyncActivitiesHttp() {
		StdCloudWorkoutSyncManager workoutSync = StdCloudWorkoutSyncManager.opt();
		if (workoutSync == null) {
			return getAjaxResponse("No StdCloudWorkoutSyncManager");
		}

		workoutSync.syncSoon("WebServer", 10); // don't reset all state
		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxSyncActivitiesHttpAll() {
		StdCloudWorkoutSyncManager workoutSync = StdCloudWorkoutSyncManager.opt();
		if (workoutSync == null) {
			return getAjaxResponse("No StdCloudWorkoutSyncManager");
		}

		// Differs from ajaxSyncActivitiesHttp only by resetting the last sync time before
		// scheduling the same sync.
		workoutSync.resetLastSyncTimeMs();
		workoutSync.syncSoon("WebServer", 10);
		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxCleanDb(NanoHTTPD.IHTTPSession session) {
		final int durationSec = getParamInt(session, "duration", 0);
		// For example, duration=60 gives 60000 ms; a 45000 ms activity is removed but one of
		// exactly 60000 ms is kept, because the test is strict.
		final int durationMs = durationSec * 1000;

		for (StdPeriodDao activity : StdPeriodDao.queryWorkouts()) {
			final boolean softDeleted = activity.isDeleted();
			// Duration 0 removes only soft-deleted records, through the database manager, as the
			// Hard action does. A positive duration removes short activities with the same call
			// the Soft action uses. A negative duration matches neither branch and removes
			// nothing.
			if (durationMs == 0 && softDeleted) {
				Log.v(TAG, "ajaxCleanDb cleaning (soft)", activity);
				StdDatabaseManager.db().delete(activity);
			} else if (durationMs > 0 && activity.getTotalDurationMs() < durationMs) {
				Log.v(TAG, "ajaxCleanDb cleaning (" + durationMs + ")", activity);
				activity.delete(true, TAG);
			}
		}

		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxSoftDelActivity(NanoHTTPD.IHTTPSession session) {
		StdPeriodDao activity = getActivityFromParams(session);
		// A null activity means dbId was missing, not numeric or not found; getActivityFromParams
		// has already logged it.
		if (activity == null) return getAjaxResponse("activity not found");

		activity.delete(true, TAG);
		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxHardDelActivity(NanoHTTPD.IHTTPSession session) {
		StdPeriodDao activity = getActivityFromParams(session);
		if (activity == null) return getAjaxResponse("activity not found");

		StdDatabaseManager.db().delete(activity);
		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxElemntSummaryClId(NanoHTTPD.IHTTPSession session) {
		StdPeriodDao activity = getActivityFromParams(session);
		if (activity == null) return getAjaxResponse("activity not found");

		// Update the dao
		activity.setElemntHasSummaryClId(false);
		// Committed without a label change of any other field, so only the cleared flag differs.
		activity.commitQuiet(TAG + "-ajaxElemntSummaryClId");

		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxTouchActivity(NanoHTTPD.IHTTPSession session) {
		StdPeriodDao activity = getActivityFromParams(session);
		if (activity == null) return getAjaxResponse("activity not found");

		// Commits the record as loaded; no field is set beforehand.
		activity.commit(TAG);
		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response ajaxUploadActivity(NanoHTTPD.IHTTPSession session) {
		StdPeriodDao activity = getActivityFromParams(session);
		if (activity == null) return getAjaxResponse("activity not found");

		CloudId cloudId = CloudId.getCurrent();
		if (cloudId == null) {
			return getAjaxResponse("no cloudId");
		}

		// A null result from send is reported as failure; otherwise the upload object is only
		// logged.
		CloudWorkoutFileUpload upload = CloudWorkoutFileUpload.send(cloudId, activity, null, null);
		if (upload == null) {
			return getAjaxResponse("send FAILED");
		}
		Log.v(TAG, "ajaxUploadActivity", upload);
		return getAjaxResponse(null);
	}

	private NanoHTTPD.Response downloadFit(NanoHTTPD.IHTTPSession session) {
		File fitFile = getFitFileFromParams(session);
		// A missing or rejected fitPath returns null instead of a response.
		if (fitFile == null) return null;

		return getFileResponse(fitFile, "text/plain");
	}

	private NanoHTTPD.Response downloadJson(NanoHTTPD.IHTTPSession session) {
		File fitFile = getFitFileFromParams(session);
		if (fitFile == null) return null;

		// The temp file is named after the FIT file plus ".json", so ride.fit is converted into
		// ride.fit.json.
		File tmpFile = StdFileManager.get().getTmpFile(TAG, fitFile.getName() + ".json");
		if (tmpFile == null) return null;

		// Writes the JSON conversion of the FIT file into the temp file before that file is
		// returned.
		CruxFitConverter.createWrapper(fitFile.getPath()).writeJson(tmpFile.getPath());

		return getFileResponse(tmpFile, "application/json");
	}

	private File getFitFileFromParams(NanoHTTPD.IHTTPSession session) {
		final String fitPath = getParam(session, "fitPath");
		// getParam returns "" for a missing parameter, so this also covers an absent fitPath.
		if (fitPath.isEmpty()) return null;

		final File fitFolder = StdFileManager.get().getFitFolder();
		if (fitFolder == null) return null;

		final File fitFile = new File(fitPath);
		try {
			// Canonical paths resolve "." and ".." segments, so a path that climbs out of the
			// folder is compared by where it really points.
			final String folderPath = fitFolder.getCanonicalPath();
			final String filePath = fitFile.getCanonicalPath();
			// Appending the separator rejects sibling folders that share the prefix: with folder
			// /data/fit, /data/fit2/a.fit fails but /data/fit/a.fit passes. The folder itself is
			// also rejected.
			if (!filePath.startsWith(folderPath + File.separator)) {
				Log.e(TAG, "getFitFileFromParams path outside fit folder", fitPath);
				return null;
			}
		} catch (IOException e) {
			Log.e(TAG, "getFitFileFromParams IOException", e);
			return null;
		}
		return fitFile;
	}

	private StdPeriodDao getActivityFromParams(NanoHTTPD.IHTTPSession session) {
		final String dbIdStr = getParam(session, "dbId");
		// A non-numeric or empty dbId converts to null, and no query is made.
		final Integer dbId = Convert.toInt(dbIdStr);
		StdPeriodDao activity = null;
		if (dbId != null) {
			activity = StdPeriodDao.query(dbId);
		}
		if (activity == null) {
			Log.e(TAG, "getActivityFromParams no activity dbId=", dbIdStr);
		}
		return activity;
	}

	private File getFitFile(StdPeriodDao activity) {
		File opt = StdFileManager.get().getFitFolder();
		if (opt == null) return null;

		// Returns the first matching FIT file record; null when the FIT folder or a match is
		// missing.
		StdFitFile stdFitFile = StdFitFile.queryFirst(opt, activity);
		if (stdFitFile == null) return null;

		return stdFitFile.getFile();
	}

	/**
	 * Maps each transfer state to a single symbol; any other state shows the question mark.
	 */
	private static String getTransferStateStr(StdWorkoutTransferStateManager.StdWorkoutTransferState state) {
		switch (state) {
			case INCOMPLETE:
				return "\u23f3"; // hourglass
			case COMPLETE:
				return "\u2705"; // green-tick
			case FAILED:
				return "\u274c"; // red-cross
			default:
				return "\u2753"; // question-mark
		}
	}

	// Transfer sources: 2=cloud, 0=elemnt, 3=local, 1=tickrx
	private static String getTransferStateStr(StdPeriodDao activity) {
		StdWorkoutTransferStateManager.StdWorkoutTransferState cloud = activity.getTransferState(2);
		StdWorkoutTransferStateManager.StdWorkoutTransferState elemnt = activity.getTransferState(0);
		StdWorkoutTransferStateManager.StdWorkoutTransferState local = activity.getTransferState(3);
		StdWorkoutTransferStateManager.StdWorkoutTransferState tickrx = activity.getTransferState(1);

		// Each present source adds " name=symbol" in the fixed order cloud, elemnt, local, tickrx,
		// and trim removes the leading space: cloud COMPLETE with local FAILED gives "cloud=tick
		// local=cross". With all four null the result is "".
		String str = "";
		if (cloud != null) str += " cloud=" + getTransferStateStr(cloud);
		if (elemnt != null) str += " elemnt=" + getTransferStateStr(elemnt);
		if (local != null) str += " local=" + getTransferStateStr(local);
		if (tickrx != null) str += " tickrx=" + getTransferStateStr(tickrx);
		return str.trim();
	}

}
