/*
 * Wraps a native display page and lets callers edit its ordered list of data-field definition
 * types and its page settings: custom title, zoom, map flags, pedal monitor graph type and enabled
 * state. Most calls pass straight to the CruxBoltDisplayPage wrapper held in mPage. The rest call
 * static helpers on CruxBoltDisplayPage or CruxBoltDisplayPageType with this page's borrowed
 * native handle or its page type. Field limits depend on the page type and a group argument.
 * Elevation pages (type 2) can hold a climb sub-page: initClimbSubPage sets it up, getClimbSubPage
 * returns a fresh clone of it, and toJson writes that clone nested inside this page.
 */
package com.ralrevio.crux.display;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxDefnUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltDisplayPage;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltDisplayPageType;
import com.ralrevio.cruxjni.crux.data_types.CruxDefn;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltFeature;

import java.io.IOException;

public final class CruxDisplayPage implements JsonWriter.IJsonWriter {
	private static final String TAG = "CruxDisplayPage";

	/**
	 * The single native-backed page that every method reads or changes; it is final, so one
	 * instance wraps one native page for its whole life.
	 */
	private final CruxBoltDisplayPage mPage;
	
	/*
	 * Constructors.
	 */
	
	CruxDisplayPage(long ownedDisplayPageInstance) {
		// getClimbSubPage passes in the handle returned by clone_climb_sub_page, which ties the
		// clone to the new object rather than to this page.
		mPage = CruxBoltDisplayPage.createWrapperFromOwnedInstance(ownedDisplayPageInstance);
	}
	
	public CruxDisplayPage(int id, int page_type, int color_scheme, int graph_type, int num_columns, int min_lap_seconds) {
		// Builds a new default native page from the id, page type, colour scheme, graph type,
		// column count and minimum lap seconds given.
		mPage = CruxBoltDisplayPage.createWrapperDefault(id, page_type, color_scheme, graph_type, num_columns, min_lap_seconds);
	}

	public boolean addDefaultFields(int group, int page_type) {
		return mPage.addDefaultFields(group, page_type);
	}

	/**
	 * A duplicate type is refused: the method logs a warning, returns false and leaves the page
	 * unchanged; otherwise the type is inserted at position, which goes to the native insert
	 * without a range check here.
	 */
	public boolean addDefn(int defn_type, int position) {
		if (mPage.containsDefnType(defn_type)) {
			Log.w(TAG, "addDefn", CruxDefn.CruxDefnType.toString(defn_type), "already exists");
			return false;
		} else {
			Log.d(TAG, "addDefn", CruxDefn.CruxDefnType.toString(defn_type), "to index", position);
			mPage.insertDefnType(defn_type, position);
			return true;
		}
	}
	
	/**
	 * Append a new defn to the end of the page.
	 * @param defn_type
	 * @return false if page already contains this defn
	 */
	public boolean addDefn(int defn_type) {
		// Uses the same duplicate check as the positional overload, but appends, and logs the
		// count taken after the add.
		if (mPage.containsDefnType(defn_type)) {
			Log.w(TAG, "addDefn", CruxDefn.CruxDefnType.toString(defn_type), "already exists");
			return false;
		} else {
			mPage.addDefnType(defn_type);
			Log.d(TAG, "addDefn", CruxDefn.CruxDefnType.toString(defn_type), "size=", getDefnCount());
			return true;
		}
	}

	public boolean canEdit() {
		// Whether a page is editable depends only on its page type, so two pages of the same type
		// always give the same answer.
		return CruxBoltDisplayPageType.can_edit(getPageType());
	}
	
	public boolean contains(int defn_category) {
		// Tests a defn category, not a defn type; use containsDefn to test for one particular
		// type.
		return mPage.containsDefnCategory2(defn_category);
	}
	
	public boolean containsDefn(int defn_type) {
		return mPage.containsDefnType(defn_type);
	}
	
	public long getBorrowedInstance() {
		return mPage.getBorrowedInstance();
	}
	
	public CruxDisplayPage getClimbSubPage() {
		// A zero handle means there is no sub-page, so the method returns null. Every call makes a
		// new clone, so two calls return two separate objects.
		long clone = CruxBoltDisplayPage.clone_climb_sub_page(getBorrowedInstance());
		if (clone == 0L) return null;
		return new CruxDisplayPage(clone);
	}
	
