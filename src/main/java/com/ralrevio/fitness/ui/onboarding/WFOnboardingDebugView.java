/*
 * Builds a debug panel in a NavigationView that lists details for the sensor chosen with
 * setSensorId. Each updateViews call clears the container and refills it from SensorManager and
 * OnboardingManager. The id must therefore be set first, and updateViews called again whenever the
 * data changes. While OnboardingManager reports an update in progress, the rows describe the
 * manager's own sensor, state and progress. Otherwise they show the chosen sensor's firmware and
 * registration, followed by the same details for each of its Dircon sub-sensors. All three
 * constructors inflate the layout through initViews, which supplies the container.
 */
package com.ralrevio.fitness.ui.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.navigation.NavigationView;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.R;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.managers.OnboardingManager;
import com.ralrevio.support.resources.ResourceUtils;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdprocessors.FirmwareInfo;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.UIItemDetail;
import com.ralrevio.support.ui.setupdevices.UISensorDetailItem;

/**
 * View for debug info.
 */
public class WFOnboardingDebugView extends NavigationView {

    /**
     * Stays null unless the inflated layout has the wf_obdv_views id. updateViews returns early
     * while it is null.
     */
    @Nullable
    private LinearLayout container;

    /**
     * Starts at -1 and changes only through setSensorId. updateViews does nothing while the lookup
     * for this id returns null.
     */
    int sensorId = -1;

    public WFOnboardingDebugView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    //*********************************************************************************************
    // Initialisation
    //*********************************************************************************************

    private void initViews(@NonNull Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this view, which lets
        // findViewById below find the container.
        inflater.inflate(R.layout.wf_onboarding_debug_view, this, true);

        container = findViewById(R.id.wf_obdv_views);
    }

    /**
     * Call to cause view to update itself from model
     */
    public void updateViews() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (container == null) {
            return;
        }

        // The lookup runs before removeAllViews, so a missing sensor leaves the previous rows on
        // screen instead of an empty panel.
        Sensor sensor = SensorManager.get().getSensor(sensorId);
        if (sensor == null) {
            return;
        }
        
        // Every call rebuilds all rows from scratch, so repeated calls never stack duplicate rows.
        container.removeAllViews();

        OnboardingManager onboardingManager = OnboardingManager.get();
        UserDatabase.get();

        // In update mode, the sensor found through sensorId only acts as a guard. The rows show
        // the sensor that OnboardingManager is working on.
        boolean isRemoteUpdate = onboardingManager.isUpdating();

