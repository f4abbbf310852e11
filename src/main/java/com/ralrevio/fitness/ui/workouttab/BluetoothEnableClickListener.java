/*
 * Handles taps on the no-Bluetooth banner by showing one of two dialogs. When BtleManager reports
 * missing permissions on API level 31 or newer, the dialog's action opens this app's settings
 * screen. Otherwise the action asks BtleManager to enable Bluetooth and, if that succeeds, pushes
 * the stored sensor list back into the layout. Both actions reach the context, layout and sensors
 * through this listener's fields.
 */
package com.ralrevio.fitness.ui.workouttab;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.ralrevio.common.util.SensorList;
import com.ralrevio.connector.conn.devices.btle.abstraction.BtleManager;
import com.ralrevio.fitness.R;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.view.DialogUtils;

class BluetoothEnableClickListener implements View.OnClickListener {
    final WFWorkoutTabSensorLayout layout;
    final SensorList<Sensor> sensors;
    final Context context;

    @Override
    public void onClick(View view) {
        // The permission check applies only from API level 31. Below that level, the
        // enable-request dialog is always shown.
        if (Build.VERSION.SDK_INT >= 31 && !BtleManager.getInstance().hasPermissions(context)) {
            DialogUtils.showDialog(context, 0, null,
                    R.string.workout_tab_Bluetooth_turnon_desc_3,
                    R.string.share_site_enable,
                    R.string.Cancel,
                    new OpenAppSettingsAction(this));
        } else {
            DialogUtils.showDialog(context, 0, null,
                    R.string.Onboarding_enable_bluetooth_request,
                    R.string.ALLOW,
                    R.string.CANCEL,
                    new RetrySensorLoadAction(this));
        }
    }

    BluetoothEnableClickListener(final WFWorkoutTabSensorLayout layout, final Context context, final SensorList<Sensor> sensors) {
        this.layout = layout;
        this.context = context;
        this.sensors = sensors;
    }
}
