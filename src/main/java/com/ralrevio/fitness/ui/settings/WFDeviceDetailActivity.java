/*
 * Shows and edits the details of one sensor, chosen by the id of a connection parameter set passed
 * in the launching Intent. onCreate registers the sensor, wires every control and hides the
 * optional ones. onStart and onStop attach and detach the listeners and the sensor user.
 * refreshView then decides on each pass which controls are visible, and the inner DetailItems
 * class adds and updates the per-capability value rows. Click handlers open dialogs or other
 * activities, or send configuration through the sensor's processors or its connection. The sensor
 * field and the registration state are shared by all of these paths.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.prefs.AppPreferences;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.KickrSerialCheck;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.capabilities.SensorComponent;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.connections.Connection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.db.tables.WFProfile;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.ForgetSensorDialog;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.formatting.ValueFormatter;
import com.ralrevio.support.kickr.StdKickrClimbBikeType;
import com.ralrevio.support.managers.ConnectorManager;
import com.ralrevio.support.parse.ParseKickrRegistrationQuery;
import com.ralrevio.support.sensors.ConnectionParamsStore;
import com.ralrevio.support.sensors.Sensor;
import com.ralrevio.support.sensors.SensorRegistry;
import com.ralrevio.support.spindown.SpinDownFragment;
import com.ralrevio.support.stdprocessors.CalibrationStatusProcessor;
import com.ralrevio.support.stdprocessors.KickrSerialCheckProcessor;
import com.ralrevio.support.stdprocessors.StdBatteryProcessor;
import com.ralrevio.support.stdprocessors.StdCadenceProcessor;
import com.ralrevio.support.stdprocessors.StdCalibrationProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareProcessor;
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor;
import com.ralrevio.support.stdprocessors.StdHeartrateProcessor;
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor;
import com.ralrevio.support.stdprocessors.StdPowerProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRflktConnectionProcessor;
import com.ralrevio.support.stdprocessors.StdRflktTransferProcessor;
import com.ralrevio.support.stdprocessors.StdRunCadenceProcessor;
import com.ralrevio.support.stdprocessors.StdSensorInfoProcessor;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorBike;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorRun;
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.FirmwareUpgradeLauncher;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdSensorDetailView;
import com.ralrevio.support.view.ViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WFDeviceDetailActivity extends BaseActivity {

    /**
     * Request code for launching the registration activity. onActivityResult matches it to update
     * the registration state and passes every other request code to the base class.
     */
    private static final int RC_REGISTER_KICKR = 123;

    /**
     * Progress of the registration check. NULL means no check has started yet. The check method
     * proceeds only from NULL, so any other state ends further checks for this activity instance,
     * and after that only onActivityResult can still move it. refreshView shows a status text for
     * the four non-NULL states and leaves the text untouched for NULL.
     */
    private enum KickrRegistrationState {CHECK_FAILED, CHECKING, NOT_REGISTERED, REGISTERED, NULL}

    /**
     * Static, so it is shared by every instance and thread. DecimalFormat is not thread-safe, so
     * each use goes through a helper below that locks the format object itself.
     */
    @NonNull
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    @NonNull
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

    @NonNull
    private static final DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");

    /**
     * Always prints exactly one decimal, using the default locale's separator and half-even
     * rounding. For example 12.34 gives "12.3" and 7 gives "7.0".
     */
    @NonNull
    private static String formatOneDecimal(double value) {
        synchronized (oneDecimalFormat) {
            return oneDecimalFormat.format(value);
        }
    }

    /**
     * Two decimals, used for the brake strength factor row. For example 1.5 gives "1.50" and 1.234
     * gives "1.23".
     */
    @NonNull
    private static String formatTwoDecimal(double value) {
        synchronized (twoDecimalFormat) {
            return twoDecimalFormat.format(value);
        }
    }

    /**
     * Three decimals, used to prefill the wheel circumference dialog; 2.1 gives "2.100". In
     * locales that use a comma separator the prefill contains a comma, which the dialog's input
     * handler converts back to a dot.
     */
    @NonNull
    private static String formatThreeDecimal(double value) {
        synchronized (threeDecimalFormat) {
            return threeDecimalFormat.format(value);
        }
    }

    /**
     * Kinds of value rows in the capabilities list. The declaration order fixes the order in which
     * recreateItems appends rows during a single call. toCapabilityType names the capability the
     * sensor must report before a row of that kind is created.
     */
    private static enum WFDeviceDetailItemType {
        BikeCadence,
        BikePower,
        BikeSpeed,
        Heartrate,
        RflktConnection,
        RflktTransfer,
        RunCadence,
        RunSpeed,
        SpinDown,
        BrakeStrength,
        WheelCirc,
        Tilt,
        FirmwareVersion,
        Battery;

        /**
         * values() is cached once here, so the loop in recreateItems does not allocate a fresh
         * array on each call.
         */
        static final WFDeviceDetailItemType[] all = WFDeviceDetailItemType.values();

        /**
         * BikeSpeed and WheelCirc both map to WheelRevs, so that one capability can produce two
         * rows. The default branch throws only for a constant added without a case here, and it
         * would do so on the first recreateItems call.
         */
        Capability.CapabilityType toCapabilityType() {
            switch (this) {
                case FirmwareVersion:
                    return Capability.CapabilityType.FirmwareVersion;
                case BikePower:
                    return Capability.CapabilityType.BikePower;
                case RflktConnection:
                    return Capability.CapabilityType.ConfirmConnection;
                case BikeCadence:
                    return Capability.CapabilityType.CrankRevs;
                case Heartrate:
                    return Capability.CapabilityType.Heartrate;
                case RflktTransfer:
                    return Capability.CapabilityType.Rflkt;
                case RunSpeed:
                    return Capability.CapabilityType.RunSpeed;
                case RunCadence:
                    return Capability.CapabilityType.RunStepRate;
                case SpinDown:
                    return Capability.CapabilityType.SpinDown;
                case BrakeStrength:
                    return Capability.CapabilityType.SpinDownAdvanced;
                case BikeSpeed:
                    return Capability.CapabilityType.WheelRevs;
                case WheelCirc:
                    return Capability.CapabilityType.WheelRevs;
                case Tilt:
                    return Capability.CapabilityType.KickrAdvanced;
                case Battery:
                    return Capability.CapabilityType.Battery;
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Owns the dynamic rows under dda_capabilities. recreateItems adds rows for capabilities the
     * sensor now reports, and refreshItems rewrites the values of rows that already exist. Both
     * read the outer sensor field, so they must only run after onCreate has set it.
     */
    private class DetailItems {

        /**
         * Holds at most one row per kind. recreateItems skips a kind that is already here, so rows
         * are never duplicated and are never removed while the activity lives.
         */
        final Map<WFDeviceDetailItemType, StdListViewItem> itemViews = new HashMap<>();

        /**
         * Builds a row with its icon and label only; refreshItem fills the value column later.
         * Some labels come from string resources and others are literal English text.
         */
        StdListViewItem createItem(@NonNull WFDeviceDetailItemType type) {

            final Resources resources = getResources();
            assert resources != null;

            final StdListViewItem item = new StdListViewItem(WFDeviceDetailActivity.this);
            item.applyDetailStyle();

            // Uses the same fixed 20dp icon size that refreshView gives the ANT id row.
            item.setIconSizeDp(20);

            switch (type) {
                case FirmwareVersion:
                    item.setIcon(R.drawable.ic_data_firmware);
                    item.setLine1("Firmware Version");
                    break;
                case BikePower:
                    item.setIcon(R.drawable.ic_data_power);
                    item.setLine1(R.string.device_details_item_power);
                    break;
                case RflktConnection:
                    item.setIcon(R.drawable.ic_data_display);
                    item.setLine1(R.string.device_details_item_confirm_connection);
                    break;
                case BikeCadence:
                    item.setIcon(R.drawable.ic_data_cadence);
                    item.setLine1(R.string.device_details_item_cadence);
                    break;
                case Heartrate:
                    item.setIcon(R.drawable.ic_data_heartrate);
                    item.setLine1(R.string.device_details_item_heartrate);
                    break;
                case RflktTransfer:
                    item.setIcon(R.drawable.ic_data_display);
                    item.setLine1(R.string.device_details_item_send_display_config);
                    break;
                case RunSpeed:
                    item.setIcon(R.drawable.ic_data_speed);
                    item.setLine1(R.string.device_details_item_speed);
                    break;
                case RunCadence:
                    item.setIcon(R.drawable.ic_data_stride);
                    item.setLine1(R.string.device_details_item_step);
                    break;
                case SpinDown:
                    item.setIcon(R.drawable.ic_data_speed);
                    item.setLine1(R.string.device_details_item_last_spindown);
                    break;
                case BrakeStrength:
                    item.setIcon(R.drawable.ic_data_speed);
                    item.setLine1(R.string.device_details_item_brake_strength);
                    break;
                case BikeSpeed:
                    item.setIcon(R.drawable.ic_data_speed);
                    item.setLine1(R.string.device_details_item_speed);
                    break;
                case WheelCirc:
                    item.setIcon(R.drawable.ic_data_speed);
                    item.setLine1("Wheel circumference");
                    break;
                case Tilt:
                    item.setIcon(R.drawable.ic_data_tilt);
                    item.setLine1("Tilt");
                    break;
                case Battery:
                    item.setIcon(R.drawable.ic_data_battery);
                    item.setLine1("Battery Level");
                    break;
                // Every current kind has a case above, so this branch is reached only by a kind
                // added without one; that row would get no icon and no label.
                default:
                    break;

            }
            return item;
        }

        /**
         * Gathers capability types from both the sensor and its processors, then walks the kinds
         * in declaration order and adds a row for each new kind whose capability is present. Rows
         * created here get no value in this call. They are filled on a later refreshView pass that
         * takes the refreshItems branch.
         */
        void recreateItems() {
            assert sensor != null;
            // If the layout is missing, nothing is added and itemViews is unchanged, so a later
            // call can still create every row.
            final LinearLayout layout = (LinearLayout) findViewById(R.id.dda_capabilities);
            if (layout == null) {
                log.error("refreshItems layout is null");
                return;
            }

            final ProductType productType = sensor.getProductType();

            // Product-type exceptions are checked before the capability test. One product type
            // gets no cadence row, another gets no wheel circumference row, and the battery row is
            // offered for a single product type only.
            final boolean isTickrX = productType == ProductType.WAHOO_TICKR_X;
            final boolean isKickrSnap = productType == ProductType.WAHOO_KICKR_SNAP;
            final boolean isTickrFit = productType == ProductType.WAHOO_TICKR_FIT;

            // A set, so a capability reported by both the sensor and one of its processors counts
            // once.
            final Set<Capability.CapabilityType> caps = new HashSet<>();
            sensor.addCapabilityTypes(caps);
            sensor.addProcessorCapabilityTypes(caps);

            log.debug("recreateItems", caps.size(), "caps found");

            for (WFDeviceDetailItemType type : WFDeviceDetailItemType.all) {

                // A kind that already has a row is skipped here. This makes repeated calls, such
                // as the connect callback followed by refreshView, add nothing twice.
                if (itemViews.containsKey(type)) {
                    log.debug("recreateItems no view", type);
                } else if (isTickrX && type == WFDeviceDetailItemType.BikeCadence) {
                    log.debug("recreateItems no BikeCadence for TICKRX");

                } else if (isKickrSnap && type == WFDeviceDetailItemType.WheelCirc) {
                    log.debug("recreateItems no WheelCirc for SNAP");

                } else if (!isTickrFit && type == WFDeviceDetailItemType.Battery) {
                    log.debug("recreateItems no Battery for non-Tickr Fits");

                } else {
                    // Example: a sensor that reports only WheelRevs and is not the excluded
                    // product type gets a BikeSpeed row and then a WheelCirc row, in enum order.
                    final Capability.CapabilityType capType = type.toCapabilityType();

                    if (!caps.contains(capType)) {
                        log.info("recreateItems no cap", capType, "for", type);
                    } else {
                        final StdListViewItem item = createItem(type);
                        // Rows are appended at the end of the layout. Rows added on a later call,
                        // after the sensor connects and reports more capabilities, therefore
                        // follow the existing ones whatever their enum order.
                        layout.addView(item);

                        itemViews.put(type, item);
                    }
                }
            }
        }

        /**
         * This is where we are going to update the values in the view for a specific row/item
         */
        void refreshItem(@NonNull StdListViewItem item, @NonNull WFDeviceDetailItemType type) {
            assert sensor != null;

            // Most cases show the waiting text unless the sensor is connected and the matching
            // processor exists. SpinDown and WheelCirc read stored values instead, so they show a
            // value even while disconnected.
            final boolean connected = sensor.isConnected();
            final WFDeviceDetailActivity activity = WFDeviceDetailActivity.this;

            switch (type) {
                case BikePower: {
                    final StdPowerProcessor powerProc = sensor.getProcessor(StdPowerProcessor.class);
                    // The power value is truncated, not rounded: 187.9 shows "187 watts". A null
                    // reading, before any data arrives, also shows the waiting text.
                    if (connected && (powerProc != null)) {
                        final Double power = powerProc.getPower();
                        if (power != null) {
                            item.setValue("" + power.intValue() + " watts", false);
                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }
                    break;
                }
                case RflktConnection: {
                    final StdRflktConnectionProcessor rflktProc = sensor.getProcessor(StdRflktConnectionProcessor.class);
                    if (connected && (rflktProc != null)) {
                        // The connection result is turned into display text by ValueFormatter with
                        // this activity as its context.
                        item.setValue(ValueFormatter.format(activity, rflktProc.getConnectionResult()), false);
                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }
                    break;
                }
                case BikeCadence: {
                    final StdCadenceProcessor cadenceProc = sensor.getProcessor(StdCadenceProcessor.class);
                    if (connected && (cadenceProc != null)) {
                        final Double rpm = cadenceProc.getRpm();
                        if (rpm != null) {
                            item.setValue("" + rpm.intValue() + " rpm", false);
                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }
                    break;
                }
                case Heartrate: {
                    final StdHeartrateProcessor hrProc = sensor.getProcessor(StdHeartrateProcessor.class);
                    if (connected && (hrProc != null)) {
                        final Double bpm = hrProc.getBpm();
                        if (bpm != null) {
                            item.setValue("" + bpm.intValue() + " bpm", false);
                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }
                    break;
                }
                case RflktTransfer: {
                    final StdRflktTransferProcessor transferProc = sensor.getProcessor(StdRflktTransferProcessor.class);
                    if (connected && (transferProc != null)) {
                        // A progress above zero takes precedence, for example "42%". At 0 the last
                        // load result is shown instead, or the waiting text when there is none, so
                        // "0%" is never displayed.
                        final int percent = transferProc.getProgressPercent();
                        if (percent > 0) {
                            item.setValue(percent + "%", false);
                        } else {
                            final Rflkt.LoadConfigResult r = transferProc.getLoadConfigResult();
                            if (r != null) {
                                item.setValue(ValueFormatter.format(activity, r), false);
                            } else {
                                item.setValue(R.string.device_details_item_waiting, false);
                            }
                        }
                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }
                    break;
                }
                case RunSpeed: {
                    // A NumberFormatException thrown while reading or formatting the speed sets
                    // the value to "error" instead of ending the refresh of the remaining rows.
                    try {
                        final StdSpeedProcessorRun speedProc = sensor.getProcessor(StdSpeedProcessorRun.class);
                        if (connected && (speedProc != null)) {
                            final Speed speed = speedProc.getSpeed();
                            if (speed != null) {

                                // The unit follows the metric setting, read again on every
                                // refresh. A metric reading of 10 km/h shows "10.0 kph".
                                boolean useMetric = StdCfgManager.get().isMetric();
                                String s = useMetric ?
                                        formatOneDecimal(speed.getKph()) + " kph" :
                                        formatOneDecimal(speed.getMph()) + " mph";

                                item.setValue(s, false);

                            } else {
                                item.setValue(R.string.device_details_item_waiting, false);
                            }

                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } catch (NumberFormatException e) {
                        log.error(e.getMessage());
                        e.printStackTrace();
                        item.setValue("error", false);
                    }
                    break;
                }
                case RunCadence: {
                    try {
                        final StdRunCadenceProcessor cadenceProc = sensor.getProcessor(StdRunCadenceProcessor.class);
                        if (connected && (cadenceProc != null)) {
                            final Double spm = cadenceProc.getCadence();
                            if (spm != null) {
                                // The cadence is truncated first and then doubled. For example
                                // 85.6 becomes 85, which is shown as "170 spm".
                                item.setValue((spm.intValue() * 2) + " spm", false);
                            } else {
                                item.setValue(R.string.device_details_item_waiting, false);
                            }

                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } catch (NumberFormatException e) {
                        log.error(e.getMessage());
                        e.printStackTrace();
                        item.setValue("error", false);
                    }
                    break;
                }
                case SpinDown: {
                    // Reads the last spin-down time stored for this sensor's key, without any
                    // connection check. A null result, meaning no recorded spin-down, shows
                    // "Never".
                    DateTime last = SpinDownFragment.getLastSpinDownTime(activity, sensor.getSensorKey());
                    if (last != null) {
                        // Day thresholds: 0 shows "Today", 1 shows "Yesterday", and any other
                        // count shows that number of days, for example "5 days ago".
                        long days = last.getDaysAgo();
                        if (days == 0L) {
                            item.setValue("Today", false);
                        } else if (days == 1L) {
                            item.setValue("Yesterday", false);
                        } else {
                            item.setValue("" + days + " days ago", false);
                        }
                    } else {
                        item.setValue("Never", false);
                    }
                    break;
                }
                case BrakeStrength: {
                    final StdKickrCfgProcessor cfgProc = sensor.getProcessor(StdKickrCfgProcessor.class);
                    if (connected && (cfgProc != null)) {
                        // A positive factor is shown with two decimals. Otherwise a new request is
                        // sent and the waiting text is shown, so every refresh re-sends the
                        // request until a positive factor arrives.
                        final Double bf = cfgProc.getBrakeStrengthFactor();
                        if (bf > 0) {
                            item.setValue("" + formatTwoDecimal(bf), false);
                        } else {
                            cfgProc.requestBrakeStrengthFactor();
                            item.setValue(R.string.device_details_item_waiting, false);
                        }
                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }

                    // The same five-click listener is set again on every refresh of this row,
                    // whether connected or not. Its counter lives in the listener, not in the row,
                    // so re-setting it does not restart the count.
                    item.setOnClickListener(brakeStrengthClickListener);
                    break;
                }
                case BikeSpeed: {
                    try {
                        final StdSpeedProcessorBike speedProc = sensor.getProcessor(StdSpeedProcessorBike.class);
                        if (connected && (speedProc != null)) {
                            final Speed speed = speedProc.getSpeed();
                            if (speed != null) {
                                boolean useMetric = StdCfgManager.get().isMetric();
                                String s = useMetric ?
                                        formatOneDecimal(speed.getKph()) + " kph" :
                                        formatOneDecimal(speed.getMph()) + " mph";

                                item.setValue(s, false);

                            } else {
                                item.setValue(R.string.device_details_item_waiting, false);
                            }

                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } catch (NumberFormatException e) {
                        log.error(e.getMessage());
                        e.printStackTrace();
                        item.setValue("error", false);
                    }
                    break;
                }
                case WheelCirc: {
                    // The circumference comes from stored configuration for this sensor id and
                    // product type, with "m" appended to the value unformatted. Unlike the other
                    // rows, it does not depend on a connection.
                    item.setValue(StdCfgManager.get()
                            .getWheelCircumferenceM(null, sensor.getSensorId(), sensor.getProductType()) + "m", false);
                    break;
                }
                case Tilt: {
                    final StdKickrAdvancedProcessor kickrProc = sensor.getProcessor(StdKickrAdvancedProcessor.class);
                    // The climb-support flag has three states: null shows waiting, false shows not
                    // available, and true shows the current tilt.
                    if (connected && kickrProc != null) {
                        final Boolean supportsFeature = kickrProc.isClimbSupported();
                        if (supportsFeature == null) {
                            item.setValue(R.string.device_details_item_waiting, false);

                        } else if (!supportsFeature) {
                            item.setValue(R.string.device_details_item_not_avail, false);

                        } else {
                            final Double d = kickrProc.getCurrentTilt();

                            if (d != null) {
                                String s;
                                // This is the same lock that formatOneDecimal takes. Java monitors
                                // are reentrant, so the nested acquisition does not block.
                                synchronized (oneDecimalFormat) {
                                    s = formatOneDecimal(d) + "%";
                                }
                                item.setValue(s, false);
                            } else {
                                item.setValue(R.string.device_details_item_waiting, false);
                            }
                        }

                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }
                    break;
                }
                case FirmwareVersion: {
                    final StdFirmwareProcessor firmwareProcessor = sensor.getProcessor(StdFirmwareProcessor.class);

                    if (connected && (firmwareProcessor != null)) {
                        String version = firmwareProcessor.getFirmwareVersion();
                        if (version != null && !version.isEmpty()) {
                            item.setValue(version, false);
                        } else {
                            item.setValue(R.string.device_details_item_waiting, false);
                        }

                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }

                    break;
                }
                case Battery: {
                    final StdBatteryProcessor batteryProcessor = sensor.getProcessor(StdBatteryProcessor.class);

                    // The direct percentage is tried first, with -1 meaning none is known; 80
                    // shows "80% " with a trailing space. Failing that, the SYSTEM component level
                    // from the battery processor is shown through its toString. If neither gives a
                    // value, the row keeps whatever it showed before.
                    if (connected) {
                        int battery = sensor.getBatteryPercent();
                        if (battery != -1) {
                            item.setValue(battery + "% ", false);

                        } else {
                            if (batteryProcessor != null) {
                                Battery.BatteryLevel batterylevel =
                                        (Battery.BatteryLevel) batteryProcessor.getBatteryState().get(SensorComponent.SYSTEM);

                                if (batterylevel != null) {
                                    item.setValue(batterylevel.toString(), false);
                                }
                            }
                        }
                    } else {
                        item.setValue(R.string.device_details_item_waiting, false);
                    }

                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Updates the values of existing rows only, in HashMap order. Order does not matter here
         * because each row is changed in place and its position in the layout is fixed.
         */
        void refreshItems() {
            for (Map.Entry<WFDeviceDetailItemType, StdListViewItem> e : itemViews.entrySet()) {
                final WFDeviceDetailItemType type = e.getKey();
                final StdListViewItem itemView = e.getValue();
                if ((type != null) && (itemView != null)) {
                    refreshItem(itemView, type);
                }
            }
        }
    }

    /**
     * Logger tagged with the activity name.
     */
    private static final Logger2 log = new Logger2("WFDeviceDetailActivity");

    /**
     * Created in onCreate and reset at the start of each refreshView pass, before the pass shows
     * or hides the optional controls through it.
     */
    private ViewHelper visibilityHelper;

    /**
     * Shown only for ANT network types. Its visibility is set directly on the view rather than
     * through visibilityHelper.
     */
    private StdListViewItem antIdItem;

    private StdSensorDetailView sensorDetailView;

    /**
     * The bike type, climb and wheelbase rows start hidden in onCreate. refreshView shows them
     * only when the advanced processor or remembered climb support allows.
     */
    private StdListViewItem bikeItem;

    private StdListViewItem kickrClimbItem;

    private StdListViewItem wheelbaseItem;

    private WFHeadwindDetailLayout headwindLayout;

    private TextView profilesTitle;

    private LinearLayout profilesList;

    private View editProfilesView;

    private View saveView;

    private View forgetView;

    private View calibrateView;

    private View spindownView;

    private View ergSmoothingWhatsThisView;

    private TextView ergSmoothingView;

    private View speedSimWhatsThisView;

    private TextView speedSimView;

    private View wheelCircView;

    private View firmwareView;

    private View tutorialView;

    private TextView kickrRegStatusView;

    /**
     * Starts at NULL, so the first refresh can begin the registration check.
     */
    @NonNull
    private KickrRegistrationState kickrRegistration = KickrRegistrationState.NULL;

    /**
     * The sensor for this screen, set in onCreate from the last connection parameters registered.
     * The other methods assert it is non-null rather than handle null.
     */
    private Sensor sensor;

    /**
     * One instance per activity, so the row map survives every refreshView pass.
     */
    @NonNull
    private final DetailItems items = new DetailItems();

    /**
     * Result 1 sets REGISTERED, results 0 and 2 set NOT_REGISTERED, and any other result code
     * leaves the state as it was. No refresh is made here. Android delivers results before
     * onResume, and onResume's refresh then shows the new status text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_REGISTER_KICKR) {
            switch (resultCode) {
                case 1:
                    kickrRegistration = KickrRegistrationState.REGISTERED;
                    break;
                case 0:
                case 2:
                    kickrRegistration = KickrRegistrationState.NOT_REGISTERED;
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        log.debug("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail_activity);

        visibilityHelper = new ViewHelper(this, true);

        // Without a set id there is nothing to show, so the activity closes at once.
        String cpSetId = getIntentNonNull().getStringExtra("cpSetId");

        if (cpSetId == null) {
            log.error("onCreate no cpSetId");

            finish();
            return;
        }

        final ConnectionParamsStore store = ConnectionParamsStore.get();

        // The id must already be in the store, which launch relies on. An unknown id also closes
        // the activity.
        final ConnectionParamsSet cpSet = store.getCpSet(cpSetId);
        if (cpSet == null) {
            log.error("onCreate no mCpSet");

            finish();
            return;
        }

        // Every parameter entry of the set is registered, but the sensor field keeps only the
        // object returned for the last one. An empty set therefore leaves it null, and the check
        // below then closes the activity.
        for (ConnectionParams cp : cpSet.getConnectionParams()) {
            log.debug("onCreate registering", cp);
            sensor = SensorRegistry.get().register(cp);
        }

        // When finish() is called from onCreate, Android skips onStart and onResume. That is why
        // those later methods can simply assert that sensor is set.
        if (sensor == null) {
            log.error("onCreate no mStdSensor");

            finish();
            return;
        }

        log.debug("onCreate", sensor);

        // Each optional control is hidden here and its click handler attached. refreshView later
        // shows it only when its condition holds. saveView, forgetView, editProfilesView and
        // antIdItem keep their layout visibility until the first refresh.
        sensorDetailView = (StdSensorDetailView) findView(R.id.dda_sensor_detail);
        kickrClimbItem = (StdListViewItem) findView(R.id.dda_kickrclimb);
        kickrClimbItem.setVisibility(View.GONE);
        kickrClimbItem.setOnStdListViewItemClickListener(new StdListViewItem.ItemClickListener() {
            @Override
            public void onItemClick(@NonNull StdListViewItem item) {
                onKickrClimbClicked();
            }
        });
        bikeItem = (StdListViewItem) findView(R.id.dda_bike);
        bikeItem.setVisibility(View.GONE);
        bikeItem.setOnStdListViewItemClickListener(new StdListViewItem.ItemClickListener() {
            @Override
            public void onItemClick(@NonNull StdListViewItem item) {
                onBikeClicked();
            }
        });
        wheelbaseItem = (StdListViewItem) findView(R.id.dda_wheelbase);
        wheelbaseItem.setVisibility(View.GONE);
        wheelbaseItem.setOnStdListViewItemClickListener(new StdListViewItem.ItemClickListener() {
            @Override
            public void onItemClick(@NonNull StdListViewItem item) {
                onWheelbaseClicked();
            }
        });

        headwindLayout = (WFHeadwindDetailLayout) findView(R.id.dda_headwind_layout);
        headwindLayout.setVisibility(View.GONE);

        antIdItem = (StdListViewItem) findView(R.id.dda_ant_id);

        profilesTitle = (TextView) findView(R.id.dda_profiles_title);
        profilesList = (LinearLayout) findView(R.id.dda_profiles_list);

        saveView = findView(R.id.dda_save);
        // Save uses the same handler as the edit-profiles button, so both open the profile
        // multi-choice dialog.
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfilesClicked();
            }
        });

        forgetView = findView(R.id.dda_forget);
        forgetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetSensorClicked();
            }
        });

        calibrateView = findView(R.id.dda_calibrate);
        calibrateView.setVisibility(View.GONE);
        calibrateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalibrateSensorClicked();
            }
        });
        spindownView = findView(R.id.dda_spindown);
        spindownView.setVisibility(View.GONE);
        spindownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpindownClicked();
            }
        });

        ergSmoothingView = (TextView) findView(R.id.dda_ergmodepowersmoothing);
        ergSmoothingView.setVisibility(View.GONE);
        ergSmoothingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErgSmoothingClicked();
            }
        });
        ergSmoothingWhatsThisView = findView(R.id.dda_ergmodepowersmoothing_whatsthis);
        ergSmoothingWhatsThisView.setVisibility(View.GONE);
        ergSmoothingWhatsThisView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErgSmoothingWhatsThisClicked();
            }
        });

        speedSimView = (TextView) findView(R.id.dda_ergmodespeedsim);
        speedSimView.setVisibility(View.GONE);
        speedSimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErgSpeedSimClicked();
            }
        });
        speedSimWhatsThisView = findView(R.id.dda_ergmodespeedsim_whatsthis);
        speedSimWhatsThisView.setVisibility(View.GONE);
        speedSimWhatsThisView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onErgSpeedSimWhatsThisClicked();
            }
        });

        wheelCircView = findView(R.id.dda_wheelcirc);
        wheelCircView.setVisibility(View.GONE);
        wheelCircView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onWheelCircumferenceClicked();
            }
        });

        firmwareView = findView(R.id.dda_firmware);
        firmwareView.setVisibility(View.GONE);
        firmwareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirmwareUpgradeClicked();
            }
        });

        editProfilesView = findView(R.id.dda_edit_profiles);
        editProfilesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfilesClicked();
            }
        });

        tutorialView = findView(R.id.dda_show_tutorial);
        tutorialView.setVisibility(View.GONE);
        tutorialView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTutorialClicked();
            }
        });

        // This view is looked up through visibilityHelper rather than findView, then hidden until
        // refreshView learns the registration state.
        kickrRegStatusView = (TextView) visibilityHelper.findView(R.id.dda_kickr_reg);
        kickrRegStatusView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        log.debug("onResume");

        super.onResume();

        // A full refresh that rebuilds the profile icons and adds any new capability rows.
        refreshView(true, true);

    }

    @Override
    protected void onStart() {
        log.debug("onStart");

        super.onStart();

        // The listeners start before the sensor user is added, and onStop undoes both in the same
        // order. The user tag must match the one removed in onStop.
        sensorListener.start(this);
        profileListener.start(this);

        assert sensor != null;
        sensor.addUser("WFDeviceDetailActivity");
    }

    @Override
    protected void onStop() {
        log.debug("onStop");

        super.onStop();

        // The listeners are detached here, so no sensor or profile callback refreshes a stopped
        // activity.
        sensorListener.stop();
        profileListener.stop();

        assert sensor != null;
        sensor.removeUser("WFDeviceDetailActivity");
    }

    // Opens the brake strength dialog after five clicks on the item
    private View.OnClickListener brakeStrengthClickListener = new View.OnClickListener() {
        // The single listener instance, and so this counter, lives for the whole activity. Clicks
        // therefore need not be close together: the fifth click opens the dialog and resets the
        // count, and the tenth opens it again.
        int clickCount = 0;

        @Override
        public void onClick(View view) {
            clickCount++;
            if (clickCount >= 5) {
                onBrakeStrengthMenuClicked();
                clickCount = 0;
            }
        }
    };

    /**
     * Profile changes rebuild the profile icon row but only update the values of the existing
     * capability rows.
     */
    @NonNull
    private final ConnectionParamsStore.ProfileListener profileListener = new ConnectionParamsStore.ProfileListener() {
        @Override
        protected void onChanged() {
            log.debug("<< StdSensorProfileManager onChanged");

            refreshView(true, false);
        }

        @Override
        protected void onSensorPaired(int id, @Nullable String customName) {
            log.debug("<< StdSensorProfileManager onSensorPaired", id, customName);

            refreshView(true, false);
        }

        @Override
        protected void onSensorUnpaired(int id, @Nullable String pairedName) {
            log.debug("<< StdSensorProfileManager onSensorUnpaired", id, pairedName);

            refreshView(true, false);
        }
    };

    @NonNull
    private final Sensor.StdSensorListener sensorListener = new Sensor.StdSensorListener() {

        // Events for other sensor ids are ignored. A DeviceInfo capability starts the registration
        // check, because the serial number it needs may only now be available. Other capabilities
        // trigger a refresh that adds rows. In every case a refresh that adds rows also follows
        // the switch.
        @Override
        protected void onCapabilityDetected(int sensorId, @NonNull Capability.CapabilityType capType) {
            assert sensor != null;

            if (sensorId != sensor.getSensorId()) {
                log.debug("<< StdSensor onCapabilityDetected (not mine)", sensorId, capType);
                return;
            }

            log.debug("<< StdSensor onCapabilityDetected", sensorId, capType);
            switch (capType) {
                case DeviceInfo:
                    checkKickrRegistration();
                    break;
                default:
                    refreshView(false, true);
                    break;
            }

            refreshView(false, true);
        }

        // On connect, the rows are recreated before the refresh. The refresh's own recreateItems
        // call then finds them present and adds nothing twice.
        @Override
        protected void onConnectionStateChanged(int sensorId,
                                                @NonNull HardwareConnectorEnums.SensorConnectionState connectionState) {
            log.debug("<< StdSensor onConnectionStateChanged", sensorId, connectionState);

            if (connectionState.isConnected()) {
                items.recreateItems();
            }

            refreshView(false, true);
        }
    };

    /**
     * Called from refreshView on every pass and from the DeviceInfo capability event, and it acts
     * only while the state is NULL. An invalid network type or a product that is not the trainer
     * type sets CHECK_FAILED for good. A missing serial number, a missing serial-check processor
     * or a serial-check state other than READY leaves it NULL, so a later call retries.
     */
    private void checkKickrRegistration() {

        if (kickrRegistration != KickrRegistrationState.NULL) {
            return;
        }

        if (sensor == null) {
            log.error("checkRegisterKickr no sensor");
            return;
        }

        HardwareConnectorTypes.NetworkType networkType = sensor.getNetworkType();
        if (!networkType.isValid()) {
            log.info("checkRegisterKickr invalid networkType", networkType);
            kickrRegistration = KickrRegistrationState.CHECK_FAILED;
            return;
        }

        final ProductType productType = sensor.getProductType();
        if (!productType.isKickr()) {
            log.info("checkRegisterKickr not a kickr");
            kickrRegistration = KickrRegistrationState.CHECK_FAILED;
            return;
        }

        final String serialNo = KickrRegistrationActivity.getKickrSerialNumber(sensor);
        if (serialNo == null) {
            log.info("checkRegisterKickr no serial number (yet)", sensor);
            return;
        }

        assert sensor != null;

        final KickrSerialCheckProcessor serialCheckProc = sensor.getProcessor(KickrSerialCheckProcessor.class);

        if (serialCheckProc == null) {
            log.info("checkRegisterKickr no StdKickrSerialCheckProcessor processor (yet)");
            return;
        }

        final KickrSerialCheck.KickrSerialCheckState serialCheckState = serialCheckProc.getSerialCheckState();
        if (serialCheckState != KickrSerialCheck.KickrSerialCheckState.READY) {
            log.info("checkRegisterKickr invalid serialCheckState", serialCheckState);
            return;
        }

        // CHECKING is set before the asynchronous query, so refreshes that happen while it runs
        // return at the first test instead of starting a second query.
        kickrRegistration = KickrRegistrationState.CHECKING;

        final String serialNumber = serialNo;
        log.info(">> ParseKickrRegistration query in checkRegisterKickr");
        // The callback can run after the user has left the screen, which is why it first checks
        // that an activity is still available.
        ParseKickrRegistrationQuery.query(serialNumber,
                new ParseKickrRegistrationQuery.ParseQueryCallback() {
                    @Override
                    public void onResult(ParseKickrRegistrationQuery result) {
                        log.info("<< ParseKickrRegistration query onResult in checkRegisterKickr", result);

                        // With no activity left, the result cannot be shown, and the check counts
                        // as failed.
                        final Activity activity = getActivityOrNull();
                        if (activity == null) {
                            log.error("checkRegisterKickr no activity");
                            kickrRegistration = KickrRegistrationState.CHECK_FAILED;
                            return;
                        }

                        // A null result means the query itself failed.
                        if (result == null) {
                            log.error("checkRegisterKickr FAILED");
                            kickrRegistration = KickrRegistrationState.CHECK_FAILED;
                            return;
                        }

                        // A non-null registration ends the check without any popup.
                        if (result.getRegistration() != null) {
                            log.info("checkRegisterKickr already registered");
                            kickrRegistration = KickrRegistrationState.REGISTERED;
                            return;
                        }


                        // From here on the status is NOT_REGISTERED even if the popup below is
                        // throttled.
                        kickrRegistration = KickrRegistrationState.NOT_REGISTERED;

                        // Uses the same preference name as hasClimbAvailable, but a different key.
                        final AppPreferences appPrefs = new AppPreferences(activity, "WFDeviceDetailActivity");

                        // The default of -1 means no popup has been shown yet, so the throttle
                        // test below lets it through.
                        final long lastPopupMs = appPrefs.getLong("lastKickrRegistrationPopupTimeMs", -1L);

                        // Show the registration popup at most once a day
                        if ((lastPopupMs > 0L) && (DateTime.fromMs(lastPopupMs).getDaysAgo() < 1L)) {
                            log.debug("checkRegisterKickr too soon since last popup, popup not allowed");
                            return;
                        }

                        // The time is stored before the dialog appears, so the one-day limit
                        // counts from when it was shown, whichever button the user picks. For
                        // example, a popup at 09:00 blocks any further popup until the day
                        // difference reaches one.
                        appPrefs.putLong("lastKickrRegistrationPopupTimeMs", DateTime.nowMs());

                        Dialogs.showConfirm(WFDeviceDetailActivity.this, 0, R.string.kickr_reg_dlg_title,
                                R.string.kickr_reg_dlg_desc,
                                R.string.kickr_reg_dlg_register, R.string.kickr_reg_dlg_later,
                                new Dialogs.ButtonListener() {
                                    @Override
                                    public void onPositive() {
                                        // The activity is launched for a result with
                                        // RC_REGISTER_KICKR, and onActivityResult turns its result
                                        // code into the new registration state.
                                        KickrRegistrationActivity.launch(WFDeviceDetailActivity.this, serialNumber,
                                                productType, RC_REGISTER_KICKR);
                                    }
                                });
                    }
                });

    }

    /**
     * Logs a warning on every call. Calibrate, both ERG toggles and spin-down still get the
     * connection from it.
     */
    @Deprecated
    @Nullable
    private Connection getSensorConnection() {
        log.warning("getSensorConnection deprecated function");

        assert sensor != null;
        return sensor.getConnection();
    }

    /**
     * Shows a message when there is no advanced processor. Otherwise it looks for the remote
     * sensor of the climb product type and then builds an information dialog from the processor's
     * values.
     */
    private void onKickrClimbClicked() {
        assert sensor != null;

        final StdKickrAdvancedProcessor advancedKickrProc = sensor.getProcessor(StdKickrAdvancedProcessor.class);

        if (advancedKickrProc == null) {
            log.error("onKickrClimbClicked no StdKickrAdvancedProcessor");
            Dialogs.showMessage(WFDeviceDetailActivity.this, 0, R.string.climb_not_currently_avail, null);
            return;
        }

        String itemFirmwareVersion = null;
        String itemSerialNumber = null;

        inner:
        for (StdRemoteSensor remoteSensor : sensor.getRemoteSensors(false)) {
            if (remoteSensor == null) {
                log.error("onKickrClimbClicked no remoteSensor");
                continue;
            }

            // Only remote sensors of the climb product type are considered, and null entries are
            // skipped.
            if (remoteSensor.getProductType() != ProductType.WAHOO_KICKR_CLIMB) {
                continue;
            }

            // The first matching remote sensor decides the outcome. If it offers a firmware
            // upgrade, the upgrade starts for its index instead of the dialog. Otherwise its
            // firmware and serial are taken and the loop ends, so later matches are never
            // examined.
            if (remoteSensor.isFirmwareUpgradeAvailable()) {
                int sensorIndex = remoteSensor.getIndex();
                FirmwareUpgradeLauncher.launchForRemoteSensor(this, sensor, sensorIndex);
                return;
            }

            final BoltSensor.SensorInfo d = remoteSensor.getSensorInfo();
            itemFirmwareVersion = d.getFirmwareVersion();
            itemSerialNumber = d.getSerialNumber();
            break inner;
        }

        // Builds one line per field, and every missing value prints "n/a". For example a tilt of
        // 4.56 prints "4.6%", and a hub height of 420 prints "420mm".
        StringBuilder msg = new StringBuilder();
        msg.append(getString(R.string.climb_name));
        msg.append("\n");
        msg.append("\n");

        msg.append(getString(R.string.climb_current_tilt));
        msg.append(": ");
        Double curTilt = advancedKickrProc.getCurrentTilt();
        if (curTilt != null) {
            msg.append(formatOneDecimal(curTilt));
            msg.append("%");
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_minimum_tilt));
        msg.append(": ");
        Double minTilt = advancedKickrProc.getMinTilt();
        if (minTilt != null) {
            msg.append(formatOneDecimal(minTilt));
            msg.append("%");
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_maximum_tilt));
        msg.append(": ");
        Double maxTilt = advancedKickrProc.getMaxTilt();
        if (maxTilt != null) {
            msg.append(formatOneDecimal(maxTilt));
            msg.append("%");
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_hub_height));
        msg.append(": ");
        Integer hubHeight = advancedKickrProc.getHubHeight();
        if (hubHeight != null) {
            msg.append(hubHeight);
            msg.append("mm");
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_wheelbase));
        msg.append(": ");
        Integer wheelbase = advancedKickrProc.getWheelbase();
        if (wheelbase != null) {
            msg.append(wheelbase);
            msg.append("mm");
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_bike_type));
        msg.append(": ");
        msg.append(getString(advancedKickrProc.getBikeType().getNameRes()));
        msg.append("\n");

        msg.append(getString(R.string.climb_tilt_mode));
        msg.append(": ");
        KickrAdvanced.TiltMode tiltMode = advancedKickrProc.getTiltMode();
        if (tiltMode != null) {
            // UNKNOWN prints the localized not-available string, while a null mode prints the
            // literal "n/a".
            switch (tiltMode) {
                case LOCKED:
                    msg.append(getString(R.string.climb_tiltmode_locked));
                    break;
                case UNLOCKED:
                    msg.append(getString(R.string.climb_tiltmode_unlocked));
                    break;
                case UNKNOWN:
                    msg.append(getString(R.string.climb_tiltmode_na));
                    break;
            }
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_fw_version));
        msg.append(": ");
        if (itemFirmwareVersion != null) {
            msg.append(itemFirmwareVersion);
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        msg.append(getString(R.string.climb_serial_no));
        msg.append(": ");
        if (itemSerialNumber != null) {
            msg.append(itemSerialNumber);
        } else {
            msg.append("n/a");
        }
        msg.append("\n");

        // The dialog is shown without a title; the climb name is the message's first line.
        Dialogs.showMessage(this, 0, null, msg.toString());
    }

    /**
     * Does nothing without the advanced processor. The choice list is built from VALUES in order,
     * so the chosen index maps back into that same array.
     */
    private void onBikeClicked() {
        assert sensor != null;

        final StdKickrAdvancedProcessor kickrAdvancedProc = sensor.getProcessor(StdKickrAdvancedProcessor.class);

        if (kickrAdvancedProc == null) {
            log.debug("onBikeClicked kickr advanced processor is null");
            return;
        }

        ArrayList<Dialogs.ChoiceItem> choiceItemLst = new ArrayList<>();

        final StdKickrClimbBikeType[] bikeTypes = StdKickrClimbBikeType.VALUES;
        for (StdKickrClimbBikeType bikeType : bikeTypes) {
            choiceItemLst.add(new Dialogs.ChoiceItem(0, bikeType.getNameRes()));
        }

        Dialogs.showChoices(WFDeviceDetailActivity.this, 0, "Bike Type", choiceItemLst, new Dialogs.ChoiceListener() {
            public void onChoice(int which) {
                final StdKickrClimbBikeType bikeType = bikeTypes[which];

                // Only the confirm button applies the change: it sets the bike type and then
                // commands a tilt of 0.0, in that order. Cancelling leaves both unchanged.
                Dialogs.showConfirm(WFDeviceDetailActivity.this, 0, R.string.climb_alert_reset_title,
                        R.string.climb_alert_reset_desc,
                        R.string.climb_alert_reset_move, R.string.climb_alert_reset_cancel,
                        new Dialogs.ButtonListener() {
                            public void onPositive() {
                                kickrAdvancedProc.setBikeType(bikeType);
                                kickrAdvancedProc.setTilt(0.0);
                            }
                        });
            }
        });
    }

    private void onWheelbaseClicked() {
        assert sensor != null;

        final StdKickrAdvancedProcessor kickrAdvancedProc = sensor.getProcessor(StdKickrAdvancedProcessor.class);

        if (kickrAdvancedProc == null) {
            log.debug("onWheelbaseClicked kickr advanced processor is null");
            return;
        }

        // The dialog is prefilled with the current wheelbase. The entered integer is sent to the
        // processor without a range check here.
        Dialogs.showIntInput(WFDeviceDetailActivity.this, 0, R.string.climb_wheelbase,
                R.string.climb_alert_wheelbase_desc,
                kickrAdvancedProc.getWheelbase(), null, new Dialogs.IntInputListener() {
                    public void onInput(int input) {
                        kickrAdvancedProc.setWheelbase(input);
                    }
                });
    }

    /**
     * Does nothing when there is no connection; otherwise it starts calibration with that
     * connection.
     */
    private void onCalibrateSensorClicked() {
        log.debug("onCalibrateSensorClicked");

        Connection connection = getSensorConnection();
        if (connection == null) {
            return;
        }

        WFRunCalibrationActivity.launch(this, connection);
    }

    /**
     * Reads the current smoothing state and sends its inverse. Each step that can fail shows the
     * same toast. refreshView hides this button until the state is known, so the null branch is
     * reached only if the state is lost in between.
     */
    private void onErgSmoothingClicked() {
        log.debug("onErgSmoothingClicked");

        Connection connection = getSensorConnection();
        if (connection == null) {
            showToast("Failed to send command");
            return;
        }

        KickrCfg kickrCfg = (KickrCfg) connection.getCapability(Capability.CapabilityType.KickrCfg);
        if (kickrCfg == null) {
            showToast("Failed to send command");
            return;
        }

        Boolean enabled = kickrCfg.getFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING);
        if (enabled == null) {
            showToast("Failed to send command");
            return;
        }

        if (!kickrCfg.sendSetFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING, !enabled)) {
            showToast("Failed to send command");
        }
    }

    /**
     * Same toggle logic as the smoothing handler, applied to the speed simulation feature.
     */
    private void onErgSpeedSimClicked() {
        log.debug("onErgSmoothingClicked");

        Connection connection = getSensorConnection();
        if (connection == null) {
            showToast("Failed to send command");
            return;
        }

        KickrCfg kickrCfg = (KickrCfg) connection.getCapability(Capability.CapabilityType.KickrCfg);
        if (kickrCfg == null) {
            showToast("Failed to send command");
            return;
        }

        Boolean enabled = kickrCfg.getFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION);
        if (enabled == null) {
            showToast("Failed to send command");
            return;
        }

        if (!kickrCfg.sendSetFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION, !enabled)) {
            showToast("Failed to send command");
        }
    }

    /**
     * Hands the whole sensor to the firmware upgrade launcher.
     */
    private void onFirmwareUpgradeClicked() {
        log.debug("onFirmwareUpgradeClicked");

        if (sensor == null) {
            log.error("onFirmwareUpgradeClicked mStdSensor is null");
            return;
        }

        FirmwareUpgradeLauncher.launch(this, sensor);
    }

    private void onForgetSensorClicked() {
        log.debug("onForgetSensorClicked");
        assert sensor != null;
        // Only a confirmation removes the sensor from the store and closes the screen; the
        // listeners are then detached in onStop as usual.
        ForgetSensorDialog.show(this, new ForgetSensorDialog.Listener() {
            @Override
            public void onConfirmed() {
                assert sensor != null;
                ConnectionParamsStore.get().forgetSensor(sensor, null);
                finish();
            }
        });
    }

    private void onEditProfilesClicked() {
        log.debug("onEditProfilesClicked");
        assert sensor != null;

        final ConnectionParamsStore store = ConnectionParamsStore.get();

        List<WFProfile> profiles = WFProfile.getAll();
        final int n = profiles.size();
        log.debug("onEditProfilesClicked", n, "profiles");

        // Three parallel arrays share the profile list's indexes. Each checkbox starts at whether
        // the sensor is already paired with that profile.
        final int[] ids = new int[n];
        final String[] names = new String[n];
        final boolean[] selected = new boolean[n];

        for (int i = 0; i < n; i++) {
            WFProfile profile = profiles.get(i);
            assert profile != null;

            int id = profile.getId();
            String name = profile.getName();

            ids[i] = id;
            names[i] = name;
            selected[i] = store.isPairedToProfile(sensor, id);
        }

        Dialogs.showMultiChoice(this, 0, "Select profiles", names, selected, new Dialogs.MultiChoiceListener() {

            @Override
            public void onOptionSelected(int which, boolean isChecked) {
                log.debug("<< UserRequest onOptionSelected", which, isChecked);

                assert sensor != null;

                final ConnectionParamsStore store = ConnectionParamsStore.get();

                // The dialog index refers into the arrays built above. Each toggle is applied to
                // the store at once, rather than when the dialog closes.
                int profileId = ids[which];

                if (isChecked) {
                    log.debug("onOptionSelected pair", profileId);
                    store.pair(sensor, profileId, null);
                } else {
                    log.debug("onOptionSelected unpair", profileId);
                    store.unpair(sensor, profileId, null);
                }
            }
        });
    }

    /**
     * Reached through the five-click listener. The dialog starts empty.
     */
    private void onBrakeStrengthMenuClicked() {

        log.debug("onSetBrakeStrengthMenuClicked5Times");

        Dialogs.showDoubleInput(getActivity(), 0, R.string.device_details_item_brake_strength,
                R.string.device_details_item_brake_strength_dlg, null, null, new Dialogs.DoubleInputListener() {
                    @Override
                    public void onInput(double d) {
                        // Values of zero or below are logged and ignored; for example 1.2 is sent,
                        // while 0 and -0.5 are dropped.
                        if (d <= 0.0) {
                            log.error("onSetBrakeStrengthMenuClicked5Times invalid number", d);
                            return;
                        }

                        assert sensor != null;

                        final StdKickrCfgProcessor cfgProc = sensor.getProcessor(StdKickrCfgProcessor.class);
                        if (cfgProc == null) {
                            log.error("onSetBrakeStrengthMenuClicked5Times no StdKickrCfgProcessor");
                            return;
                        }

                        log.debug("onSetBrakeStrengthMenuClicked5Times sendSetBrakeStrengthFactor", d);

                        cfgProc.sendSetBrakeStrengthFactor(d);
                    }
                });
    }

    /**
     * Starts one of three flows: a choice between spin-down types when the strain gauge supplies
     * power, the advanced spin-down, or the standard one. Without a connection it only logs.
     */
    private void onSpindownClicked() {
        log.debug("onSpindownClicked");

        final Connection connection = getSensorConnection();
        if (connection == null) {
            log.error("onSpindownClicked sensorConnection is null");
            return;
        }

        assert sensor != null;

        final StdKickrCfgProcessor cfgProc = sensor.getProcessor(StdKickrCfgProcessor.class);

        final CalibrationStatusProcessor calProc = sensor.getProcessor(CalibrationStatusProcessor.class);

        final StdSpinDownAdvancedProcessor advancedProc = sensor.getProcessor(StdSpinDownAdvancedProcessor.class);

        final StdSensorInfoProcessor infoProc = sensor.getProcessor(StdSensorInfoProcessor.class);

        final boolean strainGaugeSpindown;

        // The strain-gauge route needs all of these: the advanced processor, exactly the base
        // trainer product type, the info processor, a hardware revision containing "1" or "DX",
        // the config processor, and the power-from-strain-gauge flag set to TRUE.
        if (advancedProc != null && connection.getProductType() == ProductType.WAHOO_KICKR && infoProc != null) {
            String hardwareVersion = infoProc.getValue(DeviceInfo.Type.HARDWARE_REVISION);

            if (hardwareVersion != null && (hardwareVersion.contains("1") || hardwareVersion.contains("DX")) &&
                    cfgProc != null) {
                // If the flag is unknown while the calibration status exists and brake-strength
                // spin-down has no known result, the flag is requested and the click ends here. If
                // the calibration result is known, the flow falls through to non-strain-gauge
                // handling instead.
                Boolean b = cfgProc.getFeatureEnabled(KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE);
                if (b != null && b) {
                    strainGaugeSpindown = true;
                } else if (b == null && calProc != null
                        && calProc.getCalibrationDone(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN) == null) {
                    // Feature state not known yet: request it and wait for the next click
                    cfgProc.requestFeature(KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE);
                    return;
                } else {
                    strainGaugeSpindown = false;
                }
            } else {
                strainGaugeSpindown = false;
            }
        } else {
            strainGaugeSpindown = false;
        }


        boolean advancedSpindown;

        if (strainGaugeSpindown) {

            // The first runnable starts the standard spin-down directly. The second asks for
            // confirmation with a strain-gauge warning before starting the advanced one.
            SpinDownFragment.showSpinDownTypeChoice(getActivity(), new Runnable() {
                @Override
                public void run() {
                    WFSpinDownActivity.startWithConnection(getActivity(), connection);
                }
            }, new Runnable() {
                @Override
                public void run() {

                    Dialogs.showConfirm(getActivity(), 0, R.string.str_spindown_advanced_fragment_title,
                            getString(R.string.advanced_spindown_warning_straingauge),
                            R.string.Yes, R.string.Cancel,
                            new Dialogs.ButtonListener() {
                                @Override
                                public void onPositive() {
                                    WFSpinDownAdvancedActivity.startWithConnection(getActivity(), connection);
                                }
                            });

                }

            });

            return;
        }

        // The calibration status processor takes precedence: advanced is chosen only when
        // brake-strength spin-down is recorded as TRUE.
        if (calProc != null) {
            Boolean b = calProc.getCalibrationDone(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN);
            advancedSpindown = b != null && b;

        } else if (advancedProc != null && cfgProc != null) {
            // Without the calibration processor, the brake strength factor decides. 0.0 sends a
            // request and uses the standard flow this time, exactly 1.0 chooses advanced, and any
            // other value, such as 1.05, chooses standard.
            double brakeStrength = cfgProc.getBrakeStrengthFactor();

            if (brakeStrength == 0.0) {
                cfgProc.requestBrakeStrengthFactor();
                advancedSpindown = false;

            } else if (brakeStrength == 1.0) {
                advancedSpindown = true;

            } else {
                advancedSpindown = false;
            }
        } else {
            advancedSpindown = false;
        }

        if (advancedSpindown) {
            WFSpinDownAdvancedActivity.startWithConnection(getActivity(), connection);
        } else {
            WFSpinDownActivity.startWithConnection(getActivity(), connection);
        }
    }

    private void onTutorialClicked() {
        log.debug("onTutorialClicked");
        assert sensor != null;

        // The product type is passed so the tutorial matches the device.
        WFTickrTutorialActivity.launch(this, sensor.getProductType());
    }

    private void onErgSmoothingWhatsThisClicked() {
        // Both what's-this dialogs use the power-smoothing title resource and differ only in their
        // description.
        Dialogs.showMessage(getActivity(), 0, R.string.ERGMode_PowerSmoothing_WhatsThis,
                R.string.ERGMode_PowerSmoothing_WhatsThis_descr);
    }

    private void onErgSpeedSimWhatsThisClicked() {
        Dialogs.showMessage(getActivity(), 0, R.string.ERGMode_PowerSmoothing_WhatsThis,
                R.string.ERGMode_SpeedSim_WhatsThis_descr);
    }

    private void onWheelCircumferenceClicked() {
        log.debug("onWheelCircumferenceClicked");

        log.warning("onWheelCircumferenceClicked todo port the new fragment");
        assert sensor != null;

        // Without the bike speed processor there is no value to prefill or set, so only an error
        // is logged.
        final StdSpeedProcessorBike bikeSpeedProc = sensor.getProcessor(StdSpeedProcessorBike.class);
        if (bikeSpeedProc == null) {
            log.error("onWheelCircumferenceClicked no StdSpeedProcessorBike");
            return;
        }

        final Context context = this;

        // The dialog is prefilled with three decimals and an empty hint, and uses a numeric
        // keyboard that allows a decimal point.
        Dialogs.showTextInput(this, 0, "Wheel Circumference", "Enter your bike's wheel circumference in meters",
                formatThreeDecimal(bikeSpeedProc.getWheelCircumferenceM()), "",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new Dialogs.TextInputCallback() {
                    @Override
                    public void onInput(@NonNull String input) {
                        // Spaces are stripped and a comma becomes a dot; "\\." is the escaped
                        // replacement for a literal dot. For example " 2,105 " becomes "2.105".
                        String s = input.trim().replaceAll(" ", "");
                        assert s != null;

                        s = s.replaceAll(",", "\\.");

                        float wheelCircM;
                        try {
                            // A text that does not parse, such as "abc", shows the cleaned text in
                            // an error dialog and changes nothing.
                            wheelCircM = Float.parseFloat(s);
                        } catch (Exception e) {
                            String errMsg = "Invalid wheel circumference. Not a number '" + s + "'";
                            log.error("onWheelCircumferenceClicked", errMsg);
                            Dialogs.showMessage(context, 0, "Wheel Circumference", errMsg);
                            return;
                        }

                        // Only values strictly between 0 and 3 are accepted: "3" and "0" are
                        // rejected, while "2.105" is set as 2.105.
                        if (wheelCircM <= 0.f || wheelCircM >= 3.f) {
                            String errMsg = "Invalid wheel circumference. Must be between 0 & 3m";
                            log.error("onWheelCircumferenceClicked", errMsg);
                            Dialogs.showMessage(context, 0, "Wheel Circumference", errMsg);
                            return;
                        }

                        log.debug("onWheelCircumferenceClicked setWheelCircumferenceM", wheelCircM);

                        bikeSpeedProc.setWheelCircumferenceM(wheelCircM);
                    }
                });
    }

    @Override
    protected void refreshAfterResume() {
        super.refreshAfterResume();
        refreshView(false, false);
    }

    /**
     * Does nothing until the connector manager is initialised. Otherwise it recomputes every
     * optional control from the sensor's current state. repopulate rebuilds the profile icons, and
     * populateCapabilities chooses between adding capability rows and updating the existing ones.
     */
    private void refreshView(boolean repopulate, boolean populateCapabilities) {

        if (!ConnectorManager.get().isInitialised()) {
            log.error("refreshView hardwareConnector not initialised");
            return;
        }

        log.debug("refreshView repopulateProfiles", repopulate, "refreshCapabilities", populateCapabilities);
        assert visibilityHelper != null;

        visibilityHelper.reset();
        assert sensor != null;

        // The sensor state is refreshed before the product type and connection flag are read, so
        // the whole pass uses current values.
        sensor.refreshState();
        final ProductType productType = sensor.getProductType();
        final boolean connected = sensor.isConnected();

        final Resources resources = getResources();
        if (resources == null) {
            return;
        }

        assert sensorDetailView != null;
        sensorDetailView.refresh(sensor);
        boolean kickrClimbAvailable;

        // Climb availability can come from the remembered preference, so this row can appear even
        // while the sensor is disconnected.
        kickrClimbAvailable = hasClimbAvailable(sensor);

        final StdKickrAdvancedProcessor advanceKickrProc = sensor.getProcessor(StdKickrAdvancedProcessor.class);

        assert kickrClimbItem != null;
        if (kickrClimbAvailable) {
            visibilityHelper.show(kickrClimbItem);

            // Confirmed support shows the connected text. Unknown support, no support, or a
            // missing processor all show not available.
            if (advanceKickrProc != null) {
                Boolean supportsFeature = advanceKickrProc.isClimbSupported();
                if (supportsFeature == null || !supportsFeature) {
                    kickrClimbItem.setStatus(R.string.device_details_item_not_avail, false);
                } else {
                    kickrClimbItem.setStatus(R.string.Connected, false);
                }
            } else {
                kickrClimbItem.setStatus(R.string.device_details_item_not_avail, false);
            }

            // Each matching remote sensor overwrites the flag, so it ends up holding the value of
            // the last match. When it is set, the alert icon and update text replace the status
            // chosen above.
            boolean isFirmwareUpgradeAvailable = false;
            for (final StdRemoteSensor remoteSensor : sensor.getRemoteSensors(false)) {
                if (remoteSensor == null) {
                    continue;
                } else if (remoteSensor.getProductType() != ProductType.WAHOO_KICKR_CLIMB) {
                    continue;
                } else {
                    isFirmwareUpgradeAvailable = remoteSensor.isFirmwareUpgradeAvailable();
                }
            }

            if (isFirmwareUpgradeAvailable) {
                kickrClimbItem.setIcon(R.drawable.ic_alert);
                kickrClimbItem.setStatus(R.string.device_details_update_available, false);
            }
        } else {
            visibilityHelper.hide(kickrClimbItem);
        }


        // The bike type and wheelbase rows need a connection and the advanced processor,
        // independent of whether climb support was seen.
        boolean bikeAvailable = connected && (advanceKickrProc != null);
        if (bikeAvailable) {
            visibilityHelper.show(bikeItem);
            visibilityHelper.show(wheelbaseItem);

            assert bikeItem != null;
            assert wheelbaseItem != null;

            final StdKickrClimbBikeType kickrBike = advanceKickrProc.getBikeType();
            Integer wheelbase = advanceKickrProc.getWheelbase();

            bikeItem.setValue(getString(kickrBike.getNameRes()), false);
            wheelbaseItem.setValue("" + wheelbase, false);
        } else {
            visibilityHelper.hide(bikeItem);
            visibilityHelper.hide(wheelbaseItem);
        }

        assert headwindLayout != null;
        final StdHeadwindProcessor headwindProc = sensor.getProcessor(StdHeadwindProcessor.class);
        if (connected && headwindProc != null) {
            visibilityHelper.show(headwindLayout);

            headwindLayout.refreshView(headwindProc);
        } else {
            visibilityHelper.hide(headwindLayout);
        }

        assert antIdItem != null;
        // Both ANT variants show the ANT id row with the same icon and label, and any other
        // network type hides it.
        final HardwareConnectorTypes.NetworkType networkType = sensor.getNetworkType();
        if (networkType == HardwareConnectorTypes.NetworkType.ANT
                || networkType == HardwareConnectorTypes.NetworkType.ANT_SHIMANO) {
            antIdItem.setLine1(getString(R.string.ANT_ID));
            antIdItem.setValue(String.valueOf(sensor.getAntId()), false);
            antIdItem.setIcon(R.drawable.ic_protocol_ant);
            antIdItem.setIconSizeDp(20);
            antIdItem.setVisibility(View.VISIBLE);
        } else {
            antIdItem.setVisibility(View.GONE);
        }

        final boolean calAvailable = connected && (sensor.getProcessor(StdCalibrationProcessor.class) != null);
        if (calAvailable) {
            visibilityHelper.show(calibrateView);
        } else {
            visibilityHelper.hide(calibrateView);
        }


        // Either spin-down processor is enough, but only while connected.
        final boolean spinDownAvailable = (sensor.getProcessor(StdSpinDownProcessor.class) != null);
        final boolean spinDownAdvancedAvailable = (sensor.getProcessor(StdSpinDownAdvancedProcessor.class) != null);
        if (connected && (spinDownAvailable || spinDownAdvancedAvailable)) {
            visibilityHelper.show(spindownView);
        } else {
            visibilityHelper.hide(spindownView);
        }

        assert ergSmoothingView != null;
        assert ergSmoothingWhatsThisView != null;
        final StdKickrCfgProcessor cfgProc = sensor.getProcessor(StdKickrCfgProcessor.class);
        // A known feature state shows the button labelled with the opposite action: enabled shows
        // the Disable text. An unknown state sends a request and hides the button, so it appears
        // on a later refresh once the device has answered.
        if (connected && (cfgProc != null)) {
            Boolean enabled = cfgProc.getFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING);
            if (enabled != null) {
                visibilityHelper.show(ergSmoothingView);
                visibilityHelper.show(ergSmoothingWhatsThisView);
                if (enabled) {
                    ergSmoothingView.setText(R.string.ERGMode_PowerSmoothing_Disable);
                } else {
                    ergSmoothingView.setText(R.string.ERGMode_PowerSmoothing_Enable);
                }
            } else {
                cfgProc.requestFeature(KickrCfg.KickrFeature.ERG_MODE_POWER_SMOOTHING);
                visibilityHelper.hide(ergSmoothingView);
                visibilityHelper.hide(ergSmoothingWhatsThisView);
            }
        } else {
            visibilityHelper.hide(ergSmoothingView);
            visibilityHelper.hide(ergSmoothingWhatsThisView);
        }

        assert speedSimView != null;
        assert speedSimWhatsThisView != null;
        // Same pattern as power smoothing, using the config processor fetched above for the speed
        // simulation feature.
        if (connected && (cfgProc != null)) {
            Boolean enabled = cfgProc.getFeatureEnabled(KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION);
            if (enabled != null) {
                visibilityHelper.show(speedSimView);
                visibilityHelper.show(speedSimWhatsThisView);
                if (enabled) {
                    speedSimView.setText(R.string.ERGMode_SpeedSim_Disable);
                } else {
                    speedSimView.setText(R.string.ERGMode_SpeedSim_Enable);
                }
            } else {
                cfgProc.requestFeature(KickrCfg.KickrFeature.ERG_MODE_SPEED_SIMULATION);
                visibilityHelper.hide(speedSimView);
                visibilityHelper.hide(speedSimWhatsThisView);
            }
        } else {
            visibilityHelper.hide(speedSimView);
            visibilityHelper.hide(speedSimWhatsThisView);
        }

        final boolean wheelCircAvailable = connected && (sensor.getProcessor(StdSpeedProcessorBike.class) != null);
        if (wheelCircAvailable) {
            visibilityHelper.show(wheelCircView);
        } else {
            visibilityHelper.hide(wheelCircView);
        }

        final StdFirmwareProcessor firmwareProcessor = sensor.getProcessor(StdFirmwareProcessor.class);
        // The upgrade button needs a connection, the firmware processor, and that processor
        // reporting an available upgrade.
        final boolean firmwareUpgradeAvailable
                = connected && (firmwareProcessor != null) && firmwareProcessor.isUpgradeAvailable();
        if (firmwareUpgradeAvailable) {
            visibilityHelper.show(firmwareView);
        } else {
            visibilityHelper.hide(firmwareView);
        }

        final ConnectionParamsStore store = ConnectionParamsStore.get();

        // An unsaved sensor offers only Save. A saved one offers Forget and Edit profiles instead.
        if (!store.isSaved(sensor)) {
            visibilityHelper.show(saveView);
            visibilityHelper.hide(forgetView);
            visibilityHelper.hide(editProfilesView);
        } else {
            visibilityHelper.hide(saveView);
            visibilityHelper.show(forgetView);
            visibilityHelper.show(editProfilesView);
        }

        // Runs on every pass; while its prerequisites are missing the state stays NULL and the
        // check is retried on the next pass.
        checkKickrRegistration();

        assert kickrRegStatusView != null;
        // The status line is shown for every trainer product type. In the NULL state it keeps its
        // previous text.
        boolean registerAvailable = productType.isKickr();
        if (registerAvailable) {
            visibilityHelper.show(kickrRegStatusView);

            switch (kickrRegistration) {
                case CHECK_FAILED:
                    kickrRegStatusView.setText(R.string.kickr_reg_status_failed);
                    break;
                case CHECKING:
                    kickrRegStatusView.setText(R.string.kickr_reg_status_checking);
                    break;
                case NOT_REGISTERED:
                    kickrRegStatusView.setText(R.string.kickr_reg_status_notregistered);
                    break;
                case REGISTERED:
                    kickrRegStatusView.setText(R.string.kickr_reg_status_registered);
                    break;
                case NULL:
                    break;
            }
        } else {
            visibilityHelper.hide(kickrRegStatusView);
        }

        assert tutorialView != null;
        // The tutorial button is shown for exactly three product types and hidden for all others.
        switch (productType) {
            case WAHOO_TICKR:
            case WAHOO_TICKR_X:
            case WAHOO_TICKR_RUN:
                visibilityHelper.show(tutorialView);
                break;
            default:
                visibilityHelper.hide(tutorialView);
                break;
        }


        assert wheelCircView != null;
        // This second test runs after the connected-based one above. Unlike it, it does not
        // require a connection, and it excludes one product type.
        boolean showHideWheelCirc = sensor.getProcessor(StdSpeedProcessorBike.class) != null &&
                productType != ProductType.WAHOO_KICKR_SNAP;
        if (showHideWheelCirc) {
            visibilityHelper.show(wheelCircView);
        } else {
            visibilityHelper.hide(wheelCircView);
        }

        // New rows are added in one call and filled in a later one (see recreateItems), so a pass
        // with populateCapabilities set leaves existing values unchanged.
        if (populateCapabilities) {
            items.recreateItems();
        } else {
            items.refreshItems();
        }

        if (repopulate) {

            // The icon row is cleared and rebuilt from the profile ids paired with the sensor. Ids
            // with no stored profile are skipped with a warning.
            final Collection<Integer> profileIds = store.getProfileIds(sensor);
            assert profilesList != null;
            profilesList.removeAllViews();

            for (Integer profileId : profileIds) {

                WFProfile profile = WFProfile.getById(profileId);
                if (profile == null) {
                    log.warning("refreshView no profile", profileId);
                    continue;
                }
                ImageView imageView = new ImageView(this);
                imageView.setImageDrawable(resources.getDrawable(profile.getType().getIconRes()));
                imageView.setColorFilter(resources.getColor(R.color.wahoo_blue_dim));
                profilesList.addView(imageView);
            }

            assert profilesTitle != null;
            // The title counts ids rather than icons, so an id whose profile is missing still
            // selects the workouts title.
            if (profileIds.size() > 0) {
                profilesTitle.setText(getString(R.string.label_sensor_detail_workouts));
            } else {
                profilesTitle.setText(getString(R.string.label_sensor_detail_no_workouts));
            }
        }
    }

    /**
     * Support is remembered once it is seen. The key adds the sensor id, for example
     * "climbAvailable-42". After a TRUE is stored, the method returns true even while the sensor
     * is disconnected or has no advanced processor.
     */
    private boolean hasClimbAvailable(@NonNull Sensor stdSensor) {
        AppPreferences appPrefs = new AppPreferences(this, "WFDeviceDetailActivity");

        // Once a climb has been seen for this sensor it is remembered
        String key = "climbAvailable-" + stdSensor.getSensorId();
        // The remembered flag is checked first, so the connection and processor are only consulted
        // until the first confirmation.
        if (appPrefs.getBoolean(key, false)) {
            return true;
        } else if (!stdSensor.isConnected()) {
            return false;
        } else {
            StdKickrAdvancedProcessor advanceKickrProc = stdSensor.getProcessor(StdKickrAdvancedProcessor.class);
            if (advanceKickrProc == null) {
                return false;
            }
            // Only a confirmed TRUE is stored. Unknown or false leaves the preference unset, so a
            // later call asks again.
            Boolean isChecked = advanceKickrProc.isClimbSupported();
            if (isChecked != null && isChecked) {
                appPrefs.putBoolean(key, true);
                return true;
            }
            return false;
        }
    }

    /**
     * Passes only the set's id. onCreate looks it up in the connection parameters store and closes
     * the activity if it is not found there.
     */
    public static void launch(@NonNull Activity activity, @NonNull ConnectionParamsSet cpSet, int requestCode) {
        Intent intent = new Intent(activity, WFDeviceDetailActivity.class);
        // The extra key must match the one onCreate reads.
        intent.putExtra("cpSetId", cpSet.getId());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isDetailScreen() {
        return true;
    }

}
