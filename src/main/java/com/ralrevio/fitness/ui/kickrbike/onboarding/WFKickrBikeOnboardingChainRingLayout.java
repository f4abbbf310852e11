/*
 * Chainring settings layout for onboarding. It keeps the parent's behaviour with its own layout
 * resource and adds a click handler on an info view that calls onInfoClicked on the parent's
 * listener.
 */
package com.ralrevio.fitness.ui.kickrbike.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.kickrbike.settings.WFKickrBikeChainRingLayout;

/**
 * The constructors only forward to the matching parent constructors.
 */
public
class WFKickrBikeOnboardingChainRingLayout
        extends WFKickrBikeChainRingLayout
{
    //  -------------------------------------------------------------------------------------------
    //  region Constructor
    //  -------------------------------------------------------------------------------------------
    
    public
    WFKickrBikeOnboardingChainRingLayout(@NonNull final Context context)
    {
        super(context);
    }
    
    public
    WFKickrBikeOnboardingChainRingLayout(@NonNull final Context context,
                                         @Nullable final AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public
    WFKickrBikeOnboardingChainRingLayout(@NonNull final Context context,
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
        // The parent set-up runs before the lookup below. If findViewById returned null,
        // setOnClickListener would throw, so this layout resource must contain
        // wfsdf_kb_chainring_info.
        super.initView(context);

        findViewById(R.id.wfsdf_kb_chainring_info).setOnClickListener(new OnClickListener()
        {
            @Override
            public
            void onClick(final View v)
            {
                // The listener is read when the click happens, not when initView runs, so a
                // listener set after initialisation still receives clicks; with no listener set,
                // the click does nothing.
                if (listener != null) {
                    listener.onInfoClicked();
                }
            }
        });
    }
    
    @Override
    @LayoutRes
    protected
    int getLayoutId()
    {
        // Supplies the onboarding chainring layout in place of the parent's resource.
        return R.layout.wf_kickr_bike_onboarding_chainring_layout;
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
}
