/*
 * Simulates a connected device without hardware. A 100 ms main-thread poller drives subclass
 * hooks, and a 1 Hz step replays stored battery and version data as packets through processPacket.
 * The simulated values live in preferences kept per connection id and are written by setState,
 * which also takes JSON from broadcast intents handled by mTestReceiver. init moves to CONNECTED
 * after registering battery, firmware and device-info helpers, then restores the saved batteries;
 * disconnect stops the poller and the receiver. State changes are stored at once but reported
 * later on the main handler.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Battery.BatteryLevel;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.conn.characteristics.pioneer.PioneerPedalMonitorHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.batt.BatteryPacket;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for dev devices.
 */
public abstract class SIMDevice extends BaseDevice {

    /**
     * Gives the helpers a view of this device: every call forwards to the enclosing SIMDevice
     * except queueRead, because a simulated device has no characteristics to read.
     */
    protected class MyHelperObserver implements PioneerPedalMonitorHelper.Observer, CharacteristicHelper.Observer,
            Batt_Helper.Observer, DeviceInfo_Helper.Observer {

        @Override
        public Capability getCurrentCapability(CapabilityType capabilityType) {
            return SIMDevice.this.getCurrentCapability(capabilityType);
        }

        @Override
        public String getLogPrefix() {
            return getConnectionParams().toString();
        }

        @Override
        public ProductType getProductType() {
            return SIMDevice.this.getProductType();
        }

        @Override
        public boolean isConnected() {
            return SIMDevice.this.isConnected();
        }

        @Override
        public BTLEQueueResult queueRead(int intCharacteristicUuid) {
            // There are no characteristics behind a simulated device, so every read request
            // reports CHAR_NOT_FOUND.
            return BTLEQueueResult.CHAR_NOT_FOUND;
        }

        @Override
        public boolean sendAcknowledgedData(Object key, byte[] data) {
            return SIMDevice.this.sendAcknowledgedData(key, data);
        }

        @Override
        public void onNewCapabilityDetected(CapabilityType capabilityType) {
            SIMDevice.this.getObserver().onNewCapabilityDetected(SIMDevice.this, capabilityType);
        }
    }

    private final Handler mHandler = Handler.main("SIMDevice");

    /**
     * The 1 Hz hook runs first, and only when the count is a whole multiple of 1000. For example,
     * 3000 calls onPoll_1Hz with 3 and then onPoll_10Hz with 3000, while 3100 calls only
     * onPoll_10Hz.
     */
    private final RunPoller mPoller_10Hz = RunPoller.main(100, "SIMDevice", new Runnable() {
        @Override
        public void run() {
            final long nowMs = TimeInstant.nowMs();
            final long upTimeMs = TimePeriod.upTimeMs();
            final long pollCountMs = mPoller_10Hz.getPollCountMs();
            if (pollCountMs % 1000 == 0)
                onPoll_1Hz(nowMs, upTimeMs, pollCountMs / 1000);
            onPoll_10Hz(nowMs, upTimeMs, pollCountMs);
        }
    });

    /**
     * Keyed by component type, rebuilt by each setState that carries a batteries array, and resent
     * on every 1 Hz poll.
     */
    private final Map<Integer, BatteryPacket> mBatteries = new HashMap<>();

    protected final MyHelperObserver mMyHelperObserver = new MyHelperObserver();

    private final Prefs mPrefs;

    /**
     * A plain field: it is read and written directly, and observers are notified separately
     * through mHandler.
     */
    private SensorConnectionState mState = SensorConnectionState.DISCONNECTED;

    public SIMDevice(Context context, ConnectionParams cp, BaseDevice.Observer observer) {
        super(context, cp, observer);

        mPoller_10Hz.start();

        mTestReceiver.start(context);

        // The preferences name includes the connection id, so each simulated device keeps its own
        // saved values.
        mPrefs = new Prefs(context, "SIMDevice-" + cp.getId());
    }

