/*
 * Turns trainer diagnostics into saved cloud odometer logs. When a sensor reports the
 * KickrAdvanced capability, its processor is asked to fetch diagnostics. When that data becomes
 * available, the sensor id is queued in a static list and a sync is scheduled. onSync later walks
 * the queue under the same lock and builds and saves a CloudDeviceOdometerLogs for each sensor
 * whose data, cloud device id and product type are all usable. Both listeners run only between
 * onStartForeground and onStopForeground.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.cruxjni.crux.product_specific.advanced_trainer.CruxAdvancedTrainerDiagnosticDataKickr;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.util.ArrayList;
import java.util.List;

public class StdCloudSensorDiagnosticsDataSyncManager extends StdCloudSyncManager {

    private static final String TAG = "StdCloudSensorDiagnosticsDataSyncManager";

    /**
     * Groups the state that may only be touched while holding a lock on ML.
     */
    private static class MustLock {

        private final List<Integer> sensorIds = new ArrayList<>();
    }

    /**
     * Static, so every instance of this manager shares one queue of sensor ids and one lock.
     */
    private static final MustLock ML = new MustLock();
    
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {
        
        @Override
        protected void onCapabilityDetected(int sensorId, Capability.CapabilityType cType) {
            // Other capability types are ignored; only this one triggers a diagnostics request.
            if (cType == Capability.CapabilityType.KickrAdvanced) {
                final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
                if (stdSensor != null) {
                    final StdKickrAdvancedProcessor advancedProcessor =
                            stdSensor.getProcessor(StdKickrAdvancedProcessor.class);
                    if (advancedProcessor != null) {
                        advancedProcessor.sendGetDiagnosticsData();
                    }
                }
                
            }
        }
        
    };
    
    private final StdKickrAdvancedProcessor.Listener mKickrAdvProcessorListener =
            new StdKickrAdvancedProcessor.Listener() {
                @Override
                protected void onDiagnosticDataAvailable(int sensorId) {
                    StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
                    if (stdSensor != null) {
                        // Unknown sensor ids are dropped here rather than queued.
                        syncSensor(sensorId);
                    }
                }
            };

    public StdCloudSensorDiagnosticsDataSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStartForeground() {
        super.onStartForeground();

        final Context context = getContext();

        mStdSensorListener.start(context);
        mKickrAdvProcessorListener.start(context);
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();

        mStdSensorListener.stop();
        mKickrAdvProcessorListener.stop();
    }

    private void syncSensor(int sensorId) {
        // The lock covers both the add and the scheduling call, so onSync cannot run its loop
        // between them.
        synchronized (ML) {
            ML.sensorIds.add(sensorId);

            syncSoon("onDiagnosticDataAvailable", -1);
        }
    }

    @Override
    protected Object onSync(String reason) {
        synchronized (ML) {
            // A copy is iterated because entries are removed from ML.sensorIds inside the loop.
            List<Integer> sensorIds = new ArrayList<>(ML.sensorIds);

            for (Integer sensorId : sensorIds) {
                StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
                if (sensor == null) {
                    continue;
                }

                StdKickrAdvancedProcessor processor = sensor
                        .getProcessor(StdKickrAdvancedProcessor.class);
                if (processor == null) {
                    continue;
                }

                // Missing data or a missing current cloud id returns at once, leaving this id and
                // all ids not yet visited queued for a later pass.
                Object diagnosticData = processor.getDiagnosticsData();
                if (diagnosticData == null) {
                    Log.e(TAG, "onDiagnosticDataAvailable no diagnostic data");
                    return null;
                }

                if (!(diagnosticData instanceof CruxAdvancedTrainerDiagnosticDataKickr)) {
                    Log.e(TAG, "onDiagnosticDataAvailable CruxKickrDiagnosticsData not KICKR diagnostics data");
                    // sensorId is an Integer, so this calls remove(Object) and deletes one
                    // matching value rather than an index.
                    ML.sensorIds.remove(sensorId);
                    continue;
                }

                int cloudDeviceId = StdCfgSensor.getCloudDeviceId(null, sensorId);
                if (cloudDeviceId == -1) {
                    Log.e(TAG, "onDiagnosticsDataAvailable no associated cloud device id for KICKR");
                    ML.sensorIds.remove(sensorId);
                    continue;
                }

                CloudId currentCloudId = CloudId.getCurrent();
                if (currentCloudId == null) {
                    Log.e(TAG, "onDiagnosticsDataAvailable no current cloud id");
                    return null;
                }

                Integer wahooProductType = CruxWahooProductTypeUtils.fromProductType(sensor
                        .getProductType());
                // A null or 0xFFFF product type drops the id from the queue permanently.
                if (wahooProductType == null || wahooProductType == 0xFFFF) {
                    Log.e(TAG, "onDiagnosticsDataAvailable no wahooProductType");
                    ML.sensorIds.remove(sensorId);
                    continue;
                }

                CloudDeviceOdometerLogs diagnosticDataLogs = new CloudDeviceOdometerLogs(
                        currentCloudId, cloudDeviceId, wahooProductType,
                        (CruxAdvancedTrainerDiagnosticDataKickr) diagnosticData);
                // The id is removed only after save returns, so a throw from save leaves it
                // queued.
                diagnosticDataLogs.save();

                ML.sensorIds.remove(sensorId);
            }
        }

        // Every path returns null, including the early returns.
        return null;
    }

    private void syncSoon(String reason, int delayMs) {
        syncSoonInternal(reason, delayMs);
    }

}
