/*
 * Base row view for a sensor in the device setup list, with a title, a second text line, a product
 * icon and a status area holding a signal strength view, a status icon and a progress bar.
 * inflateContent inflates the layout named by getLayoutRes into this view and caches the child
 * views in protected fields that subclasses and the refresh methods use. Rows are filled either
 * from a DirconSensor through refreshFromProcessor or from a Sensor through refreshView, which
 * updateFromSensor calls without forcing the connection state. The second line shows either the
 * connection state or the ANT+ id.
 */
package com.ralrevio.support.ui.setupdevices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.Connector;
import com.ralrevio.support.resources.ProductTypeIcons;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorRegistry;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.view.SignalStrengthView;

public class UISensorDetailItem extends UIItemBase {

    /**
     * These fields are null until inflateContent runs; setConnectionState checks line2Text, while
     * the refresh methods use the fields directly.
     */
    @Nullable
    protected TextView titleText;

    @Nullable
    protected TextView line2Text;

    @Nullable
    protected ImageView iconImageView;

    @Nullable
    protected SignalStrengthView signalStrengthView;

    @Nullable
    protected ImageView statusIcon;

    @Nullable
    protected ProgressBar progressBar;

    public UISensorDetailItem(@NonNull Context context) {
        super(context);
        // Only this constructor sets layout params, full parent width and content height, because
        // a view built in code gets none from XML attributes.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        init(context, null, 0);
    }

    public void refreshFromProcessor(@NonNull DirconSensor sensor) {
        setTitle(sensor.getName(getContext()), false);
        // The icon variant depends on whether the sensor has at least one associated device.
        setIcon(ProductTypeIcons.getIcon(sensor.getProductType(), sensor.getAssociatedDevices().size() > 0));

        int antId = sensor.getAntId();
        // Ids above zero are shown, so 12345 becomes "ANT+: 12345"; zero or a negative id shows
        // the unknown text.
        if (antId > 0) {
            setTextWithAnimation(line2Text, "ANT+: " + antId, false);
        } else {
            setTextWithAnimation(line2Text, "Unknown ANT+ ID", false);
        }

        int signalStrength = sensor.getRssi();
        // In this path the progress bar is shown only when RSSI is 0 and the sensor is CONNECTED;
        // otherwise its visibility is left as it was.
        if (signalStrength != 0) {
            signalStrengthView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            signalStrengthView.setRssi(signalStrength);
        } else {
            signalStrengthView.setVisibility(View.GONE);
            if (sensor.getConnectionState() == Connector.ConnectionState.CONNECTED) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshView(@NonNull Sensor sensor, boolean showConnectionState) {
        Context context = getContext();

        setTitle(sensor.getName(), false);
        setIcon(ProductTypeIcons.getIcon(sensor.getProductType(), sensor.getAssociatedDevices(true).size() > 0));

        // Paired sensors, or callers passing showConnectionState, get the connection state on line
        // two, and the rest get their ANT+ id.
        boolean paired = SensorRegistry.getInstance().isPaired(sensor);
        if (paired || showConnectionState) {
            setConnectionState(sensor.getConnectionState());
        } else {
            int antId = sensor.getAntId();
            if (antId > 0) {
                setTextWithAnimation(line2Text, "ANT+: " + antId, false);
            } else {
                setTextWithAnimation(line2Text, "Unknown ANT+ ID", false);
            }
        }

        // Disabled capabilities take over the status area: the warning icon appears and both the
        // signal and progress views are hidden.
        if (sensor.getDeviceInfo().getCapabilities().isDisabled()) {
            statusIcon.setImageResource(R.drawable.ic_android_risk_notification_24dp);
            statusIcon.setVisibility(View.VISIBLE);
            signalStrengthView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            statusIcon.setVisibility(View.GONE);
            int signalStrength = sensor.getRssi();
            if (signalStrength != 0) {
                signalStrengthView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                signalStrengthView.setRssi(signalStrength);
            } else {
                signalStrengthView.setVisibility(View.GONE);
                // With no RSSI the progress bar is shown only for paired sensors; for unpaired
                // ones its visibility stays unchanged.
                if (paired) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        // Signal strength and pairing progress are hidden in sensor state 6
        if (sensor.getState() == 6) {
            signalStrengthView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Attaching to this view makes the layout's children this item's children, and a subclass
        // layout must still contain the ids below for the fields to be filled.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);

        titleText = findViewById(R.id.uisetupsensorlist_title_tv);
        line2Text = findViewById(R.id.uisetupsensorlist_serial_tv);
        iconImageView = findViewById(R.id.uisetupsensorlist_icon_iv);
        signalStrengthView = findViewById(R.id.uisetupsensorlist_signal_strength_ssv);
        statusIcon = findViewById(R.id.uisetupsensorlist_status_iv);
        progressBar = findViewById(R.id.uisetupsensorlist_pairing_pb);

        setBackgroundResource(R.drawable.b_sensor_detail_item_selector);
    }

    public void setConnectionState(@NonNull Connector.ConnectionState state) {
        // Returns without change when the layout has no second text line.
        if (line2Text == null) {
            return;
        }

        switch (state) {
            case DISCONNECTED:
                setTextWithAnimation(line2Text, R.string.uisetupsensorlist_status_disconnected, false);
                break;
            case CONNECTING:
                setTextWithAnimation(line2Text, R.string.uisetupsensorlist_status_connecting_generic, false);
                break;
            case CONNECTED:
                setTextWithAnimation(line2Text, R.string.uisetupsensorlist_status_connected, false);
                break;
            case DISCONNECTING:
                setTextWithAnimation(line2Text, R.string.uisetupsensorlist_status_disconnecting, false);
                break;
        }
    }

    /**
     * A null listener makes the icon non-clickable and non-focusable but leaves any earlier
     * listener attached.
     */
    public void setOnIconClickListener(@Nullable View.OnClickListener listener) {
        if (listener != null) {
            iconImageView.setClickable(true);
            iconImageView.setFocusable(true);
            iconImageView.setOnClickListener(listener);
        } else {
            iconImageView.setClickable(false);
            iconImageView.setFocusable(false);
        }
    }

    public UISensorDetailItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UISensorDetailItem(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Passing false means unpaired sensors show their ANT+ id rather than their connection state.
     */
    public void updateFromSensor(@NonNull Sensor sensor) {
        refreshView(sensor, false);
    }

    @Nullable
    @Override
    protected ImageView getIconImageView() {
        return iconImageView;
    }

    /**
     * Subclasses override this to supply their own row layout, which inflateContent then inflates.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.uisetupdevices_sensorlist_item;
    }

    @Nullable
    @Override
    protected TextView getLine2TextView() {
        return line2Text;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleText;
    }

}