    @Override
    public void disconnect() {
        mPoller_10Hz.stop();
        mTestReceiver.stop();

        // Both steps go through setSensorConnectionState, so observers get two posted
        // notifications in this order; a step that matches the current state is skipped.
        setSensorConnectionState(SensorConnectionState.DISCONNECTING);
        setSensorConnectionState(SensorConnectionState.DISCONNECTED);
    }

    @Override
    public SensorConnectionState getConnectionState() {
        return mState;
    }

    @Override
    public int getRssi() {
        // A fixed signal strength; nothing is measured.
        return -55;
    }

    @Override
    public MyHelperObserver getHelperObserver() {
        return mMyHelperObserver;
    }

    @Override
    public String getName() {
        return getConnectionParams().getName();
    }

    @Override
    public void init() {
        // CONNECTING is set before the helpers are registered and CONNECTED after, so observers
        // see both transitions.
        setSensorConnectionState(SensorConnectionState.CONNECTING);

        registerHelper(new Batt_Helper(mMyHelperObserver));
        registerHelper(new FirmwareVersionHelper(getContext(), mMyHelperObserver));
        registerHelper(new DeviceInfo_Helper(getContext(), getConnectionParams().getId(), mMyHelperObserver));

        setSensorConnectionState(SensorConnectionState.CONNECTED);

        // The saved array is wrapped as {"batteries": [...]} and run through setState, which
        // refills mBatteries and writes the same array back to the preferences.
        try {
            final String batteriesString = mPrefs.getString("batteries");
            if (batteriesString != null) {
                final JSONArray batteries = new JSONArray(batteriesString);

                final JSONObject json = new JSONObject();
                json.put("batteries", batteries);
                setState(json);
            }

        } catch (JSONException e) {
            // A malformed saved array is logged and skipped, and the device remains CONNECTED.
            Log.e(TAG(), "init JSONException", e);
            e.printStackTrace();
        }
    }

    protected int getSystemBatteryPercent() {
        // Returns -1 when no percentage has ever been stored; callers treat a negative value as
        // absent.
        return mPrefs.getInt("batteryPercent", -1);
    }

    protected boolean isConnected() {
        return mState.isConnected();
    }

    protected abstract void onPoll_10Hz(long nowMs, long upTimeMs, long pollCount);

    /**
     * Sends the system battery as component 1 when a percentage is stored, then each stored
     * battery, then each stored version string. Subclasses call super first so these reports keep
     * going out.
     */
    protected void onPoll_1Hz(long nowMs, long upTimeMs, long pollCount) {
        final int batteryPercent = getSystemBatteryPercent();
        if (batteryPercent >= 0) {
            processPacket(new BatteryPacket(1, batteryPercent));
        }

        for (BatteryPacket battery : mBatteries.values()) {
            processPacket(battery);
        }

        final String swVersion = mPrefs.getString("swVersion");
        if (swVersion != null) {
            processPacket(new SoftwareRevisionPacket(swVersion));
        }
        final String fwVersion = mPrefs.getString("fwVersion");
        if (fwVersion != null) {
            processPacket(new FirmwareRevisionPacket(fwVersion));
        }
        final String hwVersion = mPrefs.getString("hwVersion");
        if (hwVersion != null) {
            processPacket(new HardwareRevisionPacket(hwVersion));
        }
    }

    /**
     * The base simulation accepts no acknowledged data and returns false unless a subclass
     * overrides this.
     */
    protected boolean sendAcknowledgedData(Object key, byte[] data) {
        return false;
    }

