/*
 * Wraps a native display configuration made of ordered pages, with support for encoding, Base64
 * and file loading, page lookup, filtering and editing. Pages handed out are native clones wrapped
 * in CruxDisplayPage, so edits to a returned page reach the configuration only through updatePage.
 * Lookups by id and by type are cached in two maps, and the add, move, remove, include and update
 * methods clear both caches afterwards. Static factories build instances from defaults, a borrowed
 * native instance, a Base64 string or a file.
 */
package com.ralrevio.crux.display;

import android.util.Base64;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltDisplayCfg;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltDisplayPage;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltDisplayPageType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CruxDisplayCfg implements JsonWriter.IJsonWriter {
	private static final String TAG = "CruxDisplayCfg";

	protected String TAG() {
		return TAG;
	}

	private final CruxBoltDisplayCfg mCfg;

	/**
	 * Both caches hold clones, keyed by page id and by page type. Each returns the same
	 * CruxDisplayPage instance to every caller until the caches are cleared, so edits to a cached
	 * page show up in later lookups even before updatePage.
	 */
	private final Map<Integer,CruxDisplayPage> mCachedPagesById = new Hashtable<>();
	private final Map<Integer,CruxDisplayPage> mCachedPagesByType = new Hashtable<>();

	/**
	 * Package-private; it wraps an already-created native configuration and is used by the static
	 * factories below.
	 */
	CruxDisplayCfg(CruxBoltDisplayCfg cfg) {
		mCfg = cfg;
	}

	public CruxDisplayCfg() {
		mCfg = CruxBoltDisplayCfg.createWrapper();
	}

	/**
	 * Adds the default fields for the given profile and workout type, then clears the page caches.
	 *
	 * @return true iff successful
	 */
	public boolean addDefaultFields(int appProfileType, int workoutType) {
		boolean success = mCfg.addDefaultFields(appProfileType, workoutType);
		clearCachedPages();
		return success;
	}

	/**
	 * Adds a default page of the given type and returns a copy of it, or null on failure.
	 */
	public CruxDisplayPage addDefaultPage(int pageType, int targetType, int targetRev, int targetWorkout, int targetProfile) {
		long defaultPageInstance = mCfg.addDefaultPage(pageType, targetType, targetRev, targetWorkout, targetProfile);
		// The caches are cleared before the result is checked, so even a failed add empties them.
		clearCachedPages();

		if (defaultPageInstance == 0) {
            Log.e(TAG, "addDefaultPage addDefaultPage() FAILED");
            return null;
        }

		// The returned page is a clone of the page the configuration now holds, not the held page
		// itself, and it is not put in either cache.
		long clonedPageInstance = CruxBoltDisplayPage.clone(defaultPageInstance);
		if (clonedPageInstance == 0) {
            Log.e(TAG, "addDefaultPage clone() FAILED");
            return null;
        }

		CruxDisplayPage defaultPage = new CruxDisplayPage(clonedPageInstance);
		Log.d(TAG, "addDefaultPage", pageType, defaultPage);
		return defaultPage;
	}

	/**
	 * Copies by round-tripping through encode and decode into a fresh configuration, and returns
	 * null after logging if either step fails.
	 */
	public CruxDisplayCfg copy() {
	    byte[] encoded = encode();
	    if (encoded == null) {
	        Log.e(TAG(), "copy encodeFormat1 failed");
	    } else {
	        CruxDisplayCfg copy = new CruxDisplayCfg();
	        if (copy.decode(encoded)) {
	            return copy;
	        } else {
	            Log.assert_("CruxDisplayCfg copy decode failed");
	        }
	    }
	    return null;
	}

	public boolean decode(byte[] buffer) {
		// A null buffer throws here on buffer.length instead of returning false.
		return mCfg.decodeFromBuffer(buffer, buffer.length);
	}

	public byte[] encode() {
	    // The encoder is sized one byte above the reported encoded length and is destroyed once
	    // getData has been called.
	    CruxEncoder encoder = CruxEncoder.createWrapper(mCfg.getEncodeLen()+1,null);
	    mCfg.encodeV2(encoder.getBorrowedInstance());
	    byte[] retVal = encoder.getData();
	    encoder.destroy();

		return retVal;
	}

	public String encodeToString() {
	    byte[] encodedCfg = encode();
	    if (((encodedCfg == null) || (encodedCfg.length == 0))) {
            Log.e(TAG, "encodeToString encode() FAILED");
            return null;
        }
	    else {
	        // Flag 0 is Base64.DEFAULT, whose output includes line breaks; decodeFromString
	        // decodes with the same flag.
	        return new String(Base64.encode(encodedCfg,0));
	    }
	}

	/**
	 * Grant borrowed access to the underlying cruxfw instance.
	 *
	 * DO NOT REFERENCE RETURNED INSTANCE OUTSIDE OF THE CALLING CONTEXT!
	 *
	 * @return the current borrowed instance
	 */
	public long getBorrowedInstance() {
		return mCfg.getBorrowedInstance();
	}

	public long getCrc() {
		return mCfg.getCrc();
	}

	/**
	 * Unlike getPageWithId and getPageWithType, index lookups bypass the caches and return a new
	 * clone on each call.
	 */
	public CruxDisplayPage getPageAtIndex(int index) {
	    long clonePageAt = mCfg.clonePageAt(index);
	    if (clonePageAt == 0) {
	        return null;
	    } else {
	        return new CruxDisplayPage(clonePageAt);
	    }
	}

	public int getPageCount() {
		return mCfg.getPageCount();
	}

	public CruxDisplayPage getPageWithId(int pageId) {
		CruxDisplayPage cachedPage = mCachedPagesById.get(pageId);
		if (cachedPage != null) {
			return cachedPage;
		}

		// On a cache miss the page is cloned from the native configuration. A failed clone (0)
		// returns null and caches nothing, so the next call tries again.
		long clonePage = mCfg.clonePage(pageId);
		if (clonePage == 0) {
			return null;
		} else {
			CruxDisplayPage page = new CruxDisplayPage(clonePage);
			mCachedPagesById.put(pageId,page);
			return page;
		}
	}

	public CruxDisplayPage getPageWithType(int pageType) {
		CruxDisplayPage cachedPage = mCachedPagesByType.get(pageType);
		if (cachedPage != null) {
			return cachedPage;
		}

		long clonePageWithType = mCfg.clonePageWithType(pageType);
		if (clonePageWithType == 0) {
			return null;
		} else {
			CruxDisplayPage page = new CruxDisplayPage(clonePageWithType);
			mCachedPagesByType.put(pageType,page);
			return page;
		}
	}

	public List<CruxDisplayPage> getAllFilteredPages() {
		// Passing true for every flag keeps all enabled pages of the listed types. Types 6, 34 and
		// 39, and any unlisted type, are still dropped.
		return getPages(true, true, true, true, true, true, true, true, true, true, true, true);
	}

    public List<CruxDisplayPage> getPages(
            boolean includeClimbing,
            boolean includeDistance,
            boolean includeMap,
            boolean includeTime,
            boolean includeCalories,
            boolean includeWorkout,
            boolean includeMultispot,
            boolean includeMultisport,
            boolean includeLev,
            boolean includeEnduranceFitness,
            boolean includeRecovery,
            boolean includeWeather) {
        // Works on fresh clones from getPages(), not on the caches, and removes entries in place
        // through the iterator.
        Array<CruxDisplayPage> pages = getPages();

        // Remove disabled pages and page types that were not requested
        for (Iterator<CruxDisplayPage> iterator = pages.iterator(); iterator.hasNext(); ) {
            CruxDisplayPage page = iterator.next();
            int pageType = page.getPageType();

            boolean include;

            switch (pageType) {
                // Types 0 and 5 have no flag and are kept whenever the page is enabled.
                case 0:
                case 5:
                    include = true;
                    break;

                case 1:
                    include = includeDistance;
                    break;

                case 2:
                    include = includeMap;
                    break;

                case 3:
                    include = includeTime;
                    break;

                case 4:
                    include = includeClimbing;
                    break;

                case 8:
                    include = includeCalories;
                    break;

                case 15:
                    include = includeWorkout;
                    break;

                case 25:
                    include = includeMultispot;
                    break;

                case 29:
                    include = includeMultisport;
                    break;

                case 35:
                    include = includeRecovery;
                    break;

                case 40:
                    include = includeLev;
                    break;

                case 41:
                    include = includeEnduranceFitness;
                    break;

                case 42:
                    include = includeWeather;
                    break;

                // Types 6, 34 and 39 are always dropped, whatever flags are passed.
                case 6:
                case 34:
                case 39:
                    include = false;
                    break;

                // Any other type is logged as unexpected and dropped.
                default:
                    Log.e(TAG, "getPages unexpected pageType=" + CruxBoltDisplayPageType.toString(pageType));
                    include = false;
                    break;
            }

            // The enabled check is applied last, so a disabled page of type 2, for example, is
            // removed even when includeMap is true.
            include = page.isEnabled() && include;

            if (!include) {
                iterator.remove();
            }
        }

		return pages;
	}

	public Array<CruxDisplayPage> getPages() {
		Array<CruxDisplayPage> pages = new Array<>();

		// Pages whose clone fails (0) are skipped, so the result can be shorter than
		// getPageCount().
		int pageCount = mCfg.getPageCount();
		for (int i = 0; i < pageCount; i++) {
		    long clonePageAt = mCfg.clonePageAt(i);
		    if (clonePageAt != 0) {
		        pages.add(new CruxDisplayPage(clonePageAt));
		    }
		}

		return pages;
	}

	public Collection<CruxDisplayPage> getPagesWithType(int... pageTypes) {
		// A HashSet does not keep the order of pageTypes. A type given twice returns the same
		// cached instance, which the set holds once. Types with no page are logged and skipped.
		Set<CruxDisplayPage> set = new HashSet<>();
		for (int pageType : pageTypes) {
			CruxDisplayPage page = getPageWithType(pageType);
			if (page != null) {
				set.add(page);
			} else {
				Log.e(TAG, "getDisplayPages page", pageType, "null");
			}
		}
		return set;
	}

	/**
	 * Find the index of the page with the given type in the page layout.
	 *
	 * @param type the page type being queried
	 * @return the index of the page, or -1 if not found
	 */
	public int indexOf(int type) {
		int index = mCfg.getIndexOfPageType(type);
		// The native call signals a missing type with a value of 0xFF (255) or more, which is
		// mapped to -1; a found index such as 3 is returned as is.
		if (index >= 0xFF) {
			return -1;
		} else {
			return index;
		}
	}

	public boolean movePage(int fromIndex, int toIndex) {
		boolean updated = mCfg.movePage(fromIndex, toIndex);
		clearCachedPages();
		return updated;
	}

	/**
	 * Removes the added fields for the given profile and workout type, then clears the page caches.
	 *
	 * @return true iff successful
	 */
	public boolean removeAddedFields(int appProfileType, int workoutType) {
		boolean success = mCfg.removeAddedFields(appProfileType, workoutType);
		clearCachedPages();
		return success;
	}

	public boolean removePage(CruxDisplayPage page) {
		// Removal goes by the page's id, so the match is made on getId() rather than on the page
		// instance.
		boolean removed = mCfg.removePageWithId(page.getId());
		clearCachedPages();
		return removed;
	}

	public boolean saveToJson(String filepath) {
		return mCfg.saveToJson(filepath);
	}

	/**
	 * Includes or excludes a page for the given product, workout type, software version and profile.
	 *
	 * @return true iff successful
	 */
	public boolean setPageIncluded(int pageType, int compatProduct, int compatWorkoutType, boolean included, int deviceSW, int profileType) {
		Log.v(TAG, "setPageIncluded", (included ? "include" : "exclude"), CruxBoltDisplayPageType.toString(pageType), CruxBoltType.toString(compatProduct), CruxWorkoutType_.CruxWorkoutType.toString(compatWorkoutType) + " sw=" + deviceSW + " " + CruxAppProfileType.toString(profileType));
		// The native call takes included last, after deviceSW and profileType, unlike this
		// method's parameter order.
		boolean success = mCfg.setPageIncluded(pageType, compatProduct, compatWorkoutType, deviceSW, profileType, included);
		clearCachedPages();
		return success;
	}

	@Override
	public void toJson(JsonWriter jw, boolean verbose) throws IOException {
		// Writes every page from getPages(), including disabled ones and without the type filter.
		jw.putArrayOfObjects("displayPages", getPages(), verbose);
	}

	@Override
	public String toString() {
		return "CruxDisplayCfg [pages=" + getPageCount() + "]";
	}

	public boolean updatePage(CruxDisplayPage page) {
		// Hands the edited clone's borrowed instance to the native configuration; this is how
		// changes made to a returned page reach the configuration.
		boolean updated = mCfg.updatePage(page.getBorrowedInstance());
		clearCachedPages();
		return updated;
	}

	/**
	 * Called after each add, move, removal, inclusion change and page update, since the cached
	 * clones would otherwise show pages as they were before the change.
	 */
	private void clearCachedPages() {
		mCachedPagesById.clear();
		mCachedPagesByType.clear();
	}

	public static CruxDisplayCfg createFromBorrowedInstance(long borrowedInstance) {
		// A 0 handle yields null; otherwise the wrapper is built on the borrowed instance rather
		// than on one of its own.
		if (borrowedInstance == 0) {
			return null;
		} else {
			return new CruxDisplayCfg(CruxBoltDisplayCfg.createWrapperFromBorrowedInstance(borrowedInstance));
		}
	}
    public static CruxDisplayCfg decodeFromString(String base64EncodedCfg) {
        byte[] encodedCfg = Base64.decode(base64EncodedCfg,0);

        if (encodedCfg == null) {
            Log.e(TAG, "decodeFromString Base64.decode() FAILED");
            return null;
        }

        CruxDisplayCfg decodedCfg = new CruxDisplayCfg();
        if (!decodedCfg.decode(encodedCfg)) {
            Log.e(TAG, "decodeFromString decode() FAILED");
            return null;
        }
        return decodedCfg;
    }

	public static CruxDisplayCfg getDefaultDeviceCentricDisplayCfg(int crossOverWorkoutType, int crossOverProduct, int deviceSW, int crossOverSW) {
		// Passes 0 as the existing configuration to start from, whereas
		// resetDeviceCentricDisplayCfg passes the original's borrowed instance in that position.
		CruxBoltDisplayCfg defaultCfg = CruxBoltDisplayCfg.createWrapperDefaultFromOther(crossOverWorkoutType, crossOverSW, 0, crossOverProduct, deviceSW);
		return new CruxDisplayCfg(defaultCfg);
	}

	public static CruxDisplayCfg getDefaultProfileCentricDisplayCfg(int compatAppProfileType, int compatWorkoutType) {
		CruxBoltDisplayCfg defaultCfg = CruxBoltDisplayCfg.createWrapperDefaultForWorkoutProfile(compatWorkoutType, compatAppProfileType);
		return new CruxDisplayCfg(defaultCfg);
	}

	public static CruxDisplayCfg loadFromFile(File file) {
		// The new configuration is built before the file is read and is simply dropped if reading
		// or decoding fails.
		CruxDisplayCfg cfg = new CruxDisplayCfg();

		byte[] fileBytes = FileHelper.readBytes(file);
		if (fileBytes == null) {
			Log.e(TAG, "loadFromFile readBytes FAILED", file);
			return null;
		}

		boolean decoded = cfg.decode(fileBytes);
		if (decoded) {
			return cfg;
		} else {
			Log.e(TAG, "loadFromFile decode() FAILED", file);
			return null;
		}
	}

	public static CruxDisplayCfg resetDeviceCentricDisplayCfg(CruxDisplayCfg originalCfg, int crossOverWorkoutType, int crossOverProduct, int deviceSW, int crossOverSW) {
        // The original's borrowed instance is passed in as the configuration to reset from, and a
        // new wrapper is returned.
        long originalDisplayCfg = originalCfg.mCfg.getBorrowedInstance();
        CruxBoltDisplayCfg resetCfg = CruxBoltDisplayCfg.createWrapperDefaultFromOther(crossOverWorkoutType, crossOverSW, originalDisplayCfg, crossOverProduct, deviceSW);
        return new CruxDisplayCfg(resetCfg);
    }
}
