package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;

/**
 * ShareSite that provides FIT support - must supply a means of uploading a FIT.
 * 
 * Contains no logic for handling FIT files - just accepts a Fit file upload request.
 */
public abstract class ShareSiteFit extends ShareSite {

	/**
	 * FIT sites upload only through uploadFitFile.
	 */
	public ShareSiteFit(@NonNull Context context) {
		super(context);
	}

	/**
	 * A subclass must supply a means of uploading a FIT.
	 * 
	 * @param fitFile - StdFitFile
	 * @param uploadListener - the upload listener, may be null
	 */
	protected abstract void uploadFitFile(@NonNull StdFitFile fitFile, @Nullable UploadListener uploadListener);

	// -----------------------------------------------------------------------------------------
	// PUBLIC
	// -----------------------------------------------------------------------------------------

	@Override
	public final void checkExportAndUpload(@NonNull StdWorkout stdWorkout, @NonNull File privateDir, @Nullable UploadListener uploadListener) {
		// This generic entry point is final and always fails. The listener, if given, is told
		// SITE_NOT_SUPPORT_UPLOADS, and a null listener gets no report.
		Log.assert_("Should be calling uploadFitFile()");
		if (uploadListener != null) {
			uploadListener.onUploadFailed(stdWorkout.getStdWorkoutId(), getShareSiteType(), ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
		}
	}

}
