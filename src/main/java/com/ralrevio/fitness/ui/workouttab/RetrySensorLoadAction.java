/*
 * Dialog action that asks BtleManager to enable Bluetooth. Only when that call returns true does
 * it re-run the layout's setSensors with the stored list, so the banner and the grid refresh.
 */
package com.ralrevio.fitness.ui.workouttab;

import com.ralrevio.connector.conn.devices.btle.abstraction.BtleManager;
import com.ralrevio.support.view.DialogUtils;

class RetrySensorLoadAction extends DialogUtils.Action {
    final BluetoothEnableClickListener listener;

    @Override
    public void onConfirm() {
        if (BtleManager.getInstance().enable(listener.context)) {
            listener.layout.setSensors(listener.sensors);
        }
    }

    RetrySensorLoadAction(final BluetoothEnableClickListener listener) {
        this.listener = listener;
    }
}
