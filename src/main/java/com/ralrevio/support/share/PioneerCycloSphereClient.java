package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.stdworkout.StdFitFile;

/**
 * Plain stand-in for the Pioneer Cyclo-Sphere share site, whose sign-in and upload service is not to be had
 * here: signing in fails, and an upload reports that the site takes none.
 */
public class PioneerCycloSphereClient extends ShareSiteFit {

    public PioneerCycloSphereClient(@NonNull Context context) {
        super(context);
    }

    @Override
    public @NonNull ShareSiteType getShareSiteType() {
        return ShareSiteType.PIONEER_CYCLOSPHERE;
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

    @Override
    protected @NonNull String TAG() {
        return "PioneerCycloSphereClient";
    }
}
