/*
 * Capability row for power pedals that keeps all UICapabilityItem behaviour and only supplies its
 * own layout, so each constructor just forwards to the matching base constructor.
 */
package com.ralrevio.support.ui.sensor.powerpedals;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UICapabilityItem;

/**
 * UIPowerPedalsCapabilityItem
 * <p>
 * Displays a power pedals capability to the customer.
 */

public class UIPowerPedalsCapabilityItem extends UICapabilityItem {

    public UIPowerPedalsCapabilityItem(@NonNull Context context) {
        super(context);
    }

    public UIPowerPedalsCapabilityItem(@NonNull Context context,
                                       @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIPowerPedalsCapabilityItem(@NonNull Context context, @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getLayoutRes is the only overridden member, so the returned layout alone decides what this
     * row shows.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.uicaps_sensor_powerpedals;
    }
}