    /**
     * Applies a partial update: every key is optional, and an absent or out-of-range value leaves
     * the matching state untouched.
     */
    protected void setState(JSONObject json) {
        Log.v(TAG(), "setState", json);

        // A missing key gives -1, and a null result from fromCode skips the state change.
        final SensorConnectionState sensorConnectionState = SensorConnectionState.fromCode(
                json.optInt("sensorConnectionState", -1));
        if (sensorConnectionState != null) {
            Log.v(TAG(), "setState sensorConnectionState=" + sensorConnectionState);
            setSensorConnectionState(sensorConnectionState);
        }

        final int batteryPercent = json.optInt("batteryPercent", -1);
        // For example, {"batteryPercent": 80} stores 80, which the next 1 Hz poll sends as a
        // battery packet for component 1; -1 or an absent key leaves the stored value as it is.
        if (batteryPercent >= 0) {
            Log.v(TAG(), "setState batteryPercent=" + batteryPercent);
            mPrefs.putInt("batteryPercent", batteryPercent);
        }

        final JSONArray batteries = json.optJSONArray("batteries");
        if (batteries != null) {
            // A batteries array replaces the whole set: the map is cleared and the array persisted
            // before parsing, so even an empty array removes every stored battery.
            mBatteries.clear();
            mPrefs.putString("batteries", batteries.toString());

            int length = batteries.length();
            for (int i = 0; i < length; i++) {
                JSONObject b = batteries.optJSONObject(i);
                // Entries that are not objects are skipped. Missing fields default to component 0,
                // level GOOD, percent -1 and voltage 0. A repeated componentType replaces the
                // earlier entry, so the last one wins.
                if (b != null) {
                    int componentType = b.optInt("componentType", 0);
                    BatteryLevel level = BatteryLevel.fromCode(
                            b.optInt("level", BatteryLevel.GOOD.getCode()));
                    int percent = b.optInt("percent", -1);
                    float volts = (float) b.optDouble("voltage", 0.0);
                    BatteryPacket battery = new BatteryPacket(207, componentType, level, percent,
                            volts);
                    Log.v(TAG(), "setState battery=" + battery);
                    mBatteries.put(componentType, battery);
                }
            }
        }

        final JSONObject versions = json.optJSONObject("versions");
        if (versions != null) {
            final String swVersion = versions.optString("");
            if (!swVersion.isEmpty()) {
                mPrefs.putString("swVersion", swVersion);
            }
            final String fwVersion = versions.optString("");
            if (!fwVersion.isEmpty()) {
                mPrefs.putString("fwVersion", fwVersion);
            }
            final String hwVersion = versions.optString("");
            if (!hwVersion.isEmpty()) {
                mPrefs.putString("hwVersion", hwVersion);
            }
        }
    }

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        final static String PREFIX = "com.ralrevio.connector.conn.devices.sim.SIMDevice.";

        final static String SET_STATE = PREFIX + "SET_STATE";

        final static String RESET_STATE = PREFIX + "RESET_STATE";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG(), "", action);
            String forId = intent.getStringExtra("");
            // An id in the intent limits it to that device; without one, the intent applies to
            // every simulated device that is listening.
            if (forId != null && !forId.equals(getConnectionParams().getId())) {
                // Intent is meant for another device
                return;
            }
            switch (action) {
                case SET_STATE:
                    String json = intent.getStringExtra("json");
                    if (json != null) {
                        try {
                            // A successful parse returns here. A missing json extra or a
                            // JSONException falls through to the failure log below, as does any
                            // action not listed.
                            setState(new JSONObject(json));
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case RESET_STATE:
                    // Only persisted values are cleared; the battery map and the connection state
                    // in memory stay as they are until the next setState.
                    mPrefs.clearAll();
                    return;
            }
            Log.e(TAG(), "onReceive", action, "FAILED");
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            // The receiver is registered for these two actions only.
            intentFilter.addAction(SET_STATE);
            intentFilter.addAction(RESET_STATE);
        }
    };

    private void setSensorConnectionState(final SensorConnectionState state) {
        // Setting the current state again does nothing, so observers are not notified twice.
        if (state == mState) {
            return;
        }

        mState = state;

        // The state is stored at once, but observers hear about it later on the main handler, so
        // getConnectionState can return the new value before the callback runs.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onSensorConnectionStateChanged(state);
            }
        });
    }
}
