/*
 * Base for trainer mode fragments whose plus and minus buttons use repeating touch listeners. On
 * each repeat, a listener maps the pressed view's id to a step size and an optional SimValueType
 * and passes both to setSimValue. Subclasses implement setSimValue, getSimValue and
 * refreshSimValues, and refresh chains into refreshSimValues.
 */
package com.ralrevio.fitness.ui.workout.kickr;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseFragment;

public abstract class WFKickrModeFragment extends BaseFragment {

    protected abstract void setSimValue(float diff, @Nullable SimValueType simValueType);

    protected abstract float getSimValue(@Nullable SimValueType simValueType);

    protected abstract void refreshSimValues();

    @Override
    public void onPause() {
        // Both listeners are stopped on pause so that a button still held down stops changing
        // values while the fragment is not in front.
        super.onPause();
        incrementListener.stop();
        decrementListener.stop();
    }

    @Override
    protected void refresh() {
        super.refresh();
        refreshSimValues();
    }

    @NonNull
    protected final RepeatingTouchListener decrementListener = new RepeatingTouchListener() {
        // The power 100 minus id gives -100, power 10 minus gives -10, and any other id gives -1.
        // The type is WIND or SLOPE only for the two sim ids and null otherwise. For example, wind
        // minus sends (-1, WIND) and power 10 minus sends (-10, null).
        @Override
        public void onRepeat(@NonNull View v) {
            int id = v.getId();
            float diff = -1.0F;
            if (id == R.id.kwf_erg_power_100_minus) {
                diff = -100.0F;
            } else if (id == R.id.kwf_erg_power_10_minus) {
                diff = -10.0F;
            }

            SimValueType simValueType = null;
            if (id == R.id.kwfs_sim_wind_minus) {
                simValueType = SimValueType.WIND;
            } else if (id == R.id.kwfs_sim_slope_minus) {
                simValueType = SimValueType.SLOPE;
            }

            setSimValue(diff, simValueType);
        }
    };

    @NonNull
    protected RepeatingTouchListener incrementListener = new RepeatingTouchListener() {
        // Mirrors the decrement listener with positive steps. Power 100 plus sends (100, null),
        // slope plus sends (1, SLOPE), and any unmatched id sends (1, null).
        @Override
        protected void onRepeat(@NonNull View v) {
            int id = v.getId();
            float diff = 1.0F;
            if (id == R.id.kwf_erg_power_100_plus) {
                diff = 100.0F;
            } else if (id == R.id.kwf_erg_power_10_plus) {
                diff = 10.0F;
            }

            SimValueType simValueType = null;
            if (id == R.id.kwfs_sim_wind_plus) {
                simValueType = SimValueType.WIND;
            } else if (id == R.id.kwfs_sim_slope_plus) {
                simValueType = SimValueType.SLOPE;
            }

            setSimValue(diff, simValueType);
        }
    };

    public enum SimValueType {
        SLOPE,
        WIND,
    }

}