        if (isRemoteUpdate) {

            // One LayoutParams instance, created on the next line, is shared by every row in this
            // branch. If the manager's sensor is not found, this item is still added with nothing
            // set.
            UISensorDetailItem uiSensorDetailItem = new UISensorDetailItem(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            uiSensorDetailItem.setLayoutParams(layoutParams);
            Sensor selectedSensor = SensorManager.get().getSensor(onboardingManager.getSensorId());
            if (selectedSensor != null) {
                ProductType productType = onboardingManager.getProductType();
                // For a product type with sub-sensors, the item shows the first Dircon sub-sensor
                // with that exact product type. If none match, the item gets neither a sensor nor
                // a sub-sensor.
                if (productType != null && productType.hasSubSensors()) {
                    for (DirconSensor dirconSensor : selectedSensor.getDirconSensors(false)) {
                        if (dirconSensor.getProductType() == productType) {
                            uiSensorDetailItem.setDirconSensor(dirconSensor);
                            break;
                        }
                    }
                } else {
                    uiSensorDetailItem.setSensor(selectedSensor);
                }
            }
            
            container.addView(uiSensorDetailItem);

            UIItemDetail uiItemDetailState = new UIItemDetail(context);
            uiItemDetailState.setLayoutParams(layoutParams);
            uiItemDetailState.setBackgroundResource(R.color.white);
            uiItemDetailState.setTitleRes(R.string.edit_workout_workout_state, false);
            String stateName = OnboardingManager.StateNames.getName(onboardingManager.getState());
            uiItemDetailState.setValue(stateName, false);
            container.addView(uiItemDetailState);
            
            UIItemDetail uiItemDetailWorkout = new UIItemDetail(context);
            uiItemDetailWorkout.setLayoutParams(layoutParams);
            uiItemDetailWorkout.setBackgroundResource(R.color.white);
            int numTotal = onboardingManager.getSensorCount();
            int numDone = onboardingManager.getSensorIndex();
            // The sensor index is zero-based but is shown one-based. For example, index 1 of 3
            // sensors displays "2 of 3".
            int currForTotal = numDone + 1;
            uiItemDetailWorkout.setValue("" + currForTotal + " of " + numTotal, false);
            container.addView(uiItemDetailWorkout);

            UIItemDetail uiItemDetailTotalProgress = new UIItemDetail(context);
            uiItemDetailTotalProgress.setLayoutParams(layoutParams);
            uiItemDetailTotalProgress.setBackgroundResource(R.color.white);
            int sensorProgress = onboardingManager.getSensorProgress();
            // Each finished sensor counts as 100, the current sensor adds its percentage, and the
            // sum is averaged over the count. Example: 1 done, 50% on the current sensor, 4 in
            // total gives (100 + 50) / 4 = 37.5, truncated to 37. A count of 0 makes the float
            // division give infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0
            // without throwing.
            int totalProgress = (int) ((numDone * 100 + sensorProgress) / (float)numTotal);
            uiItemDetailWorkout.setTitleRes(R.string.Update, false);
            uiItemDetailTotalProgress.setTitle("Progress (Total)", false);
            uiItemDetailTotalProgress.setValue("" + totalProgress + "%", false);
            container.addView(uiItemDetailTotalProgress);

            UIItemDetail uiItemDetailProgress = new UIItemDetail(context);
            uiItemDetailProgress.setLayoutParams(layoutParams);
            uiItemDetailProgress.setBackgroundResource(R.color.white);
            uiItemDetailProgress.setTitle("Progress (Sensor)", false);
            uiItemDetailProgress.setValue("" + sensorProgress + "%", false);
            container.addView(uiItemDetailProgress);

        } else {

            UISensorDetailItem uiSensorDetailItem = new UISensorDetailItem(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            uiSensorDetailItem.setLayoutParams(layoutParams);
            uiSensorDetailItem.setSensor(sensor);
            container.addView(uiSensorDetailItem);

            UIItemDetail uiItemDetailFirmware = new UIItemDetail(context);
            uiItemDetailFirmware.setLayoutParams(layoutParams);
            uiItemDetailFirmware.setBackgroundResource(R.color.white);

            // A missing FirmwareInfo processor and a null version both display as "--".
            FirmwareInfo firmwareInfo = sensor.getProcessor(FirmwareInfo.class);
            String firmwareVersion = (firmwareInfo != null) ? firmwareInfo.getFirmwareVersion() : null;
            if (firmwareVersion == null) {
                firmwareVersion = "--";
            }
            uiItemDetailFirmware.setTitleRes(R.string.Firmware, false);
            // The localized template takes the version string as its only format argument.
            uiItemDetailFirmware.setValue(String.format(context.getString(R.string.Remote_FWU_firmware_version_v), firmwareVersion), false);

            container.addView(uiItemDetailFirmware);

            UIItemDetail uiItemDetailRegister = new UIItemDetail(context);
            uiItemDetailRegister.setLayoutParams(layoutParams);
            uiItemDetailRegister.setBackgroundResource(R.color.white);

            String registration = context.getString(R.string.Not_Registered);
            // A result of -1 means no registration was found for this sensor id, so the row keeps
            // "Not registered".
            if (SegmentUtils.findSensorRegistrationId(null, sensorId) != -1) {
                registration = context.getString(R.string.Registered);
            }
            uiItemDetailRegister.setTitleRes(R.string.Onboarding_Registration, false);
            uiItemDetailRegister.setValue(registration, false);
            container.addView(uiItemDetailRegister);

            // Each sub-sensor gets four rows: its detail item, its connection state, its firmware
            // and its registration.
            for (DirconSensor dirconSensor : sensor.getDirconSensors(false)) {

                UISensorDetailItem uiDirconSensorDetailItem = new UISensorDetailItem(context);
                uiDirconSensorDetailItem.setLayoutParams(layoutParams);
                uiDirconSensorDetailItem.setDirconSensor(dirconSensor);
                container.addView(uiDirconSensorDetailItem);

                UIItemDetail uiItemDetailConnectionState = new UIItemDetail(context);
                uiItemDetailConnectionState.setLayoutParams(layoutParams);
                uiItemDetailConnectionState.setBackgroundResource(R.color.white);
                uiItemDetailConnectionState.setTitleRes(R.string.Connection_status, false);
                String connectionState = ResourceUtils.getConnectionStateText(context, dirconSensor.getConnectionState());
                uiItemDetailConnectionState.setValue(connectionState, false);
                container.addView(uiItemDetailConnectionState);

                UIItemDetail uiItemDetailSubFirmware = new UIItemDetail(context);
                uiItemDetailSubFirmware.setLayoutParams(layoutParams);
                uiItemDetailSubFirmware.setBackgroundResource(R.color.white);
                uiItemDetailSubFirmware.setTitleRes(R.string.Firmware, false);

                // Sub-sensor firmware is tested for emptiness rather than null, and an empty
                // string shows "--" as on the parent row.
                String subFirmwareVersion = dirconSensor.getFirmwareVersion().isEmpty() ? "--" : dirconSensor.getFirmwareVersion();
                uiItemDetailSubFirmware.setValue(String.format(context.getString(R.string.Remote_FWU_firmware_version_v), subFirmwareVersion), false);

                container.addView(uiItemDetailSubFirmware);

                UIItemDetail uiItemDetailSubRegister = new UIItemDetail(context);
                uiItemDetailSubRegister.setLayoutParams(layoutParams);
                uiItemDetailSubRegister.setBackgroundResource(R.color.white);

                String subRegistration = context.getString(R.string.Not_Registered);
                // Sub-sensor registration is looked up by device key, while the parent sensor
                // above is looked up by sensor id.
                if (SegmentUtils.findDeviceRegistrationId(null, dirconSensor.getDeviceKey()) != -1) {
                    subRegistration = context.getString(R.string.Registered);
                }
                uiItemDetailSubRegister.setTitleRes(R.string.Onboarding_Registration, false);
                uiItemDetailSubRegister.setValue(subRegistration, false);
                container.addView(uiItemDetailSubRegister);
            }
        }
    }

    /**
     * This is the constructor that layout XML inflation uses. It performs the same initViews setup
     * as the others.
     */
    public WFOnboardingDebugView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WFOnboardingDebugView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    
    /**
     * This only stores the id. Nothing refreshes until updateViews is called.
     */
    public void setSensorId(int sensorId) {
        this.sensorId = sensorId;
    }
}
