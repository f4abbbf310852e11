/*
 * Vertical list of StdZoneViewItem rows, rebuilt by refreshView from an array of StdZone. In the
 * layout editor fixed sample zones are drawn instead, but the given array is still stored for
 * getZones.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralrevio.support.R;
import com.ralrevio.support.resources.StdZone;

public class StdZoneView extends LinearLayout {
    private StdZone[] zones = new StdZone[0];

    public StdZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public StdZone[] getZones() {
        return zones;
    }

    public void refreshView(StdZone[] zones) {
        this.zones = zones;
        removeAllViews();
        Context context = getContext();

        if (isInEditMode()) {
            StdZone[] exampleZones = new StdZone[] {
                    new StdZone(R.color.std_zone_red, R.string.hr_zone_PEAK, 171, 180, 0),
                    new StdZone(R.color.std_zone_orange, R.string.hr_zone_HARD, 153, 171, 1),
                    new StdZone(R.color.std_zone_green, R.string.hr_zone_CARDIO, 141, 153, 2),
                    new StdZone(R.color.std_zone_dkblue, R.string.hr_zone_FAT_BURN, 120, 141, 3),
                    new StdZone(R.color.std_zone_gray, R.string.hr_zone_EASY, 0, 120, 4)
            };
            addZones(context, exampleZones);
        } else {
            addZones(context, zones);
        }
    }

    private void addZones(Context context, StdZone[] zones) {
        StdZoneViewItem view = null;
        for (StdZone zone : zones) {
            view = new StdZoneViewItem(context, zone);
            // Each item is inserted at index 0, so rows appear in reverse array order; for the
            // sample array the easy zone ends up on top and the peak zone at the bottom.
            addView(view, 0);
        }
        // view holds the last array element's item, which is now the top row; an empty array
        // creates no item and skips setMaxZone.
        if (view != null) {
            view.setMaxZone();
        }
    }
}
