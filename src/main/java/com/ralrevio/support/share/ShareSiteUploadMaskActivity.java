/*
 * Opens a screen that hosts a ShareSiteUploadMaskFragment. start stores an app token and up to two
 * title lines as Intent extras, and createFragment hands them to the fragment's factory under the
 * same keys.
 */
package com.ralrevio.support.share;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.string.StringUtils;
import com.ralrevio.support.managers.BaseActivity;

public class ShareSiteUploadMaskActivity extends BaseActivity {

    public static void start(@NonNull Context context, @Nullable String appToken, @Nullable Object titleLine1, @Nullable Object titleLine2) {
        Intent intent = new Intent(context, ShareSiteUploadMaskActivity.class);
        // The token is stored even when null.
        intent.putExtra("appToken", appToken);

        // As in ShareSiteActivity, a title that is null or equals the Integer 0 is omitted, and
        // other values become text through StringUtils.castToString.
        if (titleLine1 != null && !titleLine1.equals(0))
            intent.putExtra("titleLine1", StringUtils.castToString(context, titleLine1));

        if (titleLine2 != null && !titleLine2.equals(0))
            intent.putExtra("titleLine2", StringUtils.castToString(context, titleLine2));

        context.startActivity(intent);
    }

    @Override
    protected @Nullable Fragment createFragment() {
        Intent intent = getNonNullIntent();

        // Extras that were never put arrive here as null.
        return ShareSiteUploadMaskFragment.newInstance(
                intent.getStringExtra("appToken"),
                intent.getStringExtra("titleLine1"),
                intent.getStringExtra("titleLine2"));
    }
}
