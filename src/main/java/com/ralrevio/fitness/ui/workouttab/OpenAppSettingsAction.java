/*
 * Dialog action that, on confirm, opens the system's application details screen for the package
 * that owns the listener's context.
 */
package com.ralrevio.fitness.ui.workouttab;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralrevio.support.view.DialogUtils;

class OpenAppSettingsAction extends DialogUtils.Action {
    final BluetoothEnableClickListener listener;

    @Override
    protected void onConfirm() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI tells the settings screen which app's details page to show.
        Uri uri = Uri.fromParts("package", listener.context.getPackageName(), null);
        intent.setData(uri);

        listener.context.startActivity(intent);
    }

    OpenAppSettingsAction(final BluetoothEnableClickListener listener) {
        this.listener = listener;
    }
}
