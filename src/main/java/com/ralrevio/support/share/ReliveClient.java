package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.stdworkout.StdFitFile;

/**
 * Plain stand-in for the Relive share site, whose sign-in and upload service is not to be had
 * here: signing in fails, and an upload reports that the site takes none.
 */
public class ReliveClient extends ShareSiteFit {

    public ReliveClient(@NonNull Context context) {
        super(context);
    }

    @Override
    public @NonNull ShareSiteType getShareSiteType() {
        return ShareSiteType.RELIVE;
    }

    @Override
    public void authorize(@NonNull AuthorizeListener listener, @Nullable String extraParams) {
        listener.onAuthorize(false);
    }

    @Override
    protected void uploadFitFile(@NonNull StdFitFile fitFile, @Nullable UploadListener uploadListener) {
        if (uploadListener != null) {
            uploadListener.onUploadFailed(fitFile.getStdWorkoutId(), getShareSiteType(),
                    ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
        }
    }

    /** The app's own address that the site's sign-in returns to, as for the other OAuth sites. */
    public static synchronized String getRedirectUrl(Context context) {
        return context.getPackageName() + "-oauth://ralrevio.com/oauth/relive";
    }

    @Override
    public String getRedirectUrl() {
        return getRedirectUrl(getContext());
    }

    @Override
    protected @NonNull String TAG() {
        return "ReliveClient";
    }
}
