/*
 * Builds a vertical list of rows, one for each DetailItem that a Sensor reports among its
 * capabilities, and fills each row with a formatted reading. populate must run first. It gathers
 * the sensor's basic and advanced capability types into a set, skips items ruled out by product
 * type or fixed rules, and creates a row for each remaining item whose mapped capability is in the
 * set. Rows are kept in detailViews so that repeated calls add no duplicates. refresh then passes
 * each stored row to updateDetail, which reads a metric or processor from the sensor and shows
 * either a value or a loading placeholder.
 */
package com.ralrevio.fitness.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.connector.ProductFamily;
import com.ralrevio.connector.capabilities.Capabilities;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityIds;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.fitness.R;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.kickr.KickrManager;
import com.ralrevio.support.spindown.SpinDownFragment;
import com.ralrevio.support.stdprocessors.BatteryProcessor;
import com.ralrevio.support.stdprocessors.BrakeStrengthProcessor;
import com.ralrevio.support.stdprocessors.CadenceProcessor;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdprocessors.FirmwareProcessor;
import com.ralrevio.support.stdprocessors.RunCadenceProcessor;
import com.ralrevio.support.stdprocessors.RunSpeedProcessor;
import com.ralrevio.support.stdprocessors.SpeedProcessor;
import com.ralrevio.support.stdprocessors.TiltProcessor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdworkout.Metric;
import com.ralrevio.support.stdworkout.WorkoutFormatter;
import com.ralrevio.support.ui.common.DetailView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows one row for each kind of data that a sensor supports, with its current value.
 */
public class WFSensorDetailsCapabilitiesView extends LinearLayout {

    /**
     * One constant per possible row. populate walks them in declaration order and appends each
     * accepted row with addView, so this order is the on-screen order of the rows.
     */
    private enum DetailItem {
        BikeCadence,
        BikePower,
        BikeSpeed,
        Heartrate,
        RunCadence,
        RunSpeed,
        SpinDown,
        BrakeStrength,
        WheelCirc,
        Tilt,
        FirmwareVersion,
        Battery,
        GearDisplay;

        /**
         * Cached because values() returns a new array on every call, and populate iterates it each
         * time it runs.
         */
        static final DetailItem[] VALUES = DetailItem.values();

        /**
         * Maps each item to the capability type that must be in the sensor's capability set before
         * populate creates its row. BikeSpeed and WheelCirc both map to WheelRevs.
         */
        Capabilities.Type getCapability() {
            switch (this) {
                case BikePower:
                    return Capabilities.Type.BikePower;
                case BikeCadence:
                    return Capabilities.Type.CrankRevs;
                case BikeSpeed:
                    return Capabilities.Type.WheelRevs;
                case Heartrate:
                    return Capabilities.Type.Heartrate;
                case RunCadence:
                    return Capabilities.Type.RunStepRate;
                case RunSpeed:
                    return Capabilities.Type.RunSpeed;
                case SpinDown:
                    return Capabilities.Type.SpinDown;
                case BrakeStrength:
                    return Capabilities.Type.SpinDownAdvanced;
                case WheelCirc:
                    return Capabilities.Type.WheelRevs;
                case Tilt:
                    return Capabilities.Type.KickrAdvanced;
                case FirmwareVersion:
                    return Capabilities.Type.FirmwareVersion;
                case Battery:
                    return Capabilities.Type.Battery;
                case GearDisplay:
                    return Capabilities.Type.GearSelection;
            }

            // Reached only if a constant is added without a case above, so a new item must be
            // mapped here.
            throw new AssertionError();
        }
    }

    /**
     * DecimalFormat is not synchronized, so every use of these shared instances goes through a
     * lock on the instance. The formatter uses the default locale's symbols and half-even
     * rounding, so 12.34 gives "12.3" and 0.26 gives "0.3", with a locale-specific decimal
     * separator.
     */
    @NonNull
    private final static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
    @NonNull
    private final static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    @NonNull
    private static String formatOneDecimal(double d) {
        synchronized (ONE_DECIMAL_FORMAT) {
            return ONE_DECIMAL_FORMAT.format(d);
        }
    }

