/*
 * A ShareSiteFit that uploads nothing: uploadFitFile returns at once without calling the listener,
 * and the site reports its type as STRAVA.
 */
package com.ralrevio.support.share;

import android.content.Context;

import com.ralrevio.support.stdworkout.StdFitFile;

public class ShareSiteStub extends ShareSiteFit {
	
	private static final String TAG = "StubClient";

	public ShareSiteStub(Context context) {
		super(context);

	}

	@Override
	protected void uploadFitFile(StdFitFile fitFile, UploadListener uploadCompleteListener) {

	}

	@Override
	public ShareSiteType getShareSiteType() {
		return ShareSiteType.STRAVA;
	}

	@Override
	protected String TAG() {
		return TAG;
	}

}