	public void setClimbSubPage(long climb_sub_page_borrowed) {
		// Takes a borrowed handle, unlike the package constructor, which takes an owned one.
		mPage.setClimbSubPage(climb_sub_page_borrowed);
	}

	public Array<Integer> getCruxDefnTypes() {
		Array<Integer> cruxDefnTypes = new Array<>();
		// Reads the count once and walks the native list by index, skipping type 315. Because of
		// that skip, 315 never reaches getCruxDefns or the toJson output, and an empty page gives
		// an empty array.
		for (int idx = 0, count = mPage.getDefnCount(); idx < count; ++idx) {
			int defnType = mPage.getDefnTypeAt(idx);
			if (defnType != 315) {
				cruxDefnTypes.add(defnType);
			}
		}
		return cruxDefnTypes;
	}
	
	public Array<com.ralrevio.crux.track.CruxDefn> getCruxDefns() {
		Array<com.ralrevio.crux.track.CruxDefn> cruxDefns = new Array<>();
		// Keeps page order and inherits the 315 exclusion; each type is mapped through
		// CruxDefnUtils.getCruxDefn and added without a null check.
		for (int defnType : getCruxDefnTypes()) {
			com.ralrevio.crux.track.CruxDefn cruxDefn = CruxDefnUtils.getCruxDefn(defnType);
			cruxDefns.add(cruxDefn);
		}
		return cruxDefns;
	}

	public int getCruxPedalMonitorGraphType() {
		return mPage.getPedalingMonitorGraphType();
	}

	public void setCruxPedalMonitorGraphType(int graphType) {
		mPage.setPedalingMonitorGraphType(graphType);
	}

	public String getCustomTitle() {
		return mPage.getCustomTitle();
	}

	public void setCustomTitle(String custom_title) {
		mPage.setCustomTitle(custom_title);
	}

	public int getDefnCount() {
		return mPage.getDefnCount();
	}
	
	public int getDefnCountToDisplay(int group) {
		// Example: a page holding 8 defns whose type allows 6 in the group gives 6, and 4 defns
		// give 4. The count here includes any 315 entries.
		int defnCount    = getDefnCount();
		int defnMaxCount = CruxBoltDisplayPageType.get_max_fields(getPageType(), group);
		
		return Math.min(defnCount, defnMaxCount);
	}
	
	public int getDefnTypeAt(int index) {
		return mPage.getDefnTypeAt(index);
	}
	
	public int getId() {
		return mPage.getPageId();
	}
	
	public boolean getMapShowClimbs() {
		return mPage.getMapShowClimbs();
	}

	public boolean getMapShowElevationProfile() {
		return mPage.getMapShowElevationProfile();
	}

	public void setMapShowElevationProfile(boolean show_elevation_profile) {
		mPage.setMapShowElevationProfile(show_elevation_profile);
	}
	
	public int getMaxFields(int group) {
		return CruxBoltDisplayPageType.get_max_fields(getPageType(), group);
	}
	
	public int getMinFields(int group) {
		return CruxBoltDisplayPageType.get_min_fields(getPageType(), group);
	}
	
	public int getPageType() {
		return mPage.getPageType();
	}
	
	public int getZoomLevel() {
		return mPage.getZoomLevel();
	}

	public void setZoomLevel(int zoom_level) {
		mPage.setZoomLevel(zoom_level);
	}
	
	public int indexOfDefnType(int defn_type) {
		return mPage.getIndexOfDefnType(defn_type);
	}

