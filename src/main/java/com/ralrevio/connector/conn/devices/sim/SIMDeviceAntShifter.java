/*
 * Simulated ANT shifter on SIMDeviceCrux. init registers a shifting helper and reads a flag from a
 * marker file. The first 1 Hz poll queues a one-off status packet; after that, when the flag is
 * set, every fifth poll queues a press packet, cycling through the entries in PRESSES.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.conn.characteristics.crux.CruxShiftingHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

/**
 * Simulated ANT gear shifter.
 */
public class SIMDeviceAntShifter extends SIMDeviceCrux {

    public final static SIMConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_GEAR_SELECTION,
            "ANT-SHIFTER-1");

    /**
     * ANT id written to the shared static CP in the constructor.
     */
    private final static int sAntId = 2104;

    private static final byte LONG_PRESS_1 = 33;

    private static final byte LONG_PRESS_2 = 34;

    private static final byte SINGLE_PRESS_1 = 1;

    private static final byte SINGLE_PRESS_2 = 2;

    private static final byte SINGLE_PRESS_3 = 3;

    /**
     * The order in which mock presses are sent: three single presses, then two long ones, then the
     * cycle repeats.
     */
    private static final byte[] PRESSES = new byte[] { SINGLE_PRESS_1, SINGLE_PRESS_2, SINGLE_PRESS_3,
            LONG_PRESS_1, LONG_PRESS_2 };

    /**
     * Supplies the sequence byte, taking a new value for each press packet.
     */
    private final RequestIdUint8 mSeqNumber = new RequestIdUint8();

    /**
     * Set after the first poll, so the status packet goes out only once per instance.
     */
    private boolean mAPIStatusSent = false;

    private int mNextPressIndex = 0;

    private boolean mMockPresses = false;

    public SIMDeviceAntShifter(Context context, ConnectionParams cp, CruxTrackCfg state, int serial,
                               BaseDevice.Observer observer) {
        super(context, cp, state, serial, observer);
        CP.setAntId(sAntId);

    }

    @Override
    public void init() {
        super.init();

        // The marker file is checked only here, so creating or removing it later has no effect
        // until init runs again.
        mMockPresses = FileHelper.isSdRootFileExists("cfg_SIMDeviceAntShifter_MockPresses");

        registerHelper(new CruxShiftingHelper(getCruxSensor(), mMyHelperObserver));
    }

    @Override
    protected void onPoll_1Hz(long nowMs, long upTimeMs, long pollCount) {
        super.onPoll_1Hz(nowMs, upTimeMs, pollCount);

        if (!mAPIStatusSent) {
            byte[] data = new byte[] {};
            addPacketAnt(upTimeMs, data);

            mAPIStatusSent = true;
        } else if (mMockPresses && (pollCount % 5) == 0) { // ~5s
            // Reached only on polls after the status packet has been sent, so a press never goes
            // out in the same poll as the status packet.
            byte[] data = sendNextPressPacket();
            addPacketAnt(upTimeMs, data);
        }
    }

    /**
     * Builds the next press payload and advances the cycle index. For example, after LONG_PRESS_2
     * at index 4 the index wraps to 0, and SINGLE_PRESS_1 follows.
     */
    private byte[] sendNextPressPacket() {
        byte press = PRESSES[mNextPressIndex];

        byte[] data = new byte[] { //
                (byte) 0x02,
                (byte) mSeqNumber.next(), // Seq#
                press, // Gear shift single/long press
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };

        Log.d(TAG(), "sendNextPressPacket press=" + press);

        mNextPressIndex++;
        if (mNextPressIndex >= PRESSES.length) {
            mNextPressIndex = 0;
        }

        return data;
    }
}
