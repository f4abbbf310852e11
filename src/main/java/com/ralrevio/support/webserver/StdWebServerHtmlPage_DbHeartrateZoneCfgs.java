/*
 * Renders an HTML page listing the locally stored heart rate zone configs. When test tables are
 * available, it also compares each config against the row cloned by token from each owner's
 * CruxBoltPrefs. A request clears the page buffer and lets the base class handle any pending
 * action. It then builds both tables from one query result, sorted in place by mComparator, which
 * reads the base class fields mSortBy and mSortAscending.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao;
import com.ralrevio.support.database.StdDatabaseManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StdWebServerHtmlPage_DbHeartrateZoneCfgs extends StdWebServerHtmlPage_DbTable {
	
	private static final String TAG = "StdWebServerHtmlPage_DbHeartrateZoneCfgs";
	
	/**
	 * Column labels shared by the table headers and the comparator; the comparator has cases for
	 * the four final ones, so sorting on any other column leaves query order.
	 */
	private static class Cols {
		final static String UserClId = "User";
		final static String ClId = "ClId";
		final static String UpdateTime = "UpdateTime";
		final static String Exists = "Exists";
		static String Name = "Name";
		static String Age = "Age";
		static String Zones = "Zones";
		static String Max = "Max";
		static String Rest = "Rest";
		static String ZoneCount = "ZoneCount";
	}
	
	public StdWebServerHtmlPage_DbHeartrateZoneCfgs() {
		super(7);
	}
	
	@Override
	protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
		// Clears any HTML already buffered so the response holds only what is built below.
		resetHtml();
		// A non-null response means the base class handled an action carried by the session, and
		// that response is returned instead of the page.
		final NanoHTTPD.Response processAction = checkProcessAction(session);
		if (processAction != null) {
			return processAction;
		}
		
		final String actionId = getActionId(session);
		Log.v(TAG, "onWebRequest actionId=" + actionId);
		// Every action id falls to the default branch, so each request reaching this point renders
		// the tables.
		switch (actionId) {
		default:
			addRows();
		}
		
		return getHtmlResponse();
	}

	private void addRows() {
		addTopControlButtons();
		addH2("HeartrateZoneCfgs");
		// The same list is sorted in place, shown, and then passed to the comparison table, so
		// both tables use one order.
		final List<CloudHeartrateZoneCfgDao> list = StdDatabaseManager.db().query(CloudHeartrateZoneCfgDao.class, null);
		addUpdateTimeCrc(list);
		// Collections.sort is stable, so when the comparator returns 0 (no sort column, or a
		// column it has no case for), rows keep their query order.
		Collections.sort(list, mComparator);
		// The header receives the inverse of the current direction and lists 11 columns, matching
		// the 11 cells added per row below.
		startTableWithSortV2("Sort", !mSortAscending, Cols.UserClId, Cols.ClId, Cols.Name, Cols.Age, Cols.Zones, Cols.Max, Cols.Rest, Cols.ZoneCount, Cols.UpdateTime, Cols.Exists, "DB");
		for (CloudHeartrateZoneCfgDao dao : list) {
			final String token = dao.getToken();
			// Rows without a token are skipped here and in the comparison table, because the token
			// feeds the touch cell and is the key for cloning prefs rows.
			if (token == null) {
				continue;
			}
			final boolean isDeleted = dao.isDeleted();
			// Deleted rows appear only when mShowDeleted is set, and are then styled through
			// startTableRow(true).
			if (!mShowDeleted && isDeleted) {
				continue;
			}
			// Nine zone values are joined by colons, with MAX appended as a tenth field; zones
			// 100, 110, ..., 180 give "100:110:120:130:140:150:160:170:180:MAX".
			final String zones = dao.getZone1() + ":" + dao.getZone2() + ":" + dao.getZone3() + ":" + dao.getZone4() + ":" + dao.getZone5() + ":" + dao.getZone6() + ":" + dao.getZone7() + ":" + dao.getZone8() + ":" + dao.getZone9() + ":MAX";
			startTableRow(isDeleted);
			addTableCellToRow(dao.getUserClIdInt());	
			addTableCellToRow(dao.getClId());
			addTableCellToRow(dao.getName());
			addTableCellToRow(dao.getAge());
			addTableCellToRow(zones);
			addTableCellToRow(dao.getMaximum());
			addTableCellToRow(dao.getResting());	
			addTableCellToRow(dao.getZoneCount());
			addTableCellToRow_TimeMs(dao.getUpdateTimeMs());
			// Exists shows the inverse of the deleted flag.
			addTableCellToRow(!isDeleted);
			addTableCellToRow_SoftHardTouch(token);
			endTableRow();
		}
		endTable();
		
		addRows_CompareWithElement(list);
	}
	
	private void addRows_CompareWithElement(List<CloudHeartrateZoneCfgDao> list) {
		// A null result shows neither the controls nor the table; an empty list shows only the
		// controls.
		final List<PairNonNull<String, CruxBoltPrefs>> tableForTest = getTableForTest();	
		if (tableForTest == null) {
			return;
		}

		addCompareWithElemntControls();
		
		if (tableForTest.isEmpty()) {
			return;
		}
		
		startTable("Token", "Owner", Cols.UserClId, Cols.ClId, Cols.Name, Cols.Age, Cols.Zones, Cols.Max, Cols.Rest, Cols.ZoneCount, Cols.Exists, Cols.UpdateTime);

		// Unlike the main table, this loop ignores mShowDeleted; deleted rows get a different text
		// color instead of being hidden.
		for (CloudHeartrateZoneCfgDao dao : list) {
			final String cloudHeartrateZoneCfgToken = dao.getToken();
			if (cloudHeartrateZoneCfgToken == null) {
				continue;
			}
			final long clId = dao.getClId();
			// Milliseconds are cut to whole seconds on both sides, so 1500 ms and 1999 ms both
			// show as 1 and compare equal.
			final long updateTime = dao.getUpdateTimeMs() / 1000;
			final boolean isDeleted = dao.isDeleted();
			
			final long dbUserClId = dao.getUserClIdInt();
			final String dbName = dao.getName();
			final String dbZones = dao.getZone1() + ":" + dao.getZone2() + ":" + dao.getZone3() + ":" + dao.getZone4() + ":" + dao.getZone5() + ":" + dao.getZone6() + ":" + dao.getZone7() + ":" + dao.getZone8() + ":" + dao.getZone9() + ":MAX";
			final double dbAge = dao.getAge();
			final int dbMaximum = dao.getMaximum();
			final int dbResting = dao.getResting();
			final int dbZoneCount = dao.getZoneCount();
			
			startTableRow(isDeleted ? "#A9A9A9" : "#000000", "#BFBFBF");
			addTableCellToRow(cloudHeartrateZoneCfgToken);
			addTableCellToRow("Local");
			addTableCellToRow(dbUserClId);
			addTableCellToRow(clId);
			addTableCellToRow(dbName);
			addTableCellToRow(dbAge);
			addTableCellToRow(dbZones);
			
			addTableCellToRow(dbMaximum);
			addTableCellToRow(dbResting);
			addTableCellToRow(dbZoneCount);
			
			addTableCellToRow(!isDeleted);
			addTableCellToRow(updateTime);
			endTableRow();

			for (PairNonNull<String, CruxBoltPrefs> pair : tableForTest) {
				final String owner = pair.first;
				final CruxBoltPrefs prefs = pair.second;

				// A zero handle means this owner's prefs hold no row for the token, so no compare
				// row is added for that owner.
				final long pref = prefs.cloneTableRow(mTableType, cloudHeartrateZoneCfgToken);
				if (pref == 0) {
					continue;
				}
				// The wrapper takes ownership of the cloned row, which destroy releases after
				// every value has been read.
				final CruxBoltHeartrateZoneCfg cfg = CruxBoltHeartrateZoneCfg.createWrapperFromOwnedInstance(pref);
				final String token  = cfg.getToken();
				final long prefClId = cfg.getCloudId();
				final long prefUpdateTime = cfg.getUpdateAbsTimeMs() / 1000;
				final boolean prefIsDeleted = cfg.isDeleted();
				
				final long prefUserClId = cfg.getCloudUserId();
				final String prefName = cfg.getName();
				// Ceilings 1 to 9 joined by colons, with the literal text MAX as a tenth field as in
				// dbZones, for comparison against dbZones in the Zones column.
				final String prefZones = 
						cfg.getCeilingBpm(1) + ":" + 
						cfg.getCeilingBpm(2) + ":" + 
						cfg.getCeilingBpm(3) + ":" + 
						cfg.getCeilingBpm(4) + ":" + 
						cfg.getCeilingBpm(5) + ":" + 
						cfg.getCeilingBpm(6) + ":" + 
						cfg.getCeilingBpm(7) + ":" + 
						cfg.getCeilingBpm(8) + ":" + 
						cfg.getCeilingBpm(9) + ":MAX";
				final float prefAge = cfg.getAge();
				final int prefMaximum = cfg.getMaxBpm();
				final int prefResting = cfg.getRestingBpm();
				final int prefZoneCount = cfg.getZoneCount();
					
				startTableRow();
				addTableCellToRow("");
				addTableCellToRow(owner);
				
				addTableCellToRowCompare(dbUserClId,  prefUserClId);
				addTableCellToRowCompare(clId, prefClId);
				addTableCellToRowCompare(dbName, prefName);
				// Age is a double locally and a float in prefs; widening the float to double
				// selects the double overload of the comparison.
				addTableCellToRowCompare(dbAge, (double) prefAge);
				addTableCellToRowCompare(dbZones, prefZones);
				
				addTableCellToRowCompare(dbMaximum, prefMaximum);
				addTableCellToRowCompare(dbResting, prefResting);
				addTableCellToRowCompare(dbZoneCount, prefZoneCount);
				
				// Both sides are compared as existence, matching the Exists column.
				addTableCellToRowCompare(!isDeleted,  !prefIsDeleted);
				addTableCellToRowCompare(updateTime,  prefUpdateTime);
				
				endTableRow();
				
				cfg.destroy();
			}
		}
		
		endTable();
	}
	
	
	/**
	 * Negates the comparison for descending order; a null mSortBy or a column with no case yields
	 * 0.
	 */
	private final Comparator<CloudHeartrateZoneCfgDao> mComparator = new Comparator<CloudHeartrateZoneCfgDao>() {
		@Override
		public int compare(CloudHeartrateZoneCfgDao lhs, CloudHeartrateZoneCfgDao rhs) {
			if (mSortBy == null)
				return 0;
			
			switch (mSortBy) {
			case Cols.UserClId:
				return Integer.compare(lhs.getUserClIdInt(), rhs.getUserClIdInt()) * (mSortAscending ? 1 : -1);
			case Cols.ClId:
				return Long.compare(lhs.getClId(), rhs.getClId()) * (mSortAscending ? 1 : -1);
			case Cols.UpdateTime:
				return Long.compare(lhs.getUpdateTimeMs(), rhs.getUpdateTimeMs()) * (mSortAscending ? 1 : -1);
			case Cols.Exists:
				// false sorts before true, so ascending order puts existing rows ahead of deleted
				// ones.
				return Boolean.compare(lhs.isDeleted(), rhs.isDeleted()) * (mSortAscending ? 1 : -1);
			}

			return 0;
		}
	};

}