	public void initClimbSubPage(int bolt_type, int bolt_product_id, int bolt_rev_num) {
		Log.v(TAG, "initClimbSubPage");

		// Non-elevation pages have their climb sub-page cleared by setting a zero handle.
		if (getPageType() != 2) { // 2 DISPLAY_PAGE_TYPE_ELEVATION
			Log.v(TAG, "initClimbSubPage not an ELEVATION page");

			CruxBoltDisplayPage.set_climb_sub_page(getBorrowedInstance(), 0L);

		} else if (CruxBoltFeature.is_supported(71, bolt_type, bolt_product_id, bolt_rev_num)) {
			// Reached only on an elevation page where feature 71 is supported for the given bolt
			// type, product id and revision.
			Log.v(TAG, "initClimbSubPage climb supported adding based on bolt type");

			// Builds a temporary default page with id 0 and the fixed arguments 39 and 0, installs
			// it as the sub-page, then destroys the temporary at once, so its handle is never used
			// after this method.
			long default_climb_sub_page = CruxBoltDisplayPage.create_default(0, 39, bolt_type, 0, bolt_product_id, bolt_rev_num);
			CruxBoltDisplayPage.set_climb_sub_page(getBorrowedInstance(), default_climb_sub_page);
			CruxBoltDisplayPage.destroy(default_climb_sub_page);
			
		} else {
			Log.v(TAG, "initClimbSubPage not supported");

			// An elevation page on an unsupported bolt gets the same cleared sub-page as a
			// non-elevation page.
			CruxBoltDisplayPage.set_climb_sub_page(getBorrowedInstance(), 0L);
		}
	}

	public boolean isEnabled() {
		return mPage.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		Log.d(TAG, "setEnabled", enabled);
		mPage.setEnabled(enabled);
	}

	public void removeAll() {
		mPage.removeAllDefn();
	}
	
	public boolean removeDefn(int defn_type) {
		// Removes by type and reports whether the type was found; the log line states which.
		boolean removed = mPage.removeDefnType(defn_type);
		Log.d(TAG, "removeDefn", CruxDefn.CruxDefnType.toString(defn_type), removed ? "OK" : "NOT FOUND");
		return removed;
	}
	
	public int removeDefnAt(int index) {
		// Returns the type found at index whether or not it was removed, and an entry of type 315
		// is left in place.
		int defnType = getDefnTypeAt(index);
		if (defnType != 315) {
			mPage.removeDefnAt(index);
		}
		return defnType;
	}

	public void replaceDefn(int newDefnType, int index) {
		// The old type is read before the replace only for the log; the native replace result goes
		// to Log.de and is not returned.
		int oldDefnType = getDefnTypeAt(index);
		boolean ok = mPage.replaceDefnTypeAt(newDefnType, index);
		Log.de(TAG, ok, "replaceDefn", CruxDefn.CruxDefnType.toString(oldDefnType), "with", 
				CruxDefn.CruxDefnType.toString(newDefnType), "at idx=" + index);
	}
	
	public boolean setMapShowClimbs(boolean show_climbs) {
		// Unlike setMapShowElevationProfile, this setter returns the native call's boolean result.
		return mPage.setMapShowClimbs(show_climbs);
	}
	
	/*
	 * IJsonWriter.
	 */
	
	@Override
	public void toJson(JsonWriter jw, boolean all_details) throws IOException {
		// Writes the id, the page type code and its name, the enabled flag, then the defn type
		// names from getCruxDefnTypes, so type 315 is left out.
		jw.put("id", getId());
		int page_type = getPageType();
		jw.put("displayPageTypeCode", page_type);
		jw.put("displayPageType", CruxBoltDisplayPageType.toString(page_type));
		jw.put("enabled", isEnabled());
		jw.beginArray("defnTypes"); 
		for (int defn_type : getCruxDefnTypes()) {
			jw.put(CruxDefn.CruxDefnType.toString(defn_type));
		}
		jw.endArray();

		// Only elevation pages look for a sub-page; because getClimbSubPage clones, each toJson
		// call serialises a new copy, and all_details is passed through to the nested call.
		if (page_type == 2) {
			CruxDisplayPage subPage = getClimbSubPage();
			if (subPage != null) {
				jw.put("subPage", subPage, all_details); // CruxDisplayPage.toJson
			}
		}
	}
	
	@Override
	public String toString() {
		// The defns count here comes from getDefnCount, so 315 entries are included, unlike the
		// defnTypes array in toJson.
		return "CruxDisplayPage [" + CruxBoltDisplayPageType.toString(getPageType()) + " id=" + getId() + " enabled=" + isEnabled() + " defns=" + getDefnCount() + "]";
	}
}
