/*
 * Simulates a Pioneer pedal monitor by feeding decoded PPM packets into a
 * PioneerPedalMonitorHelper, one packet per 1 Hz poll. Commands sent through sendAcknowledgedData
 * only raise flags, and the next tick answers the first raised flag with a fixed response packet
 * instead of data. Otherwise the tick takes the next 8-byte packet, either looping over
 * ppm/ppm_data.bin in public external storage or, when that file is absent, from a built-in sample
 * table. Power, cadence and efficiency in payload packets are overwritten with sine-generated
 * values. The data file is opened on the first poll and closed on disconnect.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;
import android.os.Environment;

import com.garmin.fit.Manufacturer;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.conn.characteristics.pioneer.PioneerPedalMonitorHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.ppm.PPM_CrankLengthCodec;
import com.ralrevio.connector.packets.ppm.PPM_MagnetCalibModeCodec;
import com.ralrevio.connector.packets.ppm.PPM_ManualZeroCodec;
import com.ralrevio.connector.packets.ppm.PPM_Packet;
import com.ralrevio.connector.packets.ppm.PPM_PedalMonitorCodec;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SIMDevicePedMonPioneer extends SIMDevice {

    /**
     * These static params also name the static log tag, so every instance logs under this tag
     * whatever params it was built with.
     */
    public static final ConnectionParams CP = new SIMConnectionParams(ProductType.PIONEER_PM, "PIONEER-PM-1");

    private static final Log.LogTag TAG = new Log.LogTag("SIMDevicePioneer", CP.toString());

    /**
     * The power, efficiency and cadence generators are each sampled at the poll time in
     * simHelperPPM; cadence is read as revolutions per second.
     */
    private final IValueGenerator mGeneratorPowerWatts = new SineWaveGenerator(100, 230, 60000);

    private final IValueGenerator mGeneratorEfficiency = new SineWaveGenerator(30, 70, 20000);

    private final IValueGenerator mGeneratorCadenceRps = new SineWaveGenerator(1, 1.166, 10000);

    /**
     * Created on the first 1 Hz poll rather than at init, so the data file is opened only once
     * polling starts.
     */
    private PPMSimData mSimData = null;

    private PioneerPedalMonitorHelper mPioneerPedalMonitorHelper = null;
    /**
     * Pending command flags, set by sendAcknowledgedData and cleared by simHelperPPM once the
     * matching response has been handled.
     */
    private boolean isDoingManualZeroCalibration = false;
    private boolean isDoingMagnetCalibration = false;
    private boolean isRequestingCrankLength = false;


    public SIMDevicePedMonPioneer(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }


    @Override
    public void init() {
        super.init();

        // The helper exists only from init onward; a poll that runs before init logs an error and
        // sends nothing.
        mPioneerPedalMonitorHelper = new PioneerPedalMonitorHelper(
                CruxAntSensorType.PIONEER_PM_L,
                Manufacturer.PIONEER,
                mMyHelperObserver);
        registerHelper(mPioneerPedalMonitorHelper);
    }

    @Override
    protected Log.LogTag TAG() {
        return TAG;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // The data file stays open while the simulator polls, so it is closed on teardown.
        if (mSimData != null) {
            FileHelper.closeQuietly(mSimData.mDataInputStream);
        }
    }

    /**
     * Does not call the base implementation, so no 10 Hz work runs.
     */
    @Override
    protected void onPoll_10Hz(long expectedTimeMS, long timeMS, long previousTimeMS) {
        // Do Nothing
    }

    @Override
    protected void onPoll_1Hz(long expectedTimeMS, long timeMS, long previousTimeMS) {
        super.onPoll_1Hz(expectedTimeMS, timeMS, previousTimeMS);
        simHelperPPM( timeMS);
    }


    @Override
    protected boolean sendAcknowledgedData(Object requestor, byte[] data) {

        if (requestor.equals("sendStartManualZeroCalibration")) {
            isDoingManualZeroCalibration = true;
            return true;  // Indicate Command Processed
        }
        if (requestor.equals("sendEnterMagnetCalibMode")) {
            isDoingMagnetCalibration = true;
            return true;  // Indicate Command Processed
        }
        if (requestor.equals("sendGetCrankLength")) {
            isRequestingCrankLength = true;
            return true;  // Indicate Command Processed
        }
        return false; // Indicate Command Not Processed
    }


    private void simHelperPPM( long timeMS) {


        if (mPioneerPedalMonitorHelper == null)  {
            Log.e(TAG, "simHelperPPM no helper");
            return;
        }
        if (mSimData == null) {
            mSimData = new PPMSimData();
        }

        // Pending responses are served one per tick in this order, and a tick that answers one
        // sends no data packet. If all three flags are set, the zero calibration, magnet
        // calibration and crank length answers arrive on three successive polls.
        if (isDoingManualZeroCalibration) {
            byte[] bytes = mSimData.getManualZeroResponsePacket();
            Decoder decoder = new Decoder(bytes);
            PPM_ManualZeroCodec.Rsp packet = PPM_ManualZeroCodec.decodeRsp(decoder, true);
            if (packet != null) {
                mPioneerPedalMonitorHelper.processPacket(packet);
            }
            // The flag is cleared even when decoding gives null, so a response that fails to
            // decode is not retried.
            isDoingManualZeroCalibration = false;
            return;
        }

        if (isDoingMagnetCalibration) {
            byte[] bytes = mSimData.getMagnetCalibrationResponsePacket();
            Decoder decoder = new Decoder(bytes);
            PPM_Packet packet = PPM_MagnetCalibModeCodec.decodeRsp(decoder, true);
            if (packet != null) {
                mPioneerPedalMonitorHelper.processPacket(packet);
            }
            isDoingMagnetCalibration = false;
            return;
        }

        if (isRequestingCrankLength) {
            byte[] bytes = mSimData.getCrankLengthResponsePacket();
            Decoder decoder = new Decoder(bytes);
            PPM_Packet packet = PPM_CrankLengthCodec.decodeRsp(decoder);
            if (packet != null) {
                mPioneerPedalMonitorHelper.processPacket(packet);
            }
            isRequestingCrankLength = false;
            return;
        }

        // Null here, from a read error or an empty file, skips this tick.
        byte[] ppmData = mSimData.getNextPPMPacketData();
        if (ppmData != null) {
            Decoder decoder = new Decoder(ppmData);

            PPM_Packet packet = PPM_PedalMonitorCodec.decode(decoder);
            if (packet != null) {
                // If the packet is a payload packet, we will fill some sim'd data before sending to ppm Helper
                if (packet instanceof PPM_PedalMonitorCodec.PPM_PayloadPacket0) {
                    PPM_PedalMonitorCodec.PPM_PayloadPacket0 packet0 = (PPM_PedalMonitorCodec.PPM_PayloadPacket0)  packet;
                    // All three values are sampled at the same time. Cadence in rps becomes whole
                    // rpm by truncation, so 1.166 rps gives 69.96 and then 69. Torque is derived
                    // from power and cadence, and efficiency is truncated to an int.
                    double powerWatts = mGeneratorPowerWatts.get(timeMS);
                    double cadenceRps = mGeneratorCadenceRps.get(timeMS);
                    double efficiency = mGeneratorEfficiency.get(timeMS);
                    packet0.setValues(Torque.fromPowerWatts_rps(powerWatts, cadenceRps),(int) (cadenceRps * 60.0),(int) efficiency);
                }
                mPioneerPedalMonitorHelper.processPacket(packet);
            }

        }
    }



    /**
     * Holds one device's packet source: either an open stream over the data file, when it existed
     * at construction, or a read index into the sample table.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static class PPMSimData {
        private int mNextPPMPacketIndex = 0;
        private BufferedInputStream mDataInputStream = null;


        public PPMSimData()  {

            // The file is looked up only here. If it does not exist, the stream stays null and
            // this object serves the sample table for its whole life, even if the file appears
            // later.
            File publicDir = Environment.getExternalStoragePublicDirectory("ppm");
            File file = new File(publicDir, "ppm_data.bin");
            if (file.exists()) {
                try {
                    if (mDataInputStream != null) {
                        try {
                            mDataInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileInputStream foIn = new FileInputStream(file);
                    mDataInputStream = new BufferedInputStream(foIn);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "PPMSimData file exists but not found", file);
                }
            }
        }

        /**
         * Fixed response bytes for the three commands, decoded by the matching codec in
         * simHelperPPM.
         */
        private byte[] getCrankLengthResponsePacket() {
            return new byte[]{(byte) 0xAC, 0x02, (byte) 0xFF, (byte) 0xFF, 0x00, 0x69};
        }

        private byte[] getMagnetCalibrationResponsePacket() {
            return new byte[]{0x01, 0x4C, 0x06, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        }

        private byte[] getManualZeroResponsePacket() {
            return new byte[]{(byte) 0xFF, 0x00, 0x00, 0x00, 0x00, 0x00};
        }

        // Reads the next 8 byte packet from the data file if present, otherwise loops over the sample data
        private byte[] getNextPPMPacketData() {
            if (mDataInputStream != null) {
                try {
                    byte[] data = new byte[8];
                    // A short read closes the file, reopens it and rereads from its start into
                    // offset 0, so the file is replayed in a loop. Only an empty file gives null.
                    if (mDataInputStream.read(data, mNextPPMPacketIndex, 8) != 8) {
                        mNextPPMPacketIndex = 0;
                        mDataInputStream.close();
                        mDataInputStream = new BufferedInputStream(new FileInputStream(
                                new File(Environment.getExternalStoragePublicDirectory("ppm"), "ppm_data.bin")));
                        if (mDataInputStream.read(data, 0, 8) == -1) {
                            Log.e(TAG, "getNextPPMPacketData unexpected EOF reading from PPM data file");
                            return null;
                        }
                    }
                    return data;
                } catch (IOException e) {
                    // Any IOException, including a failure to reopen the file, gives null, so that
                    // tick sends nothing.
                    Log.e(TAG, "getNextPPMPacketData could not read from PPM data file");
                    return null;
                }
            }

            // Sample mode cycles through the ten rows, wrapping the index to 0 after the last, and
            // never returns null; the row itself is returned, not a copy.
            if (mNextPPMPacketIndex == PPM_SAMPLE_DATA.length) {
                mNextPPMPacketIndex = 0;
            }
            return PPM_SAMPLE_DATA[mNextPPMPacketIndex++];
        }

        // Sample packets used when no data file is present
        private final byte[][] PPM_SAMPLE_DATA = {
                {(byte) 0xF0, (byte) 0xD7, (byte) 0x0A, (byte) 0x59, (byte) 0x22, (byte) 0xBC, (byte) 0xB1,
                        (byte) 0x55},
                {(byte) 0xF1, (byte) 0x54, (byte) 0x32, (byte) 0x09, (byte) 0x88, 0x41, (byte) 0x9B,
                        (byte) 0xF6},
                {(byte) 0xF2, (byte) 0x27, (byte) 0x87, 0x42, (byte) 0x9D, 0x52, (byte) 0x84, (byte) 0xAE},
                {(byte) 0xF3, (byte) 0x94, (byte) 0x0B, 0x5A, 0x25, (byte) 0xAB, (byte) 0xA1, 0x55},
                {(byte) 0xF4, (byte) 0x43, (byte) 0x32, (byte) 0x09, 0x00, 0x45, (byte) 0x83, (byte) 0xF6},
                {(byte) 0xF5, (byte) 0x07, (byte) 0x05, (byte) 0x80, (byte) 0x97, 0x4E, (byte) 0x8C, (byte) 0x9E},
                {(byte) 0xF0, (byte) 0xD7, (byte) 0x0A, (byte) 0x59, (byte) 0x22, 0x77, 0x77, 0x77},
                {(byte) 0xF1, 0x77, 0x77, 0x77, 0x7E, (byte) 0xFD, (byte) 0xFB, (byte) 0xF7},
                {(byte) 0xF2, (byte) 0xEF, (byte) 0xDF, (byte) 0xBF, 0x7E, (byte) 0xFD, (byte) 0xFB, (byte) 0xF7},
                {0x50, (byte) 0xFF, (byte) 0xFF, 0x01, 0x30, 0x00, 0x2A, 0x03},
        };
    }
}
