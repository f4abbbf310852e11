/*
 * Shifting settings layout for onboarding that adds a front brake side choice made with two chips,
 * the left chip as location 0 and the right as location 1. initView wires the chips and two info
 * views. A chip click checks that chip and reports the location through the listener, while
 * refreshView and selectBrakeLocation set the chips from code without notifying anyone. The
 * listener inherited from the parent is cast to BrakeLocationListener for the brake callbacks, so
 * it must implement that interface.
 */
package com.ralrevio.fitness.ui.kickrbike.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.kickrbike.settings.WFKickrBikeShiftingLayout;
import com.ralrevio.support.ui.common.UIChip;

/**
 * A [WFKickrBikeShiftingLayout] for the onboarding that also lets the user select the location
 * of the front brake lever.
 */
public
class WFKickrBikeOnboardingShiftingLayout
        extends WFKickrBikeShiftingLayout
{
    //  -------------------------------------------------------------------------------------------
    //  region Nested Classes, Enums and Interfaces
    //  -------------------------------------------------------------------------------------------
    
    /**
     * Listener that is also notified about the brake location selection and the braking info clicks
     */
    public
    interface BrakeLocationListener
            extends OnShiftingLayoutClickListener
    {
        /**
         * Receives 0 when the left chip is clicked and 1 for the right one; the chips send no
         * other value.
         */
        void onBrakeLocationSelected(int location);
        /**
         * Called when the braking info view is clicked.
         */
        void onBrakingInfoClicked();
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Fields
    //  -------------------------------------------------------------------------------------------
    
    @NonNull private static final String TAG3 = "WFKickrBikeOnboardingShiftingLayout";
    
    /**
     * Both chips are null until initView has run; the public methods that touch them check for
     * this and log a warning instead.
     */
    private UIChip brakeFrontLeftChip;
    private UIChip brakeFrontRightChip;
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Constructor
    //  -------------------------------------------------------------------------------------------
    
    public
    WFKickrBikeOnboardingShiftingLayout(@NonNull final Context context)
    {
        super(context);
    }
    
    public
    WFKickrBikeOnboardingShiftingLayout(@NonNull final Context context,
                                        @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public
    WFKickrBikeOnboardingShiftingLayout(@NonNull final Context context,
                                        @Nullable final AttributeSet attrs,
                                        final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Initialization
    //  -------------------------------------------------------------------------------------------
    
    @Override
    protected
    void initView(@NonNull final Context context)
    {
        // The parent set-up runs first and the lookups below follow it. Each id looked up must be
        // in this layout, because a null result would throw when its click listener is set.
        super.initView(context);
        findViewById(R.id.wfsdf_kb_shifting_info).setOnClickListener(new OnClickListener()
        {
            @Override
            public
            void onClick(final View v)
            {
                if (listener != null) {
                    // Header info clicks go to the base listener interface, so no cast is needed
                    // here.
                    listener.onHeaderClicked();
                }
            }
        });

        findViewById(R.id.wfsdf_kb_braking_info).setOnClickListener(new OnClickListener()
        {
            @Override
            public
            void onClick(final View v)
            {
                // The cast throws a ClassCastException on click if the listener is only an
                // OnShiftingLayoutClickListener.
                if (listener != null) {
                    ((BrakeLocationListener)listener).onBrakingInfoClicked();
                }
            }
        });

        brakeFrontLeftChip = findViewById(R.id.wfsdf_kb_braking_front_left);
        brakeFrontLeftChip.setOnClickListener(new OnClickListener()
        {
            @Override
            public
            void onClick(final View v) { onBrakeChipClicked(0); }
        });

        brakeFrontRightChip = findViewById(R.id.wfsdf_kb_braking_front_right);
        brakeFrontRightChip.setOnClickListener(new OnClickListener()
        {
            @Override
            public
            void onClick(final View v) { onBrakeChipClicked(1); }
        });
    }
    
    public
    void refreshView(final int location, final int brakeLocation)
    {
        // The parent refreshes its shifting location first; the brake chips are then set the same
        // way selectBrakeLocation sets them.
        super.refreshView(location);
        
        if ((brakeFrontLeftChip == null) || (brakeFrontRightChip == null)) {
            Logger.warning(TAG3, "refreshView views are null");
            return;
        }
        
        // Both chips are cleared first, so at most one is checked. A location other than 0 or 1
        // leaves neither checked, and 255 is also logged as unknown.
        clearBrakeChips();
        switch(brakeLocation) {
            case 0:
                brakeFrontLeftChip.setChecked(true);
                break;
            case 1:
                brakeFrontRightChip.setChecked(true);
                break;
            case 255:
                Logger.warning(TAG3,"refreshView unkown brake location");
                break;
        }
    }
    
    @Override
    @LayoutRes
    protected
    int getLayoutId()
    {
        return R.layout.wf_kickr_bike_onboarding_shifting_layout;
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------


    //  -------------------------------------------------------------------------------------------
    //  region  onshifting
    //  -------------------------------------------------------------------------------------------

    private
    void clearBrakeChips()
    {
        // No null check here; each caller checks both chips first.
        brakeFrontLeftChip.setChecked(false);
        brakeFrontRightChip.setChecked(false);
    }

    /**
     * Handle the clicks on the brake chips
     * Notifies the [BrakeLocationListener] if not null
     */
    private
    void onBrakeChipClicked(int location)
    {
        // The chips are updated before the listener is told, and a click on an already checked
        // chip still notifies it.
        selectBrakeLocation(location);

        if (listener != null) {
            ((BrakeLocationListener)listener).onBrakeLocationSelected(location);
        }
    }

    /** Updates the selected chips without notify any listeners */
    public
    void selectBrakeLocation(int newFace)
    {
        // Called before initView, the chips are null, so the call only logs and returns.
        if ((brakeFrontLeftChip == null) || (brakeFrontRightChip == null)) {
            Logger.warning(TAG3, "selectBrakeLocation views are null");
            return;
        }

        clearBrakeChips();
        // For example, newFace 1 clears both chips and checks the right one, while newFace 7
        // clears both and checks none, without a log.
        switch(newFace) {
            case 0:
                brakeFrontLeftChip.setChecked(true);
                break;
            case 1:
                brakeFrontRightChip.setChecked(true);
                break;
            case 255:
                Logger.warning(TAG3,"selectBrakeLocation unkown brake location");
                break;
        }
    }

    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
}
