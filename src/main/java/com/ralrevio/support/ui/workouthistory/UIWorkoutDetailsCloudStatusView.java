/*
 * Shows one of four upload states for a workout: complete, syncing, failed while connected, or no
 * connection. refreshView chooses the state from its alreadyUploaded flag, the network connection
 * and whether CloudSyncManager is syncing. It then calls one setUI method, which updates the
 * progress bar, text, retry button and indicator tint together. The retry button requests a sync
 * and refreshes at once with allowUploadAttempt set to true. initViews looks up the child views
 * once, and the setUI methods use them directly, so the inflated layout must contain all four.
 */
package com.ralrevio.support.ui.workouthistory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetworkUtils;
import com.ralrevio.support.cloud.CloudSyncManager;
import com.ralrevio.support.ui.R;

/**
 * A status tile for the Workout Details view. Shows the current cloud upload status for this workout.
 */
public class UIWorkoutDetailsCloudStatusView extends ConstraintLayout {

    @NonNull
    private static final String TAG = "UIWorkoutDetailsCloudStatusView";

    /**
     * Its background tint shows the state: the complete colour after upload, and the pending
     * colour while syncing and after a failure.
     */
    @Nullable
    private View statusIndicator;
    @Nullable
    private TextView statusText;
    /**
     * Shows the retry icon after a failure while connected and the done icon once uploaded, and is
     * hidden otherwise; a click in either shown state requests a sync.
     */
    @Nullable
    private ImageButton retryButton;
    @Nullable
    private ProgressBar progressBar;

    public UIWorkoutDetailsCloudStatusView(@NonNull Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public UIWorkoutDetailsCloudStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public UIWorkoutDetailsCloudStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ui_workout_details_cloud_status_view, this, true);
        statusIndicator = findViewById(R.id.cloud_status_indicator);
        statusText = findViewById(R.id.cloud_status_text);

        retryButton = findViewById(R.id.cloud_status_button);
        // The click listener is attached only if the layout contains the button.
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refreshes as not uploaded with an attempt allowed, so the tile shows syncing
                    // at once when connected and the no-connection state otherwise, without
                    // waiting for the sync result.
                    CloudSyncManager.get().requestSync("Workout Details User Request", 0);
                    refreshView(false, true);
                }
            });
        }
        
        progressBar = findViewById(R.id.cloud_status_progress);
    }

    /**
     * Update the view for this workout.
     * 
     * @param alreadyUploaded Whether the upload has completed for this workout.
     * @param allowUploadAttempt Whether to show the syncing state when connected even if no sync is in progress. Pass in true if the request should be treated as a user initiated refresh/retry. 
     */
    public void refreshView(boolean alreadyUploaded, boolean allowUploadAttempt) {
        Context context = getContext();
        // Logs and leaves the view as it is when there is no context.
        if (context == null) {
            Logger.e(TAG, "refreshView context is null");
            return;
        }

        // A finished upload overrides connection and sync state, which is why it is checked first.
        if (alreadyUploaded) {
            setUIComplete(context);
            return;
        }

        boolean connected = NetworkUtils.isConnected(context);
        boolean syncing = CloudSyncManager.get().isSyncing();

        // Syncing needs a connection plus either an active sync or an allowed attempt. For
        // example, connected with no sync and allowUploadAttempt false gives the failed state with
        // retry, while no connection always gives the no-connection state.
        if (connected && (syncing || allowUploadAttempt)) {
            setUISyncing(context);
        } else {
            setUIFailed(context, connected);
        }
    }

    private void setUISyncing(@NonNull Context context) {
        Logger.i(TAG, "setUISyncing");
        progressBar.setVisibility(VISIBLE);
        statusText.setText(R.string.cloud_status_syncing);
        // Hiding the button while syncing means no retry can be tapped from this tile until the
        // state changes.
        retryButton.setVisibility(GONE);
        int indicatorColourInt = ContextCompat.getColor(context, R.color.cloud_status_pending);
        statusIndicator.setBackgroundTintList(ColorStateList.valueOf(indicatorColourInt));
    }

    private void setUIFailed(@NonNull Context context, boolean connected) {
        Logger.i(TAG, "setUIFailed");
        progressBar.setVisibility(GONE);
        if (connected) {
            statusText.setText(R.string.cloud_status_upload_failed);
            // The icon is tinted before it is set; if the drawable cannot be loaded, null is set
            // and the button shows no image.
            Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_cloud_retry);
            if (d != null) {
                DrawableCompat.setTint(d, ContextCompat.getColor(context, R.color.cloud_status_icon_tint));
            }
            retryButton.setImageDrawable(d);
            retryButton.setVisibility(VISIBLE);
        } else {
            statusText.setText(R.string.cloud_status_no_connection);
            retryButton.setVisibility(GONE);
        }
        // A failure uses the same pending colour as syncing, so the indicator changes colour only
        // when the upload completes.
        int indicatorColourInt = ContextCompat.getColor(context, R.color.cloud_status_pending);
        statusIndicator.setBackgroundTintList(ColorStateList.valueOf(indicatorColourInt));
    }

    private void setUIComplete(@NonNull Context context) {
        Logger.i(TAG, "setUIComplete");
        // INVISIBLE keeps the progress bar's space in the complete state, while the failed state
        // removes it with GONE.
        progressBar.setVisibility(INVISIBLE);
        statusText.setText(R.string.cloud_status_uploaded);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_cloud_done);
        if (d != null) {
            DrawableCompat.setTint(d, ContextCompat.getColor(context, R.color.cloud_status_icon_tint));
        }
        // Same null-tolerant tinting as the failure path, with the done icon in place of the retry
        // icon.
        retryButton.setImageDrawable(d);
        retryButton.setVisibility(VISIBLE);
        int indicatorColourInt = ContextCompat.getColor(context, R.color.cloud_status_complete);
        statusIndicator.setBackgroundTintList(ColorStateList.valueOf(indicatorColourInt));
    }
}
