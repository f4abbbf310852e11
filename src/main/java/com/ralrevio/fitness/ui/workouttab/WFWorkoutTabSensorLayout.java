/*
 * Shows the workout tab's sensor panel. An empty list gets an empty-state prompt; a non-empty list
 * gets a grid of SensorView tiles and, when Bluetooth is off, a banner. setSensors toggles the
 * views and hands the list to the inner adapter, which reorders that same list in place so that
 * primary, Dircon-linked and some power sensors come first. The grid's span lookup reads sensors
 * back from the adapter and gives those same kinds of sensor a span of 2 instead of 1. Edit and
 * tile taps go to whichever listener is set at the moment of the tap.
 */
package com.ralrevio.fitness.ui.workouttab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.SensorList;
import com.ralrevio.connector.ProductCategories;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BtleManager;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.healthcheck.SensorView;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdsensors.Sensor;

import java.util.ArrayList;

public class WFWorkoutTabSensorLayout extends ConstraintLayout {
    /**
     * Log tag for failures caught while reordering the sensor list.
     */
    private static final @NonNull String TAG = "WorkoutTabSensorLayout";

    /**
     * initViews fills these right after inflation. The rest of the class dereferences them without
     * null checks, so the inflated layout must contain every id looked up there.
     */
    private @Nullable TextView emptyTitle;
    private @Nullable AppCompatImageView emptyIcon;
    private @Nullable TextView sensorsTitle;
    private @Nullable TextView sensorsEdit;
    private @Nullable RecyclerView sensorsRecyclerView;
    private @Nullable View noBtleLayout;
    /**
     * Receives tile taps. It is read at tap time, so it can be set before or after setSensors.
     */
    private @Nullable OnSensorItemClickListener sensorClickListener;
    /**
     * Receives taps on the edit label. It is also installed on the whole layout when the list is
     * empty.
     */
    private @Nullable View.OnClickListener editClickListener;

    public WFWorkoutTabSensorLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public WFWorkoutTabSensorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WFWorkoutTabSensorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and caches its children. All three constructors call it,
     * so the views exist before any setter is used.
     */
    private void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.wf_workout_tab_sensor_layout, this, true);
        emptyTitle = findViewById(R.id.wf_wtsl_empty_title);
        emptyIcon = findViewById(R.id.wf_wtsl_empty_icon);
        sensorsTitle = findViewById(R.id.wf_wtsl_sensors_title);
        sensorsEdit = findViewById(R.id.wf_wtsl_sensors_edit);
        sensorsRecyclerView = findViewById(R.id.wf_wtsl_sensors_recycler_view);
        noBtleLayout = findViewById(R.id.wf_wtsl_sensors_nobtle_layout);

        // The wrapper looks up editClickListener on each tap, so setOnEditSensorsClick takes
        // effect without re-registering.
        sensorsEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editClickListener != null) {
                    editClickListener.onClick(view);
                }
            }
        });

        // The animator and layout manager come from the inflated layout. These casts require a
        // SimpleItemAnimator here and a GridLayoutManager below.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) sensorsRecyclerView.getItemAnimator();

        if (itemAnimator != null) {
            // Stops tiles from animating on the change notifications that setSensors sends for
            // every position.
            itemAnimator.setSupportsChangeAnimations(false);

            // The span lookup is installed only when an item animator exists.
            GridLayoutManager layoutManager = (GridLayoutManager) sensorsRecyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    SensorAdapter adapter = (SensorAdapter) sensorsRecyclerView.getAdapter();

                    if (adapter != null) {
                        Sensor sensor = adapter.getSensor(position);
                        boolean isPrimary = SegmentUtils.isPrimarySensor(null, sensor.getId());
                        // Having a Dircon Ethernet link is only a precondition here. The loop
                        // below also requires that link to be connected or connecting.
                        boolean isRemote = sensor.getLinkedSensor(ProductType.WAHOO_DIRCON_ETHERNET) != null;

                        if (isPrimary) {
                            return 2;
                        }

                        if (isRemote) {
                            for (DirconSensor extern : sensor.getLinkedSensors(false)) {
                                if (extern.getProductType() == ProductType.WAHOO_DIRCON_ETHERNET && (extern.getConnectionState().isConnected() || extern.getConnectionState().isConnecting())) {
                                    return 2;
                                }
                            }
                        }

                        if (sensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT && sensor.getLinkedSensors(true).size() > 0) {
                            return 2;
                        }

                        if (sensor.getProductType() == ProductType.WAHOO_KICKR_ROLLR) {
                            for (DirconSensor dSensor : sensor.getSubSensors(true)) {
                                if (dSensor.getProductType().getCategory() == ProductCategories.Category.BIKE_POWER) {
                                    return 2;
                                }
                            }
                        }
                    }

                    return 1;
                }
            });
        }
    }

    /**
     * Moves qualifying sensors to the front of the caller's list, changing it in place. Three
     * passes collect candidates into remotes: first left pedals with linked sensors, then ROLLR
     * units with a bike-power sub-sensor, then primary or Dircon-connected sensors. Each candidate
     * is then removed and reinserted at index 0, so later entries end up ahead of earlier ones.
     * Example: in [A, B, C], where C is a pedal and A is primary, remotes becomes [C, A], and the
     * list goes to [C, A, B] and then [A, C, B].
     */
    private void sortRemoteSensorsFirst(@NonNull SensorList<Sensor> sensors) {
        try {
            ArrayList<Sensor> remotes = new ArrayList<>();

            for (Sensor sensor : sensors) {
                if (sensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT && sensor.getLinkedSensors(true).size() > 0) {
                    remotes.add(sensor);
                }
            }

            for (Sensor sensor : sensors) {
                if (sensor.getProductType() == ProductType.WAHOO_KICKR_ROLLR) {
                    for (DirconSensor dSensor : sensor.getSubSensors(true)) {
                        if (dSensor.getProductType().getCategory() == ProductCategories.Category.BIKE_POWER) {
                            remotes.add(sensor);
                            // Stops a ROLLR with several bike-power sub-sensors from being added
                            // more than once by this pass.
                            break;
                        }
                    }
                }
            }

            for (Sensor sensor : sensors) {
                boolean isPrimary = SegmentUtils.isPrimarySensor(null, sensor.getId());
                boolean connected = false;

                // Any connected or connecting Dircon entry makes the sensor count as connected
                for (DirconSensor extern : sensor.getLinkedSensors(false)) {
                    if (extern.getProductType() == ProductType.WAHOO_DIRCON_ETHERNET) {
                        connected = connected || extern.getConnectionState().isConnecting() || extern.getConnectionState().isConnected();
                    }
                }

                if (isPrimary || connected) {
                    remotes.add(sensor);
                }
            }

            // A sensor collected by more than one pass appears more than once in remotes. Each
            // move to index 0 overrides the previous one, so the sensor's last entry decides its
            // final place.
            for (Sensor sensor : remotes) {
                sensors.remove(sensor);
                sensors.add(0, sensor);
            }
        } catch (Exception e) {
            Logger.log(TAG, "sortSensorsForRemoteSensors", e.toString());
        }
    }

    /**
     * For the empty state, the new listener takes effect only at the next setSensors call. The
     * edit label reads it on every tap.
     */
    public void setOnEditSensorsClick(@Nullable View.OnClickListener listener) {
        editClickListener = listener;
    }

    public void setOnSensorItemClickListener(@Nullable OnSensorItemClickListener listener) {
        sensorClickListener = listener;
    }

    /**
     * Switches between the empty and the populated state, and does nothing if the view has no
     * context. For a non-empty list, the adapter and the Bluetooth banner listener keep the same
     * list object, and that list is reordered in place.
     */
    public void setSensors(@NonNull SensorList<Sensor> sensors) {
        Context context = getContext();

        if (context == null) return;

        if (sensors.size() == 0) {
            sensorsTitle.setVisibility(GONE);
            sensorsEdit.setVisibility(GONE);
            // Detaching the adapter means the next non-empty call builds a new SensorAdapter.
            sensorsRecyclerView.setAdapter(null);

            setBackgroundResource(R.drawable.uiitem_selector);
            // Captures the current edit listener, so the empty panel itself acts as the edit
            // button.
            setOnClickListener(editClickListener);

            // On empty state we show the no sensor text
            emptyTitle.setVisibility(VISIBLE);
            emptyIcon.setVisibility(VISIBLE);
            noBtleLayout.setVisibility(GONE);
        } else {
            setBackgroundResource(R.color.white);
            // Clearing the click listener stops taps on the populated panel from opening edit.
            setOnClickListener(null);

            // if we have sensors, hide the no sensor text
            emptyTitle.setVisibility(GONE);
            emptyIcon.setVisibility(GONE);

            sensorsTitle.setText(R.string.Linked_Sensors);
            sensorsTitle.setVisibility(VISIBLE);
            sensorsEdit.setVisibility(VISIBLE);
            sensorsRecyclerView.setVisibility(VISIBLE);

            // Reusing the existing adapter lets it work out range notifications from the old and
            // new sizes.
            if (sensorsRecyclerView.getAdapter() != null) {
                SensorAdapter adapter = (SensorAdapter) sensorsRecyclerView.getAdapter();
                adapter.setSensors(sensors);
            } else {
                // The wrapper defers to sensorClickListener at tap time, so a later
                // setOnSensorItemClickListener call still applies.
                sensorsRecyclerView.setAdapter(new SensorAdapter(sensors, new OnSensorItemClickListener() {
                    @Override
                    public void onSensorClick(@NonNull Sensor sensor) {
                        if (sensorClickListener != null) {
                            sensorClickListener.onSensorClick(sensor);
                        }
                    }
                }));
            }

            // The banner listener keeps this list, so a successful enable from its dialog can call
            // setSensors again with it.
            if (BtleManager.getInstance().isEnabled(context)) {
                noBtleLayout.setVisibility(GONE);
                noBtleLayout.setOnClickListener(null);
            } else {
                noBtleLayout.setVisibility(VISIBLE);
                noBtleLayout.setOnClickListener(new BluetoothEnableClickListener(this, context, sensors));
            }
        }
    }

    /**
     * Callback for taps on a sensor tile; it receives that tile's sensor.
     */
    public interface OnSensorItemClickListener {
        void onSensorClick(Sensor sensor);
    }

    /**
     * Holds one SensorView tile. The cast requires item views built by
     * SensorAdapter.onCreateViewHolder.
     */
    private static class SensorViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        SensorView sensorView;

        public SensorViewHolder(@NonNull View itemView) {
            super(itemView);

            sensorView = (SensorView) itemView;
        }

        /**
         * A new click listener is set on each bind, so a recycled holder reports its current
         * sensor rather than the first one it was bound to.
         */
        void bind(@NonNull final Sensor sensor, @NonNull final OnSensorItemClickListener listener) {
            sensorView.setSensor(sensor);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSensorClick(sensor);
                }
            });
        }
    }

    /**
     * Non-static so it can call the outer sortRemoteSensorsFirst. Both the constructor and
     * setSensors reorder the incoming list before it is shown.
     */
    private class SensorAdapter extends RecyclerView.Adapter<SensorViewHolder> {
        @NonNull
        OnSensorItemClickListener itemClickListener;
        @NonNull
        private SensorList<Sensor> sensors;

        SensorAdapter(@NonNull SensorList<Sensor> sensors, @NonNull OnSensorItemClickListener listener) {
            this.sensors = sensors;
            this.itemClickListener = listener;

            sortRemoteSensorsFirst(sensors);
        }

        @NonNull
        @Override
        public SensorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            SensorView sensorView = new SensorView(context);

            return new WFWorkoutTabSensorLayout.SensorViewHolder(sensorView);
        }

        /**
         * Sorts the new list, then compares the old and new item counts to choose range
         * notifications. Example: going from 5 to 3 sensors marks positions 0 to 2 as changed and
         * removes 2 items starting at 3. Going from 3 to 5 marks 0 to 2 as changed and inserts 2
         * items at 3.
         */
        void setSensors(@NonNull SensorList<Sensor> sensors) {
            sortRemoteSensorsFirst(sensors);

            // Must be read before the field is replaced, because getItemCount reads the current
            // list.
            int oldStemSize = getItemCount();

            this.sensors = sensors;

            int newStemSize = getItemCount();

            // Starting from empty, every new item counts as an insertion.
            if (oldStemSize == 0) {
                notifyItemRangeInserted(0, newStemSize);
            } else if (oldStemSize > newStemSize) {
                notifyItemRangeChanged(0, newStemSize);
                notifyItemRangeRemoved(newStemSize, oldStemSize - newStemSize);
            } else if (oldStemSize < newStemSize) {
                notifyItemRangeChanged(0, oldStemSize);
                notifyItemRangeInserted(oldStemSize, newStemSize - oldStemSize);
            } else {
                // With equal sizes, every position is marked changed, which rebinds all tiles.
                notifyItemRangeChanged(0, newStemSize);
            }
        }

        @Override
        public int getItemCount() {
            return sensors.size();
        }

        @NonNull
        Sensor getSensor(int position) {
            return sensors.get(position);
        }

        @Override
        public void onBindViewHolder(@NonNull SensorViewHolder holder, int position) {
            holder.bind(getSensor(position), itemClickListener);
        }
    }
}
