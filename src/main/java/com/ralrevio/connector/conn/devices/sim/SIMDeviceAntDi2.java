/*
 * Simulated gear system on SIMDeviceCrux. Each 1 Hz poll steps the gear positions, queues a
 * gear-and-battery ANT payload and sends any one-off packets that an acknowledged message from
 * Crux has requested. The flags set in onSendAntAckDataFromCrux are shared with the poll, which
 * clears them once served.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceAntDi2 extends SIMDeviceCrux {

    public final static SIMConnectionParams CP = new SIMConnectionParams(ProductType.SHIMANO_DI2, "");

    /**
     * ANT id written into the shared static CP by each constructor call.
     */
    private final static int sAntId = 2619;

    private int mFrontGearNum = 1; // 1 .. 2

    private int mRearGearNum = 1; // 1 .. 12

    private boolean mRearAscend = true;

    private boolean mSendGearStatus = false;

    private boolean mSendChainRingCassettePattern = false;

    public SIMDeviceAntDi2(Context context, ConnectionParams cp, CruxTrackCfg state, int serial,
                           BaseDevice.Observer observer) {
        super(context, cp, state, serial, observer);
        // Sets the id on the static CP, not on the cp passed in.
        CP.setAntId(sAntId);

    }

    /**
     * Empty: this device does all of its work in the 1 Hz hook.
     */
    @Override
    protected void onPoll_10Hz(long nowMs, long upTimeMs, long pollCount) {

    }

    @Override
    protected void onPoll_1Hz(long nowMs, long upTimeMs, long pollCount) {
        super.onPoll_1Hz(nowMs, upTimeMs, pollCount);

        // Each request flag is served once and then cleared, so one request yields one packet.
        if (mSendGearStatus) {
            byte[] data = new byte[] {};
            addPacketAnt(upTimeMs, data);
            mSendGearStatus = false;
        }

        if (mSendChainRingCassettePattern) {
            byte[] data = new byte[] {};
            addPacketAnt(upTimeMs, data);
            mSendChainRingCassettePattern = false;
        }

        if (pollCount % 130 == 0) { // ~2 minutes
            // The front gear toggles between 1 and 2.
            if (mFrontGearNum == 1) {
                mFrontGearNum = 2;
            } else {
                mFrontGearNum = 1;
            }
        }

        if (pollCount % 15 == 0) { // ~15 seconds
            // The rear gear moves one step at a time and turns around at the ends. Going up, 11
            // becomes 12 and switches to descending; going down, 2 becomes 1 and switches back, so
            // it stays within 1..12.
            if (mRearAscend) {
                mRearGearNum++;
            } else {
                mRearGearNum--;
            }
            if (mRearGearNum >= 12) {
                mRearAscend = false;
            } else if (mRearGearNum <= 1) {
                mRearAscend = true;
            }
        }

        final int batteryPercent = getSystemBatteryPercent();

        // The battery byte is the stored percentage; when none is stored, -1 is cast to 0xFF.
        byte[] data = new byte[] { //
                0x00, // data page 0x00
                (byte) 0xF5,
                (byte) mFrontGearNum, (byte) mRearGearNum, // gear position
                (byte) batteryPercent, // battery %
                (byte) 0x00,
                (byte) 0xFF, (byte) 0xFF, };
        addPacketAnt(upTimeMs, data);

    }

    @Override
    protected void onSendAntAckDataFromCrux(byte[] data, int offset) {
        super.onSendAntAckDataFromCrux(data, offset);

        // Only messages whose first byte is 0x80 set flags. Gear status is requested when the top
        // two bits of byte 1 are clear, and the pattern when bit 0x40 of byte 3 is clear. The
        // parent handler runs first.
        if (data[0] == (byte) 0x80) {
            mSendGearStatus = (data[1] & 0xC0) == 0;
            mSendChainRingCassettePattern = (data[3] & 0x40) == 0;
        }
    }
}
