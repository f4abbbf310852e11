/*
 * Displays one sensor product as a row: name, manufacturer, sensor and protocol icons, and either
 * a progress indicator or a signal-strength view. setProduct takes either a bare product, which
 * clears any firmware update info, or a FirmwareUpdateInfo whose product it also stores. Either
 * way updateViews rebuilds every child from that state, so it must not run before a product is
 * set. setIconSelected flips between a plain and a selected icon, either at once or through
 * animateIconSwap, whose listener chain shrinks one icon, grows the other and keeps the animating
 * flag true while that runs.
 */
package com.ralrevio.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrevio.connector.ConnectionProtocol;
import com.ralrevio.connector.firmware.update.FirmwareUpdateInfo;
import com.ralrevio.connector.firmware.update.product.SensorProduct;
import com.ralrevio.connector.firmware.update.product.SensorProfile;
import com.ralrevio.sensors.SensorInfo;
import com.ralrevio.support.DrawableIds;
import com.ralrevio.support.LayoutIds;
import com.ralrevio.support.ViewIds;
import com.ralrevio.support.view.ViewBinder;

public class SensorDetailView extends RelativeLayout {
    
    private ViewBinder viewBinder;
    
    private SensorProduct product;
    
    /**
     * Set only when the last setProduct call passed firmware update info; it decides whether
     * progress or signal is shown.
     */
    private FirmwareUpdateInfo sensor; 
    
    public SensorDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    public SensorDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }
    
    public SensorDetailView(Context context) {
        super(context);
        init(null, 0);
    }
    
    public void setProduct(SensorProduct product) {
        this.product = product;
        this.sensor = null;
        updateViews();
    }
    
    public void setProduct(FirmwareUpdateInfo sensor) {
        this.sensor = sensor;
        // sensor must be non-null here, since its product is read right away.
        this.product = sensor.getProduct();
        updateViews();
    }
    
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(LayoutIds.sensor_detail_view, this, true);
        viewBinder = new ViewBinder(this);
        
        // Starts unselected with no animation, so the plain icon is visible and the selected one
        // is gone.
        setIconSelected(false, false);
    }
    
    private void updateViews() {
        SensorProfile profile = product.getProfile();
        
        String name = SensorInfo.getName(profile);
        // The identifier is appended only for profiles that need one on a non-simulated protocol,
        // giving a name such as "name (identifier)".
        if (profile.requiresIdentifier() && (product.getProtocol().isSimulated() == false)) {
            name += " (" + product.getIdentifier() + ")";
        }
        viewBinder.setText(ViewIds.sdv_name, name);
        
        String mfr = SensorInfo.getManufacturer(profile);
        viewBinder.setText(ViewIds.sdv_manufacturer, mfr);

        int iconId = SensorInfo.getIconResId(profile, true);
        // A zero id is treated as having no icon and is replaced by the generic sensor drawable.
        if (iconId == 0) {
            viewBinder.setImageResource(ViewIds.sdv_icon_sensor, DrawableIds.ic_sensor_generic);
        } else {
            viewBinder.setImageResource(ViewIds.sdv_icon_sensor, iconId);
        }
        
        switch(product.getProtocol()) {
        case BTLE:
            viewBinder.setImageResource(ViewIds.sdv_icon_protocol, DrawableIds.ic_protocol_btle_blue);        
            break;
        case ANT:
            viewBinder.setImageResource(ViewIds.sdv_icon_protocol, DrawableIds.ic_protocol_ant);
            break;
        case SIM:
            viewBinder.setImageResource(ViewIds.sdv_icon_protocol, DrawableIds.ic_protocol_sim);
            break;
        // Any protocol other than these three is treated as impossible and throws.
        default:
            throw new AssertionError();
        }
        
        // Ready update info shows the signal view, pending info shows progress, and with no info
        // both are hidden.
        if (sensor != null) {
            if (sensor.isReady()) {
                viewBinder.hide(ViewIds.sdv_progress);
                viewBinder.show(ViewIds.sdv_rssi);   
            } else {
                viewBinder.show(ViewIds.sdv_progress);
                viewBinder.hide(ViewIds.sdv_rssi);
            }
        } else {
            viewBinder.hide(ViewIds.sdv_progress);
            viewBinder.hide(ViewIds.sdv_rssi);
        }

        int rssi = product.getRssi();
        // The rssi child must be a SignalStrengthView. Its setRssi returns true for any nonzero
        // rssi, and then signal is shown and progress hidden whatever the branch above chose, so
        // only an rssi of 0 keeps that earlier choice.
        boolean signal =((SignalStrengthView) viewBinder.findView(ViewIds.sdv_rssi)).setRssi(rssi);
        if (signal) {
            viewBinder.hide(ViewIds.sdv_progress);
            viewBinder.show(ViewIds.sdv_rssi);
        }
    }
    
    public void setIconSelected(boolean selected, boolean showTransition) {
        View icon = viewBinder.findView(ViewIds.sdv_icon);
        View selectedIcon = viewBinder.findView(ViewIds.sdv_icon_selected);
        
        if (showTransition) {
            if (selected) {
                animateIconSwap(selectedIcon, icon);
            } else {
                animateIconSwap(icon, selectedIcon);
            }
        } else {
            // Scale is reset so the shown icon is at full width even if a scale animation left it
            // narrower.
            if (selected) {
                selectedIcon.setVisibility(View.VISIBLE);
                selectedIcon.setScaleX(1.0f);
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setScaleX(1.0f);
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True from the start of an animated swap until its second, growing half ends; it has package
     * visibility and is read through isAnimating.
     */
    boolean animating = false;
    public boolean isAnimating() { return animating; }
    
    /**
     * Only the first half runs here: hide shrinks horizontally from full width to nothing over 100
     * ms, and IconSwapListener starts the second half, for about 200 ms in all.
     */
    private void animateIconSwap(View show, View hide) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(hide, View.SCALE_X.getName(), 1.0f, 0.0f);
        anim.setDuration(100);
        anim.addListener(new IconSwapListener(hide, show));
        animating = true;
        anim.start();
    }
    
    /**
     * Holds the two views of one swap so the end callback knows which to hide and which to grow.
     */
    private class IconSwapListener implements Animator.AnimatorListener {
        
        private View hide, show;
        
        IconSwapListener(View hide, View show) {
            this.hide = hide;
            this.show = show;
        }
        
        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) {
            hide.setVisibility(View.GONE);
            // The hidden view is returned to full scale so it is not left collapsed the next time
            // it is made visible.
            hide.setScaleX(1.0f);
            
            show.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(show, View.SCALE_X.getName(), 0.0f, 1.0f);
            anim.setDuration(100);
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the flag only here keeps isAnimating true across both 100 ms
                    // halves.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }
                
            });
            anim.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
        
    }
}
