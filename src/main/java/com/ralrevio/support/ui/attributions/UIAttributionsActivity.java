/*
 * Hosts the attributions screen in the shared BaseActivity shell: start launches it with a plain
 * intent and no extras, and the overrides give the base class a new AttributionsFragment as
 * content and a fixed log tag.
 */
package com.ralrevio.support.ui.attributions;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.ui.common.BaseActivity;

/**
 * Shows the attributions screen.
 */
public class UIAttributionsActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "UIAttributionsActivity";

    @SuppressWarnings("unused")
    public static void start(@NonNull Context ctx) {
        Intent intent = new Intent(ctx, UIAttributionsActivity.class);
        ctx.startActivity(intent);
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        // A fresh fragment is built on each call, and the activity keeps no state of its own to
        // pass to it.
        return AttributionsFragment.newInstance();
    }
}
