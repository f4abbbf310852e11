/*
 * Builds one row of the gear list by inflating its layout into itself. It labels the row with the
 * gear number and shows the tooth count in an up/down control that reports changes to the caller's
 * listener.
 */
package com.ralrevio.support.cfg.bike.gear;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralrevio.support.R;
import com.ralrevio.support.view.StdIntegerUpDownView;

@SuppressWarnings("CanBeFinal")
public class CruxBikeGearCfgItem extends LinearLayout {

    public CruxBikeGearCfgItem(@NonNull Context context, final int gearIndex, int toothCount, StdIntegerUpDownView.Listener listener) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.crux_bike_gear_cfg_builder_item, this, true);

        TextView gearText = (TextView) findViewById(R.id.cbgcbi_text);
        StdIntegerUpDownView toothCountView = (StdIntegerUpDownView) findViewById(R.id.cbgcbi_value);

        // gearIndex is zero-based, so index 0 is labelled "Gear #1".
        gearText.setText("Gear #" + (gearIndex + 1));
        toothCountView.setValue(toothCount);
        toothCountView.setListener(listener);
    }
}
