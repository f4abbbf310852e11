/*
 * Builds one page encoder for each display page up front and passes each page's encoded bytes to
 * the subclass through onEncodedPageData. The encoders are kept twice: by page id for
 * encodePageId, and in page order for encodeAll. Each encoder keeps the provider and reads values
 * only when encode runs, so repeated calls send current data.
 */
package com.ralrevio.support.elemnt.mini;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.display.CruxDisplayCfg;
import com.ralrevio.crux.display.CruxDisplayPage;
import com.ralrevio.support.stdworkout.StdValue;

public abstract class StdElemntMiniDisplayCfgEncoder {

	private final static String TAG = "StdElemntMiniDisplayCfgEncoder";

	private final SparseArray<StdElemntMiniDisplayPageEncoder> mByPageId = new SparseArray<StdElemntMiniDisplayPageEncoder>();

	private final Array<StdElemntMiniDisplayPageEncoder> mByPageIndex = new Array<StdElemntMiniDisplayPageEncoder>();

	public StdElemntMiniDisplayCfgEncoder(CruxDisplayCfg cruxDisplayCfg, StdValue.IStdValueProvider stdValueProvider) {
		final Array<CruxDisplayPage> cruxPages = cruxDisplayCfg.getPages();
		final int numPages = cruxPages.size();
		for (int i = 0; i < numPages; i++) {
			final CruxDisplayPage cruxPage = cruxPages.getNonNull(i);
			final StdElemntMiniDisplayPageEncoder encoder = new StdElemntMiniDisplayPageEncoder(cruxPage, stdValueProvider);
			// If two pages share an id, put replaces the earlier encoder here while both stay in
			// mByPageIndex, so encodeAll emits both pages but encodePageId reaches only the later
			// one.
			mByPageId.put(cruxPage.getId(), encoder);
			mByPageIndex.add(encoder);
		}
	}

	public void encodeAll() {
		Log.v(TAG, "encodeAll");
		for (StdElemntMiniDisplayPageEncoder encoder : mByPageIndex) {
			onEncodedPageData(encoder.encode());
		}
	}

	public void encodePageId(int pageId) {
		final StdElemntMiniDisplayPageEncoder encoder = mByPageId.get(pageId);
		// An unknown id is only logged and onEncodedPageData is not called, so the subclass gets
		// nothing for that request.
		if (encoder == null) {
			Log.e(TAG, "encodePageId no page", pageId);
		} else {
			Log.v(TAG, "encodePageId", pageId);
			onEncodedPageData(encoder.encode());
		}
	}

	protected abstract void onEncodedPageData(byte[] pageData);

}