    @NonNull
    private static String formatTwoDecimal(double d) {
        synchronized (TWO_DECIMAL_FORMAT) {
            return TWO_DECIMAL_FORMAT.format(d);
        }
    }

    /**
     * Rows created so far, keyed by item. populate checks it to avoid adding a row twice, and
     * refresh iterates it. The map's iteration order does not affect layout, because positions are
     * fixed when the views are added.
     */
    @NonNull
    final Map<DetailItem, DetailView> detailViews = new HashMap<>();

    /**
     * Counts clicks on the brake strength row across refreshes. It is reset to 0 once it reaches
     * 5.
     */
    private int tapCount = 0;

    public interface ParentListener {
        void onTapsReached();
    }

    @Nullable
    private ParentListener parent;

    /**
     * Reads the field once and returns a no-op listener when none is set, so click handling never
     * needs a null check.
     */
    @NonNull
    private ParentListener getParentListener() {
        ParentListener parentListener = parent;
        if (parentListener != null) {
            return parentListener;
        } else {
            return new ParentListener() {
                @Override
                public void onTapsReached() {
                }
            };
        }
    }

    /**
     * Passing null clears the listener, after which reaching the tap count does nothing.
     */
    public void setParent(@Nullable ParentListener parent) {
        this.parent = parent;
    }

    public WFSensorDetailsCapabilitiesView(Context context) {
        super(context);
    }

    public WFSensorDetailsCapabilitiesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WFSensorDetailsCapabilitiesView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a row with a fixed grey icon colour, a 20dp icon and a white background, then sets
     * the icon and title for the item. Some titles come from string resources and others are
     * literal text.
     */
    @NonNull
    private DetailView createDetailView(@NonNull DetailItem detailItem) {
        final Resources res = getResources();

        final DetailView detailView = new DetailView(getContext());
        detailView.setIconColor(R.color.grey_1);
        detailView.setIconSizeDp(20);
        detailView.setBackgroundColor(res.getColor(R.color.white));

        switch (detailItem) {
            case BikeCadence:
                detailView.setIconResource(R.drawable.ic_data_cadence);
                detailView.setTitle(R.string.device_details_item_cadence, false);
                break;
            case BikePower:
                detailView.setIconResource(R.drawable.ic_data_power);
                detailView.setTitle(R.string.device_details_item_power, false);
                break;
            case BikeSpeed:
                detailView.setIconResource(R.drawable.ic_data_speed);
                detailView.setTitle(R.string.device_details_item_speed, false);
                break;
            case Heartrate:
                detailView.setIconResource(R.drawable.ic_data_heartrate);
                detailView.setTitle(R.string.device_details_item_heartrate, false);
                break;
            case RunCadence:
                detailView.setIconResource(R.drawable.ic_data_stride);
                detailView.setTitle(R.string.device_details_item_step, false);
                break;
            case RunSpeed:
                detailView.setIconResource(R.drawable.ic_data_speed);
                detailView.setTitle(R.string.device_details_item_speed, false);
                break;
            case SpinDown:
                detailView.setIconResource(R.drawable.ic_data_speed);
                detailView.setTitle(R.string.device_details_item_last_spindown, false);
                break;
            case BrakeStrength:
                detailView.setIconResource(R.drawable.ic_data_speed);
                detailView.setTitle(R.string.device_details_item_brake_strength, false);
                break;
            case WheelCirc:
                detailView.setIconResource(R.drawable.ic_data_speed);
                detailView.setTitle("Wheel circumference", false);
                break;
            case Tilt:
                detailView.setIconResource(R.drawable.ic_data_tilt);
                detailView.setTitle("Tilt", false);
                break;
            case FirmwareVersion:
                detailView.setIconResource(R.drawable.ic_data_firmware);
                detailView.setTitle("Firmware Version", false);
                break;
            case Battery:
                detailView.setIconResource(R.drawable.ic_data_battery);
                detailView.setTitle("Battery Level", false);
                break;
            case GearDisplay:
                detailView.setIconResource(R.drawable.ic_gears);
                detailView.setTitle(R.string.bdefn_name_gear_selection_number, false);
                break;
        }

        return detailView;
    }

