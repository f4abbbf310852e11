/*
 * Stands in for real ANT hardware when running in an emulator: every factory method hands back a
 * fixed object that does nothing. Each manager is a single stub instance shared by every caller,
 * all arguments are ignored, access requests always succeed, and the hardware always reports
 * itself as ready. start, stop and interrupt only log.
 */
package com.ralrevio.support.ant.emulator;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapter;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelAndroid;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCallback;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCfg;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDevice;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDeviceCallback;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDiscovery;

public class StdAntEmulatorAdapter implements AntAdapter {

    private static final String TAG = "StdAntEmulatorAdapter";

    private final Context mContext;

    /**
     * One instance shared by every createAntChannelManagerDiscovery call; access is always
     * granted, and releasing it does nothing.
     */
    private final AntChannelManagerDiscovery mAntChannelManagerDiscoveryStub = new AntChannelManagerDiscovery() {

        @Override
        public boolean requestAccess(Context context) {
            return true;
        }

        @Override
        public void releaseAccess() {
        }
    };

    /**
     * One shared device manager: it always claims to be tracking, sendAckData returns 0, and
     * broadcast data and JSON output are discarded.
     */
    private final AntChannelManagerDevice mAntChannelManagerDeviceStub = new AntChannelManagerDevice() {

        @Override
        public boolean requestAccess(Context context) {
            return true;
        }

        @Override
        public void releaseAccess() {
        }

        @Override
        public boolean isChannelTracking() {
            return true;
        }

        @Override
        public int sendAckData(Object ignore, byte[] bytes) {
            return 0;
        }

        @Override
        public void setBroadcastData(byte[] bytes) {
        }

        @Override
        public void toJson(JsonWriter out, boolean verbose) {
        }
    };

    public StdAntEmulatorAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public AntChannelManagerDevice createAntChannelManagerDevice(AntChannelCfg cfg, AntChannelManagerDeviceCallback ignore, String ignore2, Handler ignore3) {
        return mAntChannelManagerDeviceStub;
    }

    @Override
    public AntChannelManagerDiscovery createAntChannelManagerDiscovery(int ignore,
                                                                       int ignore2,
                                                                       Handler ignore3,
                                                                       AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback ignore4) {
        return mAntChannelManagerDiscoveryStub;
    }

    @Override
    public AntChannelAndroid acquireChannel(Context context, AntChannelCfg ignore, AntChannelCallback antChannelCallback) {
        // No channel exists in the emulator, so null is returned and callers must cope with a
        // missing channel.
        return null;
    }

    @Override
    public void start(Context context) {
        Log.d(TAG, "start");
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
    }

    @Override
    public HardwareConnectorEnums.HardwareConnectorState getHardwareState(Context context) {
        return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_READY;
    }

    @Override
    public void interrupt() {
        Log.d(TAG, "interrupt");
    }

    @Override
    public String getVersionStr() {
        // Fixed version text that identifies the emulator adapter.
        return "Emulator";
    }

    @Override
    public String toString() {
        return "StdAntEmulatorAdapter []";
    }
}
