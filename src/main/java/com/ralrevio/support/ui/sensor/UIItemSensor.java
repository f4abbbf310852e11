/*
 * Builds a sensor list row by inflating its own layout and handing the child views to UIItemBase
 * through the protected getters at the end. updateSensor fills the whole row in one pass: title,
 * product icon, connection-state text, ANT+ ID line, signal or progress indicator, action or
 * detail mode, and divider. Tapping the icon can be counted, and a listener fires on every tenth
 * tap; the count is kept in a field between taps.
 */
package com.ralrevio.support.ui.sensor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.Connection;
import com.ralrevio.support.resources.ProductResources;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.view.SignalStrengthView;

/**
 * List item showing a sensor's name, connection state, ANT+ ID and signal strength.
 */
public class UIItemSensor extends UIItemBase {

    /**
     * Callback fired once ten icon taps have been counted since it last fired; see
     * setOnIconSecretClickListener.
     */
    public interface OnIconSecretClickListener {
        void onSecretClick();
    }

    /**
     * Icon taps counted since the listener last fired; it goes back to 0 on reaching 10.
     */
    private int secretClickCount = 0;

    @Nullable	private TextView titleTextView;
    @Nullable	private TextView line2TextView;
    @Nullable	private TextView line3TextView;
    @Nullable	private TextView detailTextView;

    @Nullable	private ImageView iconImageView;
    @Nullable	private ImageButton actionImageButton;

    @Nullable	private SignalStrengthView signalStrengthView;
    @Nullable	private ProgressBar progressBar;

    @Nullable	private View divider;

    @Nullable	private OnIconSecretClickListener secretClickListener;

    /**
     * Only this constructor sets full-width, wrap-content layout parameters. The attribute-set
     * constructors leave sizing to the XML or the parent.
     */
    public UIItemSensor(@NonNull Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        init(context, null, 0);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Setters
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public void updateSensor(
    		@NonNull String name,
    		@Nullable ProductType productType,
    		boolean actionItem,
    		int antId,
    		int signalStrength,
    		@Nullable Boolean hiddenSecondaryIcon,
    		@Nullable Connection.State connectionState,
			boolean useAlternateIcon
    		) {
    	Context context = getContext();
        setTitle(name, false);

        // A null product type falls back to the default sensor icon. Otherwise ProductResources
        // picks the icon from the product type, with useAlternateIcon passed through.
        if (productType != null) {
            setIconResource(ProductResources.getIconResource(productType, useAlternateIcon));
        } else {
            setIconResource(R.drawable.ic_sensor_default);
        }

        if (connectionState != null) {
            switch (connectionState) {
	            case DISCONNECTED:
	            	line2TextView.setText(R.string.state_disconnected);
	                break;
	            case CONNECTING:
	            	line2TextView.setText(R.string.state_connecting);
	                break;
	            case CONNECTED:
	            	line2TextView.setText(R.string.state_connected);
	                break;
	            case DISCONNECTING:
	            	line2TextView.setText(R.string.state_disconnecting);
	                break;
	            default:
	                break;
            }
        }

        // IDs of 0 or below count as unknown. For example, 4321 shows "ANT+: 4321", while 0 or -1
        // shows "Unknown ANT+ ID".
        if (antId > 0) {
        	setTextWithAnimation(line3TextView, "ANT+: " + antId, false);
        } else
        	setTextWithAnimation(line3TextView, "Unknown ANT+ ID", false);

        // Zero means no reading, so the signal view hides. For action items the progress bar shows
        // in its place. For a non-action item with zero strength, the progress bar keeps whatever
        // visibility it had before.
        if (signalStrength != 0) {
        	signalStrengthView.setVisibility(VISIBLE);
        	progressBar.setVisibility(GONE);
        	signalStrengthView.setSignalStrength(signalStrength);
        } else {
        	signalStrengthView.setVisibility(GONE);
        	if (actionItem)
        		progressBar.setVisibility(VISIBLE);
        }

        if (actionItem) {
        	actionImageButton.setVisibility(VISIBLE);
        	detailTextView.setVisibility(GONE);
        	line2TextView.setVisibility(VISIBLE);
        } else {
        	actionImageButton.setVisibility(GONE);
        	detailTextView.setVisibility(VISIBLE);
        	line2TextView.setVisibility(GONE);
        }

    	// The divider needs both a CONNECTED state and hiddenSecondaryIcon equal to true. A null
    	// flag counts as false.
    	if (connectionState == connectionState.CONNECTED && hiddenSecondaryIcon != null && hiddenSecondaryIcon) {
    		divider.setVisibility(VISIBLE);
    	} else {
    		divider.setVisibility(GONE);
    	}
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Layout
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Every field assigned below comes from this layout. The getters at the end return these
        // views to the base class.
        LayoutInflater.from(context).inflate(R.layout.ui_item_sensor, this, true);

        this.titleTextView = findViewById(R.id.item_sensor_title);
        this.line2TextView =  findViewById(R.id.item_sensor_line2);
        this.line3TextView =  findViewById(R.id.item_sensor_line3);
        this.detailTextView =  findViewById(R.id.item_sensor_detail);
        this.iconImageView =  findViewById(R.id.item_sensor_icon);
        this.actionImageButton =  findViewById(R.id.item_sensor_action);
        this.signalStrengthView =  findViewById(R.id.item_sensor_signal_strength);
        this.progressBar =  findViewById(R.id.item_sensor_progress);
        this.divider =  findViewById(R.id.item_sensor_divider);

        setBackgroundResource(R.drawable.item_sensor_background);
    }
    
    /**
     * A non-null listener makes the icon focusable and clickable and installs the tap counter.
     * Null clears the stored listener and makes the icon neither clickable nor focusable.
     */
    public void setOnIconSecretClickListener(@Nullable final OnIconSecretClickListener secretClickListener) {
        if (secretClickListener != null) {
            this.secretClickListener = secretClickListener;

            this.iconImageView.setFocusable(true);
            this.iconImageView.setClickable(true);
            this.iconImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Example: taps one to nine only raise the count. The tenth tap resets it to 0
                    // and calls the listener, so the next call needs ten more taps.
                    secretClickCount++;

                    if (secretClickCount >= 10) {
                        secretClickCount = 0;
                        UIItemSensor.this.secretClickListener.onSecretClick();
                    }
                }
            });

        } else {
            this.secretClickListener = null;

            this.iconImageView.setFocusable(false);
            this.iconImageView.setClickable(false);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors, etc
    //////////////////////////////////////////////////////////////////////////////////////////////

    public UIItemSensor(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemSensor(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * These overrides give the base class the child views found in inflateContent. They return
     * null until that lookup has run.
     */
    @Nullable
	@Override
	protected ImageButton getActionImageButton() {
		return actionImageButton;
	}

	@Nullable
	@Override
	protected TextView getDetailTextView() {
		return detailTextView;
	}

	@Nullable
	@Override
	protected ImageView getIconImageView() {
		return iconImageView;
	}

	@Nullable
	@Override
	protected TextView getLine2TextView() {
		return line2TextView;
	}

    @Nullable
    @Override
    protected TextView getLine3TextView() {
        return line3TextView;
    }

    @Nullable @Override
	protected TextView getTitleTextView() {
		return titleTextView;
	}

}