    /**
     * Rewrites one row from the sensor's current state. Every path ends in setDetailText or
     * setDetailLoading, except the Battery case described below. isConnected is read once and used
     * by the cases that require a connection.
     */
    private void updateDetail(@NonNull Sensor util, @NonNull DetailView detailView, @NonNull DetailItem detailItem) {
        boolean isConnected = util.isConnected();

        switch (detailItem) {
            case Heartrate:
                Metric hrMetric = util.getMetric(CruxDefn.HEARTRATE);

                if (hrMetric == null) {
                    setDetailLoading(detailView);
                    break;
                }

                Double bpmAsHz = hrMetric.getValue();

                if (bpmAsHz == null) {
                    setDetailLoading(detailView);
                    break;
                }

                // The metric is in beats per second, so it is scaled by 60 and truncated: 2.5
                // gives 150 bpm and 1.999 gives 119.
                int bpmAsInt = (int) (bpmAsHz * 60);
                String bpmText = bpmAsInt + " " + getContext().getString(R.string.unit_bpm);
                setDetailText(detailView, bpmText);
                break;
            case BikePower:
                Metric bikePower = util.getMetric(CruxDefn.POWER_BIKE);

                if (!isConnected || bikePower == null) {
                    setDetailLoading(detailView);
                    break;
                }

                Double power = bikePower.getValue();

                if (power != null) {
                    int powerInt = power.intValue();
                    String powerText = powerInt + " " + getContext().getString(R.string.unit_power_Watts);
                    setDetailText(detailView, powerText);
                } else {
                    setDetailLoading(detailView);
                }
                break;
            case BikeCadence:
                Metric bikeCadence = util.getMetric(CruxDefn.CADENCE_BIKE);

                if (bikeCadence == null) {
                    setDetailLoading(detailView);
                    break;
                }

                Double cadenceAsHz = bikeCadence.getValue();

                if (cadenceAsHz == null) {
                    setDetailLoading(detailView);
                    break;
                }

                // Scales revolutions per second to rpm and truncates, so 1.5 Hz shows as 90 rpm.
                int cadenceAsInt = (int) (60 * cadenceAsHz);
                String cadenceText = cadenceAsInt + " " + getContext().getString(R.string.unit_rpm);
                setDetailText(detailView, cadenceText);
                break;
            case BikeSpeed:
                try {
                    Metric bikeSpeed = util.getMetric(CruxDefn.SPEED_BIKE);

                    if (bikeSpeed == null) {
                        setDetailLoading(detailView);
                        break;
                    }

                    // The metric is in kph. Wrapping it in Speed allows conversion to mph when the
                    // user's database setting is not metric.
                    Double speedAsKph = bikeSpeed.getValue();

                    if (speedAsKph == null) {
                        setDetailLoading(detailView);
                        break;
                    }

                    Speed speed = Speed.fromKph(speedAsKph);

                    if (UserDatabase.getInstance().isMetric()) {
                        String speedText = formatOneDecimal(speed.kph()) + " " + getContext().getString(R.string.unit_speed_kph);
                        setDetailText(detailView, speedText);
                    } else {
                        String speedText = formatOneDecimal(speed.mph()) + " " + getContext().getString(R.string.unit_speed_mph);
                        setDetailText(detailView, speedText);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setDetailText(detailView, "error");
                }
                break;
            case RunSpeed:
                try {
                    SpeedProcessor runSpeed = util.getCapability(RunSpeedProcessor.class);

                    if (!isConnected || runSpeed == null) {
                        setDetailLoading(detailView);
                        break;
                    }

                    Speed speed = runSpeed.getSpeed();

                    if (speed != null) {
                        if (UserDatabase.getInstance().isMetric()) {
                            String speedText = formatOneDecimal(speed.kph()) + " " + getContext().getString(R.string.unit_speed_kph);
                            setDetailText(detailView, speedText);
                        } else {
                            String speedText = formatOneDecimal(speed.mph()) + " " + getContext().getString(R.string.unit_speed_mph);
                            setDetailText(detailView, speedText);
                        }
                    } else {
                        setDetailLoading(detailView);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setDetailText(detailView, "error");
                }
                break;
            case RunCadence:
                try {
                    CadenceProcessor cadencer = util.getCapability(RunCadenceProcessor.class);

                    if (!isConnected || cadencer == null) {
                        setDetailLoading(detailView);
                        break;
                    }

                    Double cadenceInHz = cadencer.getCadence();

                    if (cadenceInHz != null) {
                        // The reported value is truncated to an int and then doubled, so 85.7
                        // shows as 170.
                        int cadenceInt = cadenceInHz.intValue() * 2;
                        String runCadenceText = cadenceInt + " " + getContext().getString(R.string.unit_spm);
                        setDetailText(detailView, runCadenceText);
                    } else {
                        setDetailLoading(detailView);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    setDetailText(detailView, "error");
                }
                break;
            case SpinDown:
                ConnectionParams params = util.getConnectionParams();
                // Shows the age of the last recorded spin-down for these connection parameters. A
                // value of 0 days gives "Today", 1 gives "Yesterday", 3 gives "3 days ago", and no
                // record gives "Never".
                DateTime spindown = SpinDownFragment.getLastDate(getContext(), params);
                if (spindown != null) {
                    long daysAgo = spindown.getDaysAgo();
                    if (daysAgo == 0) {
                        setDetailText(detailView, "Today");
                    } else if (daysAgo == 1) {
                        setDetailText(detailView, "Yesterday");
                    } else {
                        setDetailText(detailView, daysAgo + " days ago");
                    }
                } else {
                    setDetailText(detailView, "Never");
                }
                break;
            case BrakeStrength:
                BrakeStrengthProcessor brakeStrength = util.getCapability(BrakeStrengthProcessor.class);
                if (isConnected && brakeStrength != null) {
                    Double brakeStrengthValue = brakeStrength.getBrakeStrength();
                    // A null or non-positive value counts as not yet known. In that case the
                    // processor is asked for a fresh value and the row shows loading. Otherwise
                    // the value is shown with two decimals, so 1.5 becomes "1.50".
                    if (brakeStrengthValue != null && brakeStrengthValue > 0.00) {
                        setDetailText(detailView, "" + formatTwoDecimal(brakeStrengthValue));
                    } else {
                        brakeStrength.requestUpdate();
                        setDetailLoading(detailView);
                    }
                } else {
                    setDetailLoading(detailView);
                }
                // A new listener replaces the old one on every refresh. Because tapCount is a
                // field, the count still carries over between refreshes. On the fifth click the
                // parent is notified and the count restarts.
                detailView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tapCount++;
                        if (tapCount >= 5) {
                            getParentListener().onTapsReached();
                            tapCount = 0;
                        }
                    }
                });

                break;
            case WheelCirc:
                // The circumference text comes from SegmentUtils for this sensor's id and product
                // type, with "m" appended.
                setDetailText(detailView, SegmentUtils.formatWheelCircumference(null, util.getId(), util.getProductType()) + "m");
                break;
            case Tilt:
                TiltProcessor tilter = util.getCapability(TiltProcessor.class);
                if (!isConnected || tilter == null) {
                    setDetailLoading(detailView);
                    break;
                }
                // Availability has three states: null means not yet known and shows loading, false
                // shows the not-available text, and true goes on to read the tilt value.
                Boolean doesSupportTilt = tilter.isAvailable();
                if (doesSupportTilt == null) {
                    setDetailLoading(detailView);
                    break;
                }
                if (!doesSupportTilt) {
                    setDetailText(detailView, getResources().getString(R.string.device_details_item_not_avail));
                    break;
                }
                Double tiltPercent = tilter.getTilt();
                if (tiltPercent != null) {
                    String tiltText;
                    // Intrinsic locks are reentrant, so formatOneDecimal taking the same lock
                    // again does not block. For example, 5.0 shows as "5.0%".
                    synchronized (ONE_DECIMAL_FORMAT) {
                        tiltText = formatOneDecimal(tiltPercent) + "%";
                    }
                    setDetailText(detailView, tiltText);
                } else {
                    setDetailLoading(detailView);
                }


                break;
            case FirmwareVersion:
                FirmwareProcessor firmwareVersionProcessor = util.getCapability(FirmwareProcessor.class);
                if (!isConnected || firmwareVersionProcessor == null) {
                    setDetailLoading(detailView);
                    break;
                }
                String firmware = firmwareVersionProcessor.getVersion();
                // A null or empty version string shows loading rather than an empty row.
                if (firmware == null || firmware.isEmpty()) {
                    setDetailLoading(detailView);
                    break;
                }
                setDetailText(detailView, firmware);
                break;
            case Battery:
                BatteryProcessor batteryProcessor = util.getCapability(BatteryProcessor.class);
                if (!isConnected) {
                    setDetailLoading(detailView);
                    break;
                }
                // A percent of -1 means none is reported. In that case the processor's BATTERY
                // capability value is used as a fallback. If that value is absent, the row keeps
                // its previous text. Otherwise 50 shows as "50% ".
                int batteryPercent = util.getBattery().getBatteryPercent();
                if (batteryPercent != -1) {
                    setDetailText(detailView, batteryPercent + "% ");
                } else if (batteryProcessor != null) {
                    // The capability entry is cast to Capability.Value and displayed through its
                    // toString.
                    Capability.Value battery = (Capability.Value) batteryProcessor.getCapabilities().get(CapabilityIds.BATTERY);
                    if (battery != null) {
                        setDetailText(detailView, battery.toString());
                    }
                } else {
                    setDetailText(detailView, "");
                }
                break;
            case GearDisplay:
                if (!isConnected) {
                    setDetailLoading(detailView);
                    break;
                }

                final WorkoutFormatter formatter = WorkoutFormatter.getInstance();

                // Both the front and the rear gear index metrics are required. If either is
                // missing, the row shows loading.
                Metric frontGear = util.getMetric(CruxDefn.instant(CruxDataType.GEAR_INDEX_FRONT));
                Metric rearGear = util.getMetric(CruxDefn.instant(CruxDataType.GEAR_INDEX_REAR));

                if (frontGear == null || rearGear == null) {
                    setDetailLoading(detailView);
                    break;
                }

                // The profile configuration from KickrManager is passed to the formatter. The
                // boolean argument marks the front gear as true and the rear gear as false.
                CruxKickrBikeProfileCfg cfg = KickrManager.getInstance().getProfileCfg();
                String frontGearStr = formatter.formatGear(cfg, frontGear, true);
                String rearGearStr = formatter.formatGear(cfg, rearGear, false);

                // Both gear strings are inserted into one formatted string resource that takes two
                // arguments.
                setDetailText(detailView, getContext().getString(R.string.kickr_bike_current_gear_overall, frontGearStr, rearGearStr));

                break;
        }
    }

