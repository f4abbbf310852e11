/*
 * Opens a screen that hosts a ShareSiteFragment. start packs the display mode and up to two title
 * lines into Intent extras, and createFragment reads them back under the same keys to build the
 * fragment. When the fragment's close action fires, it calls onClose through OnCloseListener,
 * which finishes the activity.
 */
package com.ralrevio.support.share;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.string.StringUtils;
import com.ralrevio.support.analytics.Asserts;
import com.ralrevio.support.managers.BaseActivity;

public class ShareSiteActivity extends BaseActivity implements ShareSiteFragment.OnCloseListener {

    public static void start(@NonNull Context context, @NonNull ShareSiteFragment.ShareSiteFragmentMode mode, @Nullable Object titleLine1, @Nullable Object titleLine2) {
        Intent intent = new Intent(context, ShareSiteActivity.class);
        intent.putExtra("mode", mode);

        // A title that is null or equals the Integer 0 is left out of the intent, so the fragment
        // later gets null for it. Any other value is turned into text with
        // StringUtils.castToString.
        if (titleLine1 != null && !titleLine1.equals(0))
            intent.putExtra("titleLine1", StringUtils.castToString(context, titleLine1));

        if (titleLine2 != null && !titleLine2.equals(0))
            intent.putExtra("titleLine2", StringUtils.castToString(context, titleLine2));

        context.startActivity(intent);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected @Nullable Fragment createFragment() {
        Intent intent = getNonNullIntent();
        ShareSiteFragment.ShareSiteFragmentMode mode = (ShareSiteFragment.ShareSiteFragmentMode) intent.getSerializableExtra("mode");
        // A missing mode extra calls Asserts.fail and falls back to ALL, so the screen still lists
        // sites.
        if (mode == null) {
            Asserts.fail();
            mode = ShareSiteFragment.ShareSiteFragmentMode.ALL;
        }

        // Passing false for isFirstLaunch keeps the base class close icon instead of the forward
        // arrow.
        return ShareSiteFragment.newInstance(mode,
                false,
                intent.getStringExtra("titleLine1"),
                intent.getStringExtra("titleLine2"));
    }

}
