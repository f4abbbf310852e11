/*
 * Lets the user edit the tooth counts of one bike gear set for one sensor, where gearType 0 means
 * front and 1 means rear. The config object is read from StdCfgSensor when the view is created, on
 * every resume, and whenever the StdCfgManager listener reports a matching change. That listener
 * runs only between onStart and onStop. refreshView rebuilds one row per cog from the object it
 * holds. Add, remove and tooth-count edits change that object and write all of it back through
 * save.
 */
package com.ralrevio.support.cfg.bike.gear;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.managers.StdFragment;
import com.ralrevio.support.view.StdIntegerUpDownView;

public class CruxBikeGearCfgListFragment extends StdFragment {

    @SuppressWarnings("FieldCanBeLocal")
    private CruxBikeGearCfg mCruxBikeGearCfg;

    private LinearLayout mList;

    /**
     * Filters changes by sensor id, then pairs FRONT_GEAR_CFG with gearType 0 and REAR_GEAR_CFG
     * with gearType 1. For example, a rear change while the front set is shown is ignored. The app
     * token is not compared.
     */
    private final StdCfgManager.Listener mStdCfgManagerListener = new StdCfgManager.Listener() {

        @Override
        protected void onSensorCfgChanged(String appToken, int sensorId,
                                          @NonNull StdSensorCfgType type, String key) {
            if (sensorId != getSensorId()) {
                // Not interested
                return;
            }

            final int gearType = getGearType();
            if ((type == StdSensorCfgType.FRONT_GEAR_CFG) && (gearType == 0)) {
                Log.d(TAG(), "onSensorCfgChanged", appToken, sensorId, type);
                mCruxBikeGearCfg = StdCfgSensor.getCruxBikeGearCfg(getAppToken(), getSensorId(), gearType);
                refreshView();
            } else if ((type == StdSensorCfgType.REAR_GEAR_CFG) && (gearType == 1)) {
                Log.d(TAG(), "onSensorCfgChanged", appToken, sensorId, type);
                mCruxBikeGearCfg = StdCfgSensor.getCruxBikeGearCfg(getAppToken(), getSensorId(), gearType);
                refreshView();
            }
        }
    };

    @Override
    protected String TAG() {
        return "CruxBikeGearCfgListFragment";
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public StdCfgManager cfg() {
        return StdCfgManager.get();
    }

    public int getLayoutId() {
        return R.layout.crux_bike_gear_cfg_builder_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);

        // Kept so that refreshView can rebuild the rows without looking the view up again.
        mList = (LinearLayout) view.findViewById(R.id.cbgcbf_list);

        final View add = view.findViewById(R.id.cbgcbf_add);
        // The add and remove buttons are optional in the layout, so each is wired only if found.
        if (add != null) {
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCruxBikeGearCfg == null) {
                        Log.e(TAG(), "onClick mCruxBikeGearCfg is null");
                        return;
                    }

                    // The list is not redrawn here. It is redrawn when the change listener reports
                    // the saved config, or on the next resume.
                    mCruxBikeGearCfg.addCog();
                    save();
                }
            });
        }

        final View remove = view.findViewById(R.id.cbgcbf_remove);
        if (remove != null) {
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCruxBikeGearCfg == null) {
                        Log.e(TAG(), "onClick mCruxBikeGearCfg is null");
                        return;
                    }

                    mCruxBikeGearCfg.removeCog();
                    save();
                }
            });
        }

        // Loaded on view creation, reloaded in onResume and when mStdCfgManagerListener reports a
        // change. refreshView only redraws this object and does not reload it from storage.
        mCruxBikeGearCfg = StdCfgSensor.getCruxBikeGearCfg(getAppToken(), getSensorId(), getGearType());

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG(), "onResume");
        super.onResume();
        // Reloads on every resume so that changes stored while the screen was hidden are shown.
        mCruxBikeGearCfg = StdCfgSensor.getCruxBikeGearCfg(getAppToken(), getSensorId(), getGearType());
        refreshView();
    }

    @Override
    public void onStart() {
        Log.d(TAG(), "onStart");
        super.onStart();
        // Registering here and unregistering in onStop keeps change callbacks limited to while the
        // fragment is started.
        mStdCfgManagerListener.start(getActivityNonNull());
    }

    @Override
    public void onStop() {
        Log.d(TAG(), "onStop");
        super.onStop();
        mStdCfgManagerListener.stop();
    }

    /////////////////////////////////////////////////////////////////////////////////////

    private String getAppToken() {
        return getArgumentsNonNull().getString("appToken");
    }

    private int getGearType() {
        // create stores gearType with putSerializable, so it is read back the same way and
        // unboxed.
        return (Integer) getArgumentsNonNull().getSerializable("gearType");
    }

    /**
     * Stops early, with only a log, when the view, its context or mList is missing.
     */
    private void refreshView() {
        final View view = getView();
        if (view == null) {
            Log.e(TAG(), "refreshView no view");
            return;
        }

        final Context context = view.getContext();
        if (context == null) {
            Log.e(TAG(), "refreshView context is null");
            return;
        }

        if (mList == null) {
            Log.e(TAG(), "refreshView mList is null");
            return;
        }

        // Rows are cleared before the null check, so a missing config leaves an empty list rather
        // than stale rows.
        mList.removeAllViews();

        if (mCruxBikeGearCfg == null) {
            Log.e(TAG(), "refreshView mCruxBikeGearCfg is null");
            return;
        }

        final int count = mCruxBikeGearCfg.getCogCount();
        for (int i = 0; i < count; i++) {
            int toothCount = mCruxBikeGearCfg.getCogToothCount(i);
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int finalGearIndex = i;
            CruxBikeGearCfgItem item = new CruxBikeGearCfgItem(context, i, toothCount, new StdIntegerUpDownView.Listener() {
                @Override
                public void onChange(final int toothCount) {
                    Log.d(TAG(), "onChange", finalGearIndex, toothCount);
                    // setCogToothCount returns false when the value is rejected. Redrawing then
                    // resets the control to the value still held, instead of leaving the rejected
                    // number on screen.
                    if (mCruxBikeGearCfg.setCogToothCount(finalGearIndex, toothCount)) {
                        save();
                    } else {
                        refreshView();
                    }
                }
            });
            mList.addView(item);
        }
    }

    private void save() {
        if (mCruxBikeGearCfg == null) {
            Log.e(TAG(), "save mCruxBikeGearCfg is null");
            return;
        }
        // Writes the whole object back under the same app token, sensor id and gear type it was
        // loaded with.
        StdCfgSensor.setCruxBikeGearCfg(getAppToken(), getSensorId(), getGearType(), mCruxBikeGearCfg);
    }

    private int getSensorId() {
        // getInt gives 0 when the argument is missing.
        return getArgumentsNonNull().getInt("sensorId");
    }

    public static CruxBikeGearCfgListFragment create(String appToken, int sensorId, int gearType) {
        CruxBikeGearCfgListFragment f = new CruxBikeGearCfgListFragment();
        Bundle args = new Bundle();
        args.putString("appToken", appToken);
        args.putInt("sensorId", sensorId);
        // The int is boxed to an Integer by putSerializable, which matches how getGearType reads
        // it.
        args.putSerializable("gearType", gearType);
        f.setArguments(args);
        return f;
    }
}