    /**
     * Null rows are ignored. A value uses colour grey_1, which distinguishes it from the grey_3
     * colour of the loading placeholder.
     */
    private void setDetailText(DetailView detailView, String text) {
        if (detailView != null) {
            detailView.setDetail(text, false);
            detailView.setDetailColor(R.color.grey_1);
        }
    }

    private void setDetailLoading(DetailView detailView) {
        if (detailView != null) {
            detailView.setDetail(R.string.Loading_ellipsis, false);
            detailView.setDetailColor(R.color.grey_3);
        }
    }

    /**
     * Only adds rows and never removes them. Returns true when at least one row exists, counting
     * rows created by earlier calls.
     */
    public boolean populate(@NonNull Sensor sensor) {
        // The product type is compared once per call, and these flags drive the filters in the
        // loop below.
        boolean isRollr = sensor.getProductType() == ProductType.WAHOO_TICKR_X;
        boolean isKickrBike = sensor.getProductType() == ProductType.WAHOO_KICKR_BIKE;
        boolean isKickrBikeShift = sensor.getProductType() == ProductType.WAHOO_KICKR_BIKE_SHIFT;
        boolean isKickrRollr = sensor.getProductType() == ProductType.WAHOO_KICKR_ROLLR;
        boolean isKickrSnap = sensor.getProductType() == ProductType.WAHOO_KICKR_SNAP;
        boolean isTickr = sensor.getProductType() == ProductType.WAHOO_TICKR_FIT;

        Set<Capabilities.Type> caps = new HashSet<>();
        // Advanced capabilities are added to the same set, so a row can match a type from either
        // source.
        sensor.addCapabilities(caps);
        sensor.addAdvancedCapabilities(caps);

        for (DetailItem detailItem : DetailItem.VALUES) {
            if (!detailViews.containsKey(detailItem)) {
                // For this product type, the power and cadence rows are added only when at least
                // one attached Dircon sensor from the BIKE_POWER family is in a connected state.
                // Otherwise the item is skipped on this call and can be added by a later call.
                if (isKickrRollr && (detailItem == DetailItem.BikePower || detailItem == DetailItem.BikeCadence)) {
                    boolean isFootPodConnected = false;
                    for (DirconSensor s : sensor.getDirconSensors(false)) {
                        if (s.getProductType().getFamily() == ProductFamily.Kind.BIKE_POWER && s.getConnectionState().isConnectedState()) {
                            isFootPodConnected = true;
                            break;
                        }
                    }
                    if (!isFootPodConnected) {
                        continue;
                    }
                }
                if (isRollr && detailItem == DetailItem.BikeCadence) {
                    continue;
                }
                if (detailItem == DetailItem.WheelCirc) {
                    continue;
                }
                if (detailItem == DetailItem.SpinDown) {
                    continue;
                }
                if (isKickrSnap && detailItem == DetailItem.FirmwareVersion) {
                    continue;
                }
                if (!isTickr && detailItem == DetailItem.Battery) {
                    continue; // Battery is only shown for the TICKR FIT
                }

                if (detailItem == DetailItem.BrakeStrength) {
                    continue;
                }

                if (detailItem == DetailItem.FirmwareVersion) {
                    continue;
                }

                // Also checks SegmentUtils for the sensor id, so a sensor stored as having tilt
                // gets the row even without the bike product type.
                if (detailItem == DetailItem.Tilt && !isKickrBike && !SegmentUtils.hasTilt(null, sensor.getId())) {
                    // Tilt is only shown for the KICKR BIKE or when the sensor has tilt
                    continue;
                }

                // The gear row is added only for the two bike product types checked above.
                if(detailItem == DetailItem.GearDisplay){
                    if(!isKickrBike && !isKickrBikeShift){
                        continue;
                    }
                }

                // A row is created only when the item's mapped capability is in the set. Items
                // that pass every filter but lack the capability get no row.
                if (caps.contains(detailItem.getCapability())) {
                    DetailView view = createDetailView(detailItem);
                    addView(view);
                    detailViews.put(detailItem, view);
                }
            }
        }

        return !detailViews.isEmpty();
    }

    /**
     * Updates only rows that populate has already created, so it does nothing if called before
     * populate.
     */
    public void refresh(@NonNull Sensor util) {
        for (Map.Entry<DetailItem, DetailView> entry : detailViews.entrySet()) {
            DetailItem detailItem = entry.getKey();
            DetailView detailView = entry.getValue();
            if (detailItem != null && detailView != null) {
                updateDetail(util, detailView, detailItem);
            }
        }
    }
}
