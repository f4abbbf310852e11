/*
 * Compound view for the automatic upload setting. It inflates a layout with a toggle switch and a
 * detail panel that has two buttons, and it forwards toggles, switch clicks and button clicks to a
 * single optional InteractionCallback. setAutomaticUploadState picks whether the switch or the
 * detail panel is shown, using a flag that init reads from CloudSettings. XML attributes choose
 * between a left-aligned title with a subtitle and a centered title on its own. Every constructor
 * runs init, so the child views exist before any setter is called.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.support.database.CloudSettings;
import com.ralrevio.support.ui.R;

/**
 * Supports both enabled and disabled states
 */
public class UIAutomaticUploadItem extends ConstraintLayout {

    @Nullable
    private UIItemActionSwitchLine2 actionSwitch;
    @Nullable
    private ConstraintLayout detailLayout;
    /**
     * Set from CloudSettings at the end of init. When true, a disabled state swaps the switch for
     * the detail panel. When false, the switch is always shown.
     */
    boolean forceCloudId = false;

    /**
     * Stays null until setOnInteractionCallbackListener is called, and every listener below
     * returns early while it is null.
     */
    @Nullable
    private UIAutomaticUploadItem.InteractionCallback callback = null;

    public interface InteractionCallback {
        void onToggled(boolean newValue);
        void onSwitchClicked();
        void onDetailsClicked();
        void onSettingsClicked();
    }

    public UIAutomaticUploadItem(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * Sets the checked state without firing the checked listener. The switch is clickable and its
     * action image is fully opaque only while checked; when unchecked, the image is dimmed to 0.6
     * alpha.
     */
    private void updateSwitch(boolean checked) {
        actionSwitch.setCheckedNoCallback(checked);
        actionSwitch.setClickable(checked);
        actionSwitch.setActionImageButtonAlpha(checked ? 1.0F : 0.6F);
    }

    /**
     * Example: isEnabled false with forceCloudId true hides the switch and shows the detail panel.
     * Any other combination shows the switch and hides the panel. The checked state is updated in
     * both cases.
     */
    public void setAutomaticUploadState(boolean isEnabled, boolean isChecked) {
        updateSwitch(isChecked);
        if (!isEnabled && forceCloudId){
            // disabled
            actionSwitch.setVisibility(GONE);
            detailLayout.setVisibility(VISIBLE);
        } else {
            // enabled
            actionSwitch.setVisibility(VISIBLE);
            detailLayout.setVisibility(GONE);
        }
    }

    protected void init(@NonNull Context context, @Nullable AttributeSet attrs, int def) {
        // Attaching the layout to this view lets the findViewById lookups below search it.
        LayoutInflater.from(context).inflate(R.layout.ui_automatic_upload_item, this, true);

        actionSwitch =  findViewById(R.id.automatic_upload_switch);
        // A user toggle re-runs updateSwitch first, so clickability and alpha follow the new state
        // before the callback is told about it.
        actionSwitch.setOnCheckedChangedListener(new UIItemBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@NonNull UIItemBase uiSwitch, final boolean isChecked) {
                updateSwitch(isChecked);
                if(callback == null) return;
                callback.onToggled(isChecked);
            }
        });
        actionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback == null) return;
                callback.onSwitchClicked();
            }
        });
        
        // Clicks on the settings button id go to onSettingsClicked, and clicks on the details
        // button id go to onDetailsClicked.
        UIButton btnDetails = ((UIButton)findViewById(R.id.automatic_upload_settings_button));
        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback == null) return;
                callback.onSettingsClicked();
            }
        });
        UIButton btnSettings = ((UIButton)findViewById(R.id.automatic_upload_details_button));
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback == null) return;
                callback.onDetailsClicked();
            }
        });

        detailLayout = findViewById(R.id.automatic_upload_detail_layout);

        // Attributes exist only when the view is inflated from XML. The single-argument
        // constructor passes null, which leaves the layout's own title and subtitle as they are.
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.UIAutomaticUploadItem, def, 0);

            // A deviceType of 0, which is also the default when the attribute is unset, shows the
            // subtitle left-aligned under the standard title. Any other value hides the subtitle
            // and centers the alternate title.
            int deviceType = a.getInt(R.styleable.UIAutomaticUploadItem_deviceType, 0);

            final TextView title = (TextView) findViewById(R.id.automatic_upload_title);
            final TextView subtitle = (TextView) findViewById(R.id.automatic_upload_subtitle);

            if(deviceType == 0)
            {
                subtitle.setVisibility(VISIBLE);
                subtitle.setGravity(Gravity.LEFT);
                title.setText(R.string.automatic_upload_title);
                subtitle.setText(R.string.automatic_upload_subtitle);
            }
            else
            {
                subtitle.setVisibility(GONE);
                title.setText(R.string.automatic_upload_title_centered);
                title.setGravity(Gravity.CENTER);
            }

            // A TypedArray must be recycled once its values have been read.
            a.recycle();
        }
        forceCloudId = CloudSettings.getBoolean("cfg_CloudId_ForceCloudId");
    }

    public UIAutomaticUploadItem(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIAutomaticUploadItem(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier callback, because only one listener is held.
     */
    public void setOnInteractionCallbackListener(@NonNull UIAutomaticUploadItem.InteractionCallback callback){
        this.callback = callback;
    }
    
}
