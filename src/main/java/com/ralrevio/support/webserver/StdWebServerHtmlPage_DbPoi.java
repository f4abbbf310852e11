/*
 * Renders an HTML page listing locally stored points of interest, with a map cell for each
 * location. When test tables are available, it also compares each point against the row cloned by
 * token from each owner's CruxBoltPrefs. onWebRequest clears the buffer and defers to the base
 * class for any pending action. It then builds both tables from one query result, sorted in place
 * by mComparator, which reads mSortBy and mSortAscending.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPoi;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.support.cloud.CloudPoiDao;
import com.ralrevio.support.database.StdDatabaseManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StdWebServerHtmlPage_DbPoi extends StdWebServerHtmlPage_DbTable {
	
	private static final String TAG = "StdWebServerHtmlPage_DbPoi";
	
	/**
	 * Labels used in the headers and as comparator cases; Token has no case, so sorting on it
	 * leaves query order.
	 */
	private static class Cols {
		final static String User = "User";
		final static String ClId = "ClId";
		final static String UpdateTime = "UpdateTime";
		final static String Exists = "Exists";
		final static String Type = "Type";
		final static String Name = "Name";
		final static String Address = "Address";
		final static String GeoHash = "GeoHash";
		final static String Token = "Token";
	}
	
	public StdWebServerHtmlPage_DbPoi() {
		super(0);
	}
	
	@Override
	protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
		// Clears any HTML already buffered so the response holds only what is built below.
		resetHtml();
		// A non-null response means the base class handled an action from the session, and it
		// replaces the page.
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
		addH2("POI");
		final List<CloudPoiDao> list = StdDatabaseManager.db().query(CloudPoiDao.class, null);
		addUpdateTimeCrc(list);
		// Collections.sort is stable, so rows that compare equal keep their query order.
		Collections.sort(list, mComparator);
		// The header receives the inverse of the current direction and lists 11 columns, matching
		// the 11 cells per row.
		startTableWithSortV2("Sort", !mSortAscending, Cols.User, Cols.ClId, Cols.Name, Cols.Address, Cols.GeoHash, "Map", "Type", Cols.Token, Cols.UpdateTime, Cols.Exists, "DB");
		for (CloudPoiDao poi : list) {
			final String token = poi.getToken();
			final int userClId = poi.getUserClIdInt();
			final long clId = poi.getClId();
			final String name = poi.getName();
			final String address = poi.getAddress("");
			final String geoHash = poi.getGeoHash();
			final double latitudeDegrees = poi.getLatDeg();
			final double longitudeDegrees = poi.getLonDeg();
			// The numeric type code is turned into its name for display, while the comparator
			// still sorts on the code.
			final String type = CruxBoltPoi.CruxBoltPoiType.toString(poi.getPoiType());
			final long updateTime = poi.getUpdateTimeMs();
			final boolean isDeleted = poi.isDeleted();
			
			// Deleted rows are shown only when mShowDeleted is set, styled through
			// startTableRow(true).
			if (mShowDeleted || !isDeleted) {
				startTableRow(isDeleted);
				addTableCellToRow(userClId);
				addTableCellToRow(clId);
				addTableCellToRow(name);
				addTableCellToRow(address);
				addTableCellToRow(geoHash);
				addTableCellToRow_MapLocation(latitudeDegrees, longitudeDegrees);
				addTableCellToRow(type);
				addTableCellToRow(poi.getToken());
				addTableCellToRow_TimeMs(updateTime);
				addTableCellToRow(!isDeleted);
				addTableCellToRow_SoftHardTouch(token);
				endTableRow();
			}
		}
		endTable();
		
		addRows_CompareWithElement(list);
	}
	
	private void addRows_CompareWithElement(List<CloudPoiDao> list) {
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
		
		// Nine headers, matching the nine cells added to each local and owner row.
		startTable("Token", "Owner", Cols.Name, Cols.Address, "Lat", "Lon", Cols.Type, "Update", Cols.Exists);

		// This loop ignores mShowDeleted; deleted rows get a different text color instead of being
		// hidden.
		for (CloudPoiDao poi : list) {
			final String token = poi.getToken();
			final String dbName = poi.getName();
			final String dbAddress = poi.getAddress("");
			// Four decimals with Locale.US give a dot separator under any default locale, so both
			// sides compare as equal text; 47.12344 and 47.12341 both become "47.1234".
			final String dbLatitude = String.format(Locale.US, "%.4f", poi.getLatDeg());
			final String dbLongitude = String.format(Locale.US, "%.4f", poi.getLonDeg());
			final String dbType = CruxBoltPoi.CruxBoltPoiType.toString(poi.getPoiType());
			// Seconds on both sides, so update times differing by less than the truncated second
			// compare equal.
			final long dbUpdateTime = poi.getUpdateTimeMs() / 1000;
			final boolean isDeleted = poi.isDeleted();
			// Existence is rendered as Y or N on both sides, so the compare cell receives two
			// strings.
			final String dbExists = isDeleted ? "N" : "Y";
			
			startTableRow(isDeleted ? "#A9A9A9" : "#000000", "#BFBFBF");
			addTableCellToRow(token);
			addTableCellToRow("Local");
			addTableCellToRow(dbName);
			addTableCellToRow(dbAddress);
			addTableCellToRow(dbLatitude);
			addTableCellToRow(dbLongitude);
			addTableCellToRow(dbType);
			addTableCellToRow(dbUpdateTime);
			addTableCellToRow(dbExists);
			endTableRow();

			for (PairNonNull<String, CruxBoltPrefs> pair : tableForTest) {
				final String owner = pair.first;
				final CruxBoltPrefs prefs = pair.second;

				// A zero handle means this owner's prefs hold no row for the token, so no compare
				// row is added.
				final long pref = prefs.cloneTableRow(mTableType, token);
				if (pref == 0) {
					continue;
				}
				// The wrapper takes ownership of the cloned row.
				final CruxBoltPoi poi2 = CruxBoltPoi.createWrapperFromOwnedInstance(pref);

				final String prefName = poi2.getName();
				final String prefAddress = poi2.getAddress();
				final String prefLatitude = String.format(Locale.US, "%.4f", poi2.getLatDeg());
				final String prefLongitude = String.format(Locale.US, "%.4f", poi2.getLonDeg());
				final String prefType = CruxBoltPoi.CruxBoltPoiType.toString(poi2.getType());
				final long prefUpdateTime = poi2.getUpdateAbsTimeMs() / 1000;
				final String prefExists = poi2.isDeleted() ? "N" : "Y";
				
				startTableRow();
				addTableCellToRow("");
				addTableCellToRow(owner);
				
				addTableCellToRowCompare(dbName, prefName);
				addTableCellToRowCompare(dbAddress, prefAddress);
				addTableCellToRowCompare(dbLatitude, prefLatitude);
				addTableCellToRowCompare(dbLongitude, prefLongitude);
				addTableCellToRowCompare(dbType, prefType);
				addTableCellToRowCompare(dbUpdateTime, prefUpdateTime);
				addTableCellToRowCompare(dbExists, prefExists);

				endTableRow();

				// The wrapper owns the cloned row; its values have all been read above.
				poi2.destroy();
			}
		}
		
		endTable();
	}
	
	
	/**
	 * Negates the result for descending order; a null mSortBy or a column with no case yields 0.
	 */
	private final Comparator<CloudPoiDao> mComparator = new Comparator<CloudPoiDao>() {
		@Override
		public int compare(CloudPoiDao lhs, CloudPoiDao rhs) {
			if (mSortBy == null)
				return 0;
			
			switch (mSortBy) {
			case Cols.User:
				return Integer.compare(lhs.getUserClIdInt(), rhs.getUserClIdInt()) * (mSortAscending ? 1 : -1);
			case Cols.ClId:
				return Long.compare(lhs.getClId(), rhs.getClId()) * (mSortAscending ? 1 : -1);
			case Cols.Name:
				// Names are lowercased before comparing, so "apple" sorts before "Banana" in
				// ascending order.
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase()) * (mSortAscending ? 1 : -1);
			case Cols.Address:
				return lhs.getAddress("").toLowerCase().compareTo(rhs.getAddress("").toLowerCase()) * (mSortAscending ? 1 : -1);
			case Cols.GeoHash:
				return lhs.getGeoHash().toLowerCase().compareTo(rhs.getGeoHash().toLowerCase()) * (mSortAscending ? 1 : -1);
			case Cols.Type:
				// Sorts by numeric type code, not by the displayed type name.
				return Integer.compare(lhs.getPoiType(), rhs.getPoiType()) * (mSortAscending ? 1 : -1);
			case Cols.UpdateTime:
				return Long.compare(lhs.getUpdateTimeMs(), rhs.getUpdateTimeMs()) * (mSortAscending ? 1 : -1);
			case Cols.Exists:
				// false sorts before true, so ascending order puts existing points ahead of
				// deleted ones.
				return Boolean.compare(lhs.isDeleted(), rhs.isDeleted()) * (mSortAscending ? 1 : -1);
			}

			return 0;
		}
	};

}
