/*
 * Cassette settings layout for onboarding. It reuses all of WFKickrBikeCassetteLayout's behaviour
 * and changes only the layout resource that getLayoutId returns.
 */
package com.ralrevio.fitness.ui.kickrbike.onboarding;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.kickrbike.settings.WFKickrBikeCassetteLayout;

/**
 * The three constructors only forward to the matching parent constructors, so this view can be
 * built from code or from an XML layout in the same ways the parent can.
 */
public
class WFKickrBikeOnboardingCassetteLayout
        extends WFKickrBikeCassetteLayout
{
    //  -------------------------------------------------------------------------------------------
    //  region Constructor
    //  -------------------------------------------------------------------------------------------
    
    public
    WFKickrBikeOnboardingCassetteLayout(@NonNull final Context context)
    {
        super(context);
    }
    
    public
    WFKickrBikeOnboardingCassetteLayout(@NonNull final Context context,
                                        @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public
    WFKickrBikeOnboardingCassetteLayout(@NonNull final Context context,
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
    @LayoutRes
    protected
    int getLayoutId()
    {
        // Returns the onboarding cassette resource in place of the parent's; whatever the parent
        // does with the layout id is otherwise unchanged.
        return R.layout.wf_kickr_bike_onboarding_cassette_layout;
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------


}
