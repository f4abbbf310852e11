/*
 * Sensor list row for one power pedal that adds a battery icon and percentage to the shared
 * UISensorDetailItem row. Both update paths, refreshFromProcessor for a DirconSensor and
 * refreshView for a Sensor, set a left or right pedal title and then pass connection state,
 * product type, RSSI and battery values to updateStatus. updateStatus drives the status text, the
 * signal or progress indicator and the battery views, which onCreateView looks up after the base
 * setup.
 */
package com.ralrevio.support.ui.sensor.powerpedals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.Connector;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdsensors.BatteryState;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.setupdevices.UISensorDetailItem;

class UIPowerPedalsSensorDetailItem extends UISensorDetailItem {

    @NonNull
    private static final String TAG = "UIPPSensorDetailItem";

    /**
     * Found in onCreateView and hidden whenever the pedal is not connected or has no battery
     * reading.
     */
    @Nullable
    private AppCompatImageView batteryIcon;

    @Nullable
    private TextView batteryPercentText;

    public UIPowerPedalsSensorDetailItem(@NonNull Context context) {
        super(context);
    }

    public UIPowerPedalsSensorDetailItem(@NonNull Context context,
                                         @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIPowerPedalsSensorDetailItem(@NonNull Context context, @Nullable AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.uip_power_pedals_sensor_detail_item;
    }

    @Override
    public void updateFromSensor(@NonNull Sensor sensor) {
        refreshView(sensor, true);
    }

    @Override
    public void refreshFromProcessor(@NonNull DirconSensor sensor) {
        Context context = getContext();

        // Only the left product type gets the left title; any other product type, not just the
        // right pedal, gets the right title.
        if (sensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            setTitle(R.string.uisetupsensorlist_bluetooth_pp_left, false);
        } else {
            setTitle(R.string.uisetupsensorlist_bluetooth_pp_right, false);
        }

        updateStatus(sensor.getConnectionState(), sensor.getProductType(), sensor.getRssi(), sensor.getBatteryPercent(), sensor.isBatteryCharging());
    }

    @Override
    public void refreshView(@NonNull Sensor sensor, boolean showConnectionState) {
        Context context = getContext();

        if (sensor.getProductType() != ProductType.WAHOO_POWER_PEDALS_LEFT) {
            Logger.e(TAG, "refreshView StdSensor not left Wahoo Power Pedals");
        }

        setTitle(R.string.uisetupsensorlist_bluetooth_pp_left, false);

        // Battery data comes from the Sensor's BatteryState here, whereas the DirconSensor path
        // reads it directly from the sensor.
        BatteryState bat = sensor.getBatteryState();

        updateStatus(sensor.getConnectionState(), sensor.getProductType(), sensor.getRssi(), bat.getBatteryPercent(), bat.isBatteryCharging());
    }

    /**
     * signalStrength 0 means no reading and batteryPercent -1 means unknown; each changes which
     * indicators are shown.
     */
    public void updateStatus(@NonNull Connector.ConnectionState connectionState, @NonNull ProductType productType, int signalStrength, int batteryPercent, boolean isCharging) {
        switch (connectionState) {
            case DISCONNECTED:
                setStatusText(R.string.uisetupsensorlist_status_disconnected, false);
                break;
            case CONNECTING:
                // Only this state has side-specific text, and a product type other than the right
                // pedal gets the left wording.
                setStatusText(productType == ProductType.WAHOO_POWER_PEDALS_RIGHT ? R.string.uisetupsensorlist_status_connecting_powerpedals_right : R.string.uisetupsensorlist_status_connecting_powerpedals_left, false);
                break;
            case CONNECTED:
                setStatusText(R.string.uisetupsensorlist_status_connected, false);
                break;
            case DISCONNECTING:
                setStatusText(R.string.uisetupsensorlist_status_disconnecting, false);
                break;
        }

        // A nonzero RSSI swaps the progress bar for the signal view; with no RSSI a connected
        // pedal keeps the progress bar INVISIBLE, reserving its space, and an unconnected one
        // shows it.
        if (signalStrength != 0) {
            signalStrengthView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            signalStrengthView.setRssi(signalStrength);
        } else {
            signalStrengthView.setVisibility(View.GONE);
            if (connectionState.isConnected()) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        // Battery views become INVISIBLE rather than GONE, so the row does not shift; a connected
        // pedal reporting -1 hides both and returns before any text is set.
        if (!connectionState.isConnected() || batteryPercent == -1) {
            batteryIcon.setVisibility(View.INVISIBLE);
            batteryPercentText.setVisibility(View.INVISIBLE);
            return;
        }

        batteryIcon.setVisibility(View.VISIBLE);
        batteryPercentText.setVisibility(View.VISIBLE);

        String batteryPercentString = batteryPercent + "%";
        batteryPercentText.setText(batteryPercentString);

        // Charging wins over level: 15% while charging shows the charging icon, 15% otherwise
        // shows the low icon, and 21% or more shows the full icon.
        if (isCharging) {
            batteryIcon.setImageResource(R.drawable.ic_battery_charging_24dp);
        } else if (batteryPercent <= 20) {
            batteryIcon.setImageResource(R.drawable.ic_battery_low_24dp);
        } else {
            batteryIcon.setImageResource(R.drawable.ic_battery_full_24dp);
        }
    }

    @Override
    protected void onCreateView(@NonNull Context context) {
        super.onCreateView(context);

        // updateStatus uses both fields directly, so the layout from getLayoutRes must contain
        // these ids.
        batteryIcon = findViewById(R.id.uip_power_pedals_sensor_detail_battery_icon_iv);
        batteryPercentText = findViewById(R.id.uip_power_pedals_sensor_detail_battery_status_tv);

        setBackgroundResource(R.color.b_selector_bordered_layout_no_padding);
    }

}
