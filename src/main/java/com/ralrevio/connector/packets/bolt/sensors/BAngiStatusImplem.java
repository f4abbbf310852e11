/*
 * Holds the state of one sensor: a fixed id and display name, plus RSSI, battery percentage and
 * connection state that change at run time. The setters report whether a value actually changed,
 * so callers can skip work when nothing did. rssiBars turns an RSSI into a bar count through a
 * ceiling table. The JSON methods persist only the id and name, so a restored object starts at
 * zero RSSI, zero battery and DISCONNECTED.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BAngiStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * implementation of BAngiStatus
 */
public class BAngiStatusImplem implements BoltSensor.BAngiStatus {

    private static final String TAG = "BAngiStatusImplem";

    // @formatter:off

    private static final int[] RSSI_CEILINGS  = { -90, -70, -50, Integer.MAX_VALUE};
    
    // @formatter:on

    // @formatter:off
    
    //-----------------------------------------------------------------------
    // Members 
    //-----------------------------------------------------------------------

    private final int mSensorId;

    private final String mDisplayName;

    /**
     * RSSI in dBm; rssiBars reads zero as no reading and gives zero bars.
     */
    private int mRssi;

    private int mBatteryPercent;

    private SensorConnectionState mConnectionState;

    // @formatter:on

    // @formatter:off
    
    //-----------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------

    public BAngiStatusImplem(int sensorId, String displayName, int rssi, int batteryPercent, SensorConnectionState connectionState) {
        this.mSensorId = sensorId;
        this.mDisplayName = displayName;
        this.mRssi = rssi;
        this.mBatteryPercent = batteryPercent;
        this.mConnectionState = connectionState;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public int getBatteryPercent() {
        return mBatteryPercent;
    }

    @Override
    public SensorConnectionState getConnectionState() {
        return mConnectionState;
    }

    @Override
    public int getRssi() {
        return mRssi;
    }

    @Override
    public int getSensorId() {
        return mSensorId;
    }

    public boolean setRssi(int rssi) {
        // Returns true only when the value changes; setting the same RSSI again returns false and
        // leaves the state alone.
        if (mRssi != rssi) {
            mRssi = rssi;
            return true;
        }
        return false;
    }

    public boolean setBatteryPercent(int batteryPercent) {
        if (mBatteryPercent != batteryPercent) {
            mBatteryPercent = batteryPercent;
            return true;
        }
        return false;
    }

    public boolean setConnectionState(SensorConnectionState connectionState) {
        // Enum identity comparison, so only a different constant counts as a change.
        if (mConnectionState != connectionState) {
            mConnectionState = connectionState;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "BAngiStatusImplem [" + mSensorId + " " + mDisplayName + " " + mRssi + "dBm " + mConnectionState + " batt " + mBatteryPercent
                + "%]";
    }
    
    /**
     * Number of signal strength bars for the sensor's RSSI, capped at 3 when connected
     */
    public static int rssiBars(BAngiStatus sensorStatus) {
        int rssi = sensorStatus.getRssi();
        if (rssi==0) {
        	return 0;
        }
        
        // Picks the first ceiling above rssi: -95 gives 1 bar, -80 gives 2, -60 gives 3 and -40
        // gives 4. A connected sensor is capped at 3 bars, so -40 shows 3 when connected and 4
        // otherwise.
        for (int i=0;i<RSSI_CEILINGS.length;i++) {
            if (rssi < RSSI_CEILINGS[i]) {
                if (sensorStatus.getConnectionState().isConnected()) {
                    return  Math.min(i + 1, 3);
                } else {
                    return  i+1;
                }
            }
        }

        // Only an rssi equal to Integer.MAX_VALUE reaches this point, since every other value is
        // below the last ceiling.
        Log.assert_("strange mRssi "+rssi);
        return 0;       
    }

    public static BAngiStatusImplem deserialize(String json) {
        try {
            // Malformed JSON text is logged and gives null instead of an exception.
            JSONObject jsonObject = new JSONObject(json);
            return BAngiStatusImplem.fromJson(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "deserialize (string) " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static BAngiStatusImplem fromJson(JSONObject json) {

        try {
            // getInt and getString throw JSONException when a key is missing; that is caught below
            // and gives null.
            int sensorId = json.getInt("mSensorId");
            String mDisplayName = json.getString("mDisplayName");
            if (mDisplayName != null) {
                // rssi, batteryPercent are runtime properties
                int rssi = 0;
                int batteryPercent = 0;
                SensorConnectionState connectionState = SensorConnectionState.DISCONNECTED;
                return new BAngiStatusImplem(sensorId, mDisplayName, rssi, batteryPercent, connectionState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject toJson(BAngiStatus sensor) throws JSONException {
        JSONObject json = new JSONObject();
        // These keys match those fromJson reads, so serialize followed by deserialize round-trips
        // the id and name only.
        json.put("mSensorId", sensor.getSensorId());
        json.put("mDisplayName", sensor.getDisplayName());
        return json;
    }

    /**
     * Serializes only the sensor id and display name
     */
    public static String serialize(BAngiStatus bAngiSensor) {
        try {
            return toJson(bAngiSensor).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    // @formatter:on

}
